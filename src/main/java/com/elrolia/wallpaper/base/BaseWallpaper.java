package com.elrolia.wallpaper.base;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * Base of a wallpaper. Each frame polls `assets` while `loadingAssets` is set, then animates with
 * the frame's delta scaled by the "debugSpeed" setting, then draws.
 */
public abstract class BaseWallpaper implements ApplicationListener {

    protected Scene scene;
    protected BaseConfiguration configuration;
    protected AssetManager assets;
    protected boolean loadingAssets = false;

    protected Array<Resizable> resizables = new Array<>();
    protected Array<Disposable> disposableContainer = new Array<>();

    /**
     * Subclasses build everything first, then call this.
     */
    @Override
    public void create() {

    }

    /**
     * Called once, on the first frame after `assets` has finished loading. Creates the scene's
     * entities whose assets it queued.
     */
    protected void onAssetsLoaded() {
        scene.create();
    }

    protected abstract void animateFrame(float delta);

    protected abstract void onRender();

    /**
     * A stored setting changed; called on the render thread.
     */
    public abstract void onSharedPreferenceChanged(String key);

    @Override
    public void render() {
        if (loadingAssets && assets.update()) {
            loadingAssets = false;
            onAssetsLoaded();
        }

        animateFrame(Gdx.graphics.getDeltaTime() * Float.parseFloat(configuration.getString("debugSpeed")));
        onRender();
    }

    @Override
    public void resize(int width, int height) {
        for (Resizable resizable : resizables) {
            resizable.resize(width, height);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        for (Disposable disposable : disposableContainer) {
            disposable.dispose();
        }
    }
}
