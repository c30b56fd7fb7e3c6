/*
 * Tests the launch path and the dashboard's tabs against the local server. SplashScreen shows a
 * sponsor line, and it goes on to Main_DashBoard whether its request succeeds, fails or returns no
 * posts. Tab pages are reached through page, which selects a tab, idles the main looper and reads
 * that tab's fragment view from the pager's FragmentPagerAdapter; tests then wait on row text in
 * each page's recycler. Topics saved under the CATSTRING preference add tabs after the six fixed
 * ones and feed My News. Other tests cover the menu, the top stories shown from the cache while
 * the server is down, and stopping the network queues when the dashboard is destroyed.
 */
package com.calvilio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.calvilio.news.fragment.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** The launch, and the dashboard's tabs against the local server. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends Screens {

    @Test
    public void splashShowsSponsorThenOpensDashboard() throws Exception {
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        final TextView title = (TextView) splash.findViewById(R.id.textView11);
        // The sponsor line becomes visible only after the splash has its answer.
        waitUntil(() -> title.getVisibility() == View.VISIBLE);
        assertEquals("Brought to you by Harbour Bank", title.getText().toString());

        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(Main_DashBoard.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashOpensDashboardWhenItsRequestFails() throws Exception {
        setDown(true);
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(Main_DashBoard.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashOpensDashboardWhenItsReplyHasNoPosts() throws Exception {
        // With the reply set by answer holding an ok status but an empty posts array, the splash
        // must still move on.
        answer("{\"status\":\"ok\",\"posts\":[]}");
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(Main_DashBoard.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newsTabsListTheirPostsAndARowOpensTheReader() throws Exception {
        Main_DashBoard dash = dashboard();
        // Indexed by tab number. Tabs 0 and 3 have empty entries because they use other layouts
        // (sectionA1_recycler and the My News panel), so only tabs 1, 2, 4 and 5 are checked.
        String[] rows = {"", "New desalination plant to open in Larnaca by summer",
                "House passes water bill after late-night session", "",
                "Review: the mid-range phone that gets it right", "Five mountain taverns worth the drive"};
        for (int tab : new int[]{1, 2, 4, 5}) {
            final View list = page(dash, tab).findViewById(R.id.post_recycler);
            final String row = rows[tab];
            // The loop variable is copied into final locals so the polling lambda can use it.
            waitUntil(() -> texts(list).contains(row));
        }

        RecyclerView latest = (RecyclerView) page(dash, 1).findViewById(R.id.post_recycler);
        // Tapping the first row of the latest posts tab must open the swipe reader with POSITION
        // "1" and the tab's title for the toolbar.
        latest.getChildAt(0).findViewById(R.id.single_card).performClick();
        Intent next = shadowOf(dash).getNextStartedActivity();
        assertEquals(SwipeNewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("POSITION"));
        assertEquals("LATEST POSTS", next.getStringExtra("TOOLBARNAME"));
    }

    @Test
    public void menuOpensItsScreens() {
        Main_DashBoard dash = dashboard();
        // items and screens are parallel arrays: the menu item at index i must start the activity
        // at index i.
        int[] items = {R.id.action_settings, R.id.action_showbookmark, R.id.action_help, R.id.action_edit,
                R.id.action_weathertext, R.id.action_search};
        Class<?>[] screens = {SettingsPage.class, BookMarksActivity.class, Settings_Help.class,
                CategoryChooseActivity.class, Weather.class, Search_News.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(dash).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void savedTopicGetsItsTabAndMyNewsSection() throws Exception {
        // One saved topic, id 9, gives seven tabs, with the topic last at index 6.
        prefs().edit().putString("CATSTRING", "[{\"id\":9,\"name\":\"Sport\"}]").commit();
        Main_DashBoard dash = dashboard();
        TabLayout tabs = (TabLayout) dash.findViewById(R.id.tabs);
        assertEquals(7, tabs.getTabCount());
        assertEquals("Sport", tabs.getTabAt(6).getText().toString());
        // Visits every tab once, in a mixed order, so each page's fragment exists and has a view
        // before the checks below.
        for (int tab : new int[]{6, 2, 5, 3, 1, 4, 0}) {
            page(dash, tab);
        }

        // My News at tab 3 lists posts of the saved topic.
        final View myNews = page(dash, 3);
        waitUntil(() -> texts(myNews).contains("Capital derby ends goalless in front of 20,000 fans"));
        final View topic = page(dash, 6);
        waitUntil(() -> texts(topic).contains("Marathon draws a record 14,000 runners"));
    }

    @Test
    public void myNewsWithoutTopicsOffersToAddThem() throws Exception {
        Main_DashBoard dash = dashboard();
        View myNews = page(dash, 3);
        assertEquals(View.VISIBLE, myNews.findViewById(R.id.start_layout).getVisibility());
        myNews.findViewById(R.id.add_btn).performClick();
        assertEquals(CategoryChooseActivity.class.getName(),
                shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void topStoriesShowPostsThenTheirCacheWhileTheServerIsDown() throws Exception {
        final String row = "New desalination plant to open in Larnaca by summer";
        // The first dashboard loads the top stories while the server is up, which leaves them
        // cached for the second dashboard below.
        View home = page(dashboard(), 0);
        final View loaded = home.findViewById(R.id.sectionA1_recycler);
        waitUntil(() -> texts(loaded).contains(row));
        assertEquals("House passes water bill after late-night session", text(home, R.id.banheader_txt));

        setDown(true);
        final Main_DashBoard dash = dashboard();
        final View list = page(dash, 0).findViewById(R.id.sectionA1_recycler);
        waitUntil(() -> "Something has gone wrong".equals(snackbar(dash)) && texts(list).contains(row));
        // Splitting on the row with limit -1 gives one more piece than there are matches, so one
        // occurrence gives 2 pieces and 2 - 1 = 1. The cached post must therefore show once, not
        // once per load.
        assertEquals(1, texts(list).split(row, -1).length - 1);
    }

    @Test
    public void serverDownWithoutCacheShowsTheMessage() throws Exception {
        setDown(true);
        final Main_DashBoard dash = dashboard();
        waitUntil(() -> "Something has gone wrong".equals(snackbar(dash)));
        // With nothing cached and the request failed, the latest posts tab lays out no rows.
        assertEquals(0, ((RecyclerView) page(dash, 1).findViewById(R.id.post_recycler)).getChildCount());
    }

    @Test
    public void topicRefreshAnsweredWithAnErrorLeavesNoStaleRows() throws Exception {
        prefs().edit().putString("CATSTRING", "[{\"id\":9,\"name\":\"Sport\"}]").commit();
        Main_DashBoard dash = dashboard();
        final RecyclerView list = (RecyclerView) page(dash, 6).findViewById(R.id.post_recycler);
        waitUntil(() -> list.getChildCount() > 0);

        // Tab 6's fragment is the topic page, which the shared helper refreshes with an error
        // before checking its list.
        refreshAnsweredWithAnError(list, (MyFragment) fragment(dash, 6));
    }

    @Test
    public void leavingWhilePagesLoadStopsTheirQueuesWithoutACrash() throws Exception {
        // Counts the live Volley NetworkDispatcher threads. Each running request queue has its
        // own, so a drop below the earlier count shows that queues were stopped.
        Callable<Long> dispatchers = () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher).count();
        prefs().edit().putString("CATSTRING", "[{\"id\":9,\"name\":\"Sport\"}]").commit();
        ActivityController<Main_DashBoard> screen = Robolectric.buildActivity(Main_DashBoard.class).setup();
        final View home = page(screen.get(), 0).findViewById(R.id.sectionA1_recycler);
        waitUntil(() -> texts(home).contains("New desalination plant to open in Larnaca by summer"));
        // Taken once the home page has loaded, so every queue the screen started is counted.
        long before = dispatchers.call();

        noConnection(true);
        screen.pause().resume().pause().resume(); // each return reloads the top stories
        ((TabLayout) screen.get().findViewById(R.id.tabs)).getTabAt(3).select(); // My News starts loading
        Thread.sleep(2000); // the errors come in while the dashboard is still open
        // Destroying the activity must stop its queues; the wait ends only when fewer dispatcher
        // threads are alive than before.
        screen.pause().stop().destroy();
        waitUntil(() -> dispatchers.call() < before);
    }

    /**
     * Builds a dashboard and runs it through setup to the resumed state.
     */
    private static Main_DashBoard dashboard() {
        return Robolectric.buildActivity(Main_DashBoard.class).setup().get();
    }

    /** Selects the tab and returns its page's view. */
    private static View page(Main_DashBoard dash, int tab) throws Exception {
        ((TabLayout) dash.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Idling runs the work the tab selection queued, so the page's fragment has its view by
        // the time it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(dash, tab).getView();
    }

    private static Fragment fragment(Main_DashBoard dash, int tab) {
        // The adapter is indexed like the tabs, so tab i's fragment is item i.
        ViewPager pager = (ViewPager) dash.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
    }
}
