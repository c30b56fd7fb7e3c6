/*
 * Drives the search screen through Robolectric against the local server: a query is typed into the
 * search field, the keyboard's search action is fired, and the test then waits on the results
 * list, the no-results panel or the offline panel. Each test builds its own activity. The shared
 * teardown in Screens brings the server back online and clears any canned answer, so answer and
 * noConnection calls do not leak into the next test. Results arrive asynchronously, so every check
 * on them goes through waitUntil instead of asserting right after the search.
 */
package com.calvilio.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search_News, searching the posts of stubs/data/news.json. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends Screens {

    /**
     * Sets the text first, then fires IME_ACTION_SEARCH on the field as the keyboard's search key
     * would, so the screen reads the new query.
     */
    private static void search(Search_News screen, String text) {
        EditText field = (EditText) screen.findViewById(R.id.search_view);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void findsAPostOpensItAndClears() throws Exception {
        Search_News screen = Robolectric.buildActivity(Search_News.class).setup().get();
        RecyclerView results = (RecyclerView) screen.findViewById(R.id.search_recycler);
        search(screen, "desalination");
        // Two waits: the row count settles first, then the bound text is checked. startsWith
        // allows further TextViews after the title in the row's text dump.
        waitUntil(() -> results.getChildCount() == 1);
        String title = "New desalination plant to open in Larnaca by summer";
        waitUntil(() -> texts(results).startsWith(title + "\n"));

        // tap sends a real down and up at the row's centre, so the list's touch listener handles
        // it. Robolectric records the started intent instead of launching it, so the reader is
        // built from that intent by hand.
        tap(results, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SwipeNewsDetailActivity.class.getName(), next.getComponent().getClassName());
        SwipeNewsDetailActivity reader = Robolectric.buildActivity(SwipeNewsDetailActivity.class, next).setup().get();
        assertEquals(title, readerTitle(reader));

        // The clear button must be visible while the field holds text, and GONE once its click has
        // emptied the field.
        View clear = screen.findViewById(R.id.search_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", ((EditText) screen.findViewById(R.id.search_view)).getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void showsNoResultsAndTheOfflineState() throws Exception {
        Search_News screen = Robolectric.buildActivity(Search_News.class).setup().get();
        View none = screen.findViewById(R.id.searchvisible);
        // 'zebra' matches no post, so the no-results panel shows the quoted query and the results
        // holder must be GONE.
        search(screen, "zebra");
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("No Search Results for 'zebra'", texts(none).trim());
        assertEquals(View.GONE, screen.findViewById(R.id.searchholder11).getVisibility());

        // From here connections go to a closed port, so the next search fails and the offline
        // panel must replace the no-results panel.
        noConnection(true);
        View offline = screen.findViewById(R.id.no_internet_connection);
        search(screen, "halloumi");
        waitUntil(() -> offline.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.getVisibility());

        noConnection(false);
        // With the connection restored, try_again1 must rerun the search for the text still in the
        // field, 'halloumi', which gives one result.
        screen.findViewById(R.id.try_again1).performClick();
        RecyclerView results = (RecyclerView) screen.findViewById(R.id.search_recycler);
        waitUntil(() -> offline.getVisibility() == View.GONE && results.getChildCount() == 1);
        waitUntil(() -> texts(results).startsWith("Halloumi producers report record exports\n"));
    }

    @Test
    public void aPostWithoutCategoriesStillListsTheOthers() throws Exception {
        // Three posts come from one format string. For example, String.format(post, 2,
        // "Uncategorised", "\"categories\":[],") gives a post with id 2 and an empty categories
        // array, which must still get its row at position 1 between the other two.
        String cat = "\"categories\":[{\"id\":3,\"title\":\"Cyprus\"}],";
        String post = "{\"id\":%d,\"title\":\"%s\",\"date\":\"2021-03-05 10:00:00\",%s"
                + "\"primary_categoryid\":3,\"primary_category\":\"Cyprus\"}";
        // answer makes the server return this body for any API request, so the query 'news' below
        // only has to start a search.
        answer("{\"status\":\"ok\",\"posts\":[" + String.format(post, 1, "First", cat) + ","
                + String.format(post, 2, "Uncategorised", "\"categories\":[],") + ","
                + String.format(post, 3, "Third", cat) + "]}");
        Search_News screen = Robolectric.buildActivity(Search_News.class).setup().get();
        RecyclerView results = (RecyclerView) screen.findViewById(R.id.search_recycler);
        search(screen, "news");
        waitUntil(() -> results.getChildCount() == 3);
        assertEquals("Uncategorised", text(results.getChildAt(1), R.id.title_txt));
    }
}
