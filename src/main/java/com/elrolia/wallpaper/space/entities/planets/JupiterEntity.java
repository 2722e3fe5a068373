/*
 * Renders a textured, spinning Jupiter sphere with four orbiting moons and keeps both in step with
 * user settings. The constructor fills the inherited moon list, loadAssets queues textures, and
 * create builds the mesh and then binds those textures, so create expects loading to have
 * finished. The configuration callbacks store each setting in a field. Where the planet already
 * exists they also apply it at once; values that arrive before create are picked up there. Each
 * frame animate turns the planet and then delegates to the superclass, and render draws the planet
 * before handing over to the superclass.
 */
package com.elrolia.wallpaper.space.entities.planets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.BaseConfiguration;
import com.elrolia.wallpaper.base.LensFlare;
import com.elrolia.wallpaper.base.animations.Animatable;
import com.elrolia.wallpaper.base.shaders.FlowMapAttribute;
import com.elrolia.wallpaper.space.entities.HasSatellitesInterface;
import com.elrolia.wallpaper.space.entities.PlanetWithMoonsEntity;
import com.elrolia.wallpaper.space.entities.SatelliteEntity;
import com.elrolia.wallpaper.space.entities.SkyboxEntity;
import com.elrolia.wallpaper.space.entities.SunEntity;

/**
 * The flow map attribute and the last seen setting strings are shared between create and the
 * configuration callbacks. The moon classes below are non-static inner classes, so their
 * constructors read this instance's speed fields directly.
 */
public class JupiterEntity
        extends PlanetWithMoonsEntity
        implements
            Animatable,
            HasSatellitesInterface,
            BaseConfiguration.ConfigurationChangeListener {
    /**
     * Axis used by animate. libGDX normalizes the axis when it builds the rotation, so only the +Y
     * direction matters and the 0.05 length does not scale the speed.
     */
    private Vector3 rotation = new Vector3(0, 0.05f, 0);
    /**
     * Degrees per second of planet spin in animate. Every moon constructor also adds it to
     * satellitesRotationSpeed, giving a base of 4 + 10 = 14 that each moon multiplies by its own
     * factor. Changing it later does not alter moon speeds that are already set.
     */
    private float jupiterRotationSpeed = 4f;
    private float satellitesRotationSpeed = 10f;
    /**
     * Created once in create and kept even while detached from the material, so toggling clouds
     * off and on reuses the same instance and its current speed. It is null before create.
     */
    private FlowMapAttribute jupiterFlowMapAttribute;
    /**
     * Last known setting strings and cloud flag, filled by onListenerAdded and the change
     * callbacks and consumed by create. Unrecognised strings fall back to the normal multipliers.
     */
    private String distanceSetting = "normal";
    private String speedSetting = "normal";
    private String cloudSpeedSetting = "normal";
    private boolean dynamicCloudsEnabled = true;
    private String diffuseTexture = "data/jupiter/diffuse-2k.zktx";
    private String flowmapTexture = "data/jupiter/flowmap-1k.png";

    /**
     * Moons are added in the order Io, Europa, Ganymede, Callisto, and getDefaultSatellite relies
     * on that index order. Field initializers have already run once super returns, so each moon
     * sees the speed fields at 4 and 10.
     */
    public JupiterEntity(
            AssetManager assetManager,
            ModelBatch modelBatch,
            Environment environment
    ) {
        super(
            assetManager,
            modelBatch,
            environment
        );
        this.moons.add(new IoEntity(
                assetManager,
                modelBatch,
                environment
        ));
        this.moons.add(new EuropaEntity(
                assetManager,
                modelBatch,
                environment
        ));
        this.moons.add(new GanymedeEntity(
                assetManager,
                modelBatch,
                environment
        ));
        this.moons.add(new CallistoEntity(
                assetManager,
                modelBatch,
                environment
        ));
    }

    @Override
    public void loadAssets() {
        super.loadAssets();
        // Diffuse map repeats in both directions. genMipMaps is left at its default here, unlike
        // the flow map below.
        TextureLoader.TextureParameter textureParameter = new TextureLoader.TextureParameter();
        textureParameter.wrapU = Texture.TextureWrap.Repeat;
        textureParameter.wrapV = Texture.TextureWrap.Repeat;
        textureParameter.magFilter = Texture.TextureFilter.Linear;
        textureParameter.minFilter = Texture.TextureFilter.MipMapLinearNearest;
        // This only queues the load. assignAssets can fetch the texture once the asset manager has
        // finished updating.
        assetManager.load(
            diffuseTexture,
            Texture.class,
            textureParameter
        );
        // Flow map: mipmaps are generated at load time and sampled with nearest filtering both
        // within and between levels.
        TextureLoader.TextureParameter textureParameter2 = new TextureLoader.TextureParameter();
        textureParameter2.wrapU = Texture.TextureWrap.Repeat;
        textureParameter2.wrapV = Texture.TextureWrap.Repeat;
        textureParameter2.genMipMaps = true;
        textureParameter2.magFilter = Texture.TextureFilter.Linear;
        textureParameter2.minFilter = Texture.TextureFilter.MipMapNearestNearest;
        assetManager.load(
            flowmapTexture,
            Texture.class,
            textureParameter2
        );
    }

    /**
     * Releases the two textures queued in loadAssets after the superclass releases its own. The
     * paths must match the loaded ones exactly for the asset manager to find them.
     */
    @Override
    public void unloadAssets() {
        super.unloadAssets();
        assetManager.unload(diffuseTexture);
        assetManager.unload(flowmapTexture);
    }

    /**
     * Re-binds both textures from the asset manager so the material refers to the currently loaded
     * texture objects.
     */
    @Override
    public void onAssetsReloaded() {
        super.onAssetsReloaded();
        assignAssets();
    }

    /**
     * Replaces the diffuse and normal texture attributes on the first material, and
     * assetManager.get fails for a texture that is not loaded yet. The flow map is stored under
     * the normal-texture attribute type, so anything reading the normal slot receives the flow
     * map.
     */
    private void assignAssets() {
        modelInstance.materials
                .get(0)
                .set(TextureAttribute.createDiffuse(assetManager.get(
                        diffuseTexture,
                        Texture.class
                )));
        modelInstance.materials
                .get(0)
                .set(TextureAttribute.createNormal(assetManager.get(
                        flowmapTexture,
                        Texture.class
                )));
    }

    @Override
    public void create() {
        Material material = new Material();
        // createSphere takes diameters, so this sphere has radius 3, which matches the lens flare
        // radius below. It is built with 32 by 32 divisions.
        this.model = new ModelBuilder().createSphere(
                6,
                6,
                6,
                32,
                32,
                material,
                VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal | VertexAttributes.Usage.TextureCoordinates
        );
        this.modelInstance = new ModelInstance(this.model);
        this.modelInstance.materials.get(0).remove(ColorAttribute.Diffuse);
        modelInstance.transform.translate(
                0,
                0,
                0
        );
        // The starting speeds 0.25 and 0.4 equal the normal case of setDynamicCloudsSpeed, which
        // overwrites them just below from the stored setting.
        this.jupiterFlowMapAttribute = new FlowMapAttribute(
                FlowMapAttribute.Type,
                0.25f,
                0.4f
        );
        // The attribute is always created but attached only when clouds are on, so a later toggle
        // can attach it without recreating it.
        if (this.dynamicCloudsEnabled) {
            this.modelInstance.materials.get(0).set(this.jupiterFlowMapAttribute);
        }
        // Must come after the attribute is created, since setDynamicCloudsSpeed does nothing while
        // the attribute is null.
        this.setDynamicCloudsSpeed(this.cloudSpeedSetting);
        // nullify specular effects
        this.modelInstance.materials.get(0).remove(ColorAttribute.Specular);
        this.modelInstance.materials.get(0).remove(FloatAttribute.Shininess);
        // Runs once the planet's model instance is fully configured. setSettings then pushes the
        // stored distance and speed choices, which onListenerAdded may have set before creation,
        // to every moon.
        super.create();
        setSettings(
            distanceSetting,
            speedSetting
        );
        // Adds a radius-3 entry to the lens flare intersectables list, placed at the default
        // position and following the model transform.
        intersectables.add(new LensFlare.Intersectable(
                this.defaultPosition,
                3,
                this.modelInstance.transform
        ));
        // Textures are bound last, after the superclass and settings setup, which requires the
        // textures queued in loadAssets to be finished.
        this.assignAssets();
    }

    /**
     * Draws nothing until created and nothing while hidden. The planet goes into the entity's own
     * batch before the superclass render, so any drawing the superclass does comes after it.
     */
    @Override
    public void render() {
        if (!this.isCreated()) {
            return;
        }
        if (!this.visible) {
            return;
        }
        this.modelBatch.render(
            this.modelInstance,
            this.environment
        );
        super.render();
    }

    /**
     * Same checks and order as render(), but draws into the caller's batch and leaves begin and
     * end to the caller.
     */
    @Override
    public void render(ModelBatch commonModelBatch) {
        if (!this.isCreated()) {
            return;
        }
        if (!this.visible) {
            return;
        }
        commonModelBatch.render(
            this.modelInstance,
            this.environment
        );
        super.render(commonModelBatch);
    }

    /**
     * Places the sun for this scene with the values 3.1 and 5 and a light grey color of 0.85 in
     * each channel.
     */
    @Override
    public void initializeSunAndStars(
            SunEntity sun,
            SkyboxEntity skybox
    ) {
        sun.reposition(
            3.1f,
            5f,
            new Vector3(
                0.85f,
                0.85f,
                0.85f
            )
        );
    }

    /**
     * Turns the planet by jupiterRotationSpeed times deltaTime degrees about +Y. At 60 frames per
     * second deltaTime is about 0.0167, giving 0.067 degrees per frame and a full turn in 90
     * seconds. Until the planet is created, and while it is hidden, the whole method is skipped,
     * including the superclass call.
     */
    @Override
    public void animate(float deltaTime) {
        if (!this.isCreated()) {return;}
        if (!this.visible) {return;}
        this.modelInstance.transform.rotate(
                this.rotation,
                this.jupiterRotationSpeed * deltaTime
        );
        super.animate(deltaTime);
    }

    /**
     * Scans the moons from the last added back to the first and returns the first enabled one it
     * meets. With only Io and Ganymede enabled it returns Ganymede. If none is enabled it falls
     * back to index 3, which is Callisto in the constructor's order, even though that moon is
     * disabled.
     */
    @Override
    public SatelliteEntity getDefaultSatellite() {
        for (int i = this.moons.size() - 1; i >= 0; i--) {
            if (this.moons.get(i).enabled) {
                return this.moons.get(i);
            }
        }
        return this.moons.get(3);
    }

    /**
     * Looks the moon up by its class, and a class not found among the moons is silently ignored.
     */
    private void setMoonEnabled(
            Class<?> satelliteClass,
            boolean isEnabled
    ) {
        SatelliteEntity satellite = this.getSatelliteByClass(satelliteClass);
        if (satellite != null) {
            satellite.enabled = isEnabled;
        }
    }

    /**
     * Handles the on/off settings and ignores names it does not list. The cloud flag is both
     * stored and applied. Before create, setDynamicCloudsEnabled returns early, and create later
     * reads the stored field.
     */
    @Override
    public void onConfigurationChange(
            String settingName,
            Boolean newValue
    ) {
        if (settingName.equals("jupiter_io")) {
            this.setMoonEnabled(
                    IoEntity.class,
                    newValue
            );
        } else if (settingName.equals("jupiter_europa")) {
            this.setMoonEnabled(
                    EuropaEntity.class,
                    newValue
            );
        } else if (settingName.equals("jupiter_ganymede")) {
            this.setMoonEnabled(
                    GanymedeEntity.class,
                    newValue
            );
        } else if (settingName.equals("jupiter_callisto")) {
            this.setMoonEnabled(
                    CallistoEntity.class,
                    newValue
            );
        } else if (settingName.equals("jupiter_dynamic_clouds")) {
            this.dynamicCloudsEnabled = newValue;
            this.setDynamicCloudsEnabled(newValue);
        }
    }

    /**
     * Handles the string settings. Distance and speed are reapplied together from both stored
     * fields, so changing one keeps the other's current value. Cloud speed is applied at once;
     * before create the attribute is null, so create applies the stored value instead.
     */
    @Override
    public void onConfigurationChange(
            String settingName,
            String newValue
    ) {
        boolean shouldApply = false;
        if (settingName.equals("jupiter_moons_distance")) {
            this.distanceSetting = newValue;
            shouldApply = true;
        } else if (settingName.equals("jupiter_moons_speed")) {
            this.speedSetting = newValue;
            shouldApply = true;
        } else if (settingName.equals("jupiter_dynamic_clouds_speed")) {
            this.cloudSpeedSetting = newValue;
            this.setDynamicCloudsSpeed(newValue);
        }
        if (shouldApply) {
            this.setSettings(
                    this.distanceSetting,
                    this.speedSetting
            );
        }
    }

    /**
     * Attaches or detaches the shared flow map attribute on the first material. Removing by type
     * leaves the instance and its speeds intact for when clouds are turned back on.
     */
    private void setDynamicCloudsEnabled(Boolean newValue) {
        if (!this.isCreated()) {
            return;
        }
        if (newValue) {
            this.modelInstance.materials.get(0).set(
                    this.jupiterFlowMapAttribute
            );
        } else {
            this.modelInstance.materials.get(0).remove(
                    FlowMapAttribute.Type
            );
        }
    }

    /**
     * Maps "slow" to 0.2 and 0.25, "fast" to 0.35 and 0.55, and anything else to the normal 0.25
     * and 0.4. The values are written into the attribute's flowParameters in place, so a material
     * holding the attribute sees them without being set again.
     */
    private void setDynamicCloudsSpeed(String newValue) {
        if (this.jupiterFlowMapAttribute != null) {
            float speedX = 0.25f;
            float speedY = 0.4f;
            if (newValue.equals("slow")) {
                speedX = 0.2f;
                speedY = 0.25f;
            } else if (newValue.equals("fast")) {
                speedX = 0.35f;
                speedY = 0.55f;
            }
            this.jupiterFlowMapAttribute.flowParameters.x = speedX;
            this.jupiterFlowMapAttribute.flowParameters.y = speedY;
        }
    }

    /**
     * Converts the setting strings to multipliers and hands the same three to every moon. "near"
     * gives distance 0.8 and size 0.7, "far" gives 1.5 and 1.5, "slow" gives speed 0.5 and "fast"
     * gives 2.5; any other string leaves 1. Example: "near" with "fast" sends 0.8, 0.7 and 2.5 to
     * each moon.
     */
    private void setSettings(
            String distanceSetting,
            String speedSetting
    ) {
        float distanceMultiply = 1f;
        float sizeMultiply = 1f;
        if (distanceSetting.equals("near")) {
            distanceMultiply = 0.8f;
            sizeMultiply = 0.7f;
        } else if (distanceSetting.equals("far")) {
            distanceMultiply = 1.5f;
            sizeMultiply = 1.5f;
        }
        float rotationSpeedMultiply = 1f;
        if (speedSetting.equals("slow")) {
            rotationSpeedMultiply = 0.5f;
        } else if (speedSetting.equals("fast")) {
            rotationSpeedMultiply = 2.5f;
        }
        for (SatelliteEntity moon : moons) {
            moon.setSettings(
                    distanceMultiply,
                    sizeMultiply,
                    rotationSpeedMultiply
            );
        }
    }

    /**
     * Copies the current configuration into the moon flags and the stored fields. Moon enablement
     * takes effect at once. The distance, speed and cloud values are only stored, because nothing
     * here calls setSettings or touches the material; they reach the scene when create runs or
     * when a later change arrives.
     */
    @Override
    public void onListenerAdded(BaseConfiguration baseConfiguration) {
        this.setMoonEnabled(
            IoEntity.class,
            baseConfiguration.getBool("jupiter_io")
        );
        this.setMoonEnabled(
            EuropaEntity.class,
            baseConfiguration.getBool("jupiter_europa")
        );
        this.setMoonEnabled(
            GanymedeEntity.class,
            baseConfiguration.getBool("jupiter_ganymede")
        );
        this.setMoonEnabled(
            CallistoEntity.class,
            baseConfiguration.getBool("jupiter_callisto")
        );
        this.distanceSetting = baseConfiguration.getString("jupiter_moons_distance");
        this.speedSetting = baseConfiguration.getString("jupiter_moons_speed");
        this.cloudSpeedSetting = baseConfiguration.getString("jupiter_dynamic_clouds_speed");
        this.dynamicCloudsEnabled = baseConfiguration.getBool("jupiter_dynamic_clouds");
    }

    @Override
    public String getKey() {
        return "jupiter";
    }

    /**
     * First moon added. It starts 45 degrees along its orbit at distance 4.21 with a 0.04 degree
     * tilt.
     */
    public class IoEntity extends SatelliteEntity {
        public IoEntity(
                AssetManager assetManager,
                ModelBatch modelBatch,
                Environment environment
        ) {
            super(
                assetManager,
                modelBatch,
                environment
            );
            this.orbitCurrentRotation = 45f;
            this.orbitDistance = 4.21f;
            // Orbit speed is the planet's base of 14 times a per-moon factor: for Io, 14 ×
            // 0.56524706 ≈ 7.91. Spin is given the same value as the orbit.
            this.orbitSpeed = (jupiterRotationSpeed + satellitesRotationSpeed) * 0.56524706f;
            this.orbitObliquityDeg = 0.04f;
            this.rotationSpeed = (jupiterRotationSpeed + satellitesRotationSpeed) * 0.56524706f;
        }

        /**
         * The small moon texture uses nearest filtering in both directions. The same path string
         * must appear in unloadAssets and assignAssets.
         */
        @Override
        public void loadAssets() {
            super.loadAssets();
            TextureLoader.TextureParameter textureParameter = new TextureLoader.TextureParameter();
            textureParameter.magFilter = Texture.TextureFilter.Nearest;
            textureParameter.minFilter = Texture.TextureFilter.Nearest;
            assetManager.load(
                    "data/jupiter/io/diffuse-256.zktx",
                    Texture.class,
                    textureParameter
            );
        }

        @Override
        public void unloadAssets() {
            super.unloadAssets();
            assetManager.unload("data/jupiter/io/diffuse-256.zktx");
        }

        @Override
        public void onAssetsReloaded() {
            super.onAssetsReloaded();
            assignAssets();
        }

        private void assignAssets() {
            modelInstance.materials
                .get(0)
                .set(TextureAttribute.createDiffuse(assetManager.get(
                        "data/jupiter/io/diffuse-256.zktx",
                        Texture.class
                )));
        }

        /**
         * Calls the superclass first, then builds its own sphere of diameter 0.72 (radius 0.36)
         * and moves it to defaultPosition. A grey specular of 0.3 with shininess 12 gives Io a
         * highlight, unlike the planet, whose specular is removed. Textures are bound last and
         * must already be loaded.
         */
        @Override
        public void create() {
            super.create();
            Material material = new Material();
            this.model = new ModelBuilder()
                    .createSphere(
                            0.72f / 2f,
                            0.72f / 2f,
                            0.72f / 2f,
                            32,
                            32,
                            material,
                            VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorPacked | VertexAttributes.Usage.Normal | VertexAttributes.Usage.TextureCoordinates
                    );
            this.modelInstance = new ModelInstance(this.model);
            modelInstance.transform.translate(
                    defaultPosition.x,
                    defaultPosition.y,
                    defaultPosition.z
            );
            this.modelInstance.materials
                    .get(0)
                    .set(ColorAttribute.createSpecular(0.3f, 0.3f, 0.3f, 1f));
            this.modelInstance.materials
                    .get(0)
                    .set(FloatAttribute.createShininess(12f));
            this.assignAssets();
        }

        /**
         * Checks the moon's own enabled flag, not the planet's visible flag, so a disabled moon
         * draws nothing in either render path.
         */
        @Override
        public void render() {
            if (!this.isCreated() || !this.enabled) {
                return;
            }
            this.modelBatch.render(
                this.modelInstance,
                this.environment
            );
        }

        @Override
        public void render(ModelBatch commonModelBatch) {
            if (!this.isCreated() || !this.enabled) {
                return;
            }
            commonModelBatch.render(
                this.modelInstance,
                this.environment
            );
        }

        @Override
        public void animate(float deltaTime) {
            super.animate(deltaTime);
        }
    }

    /**
     * Second moon: it starts at 85 degrees at distance 5.7 with a 0.47 degree tilt. Its speed
     * factor gives 14 × 0.28159645 ≈ 3.94.
     */
    public class EuropaEntity extends SatelliteEntity {
        public EuropaEntity(
                AssetManager assetManager,
                ModelBatch modelBatch,
                Environment environment
        ) {
            super(
                assetManager,
                modelBatch,
                environment
            );
            this.orbitCurrentRotation = 85f;
            this.orbitDistance = 5.7f;
            this.orbitSpeed = (jupiterRotationSpeed + satellitesRotationSpeed) * 0.28159645f;
            this.orbitObliquityDeg = 0.47f;
            this.rotationSpeed = (jupiterRotationSpeed + satellitesRotationSpeed) * 0.28159645f;
        }

        @Override
        public void loadAssets() {
            super.loadAssets();
            TextureLoader.TextureParameter textureParameter = new TextureLoader.TextureParameter();
            textureParameter.magFilter = Texture.TextureFilter.Nearest;
            textureParameter.minFilter = Texture.TextureFilter.Nearest;
            assetManager.load(
                    "data/jupiter/europa/diffuse-256.zktx",
                    Texture.class,
                    textureParameter
            );
        }

        @Override
        public void unloadAssets() {
            super.unloadAssets();
            assetManager.unload("data/jupiter/europa/diffuse-256.zktx");
        }

        @Override
        public void onAssetsReloaded() {
            super.onAssetsReloaded();
            assignAssets();
        }

        private void assignAssets() {
            modelInstance.materials
                .get(0)
                .set(TextureAttribute.createDiffuse(assetManager.get(
                        "data/jupiter/europa/diffuse-256.zktx",
                        Texture.class
                )));
        }

        /**
         * Same steps as Io, with a 0.62 diameter and a brighter specular of 0.6, 0.6, 0.68 (the
         * blue channel is slightly higher) and shininess 25.
         */
        @Override
        public void create() {
            super.create();
            Material material = new Material();
            this.model = new ModelBuilder()
                    .createSphere(
                            0.62f / 2f,
                            0.62f / 2f,
                            0.62f / 2f,
                            32,
                            32,
                            material,
                            VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorPacked | VertexAttributes.Usage.Normal | VertexAttributes.Usage.TextureCoordinates
                    );
            this.modelInstance = new ModelInstance(this.model);
            modelInstance.transform.translate(
                    defaultPosition.x,
                    defaultPosition.y,
                    defaultPosition.z
            );
            this.modelInstance.materials
                    .get(0)
                    .set(ColorAttribute.createSpecular(0.6f, 0.6f, 0.68f, 1f));
            this.modelInstance.materials
                    .get(0)
                    .set(FloatAttribute.createShininess(25f));
            this.assignAssets();
        }

        @Override
        public void render() {
            if (!this.isCreated() || !this.enabled) {
                return;
            }
            this.modelBatch.render(
                this.modelInstance,
                this.environment
            );
        }

        @Override
        public void render(ModelBatch commonModelBatch) {
            if (!this.isCreated() || !this.enabled) {
                return;
            }
            commonModelBatch.render(
                this.modelInstance,
                this.environment
            );
        }

        @Override
        public void animate(float deltaTime) {
            super.animate(deltaTime);
        }
    }

    /**
     * Third moon: it starts at 45 degrees like Io, at distance 7.5 with a 0.18 degree tilt. Its
     * speed is 14 × 0.13977113 ≈ 1.96.
     */
    public class GanymedeEntity extends SatelliteEntity {
        public GanymedeEntity(
                AssetManager assetManager,
                ModelBatch modelBatch,
                Environment environment
        ) {
            super(
                assetManager,
                modelBatch,
                environment
            );
            this.orbitCurrentRotation = 45f;
            this.orbitDistance = 7.5f;
            this.orbitSpeed = (jupiterRotationSpeed + satellitesRotationSpeed) * 0.13977113f;
            this.orbitObliquityDeg = 0.18f;
            this.rotationSpeed = (jupiterRotationSpeed + satellitesRotationSpeed) * 0.13977113f;
        }

        /**
         * Unlike the other moons, magnification here is linear while minification stays nearest.
         */
        @Override
        public void loadAssets() {
            super.loadAssets();
            TextureLoader.TextureParameter textureParameter = new TextureLoader.TextureParameter();
            textureParameter.magFilter = Texture.TextureFilter.Linear;
            textureParameter.minFilter = Texture.TextureFilter.Nearest;
            assetManager.load(
                    "data/jupiter/ganymede/diffuse-256.zktx",
                    Texture.class,
                    textureParameter
            );
        }

        @Override
        public void unloadAssets() {
            super.unloadAssets();
            assetManager.unload("data/jupiter/ganymede/diffuse-256.zktx");
        }

        @Override
        public void onAssetsReloaded() {
            super.onAssetsReloaded();
            assignAssets();
        }

        private void assignAssets() {
            modelInstance.materials
                .get(0)
                .set(TextureAttribute.createDiffuse(assetManager.get(
                        "data/jupiter/ganymede/diffuse-256.zktx",
                        Texture.class
                )));
        }

        /**
         * The largest moon sphere, at diameter 1.04. Specular and shininess are removed so it is
         * lit without highlights, as Callisto is.
         */
        @Override
        public void create() {
            super.create();
            Material material = new Material();
            this.model = new ModelBuilder()
                    .createSphere(
                            1.04f / 2f,
                            1.04f / 2f,
                            1.04f / 2f,
                            32,
                            32,
                            material,
                            VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorPacked | VertexAttributes.Usage.Normal | VertexAttributes.Usage.TextureCoordinates
                    );
            this.modelInstance = new ModelInstance(this.model);
            modelInstance.transform.translate(
                    defaultPosition.x,
                    defaultPosition.y,
                    defaultPosition.z
            );
            this.modelInstance.materials.get(0).remove(ColorAttribute.Specular);
            this.modelInstance.materials.get(0).remove(FloatAttribute.Shininess);
            this.assignAssets();
        }

        @Override
        public void render() {
            if (!this.isCreated() || !this.enabled) {
                return;
            }
            this.modelBatch.render(
                this.modelInstance,
                this.environment
            );
        }

        @Override
        public void render(ModelBatch commonModelBatch) {
            if (!this.isCreated() || !this.enabled) {
                return;
            }
            commonModelBatch.render(
                this.modelInstance,
                this.environment
            );
        }

        @Override
        public void animate(float deltaTime) {
            super.animate(deltaTime);
        }
    }

    /**
     * Last moon added, at the largest distance, 10.799999. It starts at 60 degrees with a 0.19
     * degree tilt, and its speed of 14 × 0.059919648 ≈ 0.84 is the slowest of the four.
     */
    public class CallistoEntity extends SatelliteEntity {
        public CallistoEntity(
                AssetManager assetManager,
                ModelBatch modelBatch,
                Environment environment
        ) {
            super(
                assetManager,
                modelBatch,
                environment
            );
            this.orbitCurrentRotation = 60f;
            this.orbitDistance = 10.799999f;
            this.orbitSpeed = (jupiterRotationSpeed + satellitesRotationSpeed) * 0.059919648f;
            this.orbitObliquityDeg = 0.19f;
            this.rotationSpeed = (jupiterRotationSpeed + satellitesRotationSpeed) * 0.059919648f;
        }

        @Override
        public void loadAssets() {
            super.loadAssets();
            TextureLoader.TextureParameter textureParameter = new TextureLoader.TextureParameter();
            textureParameter.magFilter = Texture.TextureFilter.Nearest;
            textureParameter.minFilter = Texture.TextureFilter.Nearest;
            assetManager.load(
                    "data/jupiter/callisto/diffuse-256.zktx",
                    Texture.class,
                    textureParameter
            );
        }

        @Override
        public void unloadAssets() {
            super.unloadAssets();
            assetManager.unload("data/jupiter/callisto/diffuse-256.zktx");
        }

        @Override
        public void onAssetsReloaded() {
            super.onAssetsReloaded();
            assignAssets();
        }

        private void assignAssets() {
            modelInstance.materials
                .get(0)
                .set(TextureAttribute.createDiffuse(assetManager.get(
                        "data/jupiter/callisto/diffuse-256.zktx",
                        Texture.class
                )));
        }

        /**
         * A sphere of diameter 0.96 with highlights removed, built after the superclass create
         * like the other moons.
         */
        @Override
        public void create() {
            super.create();
            Material material = new Material();
            this.model = new ModelBuilder()
                    .createSphere(
                            0.96f / 2f,
                            0.96f / 2f,
                            0.96f / 2f,
                            32,
                            32,
                            material,
                            VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorPacked | VertexAttributes.Usage.Normal | VertexAttributes.Usage.TextureCoordinates
                    );
            this.modelInstance = new ModelInstance(this.model);
            modelInstance.transform.translate(
                    defaultPosition.x,
                    defaultPosition.y,
                    defaultPosition.z
            );
            this.modelInstance.materials.get(0).remove(ColorAttribute.Specular);
            this.modelInstance.materials.get(0).remove(FloatAttribute.Shininess);
            this.assignAssets();
        }

        /**
         * Like every moon, this checks only created and enabled, leaving the planet's visible flag
         * out.
         */
        @Override
        public void render() {
            if (!this.isCreated() || !this.enabled) {
                return;
            }
            this.modelBatch.render(
                this.modelInstance,
                this.environment
            );
        }

        @Override
        public void render(ModelBatch commonModelBatch) {
            if (!this.isCreated() || !this.enabled) {
                return;
            }
            commonModelBatch.render(
                this.modelInstance,
                this.environment
            );
        }

        @Override
        public void animate(float deltaTime) {
            super.animate(deltaTime);
        }
    }
}
