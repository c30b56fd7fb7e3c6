/*
 * Runs the refresh receiver directly under Robolectric, with preferences seeded as they are when
 * background refresh is on and one topic is saved. It then checks that the topic cache and the
 * three tab caches are reset, and that the recent-posts cache is refilled with fresh posts.
 */
package com.calvilio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calvilio.news.services.TimerBroadCast;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The background refresh alarm. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRefreshTest extends Screens {

    @Test
    public void alarmResetsTheCachesAndStoresTheRecentPosts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = prefs();
        // Each cache starts as "old" or a stub, so any value the receiver writes is told apart
        // from the seed.
        prefs.edit().putString("BACKGROUND", "BACKGROUND")
                .putString("CATSTRING", "[{\"id\":14,\"name\":\"Business\"}]").putString("14", "{\"status\":\"ok\"}")
                .putString("POPCACHEDRESPONSE", "old").putString("HOMECACHEDRESPONSE", "old")
                .putString("BELOWHOMECACHEDRESPONSE", "old").putString("CACHEDRESPONSE", "old").commit();

        // The broadcast SettingsPage's repeating alarm sends.
        new TimerBroadCast().onReceive(context, new Intent(context, TimerBroadCast.class));

        // The topic's cache key is its id, 14, from CATSTRING. It resets to NOVAL, while the tab
        // caches reset to NULL.
        assertEquals("NOVAL", prefs.getString("14", ""));
        assertEquals("NULL", prefs.getString("POPCACHEDRESPONSE", ""));
        assertEquals("NULL", prefs.getString("HOMECACHEDRESPONSE", ""));
        assertEquals("NULL", prefs.getString("BELOWHOMECACHEDRESPONSE", ""));
        // CACHEDRESPONSE is written only after an asynchronous fetch, so the test polls until it
        // leaves the seeded value.
        waitUntil(() -> !prefs.getString("CACHEDRESPONSE", "old").equals("old"));
        JSONObject recent = new JSONObject(prefs.getString("CACHEDRESPONSE", ""));
        assertEquals("ok", recent.getString("status"));
        assertEquals("House passes water bill after late-night session",
                recent.getJSONArray("posts").getJSONObject(0).getString("title"));
        assertNotEquals("", prefs.getString("CACHEDTIME", ""));
    }
}
