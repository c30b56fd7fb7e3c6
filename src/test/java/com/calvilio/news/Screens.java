package com.calvilio.news;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import localserver.LocalServer;

/** Shared by the tests: the local server, waiting for the app's requests, and what a screen shows. */
final class Screens {

    private Screens() {
    }

    static void startServer() throws Exception {
        LocalServer.start();
        setDown(false);
    }

    /** While down, the local server answers every request with 503. */
    static void setDown(boolean down) {
        if (down) {
            System.setProperty("localserver.down", "true");
        } else {
            System.clearProperty("localserver.down");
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
}
