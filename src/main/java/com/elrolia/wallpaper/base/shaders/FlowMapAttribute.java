package com.elrolia.wallpaper.base.shaders;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.math.Vector2;

/**
 * Moves the diffuse texture along the flow vectors read from the material's normal texture
 * (red and green). flowParameters.x is the flow cycles per second, flowParameters.y how far one
 * cycle moves the texture coordinates (negative reverses the flow).
 */
public class FlowMapAttribute extends Attribute {
    public final static String Alias = "flowMap";
    public final static long Type = register(Alias);

    public final Vector2 flowParameters = new Vector2();

    public FlowMapAttribute(long type, float speed, float strength) {
        super(type);
        flowParameters.set(speed, strength);
    }

    @Override
    public Attribute copy() {
        return new FlowMapAttribute(type, flowParameters.x, flowParameters.y);
    }

    @Override
    public int compareTo(Attribute o) {
        return (int) (type - o.type);
    }
}
