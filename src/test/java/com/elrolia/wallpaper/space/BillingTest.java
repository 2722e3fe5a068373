/*
 * Runs the settings screen and the planet settings under Robolectric against billing and analytics
 * state held in statics: BillingClient.ownedPurchases, each purchasable's isPurchased and
 * skuDetails, the analytics event list and Gdx.app. reset clears these before and after every
 * test. Tests seed owned purchases, start PreferencesActivity and then check four things: the
 * owned flags written to the "preferences" store, which rows show a buy button, whether the pack
 * offer stays, and whether ads are disabled. The desktop and pack-flag tests instead use the
 * headless backend's preferences.
 */
package com.elrolia.wallpaper.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elrolia.wallpaper.HeadlessGdx;
import com.elrolia.wallpaper.base.BillingHelper;
import com.elrolia.wallpaper.base.BillingHelper.Purchasable;
import com.elrolia.wallpaper.space.activities.PreferencesActivity;
import com.elrolia.wallpaper.space.fragments.PreferencesFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * Keys of the five planet rows, which are also the planet names that isLocked takes.
     */
    private static final String[] PLANETS = {"jupiter", "saturn", "uranus", "neptune", "pluto"};

    private PreferencesActivity activity;
    private PreferencesFragment fragment;
    private SharedPreferences prefs;
    /**
     * isLocked on this object reflects owned flags that the activity writes, as the first test
     * shows.
     */
    private final AndroidPlanetSettings settings = new AndroidPlanetSettings(null);

    /**
     * Running both before and after keeps static state from leaking into any other test class.
     */
    @Before @After
    public void clean() {
        reset();
    }

    /** Unpaid again: no owned purchases, every purchasable locked, no events, no Gdx.app. */
    static void reset() {
        BillingClient.ownedPurchases.clear();
        for (Purchasable purchasable : AndroidPlanetSettings.getPurchasablePlanets()) {
            purchasable.isPurchased = false;
            purchasable.skuDetails = null;
        }
        FirebaseAnalytics.getInstance(null).events.clear();
        // Cleared so that tests which never start the headless backend do not see an application
        // left over from an earlier test.
        Gdx.app = null;
    }

    private void startSettings() {
        activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // The fragment is looked up by the tag equal to its class name.
        fragment = (PreferencesFragment) activity.getFragmentManager().findFragmentByTag(PreferencesFragment.class.getName());
        prefs = activity.getSharedPreferences("preferences", 0);
    }

    private int buyButton(String planet) {
        // Builds a new row for the planet inside a FrameLayout parent and returns its buy button's
        // visibility.
        return fragment.findPreference(planet).getView(null, new FrameLayout(activity)).findViewById(R.id.planetPreferenceBuyBtn).getVisibility();
    }

    @Test
    public void anOwnedPlanetUnlocksOnlyItsRowDisablesAdsAndAPurchaseLeavingThreeLockedRemovesThePackOffer() {
        // A purchase "saturn_sku_main" must end up as the stored flag "saturn_sku_owned".
        BillingClient.ownedPurchases.add(new Purchase("saturn_sku_main"));
        startSettings();
        assertTrue(prefs.getBoolean("saturn_sku_owned", false));
        assertFalse(settings.isLocked("saturn"));
        assertEquals(View.INVISIBLE, buyButton("saturn"));
        assertTrue(settings.isLocked("jupiter"));
        assertEquals(View.VISIBLE, buyButton("jupiter"));
        assertNotNull(fragment.findPreference("5_planet_pack"));
        // Owning any single planet is enough to disable ads.
        assertTrue(prefs.getBoolean("ads_disabled_pref", false));

        BillingClient.ownedPurchases.add(new Purchase("pluto_sku_main"));
        // Reads the fragment's billingHelper field by reflection.
        BillingHelper billing = ReflectionHelpers.getField(fragment, "billingHelper");
        // Delivers every owned purchase as an update. Pluto's row unlocks, and with 5 − 2 = 3
        // planets still locked the pack offer is removed, while at 4 locked it was still shown.
        billing.onPurchasesUpdated(BillingClient.BillingResponse.OK, new ArrayList<>(BillingClient.ownedPurchases));
        assertEquals(View.INVISIBLE, buyButton("pluto"));
        assertNull(fragment.findPreference("5_planet_pack"));
    }

    @Test
    public void thePackOwnsEveryPlanetAndRemovesItsOffer() {
        // Owning the pack sets every purchasable's preferenceKey flag, not just a flag for the
        // pack.
        BillingClient.ownedPurchases.add(new Purchase("5_planet_pack_sku_main"));
        startSettings();
        for (Purchasable purchasable : AndroidPlanetSettings.getPurchasablePlanets()) {
            assertTrue(prefs.getBoolean(purchasable.preferenceKey, false));
        }
        for (String planet : PLANETS) {
            assertFalse(settings.isLocked(planet));
            assertEquals(View.INVISIBLE, buyButton(planet));
        }
        assertNull(fragment.findPreference("5_planet_pack"));
        assertTrue(prefs.getBoolean("ads_disabled_pref", false));
    }

    @Test
    public void aPlanetIsTurnedOnWhenBoughtOffWhenLostAndLeftAsTheUserSetItOtherwise() {
        // Stored state before start: saturn owned but switched off, jupiter flagged owned and on
        // although the store reports no jupiter purchase. Expected outcome: saturn stays off,
        // pluto is switched on because it is newly bought, and jupiter is switched off, loses its
        // owned flag and locks.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0);
        prefs.edit().putBoolean("saturn_sku_owned", true).putBoolean("saturn", false)
                .putBoolean("jupiter_sku_owned", true).putBoolean("jupiter", true).commit();
        // Marks the first purchasable as already purchased in memory before the screen starts.
        AndroidPlanetSettings.getPurchasablePlanets().get(0).isPurchased = true;
        BillingClient.ownedPurchases.add(new Purchase("saturn_sku_main"));
        BillingClient.ownedPurchases.add(new Purchase("pluto_sku_main"));
        startSettings();
        assertFalse(prefs.getBoolean("saturn", true));
        assertTrue(prefs.getBoolean("pluto", false));
        assertFalse(prefs.getBoolean("jupiter", true));
        assertFalse(prefs.getBoolean("jupiter_sku_owned", true));
        assertTrue(settings.isLocked("jupiter"));
    }

    @Test
    public void desktopLocksWhatIsNotOwnedAndAnOwnedFlagUnlocks() {
        // Desktop type. DesktopPlanetSettings reads the owned flags from the headless backend's
        // "preferences" store.
        HeadlessGdx.start(Application.ApplicationType.Desktop);
        PlanetSettings desktop = new DesktopPlanetSettings();
        desktop.refreshPurchasedPlanets();
        assertTrue(desktop.isLocked("saturn"));
        // Once saturn_sku_owned is flushed, the next refresh unlocks saturn only, and pluto stays
        // locked.
        Gdx.app.getPreferences("preferences").putBoolean("saturn_sku_owned", true).flush();
        desktop.refreshPurchasedPlanets();
        assertFalse(desktop.isLocked("saturn"));
        assertTrue(desktop.isLocked("pluto"));
    }

    @Test
    public void theOwnedPackFlagUnlocksEveryPlanetAndARefreshNeverRelocks() {
        HeadlessGdx.start(Application.ApplicationType.Android);
        Preferences preferences = Gdx.app.getPreferences("preferences");
        // The pack's own stored flag is "5_planet_pack_owned". On its own it unlocks every planet.
        preferences.putBoolean("5_planet_pack_owned", true).flush();
        settings.refreshPurchasedPlanets();
        assertEquals(0, settings.getPlanetsLocked().size);
        // The store is emptied, yet the refresh below still leaves nothing locked: a refresh does
        // not relock planets this object has already unlocked.
        preferences.clear();
        preferences.flush();
        settings.refreshPurchasedPlanets();
        assertEquals(0, settings.getPlanetsLocked().size);
    }
}
