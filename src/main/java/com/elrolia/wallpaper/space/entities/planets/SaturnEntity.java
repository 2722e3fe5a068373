/*
 * Builds Saturn for the space scene: a slightly flattened textured sphere, a separately loaded
 * ring model drawn over it, and two inner-class moons that are added to the parent's moon list.
 * Call loadAssets first to queue the ring model and textures on the shared AssetManager. Call
 * create only once loading has finished, because it fetches the ring model and binds the textures
 * through assignAssets. onAssetsReloaded rebinds those textures later. animate and render handle
 * the planet and rings and then hand off to the parent, and the moons read the enclosing
 * instance's saturnRotationSpeed when they are constructed.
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
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.elrolia.wallpaper.base.LensFlare;
import com.elrolia.wallpaper.base.animations.Animatable;
import com.elrolia.wallpaper.base.shaders.FlowMapAttribute;
import com.elrolia.wallpaper.space.entities.HasSatellitesInterface;
import com.elrolia.wallpaper.space.entities.PlanetWithMoonsEntity;
import com.elrolia.wallpaper.space.entities.SatelliteEntity;
import com.elrolia.wallpaper.space.entities.SkyboxEntity;
import com.elrolia.wallpaper.space.entities.SunEntity;

public class SaturnEntity
    extends PlanetWithMoonsEntity
    implements Animatable, HasSatellitesInterface {

    /**
     * Taken from the AssetManager in create rather than built with ModelBuilder like the planet
     * sphere.
     */
    private Model ringsModel;

    private ModelInstance ringsModelInstance;

    /**
     * Spin axis for both the planet and the rings; libGDX normalizes a rotation axis, so only its
     * direction matters, making this a spin about local Y.
     */
    private Vector3 rotation = new Vector3(0, 0.25f, 0);

    /**
     * Base spin rate in degrees per second: the planet uses it as is and the rings use a fifth of
     * it. Each moon copies a multiple of it in its constructor, so changing it after construction
     * does not change the moons.
     */
    private float saturnRotationSpeed = 8f;

    /**
     * The same ring model path is used by UranusEntity, which is why loading is guarded by
     * isLoaded.
     */
    private final String MODEL_FILE = "data/saturn/rings.g3db";

    public SaturnEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
        super(assetManager, modelBatch, environment);

        /* Add moons */
        moons.add(new MimasEntity(assetManager, modelBatch, environment));
        // Order matters: getDefaultSatellite returns index 1, which is this Enceladus moon.
        moons.add(new EnceladusEntity(assetManager, modelBatch, environment));
    }

    /**
     * Only queues requests; AssetManager loads asynchronously, so nothing here can be read until
     * loading completes.
     */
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
        // Surface texture uses nearest filtering with no mipmaps generated.
        parameters.magFilter = Texture.TextureFilter.Nearest;
        parameters.minFilter = Texture.TextureFilter.Nearest;
        assetManager.load("data/saturn/saturn-2k.zktx", Texture.class, parameters);

        /* Load rings diffuse texture */
        parameters = new TextureLoader.TextureParameter();
        parameters.wrapU = Texture.TextureWrap.Repeat;
        parameters.wrapV = Texture.TextureWrap.Repeat;
        parameters.magFilter = Texture.TextureFilter.Linear;
        // A mipmap min filter needs mipmaps, which genMipMaps on the next line supplies for this
        // PNG.
        parameters.minFilter = Texture.TextureFilter.MipMapLinearNearest;
        parameters.genMipMaps = true;
        assetManager.load("data/saturn/rings-512.png", Texture.class, parameters);

        /* Load rings flowmap texture */
        parameters = new TextureLoader.TextureParameter();
        parameters.wrapU = Texture.TextureWrap.Repeat;
        parameters.wrapV = Texture.TextureWrap.Repeat;
        parameters.magFilter = Texture.TextureFilter.Nearest;
        parameters.minFilter = Texture.TextureFilter.MipMapNearestNearest;
        assetManager.load("data/saturn/rings-flowmap.zktx", Texture.class, parameters);
    }

    /**
     * Releases the three textures queued in loadAssets; the ring model is left loaded.
     */
    public void unloadAssets() {
        super.unloadAssets();

        assetManager.unload("data/saturn/saturn-2k.zktx");
        assetManager.unload("data/saturn/rings-512.png");
        assetManager.unload("data/saturn/rings-flowmap.zktx");
    }

    /**
     * Texture objects may be replaced on reload, so the material attributes are reset from the
     * AssetManager.
     */
    public void onAssetsReloaded() {
        super.onAssetsReloaded();

        assignAssets();
    }

    /**
     * Requires create to have built both instances and the textures to be loaded; Material.set
     * replaces any existing attribute of the same type.
     */
    private void assignAssets() {
        /* Surface */
        modelInstance.materials.get(0).set(
            TextureAttribute.createDiffuse(assetManager.get("data/saturn/saturn-2k.zktx", Texture.class))
        );
        /* Rings */
        ringsModelInstance.materials.get(0).set(
            TextureAttribute.createDiffuse(assetManager.get("data/saturn/rings-512.png", Texture.class))
        );
        // The normal-texture slot carries the rings' flow map texture here, alongside the
        // FlowMapAttribute set in create.
        ringsModelInstance.materials.get(0).set(
            TextureAttribute.createNormal(assetManager.get("data/saturn/rings-flowmap.zktx", Texture.class))
        );
    }

    public void create() {
        /* Create Saturn */
        Material saturnMaterial = new Material();
        // Diameter 6 (radius 3) on X and Z but 5.4 on Y, flattening the poles by 10%; the ray
        // scaling below undoes this ratio.
        model = new ModelBuilder().createSphere(6f, 5.4f, 6f, 32, 32, saturnMaterial, VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal | VertexAttributes.Usage.TextureCoordinates);
        modelInstance = new ModelInstance(model);
        modelInstance.materials.get(0).remove(ColorAttribute.Diffuse);

        /* Rings */
        ringsModel = assetManager.get(MODEL_FILE, Model.class);
        // Needs loadAssets to have finished, or AssetManager.get throws for the ring model.
        ringsModelInstance = new ModelInstance(ringsModel);

        /* Render transparent rings at back first */
        ringsModelInstance.materials.get(0).set(IntAttribute.createCullFace(GL20.GL_NONE));
        
        /* No colors, let the texture show */
        ringsModelInstance.materials.get(0).remove(ColorAttribute.Diffuse);
        ringsModelInstance.materials.get(0).remove(ColorAttribute.Specular);
        ringsModelInstance.materials.get(0).remove(ColorAttribute.Ambient);
        ringsModelInstance.materials.get(0).remove(ColorAttribute.Emissive);
        ringsModelInstance.materials.get(0).remove(FloatAttribute.Shininess);

        /* Special flow map attribute for rings*/
        FlowMapAttribute shaderAttribute = new FlowMapAttribute(FlowMapAttribute.Type, 1f, 0.05f);
        // The rings get their own FlowMapAttribute instance, so its parameters are independent of
        // any other entity's.
        ringsModelInstance.materials.get(0).set(shaderAttribute);

        /* Add blending to rings */
        ringsModelInstance.materials.get(0).set(new BlendingAttribute());

        /* Intersectable sphere stretched */
        intersectables.add(new LensFlare.Intersectable(defaultPosition, 3.0f, modelInstance.transform) {
            // Reused on each call to avoid allocating a matrix per test.
            Matrix4 tmpMat4 = new Matrix4();
            @Override
            public boolean intersectWith(Ray ray) {
                // Scaling Y by 1.111111 (6 / 5.4) turns the flattened sphere into a round one of
                // radius 3, so the inherited sphere test can be used; Ray.mul changes the ray in
                // place.
                tmpMat4.setToScaling(1f, 1.111111f, 1f);

                ray.mul(tmpMat4);
                return super.intersectWith(ray);
            }
        });
       
        /* Done with rings */

        /* Assign assets */
        assignAssets();

        /* On to the parent */
        super.create();
    }

    /**
     * Skips drawing until create has run and while the entity is hidden.
     */
    public void render() {
        if (!isCreated()) {
            return;
        }

        if (!visible) {
            return;
        }

        modelBatch.render(modelInstance, environment);
        // Rings are passed without the environment, so they are drawn unlit, unlike the planet.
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
     * Moves the rings by the same offset on all three axes as the parent moves the planet, e.g.
     * offset 2 puts them at defaultPosition plus (2, 2, 2); setTranslation keeps their rotation.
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
        // skyboxEntity is not used; only the sun is repositioned for this planet.
        sun.reposition(26.7f, 4f, new Vector3(0.9f,0.9f,0.9f));
    }

    /**
     * An inner class, so each Mimas is tied to one SaturnEntity and scales its speeds by that
     * planet's spin rate.
     */
    public class MimasEntity extends SatelliteEntity {

        public MimasEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
            super(assetManager, modelBatch, environment);

            orbitCurrentRotation = 60;
            orbitDistance = 8f;
            // 8 × 1.061096 ≈ 8.49; the spin rate on rotationSpeed is set to the same value.
            orbitSpeed = SaturnEntity.this.saturnRotationSpeed * 1.06109600f;
            orbitObliquityDeg = 1.53f;

            rotationSpeed = SaturnEntity.this.saturnRotationSpeed * 1.06109600f;
        }

        public void loadAssets() {
            super.loadAssets();

            assetManager.load("data/saturn/mimas/diffuse-256.zktx", Texture.class);
        }

        public void unloadAssets() {
            super.unloadAssets();

            assetManager.unload("data/saturn/mimas/diffuse-256.zktx");
        }

        public void onAssetsReloaded() {
            super.onAssetsReloaded();

            assignAssets();
        }

        private void assignAssets() {
            modelInstance.materials.get(0).set(
                TextureAttribute.createDiffuse(assetManager.get("data/saturn/mimas/diffuse-256.zktx", Texture.class))
            );
        }

        /**
         * The parent's create runs before this moon's model exists; the sphere and textures are
         * built afterwards.
         */
        public void create() {
            super.create();

            /* Create planet */
            Material material = new Material();
            // Diameter 0.2, smaller than Enceladus at 0.25.
            model = new ModelBuilder().createSphere(0.2f, 0.2f, 0.2f, 32, 32, material, VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorPacked | VertexAttributes.Usage.Normal | VertexAttributes.Usage.TextureCoordinates);
            modelInstance = new ModelInstance(model);

            // Places the moon at the parent-provided defaultPosition before its textures are
            // bound.
            modelInstance.transform.translate(defaultPosition.x, defaultPosition.y, defaultPosition.z);
            modelInstance.materials.get(0).remove(ColorAttribute.Specular);
            modelInstance.materials.get(0).remove(FloatAttribute.Shininess);

            /* Assign assets */
            assignAssets();
        }

        /**
         * Unlike the planet, only checks that create has run and has no visibility check.
         */
        public void render() {
            if (!isCreated()) {
                return;
            }

            modelBatch.render(modelInstance, environment);
        }

        public void render(ModelBatch batch) {
            if (!isCreated()) {
                return;
            }

            batch.render(modelInstance, environment);
        }

        /**
         * Adds nothing beyond the parent's orbit and spin handling.
         */
        public void animate(float delta) {
            super.animate(delta);
        }
    }

    /**
     * An inner class tied to its SaturnEntity, with a slightly wider, slower and flat orbit
     * compared with Mimas.
     */
    public class EnceladusEntity extends SatelliteEntity {

        public EnceladusEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
            super(assetManager, modelBatch, environment);

            orbitCurrentRotation = 60;
            orbitDistance = 8.5f;
            // 8 × 0.72981083 ≈ 5.84; the spin rate is set to the same value.
            orbitSpeed = SaturnEntity.this.saturnRotationSpeed * 0.72981083f;
            orbitObliquityDeg = 0;

            rotationSpeed = SaturnEntity.this.saturnRotationSpeed * 0.72981083f;
        }

        public void loadAssets() {
            super.loadAssets();

            assetManager.load("data/saturn/enceladus/diffuse-256.zktx", Texture.class);
        }

        public void unloadAssets() {
            super.unloadAssets();

            assetManager.unload("data/saturn/enceladus/diffuse-256.zktx");
        }

        public void onAssetsReloaded() {
            super.onAssetsReloaded();

            assignAssets();
        }

        private void assignAssets() {
            modelInstance.materials.get(0).set(
                TextureAttribute.createDiffuse(assetManager.get("data/saturn/enceladus/diffuse-256.zktx", Texture.class))
            );
        }

        public void create() {
            super.create();

            /* Create planet */
            Material material = new Material();
            // Diameter 0.25.
            model = new ModelBuilder().createSphere(0.25f, 0.25f, 0.25f, 32, 32, material, VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorPacked | VertexAttributes.Usage.Normal | VertexAttributes.Usage.TextureCoordinates);
            modelInstance = new ModelInstance(model);

            modelInstance.transform.translate(defaultPosition.x, defaultPosition.y, defaultPosition.z);
            modelInstance.materials.get(0).remove(ColorAttribute.Specular);
            modelInstance.materials.get(0).remove(FloatAttribute.Shininess);

            /* Assign assets */
            assignAssets();
        }

        public void render() {
            if (!isCreated()) {
                return;
            }

            modelBatch.render(modelInstance, environment);
        }

        public void render(ModelBatch batch) {
            if (!isCreated()) {
                return;
            }

            batch.render(modelInstance, environment);
        }

        public void animate(float delta) {
            super.animate(delta);
        }
    }

    /**
     * Rotates by degrees proportional to frame time, e.g. delta 0.5 turns the planet 4° and the
     * rings 0.8°.
     */
    public void animate(float delta) {
        if (!isCreated()) {
            return;
        }

        if (!visible) {
            return;
        }

        modelInstance.transform.rotate(rotation, saturnRotationSpeed * delta);
        ringsModelInstance.transform.rotate(rotation, saturnRotationSpeed * delta * 0.2f);

        super.animate(delta);
    }

    /**
     * Index 1 is Enceladus because of the add order in the constructor.
     */
    @Override
    public SatelliteEntity getDefaultSatellite() {
        return moons.get(1);
    }

    @Override
    public String getKey() {
        return "saturn";
    }
}
