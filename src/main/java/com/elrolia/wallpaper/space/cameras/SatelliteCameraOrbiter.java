/*
 * Keeps the camera circling the origin in step with one satellite, just outside its orbit.
 * followSattelite copies the satellite's angle, distance, speed and tilt, derives the orbit height
 * and the parallax limits, and computes a pose. animate then advances the angle each frame. While
 * animateAwayStarted is set, poses go to a scratch camera and into the base class's cameraInitial
 * fields instead of the live camera. Zoom, distance settings, planet switches and satellite
 * configuration keys all re-run followSattelite on the last satellite.
 */
package com.elrolia.wallpaper.space.cameras;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.elrolia.wallpaper.base.parallax.ParallaxCameraController;
import com.elrolia.wallpaper.space.PlanetSwitcher;
import com.elrolia.wallpaper.space.entities.HasSatellitesInterface;
import com.elrolia.wallpaper.space.entities.PlanetEntity;
import com.elrolia.wallpaper.space.entities.SatelliteEntity;
import com.elrolia.wallpaper.space.entities.SunEntity;

public class SatelliteCameraOrbiter extends CameraOrbiter implements PlanetSwitcher.PlanetSwitchListener {

    protected float orbitCurrentRotation = 0f;
    protected float orbitDistance = 10f;
    protected float orbitSpeed = 2f;
    protected float orbitObliquityDeg = 0f;
    protected float rotationSpeed = 0f;

    private float verticalOffset = 1f;
    private float horizontalOffset = 5f;
    private float orbitDistanceOffset = 2.5f;
    private float zoomSpeed = 2.5f;
    private float orbitHeight;

    private Vector3 tmpVec3 = new Vector3();

    /**
     * Receives computed poses while the away animation runs, so the live camera is left untouched.
     */
    private Camera tempDestinationCamera = new PerspectiveCamera();

    /**
     * Null until the first follow; until then zoom, distance and configuration changes leave the
     * orbit as it is.
     */
    private SatelliteEntity lastFollowedSatelliteEntity;

    public SatelliteCameraOrbiter(PerspectiveCamera cam, ParallaxCameraController parallaxCameraController, SunEntity sun) {
        super(cam, parallaxCameraController, sun);
    }

    public void followSattelite(SatelliteEntity satelliteEntity) {
        this.lastFollowedSatelliteEntity = satelliteEntity;

        orbitCurrentRotation = satelliteEntity.orbitCurrentRotation;
        // The offset keeps the camera outside the satellite's orbit: a distance of 10 with the
        // "near" offset of 2.5 gives 12.5.
        orbitDistance = satelliteEntity.getDistance() + orbitDistanceOffset;
        orbitSpeed = satelliteEntity.getOrbitSpeed();
        orbitObliquityDeg = satelliteEntity.orbitObliquityDeg;
        rotationSpeed = satelliteEntity.getRotationSpeed();

        // Height is orbitDistance times tan(obliquity): 12.5 at 45 degrees gives 12.5, and 0
        // degrees gives a flat orbit.
        orbitHeight = orbitDistance * (MathUtils.sinDeg(orbitObliquityDeg) / MathUtils.cosDeg(orbitObliquityDeg));

        setMaxMovementToController();

        // A zero delta places the pose at the copied angle without advancing it, and writes it to
        // the scratch camera and the cameraInitial fields.
        animateCameraMovement(0f, true);

        // Without a running away animation, the live camera's pose overwrites what the line above
        // stored.
        if (! animateAwayStarted) {
            cameraInitialPos.set(cam.position);
            cameraInitialDir.set(cam.direction);
            cameraInitialUp.set(cam.up);
        }
    }

    private void setMaxMovementToController() {
        float maxCameraTilt = 25f;
        // Limits parallax to 25 degrees of tilt as seen from the orbit: 12.5 times tan(25) is
        // about 5.83, so the controller gets about 2.91 and 11.66.
        float maxDistance = orbitDistance * MathUtils.sinDeg(maxCameraTilt) / MathUtils.cosDeg(maxCameraTilt);

        parallaxCameraController.setMaxMovement(maxDistance / 2, maxDistance * 2);
    }

    @Override
    public void animate(float delta)
    {
        this.animateCameraMovement(delta, animateAwayStarted);
    }

    private void animateCameraMovement(final float delta, boolean animateTempCamera)
    {
        // The stored angle is wrapped, so it keeps its float precision however long it runs.
        orbitCurrentRotation = (orbitCurrentRotation + orbitSpeed * delta) % 360;

        // Horizontal parallax (totalYMovement) turns the camera along the orbit. x and y share the
        // sine, so the height rises and falls in phase with x.
        float sinus = MathUtils.sinDeg(orbitCurrentRotation + parallaxCameraController.totalYMovement);

        Camera activeCamera = cam;
        if (animateTempCamera) {
            activeCamera = tempDestinationCamera;
        }

        // At angle 90 without parallax the camera sits at (orbitDistance, orbitHeight +
        // verticalOffset, 0). At angle 0 it sits at (0, verticalOffset, orbitDistance).
        activeCamera.position.set(
                orbitDistance * sinus,
                orbitHeight * sinus - parallaxCameraController.totalXMovement + verticalOffset,
                orbitDistance * MathUtils.cosDeg(orbitCurrentRotation + parallaxCameraController.totalYMovement)
        );

        activeCamera.lookAt(0f, 0f, 0f);

        // Rotate to align horizontally on screen.
        activeCamera.up.set(Vector3.Y);

        // Shift the camera sideways relative to its viewing direction.
        tmpVec3.set(activeCamera.direction).crs(activeCamera.up).nor().scl(horizontalOffset);
        // Direction crossed with the Y up vector gives the camera's sideways axis; with a
        // horizontalOffset of 0.3 the camera slides 0.3 units along it.
        activeCamera.position.add(tmpVec3);
        // Re-aims the camera, since the shift moved it off its line to the origin.
        activeCamera.lookAt(0f, 0f, 0f);

        // The scratch camera is not updated; only its position, direction and up are kept, as the
        // away animation's start pose.
        if (!animateTempCamera) {
            activeCamera.update(true);
        } else {
            cameraInitialPos.set(activeCamera.position);
            cameraInitialDir.set(activeCamera.direction);
            cameraInitialUp.set(activeCamera.up);
        }
    }

    @Override
    public void setCameraDistanceSetting(String value) {
        // Values other than "near" and "far", including "zoom", take the middle offsets.
        if (value.equals("near")) {
            orbitDistanceOffset = 2.5f;
            horizontalOffset = 0.3f;
            verticalOffset = 1f;
        } else if (value.equals("far")) {
            orbitDistanceOffset = 5f;
            horizontalOffset = 0.5f;
            verticalOffset = 3f;
        } else {
            orbitDistanceOffset = 3.5f;
            horizontalOffset = 0.5f;
            verticalOffset = 1f;
        }

        // orbitDistance is only computed in followSattelite, so the new offsets need a re-follow.
        if (lastFollowedSatelliteEntity != null) {
            followSattelite(lastFollowedSatelliteEntity);
        }

        if (value.equals("zoom")) {
            reapplyZoom();
        }
    }

    @Override
    public void onPlanetSwitcherCreated() {

    }

    @Override
    public void onPlanetSwitch(PlanetEntity newPlanet) {
        // Planets without satellites share the fallback satellite, which is recalculated before it
        // is followed.
        if (newPlanet instanceof HasSatellitesInterface) {
            SatelliteEntity satelliteEntity = ((HasSatellitesInterface)newPlanet).getDefaultSatellite();
            followSattelite(satelliteEntity);
        } else {
            SatelliteEntity satelliteEntity = HasSatellitesInterface.fallbackSatellite;
            satelliteEntity.recalculate();
            followSattelite(satelliteEntity);
        }
    }

    @Override
    public void onPlanetSwitchProgress(float progress) {

    }

    @Override
    public void onPlanetSwitchStarted(PlanetEntity newPlanet) {
        this.onPlanetSwitch(newPlanet);
    }

    @Override
    public void onPlanetSwitchEnded(PlanetEntity oldPlanet) {

    }

    @Override
    public void softReset() {

    }

    @Override
    protected void pinchZoom(float zoomAmount) {
        // A positive amount moves the camera in: with a speed of 2.5, an amount of 0.2 lowers the
        // offset by 0.5.
        orbitDistanceOffset -= zoomAmount * zoomSpeed;

        if (lastFollowedSatelliteEntity != null) {
            followSattelite(lastFollowedSatelliteEntity);
        }
    }

    @Override
    protected float limitZoomAmount(float zumAmount) {
        // Each step is held to plus or minus 0.52, so one pinch changes orbitDistanceOffset by at
        // most 1.3.
        return MathUtils.clamp(zumAmount, -1.3f / zoomSpeed, 1.3f / zoomSpeed );
    }

    @Override
    protected void updateGyroStrength(String gryoStrength) {
        float horizontalSpeed = 0.15f;
        float verticalSpeed = 0.15f;

        if (gryoStrength.equals("low")) {
            horizontalSpeed = 0.05f;
            verticalSpeed = 0.05f;
        } else if (gryoStrength.equals("high")) {
            horizontalSpeed = 0.3f;
            verticalSpeed = 0.3f;
        }

        // Strengths other than "low" and "high" keep 0.15, which becomes 0.125 horizontally and
        // 0.42 vertically.
        parallaxCameraController.setSpeed(horizontalSpeed / 1.2f, verticalSpeed * 2.8f);

        setMaxMovementToController();
    }

    @Override
    public void onConfigurationChange(String key, Boolean value) {
        super.onConfigurationChange(key, value);

        // A matching satellite toggle re-follows the last satellite, so its current values are
        // read again.
        Array<String> setting_keys = new Array<>(new String[]{
            "earth_moon",

            "mars_phobos",
            "mars_deimos",

            "jupiter_io",
            "jupiter_europa",
            "jupiter_ganymede",
            "jupiter_callisto",

            "pluto_charon"
        });

        if (setting_keys.contains(key, false)) {
            if (lastFollowedSatelliteEntity != null) {
                followSattelite(lastFollowedSatelliteEntity);
            }
        }
    }

    @Override
    public void onConfigurationChange(String key, String value) {
        super.onConfigurationChange(key, value);

        // Distance and speed keys; a re-follow reads the satellite's new distance and speed.
        Array<String> setting_keys = new Array<>(new String[]{
                "earth_moon_distance",
                "earth_moon_speed",

                "mars_moons_distance",
                "mars_moons_speed",

                "jupiter_moons_distance",
                "jupiter_moons_speed",

                "pluto_charon_distance",
                "pluto_charon_speed"
        });

        if (setting_keys.contains(key, false)) {
            if (lastFollowedSatelliteEntity != null) {
                followSattelite(lastFollowedSatelliteEntity);
            }
        }
    }

}
