/*
 * Draws the star sky as an environment cubemap loaded from a compressed KTX file, turned 90
 * degrees about Y and tilted 15 degrees about Z. Drawing, zoom and dispose calls do nothing until
 * create has set the created flag. render draws with the batch camera, while render(ModelBatch)
 * and loadAssets do nothing here.
 */
package com.elrolia.wallpaper.space.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.glutils.KTXTextureData;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.entities.AbstractModelBaseEntity;
import com.elrolia.wallpaper.base.shaders.EnvironmentCubemap;

public class SkyboxEntity extends AbstractModelBaseEntity {
    protected boolean created;
    private EnvironmentCubemap envCubemap;

    private float defaultScale = 1.7f;

    public SkyboxEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
        super(assetManager, modelBatch, environment);
    }

    public void create() {
        KTXTextureData textureData = new KTXTextureData(Gdx.files.internal("data/sky/bg_hd.zktx"), true);
        envCubemap = new EnvironmentCubemap(textureData, defaultScale);

        Quaternion quaternionEarthAxis = new Quaternion().set(Vector3.Z, 15);
        Quaternion quaternionEarthDegrees = new Quaternion().set(Vector3.Y, 90);

        // The rotation is set to the Y turn and then multiplied by the Z tilt, so the product is Y
        // times Z; swapping the order gives a different orientation.
        envCubemap.getRotation().set(quaternionEarthDegrees);
        envCubemap.getRotation().mul(quaternionEarthAxis);

        created = true;
    }

    public boolean isCreated() {
        return created;
    }

    public void render() {
        if(!created) return;

        envCubemap.render(modelBatch.getCamera());
    }

    public void animateAway(float zoom, float delta) {
        if(!created) return;

        // Scale grows by three per zoom unit, so zoom 0.5 gives 1.7 + 1.5 = 3.2, while the Y spin
        // accumulates by -6 degrees per second of delta on every call.
        envCubemap.setScale(defaultScale + zoom*3f);

        Quaternion quaternionRotate = new Quaternion().set(Vector3.Y, -delta*6f);
        envCubemap.getRotation().mul(quaternionRotate);
    }

    public void render(ModelBatch modelBatch) {
        if(!created) return;
    }

    @Override
    public void dispose() {
        if(!created) return;
        envCubemap.dispose();
    }

    @Override
    public void loadAssets() {
    }
}
