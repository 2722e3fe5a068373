package com.elrolia.wallpaper.space.entities;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.SphereShapeBuilder;
import com.elrolia.wallpaper.base.shaders.AtmosphereAttribute;

public class AtmosphereEntity extends AstronomicalEntity {

    public AtmosphereAttribute atmosphereAttribute;
    /**
     * The radius and the thickness must be set before create(). Afterwards they are not read
     * again.
     */
    public float atmosphereInnerRadius = 3f;
    public float atmosphereThickness = 0.5f;

    public AtmosphereEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
        super(assetManager, modelBatch, environment);
    }

    @Override
    public void create() {
        // Create the atmosphere shell
        Material material = new Material();

        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.begin();
        MeshPartBuilder meshPartBuilder = modelBuilder.part("sphere", GL20.GL_TRIANGLES, Usage.Position | Usage.ColorPacked | Usage.Normal | Usage.TextureCoordinates, material);
        // SphereShapeBuilder takes full width, height and depth, so the sum is doubled. The
        // defaults give (3 + 0.5) * 2 = 7, a shell of radius 3.5.
        final float size = (atmosphereInnerRadius + atmosphereThickness) * 2f;
        SphereShapeBuilder.build(meshPartBuilder, size, size, size, 32, 32);
        model = modelBuilder.end();
        modelInstance = new ModelInstance(model);
        modelInstance.transform.translate(0, 0, 0);

        // Build the atmosphere attribute
        atmosphereAttribute = new AtmosphereAttribute(AtmosphereAttribute.Type);
        // The mesh uses the radius plus the thickness, but the shader attribute receives each value
        // on its own.
        atmosphereAttribute.R_INNER = atmosphereInnerRadius;
        atmosphereAttribute.RADIUS = atmosphereThickness;

        // Additive blending (ONE, ONE) adds the shell's color onto whatever is behind it.
        modelInstance.materials.get(0).set(new BlendingAttribute(GL20.GL_ONE, GL20.GL_ONE));
        modelInstance.materials.get(0).set(atmosphereAttribute);

        super.create();
    }

    /**
     * The shell is generated in code, so there are no files to queue. The parent's loading flags
     * are left untouched.
     */
    @Override
    public void loadAssets() {
    }

    /**
     * Render the atmosphere shell
     */
    @Override
    public void render() {
        if(!isCreated()) return;

        modelBatch.render(modelInstance, environment);
    }

    /**
     * Render the atmosphere shell to a custom ModelBatch
     */
    @Override
    public void render(ModelBatch modelBatch) {
        if(!isCreated()) return;

        modelBatch.render(modelInstance, environment);
    }
}
