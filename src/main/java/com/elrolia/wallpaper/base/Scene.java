/*
 * Holds a scene's entities and fans each frame's work out to them. add registers an entity for
 * rendering, resizing and disposal and, unless told otherwise, queues its assets; create later
 * builds the queued entities once those assets are available. render wraps both drawing passes in
 * one ModelBatch begin/end with the given camera, while animate, resize and dispose walk their own
 * lists. Subclasses supply initialize and initializeEnvironment and may override the empty input,
 * preview, resume and offset hooks.
 */
package com.elrolia.wallpaper.base;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.elrolia.wallpaper.base.animations.Animatable;
import com.elrolia.wallpaper.base.entities.BaseEntity;

public abstract class Scene implements Animatable, Resizable, Disposable {

	private Array<BaseEntity> renderableEntities = new Array<>();
	private Array<BaseEntity> loadAssetsEntities = new Array<>();

	protected Array<Resizable> resizables = new Array<>();
    protected Array<Disposable> disposables = new Array<>();

	public Environment environment;

	/**
	 * With the flag false the entity is still drawn, resized and disposed, but its loadAssets is
	 * not called here and create() below never builds it, so the caller has to do both.
	 */
	public void add(BaseEntity baseEntity, boolean alreadyReadyForRendering) {
        renderableEntities.add(baseEntity);

		if (alreadyReadyForRendering) {
            loadAssetsEntities.add(baseEntity);
            baseEntity.loadAssets();
        }
		if (baseEntity instanceof Resizable) resizables.add((Resizable) baseEntity);
		disposables.add(baseEntity);
	}

	public void add(BaseEntity baseEntity) {
	    add(baseEntity, true);
    }

    public Array<BaseEntity> getRenderableEntities() {
        return renderableEntities;
    }

    /**
     * Takes the entity out of all four lists without disposing it, so cleanup then falls to the
     * caller.
     */
    public void remove(BaseEntity baseEntity, boolean identity) {
        renderableEntities.removeValue(baseEntity, identity);
        loadAssetsEntities.removeValue(baseEntity, identity);
        if (baseEntity instanceof Resizable) resizables.removeValue((Resizable) baseEntity, identity);
        disposables.removeValue(baseEntity, identity);
    }

	/**
	 * Every entity's opaque pass finishes before any transparent pass starts, all inside the same
	 * begin/end.
	 */
	public void render(ModelBatch modelBatch, Camera camera) {
		modelBatch.begin(camera);
		render();
		renderTransparent();
		modelBatch.end();
	}

	private void renderTransparent() {
		for (BaseEntity baseEntity : renderableEntities) {
			baseEntity.renderTransparent();
		}
	}

	private void render() {
		for (BaseEntity baseEntity : renderableEntities) {
			baseEntity.render();
		}
	}

	/**
	 * Only entities whose assets were queued in add are built, and any that already report
	 * isCreated are skipped.
	 */
	public void create() {
		for (BaseEntity baseEntity : loadAssetsEntities) {
			if (!baseEntity.isCreated()) baseEntity.create();
		}
	}

	public void attachInputProcessor(InputMultiplexer inputMultiplexer) {

	}

	public abstract void initialize(AssetManager assetManager, ModelBatch modelBatch, Camera camera);

	public abstract void initializeEnvironment();

	public void onPreviewStateChanged(boolean isPreview) {

	}

	@Override
	public void animate(float delta) {
		for (BaseEntity baseEntity : renderableEntities) {
			if (baseEntity instanceof Animatable) ((Animatable) baseEntity).animate(delta);
		}
	}

	@Override
	public void resize(int screenWidth, int screenHeight) {
		for (Resizable resizable : resizables) {
			resizable.resize(screenWidth, screenHeight);
		}
	}

	@Override
	public void dispose() {
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
	}

	public void onResume() {

	}

	public void onOffsetChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
								int xPixelOffset, int yPixelOffset) {

	}
}
