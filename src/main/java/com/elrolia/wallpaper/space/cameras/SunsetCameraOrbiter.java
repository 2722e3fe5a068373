/*
 * Frames the sun from beside a planet and sets the sun's size and rotation for that view. Per
 * planet key, lookup tables give an angle fraction, a radius and a distance factor.
 * getMoveToPosition turns these into a focus point on a circle around the sun-to-origin axis and
 * places the camera on the line from the sun through that point. onPlanetSwitchStarted computes
 * this pose against a virtual sun and stores it in the base class's cameraInitial fields, while
 * onPlanetSwitch applies it to the live camera. One zoomAmount, shared by pinch, distance
 * settings, resize and softReset, scales the distance.
 */
package com.elrolia.wallpaper.space.cameras;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.elrolia.wallpaper.base.Resizable;
import com.elrolia.wallpaper.base.parallax.ParallaxCameraController;
import com.elrolia.wallpaper.space.PlanetSwitcher;
import com.elrolia.wallpaper.space.entities.PlanetEntity;
import com.elrolia.wallpaper.space.entities.SkyboxEntity;
import com.elrolia.wallpaper.space.entities.SunEntity;

import java.util.HashMap;

public class SunsetCameraOrbiter extends CameraOrbiter implements PlanetSwitcher.PlanetSwitchListener, Resizable, Disposable
{
    /**
     * Remembered so zoom, distance and orientation changes can re-run onPlanetSwitch; while it is
     * null they leave the camera alone.
     */
    protected PlanetEntity lastPlanet;

    /**
     * getMoveToPosition returns this same vector, so its result must be copied before the next
     * call.
     */
    protected Vector3 tmpVec3 = new Vector3();

    private Camera tmpCamera = new PerspectiveCamera();

    /**
     * Positive values shrink the distance factor and move the camera toward the sun; the presets
     * run from -0.3 (far) to 0.05 (near).
     */
    private float zoomAmount = 0f;

    /**
     * Keyed by planet key: radius is the focus point's distance from the origin, position its
     * angle as a fraction of a turn, and distance the factor along the sun-to-focus line. Missing
     * keys get defaults in the getters.
     */
    private final HashMap<String, Float> planetRadiuses = new HashMap<String, Float>();
    private final HashMap<String, Float> planetPositions = new HashMap<String, Float>();
    private final HashMap<String, Float> planetDistances = new HashMap<String, Float>();
    /**
     * Captured before any move, so dispose can put the controller's focus point back.
     */
    private final Vector3 initialParallaxFocusPoint = new Vector3();
    /**
     * Read before the resize call changes the field of view. It also tells portrait from landscape
     * in getMoveToDistance.
     */
    private float initialCameraFieldOfView = 67f;
    private final SunEntity sun;

    /**
     * Green box at the camera position and red box at the focus point, both moved in
     * getMoveToPosition.
     */
    protected final ModelInstance instance;
    protected final ModelInstance instance2;
    private final Model model;
    private final Model model2;

    private SunEntity virtualSunEntity;
    private SkyboxEntity virtualSkyboxEntity;

    public SunsetCameraOrbiter(PerspectiveCamera cam, ParallaxCameraController parallaxCameraController, SunEntity sun)
    {
        super(cam, parallaxCameraController, sun);

        saveInitialPrallaxFocusPoint();

        initialCameraFieldOfView = cam.fieldOfView;

        planetPositions.put("mercury", 0.1f);
        planetRadiuses.put("mercury", 1.75f);
        planetDistances.put("mercury", 1.21f);

        planetPositions.put("venus", 0.24f);
        planetRadiuses.put("venus", 3.17f);
        planetDistances.put("venus", 1.2f);

        planetRadiuses.put("earth", 3.15f);

        planetRadiuses.put("mars", 3.2f);
        planetDistances.put("mars", 1.22f);

        planetPositions.put("jupiter", 0.19f);
        planetRadiuses.put("jupiter", 3.14f);
        planetDistances.put("jupiter", 1.2f);

        planetPositions.put("saturn", 0.25f);
        planetRadiuses.put("saturn", 3.14f);
        planetDistances.put("saturn", 1.28f);

        planetPositions.put("uranus", 0.10f);
        planetRadiuses.put("uranus", 3.12f);
        planetDistances.put("uranus", 1.27f);

        planetPositions.put("neptune", 0.71f);
        planetRadiuses.put("neptune", 3.04f);
        planetDistances.put("neptune", 1.23f);

        // A radius of 0 leaves pluto's focus point at the origin, so the camera looks along the
        // line from the sun through the origin.
        planetRadiuses.put("pluto", 0f);
        planetDistances.put("pluto", 1.5f);

        this.sun = sun;

        model = new ModelBuilder().createBox(0.1f, 0.1f, 0.1f,
            new Material(ColorAttribute.createDiffuse(Color.GREEN)),
            Usage.Position | Usage.Normal);
        instance = new ModelInstance(model);

        model2 = new ModelBuilder().createBox(0.1f, 0.1f, 0.1f,
            new Material(ColorAttribute.createDiffuse(Color.RED)),
            Usage.Position | Usage.Normal);
        instance2 = new ModelInstance(model2);


        // The virtual sun and skybox take the planet's setup at switch start, so the real sun
        // stays as it is until the switch itself.
        virtualSunEntity = new SunEntity(cam, new DirectionalLight());
        virtualSunEntity.resizeTo(2, 1);
        virtualSunEntity.createVirtual();
        virtualSkyboxEntity = new SkyboxEntity(null, null, null);

        this.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void animate(float delta) {
        // Only the sun turns, by 1.5 times the frame delta; the camera stays put between switches.
        sun.rotateBy(delta * 1.5f);
    }

    private void saveInitialPrallaxFocusPoint() {
        initialParallaxFocusPoint.set(parallaxCameraController.focusPoint);
    }

    protected void setParallaxFocusPoint(Vector3 position) {
        parallaxCameraController.focusPoint.set(position);
    }

    private void resetParallaxFocusPoint() {
        parallaxCameraController.focusPoint.set(initialParallaxFocusPoint);
    }

    @Override
    protected void pinchZoom(float zoomAmount) {
        this.zoomAmount += zoomAmount;

        if (lastPlanet != null) {
            this.onPlanetSwitch(lastPlanet);
        }
    }

    @Override
    public void setCameraDistanceSetting(String value) {
        // Values other than "near" and "far", including "zoom", reset zoomAmount to 0. "zoom" then
        // hands over to reapplyZoom instead of moving the camera.
        if (value.equals("near")) {
            this.zoomAmount = 0.05f;
        } else if (value.equals("far")) {
            this.zoomAmount = -0.3f;
        } else {
            this.zoomAmount = 0f;
        }

        if (value.equals("zoom")) {
            reapplyZoom();
        } else if (lastPlanet != null) {
            this.onPlanetSwitch(lastPlanet);
        }
    }

    @Override
    public void softReset() {
        // Restores the preset zoom from the saved setting before the base reset runs; any other
        // setting gives 0.
        if (cameraDistanceSetting.equals("near")) {
            this.zoomAmount = 0.05f;
        } else if (cameraDistanceSetting.equals("far")) {
            this.zoomAmount = -0.3f;
        } else {
            this.zoomAmount = 0f;
        }

        super.softReset();
    }

    @Override
    protected float limitZoomAmount(float zumAmount) {
        return MathUtils.clamp(zumAmount, -0.3f, 0.05f );
    }

    protected Vector3 getMoveToPosition(float edgePoint, float displacement, float distance, Vector3 planetPosition)
    {
        // Crossing this axis with Z gives a perpendicular unit vector, which is turned by
        // edgePoint of a turn and scaled by displacement. Mercury's 0.1 and 1.75 give a point 1.75
        // units from the origin, 36 degrees around. If the sun lies on the Z axis, the cross
        // product is zero and the point stays at the origin.
        Vector3 originPointForRotation = new Vector3().sub(planetPosition); // Points from the sun position to the origin.

        // Guess 0f, 0f, 1f is the best rotation axis to get a desired effect.
        Vector3 focusPoint = originPointForRotation
            .cpy()
            .crs(new Vector3(0f, 0f, 1f))
            .nor()
            .rotate(originPointForRotation, edgePoint * 360f)
            .scl(displacement)
        ;

        // From here on, the parallax controller pivots around the new focus point.
        setParallaxFocusPoint(focusPoint);
        instance2.transform.setToTranslation(focusPoint);

        // Camera = sun + (focus - sun) * distance, on the line from the sun through the focus
        // point; a distance of 1.2 puts it 20% farther from the sun than the focus.
        tmpVec3.set(focusPoint)
            // Position camera on the imaginary line and rotate planet to set the direction.
            .sub(planetPosition)
            .scl(distance)
            .add(planetPosition)
        ;

        instance.transform.setToTranslation(tmpVec3);

        return tmpVec3;
    }

    protected void moveTo(float edgePoint, float displacement, float distance)
    {
        final Vector3 planetPosition = sun.getPosition().cpy();
        cam.position.set(this.getMoveToPosition(edgePoint, displacement, distance, planetPosition));
        cam.lookAt(sun.getPosition());
        // The stored start up replaces whatever lookAt left, so the horizon matches the switch's
        // start pose.
        cam.up.set(cameraInitialUp); // reset camera up.
        cam.update();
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

        // Strengths other than "low" and "high" keep 0.15, giving 0.125 horizontally and 0.18
        // vertically.
        parallaxCameraController.setSpeed(horizontalSpeed / 1.2f, verticalSpeed * 1.2f);
    }

    protected Float getMoveToEdgePoint(String planetKey)
    {
        if (planetPositions.containsKey(planetKey)) {
            return planetPositions.get(planetKey);
        } else {
            // earth, mars, pluto and unknown keys use 0.11, about 40 degrees around.
            return 0.11f;
        }
    }

    protected float getMoveToRadius(String planetKey)
    {
        Float defaultRadius = 3f;
        return planetRadiuses.containsKey(planetKey) ? planetRadiuses.get(planetKey) : defaultRadius;
    }

    protected float getMoveToDistance(String planetKey)
    {
        // Exact float comparison: any field of view other than the initial one, such as the
        // landscape 30, adds 20% distance.
        float multiplier = cam.fieldOfView == initialCameraFieldOfView ? 1f : 1.2f;

        if (planetDistances.containsKey(planetKey)) {
            // Mercury in landscape with "far" gives 1.21 * 1.2 * 1.3, about 1.89. In portrait with
            // "near" it gives 1.21 * 0.95, about 1.15.
            return planetDistances.get(planetKey) * multiplier * (1f - zoomAmount);
        } else {
            return 1.16f * multiplier * (1f - zoomAmount);
        }
    }

    @Override
    public void onPlanetSwitcherCreated() {

    }

    @Override
    public void onPlanetSwitchProgress(float progress) {

    }

    @Override
    public void onPlanetSwitchStarted(PlanetEntity newPlanet) {
        // The target pose is computed against the virtual sun, resized to 1 by 2 and set up by the
        // new planet. It also moves the parallax focus point and markers at switch start.
        this.lastPlanet = newPlanet;

        virtualSunEntity.resizeTo(1, 2);
        newPlanet.initializeSunAndStars(virtualSunEntity, virtualSkyboxEntity);

        Vector3 sunPosition = virtualSunEntity.getPosition();

        float displacement = getMoveToRadius(newPlanet.getKey());

        tmpVec3.set(this.
            getMoveToPosition(
                getMoveToEdgePoint(newPlanet.getKey()),
                displacement,
                getMoveToDistance(newPlanet.getKey()),
                sunPosition
            )
        );

        tmpCamera.position.set(tmpVec3);
        tmpCamera.lookAt(sunPosition);
        tmpCamera.up.set(cameraInitialUp); // reset camera up.
        tmpCamera.update();

        cameraInitialDir.set(tmpCamera.direction);
        cameraInitialPos.set(tmpCamera.position);
        cameraInitialUp.set(tmpCamera.up);
    }

    @Override
    public void onPlanetSwitch(PlanetEntity newPlanet) {
        this.lastPlanet = newPlanet;

        // The real sun gets the same 1 by 2 size and the planet's sun and star setup before the
        // camera is aimed at it.
        sun.resizeTo(1, 2);

        newPlanet.initializeSunAndStars(sun, virtualSkyboxEntity);

        float displacement = getMoveToRadius(newPlanet.getKey());

        moveTo(
            getMoveToEdgePoint(newPlanet.getKey()),
            displacement,
            getMoveToDistance(newPlanet.getKey())
        );
    }

    @Override
    public void onPlanetSwitchEnded(PlanetEntity oldPlanet) {
        // The reset comes first, so the final pose uses the preset zoom; the switch lands on
        // lastPlanet, not oldPlanet.
        softReset();
        this.onPlanetSwitch(lastPlanet);
    }

    @Override
    public void resize(int width, int height)
    {
        // Landscape uses a narrow 30 degree view and portrait the initial one; getMoveToDistance
        // then adds 20% distance in landscape.
        float fieldOfViewDefaultLandscape = 30f;

        float oldFieldOfView = cam.fieldOfView;

        if (width > height) {
            cam.fieldOfView = fieldOfViewDefaultLandscape;
        } else {
            cam.fieldOfView = initialCameraFieldOfView;
        }

        // Unlike softReset, other settings such as "zoom" keep the current zoomAmount.
        if (cameraDistanceSetting.equals("near")) {
            this.zoomAmount = 0.05f;
        } else if (cameraDistanceSetting.equals("far")) {
            this.zoomAmount = -0.3f;
        } else if (cameraDistanceSetting.equals("normal")) {
            this.zoomAmount = 0f;
        }

        // Also skipped during construction, while lastPlanet is still null.
        if (oldFieldOfView != cam.fieldOfView && lastPlanet != null) { // Only on switching from portrait to landscape or otherwise.
            this.onPlanetSwitch(lastPlanet);
        }
    }

    @Override
    public void dispose() {
        // Puts the sun back to screen size, and the focus point and field of view back to their
        // starting values. It reapplies the last planet's sun and star setup before freeing both
        // box models.
        sun.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        resetParallaxFocusPoint();

        cam.fieldOfView = initialCameraFieldOfView;

        if (lastPlanet != null) {
            lastPlanet.initializeSunAndStars(sun, virtualSkyboxEntity);
        }

        model.dispose();
        model2.dispose();
    }

    @Override
    public void setCameraDistance(float distance) {

    }


}
