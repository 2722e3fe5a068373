package com.elrolia.wallpaper.space;

import com.badlogic.gdx.Gdx;

/**
 * Desktop side of planet settings, for the development mode. There are no settings screens and no
 * store here, so opening one only logs. Planets lock exactly as on Android, from the same owned
 * flags in the same "preferences" store.
 */
public class DesktopPlanetSettings extends AndroidPlanetSettings {

    public DesktopPlanetSettings() {
        super(null);
    }

    @Override public void openMainSettings() {
        Gdx.app.log("DesktopPlanetSettings", "openMainSettings");
    }

    @Override public void openPlanetSettings(String planet) {
        Gdx.app.log("DesktopPlanetSettings", "openPlanetSettings: " + planet);
    }

    @Override public void openPlanetPurchase(String planet, String source) {
        Gdx.app.log("DesktopPlanetSettings", "openPlanetPurchase: " + planet + " from " + source);
    }
}
