package com.calvilio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import localserver.LocalServer;

/** Shared by the tests: the local server, waiting for the app's requests, and what a screen shows. */
abstract class Screens {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @After
    public void online() {
        setDown(false);
        noConnection(false);
        answer(null);
    }

    /** While down, the local server answers every request with 503. */
    static void setDown(boolean down) {
        if (down) {
            System.setProperty("localserver.down", "true");
        } else {
            System.clearProperty("localserver.down");
        }
    }

    /** While set, the local server answers every API request with this body. */
    static void answer(String body) {
        if (body != null) {
            System.setProperty("localserver.answer", body);
        } else {
            System.clearProperty("localserver.answer");
        }
    }

    /** Connections go to a closed port, as when the device has no connection. */
    static void noConnection(boolean none) {
        for (String scheme : new String[]{"http", "https"}) {
            if (none) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", "1");
            } else {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
    }

    /** Runs the main looper, moving its clock on, until the condition holds; fails after 20 s. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The texts of the shown TextViews (buttons and check boxes too) under the view, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown snackbar's text, or null. */
    static String snackbar(Activity activity) {
        TextView text = (TextView) activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
    }

    /** A finger's tap on the row at the position (the list's item-touch listener takes it), then the next layout. */
    static void tap(RecyclerView list, int position) throws Exception {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitUntil(() -> !list.isLayoutRequested());
    }

    /** Refreshes the shown list while the API answers "error": the list empties and tells its view. */
    static void refreshAnsweredWithAnError(RecyclerView list, SwipeRefreshLayout.OnRefreshListener screen) throws Exception {
        final boolean[] told = {false};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        answer("{\"status\":\"error\"}");
        screen.onRefresh();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertTrue("the list was emptied without telling its view", told[0]);
        waitUntil(() -> !list.isLayoutRequested());
        assertEquals(0, list.getChildCount());
    }

    /** The title on the reader's shown page. */
    static String readerTitle(SwipeNewsDetailActivity reader) throws Exception {
        TextView[] title = new TextView[1];
        waitUntil(() -> {
            for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
                if (f.getUserVisibleHint() && f.getView() != null) {
                    title[0] = (TextView) f.getView().findViewById(R.id.detail_title);
                }
            }
            return title[0] != null && title[0].getText().length() > 0;
        });
        return title[0].getText().toString();
    }
}
