/*
 * Builds a post-processor holding one bloom effect in create and disposes it in dispose.
 */
package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.bitfire.postprocessing.PostProcessor;
import com.bitfire.postprocessing.effects.Bloom;
import com.bitfire.postprocessing.filters.Blur;
import com.elrolia.wallpaper.base.animations.Animatable;

public class PostProcessingEntity implements BaseEntity, Animatable {

    private PostProcessor postProcessor;
    private final boolean IS_ENABLED = false;
    private boolean created = false;

    @Override
    public void loadAssets() {

    }

    @Override
    public void create() {
        postProcessor = new PostProcessor(true, false, false);
        // Bloom works at a quarter of the screen size in each direction: a 1080 by 1920 screen
        // gives 270 by 480. The size is read from Gdx.graphics when create runs, so later size
        // changes are not picked up here.
        Bloom bloom = new Bloom((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f));
        bloom.setBlurType(Blur.BlurType.Gaussian3x3);
        bloom.setSettings(new Bloom.Settings("custom", Blur.BlurType.Gaussian3x3, 1, 10f, 0.2f, 1.0f, 1.0f, 1.3f, 1.0f));
        postProcessor.addEffect(bloom);
        created = true;
    }

    @Override
    public boolean isCreated() {
        return created;
    }

    @Override
    public void animate(float delta) {
        if (!created) return;
    }

    @Override
    public void render() {
        if (!created) return;
    }

    @Override
    public void render(ModelBatch modelBatch) {

    }

    @Override
    public void renderTransparent() {

    }

    @Override
    public void renderTransparent(ModelBatch modelBatch) {

    }

    @Override
    public void dispose() {
        // Guarded because postProcessor is null until create has run.
        if (!created) return;
        postProcessor.dispose();
    }

    public void resize() {
    }

    public void resume() {
        if (!created) return;
    }

    public void capture() {
        if (!created) return;
    }
}
