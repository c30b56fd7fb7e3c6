/*
 * Checks how the weather screen uses the device location, through Robolectric's permission and
 * location shadows and with weather data from the local server. Each test sets grants and provider
 * states before building Weather, because the activity acts on them while it starts. The tests
 * cover a fix that becomes a place name with readings, location switched off in settings, no
 * enabled provider, and a grant that arrives with no fix.
 */
package com.calvilio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** Weather from the device location, through GPSTracker. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest extends Screens {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    private Application app;
    private ShadowLocationManager location;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // device runs before each test and fetches this shadow, which lets tests switch providers
        // and supply last-known fixes without hardware.
        location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void deviceLocationShowsTheNearestStationsWeather() throws Exception {
        shadowOf(app).grantPermissions(FINE, Manifest.permission.ACCESS_COARSE_LOCATION);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.70);
        fix.setLongitude(33.02);
        // The test expects this last-known GPS fix to resolve to the station named Limassol.
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        final Weather weather = Robolectric.buildActivity(Weather.class).setup().get();
        waitUntil(() -> text(weather, R.id.weather_location).equals("Limassol"));
        // Readings are compared with their exact formatting, including the two leading spaces of
        // the temperature and the units.
        assertEquals("  20°", text(weather, R.id.weather_temp));
        assertEquals("Clouds", text(weather, R.id.weather_current_weather));
        assertEquals("5.1 m/s", text(weather, R.id.weather_wind));
        assertEquals("68 %", text(weather, R.id.weather_humidity));
    }

    @Test
    public void locationSwitchedOffInSettingsShowsTheMessage() {
        // With LOCATION stored as NO, opening the screen must only show this toast.
        prefs().edit().putString("LOCATION", "NO").commit();
        Robolectric.buildActivity(Weather.class).setup();
        assertEquals("You have disabled the location menu under setting page.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noLocationProviderOffersTheSettingsOnceAllowed() {
        // Both providers are off and nothing is granted yet, so the first thing the screen does is
        // ask for fine location.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Weather weather = Robolectric.buildActivity(Weather.class).setup().get();
        assertEquals(FINE, shadowOf(weather).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(FINE);
        // Robolectric shows no permission dialog, so the result callback is called directly. With
        // the grant but no provider, the screen must offer the settings dialog.
        weather.onRequestPermissionsResult(1, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("GPS is not enabled. Do you want to go to settings menu?", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void permissionGrantedBeforeAnyFixSendsNoRequest() throws Exception {
        // Built before any grant; the grant then arrives with GPS on but no last-known fix.
        Weather weather = Robolectric.buildActivity(Weather.class).setup().get();
        shadowOf(app).grantPermissions(FINE);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        weather.onRequestPermissionsResult(1, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // waitUntil idles the looper for three seconds so that any late work would have run; the
        // location text must stay empty.
        long end = System.currentTimeMillis() + 3000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals("", text(weather, R.id.weather_location));
    }
}
