/*
 * Lists a fixed set of information-desk links and opens the tapped one in CommonWebView_Activity.
 * onCreate attaches an adapter over infoList, then getInfoDesk parses a built-in JSON array into
 * InfoDesk entries and refreshes the list. The touch listener reads the same list by position and
 * passes the entry's title and URL as "NAME" and "URL" extras. The options menu hides four items
 * and routes the rest to other screens, and back navigation plays custom animations.
 */
package com.calvilio.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.calvilio.news.adapters.InfoDeskAdapter;
import com.calvilio.news.utilities.InfoDesk;
import com.calvilio.news.utilities.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoDeskActivity extends Cyprus_Main {
    RecyclerView info_recycler;
    /**
     * Shared by the adapter and the click handler, so a tapped position maps directly to an entry.
     * It is filled once, in getInfoDesk.
     */
    private List<InfoDesk> infoList = new ArrayList<>();
    private InfoDeskAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_info_desk, this, "");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        // The toolbar's own title is blanked so that only the toolbar_title TextView shows the
        // heading.
        toolbar.setTitle("");
        title.setText("Information Desk");
        info_recycler = (RecyclerView) findViewById(R.id.info_recycler);
        mAdapter = new InfoDeskAdapter(infoList, getApplicationContext());
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        // The grid manager is replaced straight away, so the list is laid out as a single column.
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        info_recycler.setLayoutManager(mLayoutManager);
        info_recycler.setItemAnimator(new DefaultItemAnimator());
        info_recycler.setAdapter(mAdapter);
        // Runs after the adapter is attached, so its notifyDataSetChanged updates the visible
        // list.
        getInfoDesk();
        info_recycler.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), info_recycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Any exception, such as a position outside infoList, is printed and no screen
                // opens.
                try {
                    InfoDesk info_desk = infoList.get(position);
                    Intent intent = new Intent(getApplicationContext(), CommonWebView_Activity.class);
                    Bundle bundle = new Bundle();
                    String info_name = info_desk.getTitle();
                    String info_url = info_desk.getUrl();
                    bundle.putString("NAME", info_name);
                    bundle.putString("URL", info_url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // The custom enter/exit animation is applied after startActivity, which is
                    // where Android expects overridePendingTransition.
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
    }

    //Builds the information desk entries from a built-in list
    private void getInfoDesk() {
        JSONArray jsonArray = null;
        // The whole literal is parsed before any entry is added, so a malformed array leaves
        // infoList empty and the catch block swallows the error.
        try {
            // Fifteen objects, each with "name" and "url". The extra whitespace before the closing
            // bracket is valid JSON.
            jsonArray = new JSONArray("[{\n" +
                    "\t\t\"name\": \"EMERGENCY AND MEDICAL SERVICES\",\n" +
                    "\t\t\"url\": \"http://islanddaily.example/emergency-medical-services/\"\n" +
                    "\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"name\": \"WEATHER REPORT\",\n" +
                    "\t\t\"url\": \"http://islanddaily.example/weather/\"\n" +
                    "\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"name\": \"PHARMACIES & WEEKEND DOCTORS\",\n" +
                    "\t\t\"url\": \"http://islanddaily.example/pharamacies/\"\n" +
                    "\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"name\": \"TIPS FOR TRAVELLERS & TOURISTS\",\n" +
                    "\t\t\"url\": \"http://islanddaily.example/tips-tourists-travellers\"\n" +
                    "\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"name\": \"WORK IN PROGRESS WHAT’S MISSING ? PLEASE LET US KNOW NOW !\",\n" +
                    "\t\t\"url\": \"http://islanddaily.example/whats-missing\"\n" +
                    "\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"name\": \"AIRPORTS ARRIVALS & DEPARTURES AIRPORTS SERVICES & FACILITIES\",\n" +
                    "\t\t\"url\": \"http://islanddaily.example/airport-information/\"\n" +
                    "\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"name\": \"SEAPORTS & MARINAS\",\n" +
                    "\t\t\"url\": \"http://islanddaily.example/seaports-marine-information/\"\n" +
                    "\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"name\": \"CURRENCIES & STOCKS\",\n" +
                    "\t\t\"url\": \"http://islanddaily.example/exchange-rates/\"\n" +
                    "\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"name\": \"UTILITIES, TRANSPORT & TELECOMS\",\n" +
                    "\t\t\"url\": \"http://islanddaily.example/utilities-transport-telecoms\"\n" +
                    "\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"name\": \"CYPRUS CONSUMERS’ ASSOCIATION Know your rights\",\n" +
                    "\t\t\"url\": \"http://islanddaily.example/cyprus-consumers-association-cmc/\"\n" +
                    "\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"name\": \"CITIZENS’ ONE STOP SHOPS\",\n" +
                    "\t\t\"url\": \"http://islanddaily.example/citizen-service-centres/\"\n" +
                    "\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"name\": \"PUBLIC HOLIDAYS & WORKING HOURS\",\n" +
                    "\t\t\"url\": \"http://islanddaily.example/public-holidays-working-hours/\"\n" +
                    "\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"name\": \"Cyprus Diplomatic Missions Abroad\",\n" +
                    "\t\t\"url\": \"http://islanddaily.example/cyprus-embassies-consulates/\"\n" +
                    "\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"name\": \"Foreign Diplomatic Missions in Cyprus\",\n" +
                    "\t\t\"url\": \"http://islanddaily.example/embassies-in-cyprus/\"\n" +
                    "\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"name\": \"USEFUL GREEK WORDS & PHRASES\",\n" +
                    "\t\t\"url\": \"http://islanddaily.example/greek-words-phrases\"\n" +
                    "\n" +
                    "\t}\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "]");
            // Entries keep the array's order. Each name becomes the title shown in the list and
            // sent as "NAME".
            for (int i = 0; i < jsonArray.length(); i++) {
                InfoDesk info = new InfoDesk();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                String url = jsonObject.getString("url");
                info.setTitle(name);
                info.setUrl(url);
                infoList.add(info);
            }
            // A single refresh runs after all entries are added, not one per entry.
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared menu1 resource is inflated, and the edit, weather, search-text and
        // weather-value items are hidden on this screen.
        getMenuInflater().inflate(R.menu.menu1, menu);
        MenuItem edit = menu.findItem(R.id.action_edit);
        edit.setVisible(false);
        MenuItem weather = menu.findItem(R.id.action_weather);
        weather.setVisible(false);
        MenuItem search_text = menu.findItem(R.id.action_searchtext);
        search_text.setVisible(false);
        MenuItem weather_val = menu.findItem(R.id.action_weatherval);
        weather_val.setVisible(false);
        // Returning true makes the menu display.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_home:
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing Main_DashBoard in the task and closes
                // the activities above it, instead of stacking a new copy.
                startActivity(new Intent(getApplicationContext(), Main_DashBoard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
            case R.id.action_search:
                startActivity(new Intent(getApplicationContext(), Search_News.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(getApplicationContext(), SettingsPage.class));
                return true;
            case R.id.action_help:
                startActivity(new Intent(getApplicationContext(), Settings_Help.class));
                return true;
            // This case still routes to CategoryChooseActivity even though the item is hidden in
            // onCreateOptionsMenu.
            case R.id.action_edit:
                startActivity(new Intent(getApplicationContext(), CategoryChooseActivity.class));
                return true;
            case R.id.action_showbookmark:
                startActivity(new Intent(getApplicationContext(), BookMarksActivity.class));
                return true;
            default:
                // Unhandled ids fall through to the superclass handler.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back transition runs after super.onBackPressed() finishes the activity, matching the
        // enter animation used when opening links.
        overridePendingTransition(R.anim.backenter, R.anim.backexit);
    }

}
