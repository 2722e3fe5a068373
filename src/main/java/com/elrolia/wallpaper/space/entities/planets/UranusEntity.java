/*
 * Builds Uranus for the space scene: a round sphere whose surface is moved by a flow map, plus the
 * shared ring model rotated to match it, and it responds to string settings for axis, cloud speed
 * and ring speed. Call loadAssets first. create should run only once loading has finished, and it
 * then applies the stored cloud and axis settings. setCloudsSpeed and onAxisChange do nothing
 * until isCreated is true, so values that arrive earlier are only stored in axisSetting and
 * cloudsSpeedSetting. The ring speed is a plain multiplier read on each animate call.
 */
package com.elrolia.wallpaper.space.entities.planets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.GL20;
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
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.BaseConfiguration;
import com.elrolia.wallpaper.base.LensFlare;
import com.elrolia.wallpaper.base.animations.Animatable;
import com.elrolia.wallpaper.base.shaders.FlowMapAttribute;
import com.elrolia.wallpaper.space.entities.PlanetWithMoonsEntity;
import com.elrolia.wallpaper.space.entities.SkyboxEntity;
import com.elrolia.wallpaper.space.entities.SunEntity;

public class UranusEntity
    extends PlanetWithMoonsEntity
    implements Animatable, BaseConfiguration.ConfigurationChangeListener {

    private Model ringsModel;

    /**
     * Kept so setCloudsSpeed can change its parameters in place; the sphere's material holds this
     * same object.
     */
    private FlowMapAttribute flowMapAttribute;

    private ModelInstance ringsModelInstance;

    private Vector3 rotation = new Vector3(0, 0.5f, 0);

    /**
     * Overwritten by setCloudsSpeed with 5, 10 or 11 degrees per second.
     */
    private float rotationSpeed = 10f;

    /**
     * Same ring model as SaturnEntity, hence the isLoaded guard in loadAssets.
     */
    private final String MODEL_FILE = "data/saturn/rings.g3db";

    /**
     * Multiplier on rotationSpeed for the rings: 0.25, 0.5 or 1.5 from onRingsSpeedChange.
     */
    private float ringsSpeed = 0.5f;

    /**
     * Default until onListenerAdded or a configuration change replaces it; only align_sun adds the
     * 90° tilt.
     */
    private String axisSetting = "align_sun";

    private String cloudsSpeedSetting = "normal";

    private String diffuseTexture = "data/uranus/diffuse-1k.zktx";

    private String ringsTexture = "data/uranus/rings.png";

    /**
     * Passed as the first argument to sun.reposition in initializeSunAndStars.
     */
    private float obliquityToOrbit = 7f; // 7 degrees obliquity

    public UranusEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
        super(assetManager, modelBatch, environment);
    }

    public void loadAssets() {
        super.loadAssets();

        /* Load rings model */
        if (!assetManager.isLoaded(MODEL_FILE)) {
            assetManager.load(MODEL_FILE, Model.class);
        }

        /* Load surface asset */
        TextureLoader.TextureParameter parameters = new TextureLoader.TextureParameter();
        parameters.wrapU = Texture.TextureWrap.Repeat;
        parameters.wrapV = Texture.TextureWrap.Repeat;
        parameters.minFilter = Texture.TextureFilter.MipMapNearestNearest;
        parameters.magFilter = Texture.TextureFilter.Linear;
        assetManager.load(diffuseTexture, Texture.class, parameters);

        /* Load rings diffuse texture */
        parameters = new TextureLoader.TextureParameter();
        parameters.wrapU = Texture.TextureWrap.Repeat;
        parameters.wrapV = Texture.TextureWrap.Repeat;
        // The mipmap min filter on the next line relies on these generated mipmaps.
        parameters.genMipMaps = true;
        parameters.minFilter = Texture.TextureFilter.MipMapNearestNearest;
        parameters.magFilter = Texture.TextureFilter.Linear;
        assetManager.load(ringsTexture, Texture.class, parameters);
    }

    public void unloadAssets() {
        super.unloadAssets();

        // The ring model is left loaded.
        assetManager.unload(diffuseTexture);
        assetManager.unload(ringsTexture);
    }

    public void onAssetsReloaded() {
        super.onAssetsReloaded();

        assignAssets();
    }

    /**
     * Needs create to have built both instances; the surface texture is bound as both the normal
     * and the diffuse texture.
     */
    private void assignAssets() {
        /* Rings */
        ringsModelInstance.materials.get(0).set(
            TextureAttribute.createDiffuse(assetManager.get(ringsTexture, Texture.class))
        );

        /* Surface */
        Texture texture = assetManager.get(diffuseTexture, Texture.class);
        modelInstance.materials.get(0).set(
            TextureAttribute.createNormal(texture)
        );
        modelInstance.materials.get(0).set(
            TextureAttribute.createDiffuse(texture)
        );
    }

    public void create() {
        /* Create planet */
        Material material = new Material();
        // Diameter 6 (radius 3, matching the lens-flare sphere) with 64 divisions around and 16
        // from pole to pole.
        model = new ModelBuilder().createSphere(6f, 6f, 6f, 64, 16, material, VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorPacked | VertexAttributes.Usage.Normal | VertexAttributes.Usage.TextureCoordinates);
        modelInstance = new ModelInstance(model);

        modelInstance.transform.translate(0, 0, 0);

        // Replaced once onAxisChange runs below, since it rebuilds the transform with
        // setToRotation.
        modelInstance.transform.rotate(Vector3.X, 90);

        /* Add flow map */
        flowMapAttribute = new FlowMapAttribute(FlowMapAttribute.Type, 0.3f, -0.1f);
        modelInstance.materials.get(0).set(flowMapAttribute);

        /* On to the parent */
        super.create();

        // Placed after super.create because setCloudsSpeed returns early until isCreated is true.
        setCloudsSpeed(cloudsSpeedSetting);

        /* Rings */
        setupRings();

        // Must follow setupRings because onAxisChange also rewrites the ring transform.
        onAxisChange(axisSetting);

        /* Add lens flare intersectable sphere */
        intersectables.add(new LensFlare.Intersectable(defaultPosition, 3f, modelInstance.transform));

        /* Assign assets */
        assignAssets();
    }

    private void setupRings() {
        ringsModel = assetManager.get(MODEL_FILE, Model.class);
        ringsModelInstance = new ModelInstance(ringsModel);

        /* Render transparent rings at back first */
        ringsModelInstance.materials.get(0).set(IntAttribute.createCullFace(GL20.GL_NONE));

        // Also replaced when onAxisChange resets the ring transform.
        ringsModelInstance.transform.rotate(Vector3.X, 90);

        /* No colors, let the texture show */
        ringsModelInstance.materials.get(0).remove(ColorAttribute.Diffuse);
        ringsModelInstance.materials.get(0).remove(ColorAttribute.Specular);
        ringsModelInstance.materials.get(0).remove(ColorAttribute.Ambient);
        ringsModelInstance.materials.get(0).remove(ColorAttribute.Emissive);
        ringsModelInstance.materials.get(0).remove(FloatAttribute.Shininess);

        /* Add blending to rings */
        ringsModelInstance.materials.get(0).set(new BlendingAttribute());
    }

    public void render() {
        if (!isCreated()) {
            return;
        }

        if (!visible) {
            return;
        }

        modelBatch.render(modelInstance, environment);
        // Rings are drawn without the environment, so they are unlit.
        modelBatch.render(ringsModelInstance);

        super.render();
    }

    public void render(ModelBatch batch) {
        if (!isCreated()) {
            return;
        }

        if (!visible) {
            return;
        }

        batch.render(modelInstance, environment);
        batch.render(ringsModelInstance);

        super.render(batch);
    }

    /**
     * Offsets the rings on all three axes by the same amount as the parent moves the planet.
     */
    public void animateAway(float offset) {
        super.animateAway(offset);

        ringsModelInstance.transform.setTranslation(
            defaultPosition.x + offset,
            defaultPosition.y + offset,
            defaultPosition.z + offset
        );
    }

    public void initializeSunAndStars(SunEntity sun, SkyboxEntity skyboxEntity) {
        sun.reposition(obliquityToOrbit, 3f, new Vector3(0.9f,0.9f,0.9f));

        /* recalculate axis */
        onAxisChange(axisSetting);
    }

    /**
     * With the normal cloud and ring settings the planet turns 10° and the rings 5° per second;
     * with slow for both, 5° and 1.25°.
     */
    public void animate(float delta) {
        if (!isCreated()) {
            return;
        }

        if (!visible) {
            return;
        }

        modelInstance.transform.rotate(rotation, rotationSpeed * delta);
        ringsModelInstance.transform.rotate(rotation, rotationSpeed * delta * ringsSpeed);

        super.animate(delta);
    }

    /**
     * Any value other than slow or fast, including normal, gives 0.5; a null value throws
     * NullPointerException from equals.
     */
    private void onRingsSpeedChange(String setting) {
        if (setting.equals("slow")) {
            ringsSpeed = 0.25f;
        } else if (setting.equals("fast")) {
            ringsSpeed = 1.5f;
        } else { // Medium
            ringsSpeed = 0.5f;
        }
    }

    /**
     * Boolean settings are ignored by this entity.
     */
    public void onConfigurationChange(String key, Boolean value) {}

    /**
     * Unknown keys are ignored. Axis and cloud values are stored first so they survive until
     * create if this runs earlier.
     */
    public void onConfigurationChange(String key, String value) {
        if (key.equals("uranus_axis")) {
            axisSetting = value;
            onAxisChange(axisSetting);
        } else if (key.equals("uranus_clouds_speed")) {
            cloudsSpeedSetting = value;
            setCloudsSpeed(cloudsSpeedSetting);
        }  else if (key.equals("uranus_rings_speed")) {
            onRingsSpeedChange(value);
        }
    }

    /**
     * Normal (and any unrecognised value) gives flow 0.3/-0.1 and spin 10; slow gives 0.2/-0.05
     * and 5; fast gives 0.5/-0.15 and 11. The attribute is changed in place, so the material needs
     * no reset.
     */
    private void setCloudsSpeed(String setting) {
        if (!isCreated()) {
            return;
        }

        if (flowMapAttribute != null) {
            float multiplyX = 0.3f;
            float multiplyY = -0.1f;
            rotationSpeed = 10f;

            if (setting.equals("slow")) {
                multiplyX = 0.20000002f;
                multiplyY = -0.05f;
                rotationSpeed = 5f;
            } else if (setting.equals("fast")) {
                multiplyX = 0.5f;
                multiplyY = -0.15f;
                rotationSpeed = 11f;
            }

            flowMapAttribute.flowParameters.x = multiplyX;
            flowMapAttribute.flowParameters.y = multiplyY;
        }
    }

    private void onAxisChange(String align) {
        if (!isCreated()) {
            return;
        }

        // setToRotation discards the previous rotation and translation, leaving both transforms at
        // -60° about Y.
        modelInstance.transform.setToRotation(Vector3.Y, -60);
        ringsModelInstance.transform.setToRotation(Vector3.Y, -60);

        if (align.equals("align_sun")) {
            modelInstance.transform.rotate(Vector3.X, 90);
            ringsModelInstance.transform.rotate(Vector3.X, 90);
        } else {
            // Rotating by 0° changes nothing, so any other value leaves only the Y rotation.
            modelInstance.transform.rotate(Vector3.X, 0);
            ringsModelInstance.transform.rotate(Vector3.X, 0);
        }
    }

    /**
     * Applies ring speed at once, but only stores axis and cloud settings; they take effect when
     * create runs, and the axis again on initializeSunAndStars.
     */
    public void onListenerAdded(BaseConfiguration configuration) {
        onRingsSpeedChange(configuration.getString("uranus_rings_speed"));
        axisSetting = configuration.getString("uranus_axis");
        cloudsSpeedSetting = configuration.getString("uranus_clouds_speed");
    }

    @Override
    public String getKey() {
        return "uranus";
    }
}
