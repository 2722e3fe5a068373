/*
 * Tests the analytics that TrackerHelper writes: setting changes, owned purchase flags and
 * purchase steps from start to complete, cancel or error. steps() flattens every recorded event
 * into one string, a checkout step with its option for purchase events and the item id for the
 * rest, so each test compares the full sequence in one assertion. It shares SettingsScreensTest's
 * reset and screen helpers.
 */
package com.elrolia.wallpaper.space;

import static android.os.Looper.getMainLooper;
import static com.elrolia.wallpaper.space.SettingsScreensTest.prefs;
import static com.elrolia.wallpaper.space.SettingsScreensTest.row;
import static com.elrolia.wallpaper.space.SettingsScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;

import com.android.billingclient.api.SkuDetails;
import com.elrolia.wallpaper.space.activities.PreferencesActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TrackerHelperTest {

    private final FirebaseAnalytics fa = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());

    @Before @After
    public void reset() {
        // Reuses the settings tests' reset, so this class starts from the same cleared purchases,
        // billing owners, analytics and remote config.
        new SettingsScreensTest().reset();
    }

    private String steps() {
        String s = "";
        for (Pair<String, Bundle> e : fa.events) {
            Bundle b = e.second;
            // Purchase events show as step and option joined by a space; any other event shows as
            // its item id, as in |lens_flare:true.
            s += b.containsKey(FirebaseAnalytics.Param.CHECKOUT_STEP) ? "|" + b.getString(FirebaseAnalytics.Param.CHECKOUT_STEP)
                    + " " + b.getString(FirebaseAnalytics.Param.CHECKOUT_OPTION) : "|" + b.getString(FirebaseAnalytics.Param.ITEM_ID);
        }
        return s;
    }

    @Test
    public void settingsScreenLogsChangesAndPurchaseStepsWhileShown() {
        ActivityController<PreferencesActivity> c = Robolectric.buildActivity(PreferencesActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        Activity a = c.get();
        assertEquals("false", fa.userProperties.get("space_gyro_available"));
        // Drops the events logged while the screen came up, so only the actions below are
        // compared.
        fa.events.clear();
        tap(a, "lens_flare");
        // With no product details yet, this first buy click is logged as error -132 with source
        // n/a, and no flow starts.
        row(a, "jupiter").findViewById(R.id.planetPreferenceBuyBtn).performClick();
        AndroidPlanetSettings.getPurchasablePlanets().get(0).skuDetails = new SkuDetails("jupiter_sku_main", "1 €");
        // Now a flow starts from settingsScreen; the billing client refuses it and posts
        // BILLING_UNAVAILABLE (3), which the idle delivers as error 3.
        row(a, "jupiter").findViewById(R.id.planetPreferenceBuyBtn).performClick();
        shadowOf(getMainLooper()).idle();
        // A setting changed after pause adds no event, the screen no longer being shown.
        c.pause();
        prefs().edit().putBoolean("lens_flare", false).commit();
        assertEquals("|lens_flare:true|error -132:n/a jupiter_sku_main|started src: settingsScreen jupiter_sku_main"
                + "|error 3:settingsScreen jupiter", steps());
    }

    @Test
    public void completeIsLoggedOnlyInsideAStartedFlow() {
        TrackerHelper t = new TrackerHelper(fa);
        t.trackPurchaseComplete("pluto");
        // Only the last complete is logged: the two after the primaryButton start give nothing,
        // and the error after the cancel reports source n/a.
        t.trackPurchaseStarted("pluto_sku_main", "primaryButton");
        t.trackPurchaseComplete("n/a");
        t.trackPurchaseComplete("pluto");
        t.trackPurchaseStarted("pluto_sku_main", "premiumButton");
        t.trackPurchaseCancelled("pluto");
        t.trackPurchaseError("pluto", 5);
        t.trackPurchaseStarted("pluto_sku_main", "settingsScreen");
        t.trackPurchaseComplete("pluto");
        assertEquals("|started src: primaryButton pluto_sku_main|started src: premiumButton pluto_sku_main|cancelled:premiumButton pluto"
                + "|error 5:n/a pluto|started src: settingsScreen pluto_sku_main|complete:settingsScreen pluto", steps());
    }

    @Test
    public void ownedFlagsAreLoggedOnlyWhenGained() {
        TrackerHelper t = new TrackerHelper(fa, prefs());
        prefs().edit().putBoolean("pluto_sku_owned", true).commit();
        prefs().edit().putBoolean("pluto_sku_owned", false).commit();
        // Setting the flag to true logs it once; setting it back to false logs nothing.
        t.destroy();
        assertEquals("|pluto_sku_owned:true", steps());
    }
}
