package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Disposable;

/**
 * Anything a scene holds: assets are queued by loadAssets and used by create once loaded. The
 * no-argument render methods draw with the entity's own batch, the others with the given one.
 */
public interface BaseEntity extends Disposable {
    void loadAssets();

    void create();

    boolean isCreated();

    void render();

    void render(ModelBatch modelBatch);

    void renderTransparent();

    void renderTransparent(ModelBatch modelBatch);
}
