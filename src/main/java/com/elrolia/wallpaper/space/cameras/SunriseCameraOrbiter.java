package com.elrolia.wallpaper.space.cameras;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.parallax.ParallaxCameraController;
import com.elrolia.wallpaper.space.entities.SunEntity;

/**
 * Same placement as the sunset camera, with the rotation around the sun-to-origin axis shifted
 * back by position degrees.
 */
public class SunriseCameraOrbiter extends SunsetCameraOrbiter {

    /**
     * Degrees subtracted from the edge-point angle.
     */
    private final float position = 140f;

    public SunriseCameraOrbiter(PerspectiveCamera cam, ParallaxCameraController parallaxCameraController, SunEntity sun) {
        super(cam, parallaxCameraController, sun);
    }

    @Override
    public void move(float x, float y) {
        super.move(x, y);
    }

    @Override
    protected Vector3 getMoveToPosition(float edgePoint, float displacement, float distance, Vector3 planetPosition)
    {
        Vector3 originPointForRotation = new Vector3().sub(planetPosition); // Points from the sun position to the origin.

        // Guess 0f, 0f, 1f is the best rotation axis to get a desired effect.
        Vector3 focusPoint = originPointForRotation
            .cpy()
            .crs(new Vector3(0f, 0f, 1f))
            .nor()
            .rotate(originPointForRotation, edgePoint * 360f - position)
            .scl(displacement)
        ;

        setParallaxFocusPoint(focusPoint);
        instance2.transform.setToTranslation(focusPoint);

        tmpVec3.set(focusPoint)
            // Position camera on the imaginary line and rotate planet to set the direction.
            .sub(planetPosition)
            .scl(distance)
            .add(planetPosition)
        ;

        instance.transform.setToTranslation(tmpVec3);

        // Returns the shared tmpVec3, so callers must copy it before the next call.
        return tmpVec3;
    }
}
