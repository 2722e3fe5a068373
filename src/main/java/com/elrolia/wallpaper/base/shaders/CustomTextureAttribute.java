package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

/**
 * Adds a detail texture, laid over the diffuse texture by its alpha and shifted by offsetU.
 */
public class CustomTextureAttribute extends TextureAttribute {
    public final static String DetailAlias = "detailTexture";
    public final static long Detail = register(DetailAlias);

    static {
        Mask |= Detail;
    }

    public CustomTextureAttribute(long type, Texture texture) {
        super(type, texture);
    }

    public static CustomTextureAttribute createDetail(Texture texture) {
        return new CustomTextureAttribute(Detail, texture);
    }
}
