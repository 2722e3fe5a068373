/*
 * Builds the on-screen controls shown in wallpaper preview on a scene2d stage and connects them to
 * the planet switcher and configuration. Left and right arrows step through planets, a central
 * toggle enables or disables the shown planet or opens its purchase when it is locked, and a lock
 * button appears only for the locked camera type. A planet switch listener relabels and restyles
 * the central button at each halfway flip, and resize swaps the virtual screen between portrait
 * and landscape. The owner must call render each frame and dispose when done.
 */
package com.elrolia.wallpaper.space;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.elrolia.wallpaper.base.BaseConfiguration;
import com.elrolia.wallpaper.space.entities.PlanetEntity;

public class PreviewUI implements Disposable, BaseConfiguration.ConfigurationChangeListener {

    int margin = 40;
    /**
     * Y position of the control row; onResize sets 300 in portrait and 350 in landscape.
     */
    int height = 300; // root table vertical position
    /**
     * Portrait virtual screen size; onResize swaps width and height in landscape.
     */
    int virtualScreenWidth = 1440;
    int virtualScreenHeight = 2560;
    float fontSize = 1.7f;
    int primaryButtonWidth = 480;
    int primaryButtonHeight = 145;
    int secondaryButtonWidth = 160;
    int secondaryButtonHeight = 145;

    private final PlanetSwitcher planetSwitcher;
    private final PlanetSettings planetSettings;
    private final Configuration configuration;

    private final Skin skin;

    Stage stage;

    private final Button leftButton;
    private final Button rightButton;
    private final Button primaryButton;
    private final Button primaryButtonIcon;
    private final Button lockButton;

    private final Label primaryButtonLabel;

    private final Table rootTable;
    private final Table lockButtonContainer;

    private final Cell<Label> primaryButtonLabelContainer;
    private final Cell<Button> primaryButtonIconContainer;

    private final TextButton premiumButton;

    public PreviewUI(final PlanetSwitcher planetSwitcher, final PlanetSettings planetSettings, final Configuration configuration) {
        this.planetSwitcher = planetSwitcher;
        this.planetSettings = planetSettings;
        this.configuration = configuration;
        // Registered before the lock container exists, which is why the configuration callbacks
        // check it for null.
        configuration.addConfigurationChangeListener(this);

        skin = new Skin(Gdx.files.internal("data/ui/preview.json"));
        stage = new Stage(new ExtendViewport(virtualScreenWidth, virtualScreenHeight));
        leftButton = new Button(skin.get("left", Button.ButtonStyle.class));
        rightButton = new Button(skin.get("right", Button.ButtonStyle.class));
        primaryButton = new Button(skin.get("default", Button.ButtonStyle.class));
        primaryButtonIcon = new Button(skin.get("checkbox", Button.ButtonStyle.class));
        lockButton = new Button(skin.get("lock", Button.ButtonStyle.class));
        primaryButtonLabel = new Label("EARTH", skin);
        primaryButtonLabel.setFontScale(fontSize);
        rootTable = new Table();
        // Two rows tall: the lock button row above the arrows and central button.
        rootTable.setHeight(primaryButtonHeight * 2);
        rootTable.setWidth(stage.getViewport().getWorldWidth());
        rootTable.setPosition(0, height);
        lockButtonContainer = new Table();
        lockButtonContainer.setHeight(primaryButtonHeight);
        lockButtonContainer.setWidth(stage.getViewport().getWorldWidth());
        lockButtonContainer.add(lockButton).center();
        // Spans all three columns of the arrow row below it.
        rootTable.add(lockButtonContainer).colspan(3);
        lockButtonContainer.setVisible(configuration.getString("camera_type").equals("locked"));
        lockButton.setChecked(configuration.getBool("locked_camera_is_locked"));
        rootTable.row();

        Table leftButtonContainer = new Table();
        leftButtonContainer.add(leftButton);
        // The arrows sit inside padded containers so the touch area is larger than the drawn
        // button.
        leftButtonContainer.pad(margin);
        leftButtonContainer.setTouchable(Touchable.enabled);
        rootTable.add(leftButtonContainer).left().expand();
        rootTable.add(primaryButton).width(primaryButtonWidth).height(primaryButtonHeight).padLeft(margin);
        Table rightButtonContainer = new Table();
        rightButtonContainer.add(rightButton);
        rightButtonContainer.pad(margin);
        rightButtonContainer.setTouchable(Touchable.enabled);
        rootTable.add(rightButtonContainer).right().expand().padLeft(margin);
        primaryButtonLabelContainer = primaryButton.add(primaryButtonLabel);
        primaryButtonLabelContainer.expandX();
        primaryButtonIconContainer = primaryButton.add(primaryButtonIcon);
        primaryButtonIconContainer.padRight(margin).padBottom(margin).padTop(margin);

        stage.addActor(rootTable);

        premiumButton = new TextButton("PREMIUM", skin.get("default", TextButton.TextButtonStyle.class));
        premiumButton.setOrigin(Align.bottomLeft);

        // For the 2560-high portrait screen this is 1024, and the banner length is 1024 times the
        // square root of 2, about 1448, plus 75.
        float workingX = stage.getViewport().getWorldHeight()/2.5f;
        float hypo = (float)Math.sqrt((workingX * workingX) + (workingX * workingX));

        // Anchored at the top-left at y 1536 and rotated 45 degrees about its bottom-left, the
        // banner runs diagonally across the top-left corner.
        premiumButton.setPosition(0, stage.getViewport().getWorldHeight()-workingX, Align.topLeft);
        premiumButton.setSize(hypo + 75, 150);
        premiumButton.getLabel().setFontScale(fontSize * 1.5f);
        premiumButton.setTransform(true);
        premiumButton.setRotation(45);
        premiumButton.setVisible(false);

        stage.addActor(premiumButton);

        rightButtonContainer.addListener(new InputListener() {
            @Override
            public boolean handle(Event e) {
                // Forwards every event to the inner arrow so it shows its pressed state while the
                // whole padded area takes the touch.
                rightButton.notify(e, e.isCapture());
                return super.handle(e);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                planetSwitcher.switchToNext();
                // Returning true claims the touch so the rest of its events reach this listener.
                return true;
            }
        });

        leftButtonContainer.addListener(new InputListener() {
            @Override
            public boolean handle(Event e) {
                leftButton.notify(e, e.isCapture());
                return super.handle(e);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                planetSwitcher.switchToPrevious();
                return true;
            }
        });

        lockButtonContainer.addListener(new InputListener() {
            @Override
            public boolean handle(Event e) {
                lockButton.notify(e, e.isCapture());
                return super.handle(e);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // At touch down the button has not yet toggled, since that happens when the click
                // completes, so the negation stores the state it is about to take.
                configuration.putBool("locked_camera_is_locked", !lockButton.isChecked());
                return true;
            }
        });

        primaryButton.addListener(new ClickListener(){
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // Keeps the checkbox icon in step with the toggle state of the button around it.
                primaryButtonIcon.setChecked(primaryButton.isChecked());

                String key = planetSwitcher.getCurrentPlanet().getKey();
                // A locked planet opens its purchase flow instead of toggling.
                if (planetSettings.isLocked(key)) {
                    planetSettings.openPlanetPurchase(key, "primaryButton");
                } else {

                    int enabledCount = 0;
                    // Counts every planet key currently enabled in the configuration.
                    for (String param : configuration.planetsConfig.keys()) {
                        if (configuration.getBool(param)) {
                            enabledCount++;
                        }
                    }

                    // Keep at least one planet enabled
                    if (enabledCount == 1 && !primaryButtonIcon.isChecked()) {
                        // The button and its icon are reset; the stored flag is left as it was.
                        primaryButton.setChecked(true);
                        primaryButtonIcon.setChecked(true);
                        return;
                    }

                    // Saving the flag also makes PlanetSwitcher skip or include this planet
                    // outside preview.
                    configuration.putBool(key, primaryButtonIcon.isChecked());
                }
            }
        });

        premiumButton.addListener(new ClickListener(){
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                planetSettings.openPlanetPurchase(planetSwitcher.getCurrentPlanet().getKey(), "premiumButton");
            }
        });

        planetSwitcher.addPlanetSwitchListener(new PlanetSwitcher.PlanetSwitchListener() {
            @Override
            public void onPlanetSwitch(PlanetEntity newPlanet) {
                // Fires at the halfway flip, so the label changes when the new planet appears.
                refreshUI(newPlanet);
            }

            @Override
            public void onPlanetSwitchStarted(PlanetEntity newPlanet) {

            }

            @Override
            public void onPlanetSwitchProgress(float delta) {

            }

            @Override
            public void onPlanetSwitchEnded(PlanetEntity oldPlanet) {

            }

            @Override
            public void onPlanetSwitcherCreated() {

            }
        });

        // Refreshes the purchased state first so the first refreshUI shows the correct locked
        // style.
        planetSettings.refreshPurchasedPlanets();
        refreshUI(planetSwitcher.getCurrentPlanet());
    }

    private void refreshUI(PlanetEntity planet) {
        String key = planet.getKey();
        // The label is the planet key in upper case.
        primaryButtonLabel.setText(key.toUpperCase());

        primaryButton.setChecked(configuration.getBool(key));
        primaryButtonIcon.setChecked(primaryButton.isChecked());

        // Locked planets get the purchase styles and the premium banner; others get the checkbox
        // styles.
        if (planetSettings.isLocked(key)) {
            switchToPurchaseView();
        } else {
            switchToDefaultView();
        }
    }

    private void switchToPurchaseView() {
        primaryButton.setStyle(skin.get("purchase", Button.ButtonStyle.class));
        primaryButtonIcon.setStyle(skin.get("cart", Button.ButtonStyle.class));
        premiumButton.setVisible(true);
    }

    private void switchToDefaultView() {
        primaryButton.setStyle(skin.get("default", Button.ButtonStyle.class));
        primaryButtonIcon.setStyle(skin.get("checkbox", Button.ButtonStyle.class));
        premiumButton.setVisible(false);
    }

    public void onResize(int width, int height)
    {
        // Portrait or landscape is chosen from the width and height passed in, while the viewport
        // is updated with the current graphics size and its camera centred.
        if (width < height) {
            this.height = 300;
            // Set up virtual screen
            stage.getViewport().setWorldSize(virtualScreenWidth, virtualScreenHeight);
        } else {
            this.height = 350;
            // Set up virtual screen
            stage.getViewport().setWorldSize(virtualScreenHeight, virtualScreenWidth);
        }
        stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);

        // The row is stretched to the new world width and moved to the height chosen above.
        rootTable.setWidth(stage.getViewport().getWorldWidth());
        rootTable.setPosition(0, this.height);
    }

    public void render(float delta)
    {
        stage.act(delta);
        stage.draw();
    }

    /**
     * Returns the stage for callers that combine it with other input handling; setInputProcessor
     * instead makes the stage the sole handler.
     */
    public InputProcessor getInputProcessor() {
        return stage;
    }

    public void setInputProcessor() {
        Gdx.input.setInputProcessor(stage);
    }

    /**
     * Purchases may have changed while away, so state is reloaded and the current planet redrawn.
     */
    public void onResume() {
        planetSettings.refreshPurchasedPlanets();
        refreshUI(planetSwitcher.getCurrentPlanet());
    }

    @Override
    public void dispose() {
        stage.dispose();
        skin.dispose();
    }

    @Override
    public void onConfigurationChange(String param, String value)
    {
        // The listener is registered at the top of the constructor, so a callback arriving before
        // the container exists finds it null.
        if (lockButtonContainer == null) {
            return;
        }

        if (param.equals("camera_type")) {
            lockButtonContainer.setVisible(value.equals("locked"));
        }
    }

    @Override
    public void onConfigurationChange(String param, Boolean value) {

    }

    @Override
    public void onListenerAdded(BaseConfiguration configuration) {
        // Sets lock button visibility from the current camera type when registration completes, if
        // the container already exists.
        if (lockButtonContainer != null) {
            lockButtonContainer.setVisible(configuration.getString("camera_type").equals("locked"));
        }
    }
}
