/*
 * Tests the navigation drawer that Cyprus_Main screens share, with InfoDeskActivity and
 * CategoryPost as hosts. drawer waits for the menu recycler to lay out rows, row polls until a
 * child's whole text equals a label, and opens taps that row and returns the intent it started.
 * The tests check the collapsed headers, expanding one section into its children and opening a
 * category from it. They also check that, with the server down, a second screen builds the same
 * drawer from the cached menu and its links open their own screens or the web view.
 */
package com.calvilio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The drawer of every Cyprus_Main screen, built from menusidepanel (menu of stubs/data/news.json)
 * through the sectioned adapter: one section per top-level entry, children shown when expanded.
 */
@RunWith(RobolectricTestRunner.class)
// A tall screen, so that the drawer lays out all its rows.
@Config(qualifiers = "h1200dp")
public class DrawerTest extends Screens {

    /**
     * Collapsed, the drawer shows the eleven top-level entries followed by one row whose text is
     * empty, twelve rows in all.
     */
    private static final String HEADERS = "Cyprus\nWorld\nBusiness\nGood Living\nOpinion\nSport\nArts & Culture\n"
            + "About Us\nContact Us\nInformation Desk\nCareers Express\n\n";

    private static RecyclerView drawer(Cyprus_Main screen) throws Exception {
        RecyclerView menu = (RecyclerView) screen.findViewById(R.id.recyclerview);
        // A menu with any child means the drawer has its data and has laid out.
        waitUntil(() -> menu.getChildCount() > 0);
        return menu;
    }

    /** The drawer row showing exactly this text, once laid out. */
    private static View row(RecyclerView menu, String text) throws Exception {
        // A one-slot array lets the polling lambda record its match; if several children match,
        // the last one wins.
        View[] found = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < menu.getChildCount(); i++) {
                // texts ends each text with a newline, so a row's whole text is the label plus one
                // newline.
                if (texts(menu.getChildAt(i)).equals(text + "\n")) {
                    found[0] = menu.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Intent opens(Cyprus_Main screen, RecyclerView menu, String text) throws Exception {
        row(menu, text).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(text, next);
        return next;
    }

    @Test
    public void showsSectionsCollapsedExpandsOneAndOpensItsCategory() throws Exception {
        InfoDeskActivity screen = Robolectric.buildActivity(InfoDeskActivity.class).setup().get();
        RecyclerView menu = drawer(screen);
        waitUntil(() -> texts(menu).equals(HEADERS));
        // Children such as Politics stay hidden until their section is expanded.
        assertFalse(texts(menu).contains("Politics"));

        row(menu, "Cyprus").performClick();
        waitUntil(() -> texts(menu).startsWith("Cyprus\nPolitics\nCrime\nTourism\nWorld\n"));
        // 15 items = the 12 collapsed rows plus the 3 children of Cyprus.
        assertEquals(15, menu.getAdapter().getItemCount());

        Intent next = opens(screen, menu, "Politics");
        assertEquals(CategoryPost.class.getName(), next.getComponent().getClassName());
        assertEquals("Politics", next.getStringExtra("TITLE"));
        // The category id travels as a string extra, as CategoryPost reads it.
        assertEquals("29", next.getStringExtra("ID"));
    }

    @Test
    public void linksOpenTheirScreensFromTheCachedMenuWhenOffline() throws Exception {
        drawer(Robolectric.buildActivity(InfoDeskActivity.class).setup().get());
        // The menu is cached now; with the site down the next screen's drawer is built from it.
        setDown(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryPost.class)
                .putExtra("TITLE", "Business").putExtra("ID", "14");
        CategoryPost screen = Robolectric.buildActivity(CategoryPost.class, intent).setup().get();
        RecyclerView menu = drawer(screen);
        // Identical headers show the drawer built from the cache is complete.
        assertEquals(HEADERS, texts(menu));

        // Information Desk and Careers Express open their own activities.
        Intent desk = opens(screen, menu, "Information Desk");
        assertEquals(InfoDeskActivity.class.getName(), desk.getComponent().getClassName());
        Intent careers = opens(screen, menu, "Careers Express");
        assertEquals(CareerJobsActivity.class.getName(), careers.getComponent().getClassName());

        // About Us and Contact Us open the web view, with the page name and the URL taken from the
        // menu.
        Intent page = opens(screen, menu, "About Us");
        assertEquals(CommonWebView_Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("About Us", page.getStringExtra("NAME"));
        assertEquals("https://news.example/about-us/", page.getStringExtra("URL"));
        Intent custom = opens(screen, menu, "Contact Us");
        assertEquals(CommonWebView_Activity.class.getName(), custom.getComponent().getClassName());
        assertEquals("https://news.example/contact/", custom.getStringExtra("URL"));
    }
}
