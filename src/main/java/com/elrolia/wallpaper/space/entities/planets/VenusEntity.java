/*
 * Draws a textured sphere planet, a slightly larger cloud shell built from the same mesh, and an
 * attached atmosphere entity, all through the asset lifecycle of the planet base class. loadAssets
 * queues the atmosphere's assets, then the base class's, then two textures of its own on the
 * shared AssetManager. create builds the sphere, sets up the clouds and atmosphere, and binds the
 * textures through assignAssets; onAssetsReloaded runs that binding again after a reload. render
 * draws the planet, then the clouds, then the atmosphere. animate spins the planet and the clouds
 * by the same angle, and animateAway moves the cloud shell along with the base class.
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
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.LensFlare;
import com.elrolia.wallpaper.base.animations.Animatable;
import com.elrolia.wallpaper.base.shaders.WaterAttribute;
import com.elrolia.wallpaper.space.entities.AtmosphereEntity;
import com.elrolia.wallpaper.space.entities.PlanetEntity;
import com.elrolia.wallpaper.space.entities.SkyboxEntity;
import com.elrolia.wallpaper.space.entities.SunEntity;

public class VenusEntity extends PlanetEntity implements Animatable {
    /**
     * Clouds model instance
     */
    private ModelInstance cloudsModelInstance;

    /**
     * Water shader attribute
     */
    private WaterAttribute waterAttribute;

    /**
     * Rotation axis
     */
    private Vector3 rotation = new Vector3(0, -0.1f, 0);

    /**
     * Planet diffuse texture
     */
    private String diffuseTexture = "data/venus/texture-2k.zktx";

    /**
     * Clouds diffuse texture
     */
    private String cloudsDiffuseTexture = "data/venus/clouds-2k.png";

    /**
     * Atmosphere entity
     */
    private AtmosphereEntity atmosphereEntity;

    /**
     * Constructor
     *
     * @param assetManager AssetManager
     * @param batch        ModelBatch
     * @param environment  Environment
     */
    public VenusEntity(AssetManager assetManager, ModelBatch batch, Environment environment) {
        super(assetManager, batch, environment);
        // The atmosphere is built in the constructor so that loadAssets can queue its assets
        // before create runs. It uses this entity's asset manager, batch and environment.
        atmosphereEntity = new AtmosphereEntity(assetManager, batch, environment);
    }

    /**
     * Initializes and loads all dependant data
     */
    public void loadAssets() {
        // Assets are only requested here. They must have finished loading before create or
        // assignAssets call assetManager.get, which throws for assets that are not loaded.
        atmosphereEntity.loadAssets();
        super.loadAssets();
        TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
        // The surface texture uses nearest filtering and no mipmaps. The cloud texture below uses
        // repeat wrapping and mipmaps, so it can tile and still be minified.
        param.magFilter = Texture.TextureFilter.Nearest;
        param.minFilter = Texture.TextureFilter.Nearest;
        assetManager.load(diffuseTexture, Texture.class, param);
        TextureLoader.TextureParameter param_clouds = new TextureLoader.TextureParameter();
        param_clouds.wrapU = Texture.TextureWrap.Repeat;
        param_clouds.wrapV = Texture.TextureWrap.Repeat;
        param_clouds.genMipMaps = true;
        param_clouds.magFilter = Texture.TextureFilter.Linear;
        param_clouds.minFilter = Texture.TextureFilter.MipMapNearestNearest;
        assetManager.load(cloudsDiffuseTexture, Texture.class, param_clouds);
    }

    /**
     * Releases the two textures requested in loadAssets, after the base class has released its
     * own.
     */
    public void unloadAssets() {
        super.unloadAssets();
        assetManager.unload(diffuseTexture);
        assetManager.unload(cloudsDiffuseTexture);
    }

    /**
     * When all assets are reloaded
     */
    public void onAssetsReloaded() {
        super.onAssetsReloaded();
        // Materials hold references to Texture objects, so the reloaded textures must be set on
        // them again.
        assignAssets();
    }

    /**
     * Sets the planet texture as the planet's diffuse and the cloud texture as the cloud shell's
     * diffuse. The cloud texture is then reused as the planet's ambient texture and as the normal
     * texture of both instances.
     */
    private void assignAssets() {
        modelInstance.materials.get(0).set(TextureAttribute.createDiffuse(assetManager.get(diffuseTexture, Texture.class)));
        // Clouds
        Texture cloudsTexture = assetManager.get(cloudsDiffuseTexture, Texture.class);
        cloudsModelInstance.materials.get(0).set(TextureAttribute.createDiffuse(cloudsTexture));
        // This one attribute object is set on both materials, so the planet and the clouds use the
        // same normal texture.
        TextureAttribute normalTextureAttribute = new TextureAttribute(TextureAttribute.Normal, cloudsTexture);
        cloudsModelInstance.materials.get(0).set(normalTextureAttribute);
        modelInstance.materials.get(0).set(TextureAttribute.createAmbient(cloudsTexture));
        modelInstance.materials.get(0).set(normalTextureAttribute);
    }

    /**
     * Create graphical state
     */
    public void create() {
        // The material starts empty; its attributes are added per instance after the instances
        // exist.
        Material material = new Material();
        ModelBuilder modelBuilder = new ModelBuilder();
        // Sphere 6 units across on every axis (radius 3) with 32 by 32 divisions.
        model = modelBuilder.createSphere(
                6,
                6,
                6,
                32,
                32,
               material,
                VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorPacked | VertexAttributes.Usage.Normal | VertexAttributes.Usage.TextureCoordinates
        );
        modelInstance = new ModelInstance(model);
        // Translating by zero leaves the identity transform unchanged, so the planet starts at the
        // origin.
        modelInstance.transform.translate(0, 0, 0);
        modelInstance.materials.get(0).set(FloatAttribute.createShininess(10f));
        // Clouds
        cloudsModelInstance = new ModelInstance(model);
        // A scale of 1.02 makes the cloud shell's radius 3 × 1.02 = 3.06, just outside the
        // planet's surface at radius 3. The blending attribute lets the planet show through the
        // clouds.
        cloudsModelInstance.transform.scale(1.02f, 1.02f, 1.02f);
        cloudsModelInstance.materials.get(0).set(new BlendingAttribute());
        // The same WaterAttribute instance is set on both materials, so any change to
        // waterAttribute affects the planet and the clouds together.
        waterAttribute = new WaterAttribute(WaterAttribute.Type, 0.023f, 0f, -0.008f, 2f);
        cloudsModelInstance.materials.get(0).set(waterAttribute);
        modelInstance.materials.get(0).set(waterAttribute);
        // Atmosphere
        atmosphereEntity.atmosphereInnerRadius = 3f;
        atmosphereEntity.atmosphereThickness = 0.5f;
        atmosphereEntity.create();
        atmosphereEntity.atmosphereAttribute.ph_ray = 0.03f;
        atmosphereEntity.atmosphereAttribute.k_mie.set(21f, 21f, 21f);
        atmosphereEntity.atmosphereAttribute.ph_mie = 0.02f;
        atmosphereEntity.atmosphereAttribute.k_ray.set(30f, 30f, 40f);
        atmosphereEntity.atmosphereAttribute.k_mie_ex = 3f;
        // The lens-flare intersectable is centred on defaultPosition and uses the planet's
        // transform. Its radius is the cloud scale times 3, that is 1.02 × 3 = 3.06, the radius of
        // the cloud shell.
        intersectables.add(new LensFlare.Intersectable(
                defaultPosition,
                cloudsModelInstance.transform.getScaleX() * 3f,
                modelInstance.transform
        ));
        // Textures are bound before super.create(), so create needs every asset already loaded.
        assignAssets();
        super.create();
    }

    public void render() {
        // Both render overloads draw nothing before creation or while visible is false.
        if (!isCreated()) {
            return;
        }
        if(!visible){
            return;
        }
        // The planet is drawn first and the clouds over it, with the atmosphere last.
        modelBatch.render(modelInstance, environment);
        modelBatch.render(cloudsModelInstance, environment);
        atmosphereEntity.render();
    }

    /**
     * Draws into the batch the caller passes in, which hides the modelBatch field here. The same
     * batch is passed on to the atmosphere.
     */
    public void render(ModelBatch modelBatch) {
        if (!isCreated()) {
            return;
        }
        if(!visible){
            return;
        }
        modelBatch.render(modelInstance, environment);
        modelBatch.render(cloudsModelInstance, environment);
        atmosphereEntity.render(modelBatch);
    }

    public void dispose() {
        // Does nothing if create never ran. Otherwise the base class releases its resources first,
        // then the atmosphere.
        if (!isCreated()) return;
        super.dispose();
        atmosphereEntity.dispose();
    }

    public void animate(float delta) {
        if (!isCreated()) {
            return;
        }
        // Matrix4.rotate takes degrees and normalises the axis, so the spin is about -Y at 2° per
        // second. At 60 fps, delta ≈ 0.0167 gives about 0.033° per frame. The clouds get the same
        // angle, so they stay aligned with the surface.
        modelInstance.transform.rotate(rotation, delta*2f);
        cloudsModelInstance.transform.rotate(rotation, delta*2f);
    }

    public void animateAway(float away){
        super.animateAway(away);
        // setTranslation replaces only the translation of the cloud transform and keeps its 1.02
        // scale and its accumulated rotation. For example, defaultPosition (0,0,0) with away = 2
        // places the clouds at (2,2,2).
        cloudsModelInstance.transform.setTranslation(
                defaultPosition.x + away,
                defaultPosition.y + away,
                defaultPosition.z + away
        );
        // The atmosphere is moved by the same amount, so it stays around the planet.
        atmosphereEntity.animateAway(away);
    }

    @Override
    public void initializeSunAndStars(SunEntity sunEntity, SkyboxEntity skyboxEntity) {
        // Positions the sun with the values 177.4 and -9 and the vector (0.9, 0.9, 0.9). The
        // skybox argument is not used here.
        sunEntity.reposition(177.4f, -9f, new Vector3(.9f, .9f, .9f));
    }

    @Override
    public String getKey() {
        // Returns the fixed key "venus".
        return "venus";
    }
}
