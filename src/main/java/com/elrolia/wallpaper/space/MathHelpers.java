/*
 * Converts a distance and an angle in degrees into a 2D offset, with sine on x and cosine on y.
 * For example, distance 2 at 90° gives about (2, 0).
 */
package com.elrolia.wallpaper.space;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class MathHelpers {

    public static Vector2 distanceToVector(float distance, float angle) {
        return new Vector2(
                distance * MathUtils.sinDeg(angle),
                distance * MathUtils.cosDeg(angle)
        );
    }
}
