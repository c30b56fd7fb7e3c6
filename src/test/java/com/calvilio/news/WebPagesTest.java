/*
 * Checks the screens that show a web page. Each screen is built by Robolectric and judged by the
 * title in R.id.content and the last URL its WebView loaded, through assertPage. Drawer and
 * info-desk rows open CommonWebView_Activity, so those tests first take the recorded intent and
 * check its target class. The comments screen is started directly from a hand-built intent.
 */
package com.calvilio.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The comments page, the information desk and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends Screens {

    @Test
    public void drawerPageOpensWithItsTitleAndUrl() throws Exception {
        InfoDeskActivity screen = Robolectric.buildActivity(InfoDeskActivity.class).setup().get();
        final RecyclerView drawer = (RecyclerView) screen.findViewById(R.id.recyclerview);
        // The drawer fills asynchronously. Once more than seven items exist, scrolling to position
        // 7 lays out the rows around it, so row can find About Us among the list's children.
        waitUntil(() -> drawer.getAdapter().getItemCount() > 7);
        drawer.scrollToPosition(7);
        waitUntil(() -> row(drawer, "About Us") != null);
        row(drawer, "About Us").performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommonWebView_Activity.class.getName(), next.getComponent().getClassName());
        assertPage(Robolectric.buildActivity(CommonWebView_Activity.class, next).setup().get(),
                "About Us", "https://news.example/about-us/");
    }

    @Test
    public void infoDeskListsFifteenLinksAndOpensOne() throws Exception {
        InfoDeskActivity desk = Robolectric.buildActivity(InfoDeskActivity.class).setup().get();
        RecyclerView list = (RecyclerView) desk.findViewById(R.id.info_recycler);
        // Uses the adapter count, because getChildCount only counts rows laid out on screen.
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("Information Desk", text(desk, R.id.toolbar_title));

        // Row 2's text dump is its single label line. Tapping it must pass that label as NAME and
        // the page address as URL.
        assertEquals("PHARMACIES & WEEKEND DOCTORS\n", texts(list.getChildAt(2)));
        tap(list, 2);

        Intent next = shadowOf(desk).getNextStartedActivity();
        assertEquals(CommonWebView_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("PHARMACIES & WEEKEND DOCTORS", next.getStringExtra("NAME"));
        assertEquals("http://islanddaily.example/pharamacies/", next.getStringExtra("URL"));
    }

    @Test
    public void commentsShowThePostPage() {
        String url = "https://news.example/2025/03/14/house-passes-water-bill-after-late-night-session/";
        // ID travels with URL; only the title Comments and the loaded URL are checked.
        Intent intent = new Intent().putExtra("URL", url).putExtra("ID", 1301);
        assertPage(Robolectric.buildActivity(CommentActivity.class, intent).setup().get(), "Comments", url);
    }

    private static void assertPage(Activity page, String title, String url) {
        assertEquals(title, text(page, R.id.content));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.detail_web_ontent1)).getLastLoadedUrl());
    }

    /** The drawer row showing the title, or null. */
    private static View row(RecyclerView drawer, String title) {
        // Looks only at laid-out children and matches the whole text dump, so a row with any
        // further visible text does not match.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (texts(drawer.getChildAt(i)).equals(title + "\n")) {
                return drawer.getChildAt(i);
            }
        }
        return null;
    }
}
