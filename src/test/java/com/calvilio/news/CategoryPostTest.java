/*
 * Tests the category post list, opened with the TITLE and ID extras the drawer sends, for category
 * 3. Of its 22 posts, page one brings 20. The first becomes the banner and 19 fill the recycler;
 * load more then adds the last 2 for 21, after which the button hides. The tests check that paging
 * restarts at page two after a refresh, that a failed load more asks for the same page again, that
 * a failed refresh empties the rows, the offline panel with its try again button, and the banner
 * tap before any page has loaded.
 */
package com.calvilio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A category's posts, 20 a page, as the drawer opens them (category 3, Cyprus: 22 posts). */
@RunWith(RobolectricTestRunner.class)
public class CategoryPostTest extends Screens {

    /**
     * First post of page one, shown in the banner header; it must never appear among the recycler
     * rows.
     */
    private static final String PAGE1_BANNER = "House passes water bill after late-night session";
    /**
     * Last post of page two, present only once load more has succeeded.
     */
    private static final String PAGE2_LAST = "Schools to close early for Easter";

    /**
     * Builds the screen as the drawer opens it; both extras are strings, the id included.
     */
    private static CategoryPost open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryPost.class);
        intent.putExtra("TITLE", "Cyprus");
        intent.putExtra("ID", "3");
        return Robolectric.buildActivity(CategoryPost.class, intent).setup().get();
    }

    @Test
    public void listsPageOneLoadsMoreAndAfterRefreshLoadsPageTwoAgain() throws Exception {
        CategoryPost screen = open();
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.post_recycler);
        View loadMore = screen.findViewById(R.id.load_btn);
        // 19 = the 20 posts of page one less the one moved into the banner.
        waitUntil(() -> rows.getAdapter().getItemCount() == 19);
        assertEquals("Cyprus", text(screen, R.id.toolbar_title));
        assertEquals(PAGE1_BANNER, text(screen, R.id.banheader_txt));
        waitUntil(() -> texts(rows).contains("New desalination plant to open in Larnaca by summer"));
        // No ad is served, so the ad slot stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.cat_rel_ad).getVisibility());

        loadMore.performClick();
        // The button is enabled again once the load ends; 19 rows plus the 2 remaining posts give
        // 21.
        waitUntil(loadMore::isEnabled);
        assertEquals(21, rows.getAdapter().getItemCount());
        waitUntil(() -> texts(rows).contains(PAGE2_LAST));
        // With all 22 posts shown there is no further page, so the button is hidden.
        assertEquals(View.GONE, loadMore.getVisibility());

        // Pull to refresh reloads page 1; the next "load more" must ask for page 2 again.
        screen.onRefresh();
        // Back to 19 with the button visible means the refresh replaced both pages rather than
        // adding page one on top of them.
        waitUntil(() -> rows.getAdapter().getItemCount() == 19 && loadMore.getVisibility() == View.VISIBLE);
        waitUntil(() -> !texts(rows).contains(PAGE2_LAST));
        loadMore.performClick();
        waitUntil(loadMore::isEnabled);
        assertEquals(21, rows.getAdapter().getItemCount());
        waitUntil(() -> texts(rows).contains(PAGE2_LAST));
    }

    @Test
    public void serverErrorAndNoConnectionThenTryAgainLoadsPageOne() throws Exception {
        // The first launch with the server down shows the error text. A second screen is then
        // opened with no connection.
        setDown(true);
        CategoryPost down = open();
        waitUntil(() -> texts(down.getWindow().getDecorView()).contains("Something has gone wrong"));

        setDown(false);
        noConnection(true);
        CategoryPost screen = open();
        View offline = screen.findViewById(R.id.no_internet_connection);
        waitUntil(() -> offline.getVisibility() == View.VISIBLE);
        // Offline, the list area is hidden and only the no-connection panel shows.
        assertEquals(View.GONE, screen.findViewById(R.id.swipe_refresh).getVisibility());

        noConnection(false);
        // Try again runs with the connection back, swapping the panel for the list and filling
        // page one.
        screen.findViewById(R.id.try_again1).performClick();
        waitUntil(() -> offline.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.swipe_refresh).getVisibility());
        assertEquals(PAGE1_BANNER, text(screen, R.id.banheader_txt));
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.post_recycler);
        waitUntil(() -> rows.getAdapter().getItemCount() == 19);
        assertTrue(texts(rows).contains("New desalination plant to open in Larnaca by summer"));
        // The banner post is kept out of the rows after a retry as well.
        assertFalse(texts(rows).contains(PAGE1_BANNER));
    }

    @Test
    public void failedLoadMoreAsksForTheSamePageAgainAndFailedRefreshEmptiesTheRows() throws Exception {
        CategoryPost screen = open();
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.post_recycler);
        View loadMore = screen.findViewById(R.id.load_btn);
        waitUntil(() -> rows.getAdapter().getItemCount() == 19);

        // A load more that fails must not advance the page counter, so the retry after the server
        // comes back still brings page two.
        setDown(true);
        loadMore.performClick();
        waitUntil(loadMore::isEnabled);
        setDown(false);
        loadMore.performClick();
        waitUntil(loadMore::isEnabled);
        waitUntil(() -> texts(rows).contains(PAGE2_LAST));

        setDown(true);
        screen.onRefresh();
        // A refresh while the server is down shows the snackbar. Waiting for the pending layout to
        // finish lets the recycler drop its old children before they are counted.
        waitUntil(() -> "Something has gone wrong".equals(snackbar(screen)));
        waitUntil(() -> !rows.isLayoutRequested());
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void bannerCategoryTapBeforeAnyPageAsksToReload() throws Exception {
        // No page has loaded, so the banner category has nothing to open: no activity starts, and
        // a toast asks for a reload.
        setDown(true);
        CategoryPost screen = open();
        waitUntil(() -> "Something has gone wrong".equals(snackbar(screen)));
        screen.findViewById(R.id.bancategory_txt).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Please reload the page", ShadowToast.getTextOfLatestToast());
    }
}
