/*
 * Draws a moon from a generic planet model with 1k diffuse and normal textures from the
 * data/earth/moon folder, orbiting through the satellite base class from a starting orbit angle of
 * 225. loadAssets queues the model and both textures. create needs them loaded: it scales,
 * positions and tilts the instance, gives it a specular colour, a shininess and a per-pixel
 * lighting attribute, and binds the textures. onAssetsReloaded binds the textures again after a
 * reload. Drawing is skipped before creation or while disabled, and animate leaves motion to the
 * base class.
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
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.animations.Animatable;
import com.elrolia.wallpaper.base.shaders.PerPixelLightingShaderAttribute;
import com.elrolia.wallpaper.space.entities.SatelliteEntity;

public class MoonEntity extends SatelliteEntity implements Animatable {
    /**
     * Model file to load
     */
    private final String MODEL_FILE = "data/planet.g3db";

    /**
     * Constructor
     *
     * @param assetManager AssetManager
     * @param batch        ModelBatch
     * @param environment  Environment
     */
    public MoonEntity(AssetManager assetManager, ModelBatch batch, Environment environment) {
        super(assetManager, batch, environment);
        // The starting angle is set together with the other orbit values, after super(...), so it
        // replaces any default from the base constructor.
        orbitCurrentRotation = 225;
        orbitDistance = 7;
        orbitSpeed = 2;
        orbitObliquityDeg = 6.68f;
        rotationSpeed = 2;
    }

    /**
     * Initializes and loads all dependant data
     */
    public void loadAssets() {
        assetManager.load(MODEL_FILE, Model.class);
        // One parameter object serves both textures: linear magnification, nearest minification
        // and no mipmaps.
        TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
        param.magFilter = Texture.TextureFilter.Linear;
        param.minFilter = Texture.TextureFilter.Nearest;
        assetManager.load("data/earth/moon/diffuse-1k.zktx", Texture.class, param);
        assetManager.load("data/earth/moon/normal-1k.zktx", Texture.class, param);
    }

    public void unloadAssets() {
        // Releases both textures after the base class has done its own unloading.
        super.unloadAssets();
        assetManager.unload("data/earth/moon/diffuse-1k.zktx");
        assetManager.unload("data/earth/moon/normal-1k.zktx");
    }

    /**
     * When all assets are reloaded
     */
    public void onAssetsReloaded() {
        super.onAssetsReloaded();
        assignAssets();
    }

    private void assignAssets() {
        // The textures are looked up by literal paths, which must match the ones queued in
        // loadAssets exactly.
        modelInstance.materials.get(0).set(TextureAttribute.createDiffuse(assetManager.get("data/earth/moon/diffuse-1k.zktx", Texture.class)));
        modelInstance.materials.get(0).set(TextureAttribute.createNormal(assetManager.get("data/earth/moon/normal-1k.zktx", Texture.class)));
    }

    public void create() {
        super.create();
        model = assetManager.get(MODEL_FILE, Model.class);
        modelInstance = new ModelInstance(model);
        // The scale is applied before the translation, so the offset is scaled too. For example, a
        // defaultPosition of (7,0,0) ends up at about (4.725,0,0).
        modelInstance.transform.scale(0.67499995f, 0.67499995f, 0.67499995f);
        modelInstance.transform.translate(defaultPosition.x, defaultPosition.y, defaultPosition.z);
        // The loaded material's colours are kept. Only a specular of 0.3 and a shininess of 2 are
        // set, next to the per-pixel lighting attribute.
        modelInstance.materials.get(0).set(ColorAttribute.createSpecular(.3f, .3f, .3f, 1f));
        modelInstance.materials.get(0).set(FloatAttribute.createShininess(2f));
        modelInstance.materials.get(0).set(new PerPixelLightingShaderAttribute(PerPixelLightingShaderAttribute.Type));
        // rotate post-multiplies, so these turns spin the mesh about its own centre without moving
        // it: first 45° about Y, then 16.7° about the normalised (-1,0,1) axis.
        modelInstance.transform.rotate(Vector3.Y, 45f);
        modelInstance.transform.rotate(new Vector3(-1, 0, 1).nor(), 16.7f);
        assignAssets();
    }

    public void render() {
        // Draws nothing before creation or while enabled is false.
        if (!isCreated() || !enabled) {
            return;
        }
        modelBatch.render(modelInstance, environment);
    }

    /**
     * Draws into the caller's batch, which hides the modelBatch field here.
     */
    public void render(ModelBatch modelBatch) {
        if (!isCreated() || !enabled) {
            return;
        }
        modelBatch.render(modelInstance, environment);
    }

    /**
     * Orbit and spin come from the base class with the rates from the constructor.
     */
    public void animate(float delta) {
        super.animate(delta);
    }
}
