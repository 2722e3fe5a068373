/*
 * Builds and drives the Earth planet scene entity: it queues its textures and model with the
 * shared AssetManager, then builds a textured globe, a slightly larger blended cloud sphere, a
 * moon child and an atmosphere child once loading is done. loadAssets must finish before create,
 * which pulls the loaded assets, copies the shared environment into separate Earth and cloud
 * environments, and applies the stored settings. Configuration callbacks keep the moon,
 * night-light, moon distance/speed, texture-size and atmosphere values in fields. Those values
 * take effect at once when the entity is already created, or otherwise at create. Each frame
 * animate spins globe and clouds together and render draws Earth, clouds, the optional moon and
 * the atmosphere in that order.
 */
package com.elrolia.wallpaper.space.entities.planets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.BaseConfiguration;
import com.elrolia.wallpaper.base.LensFlare;
import com.elrolia.wallpaper.base.animations.Animatable;
import com.elrolia.wallpaper.base.shaders.PerPixelLightingShaderAttribute;
import com.elrolia.wallpaper.space.entities.AtmosphereEntity;
import com.elrolia.wallpaper.space.entities.HasSatellitesInterface;
import com.elrolia.wallpaper.space.entities.PlanetEntity;
import com.elrolia.wallpaper.space.entities.SatelliteEntity;
import com.elrolia.wallpaper.space.entities.SkyboxEntity;
import com.elrolia.wallpaper.space.entities.SunEntity;
import com.elrolia.wallpaper.space.entities.satellites.MoonEntity;

public class EarthEntity extends PlanetEntity implements Animatable, HasSatellitesInterface, BaseConfiguration.ConfigurationChangeListener {
    /**
     * Copied from Vector3.Y so the spin axis is a private instance and never the shared constant.
     */
    private Vector3 earthRotation = Vector3.Y.cpy();
    private ModelInstance cloudsModelInstance;
    private Model sampleModelBuilt;
    private Environment cloudsEnvironment;
    private Environment earthEnvironment;
    private final String MODEL_FILE = "data/planet.g3db";
    private String diffuseTexture = "data/earth/diffuse-4k.zktx";
    private String nightTexture = "data/earth/night-4k.zktx";
    private String specularTexture = "data/earth/specular-2k.zktx";
    private float speed = 1.5f;
    private boolean moonEnabled = true;
    private boolean nightLightsEnabled = true;

    private String distanceSetting = "normal";
    private String speedSetting = "normal";
    /**
     * Semicolon-separated atmosphere parameters; only set on desktop and only applied in the
     * no-argument render.
     */
    private String atmosphereEarth;

    private boolean atmosphereEarthDirty = false;
    /**
     * Chooses between the 4k and 2k diffuse and night textures in adjustTextureSizes; 4096 picks
     * 4k.
     */
    private int textureSize = 4096;
    private final MoonEntity moonEntity;
    private AtmosphereEntity atmosphereEntity;

    public EarthEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
        super(assetManager, modelBatch, environment);

        moonEntity = new MoonEntity(assetManager, modelBatch, environment);
        atmosphereEntity = new AtmosphereEntity(assetManager, modelBatch, environment);
    }

    @Override
    public void loadAssets() {
        // When the diffuse texture under the current path is already loaded, the entity is marked
        // loaded and nothing is queued again.
        if (assetManager.isLoaded(diffuseTexture, Texture.class)) {
            isLoaded(true);
            isLoading(false);

            return;
        }

        // Must run before the load calls below, since it rewrites the diffuse and night paths that
        // they queue.
        adjustTextureSizes(textureSize);

        assetManager.load(MODEL_FILE, Model.class);

        moonEntity.loadAssets();
        atmosphereEntity.loadAssets();

        TextureLoader.TextureParameter textureParameter = new TextureLoader.TextureParameter();
        textureParameter.magFilter = Texture.TextureFilter.Linear;
        textureParameter.minFilter = Texture.TextureFilter.MipMapLinearNearest;

        // Only the cloud PNG sets genMipMaps explicitly; the other three textures share
        // textureParameter, which leaves it at its default.
        TextureLoader.TextureParameter cloudTextureParams = new TextureLoader.TextureParameter();
        cloudTextureParams.magFilter = Texture.TextureFilter.Linear;
        cloudTextureParams.genMipMaps = true;
        cloudTextureParams.minFilter = Texture.TextureFilter.MipMapLinearNearest;

        assetManager.load(nightTexture, Texture.class, textureParameter);
        assetManager.load(diffuseTexture, Texture.class, textureParameter);
        assetManager.load(specularTexture, Texture.class, textureParameter);
        assetManager.load("data/earth/clouds-2k.png", Texture.class, cloudTextureParams);

        super.loadAssets();
    }

    @Override
    public void unloadAssets() {
        // Releases the same four textures loadAssets queued, so the path fields must not change
        // between load and unload.
        assetManager.unload(nightTexture);
        assetManager.unload(diffuseTexture);
        assetManager.unload(specularTexture);
        assetManager.unload("data/earth/clouds-2k.png");

        super.unloadAssets();

        moonEntity.unloadAssets();
    }

    @Override
    public void onAssetsReloaded() {
        // The superclass reload runs first, then the textures are reassigned to the existing
        // instances before the moon reloads.
        super.onAssetsReloaded();
        assignAssets();

        moonEntity.onAssetsReloaded();
    }

    private void assignAssets() {
        // Reapplies the ambient lighting for the current flag; the ambient texture is then set
        // with a plain get, which throws if the night texture is not loaded.
        onNightLightsChanged(nightLightsEnabled);
        if (nightLightsEnabled) {
            modelInstance.materials.get(0).set(TextureAttribute.createAmbient(assetManager.get(nightTexture, Texture.class)));
        }
        modelInstance.materials.get(0).set(TextureAttribute.createDiffuse(assetManager.get(diffuseTexture, Texture.class)));
        modelInstance.materials.get(0).set(TextureAttribute.createSpecular(assetManager.get(specularTexture, Texture.class)));
        cloudsModelInstance.materials.get(0).set(TextureAttribute.createDiffuse(assetManager.get("data/earth/clouds-2k.png", Texture.class)));
    }

    @Override
    public void create() {
        super.create();

        // Throws unless loadAssets has finished, so create must come after loading completes.
        Model model = assetManager.get(MODEL_FILE, Model.class);

        modelInstance = new ModelInstance(model);
        modelInstance.transform.scale(3f, 3f, 3f);

        modelInstance.transform.translate(defaultPosition);
        modelInstance.materials.get(0).set(ColorAttribute.createSpecular(1f, 1f, 1f, 1f));
        modelInstance.materials.get(0).set(FloatAttribute.createShininess(100f));

        // Separate copies of the shared environment let the ambient light changes in
        // onNightLightsChanged affect only Earth and clouds.
        earthEnvironment = new Environment();
        earthEnvironment.set(environment);

        modelInstance.materials.get(0).set(new PerPixelLightingShaderAttribute(PerPixelLightingShaderAttribute.Type));

        Material material = new Material();

        // A diameter of 6 gives radius 3; scaled by 1.015 the cloud shell has radius 3.045, just
        // above the atmosphere's inner radius of 3 set below.
        sampleModelBuilt = new ModelBuilder().createSphere(6f, 6f, 6f, 32, 32,
                material,
                VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorPacked | VertexAttributes.Usage.Normal | VertexAttributes.Usage.TextureCoordinates);

        cloudsModelInstance = new ModelInstance(sampleModelBuilt);
        cloudsModelInstance.transform.scale(1.015f, 1.015f, 1.015f);
        // Blending lets the transparent parts of the cloud texture show the globe underneath.
        cloudsModelInstance.materials.get(0).set(new BlendingAttribute());

        cloudsEnvironment = new Environment();
        cloudsEnvironment.set(environment);

        // The clouds start a quarter turn about Y from the globe; animate applies equal rotations
        // to both, so the offset persists.
        cloudsModelInstance.transform.rotate(Vector3.Y, 90f);

        moonEntity.create();

        // Applies the distance and speed settings stored by onListenerAdded or
        // onConfigurationChange now that the moon exists.
        setSettings(distanceSetting, speedSetting);

        atmosphereEntity.atmosphereInnerRadius = 3f;
        atmosphereEntity.atmosphereThickness = 0.5f;
        atmosphereEntity.create();

        atmosphereEntity.atmosphereAttribute.k_ray = new Vector3(3.8F, 13.5F, 33.1F);
        atmosphereEntity.atmosphereAttribute.ph_ray = 0.033F;
        atmosphereEntity.atmosphereAttribute.k_mie = new Vector3(21F, 21F, 21F);

        atmosphereEntity.atmosphereAttribute.ph_mie = 0.02F;
        atmosphereEntity.atmosphereAttribute.k_mie_ex = 0.6F;

        // Registers the globe as a lens-flare occluder using the same transform, so it follows the
        // globe's rotation and movement.
        LensFlare.Intersectable intersectable = new LensFlare.Intersectable(defaultPosition, modelInstance.transform.getScaleX(), modelInstance.transform);
        intersectables.add(intersectable);

        // Must come after moonEntity.create, otherwise the created-state guard in onMoonEnabled
        // returns before the moon's occluder is added.
        onMoonEnabled(moonEnabled);

        // Runs last because it needs both model instances and the loaded textures.
        assignAssets();
    }

    /**
     * Records the flag at any time but only edits the occluder list once both entities exist; the
     * contains check keeps the moon from being added twice or removed when absent.
     */
    private void onMoonEnabled(boolean enabled) {
        moonEnabled = enabled;

        if (!isCreated() || !moonEntity.isCreated()) {
            return;
        }

        boolean exists = intersectables.contains(moonEntity.getIntersectable(), true);

        if (enabled) {
            if (exists == false) {
                intersectables.add(moonEntity.getIntersectable());
            }
        } else {
            if (exists) {
                intersectables.removeValue(moonEntity.getIntersectable(), true);
            }
        }
    }

    /**
     * Before creation only the flag is stored, and create applies it through assignAssets.
     * Enabling brightens the globe's ambient light and dims the clouds'. Disabling drops the
     * ambient texture and sets both to 0.2 grey.
     */
    public void onNightLightsChanged(boolean enabled) {
        nightLightsEnabled = enabled;

        if (!isCreated()) {
            return;
        }

        if (nightLightsEnabled) {
            if (assetManager.isLoaded(nightTexture)) {
                modelInstance.materials.get(0).set(TextureAttribute.createAmbient(assetManager.get(nightTexture, Texture.class)));
            }

            earthEnvironment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.50980395f, 0.50980395f, 0.50980395f, 1.f));
            cloudsEnvironment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.15686275f, 0.15686275f, 0.15686275f, 1.f));
        } else {
            modelInstance.materials.get(0).remove(TextureAttribute.Ambient);

            earthEnvironment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.2f, 0.2f, 0.2f, 1.f));
            cloudsEnvironment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.2f, 0.2f, 0.2f, 1.f));
        }
    }

    @Override
    public void render() {
        if (!isCreated()) {
            return;
        }
        if (!visible) {
            return;
        }

        // Atmosphere values come as "k_ray.x;k_ray.y;k_ray.z;ph_ray;k_mie.x;k_mie.y;k_mie.z;ph_mie;k_mie_ex"
        if (atmosphereEarthDirty && atmosphereEarth != null) {
            // Needs at least nine parts, in the order of the comment above; fewer throw an index
            // exception and a non-number throws NumberFormatException.
            String [] parts = atmosphereEarth.split(";");
            atmosphereEntity.atmosphereAttribute.k_ray = new Vector3(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]), Float.parseFloat(parts[2]));
            atmosphereEntity.atmosphereAttribute.ph_ray = Float.parseFloat(parts[3]);
            atmosphereEntity.atmosphereAttribute.k_mie = new Vector3(Float.parseFloat(parts[4]), Float.parseFloat(parts[5]), Float.parseFloat(parts[6]));
            atmosphereEntity.atmosphereAttribute.ph_mie = Float.parseFloat(parts[7]);
            atmosphereEntity.atmosphereAttribute.k_mie_ex = Float.parseFloat(parts[8]);
        }

        // The globe is drawn before the blended clouds, then the moon and the atmosphere.
        modelBatch.render(modelInstance, earthEnvironment);
        modelBatch.render(cloudsModelInstance, cloudsEnvironment);

        if (moonEnabled) {
            moonEntity.render();
        }

        atmosphereEntity.render();
    }

    @Override
    public void render(ModelBatch modelBatch) {
        if (!isCreated()) {
            return;
        }
        if (!visible) {
            return;
        }

        modelBatch.render(modelInstance, earthEnvironment);
        modelBatch.render(cloudsModelInstance, cloudsEnvironment);

        if (moonEnabled) {
            moonEntity.render(modelBatch);
        }
        atmosphereEntity.render(modelBatch);
    }

    @Override
    public void dispose() {
        if (!isCreated()) {
            return;
        }

        // Only the built cloud sphere is owned here; the globe model came from the AssetManager
        // and is released through unloadAssets.
        sampleModelBuilt.dispose();
        moonEntity.dispose();
        atmosphereEntity.dispose();
        super.dispose();
    }

    @Override
    public void animate(float dt) {
        if (!isCreated()) {
            return;
        }

        // The angle is in degrees: at speed 1.5 a frame with dt 0.016 turns 0.024°, so one full
        // turn takes 240 seconds.
        modelInstance.transform.rotate(earthRotation, speed * dt);
        cloudsModelInstance.transform.rotate(earthRotation, speed * dt);

        if (moonEnabled) {
            moonEntity.animate(dt);
        }
    }

    @Override
    public void animateAway(float zoom) {
        super.animateAway(zoom);
        // Moves the clouds to defaultPosition plus zoom on every axis, following the superclass's
        // move of the globe.
        cloudsModelInstance.transform.setTranslation(defaultPosition.x + zoom, defaultPosition.y + zoom, defaultPosition.z + zoom);

        if (moonEnabled) {
            moonEntity.animateAway(zoom);
        }

        atmosphereEntity.animateAway(zoom);
    }

    @Override
    public String getKey() {
        return "earth";
    }

    @Override
    public void initializeSunAndStars(SunEntity sun, SkyboxEntity skybox) {
        // Only the sun is adjusted; the skybox is left unchanged.
        sun.reposition(23.4f, 8f, new Vector3(0.95f, 0.95f, 0.95f));

    }

    @Override
    public SatelliteEntity getDefaultSatellite() {
        return moonEntity;
    }

    @Override
    public void onConfigurationChange(String id, Boolean value) {
        if (id.equals("earth_moon")) {
            onMoonEnabled(value);
        }
        if (id.equals("earth_night_lights")) {
            onNightLightsChanged(value);
        }
    }

    @Override
    public void onConfigurationChange(String id, String value) {
        boolean shouldUpdate = false;
        if (id.equals("earth_moon_distance")) {
            distanceSetting = value;
            shouldUpdate = true;
        }
        if (id.equals("earth_moon_speed")) {
            speedSetting = value;
            shouldUpdate = true;
        }
        // The new size is only stored; it changes texture paths the next time loadAssets runs
        // adjustTextureSizes. An unparsable value keeps the old size.
        if (id.equals("MAX_TEXTURE_SIZE")) {
            try {
                Gdx.app.log("earth", "updating texture size to " + value);
                textureSize = Integer.parseInt(value, 10);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Both moon ids go through this single call, passing the stored values for the setting not
        // changed here.
        if (shouldUpdate) {
            setSettings(distanceSetting, speedSetting);
        }
        // Atmosphere overrides are honoured only on the desktop backend; elsewhere the values set
        // in create stay.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (id.equals("atmosphereEarth")) {
                atmosphereEarth = value;
                atmosphereEarthDirty = true;
            }
        }
    }

    /**
     * Maps setting names to moon multipliers, with anything unrecognised meaning 1. For example
     * "far" with "slow" gives distance 2.75, size 1.5 and speed 0.5, and "near" with "fast" gives
     * 0.75, 0.75 and 2.5.
     */
    private void setSettings(String distance, String speed) {
        float distanceMultiplier = 1.f;
        float sizeMultiplier = 1.f;
        float speedMultiplier = 1.f;
        if (distance.equals("near")) {
            distanceMultiplier = 0.75f;
            sizeMultiplier = 0.75f;
        }
        if (distance.equals("far")) {
            distanceMultiplier = 2.75f;
            sizeMultiplier = 1.5f;
        }

        if (speed.equals("slow")) speedMultiplier = 0.5f;
        if (speed.equals("fast")) speedMultiplier = 2.5f;

        moonEntity.setSettings(distanceMultiplier, sizeMultiplier, speedMultiplier);
    }

    @Override
    public void onListenerAdded(BaseConfiguration baseConfiguration) {
        moonEnabled = baseConfiguration.getBool("earth_moon");
        nightLightsEnabled = baseConfiguration.getBool("earth_night_lights");
        distanceSetting = baseConfiguration.getString("earth_moon_distance");
        speedSetting = baseConfiguration.getString("earth_moon_speed");
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            atmosphereEarth = baseConfiguration.getString("atmosphereEarth");
            atmosphereEarthDirty = true;
        }

        try {
            Gdx.app.log("earth", "updating texture size to " + baseConfiguration.getString("MAX_TEXTURE_SIZE"));
            textureSize = Integer.parseInt(baseConfiguration.getString("MAX_TEXTURE_SIZE"), 10);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses by the textureSize field rather than the argument; above 2049 uses 4k paths, so 4096
     * gives 4k and 2048 gives 2k. The specular texture stays 2k either way.
     */
    private void adjustTextureSizes(int maxAvailableSize) {
        Gdx.app.log("earth", "adjusting texture size to " + maxAvailableSize);
        if (textureSize > 2049) {
            diffuseTexture = "data/earth/diffuse-4k.zktx";
            nightTexture = "data/earth/night-4k.zktx";
        } else {
            diffuseTexture = "data/earth/diffuse-2k.zktx";
            nightTexture = "data/earth/night-2k.zktx";
        }
    }
}
