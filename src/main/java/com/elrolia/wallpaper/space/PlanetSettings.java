/*
 * Declares the platform hooks the wallpaper calls to refresh purchase state and to open the
 * settings and purchase screens. It also lets the wallpaper ask which planets have settings or are
 * locked.
 */
package com.elrolia.wallpaper.space;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;

public interface PlanetSettings {

    void refreshPurchasedPlanets();
    void openMainSettings();
    void openPlanetSettings(String planet);
    void openPlanetPurchase(String planet, String source);
    boolean hasSettings(String planet);
    boolean isLocked(String planet);
    ArrayMap<String, Class> getPlanetsWithSettings();
    Array<String> getPlanetsLocked();
}
