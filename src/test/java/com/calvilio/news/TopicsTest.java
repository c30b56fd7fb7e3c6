/*
 * Tests the topic chooser against the local server's menu data. The chosen topics are kept as a
 * JSON array under CATSTRING in the preferences. The first test taps rows of the full list and
 * reads each outcome from the snackbar and the stored array. The second test starts from one
 * stored topic and removes it in the second tab. Values are written with commit before an activity
 * is built, so that activity sees them.
 */
package com.calvilio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing topics in CategoryChooseActivity. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest extends Screens {

    @Test
    public void addsTopicsOnceAndAtMostTen() throws Exception {
        // The topics come from the menu the drawer has cached by the time the user gets here.
        Robolectric.buildActivity(CategoryChooseActivity.class).setup();
        // Waits for CATEGORIES before building the second instance, whose list must then show more
        // than ten rows.
        waitUntil(() -> prefs().contains("CATEGORIES"));
        final CategoryChooseActivity choose = Robolectric.buildActivity(CategoryChooseActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) choose.findViewById(R.id.list_recycler);
        waitUntil(() -> list.getChildCount() > 10);
        assertEquals("Cyprus", text(list.getChildAt(0), R.id.category_txt));

        tap(list, 0);
        waitUntil(() -> "Added Successfully".equals(snackbar(choose)));
        // A first tap stores the topic with only its id and name, here id 3 for Cyprus, and marks
        // its row Added.
        assertEquals("[{\"id\":3,\"name\":\"Cyprus\"}]", prefs().getString("CATSTRING", ""));
        assertTrue(texts(list.getChildAt(0)).contains("Added"));

        // A second tap on the same row is refused, and the array still holds one entry.
        tap(list, 0);
        waitUntil(() -> "Already added".equals(snackbar(choose)));
        assertEquals(1, new JSONArray(prefs().getString("CATSTRING", "")).length());

        JSONArray ten = new JSONArray();
        for (int id = 1; id <= 10; id++) {
            ten.put(new JSONObject().put("id", id).put("name", "Topic " + id));
        }
        // Ten stored entries is the cap: tapping another row (position 5) must be refused and
        // leave CATSTRING exactly as written.
        prefs().edit().putString("CATSTRING", ten.toString()).commit();
        tap(list, 5);
        waitUntil(() -> "You have added maximum number of topics".equals(snackbar(choose)));
        assertEquals(ten.toString(), prefs().getString("CATSTRING", ""));
    }

    @Test
    public void removingTheLastTopicLeavesTheEmptyState() throws Exception {
        prefs().edit().putString("CATSTRING", "[{\"id\":9,\"name\":\"Sport\"}]").commit();
        CategoryChooseActivity choose = Robolectric.buildActivity(CategoryChooseActivity.class).setup().get();
        ((TabLayout) choose.findViewById(R.id.tabs)).getTabAt(1).select();
        // Idling the main looper lets the second tab's list lay out before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView mine = (RecyclerView) choose.findViewById(R.id.mytopic_recycler);
        assertEquals("Sport\n", texts(mine));

        // Removing the only topic must write an empty array and show the empty-state layout.
        mine.getChildAt(0).findViewById(R.id.removecat_img).performClick();
        assertEquals("[]", prefs().getString("CATSTRING", ""));
        View empty = choose.findViewById(R.id.nopost_layout);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No topics added yet\n", texts(empty));
    }
}
