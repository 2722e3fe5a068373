package com.elrolia.wallpaper.base.parallax;

import com.badlogic.gdx.utils.Array;
import com.elrolia.wallpaper.base.entities.TextureRegionEntity;

/**
 * Texture entities shifted by the parallax camera's movement, each by its own fake depth.
 */
public class ParallaxTextureEntitiesContainer {

    private final Array<TextureRegionEntity> entities = new Array<>();

    public void update(float x, float y) {
        for (TextureRegionEntity entity : entities) {
            entity.setOffset(x, y);
        }
    }

    public void reset() {
        for (TextureRegionEntity entity : entities) {
            entity.resetOffset();
        }
    }
}
