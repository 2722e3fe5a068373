package com.elrolia.wallpaper.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

/**
 * One flare sprite, centred on position. Its width is scale times the shorter screen side and its
 * height follows the region's aspect ratio. It draws with the batch's colour.
 */
public class TextureRegionLensFlare implements Resizable {

    public final Vector2 position = new Vector2();
    private final TextureRegion textureRegion;
    private final float scale;
    private float width;
    private float height;

    public TextureRegionLensFlare(TextureRegion textureRegion, float scale) {
        this.textureRegion = textureRegion;
        this.scale = scale;
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    public void render(SpriteBatch spriteBatch) {
        spriteBatch.draw(textureRegion, position.x - width / 2, position.y - height / 2, width, height);
    }

    @Override
    public void resize(int width, int height) {
        this.width = scale * Math.min(width, height);
        this.height = this.width * textureRegion.getRegionHeight() / textureRegion.getRegionWidth();
    }
}
