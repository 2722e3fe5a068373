/*
 * Replaces the cubemap sky with a sphere model from the asset manager, drawn inside out under its
 * own environment that carries the KTX cubemap as an environment map and full white ambient light.
 * loadAssets queues the model, and create must run only after the asset manager has finished
 * loading it, since create fetches it with get. Each render moves the sphere to the batch camera's
 * position, so camera translation never shifts the sky. The zoom animation does nothing here, and
 * dispose frees only the cubemap.
 */
package com.elrolia.wallpaper.space.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.CubemapAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.glutils.KTXTextureData;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

public class SkyboxEntityV2 extends SkyboxEntity {
    private PerspectiveCamera ownCamera;
    private Cubemap cubemap;
    private Environment ownEnvironment;
    private ModelInstance modelInstance;
    private final String MODEL_FILE = "data/planet.g3db";

    public SkyboxEntityV2(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
        super(assetManager, modelBatch, environment);
    }

    @Override
    public void loadAssets() {
        assetManager.load(MODEL_FILE, Model.class);
    }

    public void create() {
        KTXTextureData textureData = new KTXTextureData(Gdx.files.internal("data/sky/bg_hd.zktx"), true);
        cubemap = new Cubemap(textureData);

        Model model = assetManager.get(MODEL_FILE, Model.class);
        modelInstance = new ModelInstance(model);
        // Culling is switched off so the sphere's faces can be seen from its inside.
        modelInstance.materials.get(0).set(IntAttribute.createCullFace(GL20.GL_NONE));

        CubemapAttribute envatt = new CubemapAttribute(CubemapAttribute.EnvironmentMap, cubemap);
        ownEnvironment = new Environment();
        ownEnvironment.set(envatt);
        ownEnvironment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1, 1, 1, 1));

        Quaternion quaternionEarthAxis = new Quaternion().set(Vector3.Z, 15);
        Quaternion quaternionEarthDegrees = new Quaternion().set(Vector3.Y, 90);

        // The negative uniform scale of 122 mirrors the sphere on all three axes, and the three
        // following rotations, applied in X, Y, Z order after the scale, fix its orientation.
        modelInstance.transform.setToScaling(-122f, -122f, -122f);
        modelInstance.transform.rotate(Vector3.X, 90);
        modelInstance.transform.rotate(Vector3.Y, -15);
        modelInstance.transform.rotate(Vector3.Z, 90);

        ownCamera = new PerspectiveCamera(77, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        ownCamera.near = 0.5f;
        ownCamera.far = 123f; // just beyond the sphere's scale of 122
        ownCamera.update();

        created = true;
    }

    public void render() {
        if(!created) return;

        // Keep the sky sphere centered on the camera
        modelInstance.transform.setTranslation(modelBatch.getCamera().position);

        modelBatch.render(modelInstance, ownEnvironment);
    }

    public void animateAway(float zoom, float delta) {
        if(!created) return;
    }

    @Override
    public void dispose() {
        if(!created) return;
        cubemap.dispose();
    }
}
