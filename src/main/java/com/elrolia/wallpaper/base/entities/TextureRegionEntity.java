/*
 * Sizes and places a texture region relative to the screen: height is a fraction of screen height,
 * width follows the region's aspect ratio, and y is a fraction of screen height. A parallax
 * offset, scaled by a fake depth, builds up through setOffset and is added by the position getters
 * until resetOffset clears it.
 */
package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elrolia.wallpaper.base.Resizable;

public class TextureRegionEntity implements Resizable {

    private final float OFFSET_SCALE = 0.00055f;

    private float yPosPercent;
    private float drawHeightPercent;

    protected float drawHeight;
    protected float drawWidth;

    protected float xPos;
    protected float yPos;

    private float aspectRatio;
    private TextureRegion textureRegion;

    private float xOffset = 0f;
    private float yOffset = 0f;
    private float zFakeOffset = 0f;

    public TextureRegionEntity(
            TextureRegion textureRegion,
            float yPosPercent,
            float drawHeightPercent,
            float fakeParallaxOffset
    ) {
        this.textureRegion = textureRegion;

        this.yPosPercent = yPosPercent;
        this.aspectRatio = textureRegion.getRegionWidth() / (float)textureRegion.getRegionHeight();
        this.drawHeightPercent = drawHeightPercent;

        this.zFakeOffset = fakeParallaxOffset;

        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    public void setPaddingX(int paddingX) {
        textureRegion.setRegionX(textureRegion.getRegionX() + paddingX);
        // Trims paddingX pixels from each side: a 200-pixel-wide region with padding 10 starts 10
        // pixels later and is 180 wide, and drawWidth keeps its old value until resize runs again.
        textureRegion.setRegionWidth(textureRegion.getRegionWidth() - paddingX*2);
        aspectRatio = textureRegion.getRegionWidth() / (float)textureRegion.getRegionHeight();
    }

    @Override
    public void resize(int width, int height) {
        // Reads the current Gdx.graphics height rather than the arguments; a 200 by 100 region at
        // drawHeightPercent 0.25 on a 1920-pixel-high screen draws 480 high and 960 wide.
        this.drawHeight = drawHeightPercent * Gdx.graphics.getHeight();
        this.drawWidth = drawHeight * aspectRatio;

        this.yPos = yPosPercent * Gdx.graphics.getHeight();
    }

    public TextureRegion getTextureRegion() {
        return textureRegion;
    }

    public float getxPos() {
        return xPos + xOffset;
    }

    public float getyPos() {
        return yPos + yOffset;
    }

    public float getDrawHeight() {
        return drawHeight;
    }

    public float getDrawWidth() {
        return drawWidth;
    }

    public void setOffset(float x, float y) {
        // Offsets build up across calls: x 10 with fake offset 2 on a 1080-pixel-wide screen adds
        // 10 × 2 × 1080 × 0.00055 = 11.88 pixels.
        this.xOffset += x * zFakeOffset * Gdx.graphics.getWidth() * OFFSET_SCALE;
        this.yOffset += y * zFakeOffset * Gdx.graphics.getHeight() * OFFSET_SCALE;
    }

    public void resetOffset() {
        this.xOffset = 0;
        this.yOffset = 0;
    }
}
