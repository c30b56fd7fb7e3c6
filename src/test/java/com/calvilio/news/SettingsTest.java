/*
 * Exercises the settings screen and the pages it opens, checking each choice both on screen and in
 * the preferences that Screens.prefs opens. Dialog choices go through choose, which ticks a radio
 * button in the latest dialog and presses Done. Rows that open another screen go through follow,
 * which clicks the row, checks the recorded intent's target class and builds that activity from
 * the intent. Alarms, dialogs and started activities are read from Robolectric's shadows, so
 * nothing is scheduled or shown for real.
 */
package com.calvilio.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Screens {

    @Test
    public void showsVersionAndStoresCompactLayout() {
        SettingsPage page = Robolectric.buildActivity(SettingsPage.class).setup().get();
        assertEquals("v1.0", text(page, R.id.version_txt));

        CheckBox compact = (CheckBox) page.findViewById(R.id.compact_checkBox);
        compact.performClick();
        assertTrue(compact.isChecked());
        // The read uses an empty-string default, so a missing LAYOUT key fails the equals instead
        // of throwing.
        assertEquals("COMPACT", prefs().getString("LAYOUT", ""));
    }

    @Test
    public void storesFontSizeBackgroundRefreshFrequencyAndLocation() {
        SettingsPage page = Robolectric.buildActivity(SettingsPage.class).setup().get();
        SharedPreferences prefs = prefs();

        // Choosing Large stores the size as the string 16 under FONTSIZE and renames the row.
        page.findViewById(R.id.fontsize_layout).performClick();
        choose(R.id.size_large);
        assertEquals("16", prefs.getString("FONTSIZE", ""));
        assertEquals("Large", text(page, R.id.fontsizename_txt));

        TextView frequency = (TextView) page.findViewById(R.id.freqname_txt);
        // Background refresh is switched on first. The frequency label then turns black, and the
        // frequency row opens its dialog; compare
        // frequencyRowTakesNoTapWhileBackgroundRefreshIsOff.
        page.findViewById(R.id.background_checkBox).performClick();
        assertEquals("BACKGROUND", prefs.getString("BACKGROUND", ""));
        assertEquals(Color.BLACK, frequency.getCurrentTextColor());
        page.findViewById(R.id.syncFreq_layout).performClick();
        choose(R.id.freq_three_hours);
        // 10800000 ms is 3 × 3600 × 1000, three hours. The same figure must reach the interval of
        // the repeating alarm the shadow recorded.
        assertEquals("10800000", prefs.getString("FREQUENCY", ""));
        assertEquals("Every three hours", frequency.getText().toString());
        AlarmManager alarms = (AlarmManager) page.getSystemService(Context.ALARM_SERVICE);
        assertEquals(10800000L, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());

        CheckBox location = (CheckBox) page.findViewById(R.id.location_checkBox);
        // Location starts checked, so the first click unticks it and stores NO, and the second
        // click stores YES.
        location.performClick();
        assertFalse(location.isChecked());
        assertEquals("NO", prefs.getString("LOCATION", ""));
        location.performClick();
        assertEquals("YES", prefs.getString("LOCATION", ""));
    }

    @Test
    public void reopenedWithBackgroundRefreshKeepsTheChosenFrequency() {
        // commit writes synchronously, so the activity built next reads both keys. 86400000 ms is
        // 24 × 3600 × 1000, shown as Daily, and opening the screen must schedule the alarm with
        // it.
        prefs().edit().putString("BACKGROUND", "BACKGROUND").putString("FREQUENCY", "86400000").commit();
        SettingsPage page = Robolectric.buildActivity(SettingsPage.class).setup().get();
        assertEquals("Daily", text(page, R.id.freqname_txt));
        AlarmManager alarms = (AlarmManager) page.getSystemService(Context.ALARM_SERVICE);
        assertEquals(86400000L, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void frequencyRowTakesNoTapWhileBackgroundRefreshIsOff() {
        SettingsPage page = Robolectric.buildActivity(SettingsPage.class).setup().get();
        View row = page.findViewById(R.id.syncFreq_layout);
        // performClick would call the click listener even on a disabled view, so real down and up
        // events are sent to test whether the row accepts the tap at all.
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs pending main-looper work, so a dialog posted by the tap would exist before the
        // checks that neither a dialog nor an alarm appeared.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void helpAsksToCallAndCallsTheNumberShownOnceAllowed() {
        SettingsPage page = Robolectric.buildActivity(SettingsPage.class).setup().get();
        Activity help = follow(page, R.id.settings_help, Settings_Help.class);

        // Without the CALL_PHONE grant, the click must only request that permission.
        help.findViewById(R.id.Help_call_button).performClick();
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE},
                shadowOf(help).getLastRequestedPermission().requestedPermissions);
        // The system's permission dialog opens, not the call.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(help).getNextStartedActivity().getAction());

        // After the grant, the same click starts ACTION_CALL to the shown number reduced to
        // digits. For example, a shown "(22) 555-0100" gives tel:225550100.
        shadowOf(help.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        help.findViewById(R.id.Help_call_button).performClick();
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + text(help, R.id.Help_call_number_text).replaceAll("[^0-9]", ""), call.getDataString());
    }

    @Test
    public void termsAndPrivacyShowTheirTitleAndPage() {
        SettingsPage page = Robolectric.buildActivity(SettingsPage.class).setup().get();

        // Both rows open the same Terms_and_Privacy class; only the title and the loaded URL tell
        // the two pages apart.
        Activity terms = follow(page, R.id.settings_terms, Terms_and_Privacy.class);
        assertEquals("Terms And Conditions", text(terms, R.id.content));
        assertEquals("http://news-portal.example/terms-conditions/",
                shadowOf((WebView) terms.findViewById(R.id.detail_web_ontent1)).getLastLoadedUrl());

        Activity privacy = follow(page, R.id.settings_privacy, Terms_and_Privacy.class);
        assertEquals("Privacy Policy", text(privacy, R.id.content));
        assertEquals("http://news-portal.example/terms-conditions/privacy-policy/",
                shadowOf((WebView) privacy.findViewById(R.id.detail_web_ontent1)).getLastLoadedUrl());
    }

    @Test
    public void termsClosedWhilePageLoadsTakesItsLoadingDialogAlong() {
        SettingsPage page = Robolectric.buildActivity(SettingsPage.class).setup().get();
        page.findViewById(R.id.settings_terms).performClick();
        ActivityController<Terms_and_Privacy> terms =
                Robolectric.buildActivity(Terms_and_Privacy.class, shadowOf(page).getNextStartedActivity()).setup();
        WebView web = (WebView) terms.get().findViewById(R.id.detail_web_ontent1);
        // Robolectric's WebView loads nothing, so the page's WebViewClient is called by hand;
        // onPageStarted is what opens the loading dialog.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // Taking the activity through pause, stop and destroy mid-load must dismiss that dialog as
        // well.
        terms.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    /** Picks the radio button in the dialog just opened and taps Done. */
    private static void choose(int radio) {
        // The latest dialog is the one the preceding row click opened; without one, findViewById
        // on null throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(radio)).setChecked(true);
        dialog.findViewById(R.id.done_txt).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Generic over the target class so callers get the built activity already typed. The assert
     * fails early if the row opened a different screen.
     */
    private static <T extends Activity> T follow(Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }
}
