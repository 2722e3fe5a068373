/*
 * Robolectric tests that drive the main settings screen and the per-planet screens as a user
 * would, then check the preference list, stored SharedPreferences, toasts, dialogs, started
 * intents and the ad container. The static helpers find a row by scanning the list adapter for its
 * preference key, so each lookup follows the list's current order. They idle the main looper after
 * opening or tapping, so work posted by click handlers or the billing client runs before any
 * assertion. reset runs before and after every test and is reused by TrackerHelperTest, returning
 * purchase, billing, analytics and remote config state to a known start.
 */
package com.elrolia.wallpaper.space;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.elrolia.wallpaper.base.BillingHelper;
import com.elrolia.wallpaper.space.activities.PlanetPreferencesActivity;
import com.elrolia.wallpaper.space.activities.PreferencesActivity;
import com.elrolia.wallpaper.space.fragments.EarthPreferencesFragment;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Runs on both sides of a test because each test changes state that the next one would
     * otherwise start from.
     */
    @Before @After
    public void reset() {
        // Unmarks every planet as purchased and drops its product details, so each test starts
        // with the paid planets locked.
        for (BillingHelper.Purchasable p : AndroidPlanetSettings.getPurchasablePlanets()) {
            p.isPurchased = false;
            p.skuDetails = null;
        }
        BillingClient.ownedPurchases.clear();
        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // Logging a cancel closes a purchase flow a test left started, as
        // completeIsLoggedOnlyInsideAStartedFlow shows a cancel does; the event it records is
        // cleared on the next line.
        new TrackerHelper(fa).trackPurchaseCancelled("");
        fa.events.clear();
        fa.userProperties.clear();
        // remoteConfigMovesOtherAppsAndTurnsAdsOff swaps the defaults to another XML, so the usual
        // ones are put back here.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
    }

    /**
     * A null planet builds the activity with no intent at all; otherwise PLANET_KEY carries it.
     * setup() takes the activity through create, start, resume and visible, and idling then
     * delivers posted callbacks such as the billing client's connection answer.
     */
    static Activity open(Class<? extends Activity> c, String planet) {
        Activity a = Robolectric.buildActivity(c, planet == null ? null : new Intent().putExtra("PLANET_KEY", planet)).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    static ListView list(Activity a) {
        return a.findViewById(android.R.id.list);
    }

    /**
     * Counts up from the first row; a key that is not in the list never matches, so the scan runs
     * past the last row and fails there instead of returning a sentinel.
     */
    static int pos(Activity a, String key) {
        int i = 0;
        while (!key.equals(((Preference) list(a).getItemAtPosition(i)).getKey())) i++;
        return i;
    }

    static void tap(Activity a, String key) {
        int i = pos(a, key);
        // Clicks by position with no row view, passing the position as the item id too.
        list(a).performItemClick(null, i, i);
        // Idling lets anything the click posted, such as a dialog or a billing reply, finish
        // before the caller checks.
        shadowOf(getMainLooper()).idle();
    }

    static View row(Activity a, String key) {
        // Builds a fresh row view with nothing to recycle, so it reflects the preference's current
        // state; it is not the view on screen.
        return list(a).getAdapter().getView(pos(a, key), null, list(a));
    }

    static String keys(Activity a) {
        String s = "";
        // Each key gets a leading space, so mercury then venus gives " mercury venus" and a test
        // can match " key" without hitting a longer key that ends the same way.
        for (int i = 0; i < list(a).getCount(); i++) s += " " + ((Preference) list(a).getItemAtPosition(i)).getKey();
        return s;
    }

    static SharedPreferences prefs() {
        // The "preferences" file in private mode (0), which the screens write and the tests seed
        // and read.
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0);
    }

    static PreferenceFragment fragment(Activity a) {
        // Returns the fragment placed in the settings container, which the planet screen picks
        // from its PLANET_KEY.
        return (PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.settings_fragment_container);
    }

    static ViewGroup ad(Activity a) {
        // Tests read an AdView as the first child as ads shown, and no children as ads off.
        return a.findViewById(R.id.adViewMainSettings);
    }

    @Test
    public void mainSettingsListFreeAndLockedPlanetsPackSettingsButtonsAndAd() {
        Activity a = open(PreferencesActivity.class, null);
        // no gyroscope here; other apps at their default place
        assertEquals(" planet_settings mercury venus earth mars jupiter saturn uranus neptune pluto 5_planet_pack"
                + " settings_category camera_type camera_distance lens_flare otherappspreference tardis3dlivewallpaper"
                + " santa3dlivewallpaper balloon3dlivewallpaper about", keys(a));
        // One entry per row: a disabled (locked) row is prefixed locked:, and the entry is the buy
        // button's text when that button is visible, else the checkbox state.
        String rows = "";
        for (String k : "mercury venus earth mars jupiter saturn uranus neptune pluto 5_planet_pack".split(" ")) {
            View r = row(a, k);
            TextView buy = r.findViewById(R.id.planetPreferenceBuyBtn);
            rows += (r.isEnabled() ? " " : " locked:") + (buy.getVisibility() == View.VISIBLE ? buy.getText()
                    : ((Checkable) r.findViewById(android.R.id.checkbox)).isChecked());
        }
        // Mercury to Mars are free and checked; Jupiter to Pluto are locked and their buy buttons
        // read N/A, none having product details after reset; the pack row is enabled but shows
        // only its buy button.
        assertEquals(" true true true true locked:N/A locked:N/A locked:N/A locked:N/A locked:N/A N/A", rows);
        // The row's own settings button, not a tap on the row, opens the planet screen for that
        // key.
        row(a, "earth").findViewById(R.id.planetPreferenceSettingsBtn).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PlanetPreferencesActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("earth", i.getStringExtra("PLANET_KEY"));
        // Ads are on by default, so the banner is added.
        assertTrue(ad(a).getChildAt(0) instanceof AdView);
    }

    @Test
    public void cameraHelpAboutAndOtherAppsOpen() {
        Activity a = open(PreferencesActivity.class, null);
        // The camera type row carries a help button whose dialog shows the camera types details.
        row(a, "camera_type").findViewById(R.id.listHelpPreferenceHelpBtn).performClick();
        assertEquals(a.getString(R.string.camera_types_info_details), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        tap(a, "about");
        assertEquals(a.getString(R.string.about), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Each other-app row opens an ACTION_VIEW link whose data names the app, e.g. tardis.
        for (String app : new String[]{"tardis", "santa", "balloon"}) {
            tap(a, app + "3dlivewallpaper");
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertTrue(i.getDataString().contains(app));
        }
    }

    @Test
    public void gyroSettingsShowWithAGyroscope() {
        // Declaring the gyroscope feature before opening makes the three gyro rows appear between
        // camera_distance and lens_flare.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        assertTrue(keys(open(PreferencesActivity.class, null)).contains(" camera_distance gyro gyro_strength gyro_recenter_speed lens_flare"));
    }

    @Test
    public void lastPlanetStaysOnAndLockedPlanetsCannotBeSwitchedOn() {
        Activity a = open(PreferencesActivity.class, null);
        String[] planets = "mercury venus earth mars jupiter".split(" ");
        String on = "";
        // Taps Mercury, Venus and Earth off in turn; Mars is then the only enabled planet, so its
        // tap is refused with the toast below, and Jupiter stays off because it is locked.
        for (String p : planets) tap(a, p);
        // getBoolean falls back to true, so a false here means a stored false, not a missing key.
        for (String p : planets) on += " " + prefs().getBoolean(p, true);
        assertEquals(" false false false true false", on);
        assertEquals("At least one planet must be enabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remoteConfigMovesOtherAppsAndTurnsAdsOff() {
        // The swap comes after create() and before start(), so the lifecycle steps that follow see
        // a config lacking both keys.
        ActivityController<PreferencesActivity> c = Robolectric.buildActivity(PreferencesActivity.class).create();
        // a config with neither key: position 0, space_ads false
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.wallpaper);
        Activity a = c.start().postCreate(null).resume().visible().get();
        shadowOf(getMainLooper()).idle();
        // The other apps group and its three entries now lead the list, ahead of planet_settings.
        assertTrue(keys(a).startsWith(" otherappspreference tardis3dlivewallpaper santa3dlivewallpaper balloon3dlivewallpaper planet_settings"));
        assertEquals(0, ad(a).getChildCount());
    }

    @Test
    public void planetSettingsShowThePlanetsFragmentAndAnAd() {
        for (String p : "earth mars jupiter uranus pluto".split(" ")) {
            Activity a = open(PlanetPreferencesActivity.class, p);
            // The fragment's class name starts with the capitalised planet, e.g. mars gives
            // Mars..., and the first key carries the mars_ prefix.
            assertTrue(fragment(a).getClass().getSimpleName().startsWith(Character.toUpperCase(p.charAt(0)) + p.substring(1)));
            assertTrue(keys(a).startsWith(" " + p + "_"));
            assertTrue(ad(a).getChildAt(0) instanceof AdView);
        }
    }

    @Test
    public void unknownOrMissingPlanetShowsEarth() {
        // An unknown key such as saturn and a missing intent both fall back to the Earth fragment.
        for (String p : new String[]{"saturn", null}) {
            assertEquals(EarthPreferencesFragment.class, fragment(open(PlanetPreferencesActivity.class, p)).getClass());
        }
    }

    @Test
    public void adsDisabledPrefHidesThePlanetBanner() {
        // The flag is committed before the screen opens, so the planet banner is never added.
        prefs().edit().putBoolean("ads_disabled_pref", true).commit();
        assertEquals(0, ad(open(PlanetPreferencesActivity.class, "mars")).getChildCount());
    }

    static String moonControls(PreferenceFragment f, String planet) {
        // Reads whether the moons distance and speed rows are enabled, e.g. "true true" when both
        // are.
        return f.findPreference(planet + "_moons_distance").isEnabled() + " " + f.findPreference(planet + "_moons_speed").isEnabled();
    }

    @Test
    public void moonControlsAreOffWhileAllMoonsAreOff() {
        for (String[] m : new String[][]{{"mars", "mars_phobos", "mars_deimos"},
                {"jupiter", "jupiter_io", "jupiter_europa", "jupiter_ganymede", "jupiter_callisto"}}) {
            Activity a = open(PlanetPreferencesActivity.class, m[0]);
            // Turns every listed moon off, the moons starting on.
            for (int i = 1; i < m.length; i++) tap(a, m[i]);
            assertEquals("false false", moonControls(fragment(a), m[0]));
            // Turning one moon back on is enough to enable both controls.
            tap(a, m[1]);
            assertEquals("true true", moonControls(fragment(a), m[0]));
            tap(a, m[1]);
            // A freshly opened screen, built from the stored moon settings, also shows both
            // controls off, so the rule holds at creation and not only on a change.
            assertEquals("false false", moonControls(fragment(open(PlanetPreferencesActivity.class, m[0])), m[0]));
        }
    }
}
