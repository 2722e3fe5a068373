package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * Entity drawn with a shared ModelBatch and Environment, loading its assets through the given
 * AssetManager. It has no transparent pass unless a subclass adds one.
 */
public abstract class AbstractModelBaseEntity implements BaseEntity {

    protected final AssetManager assetManager;
    protected final ModelBatch modelBatch;
    protected final Environment environment;

    protected AbstractModelBaseEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
        this.assetManager = assetManager;
        this.modelBatch = modelBatch;
        this.environment = environment;
    }

    @Override
    public void renderTransparent() {

    }

    @Override
    public void renderTransparent(ModelBatch modelBatch) {

    }
}
