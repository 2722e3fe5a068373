/*
 * Drives a minimal BaseWallpaper whose create queues one texture and sets loadingAssets, and
 * checks its frame loop. onAssetsLoaded must run once only, on the first frame after the
 * AssetManager has finished. animateFrame must receive the graphics delta multiplied by the
 * configuration's debugSpeed.
 */
package com.elrolia.wallpaper.base;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.elrolia.wallpaper.HeadlessGdx;

import org.junit.Test;

public class BaseWallpaperTest {

    @Test
    public void framesTellOnAssetsLoadedOnceLoadingEndsAndScaleTheDeltaByDebugSpeed() {
        HeadlessGdx.start(ApplicationType.Android);
        final int[] loaded = {0};
        final float[] delta = {0};
        BaseWallpaper wallpaper = new BaseWallpaper() {
            @Override public void create() {
                configuration = new BaseConfiguration();
                assets = new AssetManager();
                assets.load("data/earth/clouds-2k.png", Texture.class);
                loadingAssets = true;
            }

            @Override protected void onAssetsLoaded() {
                loaded[0]++;
            }

            @Override protected void animateFrame(float frameDelta) {
                delta[0] = frameDelta;
            }

            @Override protected void onRender() {}

            @Override public void onSharedPreferenceChanged(String key) {}
        };
        HeadlessGdx.create(wallpaper);
        // Loading may or may not end within these frames, so the expected count follows
        // isFinished: 0 while loading, 1 once done.
        for (int i = 0; i < 3; i++) {
            HeadlessGdx.frames(wallpaper, 1);
            assertEquals(wallpaper.assets.isFinished() ? 1 : 0, loaded[0]);
        }
        // Forces loading to end. Three more frames must still leave the count at 1.
        wallpaper.assets.finishLoading();
        HeadlessGdx.frames(wallpaper, 3);
        assertEquals(1, loaded[0]);
        // With the default debugSpeed, the 1/60 delta passes through unchanged.
        assertEquals(1 / 60f, delta[0], 1e-7f);

        Gdx.app.getPreferences("preferences").putString("debugSpeed", "2.5").flush();
        wallpaper.configuration.reloadConfiguration(Gdx.app.getPreferences("preferences"));
        HeadlessGdx.frames(wallpaper, 1);
        // debugSpeed 2.5 scales the delta: 2.5 × 1/60 ≈ 0.041667.
        assertEquals(2.5f / 60, delta[0], 1e-7f);
    }
}
