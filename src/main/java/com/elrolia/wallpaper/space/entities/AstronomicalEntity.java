/*
 * Keeps the load, create and unload state of a model-backed scene object and moves its instance
 * outward for a zoom animation. loadAssets marks it loading, create marks it loaded and created,
 * unloadAssets clears only the loading and loaded flags, and onAssetsReloaded marks it loaded and
 * calls create if it was never created. Subclasses override create and call super.create() to set
 * the flags once their model exists.
 */
package com.elrolia.wallpaper.space.entities;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.entities.AbstractModelBaseEntity;
import com.elrolia.wallpaper.space.UnloadableAssets;

/**
 * This class defines all objects in the Solar System
 */
public abstract class AstronomicalEntity extends AbstractModelBaseEntity implements UnloadableAssets {
    protected Model model;
    protected ModelInstance modelInstance;

    protected Vector3 defaultPosition = new Vector3();

    protected boolean isLoading = false;
    protected boolean isLoaded = false;
    protected boolean isCreated = false;

    public boolean enabled = true;

    protected AstronomicalEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
        super (assetManager, modelBatch, environment);
    }

    public void animateAway(float zoom)
    {
        if(!enabled) return;
        // Sets rather than adds the translation, so each call starts from defaultPosition and
        // repeated zooms do not pile up; with defaultPosition (1, 0, 7) and zoom 2 the instance
        // lands at (3, 2, 9).
        modelInstance.transform.setTranslation(
            defaultPosition.x+zoom,
            defaultPosition.y+zoom,
            defaultPosition.z+zoom
        );
    }

    @Override
    public void dispose() {
        // The model is only freed once create() has run.
        if(!isCreated()) return;

        if (model != null) model.dispose();
    }

    @Override
    public void loadAssets() {
        isLoading = true;
        isLoaded = false;
    }

    public void create() {
        isLoading = false;
        isLoaded = true;
        isCreated = true;
    }

    @Override
    public void unloadAssets() {
        isLoading = false;
        // isCreated stays true, so a later onAssetsReloaded does not call create again.
        isLoaded = false;
    }

    @Override
    public void onAssetsReloaded() {
        isLoading = false;
        isLoaded = true;

        // If the object was unloaded while it wasn't created it should also be created since textures are available.
        if(!isCreated()) create();
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void isLoading(boolean value) {
        this.isLoading = value;
    }

    @Override
    public void isLoaded(boolean value) {
        this.isLoaded = value;
    }

    public boolean isCreated() {
        return isCreated;
    }
}
