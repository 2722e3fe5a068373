/*
 * Implements the planet settings hooks on Android and keeps the list of purchasable planets with
 * their SKU names. refreshPurchasedPlanets sets each entry's purchased flag from the stored
 * preferences. isLocked, getPlanetsLocked and the SKU lookups then read those flags and entries.
 * The settings and purchase screens are opened as activities, with the planet key passed as an
 * intent extra. The lookup tables are static, so every instance shares them and the purchase
 * state.
 */
package com.elrolia.wallpaper.space;

import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.SkuDetails;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.elrolia.wallpaper.base.BillingHelper.Purchasable;
import com.elrolia.wallpaper.space.activities.PlanetPreferencesActivity;
import com.elrolia.wallpaper.space.activities.PreferencesActivity;
import com.elrolia.wallpaper.space.activities.PreviewPurchaseDialogActivity;
import com.elrolia.wallpaper.space.fragments.EarthPreferencesFragment;
import com.elrolia.wallpaper.space.fragments.JupiterPreferencesFragment;
import com.elrolia.wallpaper.space.fragments.MarsPreferencesFragment;
import com.elrolia.wallpaper.space.fragments.PlutoPreferencesFragment;
import com.elrolia.wallpaper.space.fragments.UranusPreferencesFragment;

import java.util.ArrayList;
import java.util.List;

public class AndroidPlanetSettings implements PlanetSettings {

    private final Context context;

    /**
     * Keys are the planets that have a settings fragment. The map keeps insertion order and is
     * rebuilt by each constructor.
     */
    private static final ArrayMap<String, Class> planetSettings = new ArrayMap<String, Class>(true, 9, String.class, Class.class);

    private static final Array<String> allPlanets = new Array<>(new String[]{
            "mercury", "venus", "earth", "mars", "jupiter", "saturn", "uranus", "neptune", "pluto"
    });

    /**
     * Shared by every instance; isPurchased on these entries is the only purchase state the
     * lookups below read. The "5_planet_pack" entry must stay in this list, because
     * refreshPurchasedPlanets throws without it.
     */
    private static final Array<Purchasable> purchasablePlanets = new Array<Purchasable>(new Purchasable[]{
            new Purchasable("jupiter", "jupiter", "jupiter_sku_main", "jupiter_sku_owned", false),
            new Purchasable("saturn", "saturn", "saturn_sku_main", "saturn_sku_owned", false),
            new Purchasable("uranus", "uranus", "uranus_sku_main", "uranus_sku_owned", false),
            new Purchasable("neptune", "neptune", "neptune_sku_main", "neptune_sku_owned", false),
            new Purchasable("pluto", "pluto", "pluto_sku_main", "pluto_sku_owned", false),
            new Purchasable("5_planet_pack", "5_planet_pack", "5_planet_pack_sku_main", "5_planet_pack_owned", false)
    });

    public AndroidPlanetSettings(Context context) {
        this.context = context;

        // Because the map is static, clearing before refilling stops a second instance from adding
        // duplicate keys. A planet left out here makes hasSettings return false for it.
        planetSettings.clear();
        planetSettings.put("earth", EarthPreferencesFragment.class);
        planetSettings.put("mars", MarsPreferencesFragment.class);
        planetSettings.put("jupiter", JupiterPreferencesFragment.class);
        planetSettings.put("uranus", UranusPreferencesFragment.class);
        planetSettings.put("pluto", PlutoPreferencesFragment.class);
    }

    @Override public void refreshPurchasedPlanets() {

        Preferences preferences = Gdx.app.getPreferences("preferences");

        Purchasable planetPack = null;

        for (Purchasable purchasable : purchasablePlanets) {
            if (purchasable.key.equals("5_planet_pack")) {
                planetPack = purchasable;
                break;
            }
        }

        if (planetPack == null) {
            // Fails loudly rather than letting the unlock loop below dereference a missing pack
            // entry.
            throw new RuntimeException("Planet pack not found in purchasable planets, it's required");
        }

        // owning the planet pack unlocks every purchasable planet
        for (Purchasable planet : purchasablePlanets) {
            // Flags are only ever set to true here, never reset. A planet stays unlocked for the
            // life of the process even if its preference later reads false.
            if (preferences.getBoolean(planet.preferenceKey, false) ||
                preferences.getBoolean(planetPack.preferenceKey, false)) {
                planet.isPurchased = true;
            }
        }
    }

    @Override public void openMainSettings() {

        Intent preferencesIntent = new Intent(context, PreferencesActivity.class);
        // Android requires this flag when the given context is not an Activity.
        preferencesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(preferencesIntent);
    }

    @Override
    public void openPlanetSettings(String planet) {

        Intent preferencesIntent = new Intent(context, PlanetPreferencesActivity.class);
        preferencesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        preferencesIntent.putExtra("PLANET_KEY", planet);

        context.startActivity(preferencesIntent);
    }

    @Override
    public void openPlanetPurchase(String planet, String source) {

        Intent purchaseIntent = new Intent(context, PreviewPurchaseDialogActivity.class);
        purchaseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        purchaseIntent.putExtra("PLANET_KEY", planet);
        // The caller's source tag travels with the planet key to the purchase dialog.
        purchaseIntent.putExtra("SOURCE", source);

        context.startActivity(purchaseIntent);
    }

    @Override public boolean hasSettings(String planet) {
        return planetSettings.containsKey(planet);
    }

    /**
     * Planets that are not in the purchasable list, such as "earth", are never locked. For
     * example, isLocked("jupiter") is true until refreshPurchasedPlanets marks it purchased.
     */
    @Override public boolean isLocked(String planet) {

        for (Purchasable planetObj : purchasablePlanets) {
            if (planetObj.key.equals(planet)) {
                return !planetObj.isPurchased;
            }
        }

        return false;
    }

    /**
     * Returns the shared static map itself, so any change a caller makes alters hasSettings for
     * everyone.
     */
    @Override public ArrayMap<String, Class> getPlanetsWithSettings() {
        return planetSettings;
    }

    /**
     * The result can include "5_planet_pack" itself, since the pack is an entry in the same list.
     */
    @Override public Array<String> getPlanetsLocked() {

        Array<String> planets = new Array<>();

        for (Purchasable planet : purchasablePlanets) {
            if (!planet.isPurchased) {
                planets.add(planet.key);
            }
        }

        return planets;
    }

    /**
     * Returns one SKU per purchasable entry, six in all including the pack, in list order.
     */
    public List<String> getAllSkus() {

        List<String> skus = new ArrayList<>();

        for (Purchasable planet : purchasablePlanets) {
            skus.add(planet.sku);
        }

        return skus;
    }

    public Array<String> getAllPlanets() {
        return allPlanets;
    }

    public static Array<Purchasable> getPurchasablePlanets() {
        return purchasablePlanets;
    }

    /**
     * Returns null for an unknown planet. A null argument throws, because equals is called on it.
     */
    public String getSku(String planet) {

        for (Purchasable planetObj : purchasablePlanets) {
            if (planet.equals(planetObj.key)) {
                return planetObj.sku;
            }
        }

        return null;
    }

    /**
     * Returns the skuDetails held by the matching entry, or null when no key matches.
     */
    public SkuDetails getSkuDetails(String planet) {

        for (Purchasable planetObj : purchasablePlanets) {
            if (planet.equals(planetObj.key)) {
                return planetObj.skuDetails;
            }
        }

        return null;
    }
}
