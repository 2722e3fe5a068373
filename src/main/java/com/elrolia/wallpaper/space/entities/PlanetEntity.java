/*
 * Adds to the astronomical base a visibility flag, a list of lens-flare occluders and two abstract
 * hooks: one that hands in the sun and the star sky, and one that returns a string key.
 * getIntersectables returns the list itself, so callers see and can change the live array.
 */
package com.elrolia.wallpaper.space.entities;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.elrolia.wallpaper.base.LensFlare;

public abstract class PlanetEntity extends AstronomicalEntity {
    protected boolean visible = false;

    protected Array<LensFlare.Intersectable> intersectables = new Array<LensFlare.Intersectable>();

    protected PlanetEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
        super (assetManager, modelBatch, environment);
    }

    public abstract void initializeSunAndStars(SunEntity sun, SkyboxEntity stars);

    public void setVisible(boolean value) {
        visible = value;
    }

    public abstract String getKey();

    public Array<LensFlare.Intersectable> getIntersectables() {
        return intersectables;
    }
}
