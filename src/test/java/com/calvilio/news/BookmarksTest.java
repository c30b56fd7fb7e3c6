/*
 * Drives the bookmark screens end to end under Robolectric. An empty store must show the no-posts
 * view. Two posts bookmarked from the reader's menu must be listed newest first and open again in
 * the reader. Screens are chained by taking each started Intent from the shadow and building the
 * next activity from it, so extras pass exactly as the app set them.
 */
package com.calvilio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saved posts in BookMarksActivity, saved through the reader's bookmark menu item. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest extends Screens {

    /**
     * The test asserts the reader shows FIRST after the banner tap and SECOND on page 1.
     */
    private static final String FIRST = "House passes water bill after late-night session";
    private static final String SECOND = "New desalination plant to open in Larnaca by summer";

    @Test
    public void showsTheEmptyStateWithNoBookmarks() {
        BookMarksActivity screen = Robolectric.buildActivity(BookMarksActivity.class).setup().get();
        View empty = screen.findViewById(R.id.nopost_layout);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No posts to show\n", texts(empty));
        // With no bookmarks the list's refresh layout is hidden entirely, not just left empty.
        assertEquals(View.GONE, screen.findViewById(R.id.swipe_refresh).getVisibility());
    }

    @Test
    public void listsPostsBookmarkedInTheReaderNewestFirstAndOpensOne() throws Exception {
        // The reader as a category screen opens it: its banner post, then the next post swiped to.
        Intent category = new Intent(RuntimeEnvironment.getApplication(), CategoryPost.class);
        category.putExtra("TITLE", "Cyprus");
        category.putExtra("ID", "3");
        CategoryPost list = Robolectric.buildActivity(CategoryPost.class, category).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.post_recycler);
        // Rows load asynchronously, so the banner is tapped only once the adapter has items.
        waitUntil(() -> rows.getAdapter().getItemCount() > 0);
        list.findViewById(R.id.banner_layout).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        SwipeNewsDetailActivity reader = Robolectric.buildActivity(SwipeNewsDetailActivity.class, open).setup().get();
        assertEquals(FIRST, readerTitle(reader));
        // The menu acts on the page currently shown, so this saves FIRST.
        shadowOf(reader).clickMenuItem(R.id.action_bookmark);
        ((ViewPager) reader.findViewById(R.id.pager_news)).setCurrentItem(1);
        assertEquals(SECOND, readerTitle(reader));
        shadowOf(reader).clickMenuItem(R.id.action_bookmark);

        BookMarksActivity screen = Robolectric.buildActivity(BookMarksActivity.class).setup().get();
        RecyclerView saved = (RecyclerView) screen.findViewById(R.id.post_recycler);
        // Two children means both bookmarks are bound. SECOND was saved last and must head the
        // list.
        waitUntil(() -> saved.getChildCount() == 2);
        String shown = texts(saved);
        assertTrue(shown, shown.startsWith(SECOND + "\n"));
        assertTrue(shown, shown.indexOf(FIRST) > shown.indexOf(SECOND));

        // Row 0 must reopen SECOND in the reader, which checks the stored post itself and not only
        // its title text.
        tap(saved, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SwipeNewsDetailActivity.class.getName(), next.getComponent().getClassName());
        SwipeNewsDetailActivity again = Robolectric.buildActivity(SwipeNewsDetailActivity.class, next).setup().get();
        assertEquals(SECOND, readerTitle(again));
    }
}
