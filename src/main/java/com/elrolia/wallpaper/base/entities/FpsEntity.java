/*
 * Measures frame rate from animate's delta and draws the current and rolling-average values as
 * text through its own SpriteBatch, apart from the scene's ModelBatch; nothing is measured or
 * drawn until create has loaded the font.
 */
package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.elrolia.wallpaper.base.animations.Animatable;

public class FpsEntity implements BaseEntity, Animatable {

	private float averageFPS;
	private float currentFPS;

	/**
	 * Ring buffer of the last 60 frame times; slots not yet written stay 0, so the average reads
	 * high during the first 60 frames.
	 */
	private float[] fpsAverages = new float[60];
	private int fpsAveragesLastPos = 0;

    private BitmapFont font;
    private SpriteBatch spriteBatch;
    private boolean created = false;

    @Override
    public void loadAssets() {

    }

    @Override
    public void create() {
        font = new BitmapFont(Gdx.files.internal("fonts/sans13.fnt"),Gdx.files.internal("fonts/sans13.png"), false);
        spriteBatch = new SpriteBatch();
        created = true;
    }

    @Override
    public boolean isCreated() {
        return created;
    }

    @Override
	public void animate(float delta) {
        if (!created) return;
		fpsAverages[fpsAveragesLastPos++] = delta;
		if (fpsAveragesLastPos == fpsAverages.length) {
			fpsAveragesLastPos = 0;
		}
		float sum = 0;
		for (float lagTime : fpsAverages) {
			sum += lagTime;
		}
		// Average FPS is the reciprocal of the mean frame time: 60 entries of 1/30 s sum to 2, a
		// mean of 1/30, giving 30.
		averageFPS = 1 / (sum / fpsAverages.length);
		currentFPS = 1 / delta;
	}

	@Override
	public void render() {
	    if (!created) return;
		spriteBatch.begin();
		font.getData().setScale(3f);
		font.draw(spriteBatch, "FPS: " + currentFPS + "\nAVG FPS: " + averageFPS, 100, 400);
		spriteBatch.end();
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

    public float getAverageFPS() {
		return averageFPS;
	}

    @Override
    public void dispose() {
        if (!created) return;
        font.dispose();
        spriteBatch.dispose();
    }
}
