/*
 * Draws a small moon from its own model file and a 1k repeat-wrapped, mipmapped diffuse texture,
 * orbiting through the satellite base class. The constructor sets an orbit distance of 5 and a
 * speed of 9. loadAssets queues the model and the texture, then lets the base class queue its
 * assets. create needs everything loaded: it builds the instance at scale 0.25, removes the
 * material's colour and shininess attributes, and binds the texture. onAssetsReloaded binds the
 * texture again after a reload. Drawing is skipped before creation or while disabled.
 */
package com.elrolia.wallpaper.space.entities.satellites;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.elrolia.wallpaper.base.animations.Animatable;
import com.elrolia.wallpaper.space.entities.SatelliteEntity;

public class PhobosEntity extends SatelliteEntity implements Animatable {
    /**
     * Model scale
     */
    private float scale = 0.25f;

    /**
     * Model file to load
     */
    private final String MODEL_FILE = "data/mars/phobos/phobos.g3db";

    /**
     * Diffuse texture
     */
    private String diffuseTexture = "data/mars/phobos/diffuse-1k.zktx";

    /**
     * Constructor
     *
     * @param assetManager AssetManager
     * @param batch        ModelBatch
     * @param environment  Environment
     */
    public PhobosEntity(AssetManager assetManager, ModelBatch batch, Environment environment) {
        // The orbit values are set after super(...), so they replace any defaults from the base
        // constructor.
        super(assetManager, batch, environment);
        orbitDistance = 5;
        orbitSpeed = 9;
        orbitObliquityDeg = 1.08f;
        rotationSpeed = 3;
    }

    /**
     * Initializes and loads all dependant data
     */
    public void loadAssets() {
        // Everything is only queued here. assetManager.get in create throws unless loading has
        // finished.
        assetManager.load(MODEL_FILE, Model.class);
        TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
        param.wrapU = Texture.TextureWrap.Repeat;
        param.wrapV = Texture.TextureWrap.Repeat;
        param.magFilter = Texture.TextureFilter.Nearest;
        param.minFilter = Texture.TextureFilter.MipMapNearestNearest;
        assetManager.load(diffuseTexture, Texture.class, param);
        super.loadAssets();
    }

    public void unloadAssets() {
        // Releases the diffuse texture after the base class has done its own unloading.
        super.unloadAssets();
        assetManager.unload(diffuseTexture);
    }

    /**
     * When all assets are reloaded
     */
    public void onAssetsReloaded() {
        super.onAssetsReloaded();
        assignAssets();
    }

    private void assignAssets() {
        modelInstance.materials.get(0).set(TextureAttribute.createDiffuse(assetManager.get(diffuseTexture, Texture.class)));
    }

    public void create() {
        super.create();
        // The model is fetched from the asset manager, so it must already be loaded.
        model = assetManager.get(MODEL_FILE, Model.class);
        modelInstance = new ModelInstance(model);
        // The translation comes after the scale, so the offset is scaled too. For example, a
        // defaultPosition of (5,0,0) at scale 0.25 places the moon at (1.25,0,0).
        modelInstance.transform.scale(scale, scale, scale);
        modelInstance.transform.translate(defaultPosition.x, defaultPosition.y, defaultPosition.z);
        // Removing the loaded colour and shininess attributes leaves the diffuse texture from
        // assignAssets as the main surface input.
        modelInstance.materials.get(0).remove(ColorAttribute.Diffuse);
        modelInstance.materials.get(0).remove(ColorAttribute.Specular);
        modelInstance.materials.get(0).remove(ColorAttribute.Emissive);
        modelInstance.materials.get(0).remove(ColorAttribute.Ambient);
        modelInstance.materials.get(0).remove(FloatAttribute.Shininess);
        assignAssets();
    }

    public void render() {
        // Draws nothing before creation or while enabled is false.
        if (!isCreated() || !enabled) return;
        modelBatch.render(modelInstance, environment);
    }

    /**
     * Draws into the caller's batch, which hides the modelBatch field here.
     */
    public void render(ModelBatch modelBatch) {
        if (!isCreated() || !enabled) return;
        modelBatch.render(modelInstance, environment);
    }

    /**
     * Motion comes entirely from the base class, using the orbit and spin values set in the
     * constructor.
     */
    public void animate(float delta){
        super.animate(delta);
    }
}
