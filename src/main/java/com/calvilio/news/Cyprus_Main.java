/*
 * Shows a full-screen news home screen whose navigation drawer lists expandable menu sections
 * built from a JSON menu served by a web endpoint. On creation it draws the menu from the copy
 * cached in SharedPreferences and refreshes that cache in the background. With no cached copy, it
 * fetches the menu and draws it when the response arrives. Both paths run the same two passes over
 * the "menus1" array: first the top-level entries, then each entry's children, each becoming one
 * ExpandableContactsSection in a shared SectionedRecyclerViewAdapter. Taps on headers or rows open
 * other activities according to the entry's object type, and all network calls share one lazily
 * created Volley queue that onDestroy stops.
 */
package com.calvilio.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calvilio.news.utilities.Main_Category;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cyprus_Main extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Holds every drawer section in the order the headers appear in parent; the first-fetch path
     * empties it before rebuilding.
     */
    private SectionedRecyclerViewAdapter sectionAdapter;
    /**
     * Top-level menu entries in display order, followed by the two fixed headers that both build
     * paths append; header clicks search this list by title.
     */
    List<Main_Category> parent;
    /**
     * Title of the section currently being built, overwritten on each pass of the section-building
     * loop.
     */
    String header_name;
    List<Main_Category> child;
    RecyclerView recyclerView;
    /**
     * Set only by setView from the context its caller passes in.
     */
    Context context;
    /**
     * Preferences file "CYPRUS_MAIL", which keeps the last accepted menu response under the key
     * "CATEGORIES".
     */
    SharedPreferences sharedpreference;
    /** One queue for the screen's requests, the subclasses' too; stopped in onDestroy. */
    private RequestQueue queue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before any content is set, so this call
        // must stay ahead of setContentView or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_cyprus__main);
        // Both lists must exist before parseCat or a response listener runs, since both clear and
        // fill them.
        parent = new ArrayList<>();
        child = new ArrayList<>();

        // Created before setAdapter and before any parsing, so sections added by parseCat land in
        // the adapter the RecyclerView already shows.
        sectionAdapter = new SectionedRecyclerViewAdapter();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titlebar = (TextView) findViewById(R.id.toolbar_title);
        sharedpreference = getSharedPreferences("CYPRUS_MAIL", MODE_PRIVATE);

        // The toolbar's own title is blanked so only the custom toolbar_title TextView shows text.
        toolbar.setTitle("");
        titlebar.setText("DAILY NEWS");
        setSupportActionBar(toolbar);
        // Not null here because setSupportActionBar has just installed the toolbar as the action
        // bar.
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(sectionAdapter);


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation icon; syncState sets the icon to match
        // whether the drawer starts open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // Use the cached menu if present, otherwise load it from the server first
        String strJson = sharedpreference.getString("CATEGORIES","NOCAT");
        // getString returns the "NOCAT" default only when no menu has been stored. With a cached
        // copy, the menu is drawn at once and getSideCategories then only rewrites the cache, so a
        // changed server menu first appears the next time this screen is created.
        if(strJson.equals("NOCAT")){
            getSideCategoriesfirst();
        }else{
            parseCat(strJson);
            getSideCategories();
        }

        try {
            // The token may be null before registration completes; the log records only whether
            // one was received, not its value.
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.d("Refreshed token: " , token != null ? "received" : "null");
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Subscribes this install to the "android" messaging topic; any exception from this
            // call is swallowed so the screen still opens.
            FirebaseMessaging.getInstance().subscribeToTopic("android");
        }catch (Exception e){
        }

    }


    /**
     * Fetches the menu, caches the raw response and rebuilds every drawer section from it. It is
     * used when nothing is cached, so the drawer stays empty until the response arrives, and a
     * failed request shows a snackbar through showSnack.
     */
    public void getSideCategoriesfirst() {
        Log.d("Sidepanel called", "side panel called");
        RequestQueue requestQueue = getRequestQueue();
        // Clears the Volley cache so the menu always comes from the server. The screen keeps one
        // queue and stops it in onDestroy.
        requestQueue.getCache().clear();
        String url = "https://news.example/?json=menusidepanel";
        Log.d("url", "" + url);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Clears earlier state so a response rebuilds the drawer rather than
                        // appending duplicate sections.
                        parent.clear();
                        child.clear();
                        sectionAdapter.removeAllSections();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Fails for responses without a status field
                            jsonObject.getString("status");

                            // The response is stored once it has a "status" field, before "menus1"
                            // is read, so a response that fails later in parsing is still cached
                            // and parseCat meets it on the next launch.
                            SharedPreferences sharedpreference = getSharedPreferences("CYPRUS_MAIL", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreference.edit();
                            editor.putString("CATEGORIES", response);
                            // commit writes synchronously, so the cache is on disk before parsing
                            // continues.
                            editor.commit();

                            JSONArray jsonArray1 = jsonObject.getJSONArray("menus1");
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject latest_jsonObject = jsonArray1.getJSONObject(i);
                                // This local int hides the parent list inside the loop body, which
                                // is why the list is reached as Cyprus_Main.this.parent below.
                                int parent = Integer.parseInt(latest_jsonObject.getString("menu_item_parent"));
                                // Only "category", "page" and "custom" entries are kept; a
                                // menu_item_parent of 0 marks a top-level entry.
                                if ((latest_jsonObject.getString("object").equals("category")) || latest_jsonObject.getString("object").equals("page") || latest_jsonObject.getString("object").equals("custom")) {
                                    if (parent == 0) {
                                        Main_Category main_category = new Main_Category();
                                        // id takes the linked object's id, while parent takes the
                                        // menu item's own "id", the value that children name in
                                        // their menu_item_parent. For example, an item with id 42
                                        // and object_id 7 gives id 7 and parent 42, and any entry
                                        // whose menu_item_parent is "42" becomes its child.
                                        main_category.setId(Integer.parseInt(latest_jsonObject.getString("object_id")));
                                        main_category.setParent(latest_jsonObject.getInt("id"));
                                        // Only "&amp;" is decoded here. Other entities are
                                        // rendered when the title is bound, through Html.fromHtml.
                                        String titlename = latest_jsonObject.getString("title").replace("&amp;", "&");
                                        String pageurl = latest_jsonObject.getString("url");
                                        main_category.setTittle(titlename);
                                        main_category.setObject(latest_jsonObject.getString("object"));
                                        main_category.setPageurl(pageurl);

                                        Cyprus_Main.this.parent.add(main_category);
                                    }
                                }
                            }
                            // Fixed header added after the server entries; with id 0 it gets no
                            // children, and its click is handled by title.
                            Main_Category careers_header = new Main_Category();
                            careers_header.setTittle("Careers Express");
                            careers_header.setObject("");
                            careers_header.setId(0);
                            careers_header.setParent(0);
                            careers_header.setPageurl("");
                            parent.add(careers_header);

                            // Empty-titled header with id 0, so its arrow is hidden and a tap on
                            // it opens nothing.
                            Main_Category blank_header = new Main_Category();
                            blank_header.setTittle("");
                            blank_header.setObject("");
                            blank_header.setId(0);
                            blank_header.setParent(0);
                            blank_header.setPageurl("");
                            parent.add(blank_header);
                            Log.d("MAINLENGTH", "" + parent.size());
                            // Second pass: for each header, every "menus1" entry is scanned again
                            // for children, giving header count times entry count checks.
                            for (int i = 0; i < parent.size(); i++) {
                                Main_Category cate_obj = parent.get(i);
                                header_name = cate_obj.getTittle();
                                Log.d("SINGLEMAIN", "" + cate_obj.getId());

                                JSONArray jsonArray = jsonObject.getJSONArray("menus1");
                                // Create some data to populate the RecyclerView

                                List<Main_Category> children = new ArrayList<>();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                    if ((jsonObject1.getString("object").equals("category")) || jsonObject1.getString("object").equals("page") || jsonObject1.getString("object").equals("custom")) {
                                        // Headers with id 0 always get an empty child list; this
                                        // covers the two fixed headers and any top-level entry
                                        // whose object_id is 0.
                                        if (cate_obj.getId() != 0) {
                                            if (cate_obj.getParent() == Integer.parseInt(jsonObject1.getString("menu_item_parent"))) {
                                                Main_Category main_category = new Main_Category();
                                                // Child titles keep their HTML entities here and are
                                                // decoded only when bound, through Html.fromHtml.
                                                String name = jsonObject1.getString("title");
                                                int chiId = Integer.parseInt(jsonObject1.getString("object_id"));
                                                Log.d("checkObject", "" + name);
                                                Log.d("checkObject", "" + jsonObject1.getString("object"));
                                                main_category.setTittle(name);
                                                main_category.setId(chiId);
                                                main_category.setObject(jsonObject1.getString("object"));
                                                main_category.setPageurl(jsonObject1.getString("url"));
                                                children.add(main_category);

                                            }
                                        }
                                    }
                                }
                                // Sections are added in parent order, and the adapter is refreshed
                                // after each one, so the drawer fills in header by header.
                                sectionAdapter.addSection(new ExpandableContactsSection(header_name, children));
                                sectionAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // Any JSON or number-format error ends the build, leaving the sections
                            // added before it in place and the rest missing.
                            Log.d("json error",":" + e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure leaves the lists and the drawer already cleared and
                        // shows a message through showSnack.
                        showSnack(error);
                    }
                }
        );

        requestQueue.add(request);
    }

    /**
     * Draws the drawer synchronously from a cached response, using the same two passes and fixed
     * headers as getSideCategoriesfirst but without writing the cache. It removes no sections, so
     * it relies on the adapter being empty, as it is straight after onCreate.
     */
    private void parseCat(String strJson) {
        parent.clear();
        child.clear();
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            JSONArray jsonArray1 = jsonObject.getJSONArray("menus1");
            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject latest_jsonObject = jsonArray1.getJSONObject(i);
                int parent = Integer.parseInt(latest_jsonObject.getString("menu_item_parent"));
                if ((latest_jsonObject.getString("object").equals("category")) || latest_jsonObject.getString("object").equals("page") || latest_jsonObject.getString("object").equals("custom")) {
                    if (parent == 0) {
                        Main_Category main_category = new Main_Category();
                        main_category.setId(Integer.parseInt(latest_jsonObject.getString("object_id")));
                        main_category.setParent(latest_jsonObject.getInt("id"));
                        String titlename = latest_jsonObject.getString("title").replace("&amp;", "&");
                        String pageurl = latest_jsonObject.getString("url");
                        main_category.setTittle(titlename);
                        main_category.setObject(latest_jsonObject.getString("object"));
                        main_category.setPageurl(pageurl);

                        this.parent.add(main_category);
                    }
                }
            }
            Main_Category careers_header = new Main_Category();
            careers_header.setTittle("Careers Express");
            careers_header.setObject("");
            careers_header.setId(0);
            careers_header.setParent(0);
            careers_header.setPageurl("");
            this.parent.add(careers_header);

            Main_Category blank_header = new Main_Category();
            blank_header.setTittle("");
            blank_header.setObject("");
            blank_header.setId(0);
            blank_header.setParent(0);
            blank_header.setPageurl("");
            this.parent.add(blank_header);
            Log.d("MAINLENGTH", "" + this.parent.size());
            // Outside the first loop the local int is out of scope, so parent here is the list
            // field again.
            for (int i = 0; i < parent.size(); i++) {
                Main_Category cate_obj = this.parent.get(i);
                header_name = cate_obj.getTittle();
                Log.d("SINGLEMAIN", "" + cate_obj.getId());

                JSONArray jsonArray = jsonObject.getJSONArray("menus1");
                // Create some data to populate the RecyclerView

                List<Main_Category> children = new ArrayList<>();
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                    if ((jsonObject1.getString("object").equals("category")) || jsonObject1.getString("object").equals("page") || jsonObject1.getString("object").equals("custom")) {
                        Log.d("PARENTID", "" + cate_obj.getId());
                        if (cate_obj.getId() != 0) {
                            if (cate_obj.getParent() == Integer.parseInt(jsonObject1.getString("menu_item_parent"))) {
                                Main_Category main_category = new Main_Category();
                                String name = jsonObject1.getString("title");
                                int chiId = Integer.parseInt(jsonObject1.getString("object_id"));
                                Log.d("checkObject", "" + name);
                                Log.d("checkObject", "" + jsonObject1.getString("object"));
                                main_category.setTittle(name);
                                main_category.setId(chiId);
                                main_category.setObject(jsonObject1.getString("object"));
                                main_category.setPageurl(jsonObject1.getString("url"));
                                children.add(main_category);
                            }
                        }
                    }
                }
                sectionAdapter.addSection(new Cyprus_Main.ExpandableContactsSection(header_name, children));
                sectionAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            Log.d("json error",":" + e.toString());
        }
    }

    /**
     * Background refresh: re-downloads the menu and replaces the cached response when it has a
     * "status" field, without touching the lists or the drawer already on screen.
     */
    private void getSideCategories() {
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.getCache().clear();
        String url = "https://news.example/?json=menusidepanel";
        Log.d("url", "" + url);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Fails for responses without a status field
                            jsonObject.getString("status");

                            SharedPreferences sharedpreference = getSharedPreferences("CYPRUS_MAIL", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreference.edit();
                            editor.putString("CATEGORIES", response);
                            // Only the cache changes; the new menu is read by parseCat the next
                            // time the screen is created.
                            editor.commit();


                        } catch (Exception e){
                            Log.d("json error",":" + e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );

        requestQueue.add(request);
    }

    /** The screen's queue, made on first use. */
    RequestQueue getRequestQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(getApplicationContext());
        }
        return queue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue stays null if no request was ever made; stop halts its dispatcher threads so
        // queued requests are no longer processed.
        if (queue != null) {
            queue.stop();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press and closes; only with the drawer shut does back
        // leave the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Inflates the layout id into the content_replace container of the layout set in onCreate and
     * returns the inflated view. It depends on onCreate having already set that content view,
     * because the container and toolbar are found in it.
     */
    public View setView(int id, Context context, String title) {
        this.context = context;
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup contentFrameLayout = (ViewGroup) findViewById(R.id.content_replace);
        // With attachToRoot false, inflate returns the new view itself rather than the container,
        // and addView then attaches it, so the caller gets its own layout's root.
        View activityView = inflater.inflate(id, contentFrameLayout, false);
        contentFrameLayout.addView(activityView);
        setTitle(title);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitleColor(Color.BLUE);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A fresh toggle replaces the drawer listener set in onCreate and binds the drawer to the
        // toolbar that was just re-installed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        return activityView;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu1, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Three ids (home, edit and search) all open Search_News; weather opens Weather, and each
        // handled id returns true so the event stops here.
        switch (item.getItemId()) {
            case R.id.action_home:
                Intent searchIntent = new Intent(getApplicationContext(), Search_News.class);
                startActivity(searchIntent);
                return true;

            case R.id.action_edit:
                Intent intent = new Intent(getApplicationContext(), Search_News.class);
                startActivity(intent);
                return true;

            case R.id.action_weather:
                startActivity(new Intent(getApplicationContext(), Weather.class));
                return true;

            case R.id.action_search:
                startActivity(new Intent(getApplicationContext(), Search_News.class));
                return true;

        }

        // Ids not matched above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public void showSnack(VolleyError error) {
        // Order matters: in Volley, NoConnectionError is a subclass of NetworkError, so it must be
        // tested before the NetworkError branch to get the connection message. Auth and parse
        // failures, and any other error type, show nothing.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            showsnackbar("No Internet Connection");
        } else if (error instanceof AuthFailureError) {

        } else if (error instanceof ServerError) {
            showsnackbar("Something has gone wrong");
        } else if (error instanceof NetworkError) {
            showsnackbar("Network Error");
        } else if (error instanceof ParseError) {

        }
    }

    public void showsnackbar(String error) {

        // Anchored at the toolbar view, so the snackbar appears in this screen's view hierarchy.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.toolbar), error, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.parseColor("#C40034"));
        // snackbar_text is the design library's id for the snackbar's message view, restyled here
        // to white text.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Lowercases the text, then capitalises the first letter of each space-separated word and adds
     * a space after each word. For example, "DAILY NEWS" becomes "Daily News " with a trailing
     * space.
     */
    public String changeCase(String str) {
        str = str.toLowerCase();
        String[] arr = str.split(" ");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arr.length; i++) {
            // Every word must be non-empty; an empty string, or two spaces in a row, gives an
            // empty word, and substring(0, 1) then throws StringIndexOutOfBoundsException.
            sb.append(arr[i].substring(0, 1).toUpperCase() + arr[i].substring(1)).append(" ");
        }
        return sb.toString();
    }

    /**
     * Navigation section with a header and expandable content
     */
    private class ExpandableContactsSection extends StatelessSection {

        /**
         * Header text after "&amp;" decoding; clicks compare it with entries in parent, ignoring
         * case, so it must match the stored title.
         */
        String title;
        /**
         * Child entries shown under this header; an empty list makes the header act as a direct
         * link.
         */
        List<Main_Category> list;
        int position;
        /**
         * Starts collapsed, so no rows show until the header is tapped.
         */
        boolean expanded = false;

        /**
         * Rows use layout navigation_item and the header uses navigation_header.
         */
        ExpandableContactsSection(String title, List<Main_Category> list) {
            super(new SectionParameters.Builder(R.layout.navigation_item)
                    .headerResourceId(R.layout.navigation_header)
                    .build());
            this.title = title;
            this.list = list;
            this.position = position;
        }

        @Override
        public int getContentItemsTotal() {
            // Reporting 0 rows while collapsed is what hides the children; toggling expanded and
            // refreshing the adapter shows or hides them.
            return expanded ? list.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ExpandableContactsSection.ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // position counts rows within this section only, so it indexes list directly.
            final ExpandableContactsSection.ItemViewHolder itemHolder = (ExpandableContactsSection.ItemViewHolder) holder;
            final Main_Category category = list.get(position);
            // Html.fromHtml decodes any entities left in the title for display.
            Spanned titleText = Html.fromHtml(category.getTittle());
            itemHolder.tvItem.setText(titleText);
            itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String object = category.getObject().toString();
                    Log.d("CLICKED CAT", category.getTittle().toString());
                    Log.d("CLICKED CATOBJ", object);
                    // Children are filtered to these three object types when built, so each row
                    // opens one of these screens. A category opens CategoryPost with its title and
                    // object id; pages and custom links open CommonWebView_Activity with their
                    // title and URL.
                    switch (object) {
                        case "category":
                            Intent intent = new Intent(Cyprus_Main.this, CategoryPost.class);
                            Bundle b = new Bundle();
                            b.putString("TITLE", category.getTittle());
                            b.putString("ID", String.valueOf(category.getId()));
                            intent.putExtras(b);
                            startActivity(intent);
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                            break;
                        case "page":
                            Intent pageIntent = new Intent(getApplicationContext(), CommonWebView_Activity.class);
                            Bundle b1 = new Bundle();
                            b1.putString("NAME", category.getTittle());
                            b1.putString("URL", category.getPageurl());
                            pageIntent.putExtras(b1);
                            startActivity(pageIntent);
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                            break;
                        case "custom":
                            Intent customIntent = new Intent(getApplicationContext(), CommonWebView_Activity.class);
                            Bundle b2 = new Bundle();
                            b2.putString("NAME", category.getTittle());
                            b2.putString("URL", category.getPageurl());
                            customIntent.putExtras(b2);
                            startActivity(customIntent);
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                            break;
                    }

                }
            });
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new ExpandableContactsSection.HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            // Renders the header title with Html.fromHtml, hides the arrow when there is nothing
            // to expand, and wires the tap that expands the section or opens a link.
            final ExpandableContactsSection.HeaderViewHolder headerHolder = (ExpandableContactsSection.HeaderViewHolder) holder;
            Spanned titleText = Html.fromHtml(title);
            headerHolder.tvTitle.setText(titleText);
            // Both fixed headers meet this test, since each has no children, and the blank one
            // also meets the empty-title test below.
            if (list.size() == 0) {
                headerHolder.imgArrow.setVisibility(View.GONE);

            }

            if (title.equals("")) {
                headerHolder.imgArrow.setVisibility(View.GONE);
            }


            headerHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag flips on every tap; on a childless header this changes nothing
                    // visible, because its row count stays 0 and its arrow is hidden.
                    expanded = !expanded;
                    headerHolder.imgArrow.setImageResource(expanded ? R.drawable.uparrow : R.drawable.downarrow);
                    sectionAdapter.notifyDataSetChanged();
                    // A header without children acts as a link: two titles open fixed screens, and
                    // any other title is looked up in parent to find where it points.
                    if (list.size() == 0) {
                        if (title.equalsIgnoreCase("Information Desk")) {
                            startActivity(new Intent(getApplicationContext(), InfoDeskActivity.class));
                            overridePendingTransition(R.anim.enter, R.anim.exit);

                        } else if (title.equalsIgnoreCase("careers express")) {
                            startActivity(new Intent(getApplicationContext(), CareerJobsActivity.class));
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                        } else {
                            String id = "";
                            String page_url = "";
                            String page_object = "";
                            // Finds the header's entry by title, ignoring case. If several match,
                            // the last one wins. If none match, id and object stay empty and
                            // nothing opens, as for the blank spacer header.
                            for (int l = 0; l < parent.size(); l++) {
                                Main_Category cate_obj = parent.get(l);
                                if (title.equalsIgnoreCase(cate_obj.getTittle())) {
                                    id = String.valueOf(cate_obj.getId());
                                    page_object = cate_obj.getObject();
                                    page_url = cate_obj.getPageurl();
                                    Log.d("PASSEDID", id);
                                }
                            }
                            // Opens the same screens as child rows would, but passes the header's
                            // own title and the id or URL found in the lookup.
                            if (page_object.equals("category")) {
                                Intent intent = new Intent(getApplicationContext(), CategoryPost.class);
                                Bundle b = new Bundle();
                                b.putString("TITLE", title);
                                b.putString("ID", id);
                                intent.putExtras(b);
                                startActivity(intent);
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                            } else if (page_object.equals("page")) {
                                Intent pageIntent = new Intent(getApplicationContext(), CommonWebView_Activity.class);
                                Bundle b = new Bundle();
                                b.putString("NAME", title);
                                b.putString("URL", page_url);
                                pageIntent.putExtras(b);
                                startActivity(pageIntent);
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                            } else if (page_object.equals("custom")) {
                                Intent customIntent = new Intent(getApplicationContext(), CommonWebView_Activity.class);
                                Bundle b = new Bundle();
                                b.putString("NAME", title);
                                b.putString("URL", page_url);
                                customIntent.putExtras(b);
                                startActivity(customIntent);
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                            }

                        }
                    } else {
                        if (expanded) {
                            // Earlier expanded sections put their rows before this header, so
                            // the first child is the row after the header's own position.
                            recyclerView.smoothScrollToPosition(headerHolder.getLayoutPosition() + 1);
                        }
                    }
                }
            });
        }

        /**
         * Holds the whole header view as the tap target, plus its title text and expand arrow.
         */
        private class HeaderViewHolder extends RecyclerView.ViewHolder {

            private final View rootView;
            private final TextView tvTitle;
            private final ImageView imgArrow;

            HeaderViewHolder(View view) {
                super(view);

                rootView = view;
                tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                imgArrow = (ImageView) view.findViewById(R.id.imgArrow);
            }
        }

        /**
         * Holds a row's root view as the tap target and its title text.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder {

            private final View rootView;
            private final TextView tvItem;

            ItemViewHolder(View itemView) {
                super(itemView);

                rootView = itemView;
                tvItem = (TextView) itemView.findViewById(R.id.tvItem);
            }
        }
    }

    /**
     * Activity-level holder that keeps only a title TextView, found by the id tvTitle, separate
     * from the section's own header holder.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;

        public HeaderViewHolder(View view) {
            super(view);

            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Activity-level holder that keeps a row's root view and its tvItem text, matching the fields
     * of the section's item holder.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final TextView tvItem;

        public ItemViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            tvItem = (TextView) itemView.findViewById(R.id.tvItem);
        }
    }


}
