package com.calvilio.news;

import static com.calvilio.news.Screens.texts;
import static com.calvilio.news.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 11: choosing topics in CategoryChooseActivity. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    @BeforeClass
    public static void server() throws Exception {
        Screens.startServer();
    }

    @Test
    public void addsTopicsOnceAndAtMostTen() throws Exception {
        // The topics come from the menu the drawer has cached by the time the user gets here.
        Robolectric.buildActivity(CategoryChooseActivity.class).setup();
        waitUntil(() -> prefs().contains("CATEGORIES"));
        final CategoryChooseActivity choose = Robolectric.buildActivity(CategoryChooseActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) choose.findViewById(R.id.list_recycler);
        waitUntil(() -> list.getChildCount() > 10);
        assertEquals("Cyprus", ((TextView) list.getChildAt(0).findViewById(R.id.category_txt)).getText().toString());

        tap(list, 0);
        waitUntil(() -> "Added Successfully".equals(snackbar(choose)));
        assertEquals("[{\"id\":3,\"name\":\"Cyprus\"}]", prefs().getString("CATSTRING", ""));
        assertTrue(texts(list.getChildAt(0)).contains("Added"));

        tap(list, 0);
        waitUntil(() -> "Already added".equals(snackbar(choose)));
        assertEquals(1, new JSONArray(prefs().getString("CATSTRING", "")).length());

        JSONArray ten = new JSONArray();
        for (int id = 1; id <= 10; id++) {
            ten.put(new JSONObject().put("id", id).put("name", "Topic " + id));
        }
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
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView mine = (RecyclerView) choose.findViewById(R.id.mytopic_recycler);
        assertEquals("Sport\n", texts(mine));

        mine.getChildAt(0).findViewById(R.id.removecat_img).performClick();
        assertEquals("[]", prefs().getString("CATSTRING", ""));
        View empty = choose.findViewById(R.id.nopost_layout);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No topics added yet\n", texts(empty));
    }

    /** A finger's tap on a row, as the list's item-touch listener sees it, then the next frame. */
    private static void tap(final RecyclerView list, int index) throws Exception {
        View row = list.getChildAt(index);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitUntil(() -> !list.isLayoutRequested());
    }

    private static String snackbar(CategoryChooseActivity activity) {
        TextView text = (TextView) activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
    }
}
