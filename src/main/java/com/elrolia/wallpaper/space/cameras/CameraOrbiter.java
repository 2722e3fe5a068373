/*
 * Orbits a libGDX perspective camera around the world origin from touch input, with momentum, a
 * slow steady sideways drift, a clamped vertical tilt and pinch zoom. move() and zoom() take
 * gesture input: move() adds to a velocity that animate() turns into rotations each frame and lets
 * decay. zoom() slides the camera along its view direction and keeps a running total in
 * preferences. Distance and gyro-strength settings arrive through the configuration listener
 * callbacks, which reposition the camera from its initial pose. animateAway() plays a swing-out
 * and return, and animate() does nothing until it finishes.
 */
package com.elrolia.wallpaper.space.cameras;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.BaseConfiguration;
import com.elrolia.wallpaper.base.animations.Animatable;
import com.elrolia.wallpaper.base.parallax.ParallaxCameraController;
import com.elrolia.wallpaper.space.entities.SunEntity;

/**
 * cameraInitialPos/Dir/Up are the home pose: distance changes rebuild the camera from it and
 * animateAway() returns to it. tmpV1 is scratch shared by slerp, the tilt axis and pinchZoom.
 */
public class CameraOrbiter implements Animatable, BaseConfiguration.ConfigurationChangeListener {
    private boolean isPanning;
    private final Vector3 tmpV1 = new Vector3();
    private final float cameraVerticalAbsMax = 50f;
    private final float cameraVelocityFallout = 28;
    private final float cameraVelocityFalloutWhenTouched = 192;
    private final float cameraVelocityAbsMax = 16;
    private final float cameraSpeed = 0.12f;
    private final float cameraAmbientSpeedX = 0.01f;
    protected final Vector3 cameraVelocity = new Vector3();
    protected float cameraVerticalValue = 0f;
    protected final Vector3 cameraInitialPos = new Vector3();
    protected final Vector3 cameraInitialDir = new Vector3();
    protected final Vector3 cameraInitialUp = new Vector3();
    protected float cameraDistance = 10f;
    protected String cameraDistanceSetting = "normal";
    private float zoomFactor = 7;
    private final float MAX_ZOOM = 0.25f;
    private final float MIN_ZOOM = -1.3f;
    protected float totalZoom = 0f;
    protected PerspectiveCamera cam;
    private final Vector3 focusPoint = new Vector3(0f, 0f, 0f);
    protected final ParallaxCameraController parallaxCameraController;
    protected boolean animateAwayStarted = false;
    private final SunEntity sun;
    private Vector3 directionBeforeAnimateAway = new Vector3();
    private Vector3 upBeforeAnimateAway = new Vector3();
    private Vector3 positionBeforeAnimateAway = new Vector3();
    private Vector3 furthestOutPositionAnimateAway = new Vector3();
    private Vector3 furthestInPositionAnimateAway = new Vector3();
    private float previousZoom;

    /**
     * The home pose is copied from the camera as it stands at construction.
     */
    public CameraOrbiter(PerspectiveCamera cameraRef, ParallaxCameraController parallaxCameraController, SunEntity sun) {
        this.cam = cameraRef;
        this.sun = sun;
        this.parallaxCameraController = parallaxCameraController;
        cameraInitialDir.set(cam.direction);
        cameraInitialPos.set(cam.position);
        cameraInitialUp.set(cam.up);
    }

    /**
     * progress runs from 0 to 1 and dir picks the side. The first half eases out to a point 200
     * units along the camera's right axis (direction x up), measured from the origin. The second
     * half starts on the opposite side of the home pose's right axis and eases into the home
     * position. The start pose is captured only on the first call, so one animation needs calls
     * until progress reaches 1.
     */
    public void animateAway(float progress, float dir) {
        if (!animateAwayStarted) {
            animateAwayStarted = true;
            directionBeforeAnimateAway.set(cam.direction);
            positionBeforeAnimateAway.set(cam.position);
            upBeforeAnimateAway.set(cam.up);
            furthestOutPositionAnimateAway.set(cam.direction).crs(cam.up).nor().scl(dir * 200);
        }
        furthestInPositionAnimateAway.set(cameraInitialDir).crs(cameraInitialUp).nor().scl(dir * 200 * -1);

        // Doubling maps the two halves onto 0..1 and 1..2.
        progress *= 2;
        if (progress < 1) {
            // Cubic ease-in: at progress 0.25 (doubled to 0.5) the blend is 0.125.
            float progressCalc = (float) Math.pow(progress, 3);

            cam.position.set(slerp(positionBeforeAnimateAway.x, furthestOutPositionAnimateAway.x, progressCalc),
                    slerp(positionBeforeAnimateAway.y, furthestOutPositionAnimateAway.y, progressCalc),
                    slerp(positionBeforeAnimateAway.z, furthestOutPositionAnimateAway.z, progressCalc));
            hideSunIfTooClose(sun, cam.position);
        } else {
            // Cubic ease-out: at progress 0.75 (doubled to 1.5) the blend is 1 - 0.5^3 = 0.875.
            float progressCalc = 1 - (float) Math.pow((2 - progress), 3);
            cam.position.set(slerp(furthestInPositionAnimateAway.x, cameraInitialPos.x, progressCalc),
                    slerp(furthestInPositionAnimateAway.y, cameraInitialPos.y, progressCalc),
                    slerp(furthestInPositionAnimateAway.z, cameraInitialPos.z, progressCalc));

            // Only an input of exactly 1 ends the animation here, which lets animate() run again
            // and shows the sun.
            if (progress == 2) {
                animateAwayStarted = false;
                sun.setVisible(true);
            } else {
                hideSunIfTooClose(sun, cam.position);
            }
        }
        // Orientation blends over the whole animation, since progress / 2 is the original 0..1
        // value.
        cam.direction.set(slerp(directionBeforeAnimateAway, cameraInitialDir, progress / 2));
        cam.up.set(slerp(upBeforeAnimateAway, cameraInitialUp, progress / 2));
        cam.update(true);
    }

    /**
     * The sun is hidden while the camera is within 20 units of it.
     */
    private void hideSunIfTooClose(SunEntity sun, Vector3 position) {
        if (sun.getPosition().dst(position) < 20) {
            sun.setVisible(false);
        } else {
            sun.setVisible(true);
        }
    }

    /**
     * The result is the shared tmpV1, so copy it before the next slerp or any other use of tmpV1.
     */
    public Vector3 slerp(Vector3 start, Vector3 end, float alpha) {
        tmpV1.set(start);
        tmpV1.slerp(end, alpha);
        return tmpV1;
    }

    /**
     * Straight linear blend: alpha 0 gives start and alpha 1 gives end.
     */
    public float slerp(float start, float end, float alpha) {
        float invAlpha = (1 - alpha);
        return start * invAlpha + end * alpha;
    }

    /**
     * Rotation amounts are degrees per frame and are not scaled by delta; only the decay of the
     * velocity uses delta.
     */
    public void animate(float delta) {
        if (animateAwayStarted)
            return;
        boolean didAnything = false;
        if (cameraVelocity.x != 0 || getCameraAmbientSpeedX() != 0) {
            // The ambient speed keeps this branch running even when velocity is zero, so the
            // camera drifts around the Y axis every frame.
            cam.rotateAround(focusPoint, Vector3.Y, cameraVelocity.x * -0.75f + getCameraAmbientSpeedX());
            cameraVelocity.x = fallToZero(cameraVelocity.x, delta);
            didAnything = true;
        }

        // cameraVerticalValue holds the total tilt and is kept within plus or minus 50. For
        // example, at 45 with velocity.y -10, toTravel is 7.5. 52.5 exceeds 50, so toTravel
        // becomes 5 and the value becomes 50.
        if (cameraVelocity.y != 0) {
            float toTravel = cameraVelocity.y * -0.75f;
            if (Math.abs(cameraVerticalValue + toTravel) > cameraVerticalAbsMax) {
                // The sign of the current value picks the bound, so the overshoot is cut to
                // exactly reach that limit.
                if (cameraVerticalValue > 0) {
                    toTravel = cameraVerticalAbsMax - cameraVerticalValue;
                    cameraVerticalValue = cameraVerticalAbsMax;
                } else {
                    toTravel = -cameraVerticalAbsMax - cameraVerticalValue;
                    cameraVerticalValue = -cameraVerticalAbsMax;
                }
            } else {
                cameraVerticalValue += toTravel;
            }
            // At a bound toTravel becomes 0 and the rotation is skipped.
            if (Math.abs(toTravel) > 0.01) {
                // horizontal axis perpendicular to the view direction
                tmpV1.set(cam.direction).crs(cam.up).y = 0;
                cam.rotateAround(focusPoint, tmpV1.nor(), toTravel);
                didAnything = true;
            }
            cameraVelocity.y = fallToZero(cameraVelocity.y, delta);
        }
        if (didAnything) {
            cam.update(false);
        }
    }

    /**
     * Momentum decays linearly toward zero without overshooting, at 28 per second, or 192 while a
     * finger is panning. For example, value 5 with delta 0.016 becomes 4.552, or 1.928 while
     * panning.
     */
    private float fallToZero(float value, float delta) {
        if (isPanning) {
            if (value > 0) {
                value = Math.max(value - (delta * cameraVelocityFalloutWhenTouched), 0);
            }
            if (value < 0) {
                value = Math.min(value + (delta * cameraVelocityFalloutWhenTouched), 0);
            }
        } else {
            if (value > 0) {
                value = Math.max(value - (delta * cameraVelocityFallout), 0);
            }
            if (value < 0) {
                value = Math.min(value + (delta * cameraVelocityFallout), 0);
            }
        }
        return value;
    }

    public boolean isPanning() {
        return isPanning;
    }

    public void setPanning(boolean panning) {
        isPanning = panning;
    }

    /**
     * Deltas add to the velocity scaled by 0.12 and each axis is clamped to plus or minus 16, so x
     * = 100 adds 12.
     */
    public void move(float x, float y) {
        cameraVelocity.x += x * cameraSpeed;
        cameraVelocity.x = MathUtils.clamp(cameraVelocity.x, -cameraVelocityAbsMax, cameraVelocityAbsMax);
        cameraVelocity.y += y * cameraSpeed;
        cameraVelocity.y = MathUtils.clamp(cameraVelocity.y, -cameraVelocityAbsMax, cameraVelocityAbsMax);
    }

    /**
     * Arguments are the pinch's starting and current finger spacing. previousZoom holds the
     * gesture delta seen so far, so amount is only the new part since the last call. touchDown()
     * must clear it at each gesture start.
     */
    public boolean zoom(float initialDistance, float distance) {
        float amount = distance - initialDistance;
        amount -= previousZoom;
        previousZoom = distance - initialDistance;
        float w = Gdx.graphics.getWidth();
        // Zoom is normalised by the smaller screen side.
        float zoomScalingFactor = w;
        float h = Gdx.graphics.getHeight();
        if (w > h) {
            zoomScalingFactor = h;
        }
        // totalZoom is in pixels, and its normalised value is clamped to -1.3..0.25. For example,
        // on a 1080x1920 screen with totalZoom 200 and amount 100, 300/1080 exceeds 0.25, so
        // amount becomes 270 - 200 = 70.
        float limitAmount = limitZoomAmount((totalZoom + amount) / zoomScalingFactor);
        if (limitAmount * zoomScalingFactor != totalZoom + amount) {
            amount = (limitAmount * zoomScalingFactor) - totalZoom;
        }
        totalZoom += amount;
        // The camera moves along its view direction by the normalised amount times 7, about 0.45
        // units in the example. The new total is written to preferences on every call.
        pinchZoom(amount / zoomScalingFactor);
        saveTotalZoom(totalZoom);
        return true;
    }

    protected void saveTotalZoom(float cameraZoom) {
        Preferences prefs = Gdx.app.getPreferences("preferences");
        prefs.putFloat(getCameraZoomPref(), cameraZoom).flush();
    }

    /**
     * The range is in screen-normalised units.
     */
    protected float limitZoomAmount(float cameraZoom) {
        return MathUtils.clamp(cameraZoom, MIN_ZOOM, MAX_ZOOM);
    }

    public void touchDown() {
        previousZoom = 0;
    }

    protected void pinchZoom(float amount) {
        cam.translate(tmpV1.set(cam.direction).scl(amount * zoomFactor));
    }

    /**
     * The home position's z is overwritten, so later returns to the home pose use the new
     * distance. Orientation is also restored to the home pose.
     */
    private void zoomToDistance(float distance) {
        cameraInitialPos.z = distance;
        cam.position.set(cameraInitialPos);
        cam.direction.set(cameraInitialDir);
        cam.up.set(cameraInitialUp);
        cam.update(false);
    }

    @Override
    public void onConfigurationChange(String key, Boolean setting) {

    }

    /**
     * near is 8.7, far is 20, and anything else is 10. "zoom" mode then replays the stored zoom.
     * Other modes clear the zoom counters, because the camera was just moved back to its home
     * pose.
     */
    public void setCameraDistanceSetting(String distance) {
        if (distance.equals("near")) {
            setCameraDistance(8.7f);
        } else if (distance.equals("far")) {
            setCameraDistance(20f);
        } else { // normal and zoom
            setCameraDistance(10f);
        }

        if (distance.equals("zoom")) {
            reapplyZoom();
        } else {
            softReset();
        }
    }

    @Override
    public void onConfigurationChange(String key, String setting) {
        // Unknown keys are ignored.
        if (key.equals("gyro_strength")) {
            updateGyroStrength(setting);
        } else if (key.equals("camera_distance")) {
            cameraDistanceSetting = setting;
            setCameraDistanceSetting(cameraDistanceSetting);
        }
    }

    /**
     * Vertical parallax speed is 1.2 times the horizontal speed, and the movement limits stay
     * fixed at 17 and 25.
     */
    protected void updateGyroStrength(String strength) {
        float gx = 0;
        float gy = 0;
        if (strength.equals("low")) {
            gx = 0.3f;
            gy = gx;
        } else if (strength.equals("high")) {
            gx = 1.2f;
            gy = gx;
        } else { // normal
            gx = 0.6f;
            gy = gx;
        }
        parallaxCameraController.setSpeed(gx, gy * 1.2f);
        parallaxCameraController.setMaxMovement(17f, 25f);
    }

    @Override
    public void onListenerAdded(BaseConfiguration configuration) {
        // The current settings are applied as soon as the listener is registered.
        updateGyroStrength(configuration.getString("gyro_strength"));
        cameraDistanceSetting = configuration.getString("camera_distance");
        setCameraDistanceSetting(cameraDistanceSetting);
    }

    public void setCameraDistance(float cameraDistance) {
        this.cameraDistance = cameraDistance;
        zoomToDistance(this.cameraDistance);
    }

    /**
     * This re-runs the stored distance setting, which rebuilds the camera from its home pose.
     */
    public void reset() {
        cameraVerticalValue = 0f;
        setCameraDistanceSetting(cameraDistanceSetting);
    }

    public void softReset() {
        cameraVerticalValue = 0f;
        totalZoom = 0f;
    }

    /**
     * The stored total is replayed as a single step from zero. It is clamped again against the
     * current screen size and saved again.
     */
    protected void reapplyZoom() {
        Preferences prefs = Gdx.app.getPreferences("preferences");
        float realTotalZoom = prefs.getFloat(getCameraZoomPref(), totalZoom);
        totalZoom = previousZoom = 0;
        zoom(0, realTotalZoom);
    }

    /**
     * This restores only the counter without moving the camera. It suits a camera whose position
     * already includes the zoom.
     */
    protected void reapplyZoomSoft() {
        Preferences prefs = Gdx.app.getPreferences("preferences");
        totalZoom = prefs.getFloat(getCameraZoomPref(), totalZoom);
    }


    protected float getCameraAmbientSpeedX() {
        return cameraAmbientSpeedX;
    }

    protected String getCameraZoomPref() {
        return "camera_last_zoom";
    }

}
