/*
 * Shows Pluto and Charon as two private SatelliteEntity bodies that share one sphere model, each
 * with its own textures, orbit distance and starting angle. The outer entity owns the five texture
 * paths. It forwards loading, creation, texture assignment, rendering, animation and disposal to
 * both bodies, and it also feeds their lens-flare intersectables into its own list. Configuration
 * callbacks decide whether Charon is shown and map three string settings to distance, scale and
 * speed modifiers through setSettings. onListenerAdded seeds those settings, and create applies
 * them once both bodies exist. Later changes reapply them immediately.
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
import com.elrolia.wallpaper.base.BaseConfiguration;
import com.elrolia.wallpaper.base.LensFlare;
import com.elrolia.wallpaper.base.animations.Animatable;
import com.elrolia.wallpaper.base.shaders.PerPixelLightingShaderAttribute;
import com.elrolia.wallpaper.space.entities.HasSatellitesInterface;
import com.elrolia.wallpaper.space.entities.PlanetEntity;
import com.elrolia.wallpaper.space.entities.SatelliteEntity;
import com.elrolia.wallpaper.space.entities.SkyboxEntity;
import com.elrolia.wallpaper.space.entities.SunEntity;

public class PlutoEntity extends PlanetEntity implements Animatable, HasSatellitesInterface, BaseConfiguration.ConfigurationChangeListener {
    /**
     * Pluto's body starts its orbit at this angle and Charon starts 180 degrees further on (360),
     * which puts them on opposite sides of the shared centre.
     */
    private float tidalLockedAtDegrees = 180.0f;
    /**
     * Both bodies get this value as their orbit speed and as their rotation speed.
     */
    private float speed = 15.0f;

    /**
     * Both inner bodies queue and read this same model file, and each builds its own ModelInstance
     * from it.
     */
    private final String MODEL_FILE = "data/planet.g3db";

    private PlutoInnerEntity plutoInnerEntity;
    private CharonEntity charonEntity;

    private String charonDiffuseTexture;
    private String charonNormalTexture;
    private String plutoDiffuseTexture;
    private String plutoNormalTexture;
    private String plutoSpecularTexture;

    /**
     * These defaults apply until onListenerAdded overwrites them with the stored configuration
     * values.
     */
    private boolean charonEnabled = true;
    private String distanceSetting = "normal";
    private String speedSetting = "normal";
    private String rotationCenterSetting = "at_barycenter";

    public PlutoEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
        super(assetManager, modelBatch, environment);

        charonDiffuseTexture = "data/pluto/charon/diffuse-1k.zktx";
        charonNormalTexture = "data/pluto/charon/normal-1k.zktx";
        plutoDiffuseTexture = "data/pluto/diffuse-1k.zktx";
        plutoNormalTexture = "data/pluto/normal-1k.zktx";
        plutoSpecularTexture = "data/pluto/specular-1k.png";

        plutoInnerEntity = new PlutoInnerEntity(assetManager, modelBatch, environment);
        charonEntity = new CharonEntity(assetManager, modelBatch, environment);
    }

    /*
     * Asset management
     */

    public void loadAssets() {
        // The diffuse maps use linear magnification with a mipmap minification filter. The normal
        // maps use nearest filtering both ways. The specular map generates mipmaps and samples
        // them nearest-nearest.
        TextureLoader.TextureParameter linear = new TextureLoader.TextureParameter();
        linear.magFilter = Texture.TextureFilter.Linear;
        linear.minFilter = Texture.TextureFilter.MipMapLinearNearest;

        TextureLoader.TextureParameter nearest = new TextureLoader.TextureParameter();
        nearest.magFilter = Texture.TextureFilter.Nearest;
        nearest.minFilter = Texture.TextureFilter.Nearest;

        TextureLoader.TextureParameter specular = new TextureLoader.TextureParameter();
        specular.genMipMaps = true;
        specular.magFilter = Texture.TextureFilter.Nearest;
        specular.minFilter = Texture.TextureFilter.MipMapNearestNearest;

        assetManager.load(charonDiffuseTexture, Texture.class, linear);
        assetManager.load(charonNormalTexture, Texture.class, nearest);
        assetManager.load(plutoDiffuseTexture, Texture.class, linear);
        assetManager.load(plutoNormalTexture, Texture.class, nearest);
        assetManager.load(plutoSpecularTexture, Texture.class, specular);

        // Each inner body only queues MODEL_FILE, so every texture the bodies use is queued here
        // by the outer entity.
        plutoInnerEntity.loadAssets();
        charonEntity.loadAssets();

        super.loadAssets();
    }

    public void unloadAssets() {
        super.unloadAssets();

        // Releases the five textures queued above after the parent's own release.
        assetManager.unload(charonDiffuseTexture);
        assetManager.unload(charonNormalTexture);
        assetManager.unload(plutoDiffuseTexture);
        assetManager.unload(plutoNormalTexture);
        assetManager.unload(plutoSpecularTexture);
    }

    @Override
    public void onAssetsReloaded() {
        super.onAssetsReloaded();
        assignAssets();
    }

    private void assignAssets() {
        // Requires both bodies to have been created and all textures loaded, because each body's
        // assignAssets reads its modelInstance and calls assetManager.get.
        plutoInnerEntity.assignAssets();
        charonEntity.assignAssets();
    }

    /*
     * Lifecycle management
     */

    @Override
    public void create() {
        // The bodies are created first because getIntersectable reads modelInstance.transform,
        // which exists only after a body's create.
        plutoInnerEntity.create();
        charonEntity.create();

        intersectables.add(plutoInnerEntity.getIntersectable());

        // Applies the stored distance, speed and rotation-centre settings to the freshly created
        // bodies before the parent's create.
        setSettings(distanceSetting, speedSetting, rotationCenterSetting);

        super.create();
        // onCharonEnabled only touches intersectables when this entity and Charon both report
        // created, so it is called after super.create(). That way Charon's intersectable is added
        // at creation when Charon is enabled.
        onCharonEnabled(charonEnabled);
        assignAssets();
    }

    /*
     * Rendering
     */

    public void render() {
        if (!isCreated()) {
            return;
        }

        if (!visible) {
            return;
        }

        plutoInnerEntity.render();
        // When disabled, Charon is skipped here but stays created.
        if (charonEnabled) {
            charonEntity.render();
        }
    }

    @Override
    public void render(ModelBatch overrideModelBatch) {
        if (!isCreated()) {
            return;
        }

        if (!visible) {
            return;
        }

        plutoInnerEntity.render(overrideModelBatch);
        if (charonEnabled) {
            charonEntity.render(overrideModelBatch);
        }
    }

    /*
     * Animation
     */

    @Override
    public void animateAway(float offset) {
        plutoInnerEntity.animateAway(offset);
        // A disabled Charon is not moved, so its transform keeps its last position.
        if (charonEnabled) {
            charonEntity.animateAway(offset);
        }
    }

    @Override
    public void initializeSunAndStars(SunEntity sun, SkyboxEntity skybox) {
        sun.reposition(122.5f, 2.0f, new Vector3(0.9f,0.9f,0.9f));
    }

    @Override
    public void animate(float deltaTime) {
        if (!isCreated()) {
            return;
        }

        if (!visible) {
            return;
        }

        plutoInnerEntity.animate(deltaTime);
        // Charon is animated even while disabled, so its orbit keeps advancing with Pluto's and
        // the pair stay in step when it is re-enabled.
        charonEntity.animate(deltaTime);
    }

    /*
     * Disposing
     */

    public void dispose() {
        // Disposes both bodies; the outer entity holds no model of its own.
        plutoInnerEntity.dispose();
        charonEntity.dispose();
    }

    /*
     * Satellites
     */

    public SatelliteEntity getDefaultSatellite() {
        return charonEntity;
    }

    /**
     * Pluto variants
     */

    @Override
    public void onConfigurationChange(String key, Boolean value) {
        // Only the Charon toggle is handled and other boolean keys are ignored. A null value would
        // throw when unboxed for onCharonEnabled.
        if (key.equals("pluto_charon")) {
            onCharonEnabled(value);
        }
    }

    /**
     * The flag is stored even before creation, so render and animateAway honour it immediately.
     * The intersectable list is synced only once both entities are created.
     */
    private void onCharonEnabled(boolean enabled) {
        charonEnabled = enabled;

        if (!(isCreated() && charonEntity.isCreated())) {
            return;
        }

        // contains and removeValue compare by identity. This works because getIntersectable always
        // returns the same cached object, and the checks stop a double add or a remove of a
        // missing entry.
        boolean isAdded = intersectables.contains(charonEntity.getIntersectable(), true);
        if (enabled && !isAdded) {
            intersectables.add(charonEntity.getIntersectable());
        }

        if (!enabled && isAdded) {
            intersectables.removeValue(charonEntity.getIntersectable(), true);
        }
    }

    @Override
    public void onConfigurationChange(String key, String value) {
        // Each recognised key replaces one stored setting, and setSettings is then rerun with all
        // three current values. An unknown key changes nothing.
        boolean isDistanceChanged = false;
        boolean isSpeedChanged = false;
        boolean isRotationCenterChanged = false;

        if (key.equals("pluto_charon_distance")) {
            isDistanceChanged = true;
            distanceSetting = value;
        }

        if (key.equals("pluto_charon_speed")) {
            isSpeedChanged = true;
            speedSetting = value;
        }

        if(key.equals("pluto_rotation_center")) {
            isRotationCenterChanged = true;
            rotationCenterSetting = value;
        }

        if (isDistanceChanged || isSpeedChanged || isRotationCenterChanged) {
            setSettings(distanceSetting, speedSetting, rotationCenterSetting);
        }
    }

    @Override
    public void onListenerAdded(BaseConfiguration baseConfiguration) {
        // Only the fields are updated here. create applies them through setSettings and
        // onCharonEnabled.
        charonEnabled = baseConfiguration.getBool("pluto_charon");
        distanceSetting = baseConfiguration.getString("pluto_charon_distance");
        speedSetting = baseConfiguration.getString("pluto_charon_speed");
        rotationCenterSetting = baseConfiguration.getString("pluto_rotation_center");
    }

    /**
     * Any unrecognised string falls through to the normal or barycentre branch. Example: "far",
     * "fast" and "at_center" give Charon (2.75, 1.1, 1.2) and Pluto's body (0.0, 1.0, 1.2).
     */
    private void setSettings(String distance, String speed, String rotationCenter) {
        float distanceModifier;
        float scaleModifier;
        float speedModifier;
        float rotationCenterModifier;

        if(distance.equals("near")) {
            distanceModifier = 0.65f;
            scaleModifier = 0.85f;
        }
        else if(distance.equals("far")) {
            distanceModifier = 2.75f;
            scaleModifier = 1.1f;
        }
        else { /* normal */
            distanceModifier = 1.0f;
            scaleModifier = 1.0f;
        }

        if(speed.equals("slow")) {
            speedModifier = 0.2f;
        }
        else if(speed.equals("fast")) {
            speedModifier = 1.2f;
        }
        else { /* normal */
            speedModifier = 0.6f;
        }

        if(rotationCenter.equals("at_center")) {
            rotationCenterModifier = 0.0f;
        }
        else { /* at barycenter */
            rotationCenterModifier = 1.0f;
        }

        charonEntity.setSettings(distanceModifier, scaleModifier, speedModifier);
        // Pluto's body takes the rotation-centre modifier in the first slot, where Charon takes
        // its distance modifier, and its scale modifier is fixed at 1.0. The speed modifier is
        // shared, so both bodies keep the same pace.
        plutoInnerEntity.setSettings(rotationCenterModifier, 1.0f, speedModifier);
    }

    private class CharonEntity extends SatelliteEntity implements Animatable {
        private LensFlare.Intersectable intersectable;

        CharonEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
            super(assetManager, modelBatch, environment);
            // Starts 180 degrees past Pluto's body, at four times its orbit distance (5.0 versus
            // 1.25).
            orbitCurrentRotation = PlutoEntity.this.tidalLockedAtDegrees + 180.0f;
            orbitDistance = 5.0f;
            orbitSpeed = PlutoEntity.this.speed;
            rotationSpeed = PlutoEntity.this.speed;
            orbitObliquityDeg = 0.0f;
        }

        @Override
        public void loadAssets() {
            // Only the model is queued here. Charon's textures are queued by
            // PlutoEntity.loadAssets.
            assetManager.load(MODEL_FILE, Model.class);
        }

        public void assignAssets() {
            modelInstance.materials.get(0).set(TextureAttribute.createDiffuse(assetManager.get(charonDiffuseTexture, Texture.class)));
            modelInstance.materials.get(0).set(TextureAttribute.createNormal(assetManager.get(charonNormalTexture, Texture.class)));
        }

        @Override
        public void create() {
            super.create();

            Model model = assetManager.get(MODEL_FILE, Model.class);
            modelInstance = new ModelInstance(model);
            // 0.606 against Pluto's 1.15 makes Charon about 0.53 times Pluto's size before any
            // scale modifier.
            modelInstance.transform.scale(0.606f, 0.606f, 0.606f);
            modelInstance.materials.get(0).set(ColorAttribute.createSpecular(0.3f, 0.3f, 0.275f, 1.0f));
            modelInstance.materials.get(0).set(FloatAttribute.createShininess(50f));
            modelInstance.materials.get(0).set(new PerPixelLightingShaderAttribute(PerPixelLightingShaderAttribute.Type));
        }

        public LensFlare.Intersectable getIntersectable() {
            if(intersectable == null) {
                // Created lazily on first call and then reused, which keeps the identity checks in
                // onCharonEnabled consistent. It must not be called before create, and the scale
                // read here is captured only once, at that first call.
                intersectable = new LensFlare.Intersectable(new Vector3(), modelInstance.transform.getScaleX(), modelInstance.transform);
            }

            return intersectable;
        }

        public void render() {
            if(!isCreated()) {
                return;
            }

            // No visibility check here; the outer render decides whether this body is drawn.
            modelBatch.render(modelInstance, environment);
        }

        @Override
        public void render(ModelBatch overrideModelBatch) {
            if(!isCreated()) {
                return;
            }

            overrideModelBatch.render(modelInstance, environment);
        }
    }

    private class PlutoInnerEntity extends SatelliteEntity implements Animatable {
        private LensFlare.Intersectable intersectable;

        PlutoInnerEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
            super(assetManager, modelBatch, environment);
            // Starts at the tidal-lock angle, close to the shared centre (1.25 units), so Charon
            // sits opposite it.
            orbitCurrentRotation = PlutoEntity.this.tidalLockedAtDegrees;
            orbitDistance = 1.25f;
            orbitSpeed = PlutoEntity.this.speed;
            rotationSpeed = PlutoEntity.this.speed;
            orbitObliquityDeg = 0.0f;
        }

        @Override
        public void loadAssets() {
            assetManager.load(MODEL_FILE, Model.class);
        }

        public void assignAssets() {
            // Pluto's body uses three texture slots, adding a specular map that Charon does not
            // have.
            modelInstance.materials.get(0).set(TextureAttribute.createDiffuse(assetManager.get(plutoDiffuseTexture, Texture.class)));
            modelInstance.materials.get(0).set(TextureAttribute.createNormal(assetManager.get(plutoNormalTexture, Texture.class)));
            modelInstance.materials.get(0).set(TextureAttribute.createSpecular(assetManager.get(plutoSpecularTexture, Texture.class)));
        }

        @Override
        public void create() {
            super.create();

            Model model = assetManager.get(MODEL_FILE, Model.class);
            modelInstance = new ModelInstance(model);
            // Scaled larger than Charon; the same 1.15 is the value getIntersectable reads at its
            // first call.
            modelInstance.transform.scale(1.15f, 1.15f, 1.15f);
            modelInstance.materials.get(0).set(ColorAttribute.createSpecular(0.3f, 0.3f, 0.275f, 1.0f));
            modelInstance.materials.get(0).set(FloatAttribute.createShininess(50f));
            modelInstance.materials.get(0).set(new PerPixelLightingShaderAttribute(PerPixelLightingShaderAttribute.Type));
        }

        public LensFlare.Intersectable getIntersectable() {
            if(intersectable == null) {
                intersectable = new LensFlare.Intersectable(new Vector3(), modelInstance.transform.getScaleX(), modelInstance.transform);
            }

            return intersectable;
        }

        public void render() {
            if(!isCreated()) {
                return;
            }

            modelBatch.render(modelInstance, environment);
        }

        @Override
        public void render(ModelBatch overrideModelBatch) {
            if(!isCreated()) {
                return;
            }

            overrideModelBatch.render(modelInstance, environment);
        }
    }

    /*
    * Other
    */

    public String getKey() {
        return "pluto";
    }
}
