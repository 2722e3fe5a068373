/*
 * Draws Mars as a scaled sphere model with a diffuse texture, a scrolling detail texture, an
 * optional normal map, two moons and an atmosphere shell. loadAssets queues the model and
 * textures. Once they are loaded, create builds the instance, sets up the atmosphere and attaches
 * textures through assignAssets, and onAssetsReloaded repeats that attachment. render and animate
 * do nothing until create has run and while the planet is hidden. Configuration callbacks toggle
 * each moon and the normal map and change moon distance and speed. On desktop they also store an
 * atmosphere string that the next render parses.
 */
package com.elrolia.wallpaper.space.entities.planets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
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
import com.elrolia.wallpaper.base.BaseConfiguration;
import com.elrolia.wallpaper.base.LensFlare;
import com.elrolia.wallpaper.base.animations.Animatable;
import com.elrolia.wallpaper.base.shaders.CustomTextureAttribute;
import com.elrolia.wallpaper.base.shaders.PerPixelLightingShaderAttribute;
import com.elrolia.wallpaper.space.entities.AtmosphereEntity;
import com.elrolia.wallpaper.space.entities.HasSatellitesInterface;
import com.elrolia.wallpaper.space.entities.PlanetWithMoonsEntity;
import com.elrolia.wallpaper.space.entities.SatelliteEntity;
import com.elrolia.wallpaper.space.entities.SkyboxEntity;
import com.elrolia.wallpaper.space.entities.SunEntity;
import com.elrolia.wallpaper.space.entities.satellites.DeimosEntity;
import com.elrolia.wallpaper.space.entities.satellites.PhobosEntity;

public class MarsEntity extends PlanetWithMoonsEntity implements Animatable, HasSatellitesInterface, BaseConfiguration.ConfigurationChangeListener {

    /**
     * Axis for the spin in animate(); the small x and z parts tilt it away from pure Y, and
     * animate turns about it at 4 degrees per second of deltaTime.
     */
    private Vector3 marsRotation = new Vector3(0.1f, 0.8f, 0.1f);

    /**
     * Subtracted from the detail texture's U offset once per animate call, not scaled by
     * deltaTime, so 60 calls move the layer 0.012 of its width.
     */
    private float cloudSpeed = 0.0002f;

    /**
     * Kept so animate() scrolls the same attribute instance that assignAssets() put on the
     * material; it is null until assignAssets runs.
     */
    private CustomTextureAttribute detailTextureAttribute;

    /**
     * Moon settings read by setSettings; any value other than near/far or slow/fast leaves that
     * modifier at 1.0.
     */
    private String distanceSetting = "normal";
    private String speedSetting = "normal";

    private final String MODEL_FILE = "data/planet.g3db";

    /**
     * Set by the mars_normal setting; setNormalMap reads it to add or strip the normal-mapping
     * attributes.
     */
    private boolean hasNormalMap = false;

    /**
     * Desktop-only atmosphere values as nine semicolon-separated floats; the dirty flag makes the
     * next render() parse them once.
     */
    private String atmosphereMars;
    private boolean atmosphereMarsDirty;

    private String diffuseTexture = "data/mars/diffuse-2k.zktx";
    private String cloudsDiffuseTexture = "data/mars/clouds-2k.png";
    private String normalTexture = "data/mars/normal-2k.png";

    private AtmosphereEntity atmosphereEntity;

    /**
     * Phobos is appended before Deimos, which fixes the order getDefaultSatellite searches.
     */
    public MarsEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
        super(assetManager, modelBatch, environment);

        moons.add(new PhobosEntity(assetManager, modelBatch, environment));
        moons.add(new DeimosEntity(assetManager, modelBatch, environment));

        atmosphereEntity = new AtmosphereEntity(assetManager, modelBatch, environment);
    }

    @Override
    public void loadAssets() {
        // The diffuse texture stands for the whole set: if it is already in the manager, the
        // entity is marked loaded and nothing is queued, not even the superclass assets.
        if (assetManager.isLoaded(diffuseTexture, Texture.class)) {
            isLoaded(true);
            isLoading(false);
            return;
        }

        assetManager.load(MODEL_FILE, Model.class);

        // Repeat wrapping on every texture lets offset UVs wrap around the sphere; the diffuse map
        // has no mipmaps, while the cloud and normal maps generate them for their mipmap min
        // filters.
        TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
        param.magFilter = Texture.TextureFilter.Linear;
        param.minFilter = Texture.TextureFilter.Nearest;
        param.wrapU = Texture.TextureWrap.Repeat;
        param.wrapV = Texture.TextureWrap.Repeat;
        assetManager.load(diffuseTexture, Texture.class, param);

        param = new TextureLoader.TextureParameter();
        param.wrapU = Texture.TextureWrap.Repeat;
        param.wrapV = Texture.TextureWrap.Repeat;
        param.genMipMaps = true;
        param.magFilter = Texture.TextureFilter.Nearest;
        param.minFilter = Texture.TextureFilter.MipMapNearestNearest;
        assetManager.load(cloudsDiffuseTexture, Texture.class, param);

        param = new TextureLoader.TextureParameter();
        param.magFilter = Texture.TextureFilter.Nearest;
        param.minFilter = Texture.TextureFilter.MipMapNearestLinear;
        param.genMipMaps = true;
        param.wrapU = Texture.TextureWrap.Repeat;
        param.wrapV = Texture.TextureWrap.Repeat;
        assetManager.load(normalTexture, Texture.class, param);

        super.loadAssets();
    }

    @Override
    public void unloadAssets() {
        super.unloadAssets();

        assetManager.unload(diffuseTexture);
        assetManager.unload(normalTexture);
        assetManager.unload(cloudsDiffuseTexture);
    }

    @Override
    public void onAssetsReloaded() {
        super.onAssetsReloaded();

        // A reload produces new texture objects, so the material attributes are rebuilt rather
        // than kept.
        assignAssets();
    }

    private void assignAssets() {
        // Only material 0 is used; Material.set replaces an attribute of the same type, so running
        // this again after a reload does not stack attributes.
        modelInstance.materials.get(0).set(TextureAttribute.createDiffuse(assetManager.get(diffuseTexture, Texture.class)));

        detailTextureAttribute = CustomTextureAttribute.createDetail(assetManager.get(cloudsDiffuseTexture, Texture.class));
        modelInstance.materials.get(0).set(detailTextureAttribute);

        // Runs last so the stored hasNormalMap choice is applied to the fresh material, including
        // a choice made before the instance existed.
        setNormalMap();
    }

    @Override
    public void create() {
        Model model = assetManager.get(MODEL_FILE, Model.class);

        // Create our mesh object
        modelInstance = new ModelInstance(model);
        // A scale of 3 matches the 3f inner radius given to the atmosphere and the 3.0 lens-flare
        // radius below.
        modelInstance.transform.scale(3f, 3f, 3f);
        modelInstance.transform.translate(0f, 0f, 0f);
        // Clears the material taken from the model file; every attribute Mars needs is set again
        // by assignAssets at the end of create.
        modelInstance.materials.get(0).clear();

        super.create();

        // Applies the moon distance and speed strings that onListenerAdded or
        // onConfigurationChange may have stored; left at normal, they give modifiers of 1.0.
        setSettings(distanceSetting, speedSetting);

        // Geometry is set before atmosphereEntity.create(), and the scattering coefficients are
        // written on its atmosphereAttribute after it; on desktop, render() can later replace all
        // five from the atmosphereMars string.
        atmosphereEntity.atmosphereThickness = 0.5f;
        atmosphereEntity.atmosphereInnerRadius = 3f;
        atmosphereEntity.create();
        atmosphereEntity.atmosphereAttribute.k_ray = new Vector3(112.2f, 99.45f, 73.25f);
        atmosphereEntity.atmosphereAttribute.ph_ray = 0.02f;
        atmosphereEntity.atmosphereAttribute.k_mie = new Vector3(224.4f, 168.3f, 186.15f);
        atmosphereEntity.atmosphereAttribute.ph_mie = 0.01254f;
        atmosphereEntity.atmosphereAttribute.k_mie_ex = 1.28f;

        // Lens flare
        intersectables.add(new LensFlare.Intersectable(defaultPosition, 3.0f, modelInstance.transform));

        assignAssets();
    }

    /**
     * Leaves everything unchanged when no instance exists yet or, with the map enabled, when the
     * normal texture is not loaded; assignAssets calls this again once textures are in place.
     */
    public void setNormalMap() {
        if (modelInstance == null) {
            return;
        }

        if (modelInstance.materials.size != 0) {
            if (hasNormalMap) {
                if (!assetManager.isLoaded(normalTexture, Texture.class)) {
                    return;
                }

                TextureAttribute normalTextureAttribute = TextureAttribute.createNormal(assetManager.get(normalTexture, Texture.class));
                modelInstance.materials.get(0).set(normalTextureAttribute);
                modelInstance.materials.get(0).set(new PerPixelLightingShaderAttribute(PerPixelLightingShaderAttribute.Type));
                modelInstance.materials.get(0).set(FloatAttribute.createShininess(1.5f));
                modelInstance.materials.get(0).set(ColorAttribute.createSpecular(0.1f, 0.1f, 0.1f, 1f));
            } else {
                // Removes exactly the four attributes the enabled branch sets, leaving the diffuse
                // and detail textures.
                modelInstance.materials.get(0).remove(TextureAttribute.Normal);
                modelInstance.materials.get(0).remove(PerPixelLightingShaderAttribute.Type);
                modelInstance.materials.get(0).remove(ColorAttribute.Specular);
                modelInstance.materials.get(0).remove(FloatAttribute.Shininess);
            }
        }
    }

    @Override
    public void render() {
        if (!isCreated()) return;
        if (!visible) return;

        // Nine floats in fixed order: k_ray x,y,z; ph_ray; k_mie x,y,z; ph_mie; k_mie_ex. For
        // example, "112.2;99.45;73.25;0.02;224.4;168.3;186.15;0.01254;1.28" reproduces the values
        // from create. Too few parts throw ArrayIndexOutOfBoundsException and a non-number throws
        // NumberFormatException, both before the dirty flag is cleared.
        if (atmosphereMarsDirty && atmosphereMars != null) {
            String[] split = atmosphereMars.split(";");
            int split_i = 0;
            atmosphereEntity.atmosphereAttribute.k_ray = new Vector3(Float.parseFloat(split[split_i++]), Float.parseFloat(split[split_i++]), Float.parseFloat(split[split_i++]));
            atmosphereEntity.atmosphereAttribute.ph_ray = Float.parseFloat(split[split_i++]);
            atmosphereEntity.atmosphereAttribute.k_mie = new Vector3(Float.parseFloat(split[split_i++]), Float.parseFloat(split[split_i++]), Float.parseFloat(split[split_i++]));
            atmosphereEntity.atmosphereAttribute.ph_mie = Float.parseFloat(split[split_i++]);
            atmosphereEntity.atmosphereAttribute.k_mie_ex = Float.parseFloat(split[split_i++]);

            atmosphereMarsDirty = false;
        }

        // The planet and the superclass content are queued before the atmosphere, which goes last.
        modelBatch.render(modelInstance, environment);
        super.render();

        atmosphereEntity.render();
    }

    @Override
    public void render(ModelBatch modelBatch) {
        if (!isCreated()) return;
        if (!visible) return;

        // Same order as render(), but into the given batch and without applying a pending
        // atmosphere string.
        modelBatch.render(modelInstance, environment);
        super.render(modelBatch);

        atmosphereEntity.render(modelBatch);
    }

    @Override
    public void dispose() {
        // Does nothing if create never ran; the atmosphere is disposed after the superclass.
        if (!isCreated()) return;
        super.dispose();

        atmosphereEntity.dispose();
    }

    @Override
    public void animateAway(float zoom) {
        super.animateAway(zoom);

        atmosphereEntity.animateAway(zoom);
    }

    @Override
    public void animate(float deltaTime) {
        if (!isCreated()) return;

        if (!visible) return;

        // Java's % keeps the sign of the left operand, so once negative the offset stays within
        // (-1, 0]: -0.9999 - 0.0002 = -1.0001 becomes -0.0001, and repeat wrapping hides the jump.
        detailTextureAttribute.offsetU = (detailTextureAttribute.offsetU - cloudSpeed) % 1f; // Repeat mode
        modelInstance.transform.rotate(marsRotation, 4.0f * deltaTime);
        super.animate(deltaTime);
    }

    @Override
    public void initializeSunAndStars(SunEntity sun, SkyboxEntity skybox) {
        sun.reposition(25.2f, 7.0f, new Vector3(0.9f, 0.9f, 0.9f));
    }

    @Override
    public SatelliteEntity getDefaultSatellite() {
        // Returns the first enabled moon in list order; if none is enabled it still returns the
        // first moon rather than null.
        for (SatelliteEntity satelliteEntity : moons) {
            if (satelliteEntity.enabled) {
                return satelliteEntity;
            }
        }
        return moons.get(0);
    }

    // Satellites

    private void setPhobosEnabled(boolean enable) {
        // Does nothing if no moon of that class is in the list.
        SatelliteEntity satellite = getSatelliteByClass(PhobosEntity.class);
        if (satellite != null) {
            satellite.enabled = enable;
        }
    }

    private void setDeimosEnabled(boolean enable) {
        SatelliteEntity satellite = getSatelliteByClass(DeimosEntity.class);
        if (satellite != null) {
            satellite.enabled = enable;
        }
    }

    @Override
    public void onConfigurationChange(String key, Boolean value) {
        // Boolean keys switch moon visibility and the normal map; any other key is ignored here.
        if (key.equals("mars_phobos")) {
            setPhobosEnabled(value);
        } else if (key.equals("mars_deimos")) {
            setDeimosEnabled(value);
        } else if (key.equals("mars_normal")) {
            hasNormalMap = value;
            setNormalMap();
        }
    }

    @Override
    public void onConfigurationChange(String key, String value) {
        // Only the two moon keys call setSettings, which recomputes every modifier from both
        // stored strings.
        boolean recalculate = false;
        if (key.equals("mars_moons_distance")) {
            distanceSetting = value;
            recalculate = true;
        } else if (key.equals("mars_moons_speed")) {
            speedSetting = value;
            recalculate = true;
        }

        if (recalculate) {
            setSettings(distanceSetting, speedSetting);
        }

        // The atmosphere string is taken only on the desktop backend and parsed later in render(),
        // not here.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (key.equals("atmosphereMars")) {
                atmosphereMars = value;
                atmosphereMarsDirty = true;
            }
        }
    }

    /**
     * Worked example: far and fast give distance 2.75, size 2.5 and speed 2.5 for every moon; near
     * and slow give 0.75, 0.75 and 0.5. The comparisons are case-sensitive.
     */
    private void setSettings(String distance, String speed) {
        float distanceModifier = 1.0f;
        float speedModifier = 1.0f;
        float sizeModifier = 1.0f;

        if (distance.equals("near")) {
            distanceModifier = 0.75f;
            sizeModifier = 0.75f;
        } else if (distance.equals("far")) {
            distanceModifier = 2.75f;
            sizeModifier = 2.5f;
        }

        if (speed.equals("slow")) {
            speedModifier = 0.5f;
        } else if (speed.equals("fast")) {
            speedModifier = 2.5f;
        }

        for (SatelliteEntity satellite : moons) {
            satellite.setSettings(distanceModifier, sizeModifier, speedModifier);
        }
    }

    @Override
    public void onListenerAdded(BaseConfiguration configuration) {
        // Reads the current configuration once: the moon flags and normal map apply at once, while
        // distance and speed are only stored here and applied when create() calls setSettings.
        setPhobosEnabled(configuration.getBool("mars_phobos"));
        setDeimosEnabled(configuration.getBool("mars_deimos"));

        distanceSetting = configuration.getString("mars_moons_distance");
        speedSetting = configuration.getString("mars_moons_speed");

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            atmosphereMars = configuration.getString("atmosphereMars");
            atmosphereMarsDirty = true;
        }

        hasNormalMap = configuration.getBool("mars_normal");
        setNormalMap();
    }

    @Override
    public String getKey() {
        return "mars";
    }
}
