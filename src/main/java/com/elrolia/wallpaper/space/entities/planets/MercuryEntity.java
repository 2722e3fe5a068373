/*
 * Draws Mercury as a single scaled sphere with a diffuse texture, a normal map that is always on,
 * specular highlights and per-pixel lighting. loadAssets queues the model and both textures.
 * create builds the instance, sets the lighting attributes, registers a lens-flare intersectable
 * and attaches the textures. onAssetsReloaded attaches the textures again. animate spins the
 * planet about the world Y axis.
 */
package com.elrolia.wallpaper.space.entities.planets;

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
import com.elrolia.wallpaper.base.LensFlare;
import com.elrolia.wallpaper.base.animations.Animatable;
import com.elrolia.wallpaper.base.shaders.PerPixelLightingShaderAttribute;
import com.elrolia.wallpaper.space.entities.PlanetEntity;
import com.elrolia.wallpaper.space.entities.SkyboxEntity;
import com.elrolia.wallpaper.space.entities.SunEntity;

public class MercuryEntity extends PlanetEntity implements Animatable {
    private final String MODEL_FILE = "data/planet.g3db";

    private String diffuseTexture = "data/mercury/texture-1k.zktx";
    private String normalTexture = "data/mercury/normal-1k.zktx";

    public MercuryEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
        super(assetManager, modelBatch, environment);
    }

    @Override
    public void loadAssets() {
        // Calls the superclass first, then queues the model and both textures without checking
        // whether they are already loaded.
        super.loadAssets();

        assetManager.load(MODEL_FILE, Model.class);

        // The diffuse texture uses nearest filtering both ways and no mipmaps; the normal texture
        // gets linear magnification and a mipmap min filter.
        TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
        param.magFilter = Texture.TextureFilter.Nearest;
        param.minFilter = Texture.TextureFilter.Nearest;
        TextureLoader.TextureParameter param2 = new TextureLoader.TextureParameter();
        param2.magFilter = Texture.TextureFilter.Linear;
        param2.minFilter = Texture.TextureFilter.MipMapNearestLinear;
        assetManager.load(diffuseTexture, Texture.class, param);
        assetManager.load(normalTexture, Texture.class, param2);
    }

    @Override
    public void unloadAssets() {
        super.unloadAssets();

        assetManager.unload(diffuseTexture);
        assetManager.unload(normalTexture);
    }

    @Override
    public void onAssetsReloaded() {
        super.onAssetsReloaded();

        assignAssets();
    }

    private void assignAssets() {
        // Material.set replaces any attribute of the same type, so calling this after a reload
        // swaps in the new texture objects.
        modelInstance.materials.get(0).set(TextureAttribute.createDiffuse(assetManager.get(diffuseTexture, Texture.class)));
        modelInstance.materials.get(0).set(TextureAttribute.createNormal(assetManager.get(normalTexture, Texture.class)));
    }

    @Override
    public void create() {
        Model model = assetManager.get(MODEL_FILE, Model.class);

        // Create our mesh object
        modelInstance = new ModelInstance(model);
        // The scale of 1.75 is read back through getScaleX() as the lens-flare radius below.
        modelInstance.transform.scale(1.75f, 1.75f, 1.75f);
        modelInstance.transform.translate(0f, 0f, 0f);
        // Specular, shininess and per-pixel lighting are set once here and never removed.
        modelInstance.materials.get(0).set(ColorAttribute.createSpecular(0.3f, 0.3f, 0.275f, 1f));
        modelInstance.materials.get(0).set(FloatAttribute.createShininess(10f));
        modelInstance.materials.get(0).set(new PerPixelLightingShaderAttribute(PerPixelLightingShaderAttribute.Type));

        // Lens flare
        intersectables.add(new LensFlare.Intersectable(defaultPosition, modelInstance.transform.getScaleX(), modelInstance.transform));

        // Textures are attached before super.create(), so the material is complete before the
        // superclass setup runs.
        assignAssets();

        super.create();
    }

    @Override
    public void render() {
        if (!isCreated()) return;
        if (!visible) return;

        // Draws only the planet; no moons or atmosphere are added.
        modelBatch.render(modelInstance, environment);
    }

    @Override
    public void render(ModelBatch modelBatch) {
        if (!isCreated()) return;
        if (!visible) return;

        modelBatch.render(modelInstance, environment);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void animateAway(float zoom) {
        super.animateAway(zoom);
    }

    @Override
    public void initializeSunAndStars(SunEntity sun, SkyboxEntity skybox) {
        sun.reposition(0.034f, -10f, new Vector3(0.9f, 0.7f, 0.7f));
    }

    @Override
    public void animate(float deltaTime) {
        if (!isCreated()) return;

        // Spins about the world Y axis at about 0.68 degrees per second; for example, a 0.016 s
        // frame turns it about 0.011 degrees. There is no visibility check, so the spin continues
        // while hidden.
        modelInstance.transform.rotate(Vector3.Y, 0.6820119f * deltaTime);
    }

    @Override
    public String getKey() {
        return "mercury";
    }
}
