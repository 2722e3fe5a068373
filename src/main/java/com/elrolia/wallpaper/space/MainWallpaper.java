/*
 * Sets up and drives a libGDX live wallpaper scene that shows one selectable planet out of nine,
 * together with a skybox, a sun drawn through decals with a lens flare, and a perspective camera
 * moved by a swappable orbiter. create builds the shared ModelBatch, the lit and fogged
 * Environment and the camera. It registers every planet entity with the scene, the disposable
 * container and the asset unloader, then hands the planets to a PlanetSwitcher. onAssetsLoaded
 * finishes setup and installs input handling; animateFrame then advances the switcher, orbiter,
 * gyro parallax and scene each frame, and onRender draws skybox, sun, scene and preview UI in that
 * order. Preference edits pass through onSharedPreferenceChanged into the Configuration and can
 * rebuild the orbiter, and createCameraOrbiter keeps the orbiter's listener and resizable
 * registrations in step with the switcher.
 */
package com.elrolia.wallpaper.space;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.graphics.g3d.utils.RenderableSorter;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.elrolia.wallpaper.base.BaseWallpaper;
import com.elrolia.wallpaper.base.CustomDirectionalShadowLight;
import com.elrolia.wallpaper.base.CustomPointSpriteParticleBatch;
import com.elrolia.wallpaper.base.PreviewStateListener;
import com.elrolia.wallpaper.base.Resizable;
import com.elrolia.wallpaper.base.entities.BenchmarkEntity;
import com.elrolia.wallpaper.base.entities.FpsEntity;
import com.elrolia.wallpaper.base.entities.SliderEntity;
import com.elrolia.wallpaper.base.parallax.ParallaxCameraController;
import com.elrolia.wallpaper.base.parallax.ParallaxTextureEntitiesContainer;
import com.elrolia.wallpaper.base.shaders.CustomDefaultShaderProvider;
import com.elrolia.wallpaper.space.cameras.CameraOrbiter;
import com.elrolia.wallpaper.space.cameras.LockedCameraOrbiter;
import com.elrolia.wallpaper.space.cameras.SatelliteCameraOrbiter;
import com.elrolia.wallpaper.space.cameras.SunriseCameraOrbiter;
import com.elrolia.wallpaper.space.cameras.SunsetCameraOrbiter;
import com.elrolia.wallpaper.space.entities.PlanetEntity;
import com.elrolia.wallpaper.space.entities.SkyboxEntity;
import com.elrolia.wallpaper.space.entities.SunEntity;
import com.elrolia.wallpaper.space.entities.planets.EarthEntity;
import com.elrolia.wallpaper.space.entities.planets.JupiterEntity;
import com.elrolia.wallpaper.space.entities.planets.MarsEntity;
import com.elrolia.wallpaper.space.entities.planets.MercuryEntity;
import com.elrolia.wallpaper.space.entities.planets.NeptuneEntity;
import com.elrolia.wallpaper.space.entities.planets.PlutoEntity;
import com.elrolia.wallpaper.space.entities.planets.SaturnEntity;
import com.elrolia.wallpaper.space.entities.planets.UranusEntity;
import com.elrolia.wallpaper.space.entities.planets.VenusEntity;
import com.elrolia.wallpaper.space.scenes.SpaceScene;

/**
 * The fields scene, configuration, assets, loadingAssets, resizables and disposableContainer are
 * used here without being declared, so they come from BaseWallpaper; AndroidWallpaperListener
 * contributes the preview, icon-drop and offset callbacks at the bottom.
 */
public class MainWallpaper extends BaseWallpaper implements AndroidWallpaperListener {

    public static final boolean DEBUG = false;

    public static SliderEntity sliderEntity;
    public static SliderEntity sliderEntity2;
    public static SliderEntity sliderEntity3;
    public static SliderEntity sliderEntity4;

    private ModelBatch modelBatch;
    private Environment environment;
    private CustomDirectionalShadowLight light;

    private PerspectiveCamera cam;
    /**
     * Flipped on every animateFrame call, so it alternates between true and false on successive
     * frames.
     */
    private boolean skipFrame = false;

    private ParallaxCameraController camParallaxController;

    private Viewport viewport;
    private SpriteBatch spriteBatch;
    /**
     * True when the backbuffer is wider than it is tall; recomputed in create and again on every
     * resize.
     */
    private boolean landscapeOrientation = false;
    private CameraOrbiter cameraOrbiter;
    /**
     * Built only on desktop in onAssetsLoaded, so it stays null on other platforms; it receives
     * input only while camControllerDebug is on.
     */
    public CameraInputController camController;

    private SunEntity sun;
    /**
     * Collects the desktop debug keys, the gesture detector and, in preview, the preview UI
     * processor; it becomes the active input processor at the end of onAssetsLoaded.
     */
    InputMultiplexer inputMultiplexer = new InputMultiplexer();

    private SkyboxEntity skyboxEntity;

    private FpsEntity fpsEntity;
    private PlanetSwitcher planetSwitcher;
    private AssetUnloader assetUnloader;
    private BenchmarkEntity benchmarkEntity;
    private DecalBatch decalBatch;
    private PreviewUI previewUI;

    /**
     * The opener is kept for the long-press gesture and for PreviewUI; the long-press handler
     * checks it for null.
     */
    public MainWallpaper(PlanetSettings settingsOpener) {
        this.settingsOpener = settingsOpener;
    }

    @Override
    public void create() {
        // The scene is later cast to SpaceScene in many places, so it must stay a SpaceScene.
        scene = new SpaceScene();
        resizables.add(scene);

        // Configuration must be loaded here because setGyroRecenter, createCameraOrbiter and the
        // last_selected_planet lookup all read it further down in create.
        configuration = new Configuration();
        Preferences preferences = Gdx.app.getPreferences("preferences");
        configuration.reloadConfiguration(preferences);
        configuration.addConfigurationChangeListener((SpaceScene) scene);

        // The no-op sort leaves the renderables array untouched, so everything is drawn in the
        // order it was submitted rather than in the order ModelBatch's default sorter would
        // produce.
        modelBatch = new ModelBatch(null, new CustomDefaultShaderProvider(), new RenderableSorter()
        {
            @Override
            public void sort (Camera camera, Array<Renderable> renderables) {}
        });
        disposableContainer.add(modelBatch);

        // A single Environment, holding ambient light, the shadow-casting directional light and
        // fog, is shared by the skybox and every planet entity.
        environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.39215687f, 0.39215687f, 0.39215687f, 1f));

        light = new CustomDirectionalShadowLight(64, 64, 5f, 5f, 1f, 10f);
        environment.add(light);

        environment.set(new ColorAttribute(ColorAttribute.Fog, 0.16078432f, 0.2f, 0.26666668f, 1f));

        // The viewport size comes from the backbuffer; near and far are set after resetCam, and
        // update recomputes the matrices once all of these changes are in place.
        cam = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        resetCam();

        cam.near = .5f;
        cam.far = 123f;
        cam.update();

        ParallaxTextureEntitiesContainer parallaxTextureEntitiesContainer = new ParallaxTextureEntitiesContainer();

        // The parallax controller must exist before setGyroRecenter runs, because that method
        // calls its setters.
        camParallaxController = new ParallaxCameraController(cam, parallaxTextureEntitiesContainer);
        setGyroRecenter();

        camParallaxController.focusPoint.set(0,0,0);
        resizables.add(camParallaxController);

        viewport = new ScreenViewport(cam);
        landscapeOrientation = Gdx.graphics.getWidth() > Gdx.graphics.getHeight();

        spriteBatch = new SpriteBatch();
        disposableContainer.add(spriteBatch);

        // Only the skybox and the scene use this AssetManager; each planet entity is given the
        // assetUnloader instead.
        assets = new AssetManager();
        loadingAssets = true;

        assetUnloader = new AssetUnloader();
        skyboxEntity = new SkyboxEntity(assets, modelBatch, environment);
        skyboxEntity.loadAssets();
        disposableContainer.add(skyboxEntity);

        ParticleSystem particleSystem = new ParticleSystem();
        CustomPointSpriteParticleBatch pointSpriteParticleBatch = new CustomPointSpriteParticleBatch();
        pointSpriteParticleBatch.setCamera(cam);
        particleSystem.add(pointSpriteParticleBatch);

        // Each planet follows the same pattern of scene, disposable container and, for Earth,
        // Mars, Jupiter, Uranus and Pluto only, configuration-change registration.
        VenusEntity venusEntity = new VenusEntity(assetUnloader, modelBatch, environment);
        scene.add(venusEntity, false);
        disposableContainer.add(venusEntity);

        EarthEntity earthEntity = new EarthEntity(assetUnloader, modelBatch, environment);
        scene.add(earthEntity, false);
        disposableContainer.add(earthEntity);
        configuration.addConfigurationChangeListener(earthEntity);

        MarsEntity marsEntity = new MarsEntity(assetUnloader, modelBatch, environment);
        scene.add(marsEntity, false);
        disposableContainer.add(marsEntity);
        configuration.addConfigurationChangeListener(marsEntity);

        MercuryEntity mercuryEntity = new MercuryEntity(assetUnloader, modelBatch, environment);
        scene.add(mercuryEntity, false);
        disposableContainer.add(mercuryEntity);

        JupiterEntity jupiterEntity = new JupiterEntity(assetUnloader, modelBatch, environment);
        scene.add(jupiterEntity, false);
        disposableContainer.add(jupiterEntity);
        configuration.addConfigurationChangeListener(jupiterEntity);

        SaturnEntity saturnEntity = new SaturnEntity(assetUnloader, modelBatch, environment);
        scene.add(saturnEntity, false);
        disposableContainer.add(saturnEntity);

        UranusEntity uranusEntity = new UranusEntity(assetUnloader, modelBatch, environment);
        scene.add(uranusEntity, false);
        disposableContainer.add(uranusEntity);
        configuration.addConfigurationChangeListener(uranusEntity);

        NeptuneEntity neptuneEntity = new NeptuneEntity(assetUnloader, modelBatch, environment);
        scene.add(neptuneEntity, false);
        disposableContainer.add(neptuneEntity);

        PlutoEntity plutoEntity = new PlutoEntity(assetUnloader, modelBatch, environment);
        scene.add(plutoEntity, false);
        disposableContainer.add(plutoEntity);
        configuration.addConfigurationChangeListener(plutoEntity);

        // The sun is drawn through this decal batch, which is flushed in onRender right after
        // sun.render.
        decalBatch = new DecalBatch(new CameraGroupStrategy(cam));
        disposableContainer.add(decalBatch);

        // The sun has to be created before createCameraOrbiter, because every orbiter constructor
        // receives it.
        sun = new SunEntity(cam, light);
        sun.create();
        disposableContainer.add(sun);
        resizables.add(sun);

        // planetSwitcher is still null at this point, so the switcher-related steps inside
        // createCameraOrbiter do nothing; the registration below covers them once the switcher
        // exists.
        createCameraOrbiter();

        // The preference is parsed with Integer.parseInt, so a non-numeric value throws
        // NumberFormatException here and aborts create. The array handed over runs from Mercury to
        // Pluto, which differs from the creation order above.
        int currentPlanetType = Integer.parseInt(configuration.getString("last_selected_planet"));
        planetSwitcher = new PlanetSwitcher(skyboxEntity, sun, cameraOrbiter, new PlanetEntity[]{
                mercuryEntity,
                venusEntity,
                earthEntity,
                marsEntity,
                jupiterEntity,
                saturnEntity,
                uranusEntity,
                neptuneEntity,
                plutoEntity
        }, currentPlanetType, configuration);

        // The orbiter created above is only now able to subscribe, since the switcher did not yet
        // exist when it was built.
        if(cameraOrbiter instanceof  PlanetSwitcher.PlanetSwitchListener) {
            planetSwitcher.addPlanetSwitchListener((PlanetSwitcher.PlanetSwitchListener) cameraOrbiter);
        }

        // This listener keeps the scene's lens flare occluded by the active planet and re-syncs
        // the orbiter when the switcher finishes creating or ends a switch.
        planetSwitcher.addPlanetSwitchListener(new PlanetSwitcher.PlanetSwitchListener() {
            @Override
            public void onPlanetSwitchStarted(PlanetEntity planetEntity) {
                Gdx.app.log("MainWallpaper", "onPlanetSwitchStarted: " + planetEntity.getKey());
            }

            @Override
            public void onPlanetSwitch(PlanetEntity planetEntity) {
                Gdx.app.log("MainWallpaper", "onPlanetSwitch: " + planetEntity.getKey());
                ((SpaceScene) scene).lensFlare.setIntersectables(planetEntity.getIntersectables());
            }

            @Override
            public void onPlanetSwitchProgress(float progress) {

            }

            @Override
            public void onPlanetSwitcherCreated() {
                afterPlanetSwitcherCreated();
            }

            @Override
            public void onPlanetSwitchEnded(PlanetEntity planetEntity) {
                Gdx.app.log("MainWallpaper", "onPlanetSwitchEnded: " + planetEntity.getKey());
                // cameraOrbiter is read when the callback fires, so this reaches whichever orbiter
                // is current, even after createCameraOrbiter has replaced it.
                cameraOrbiter.softReset();
            }
        });
        planetSwitcher.addPlanetSwitchListener((SpaceScene) scene);
        configuration.addConfigurationChangeListener(planetSwitcher);
        // The unloader gets the switcher and all nine planets, the same set the switcher manages.
        assetUnloader.setPlanetSwitcher(planetSwitcher);

        assetUnloader.addUnloadableAssetsEntity(mercuryEntity);
        assetUnloader.addUnloadableAssetsEntity(venusEntity);
        assetUnloader.addUnloadableAssetsEntity(earthEntity);
        assetUnloader.addUnloadableAssetsEntity(marsEntity);
        assetUnloader.addUnloadableAssetsEntity(jupiterEntity);
        assetUnloader.addUnloadableAssetsEntity(saturnEntity);
        assetUnloader.addUnloadableAssetsEntity(uranusEntity);
        assetUnloader.addUnloadableAssetsEntity(neptuneEntity);
        assetUnloader.addUnloadableAssetsEntity(plutoEntity);

        // All listeners and unloadable entities are registered before create, so any callbacks it
        // fires, such as onPlanetSwitcherCreated, reach them.
        planetSwitcher.create();

        // configuration is cast because the inherited field is used through a broader type.
        previewUI = new PreviewUI(planetSwitcher, settingsOpener, (Configuration) configuration);
        disposableContainer.add(previewUI);

        // The environment is assigned before initializeEnvironment, which runs before initialize.
        scene.environment = environment;
        scene.initializeEnvironment();

        scene.initialize(assets, modelBatch, cam);

        // The lens flare is read from the scene only after the scene has been initialized.
        sun.setLensFlare(((SpaceScene)scene).lensFlare);

        // finishLoading runs after every planet has been registered with the unloader and the
        // switcher has been created.
        assetUnloader.finishLoading();

        super.create();
    }

    /**
     * Puts the camera 10 units along +Z and 1 unit up, looking at the origin with Y as up.
     * createCameraOrbiter calls it too, so every new orbiter starts from this same pose.
     */
    private void resetCam() {
        cam.position.set(0, 1f, 10);
        cam.lookAt(0, 0, 0);
        cam.up.set(Vector3.Y);
    }

    @Override
    protected void onAssetsLoaded() {
        super.onAssetsLoaded();

        skyboxEntity.create();

        ((SpaceScene) scene).lensFlare.setIntersectables(planetSwitcher.getCurrentPlanet().getIntersectables());

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            cam.fieldOfView = Float.parseFloat(configuration.getString("fov"));
            cam.update();
            camController = new CameraInputController(cam);
            // Desktop-only keyboard controls. Most keys write to the same preferences file and
            // then call onSharedPreferenceChanged with that key, so each change goes through the
            // same reload path as an edit from the settings screen.
            InputAdapter debugInput = new InputAdapter() {

                // Passed as the distance with an initial distance of 1. Starting at 1, one
                // RIGHT_BRACKET gives 11.1 and one LEFT_BRACKET then brings it back to 1.
                private float debugZoom = 1;

                @Override
                public boolean keyUp(int keycode) {
                    switch (keycode) {
                        case Input.Keys.P:
                            previewStateChange(!isPreview);
                            break;
                        case Input.Keys.DPAD_LEFT:
                            planetSwitcher.switchToPrevious();
                            break;
                        case Input.Keys.DPAD_RIGHT:
                            planetSwitcher.switchToNext();
                            break;
                        case Input.Keys.LEFT_BRACKET:
                            // Zoom keys act only in the "zoom" camera distance; this reads the raw
                            // preference with "normal" as default rather than the Configuration.
                            if (Gdx.app.getPreferences("preferences").getString("camera_distance", "normal").equals("zoom")) {
                                debugZoom -= 10.1f;
                                cameraOrbiter.zoom(1, debugZoom);
                                cam.update();
                                Gdx.app.log("DEBUG", "zoom: " + debugZoom);
                            }
                            break;
                        case Input.Keys.RIGHT_BRACKET:
                            if (Gdx.app.getPreferences("preferences").getString("camera_distance", "normal").equals("zoom")) {
                                debugZoom += 10.1f;
                                cameraOrbiter.zoom(1, debugZoom);
                                cam.update();
                                Gdx.app.log("DEBUG", "zoom: " + debugZoom);
                            }
                            break;
                        case Input.Keys.PLUS:
                            float currentDebugSpeed = Float.parseFloat(configuration.getString("debugSpeed"));
                            // The current speed is multiplied by 1.1, or by 2 while left shift is
                            // held; for example 1.0 becomes 1.1 or 2.0. The float is stored as a
                            // string through concatenation.
                            float debugSpeed = Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) ? currentDebugSpeed * 2f : currentDebugSpeed * 1.1f;
                            Gdx.app.getPreferences("preferences").putString("debugSpeed", debugSpeed + "");
                            onSharedPreferenceChanged("debugSpeed");
                            Gdx.app.log("debugSpeed", debugSpeed + "");
                            break;
                        case Input.Keys.MINUS:
                            currentDebugSpeed = Float.parseFloat(configuration.getString("debugSpeed"));
                            // Mirrors PLUS by dividing, so 1.0 becomes about 0.909, or 0.5 with
                            // left shift.
                            debugSpeed = Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) ? currentDebugSpeed / 2f : currentDebugSpeed / 1.1f;
                            Gdx.app.getPreferences("preferences").putString("debugSpeed", debugSpeed + "");
                            onSharedPreferenceChanged("debugSpeed");
                            Gdx.app.log("debugSpeed", debugSpeed + "");
                            break;
                        // Unshifted digit keys choose camera_type and shifted ones choose
                        // camera_distance; NUM_4 acts only when shifted, and AT is handled the
                        // same as NUM_2.
                        case Input.Keys.NUM_1:
                            if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                                Gdx.app.getPreferences("preferences").putString("camera_distance", "near");
                                onSharedPreferenceChanged("camera_distance");
                            } else {
                                Gdx.app.getPreferences("preferences").putString("camera_type", "orbiting");
                                onSharedPreferenceChanged("camera_type");
                            }
                            break;
                        case Input.Keys.NUM_3:
                            if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                                Gdx.app.getPreferences("preferences").putString("camera_distance", "far");
                                onSharedPreferenceChanged("camera_distance");
                            } else {
                                Gdx.app.getPreferences("preferences").putString("camera_type", "sunset");
                                onSharedPreferenceChanged("camera_type");
                            }
                            break;
                        case Input.Keys.NUM_2:
                        case Input.Keys.AT:
                            if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                                Gdx.app.getPreferences("preferences").putString("camera_distance", "normal");
                                onSharedPreferenceChanged("camera_distance");
                            } else {
                                Gdx.app.getPreferences("preferences").putString("camera_type", "satellite");
                                onSharedPreferenceChanged("camera_type");
                            }
                            break;
                        case Input.Keys.NUM_4:
                            if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                                Gdx.app.getPreferences("preferences").putString("camera_distance", "zoom");
                                onSharedPreferenceChanged("camera_distance");
                            }
                            break;
                        case Input.Keys.ESCAPE:
                            // Ends the whole JVM directly instead of going through the application
                            // lifecycle.
                            System.exit(0);
                            break;
                        case Input.Keys.NUM_0:
                            // The preference is written as the negation of the current
                            // Configuration value and reloaded; the reloaded value then decides
                            // whether camController is added to the multiplexer or removed from
                            // it.
                            Gdx.app.getPreferences("preferences").putBoolean("camControllerDebug", !configuration.getBool("camControllerDebug"));
                            onSharedPreferenceChanged("camControllerDebug");
                            if (configuration.getBool("camControllerDebug")) {
                                inputMultiplexer.addProcessor(camController);
                            } else {
                                inputMultiplexer.removeProcessor(camController);
                            }
                            break;
                    }
                    // Returning false lets later processors in the multiplexer also see the key.
                    return false;
                }

                @Override
                public boolean scrolled(float amountX, float amountY) {
                    if (Gdx.app.getPreferences("preferences").getString("camera_distance", "normal").equals("zoom")) {
                        // Each scroll step is scaled by 20, so amountY = 1 lowers debugZoom by 20.
                        debugZoom -= amountY * 20;
                        cameraOrbiter.zoom(1, debugZoom);
                        cam.update();
                    }
                    return super.scrolled(amountX, amountY);
                }
            };
            inputMultiplexer.addProcessor(debugInput);
        }

        // The gesture detector is added after the debug input, so on desktop it sees events after
        // the key handler has seen them.
        attachGestureListener();

        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    /**
     * Reloads only the changed key and then reacts to the keys that affect the camera. The null
     * guard covers calls that arrive before create has built the configuration.
     */
    @Override
    public void onSharedPreferenceChanged(String key) {
        if(configuration == null) return;

        configuration.reloadConfiguration(Gdx.app.getPreferences("preferences"), key);

        // A gyro toggle resets both the parallax controller and the current orbiter.
        if (key.equals("gyro")) {
            camParallaxController.reset();
            cameraOrbiter.reset();
        }

        if (key.equals("camera_type")) {
            camParallaxController.reset();
            // Changing camera_type replaces the orbiter entirely; createCameraOrbiter also puts
            // the camera back at the resetCam pose.
            createCameraOrbiter();
        }

        if (key.equals("camera_distance")) {
            // The parallax controller re-captures the camera position before it is reset, and the
            // orbiter is reset last.
            camParallaxController.gatherCameraInitialPosition();
            camParallaxController.reset();
            cameraOrbiter.reset();
        }

        if (key.equals("gyro_recenter_speed")) {
            setGyroRecenter();
        }

        // development mode
        if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (key.equals("is_preview")) {
                previewStateChange(configuration.getBool("is_preview"));
            }

            if (key.equals("fov")) {
                cam.fieldOfView = Float.parseFloat(configuration.getString("fov"));
                cam.update();
            }
        }
    }

    /**
     * Maps the preference to recentering: "slow" gives -0.4 on both axes, "normal" -0.9, "fast"
     * -1, and "off" disables recentering. Any other value leaves the controller as it was.
     */
    private void setGyroRecenter() {
        String recenterSpeed = configuration.getString("gyro_recenter_speed");
        if (recenterSpeed.equals("normal")) {
            camParallaxController.setRecenter(true);
            camParallaxController.setRecenterSpeed(-.9f, -.9f);
        } else if (recenterSpeed.equals("fast")) {
            camParallaxController.setRecenter(true);
            camParallaxController.setRecenterSpeed(-1f, -1f);
        } else if (recenterSpeed.equals("slow")) {
            camParallaxController.setRecenter(true);
            camParallaxController.setRecenterSpeed(-.4f, -.4f);
        } else if (recenterSpeed.equals("off")) {
            camParallaxController.setRecenter(false);
        }
    }

    @Override
    public void resize(int width, int height) {
        // The 2D batch gets a pixel projection with (0, 0) at the bottom-left and (width, height)
        // at the top-right, and the 3D viewport follows the new size. Orientation is read from
        // Gdx.graphics rather than from the parameters.
        super.resize(width, height);
        previewUI.onResize(width, height);

        spriteBatch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        viewport.update(width, height);
        landscapeOrientation = Gdx.graphics.getWidth() > Gdx.graphics.getHeight();
    }

    @Override
    public void onRender() {
        // The frame is cleared to black, then the skybox is drawn in its own batch pass, the sun
        // decals are flushed, and the scene reuses the same ModelBatch. The preview UI comes last
        // so it sits on top.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        modelBatch.begin(cam);
        skyboxEntity.render();
        modelBatch.end();

        sun.render(decalBatch);
        decalBatch.flush();

        scene.render(modelBatch, cam);

        if(isPreview) {
            previewUI.render(Gdx.graphics.getDeltaTime());
        }
    }

    @Override
    protected void animateFrame(float delta) {
        // Order matters: the switcher advances before the orbiter, and the gyro parallax is
        // applied before the scene animates. Gyroscope rates are read only while the "gyro" option
        // is on.
        planetSwitcher.animate(delta);
        cameraOrbiter.animate(delta);
        if (configuration.getBool("gyro")) {
            camParallaxController.update(Gdx.input.getGyroscopeX(), Gdx.input.getGyroscopeY());
        }

        scene.animate(delta);
        // The unloader is updated after the scene has animated, once per frame.
        assetUnloader.update();

        skipFrame ^= true;
    }

    @Override
    public void resume() {
        // Returns early if resume arrives before create has built the preview UI.
        if(previewUI == null) return;

        previewUI.onResume();
    }

    /**
     * Tears down the old orbiter's configuration, switcher and resizable registrations and
     * disposes it, then builds a new one from camera_type and registers it the same way.
     * "orbiting" and any unknown value fall back to the base CameraOrbiter. On the first call
     * cameraOrbiter is null, so every instanceof check is false.
     */
    private void createCameraOrbiter() {
        String cameraType = configuration.getString("camera_type");
        resetCam();
        configuration.removeConfigurationChangeListener(cameraOrbiter);
        if(planetSwitcher != null && cameraOrbiter instanceof PlanetSwitcher.PlanetSwitchListener) {
            planetSwitcher.removePlanetSwitchListener((PlanetSwitcher.PlanetSwitchListener) cameraOrbiter);
        }

        if(cameraOrbiter instanceof Resizable) {
            resizables.removeValue((Resizable) cameraOrbiter, true);
        }

        if (cameraOrbiter instanceof Disposable) {
            ((Disposable) cameraOrbiter).dispose();
        }

        if (cameraType.equals("satellite")) {
            cameraOrbiter = new SatelliteCameraOrbiter(cam, camParallaxController, sun);
        } else if (cameraType.equals("sunset")) {
            cameraOrbiter = new SunsetCameraOrbiter(cam, camParallaxController, sun);
        } else if (cameraType.equals("sunrise")) {
            cameraOrbiter = new SunriseCameraOrbiter(cam, camParallaxController, sun);
        } else if (cameraType.equals("locked")) {
            cameraOrbiter = new LockedCameraOrbiter(cam, camParallaxController, sun);
        } else {
            cameraOrbiter = new CameraOrbiter(cam, camParallaxController, sun);
        }

        if(planetSwitcher != null && cameraOrbiter instanceof PlanetSwitcher.PlanetSwitchListener) {
            planetSwitcher.addPlanetSwitchListener((PlanetSwitcher.PlanetSwitchListener) cameraOrbiter);
        }

        if(cameraOrbiter instanceof Resizable) {
            resizables.add((Resizable) cameraOrbiter);
        }

        // The switcher was given the previous orbiter, so this hands it the new one and feeds the
        // current planet to it.
        afterPlanetSwitcherCreated();

        configuration.addConfigurationChangeListener(cameraOrbiter);
    }

    /**
     * Called from the onPlanetSwitcherCreated callback and after every orbiter rebuild; it does
     * nothing while the switcher is still null.
     */
    private void afterPlanetSwitcherCreated() {
        if(planetSwitcher != null && cameraOrbiter instanceof PlanetSwitcher.PlanetSwitchListener) {
            ((PlanetSwitcher.PlanetSwitchListener) cameraOrbiter).onPlanetSwitch(planetSwitcher.getCurrentPlanet());
        }

        if(planetSwitcher != null) {
            planetSwitcher.setCameraOrbiter(cameraOrbiter);
        }
    }

    private Vector3 tmpV1 = new Vector3();

    private PlanetSettings settingsOpener;

    /**
     * inits gestureDetector
     */
    private void attachGestureListener() {
        // The GestureDetector arguments are a half tap square of 50 pixels, a 0.5 s tap-count
        // interval, a 2 s long-press duration and a 0.15 s maximum fling delay. Every callback
        // returns false, so no gesture consumes the event.
        inputMultiplexer.addProcessor(new GestureDetector(50, 0.5f, 2f, 0.15f, new GestureDetector.GestureListener() {
            @Override
            public boolean touchDown(float x, float y, int pointer, int button) {
                cameraOrbiter.touchDown();
                return false;
            }

            @Override
            public boolean tap(float x, float y, int count, int button) {
                // Only an exact double tap switches planets; single and triple taps are ignored.
                if(count == 2) {
                    planetSwitcher.switchToNext();
                }
                return false;
            }

            @Override
            public boolean longPress(float x, float y) {
                // Settings open on long press only in preview and when an opener was supplied.
                if(isPreview && settingsOpener != null) {
                    settingsOpener.openMainSettings();
                }
                return false;
            }

            @Override
            public boolean fling(float velocityX, float velocityY, int button) {
                return false;
            }

            @Override
            public boolean pan(float x, float y, float deltaX, float deltaY) {
                // The pan deltas are in screen pixels; the panning flag stays set until panStop
                // clears it.
                cameraOrbiter.move(deltaX, deltaY);
                cameraOrbiter.setPanning(true);
                return false;
            }

            @Override
            public boolean panStop(float x, float y, int pointer, int button) {
                cameraOrbiter.setPanning(false);
                return false;
            }

            @Override
            public boolean zoom(float initialDistance, float distance) {
                // Pinch zoom works only in the "zoom" distance mode; unlike the debug keys, this
                // reads the Configuration rather than raw preferences.
                if (configuration.getString("camera_distance").equals("zoom")) {
                    cameraOrbiter.zoom(initialDistance, distance);
                }
                return false;
            }

            @Override
            public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
                return false;
            }

            @Override
            public void pinchStop() {
            }
        }));
    }

    /**
     * Defaults to false; written only by previewStateChange and read by onRender, the long-press
     * gesture and the debug P key.
     */
    private boolean isPreview = false;

    @Override
    public void previewStateChange(boolean isPreview) {
        // The preview flag is passed to the orbiter when it listens for it and to the switcher,
        // and the unloader is re-run for the current planet. The preview UI input processor is
        // added or removed to match.
        this.isPreview = isPreview;
        if(cameraOrbiter instanceof  PreviewStateListener) {
            ((PreviewStateListener) cameraOrbiter).previewStateChange(isPreview);
        }

        planetSwitcher.setPreview(isPreview);
        assetUnloader.onPlanetSwitch(planetSwitcher.getCurrentPlanet());

        if (isPreview) {
            inputMultiplexer.addProcessor(previewUI.getInputProcessor());
        } else {
            inputMultiplexer.removeProcessor(previewUI.getInputProcessor());
        }
    }

    /**
     * Icon drops are ignored.
     */
    @Override
    public void iconDropped(int x, int y) {
    }

    /**
     * Home-screen offset changes are ignored, so swiping between launcher pages does not move the
     * camera.
     */
    @Override
    public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

}
