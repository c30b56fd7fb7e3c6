/*
 * Exercises Main_DashBoard's news tabs through helpers that select a page, wait for its fragment's
 * view, then act on the fragment found by type in the support FragmentManager. Network behaviour
 * is steered through answer and setDown, so a test can serve a custom reply, a reply whose posts
 * cannot be read, or a failure. The helpers that change it call answer(null) or setDown(false)
 * before returning normally. Tab indexes follow Main_DashBoard's fixed order: 1 Latest, 2 Popular,
 * 4 Business, 5 Good Living.
 */
package com.calvilio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calvilio.news.fragment.BusinessPostFragment;
import com.calvilio.news.fragment.GudLivingPostFragment;
import com.calvilio.news.fragment.LatestPostFragment;
import com.calvilio.news.fragment.PopularPostFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Dashboard tabs: the cached copy after a failed refresh, a Latest row's category, posts
 * without categories, a reply that fails to parse, the compact layout and a reply after the
 * dashboard closed.
 */
@RunWith(RobolectricTestRunner.class)
public class CachedTabsTest extends Screens {

    @Test
    public void popularAndGoodLivingShowOneCopyOfEachRowAfterAFailedRefresh() throws Exception {
        // Both tabs are checked in this one dashboard, one after the other. Each helper call turns
        // the failure off again before the next tab is tried.
        Main_DashBoard dashboard = Robolectric.buildActivity(Main_DashBoard.class).setup().get();
        // Popular: 20 most viewed, the first in the banner.
        assertOneCopyAfterFailedRefresh(dashboard, 2, PopularPostFragment.class, 19, "House passes water bill after late-night session");
        // Good Living: its two posts, the first in the banner.
        assertOneCopyAfterFailedRefresh(dashboard, 5, GudLivingPostFragment.class, 1, "Five mountain taverns worth the drive");
    }

    @Test
    public void latestRowCategoryOpensThatCategory() throws Exception {
        Main_DashBoard dashboard = Robolectric.buildActivity(Main_DashBoard.class).setup().get();
        RecyclerView rows = showTab(dashboard, 1, LatestPostFragment.class);
        waitUntil(() -> rows.getChildCount() > 0);
        // The first row is post 1302, whose only category is Cyprus (3).
        rows.getChildAt(0).findViewById(R.id.category_txt).performClick();
        // The category click must start CategoryPost with the row's category title and id as
        // string extras, Cyprus and 3.
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertNotNull("no screen opened", next);
        assertEquals(CategoryPost.class.getName(), next.getComponent().getClassName());
        assertEquals("Cyprus", next.getStringExtra("TITLE"));
        assertEquals("3", next.getStringExtra("ID"));
    }

    @Test
    public void postsWithoutCategoriesDoNotHideTheOtherPosts() throws Exception {
        // The banner post and the first row have no categories.
        String posts = "[" + post(1, "Banner without a category", "") + "," + post(2, "Row without a category", "")
                + "," + post(3, "Row in Cyprus", "{\"id\":3,\"title\":\"Cyprus\"}") + "]";
        // allPosts repeats the same three posts, so tabs reading either list see the same data.
        answer("{\"status\":\"ok\",\"posts\":" + posts + ",\"allPosts\":" + posts + "}");
        Main_DashBoard dashboard = Robolectric.buildActivity(Main_DashBoard.class).setup().get();
        // Each tab shows the two posts after the banner.
        assertShowsTwoRows(dashboard, 1, LatestPostFragment.class);
        assertShowsTwoRows(dashboard, 2, PopularPostFragment.class);
        assertShowsTwoRows(dashboard, 4, BusinessPostFragment.class);
        assertShowsTwoRows(dashboard, 5, GudLivingPostFragment.class);
    }

    @Test
    public void aReplyThatFailsToParseOnRefreshEmptiesTheShownList() throws Exception {
        Main_DashBoard dashboard = Robolectric.buildActivity(Main_DashBoard.class).setup().get();
        assertEmptiedByABadReply(dashboard, 1, LatestPostFragment.class);
        assertEmptiedByABadReply(dashboard, 2, PopularPostFragment.class);
        assertEmptiedByABadReply(dashboard, 5, GudLivingPostFragment.class);
    }

    @Test
    public void latestKeepsTheBannerHiddenInTheCompactLayout() throws Exception {
        // Stored before the dashboard is built, so the setting is already in place when the tabs
        // first load.
        prefs().edit().putString("LAYOUT", "COMPACT").commit();
        Main_DashBoard dashboard = Robolectric.buildActivity(Main_DashBoard.class).setup().get();
        RecyclerView rows = showTab(dashboard, 1, LatestPostFragment.class);
        waitUntil(() -> rows.getChildCount() > 0);
        assertEquals(View.GONE, find(dashboard, LatestPostFragment.class).getView().findViewById(R.id.banner_layout).getVisibility());
    }

    @Test
    public void latestIgnoresAReplyThatArrivesAfterTheDashboardClosed() throws Exception {
        // This test has no assertion: it passes as long as delivering the late reply throws
        // nothing.
        ActivityController<Main_DashBoard> controller = Robolectric.buildActivity(Main_DashBoard.class).setup();
        RecyclerView rows = showTab(controller.get(), 1, LatestPostFragment.class);
        waitUntil(() -> rows.getChildCount() > 0);
        ((SwipeRefreshLayout.OnRefreshListener) find(controller.get(), LatestPostFragment.class)).onRefresh();
        // Advances the main looper by one second so the refresh request gets sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The reply comes back while the main thread is busy closing the dashboard.
        Thread.sleep(1000);
        controller.pause().stop().destroy();
        // The reply is delivered now, to a tab that has left its screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertShowsTwoRows(Main_DashBoard dashboard, int tab, Class<? extends Fragment> type) throws Exception {
        RecyclerView rows = showTab(dashboard, tab, type);
        // Exactly two children: the banner post stays out of the list and the category-less row is
        // still shown.
        waitUntil(() -> rows.getChildCount() == 2);
        String shown = texts(rows);
        assertTrue(shown, shown.contains("Row without a category") && shown.contains("Row in Cyprus"));
    }

    private static void assertEmptiedByABadReply(Main_DashBoard dashboard, int tab, Class<? extends Fragment> type) throws Exception {
        RecyclerView rows = showTab(dashboard, tab, type);
        waitUntil(() -> rows.getChildCount() > 0);
        // The second post has no title.
        String posts = "[" + post(1, "Banner", "{\"id\":3,\"title\":\"Cyprus\"}") + ",{\"id\":2}]";
        // The envelope is well formed; only the title-less second post makes reading the posts
        // fail.
        answer("{\"status\":\"ok\",\"posts\":" + posts + ",\"allPosts\":" + posts + "}");
        pull(dashboard, type);
        // The list must end empty rather than keep its earlier rows.
        waitUntil(() -> rows.getChildCount() == 0);
        // Cleared before the next tab is checked, since all three checks run in the same
        // dashboard.
        answer(null);
    }

    private static String post(int id, String title, String categories) {
        // categories is placed inside the brackets as is, so "" gives an empty array. Every post
        // still names Cyprus (3) as its primary category. Titles must hold no double quote, or the
        // JSON breaks.
        return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"date\":\"2020-01-01 10:00:00\",\"categories\":["
                + categories + "],\"primary_category\":\"Cyprus\",\"primary_categoryid\":3}";
    }

    /** What a pull on the list does: the spinner turns and the fragment's refresh runs, until it stops. */
    private static void pull(Main_DashBoard dashboard, Class<? extends Fragment> type) throws Exception {
        SwipeRefreshLayout pull = (SwipeRefreshLayout) find(dashboard, type).getView().findViewById(R.id.swipe_refresh);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) find(dashboard, type)).onRefresh();
        // The spinner stopping is the fragment's signal that its refresh finished, whether it
        // succeeded or failed.
        waitUntil(() -> !pull.isRefreshing());
    }

    private static void assertOneCopyAfterFailedRefresh(Main_DashBoard dashboard, int tab, Class<? extends Fragment> type,
            int count, String title) throws Exception {
        RecyclerView rows = showTab(dashboard, tab, type);
        // Waits for both the adapter count and bound children, so the first load is complete
        // before the refresh is made to fail. Popular, for example, expects 19 rows: 20 posts less
        // the banner.
        waitUntil(() -> rows.getAdapter().getItemCount() == count && rows.getChildCount() > 0);

        // The next fetch fails, so the tab must fall back to what it already shows or has cached.
        setDown(true);
        // What a pull on the list does: the spinner turns and the fragment's refresh runs.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) find(dashboard, type).getView().findViewById(R.id.swipe_refresh);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) find(dashboard, type)).onRefresh();
        waitUntil(() -> !pull.isRefreshing());
        // The error text is searched in the whole window, since it is not inside the list.
        waitUntil(() -> texts(dashboard.getWindow().getDecorView()).contains("Something has gone wrong"));

        // The row count must match the count before the failure. indexOf equals lastIndexOf only
        // when the title occurs at most once, and the contains check rules out zero, so the cached
        // rows were not appended twice.
        assertEquals(count, rows.getAdapter().getItemCount());
        String shown = texts(rows);
        assertEquals(shown, shown.indexOf(title), shown.lastIndexOf(title));
        assertTrue(shown, shown.contains(title));
        // Reached only when every assertion above passed.
        setDown(false);
    }

    private static RecyclerView showTab(Main_DashBoard dashboard, int tab, Class<? extends Fragment> type) throws Exception {
        ((ViewPager) dashboard.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // The pager may not have created the fragment or its view yet, so both are awaited before
        // the list is looked up.
        waitUntil(() -> find(dashboard, type) != null && find(dashboard, type).getView() != null);
        return (RecyclerView) find(dashboard, type).getView().findViewById(R.id.post_recycler);
    }

    private static Fragment find(Main_DashBoard dashboard, Class<? extends Fragment> type) {
        // Returns the first fragment of that type, or null. Main_DashBoard adds exactly one
        // instance of each tab class used here.
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }
}
