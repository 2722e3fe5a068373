/*
 * Moves a moon along a tilted orbit around the origin while spinning it about its own Y axis. The
 * public orbit and rotation fields are multiplied by the dynamic factors from setSettings, and
 * recalculate stores the products in the final fields that animate reads each frame. create runs
 * recalculate, and setSettings runs it again once the entity is created; changing the public
 * fields alone has no effect on motion until recalculate is called.
 */
package com.elrolia.wallpaper.space.entities;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.LensFlare;
import com.elrolia.wallpaper.base.animations.Animatable;

/**
 * This is a base class for all satellites (moons).
 * It defines the current position, rotation speed and orbit speed of the object.
 */
public abstract class SatelliteEntity extends AstronomicalEntity implements Animatable {
    private LensFlare.Intersectable intersectable;
    private float orbitHeight;

    public float orbitCurrentRotation = 0f;
    public float orbitDistance = 7f;
    public float orbitSpeed = 2f;
    public float orbitObliquityDeg = 0f;

    public float rotationSpeed = 2f;

    private float dynamicDistance = 1f;
    private float dynamicSpeed = 1f;

    private float finalDistance = 0f;
    private float finalRotationSpeed = 0f;
    private float finalOrbitSpeed = 0f;

    protected SatelliteEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment) {
        super(assetManager, modelBatch, environment);
    }

    public void create() {
        super.create();
        recalculate();
    }

    public void animate(float deltaTime) {
        if (!enabled || !isCreated()) return;

        // The angle advances by speed times seconds; at 359 with speed 2 and delta 1 it becomes
        // 361 % 360 = 1.
        orbitCurrentRotation = (orbitCurrentRotation + finalOrbitSpeed * deltaTime) % 360; // The stored angle is kept below 360 degrees
        float sinOrbitRotation = MathUtils.sinDeg(orbitCurrentRotation);

        modelInstance.transform.setTranslation(0, 0, 0);
        modelInstance.transform.rotate(Vector3.Y, deltaTime * finalRotationSpeed);

        // Y follows the same sine as X, scaled by orbitHeight, so the orbit plane tilts about the
        // Z axis while Z takes the cosine.
        defaultPosition.set(finalDistance * sinOrbitRotation, orbitHeight * sinOrbitRotation, finalDistance * MathUtils.cosDeg(orbitCurrentRotation));
        modelInstance.transform.setTranslation(defaultPosition);
    }

    public float getDistance() {
        return finalDistance;
    }

    public float getOrbitSpeed() {
        return finalOrbitSpeed;
    }

    public float getRotationSpeed() {
        return finalRotationSpeed;
    }

    public void recalculate() {
        finalDistance = orbitDistance * dynamicDistance;
        finalRotationSpeed = rotationSpeed * dynamicSpeed;
        finalOrbitSpeed = orbitSpeed * dynamicSpeed;

        // orbitHeight is the distance times the tangent of the obliquity; with distance 7 and 45
        // degrees it is 7, so the moon reaches y = 7 where the sine is 1.
        orbitHeight = finalDistance * (MathUtils.sinDeg(orbitObliquityDeg) / MathUtils.cosDeg(orbitObliquityDeg));
    }

    public void setSettings(float dynamicDistance, float dynamicSize, float dynamicSpeed) {
        this.dynamicDistance = dynamicDistance;
        this.dynamicSpeed = dynamicSpeed;

        // Before create there is no model instance, so only the distance and speed factors are
        // stored for create's recalculate to use.
        if(!isCreated()) return;

        modelInstance.nodes.get(0).scale.set(dynamicSize, dynamicSize, dynamicSize);
        modelInstance.calculateTransforms();

        recalculate();
    }

    public LensFlare.Intersectable getIntersectable() {
        // Built lazily on the first call; the X scale is read once at that moment, so later
        // setSettings sizes do not change the radius value passed here.
        if(intersectable == null) {
            intersectable = new LensFlare.Intersectable(
                new Vector3(),
                modelInstance.transform.getScaleX(),
                modelInstance.transform
            );
        }
        return intersectable;
    }
}
