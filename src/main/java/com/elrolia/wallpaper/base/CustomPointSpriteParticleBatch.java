package com.elrolia.wallpaper.base;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.particles.batches.PointSpriteParticleBatch;

/**
 * Point-sprite batch that gives the particle texture the chosen filters when it is set, e.g. by
 * the effect loader. Both default to Nearest, libGDX's texture default.
 */
public class CustomPointSpriteParticleBatch extends PointSpriteParticleBatch {

    public Texture.TextureFilter textureMinFilter = Texture.TextureFilter.Nearest;
    public Texture.TextureFilter textureMagFilter = Texture.TextureFilter.Nearest;

    @Override
    public void setTexture(Texture texture) {
        texture.setFilter(textureMinFilter, textureMagFilter);
        super.setTexture(texture);
    }
}
