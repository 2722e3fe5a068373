package com.elrolia.wallpaper.space;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop start of the development mode: the wallpaper in a portrait window.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Space wallpaper");
        config.setWindowedMode(540, 960);
        new Lwjgl3Application(new MainWallpaper(new DesktopPlanetSettings()), config);
    }
}
