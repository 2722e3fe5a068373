/*
 * Forwards each lifecycle call to every moon in the list and then to the planet's own base logic,
 * so moons load, unload, reload and create before the planet's flags change. dispose runs the
 * other way, freeing the planet's model first and then each moon. render, render(ModelBatch) and
 * animate only reach the moons; subclasses that draw the planet itself must override them.
 */
package com.elrolia.wallpaper.space.entities;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.elrolia.wallpaper.base.animations.Animatable;

import java.util.ArrayList;

public abstract class PlanetWithMoonsEntity extends PlanetEntity implements Animatable {

    protected ArrayList<SatelliteEntity> moons = new ArrayList<SatelliteEntity>();

    protected PlanetWithMoonsEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
        super(assetManager, modelBatch, environment);
    }

    @Override
    public void loadAssets() {
        for(SatelliteEntity moon : moons) moon.loadAssets();
        super.loadAssets();
    }

    @Override
    public void unloadAssets() {
        for(SatelliteEntity moon : moons) moon.unloadAssets();
        super.unloadAssets();
    }

    @Override
    public void onAssetsReloaded() {
        for(SatelliteEntity moon : moons) moon.onAssetsReloaded();
        super.onAssetsReloaded();
    }

    public void create() {
        for(SatelliteEntity moon : moons) moon.create();
        super.create();
    }

    public void render() {
        for(SatelliteEntity moon : moons) moon.render();
    }

    public void render(ModelBatch modelBatch) {
        for(SatelliteEntity moon : moons) moon.render(modelBatch);
    }

    @Override
    public void dispose() {
        super.dispose();
        for(SatelliteEntity moon : moons) moon.dispose();
    }

    public void animate(float deltaTime) {
        for(SatelliteEntity moon : moons) moon.animate(deltaTime);
    }

    public void animateAway(float zoom) {
        super.animateAway(zoom);
        for(SatelliteEntity entity : moons) entity.animateAway(zoom);
    }

    /**
     * Returns the first moon that is an instance of the given class, subclasses included, or null
     * when none matches; an empty list gives null.
     */
    public SatelliteEntity getSatelliteByClass(Class aClass) {
        for(SatelliteEntity moon : moons) {
            if(aClass.isInstance(moon)) {
                return moon;
            }
        }
        return null;
    }
}
