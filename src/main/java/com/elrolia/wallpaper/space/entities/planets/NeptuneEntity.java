/*
 * Builds a ringed planet from two parts: a generated textured sphere carrying a flow-map
 * attribute, and a ring model read from a shared file, each drawn as its own ModelInstance.
 * loadAssets queues the model and three textures on the shared AssetManager. create then reads
 * those assets back, so loading must have finished first. assignAssets attaches the textures to
 * both materials, and it runs again after every asset reload. Each render draws the sphere and
 * then the rings, and animate spins both about the same axis at different rates.
 */
package com.elrolia.wallpaper.space.entities.planets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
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
import com.elrolia.wallpaper.base.LensFlare;
import com.elrolia.wallpaper.base.animations.Animatable;
import com.elrolia.wallpaper.base.shaders.FlowMapAttribute;
import com.elrolia.wallpaper.space.entities.PlanetEntity;
import com.elrolia.wallpaper.space.entities.SkyboxEntity;
import com.elrolia.wallpaper.space.entities.SunEntity;

public class NeptuneEntity extends PlanetEntity implements Animatable {
    /**
     * Axis passed to both rotate calls in animate. Only its y component is nonzero, so the planet
     * and the rings turn about the local y axis.
     */
    private Vector3 rotation = new Vector3(0, 0.05f, 0);
    /**
     * Degrees of planet spin per unit of deltaTime; the rings turn at half this rate.
     */
    private float speed = 5.0f;

    /**
     * The ring geometry comes from this model path. Its texture is Neptune's own ringsTexture, set
     * in assignAssets.
     */
    private final String MODEL_FILE = "data/saturn/rings.g3db";
    private Model ringsModel;
    private ModelInstance ringsModelInstance;

    private String diffuseTexture;
    private String flowmapTexture;
    private String ringsTexture;

    public NeptuneEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
        super(assetManager, modelBatch, environment);
        this.diffuseTexture = "data/neptune/diffuse-2k.zktx";
        this.flowmapTexture = "data/neptune/flowmap-1k.png";
        this.ringsTexture = "data/neptune/rings.png";
    }

    public void loadAssets() {
        super.loadAssets();

        // The ring model is queued only when it is not already loaded, but the three textures
        // below are queued on every call.
        if(!assetManager.isLoaded(MODEL_FILE)) {
            assetManager.load(MODEL_FILE, Model.class);
        }

        // The diffuse map repeats on both axes and is magnified linearly.
        TextureLoader.TextureParameter parameters = new TextureLoader.TextureParameter();
        parameters.wrapU = Texture.TextureWrap.Repeat;
        parameters.wrapV = Texture.TextureWrap.Repeat;
        parameters.minFilter = Texture.TextureFilter.MipMapLinearNearest;
        parameters.magFilter = Texture.TextureFilter.Linear;
        assetManager.load(diffuseTexture, Texture.class, parameters);

        // The flow map builds its own mipmaps and, when minified, samples the nearest level with
        // nearest texels.
        TextureLoader.TextureParameter flowMapParameters = new TextureLoader.TextureParameter();
        flowMapParameters.wrapU = Texture.TextureWrap.Repeat;
        flowMapParameters.wrapV = Texture.TextureWrap.Repeat;
        flowMapParameters.genMipMaps = true;
        flowMapParameters.minFilter = Texture.TextureFilter.MipMapNearestNearest;
        flowMapParameters.magFilter = Texture.TextureFilter.Linear;
        assetManager.load(flowmapTexture, Texture.class, flowMapParameters);

        // The rings texture also gets generated mipmaps, but it blends linearly between texels of
        // the nearest level.
        TextureLoader.TextureParameter ringsParameters = new TextureLoader.TextureParameter();
        ringsParameters.wrapU = Texture.TextureWrap.Repeat;
        ringsParameters.wrapV = Texture.TextureWrap.Repeat;
        ringsParameters.genMipMaps = true;
        ringsParameters.minFilter = Texture.TextureFilter.MipMapLinearNearest;
        ringsParameters.magFilter = Texture.TextureFilter.Linear;
        assetManager.load(ringsTexture, Texture.class, ringsParameters);
    }

    public void unloadAssets() {
        super.unloadAssets();
        // Releases the three textures queued in loadAssets after the parent's own release.
        assetManager.unload(diffuseTexture);
        assetManager.unload(flowmapTexture);
        assetManager.unload(ringsTexture);
    }

    @Override
    public void onAssetsReloaded() {
        super.onAssetsReloaded();
        // Fetches the textures from the asset manager again and sets them on both materials.
        assignAssets();
    }

    private void assignAssets() {
        // Needs both model instances built by create and all three textures loaded, since
        // assetManager.get is used. The flow map goes into the normal-texture slot of the sphere's
        // material.
        modelInstance.materials.get(0).set(TextureAttribute.createDiffuse(assetManager.get(diffuseTexture, Texture.class)));
        modelInstance.materials.get(0).set(TextureAttribute.createNormal(assetManager.get(flowmapTexture, Texture.class)));
        ringsModelInstance.materials.get(0).set(TextureAttribute.createDiffuse(assetManager.get(ringsTexture, Texture.class)));
    }

    public void create() {
        Material material = new Material();
        // Sphere 6 units across on every axis with 32 by 32 divisions. The empty Material receives
        // its flow-map attribute and textures afterwards.
        model = new ModelBuilder().createSphere(6f,6f,6f,32,32,material, Usage.Position|Usage.ColorPacked|Usage.Normal|Usage.TextureCoordinates);
        modelInstance = new ModelInstance(model);
        modelInstance.transform.translate(0,0,0);

        FlowMapAttribute normalMapAttr = new FlowMapAttribute(FlowMapAttribute.Type, 0.7f, 0.4f);
        modelInstance.materials.get(0).set(normalMapAttr);

        // setup rings
        setupRings();

        // model and modelInstance are assigned before super.create() runs. assignAssets comes last
        // because it dereferences both the sphere and ring instances built above.
        super.create();
        // The 3.0f equals half the sphere's 6-unit width, and the intersectable is given the
        // sphere's transform.
        intersectables.add(new LensFlare.Intersectable(defaultPosition, 3.0f, modelInstance.transform));
        assignAssets();
    }

    private void setupRings() {
        // assetManager.get throws if MODEL_FILE has not finished loading, so loading must complete
        // before create.
        ringsModel = assetManager.get(MODEL_FILE, Model.class);
        ringsModelInstance = new ModelInstance(ringsModel);
        // Culling is disabled so both faces of the ring geometry are drawn. The model's own colour
        // and shininess attributes are stripped, so the look comes from the texture set in
        // assignAssets, blended by its alpha through the BlendingAttribute.
        ringsModelInstance.materials.get(0).set(IntAttribute.createCullFace(GL20.GL_NONE));
        ringsModelInstance.materials.get(0).remove(ColorAttribute.Diffuse);
        ringsModelInstance.materials.get(0).remove(ColorAttribute.Specular);
        ringsModelInstance.materials.get(0).remove(ColorAttribute.Ambient);
        ringsModelInstance.materials.get(0).remove(ColorAttribute.Emissive);
        ringsModelInstance.materials.get(0).remove(FloatAttribute.Shininess);
        ringsModelInstance.materials.get(0).set(new BlendingAttribute());
    }

    /**
     * Draws nothing until created or while hidden. The rings are submitted without the
     * environment, so its lights do not shade them.
     */
    public void render() {
        if (!isCreated()) {
            return;
        }

        if (!visible) {
            return;
        }

        modelBatch.render(modelInstance, environment);
        modelBatch.render(ringsModelInstance);
    }

    @Override
    public void render(ModelBatch overrideModelBatch) {
        if (!isCreated()) {
            return;
        }

        if(!visible) {
            return;
        }

        overrideModelBatch.render(modelInstance, environment);
        overrideModelBatch.render(ringsModelInstance);
    }

    @Override
    public void animateAway(float offset) {
        // The parent call deals with the planet. setTranslation below replaces only the
        // translation of the ring transform and keeps its accumulated rotation.
        super.animateAway(offset);
        // Only the rings are moved here, shifted diagonally by the offset on every axis. For
        // example, offset 2 puts them at defaultPosition + (2, 2, 2).
        ringsModelInstance.transform.setTranslation(defaultPosition.x + offset, defaultPosition.y + offset, offset + defaultPosition.z);
    }

    @Override
    public void initializeSunAndStars(SunEntity sun, SkyboxEntity skybox) {
        sun.reposition(28.3f * 1.0f, 2.0f, new Vector3(1,1,1));
    }

    @Override
    public void animate(float deltaTime) {
        if (!isCreated()) {
            return;
        }

        // Example: with deltaTime 0.016, the sphere turns 5 × 0.016 = 0.08 degrees and the rings
        // 0.04 degrees, so the rings fall steadily behind the planet.
        modelInstance.transform.rotate(rotation, speed * deltaTime);
        ringsModelInstance.transform.rotate(rotation, speed * deltaTime * 0.5f);
    }

    @Override
    public String getKey() {
        return "neptune";
    }
}
