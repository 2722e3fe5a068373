package com.elrolia.wallpaper.base.parallax;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.Resizable;

/**
 *
 * Sensor simple moves the camera around (without an ability to react on individual axis)
 *
 * This class is for texture based worlds (i.e. backgrounds), where objects are replaced/replicated to act as
 * infinite scroll target, for immersive effect.
 *
 */
public class ParallaxCameraController implements Resizable
{

    // camera position, rotation, up axis, etc..
    private Vector3 cameraInitialPosition;
    private Vector3 cameraInitialRotation;
    private Vector3 cameraInitialUpAxis;

    /** camera's world position is relative to world's 0,0,0 coordinates (or world's origin point, etc) and
     * if world changes, it is necessary to change this parameter too
     */
    public Vector3 focusPoint = new Vector3(0f,3.5f, -3f);

    private Vector3 rotationUpAxis; // camera's direction aligned with world's Y axis
    public boolean focusPointRelativeToCamera = false;

    // whether camera updates also recompute the frustum
    public boolean updatesFrustum = false;

    /**
     * Recentering stops once the total is within 1% of its limit; for example, with a limit of 7
     * that is 0.07.
     */
    private final float RECENTER_TOLERANCE = 0.01f;

    /**
     * recter mode assumes between known upper and lower boundaries and slowly (with easing)
     * recenters either of them to the middle of total movment. if recenterspeed is very high, it almost works
     * in premade boundaries
     * negative value it might be more suitable for some cases than positive
     *
     */
    private float recenterSpeedX = -0.9f;
    private float recenterSpeedY = -0.9f;

    private float speedX = 0.3f;
    /**
     * Initialised to 1.5 times speedX, giving 0.45.
     */
    private float speedY = speedX*1.5f;

    private float tempLastXMovement = 0f;
    private float tempLastYMovement = 0f;

    public float totalXMovement = 0f;
    public float totalYMovement = 0f;

    private boolean tempMovedFlag = false;
    private final Camera camera;
    private ParallaxTextureEntitiesContainer parallaxTextureEntitiesContainer;
    private boolean landscapeOrientation = false;
    private boolean recenter = false;

    /** // TODO: automatically set based on camera's initial position and what's visible on the screen,'
     * i.e. maxXmovement = cameraPosition - maxVisibleX; maxYmovement = cameraPosition - maxVisibleY
     */
    private float maxXmovement = 7f;
    private float maxYmovement = 10f;


    /**
     * Captures the camera's current pose as the state that reset() restores.
     */
    public ParallaxCameraController(Camera camera, ParallaxTextureEntitiesContainer parallaxTextureEntitiesContainer) {

        this.camera = camera;
        this.parallaxTextureEntitiesContainer = parallaxTextureEntitiesContainer;
        gatherInitialValues();
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    public void setRotationUpAxis(Vector3 rotationUpAxis) {
        // Copies into the existing vector, so gatherInitialValues must have run first; the
        // constructor ensures this.
        this.rotationUpAxis.set(rotationUpAxis);
    }

    public void gatherCameraInitialPosition() {
        cameraInitialPosition = camera.position.cpy();
    }

    public void gatherInitialValues() {
        gatherCameraInitialPosition();

        cameraInitialRotation = camera.direction.cpy();
        rotationUpAxis = camera.up.cpy();
        cameraInitialUpAxis = camera.up.cpy();
    }

    private Vector3 tmpV1 = new Vector3();
    private Vector3 tmpV2 = new Vector3();

    public void update(float movementX, float movementY) {
        // In landscape the input axes are swapped.
        if (landscapeOrientation) {
            tempLastXMovement = (movementY *speedX);
            tempLastYMovement = (movementX *speedY);
        }
        else {
            tempLastXMovement = (movementX *speedX);
            tempLastYMovement = (movementY *speedY);
        }
        // recenter mode
        if (recenter && Math.abs(totalXMovement) > (maxXmovement*RECENTER_TOLERANCE))
            tempLastXMovement += ((recenterSpeedX *speedX)*Math.signum(totalXMovement)+recenterSpeedX *speedX*totalXMovement)*Gdx.graphics.getDeltaTime();
        if (recenter && Math.abs(totalYMovement) > (maxYmovement*RECENTER_TOLERANCE))
            tempLastYMovement += ((recenterSpeedY *speedY)*Math.signum(totalYMovement)+recenterSpeedY *speedY*totalYMovement)*Gdx.graphics.getDeltaTime();

        // Steps under 0.01 combined are dropped and leave the totals unchanged.
        if ((Math.abs(tempLastXMovement) + Math.abs(tempLastYMovement) < 0.01))
            return;

        // Totals are accumulated before the limits are checked, so the clamps below pull them
        // back.
        totalXMovement += tempLastXMovement;
        totalYMovement += tempLastYMovement;

        // The pivot is either a point focusPoint.y ahead along the view direction or the fixed
        // focusPoint.
        if (focusPointRelativeToCamera)
            tmpV2.set(camera.direction).scl(focusPoint.y).add(camera.position);
        else
            tmpV2.set(focusPoint);


        if (Math.abs(totalXMovement) < maxXmovement) {
            // The tilt axis is direction × up, flattened to y=0 and normalised, so vertical input
            // pitches around a level axis.
            tmpV1.set(camera.direction).crs(camera.up).y = 0f;
            camera.rotateAround(tmpV2, tmpV1.nor(), tempLastXMovement);
            tempMovedFlag = true;

        }
        else {
            // At the limit the step is zeroed, so the container receives no motion on that axis.
            totalXMovement = clamp(totalXMovement, -maxXmovement, maxXmovement);
            tempLastXMovement = 0;
        }
        if (Math.abs(totalYMovement) < maxYmovement) {
            camera.rotateAround(tmpV2, rotationUpAxis, tempLastYMovement);
            tempMovedFlag = true;
        }
        else {
            totalYMovement = clamp(totalYMovement, -maxYmovement, maxYmovement);
            tempLastYMovement = 0;
        }
        if (tempMovedFlag) {
            // The container receives the axes swapped, with x negated.
            parallaxTextureEntitiesContainer.update(tempLastYMovement, -tempLastXMovement);
            camera.update(updatesFrustum);
        }
    }

    public void setMaxMovement(float maxXmovement, float maxYmovement) {
        this.maxXmovement = maxXmovement;
        this.maxYmovement = maxYmovement;
    }

    private float clamp(float v, float min, float max) {
        return Math.min(Math.max(v, min), max);
    }

    @Override
    public void resize(int width, int height) {
        // Reads the current screen size and ignores the parameters.
        landscapeOrientation = Gdx.graphics.getWidth() > Gdx.graphics.getHeight();
    }

    /**
     * Resets all changes to camera by this controller, also all individual textures
     */
    public void reset() {
        // Restores the camera pose captured by gatherInitialValues and clears the accumulated
        // movement.
        parallaxTextureEntitiesContainer.reset();
        camera.position.set(cameraInitialPosition);

        camera.direction.set(cameraInitialRotation);
        camera.up.set(cameraInitialUpAxis);
        camera.update();

        tempLastXMovement = 0f;
        tempLastYMovement = 0f;
        totalXMovement = 0f;
        totalYMovement = 0f;
    }

    public void setSpeed(float x, float y) {
        speedX = x;
        speedY = y;
    }

    public void setRecenter(boolean recenter) {
        this.recenter = recenter;
    }

    public void setRecenterSpeed(float recenterSpeedX, float recenterSpeedY) {
        this.recenterSpeedX = recenterSpeedX;
        this.recenterSpeedY = recenterSpeedY;
    }
}
