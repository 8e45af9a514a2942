/*
 * Draws a background with either water ripples or rain, adds layers of effects (leaves, petals,
 * butterflies, bubbles, balloons, particles, stars, snow) and shows a keyboard overlay or a zipper
 * with a pendant that can be pulled down; a charging screen can replace all of these. create reads
 * the preferences into fields, builds the managers needed at once and loads the zipper sound.
 * render builds the remaining managers once the asset manager has finished loading. Touch events
 * are turned from screen into world coordinates and passed to every enabled manager, while drags
 * scroll the background and slide the zipper. resume rebuilds everything when the settings flag
 * says they changed, and the GameEventListener, when one is given, receives the charging, banner,
 * interstitial and exit callbacks.
 */
package com.jalbeza.lw.opengllw;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.jalbeza.lw.opengllw.balloons.BubbleBallonsManager;
import com.jalbeza.lw.opengllw.butterflies.ButterfliesManager;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;
import com.jalbeza.lw.opengllw.keyboards.KeyboardManager;
import com.jalbeza.lw.opengllw.leaves.LeavesPetalsManager;
import com.jalbeza.lw.opengllw.particles.ParticlesManager;
import com.jalbeza.lw.opengllw.raindrops.RainDropManager;
import com.jalbeza.lw.opengllw.snow.SnowParticleManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.audio.Sound;

public class OpenGLWallpaper extends ApplicationAdapter implements InputProcessor, Const {
    /**
     * Amount taken off the ripple grid's posx on each auto-scrolled frame. At 60 frames per second
     * the grid moves 3 units a second.
     */
    private static final float SkySpeed = 0.05f;

    private Camera camera;
    private OrthoCamera orthoCamera;
    private WaterRipples waterRipples;
    /**
     * Second ripple grid, built only when auto scrolling is on. It is kept one scaled width to the
     * right of the first so that the two tile while posx wraps.
     */
    private WaterRipples waterRipples2;
    private boolean waterEffectEnabled;

    /**
     * These three flags all come from the single "prefs_scrolling" value, so at most one of them
     * is true.
     */
    private boolean onTouchScrollEffectEnabled;
    private boolean autoScrollEnabled;
    private boolean gyroscopeEffectEnabled;
    private boolean leavesEffectEnabled;
    private boolean petalsEffectEnabled;
    private boolean balloonsEffectEnabled;
    private boolean bubblesEffectEnabled;
    private boolean particleEffectEnabled;
    private boolean starsEffectEnabled;
    private boolean snowEffectEnabled;
    private boolean snowEmitterEffectEnabled = false;
    private String backgroundAsset;

    private String petalsQuantity;
    private String petalsSpeed;
    private String petalsSize;
    private String leavesQuantity;
    private String leavesSpeed;
    private String leavesSize;
    private String balloonsQuantity;
    private String balloonsSpeed;
    private String balloonsSize;
    private String bubblesQuantity;
    private String bubblesSpeed;
    private String bubblesSize;
    private String particleQuantity;
    private String particleSpeed;
    private String particleSize;
    private String starsQuantity;
    private String starsSpeed;
    private String starsSize;
    private String snowQuantity;
    private String snowSpeed;
    private String snowSize;
    private String butterfliesQuantity;
    private String butterfliesSpeed;
    private String butterfliesSize;
    private String rainSpeed;
    private String rainSize;
    private String rainDensity;
    private boolean butterfliesEffectEnabled;
    private boolean rainDropEffectEnabled;
    /**
     * Set by showInterstitialEnd. From then on render leaves the zipper branch and takes the
     * keyboard branch instead.
     */
    private boolean isEnding = false;

    private int screenHeight, screenWidth;
    float cameraXShift = 1.4f;
    private float cameraX;
    /**
     * Centre of the ripple grid as of the latest resetCamera call.
     */
    private Vector3 gridCentre = new Vector3();
    /**
     * Screen coordinates of the last pointer-0 touch-down. Drags compare against them to get a
     * direction, and touchUp uses them to detect a tap.
     */
    int xTouchDown;
    int yTouchDown = 0;
    float elapsedSeconds = 0;
    private FPSLogger fpsLogger;
    private SpriteBatch spriteBatch;
    private Texture texture;
    private ChargingManager chargingManager;
    private RainDropManager rainDropManager;
    private BubbleBallonsManager balloonsManager;
    private BubbleBallonsManager bubblesManager;
    private ParticlesManager particlesManager;
    private ParticlesManager starsManager;
    private KeyboardManager keyboardManager;
    private LeavesPetalsManager leavesManager;
    private LeavesPetalsManager petalsManager;
    private LeavesPetalsManager snowManager;
    private SnowParticleManager snowParticleManager;

    private ButterfliesManager butterfliesManager;
    /**
     * True between a touch-down on the pendant box and the next touch-up. While it is set, drags
     * move zipperMargin.
     */
    private boolean isPendantTouched = false;
    /**
     * Frames counted by render before showStickezz fires.
     */
    private int delay = 0;
    private float currentAlpha = 0;
    /**
     * Makes loadManagers run once, on the first frame where the asset manager reports loading
     * done. reloadAllEffects clears it.
     */
    private boolean isManagerStarted = false;

    private boolean isKeyboard;
    private boolean canShowStickezz;
    private Sprite spritePendant;
    private TextureRegion textureRegionBackground;
    private boolean isZipper;

    private Sound mSoundZipper;
    private TextureRegion textureRegionZipper;
    private TextureRegion textureRegionPendant;
    private TextureRegion textureRegionMask;

    /**
     * Vertical draw offset shared by the zipper, pendant and mask. It starts at zipperMarginStart
     * and becomes more negative as the pendant is dragged down.
     */
    private int zipperMargin;
    private int zipperMarginStart;
    private String keyboardNumber;

    private boolean isPreview;
    private BlenderCheck blenderCheck;
    private GameEventListener gameEventListener;

    /**
     * Without a listener every callback is skipped and isPreview stays false. The charging branch
     * in render needs a listener, so it never runs.
     */
    public OpenGLWallpaper() {
    }

    public OpenGLWallpaper(GameEventListener listener, boolean isPreview) {
        this.gameEventListener = listener;
        this.isPreview = isPreview;
    }

    @Override
    public void create() {
        // A charger connected at start-up allows the charging screen. This has to come before
        // initializeEffects, which builds a ChargingManager only when the screen is allowed.
        if (Assets.isChargingConnected) {
            Assets.chargingScreenCanBeShow = true;
        }
        Assets.init();
        Gdx.app.setLogLevel(Application.LOG_DEBUG);
        // Routing input to this object is what makes the touch and key overrides below receive
        // events.
        Gdx.input.setInputProcessor(this);
        // Catching the back key lets keyDown turn it into showInterstitialEnd in preview.
        Gdx.input.setCatchBackKey(true);
        orthoCamera = new OrthoCamera();
        orthoCamera.resize();
        // Screen size is taken from the orthographic camera's viewport, so the zipper and
        // background are sized in its world units.
        screenWidth = (int) orthoCamera.viewportWidth;
        screenHeight = (int) orthoCamera.viewportHeight;
        isManagerStarted = false;
        Assets.isChargingScreen = prefs.getBoolean("prefs_set_charging_screen", true);
        loadPrefs();
        spriteBatch = new SpriteBatch();
        delay = 0;
        initializeEffects();
        mSoundZipper = Gdx.audio.newSound(Gdx.files.internal("sounds/sound01.mp3"));
        // showStickezz is armed here and fires once from render after the frame delay.
        canShowStickezz = true;
        // Cleared so that the charging callbacks in render fire again for this instance.
        Assets.isBatteryBoxShown = false;


    }

    private void loadPrefs() {

        waterEffectEnabled = prefs.getBoolean("prefs_water", false);
        onTouchScrollEffectEnabled = prefs.getString("prefs_scrolling", "turned off").equals("turned off");
        autoScrollEnabled = prefs.getString("prefs_scrolling", "turned off").equals("auto");
        gyroscopeEffectEnabled = prefs.getString("prefs_scrolling", "turned off").equals("gyroscope");
        // Effects chosen from a list are enabled for any value other than "None". Petals default
        // to "Random", so they are on unless turned off; leaves, butterflies, snow and bubbles
        // default to off.
        petalsEffectEnabled = !prefs.getString("prefs_petals", "Random").trim().equals("None");
        petalsQuantity = prefs.getString("prefs_petals_quantity", "medium");
        petalsSize = prefs.getString("prefs_petals_size", "medium");
        petalsSpeed = prefs.getString("prefs_petals_speed", "normal");
        leavesEffectEnabled = !prefs.getString("prefs_leaves", "None").trim().equals("None");
        leavesQuantity = prefs.getString("prefs_leaves_quantity", "medium");
        leavesSize = prefs.getString("prefs_leaves_size", "medium");
        leavesSpeed = prefs.getString("prefs_leaves_speed", "normal");
        particleEffectEnabled = prefs.getBoolean("prefs_particle");
        particleSpeed = prefs.getString("prefs_particle_speed", "normal");
        particleQuantity = prefs.getString("prefs_particle_quantity", "medium");
        particleSize = prefs.getString("prefs_particle_size", "medium");
        butterfliesEffectEnabled = !prefs.getString("prefs_butterflies", "None").trim().equals("None");
        butterfliesQuantity = prefs.getString("prefs_butterflies_quantity", "medium");
        butterfliesSize = prefs.getString("prefs_butterflies_size", "medium");
        butterfliesSpeed = prefs.getString("prefs_butterflies_speed", "normal");
        rainDropEffectEnabled = prefs.getBoolean("prefs_rain", false);
        rainDensity = prefs.getString("prefs_rain_density", "medium");
        rainSpeed = prefs.getString("prefs_rain_speed", "normal");
        rainSize = prefs.getString("prefs_rain_size", "medium");
        starsEffectEnabled = prefs.getBoolean("prefs_stars");
        starsQuantity = prefs.getString("prefs_stars_quantity", "medium");
        starsSpeed = prefs.getString("prefs_stars_speed", "normal");
        starsSize = prefs.getString("prefs_stars_size", "medium");
        snowEffectEnabled = !prefs.getString("prefs_snow", "None").trim().equals("None");
        snowQuantity = prefs.getString("prefs_snow_quantity", "medium");
        snowSize = prefs.getString("prefs_snow_size", "medium");
        snowSpeed = prefs.getString("prefs_snow_speed", "normal");
        bubblesEffectEnabled = !prefs.getString("prefs_bubbles", "None").trim().equals("None");
        bubblesQuantity = prefs.getString("prefs_bubbles_quantity", "medium");
        bubblesSpeed = prefs.getString("prefs_bubbles_speed", "normal");
        bubblesSize = prefs.getString("prefs_bubbles_size", "medium");
        snowEmitterEffectEnabled = prefs.getBoolean("prefs_snow_emitter");
        backgroundAsset = prefs.getString("prefs_background", "backgrounds/background_2.jpg");
        isKeyboard = prefs.getBoolean("prefs_is_keyboards", false);
        // keyboardNumber is left unset when keyboards are off; initializeEffects reads it only
        // when isKeyboard is true.
        if (isKeyboard) keyboardNumber = prefs.getString("prefs_keyboards", "keyboard01");
        isZipper = prefs.getBoolean("prefs_is_zippers", true);


    }

    /**
     * Builds the managers needed from the first frame. Bubbles, particles, stars and snow come
     * later from loadManagers. Leaves, petals and butterflies are only created when null; a reload
     * clears them first.
     */
    private void initializeEffects() {

        final int windowWidth = Gdx.graphics.getWidth();
        int windowHeight = Gdx.graphics.getHeight();

        // The path is read from the same key as backgroundAsset, so the two agree right after
        // loadPrefs.
        final String backgroundTexture = prefs.getString("prefs_background", "backgrounds/background_2.jpg");
        // This texture feeds the ripple grids and the charging screen, and dispose releases it.
        texture = new Texture(Gdx.files.internal(backgroundTexture));
        if (Assets.chargingScreenCanBeShow && prefs.getBoolean("prefs_set_charging_screen", true))
            chargingManager = new ChargingManager(texture, orthoCamera, gameEventListener);
        if (leavesEffectEnabled && leavesManager == null)
            leavesManager = new LeavesPetalsManager(orthoCamera, leavesQuantity, leavesSpeed, leavesSize, "prefs_leaves");
        if (petalsEffectEnabled && petalsManager == null)
            petalsManager = new LeavesPetalsManager(orthoCamera, petalsQuantity, petalsSpeed, petalsSize, "prefs_petals");
        if (butterfliesEffectEnabled && butterfliesManager == null)
            butterfliesManager = new ButterfliesManager(orthoCamera, butterfliesQuantity, butterfliesSpeed, butterfliesSize);
        // At draw time render uses rain when its manager exists and the ripple grids otherwise.
        if (rainDropEffectEnabled) {
            rainDropManager = new RainDropManager(getTexture(), spriteBatch, rainDensity, rainSpeed, rainSize, autoScrollEnabled);
        } else {
            launchWaterRiple(windowWidth, windowHeight);
        }
        launchWaterRiple(windowWidth, windowHeight);

        // The zipper branch of render draws this region over the whole screen, under every effect.
        textureRegionBackground = new TextureRegion(Assets.getTexture(backgroundAsset));

        if (isKeyboard) {
            keyboardManager = new KeyboardManager(this, orthoCamera, keyboardNumber);
        }

        if (isZipper) {
            textureRegionZipper = new TextureRegion(Assets.getTexture(prefs.getString("prefs_zippers", "zippers/zipper01.png")));
            textureRegionPendant = new TextureRegion(Assets.getTexture(prefs.getString("prefs_pendants", "pendants/pendant37.png")));
            textureRegionMask = new TextureRegion(Assets.getTexture("zippers/mask1.png"));

            // The zipper starts at minus 17% of its region height. For example, a 600px region
            // gives -(int)102.0 = -102.
            zipperMarginStart = -(int) (textureRegionZipper.getRegionHeight() * 0.17);
            zipperMargin = zipperMarginStart;
            // The pendant sprite only serves as a hit box. It is centred at the top of the screen
            // and its texture is removed; touchDown tests its bounding rectangle, and render never
            // draws it.
            spritePendant = new Sprite(Assets.getTexture(Assets.pendantMask));
            spritePendant.setPosition(screenWidth / 2 - spritePendant.getWidth() / 2, (int) (screenHeight - spritePendant.getHeight()));
            spritePendant.setTexture(null);
        }

        // resize rebuilds the ripple grids, or resizes the rain, for the current window. It needs
        // the texture and the rain manager, so it must run after both exist.
        resize(windowWidth, windowHeight);
    }

    private void launchWaterRiple(int windowWidth, int windowHeight) {
        // Both grids are dropped first. A window under 200px therefore leaves them null, and
        // render skips the ripple layer.
        waterRipples = null;
        waterRipples2 = null;
        final Vector3 resetCamera = resetCamera(windowWidth, windowHeight);
        if (resetCamera == null) return;

        // Grid dimensions are read from the packed vector, and its z component becomes the grid
        // depth.
        final short cellsX = (short) (resetCamera.x * OFFSET);
        final short cellsY = (short) resetCamera.y;
        // centred horizontally unless auto scrolling
        float triangleVertStartX = (camera.viewportWidth - camera.viewportWidth * OFFSET) / 2f;
        float triangleVertStartY = 0f;
        // Auto scroll lays two grids side by side: the second starts one scaled width to the right
        // and the first starts at 0, so autoScrollBackground can slide them as one band.
        if (autoScrollEnabled) {
            triangleVertStartX = (camera.viewportWidth * OFFSET);
            waterRipples2 = new WaterRipples(
                    resetCamera.z,
                    triangleVertStartX, triangleVertStartY,
                    cellsX, cellsY,
                    texture
            );
            triangleVertStartX = 0f;
        }
        waterRipples = new WaterRipples(
                resetCamera.z,
                triangleVertStartX, triangleVertStartY,
                cellsX, cellsY,
                texture
        );
    }

    /**
     * Returns the cached texture while the background preference still matches backgroundAsset.
     * Otherwise it looks the new path up in Assets and records it in backgroundAsset. The texture
     * returned by Assets is not stored in the texture field.
     */
    private Texture getTexture() {
        String currentBackground;
        if (texture == null) {
            currentBackground = prefs.getString("prefs_background", "backgrounds/background_2.jpg");
            return Assets.getTexture(backgroundAsset = currentBackground);
        }
        currentBackground = prefs.getString("prefs_background", "backgrounds/background_2.jpg");
        return backgroundAsset != null && backgroundAsset.equals(currentBackground) ? texture : Assets.getTexture(backgroundAsset = currentBackground);
    }

    // Sets up the ripple grid camera; returns null when the viewport is smaller than 200px.
    private Vector3 resetCamera(int windowWidth, int windowHeight) {
        camera = null;
        if (windowWidth < 200 || windowHeight < 200)
            return null;

        // Cell counts are the window size divided by the suggested cell size, with the horizontal
        // count also multiplied by OFFSET. The short casts drop fractions.
        final short cellsX = (short) ((windowWidth / (float) WaterRipples.CellSuggestedDimension) * OFFSET);
        final short cellsY = (short) (windowHeight / (float) WaterRipples.CellSuggestedDimension);

        // The camera's viewport is measured in cells, not pixels, so one world unit is one grid
        // cell.
        camera = new OrthographicCamera(cellsX, cellsY);
        ((OrthographicCamera) camera).zoom = 1;

        cameraX = cellsX / 2f;
        camera.position.set(cameraX, cellsY / 2f, 0);
        // The grid depth sits a fifth of the way into the near–far span. With position.z 0, near 1
        // and far 301, this gives 0 - (1 + 60) = -61.
        final float cameraZ = camera.position.z - (camera.near + (camera.far - camera.near) / 5f);

        gridCentre.set(cameraX, cellsY / 2f, cameraZ);
        camera.update();
        // Packs cellsX, cellsY and cameraZ. They are read back as x, y and z by launchWaterRiple
        // and touchUp.
        return new Vector3(cellsX, cellsY, cameraZ);
    }

    @Override
    public void dispose() {
        // Each manager is null-checked because only the enabled effects were built. The fields are
        // not cleared here; reloadAllEffects nulls them afterwards.
        Gdx.app.log("winter_lock_screen", "Disposing assets..");
        if (rainDropManager != null) rainDropManager.dispose();
        if (butterfliesManager != null) butterfliesManager.dispose();
        if (leavesManager != null) leavesManager.dispose();
        if (petalsManager != null) petalsManager.dispose();
        if (balloonsManager != null) balloonsManager.dispose();
        if (bubblesManager != null) bubblesManager.dispose();
        if (particlesManager != null) particlesManager.dispose();
        if (starsManager != null) starsManager.dispose();
        if (snowManager != null) snowManager.dispose();
        if (snowParticleManager != null) snowParticleManager.dispose();
        if (keyboardManager != null) keyboardManager.dispose();
        if (chargingManager != null) chargingManager.dispose();
        if (texture != null) texture.dispose();
        if (spriteBatch != null) spriteBatch.dispose();
        // Assets is released after all managers, and reloadAllEffects calls Assets.init again
        // before rebuilding.
        Assets.dispose();

    }

    @Override
    public void render() {

        // Clears to transparent black each frame. The ripple or rain layer, then the sprite batch,
        // paint over it.
        Gdx.gl.glClearColor(0f, 0f, 0f, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Advancing the asset manager every frame lets queued assets finish loading. The later
        // update call also serves as the done check for loadManagers.
        Assets.assetManager.update();
        final float delta = Gdx.graphics.getDeltaTime();

        // Ripples and rain are drawn outside the sprite batch with their own cameras, and only
        // without the zipper, whose branch paints its own full-screen background.
        if (!isZipper) {
            if (rainDropEffectEnabled && rainDropManager != null) {
                rainDropManager.render();
                rollBackground(gyroscopeEffectEnabled);
            } else if (waterRipples != null) {
                texture.bind();
                waterRipples.render(camera, false);
                rollBackground(gyroscopeEffectEnabled);
                // With auto scroll the second grid is drawn as well, and autoScrollBackground then
                // advances both grids.
                if (autoScrollEnabled) waterRipples2.render(camera, false);
                autoScrollBackground();
            }
        }
        spriteBatch.setProjectionMatrix(orthoCamera.combined);
        spriteBatch.begin();
        // While the charging screen is allowed, it replaces all effects on the lock screen (the live
        // wallpaper has no listener). The listener callbacks fire once, guarded by
        // isBatteryBoxShown, which create resets.
        if (Assets.chargingScreenCanBeShow && Assets.isChargingScreen && !isPreview && gameEventListener != null) {
            if (chargingManager != null) {
                chargingManager.render(spriteBatch);
                if (!Assets.isBatteryBoxShown) {
                    gameEventListener.batteryScreenManager();
                    gameEventListener.showBatteryBox();
                    gameEventListener.enableBanner();
                    Gdx.app.log("showstuff", "yes");
                    Assets.isBatteryBoxShown = true;

                }
            }
        } else {

            if (chargingManager != null) {
                chargingManager.hideExtraContent();
            }

            // With keyboards off this branch draws nothing. Without a zipper that leaves only the
            // ripple or rain layer; after ending with a zipper, only the clear colour.
            if (!isZipper || isEnding) {

                if (isKeyboard) {
                    if (butterfliesEffectEnabled && butterfliesManager != null) {
                        // GL_ONE as the source factor suits textures with premultiplied alpha.
                        spriteBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
                        butterfliesManager.render(spriteBatch);
                        butterfliesManager.update();
                    }

                    // Every layer after the butterflies uses ordinary alpha blending.
                    spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                    if (bubblesEffectEnabled) {
                        if (bubblesManager != null) {
                            bubblesManager.render(spriteBatch);
                            bubblesManager.update();
                        }
                    }

                    if (leavesEffectEnabled) {
                        if (leavesManager != null) {
                            leavesManager.render(spriteBatch);
                            leavesManager.update();
                        }
                    }

                    if (petalsEffectEnabled) {
                        if (petalsManager != null) {
                            petalsManager.render(spriteBatch);
                            petalsManager.update();
                        }
                    }

                    if (particleEffectEnabled) {
                        if (particlesManager != null) {
                            particlesManager.render(spriteBatch, delta);
                            particlesManager.update();
                        }
                    }

                    if (balloonsEffectEnabled) {
                        if (balloonsManager != null) {
                            balloonsManager.render(spriteBatch);
                            balloonsManager.update();
                        }
                    }

                    if (snowEmitterEffectEnabled) {
                        if (snowParticleManager != null) {
                            snowParticleManager.render(spriteBatch);
                        }
                    }

                    if (starsEffectEnabled) {
                        if (starsManager != null) {
                            starsManager.render(spriteBatch, delta);
                            starsManager.update();
                        }
                    }

                    if (snowEffectEnabled) {
                        if (snowManager != null) {
                            snowManager.render(spriteBatch);
                            snowManager.update();
                        }
                    }

                    // The blend is reset before the keyboard, so the keyboard is drawn with
                    // ordinary alpha whatever a manager set.
                    spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                    if (keyboardManager != null) {
                        keyboardManager.render(spriteBatch);
                        keyboardManager.update();
                    }
                }
            } else {

                spriteBatch.enableBlending();
                // The destination factor is zero, so the background overwrites whatever the frame
                // held and nothing beneath it shows.
                spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ZERO);
                spriteBatch.draw(textureRegionBackground, 0, 0, screenWidth, screenHeight);
                spriteBatch.flush();

                if (bubblesEffectEnabled) {
                    if (bubblesManager != null) {
                        // Additive blending (source alpha, one) only brightens what lies below.
                        // Stars, snow and the snow emitter use it later as well.
                        spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                        bubblesManager.render(spriteBatch);
                        bubblesManager.update();
                    }
                }

                if (butterfliesEffectEnabled && butterfliesManager != null) {
                    spriteBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
                    butterfliesManager.render(spriteBatch);
                    butterfliesManager.update();
                }

                spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                if (leavesEffectEnabled) {
                    if (leavesManager != null) {
                        leavesManager.render(spriteBatch);
                        leavesManager.update();
                    }
                }

                if (petalsEffectEnabled) {
                    if (petalsManager != null) {
                        petalsManager.render(spriteBatch);
                        petalsManager.update();
                    }
                }

                if (particleEffectEnabled) {
                    if (particlesManager != null) {
                        particlesManager.render(spriteBatch, delta);
                        particlesManager.update();
                    }
                }

                if (balloonsEffectEnabled) {
                    if (balloonsManager != null) {
                        balloonsManager.render(spriteBatch);
                        balloonsManager.update();
                    }
                }

                spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                if (starsEffectEnabled) {
                    if (starsManager != null) {
                        starsManager.render(spriteBatch, delta);
                        starsManager.update();
                    }
                }

                if (snowEffectEnabled) {
                    if (snowManager != null) {
                        snowManager.render(spriteBatch);
                        snowManager.update();
                    }
                }

                if (snowEmitterEffectEnabled) {
                    if (snowParticleManager != null) {
                        snowParticleManager.render(spriteBatch);
                    }
                }

                spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

                // Zipper, pendant and mask are all drawn full width at zipperMargin. Changing
                // zipperMargin in touchDragged therefore slides all three together.
                spriteBatch.draw(textureRegionZipper, 0, zipperMargin, screenWidth, textureRegionZipper.getRegionHeight());
                spriteBatch.flush();

                spriteBatch.draw(textureRegionPendant, 0, zipperMargin, screenWidth, textureRegionPendant.getRegionHeight());
                spriteBatch.flush();

                // With a zero source factor the mask adds no colour; the frame is scaled by one
                // minus the mask alpha, so it goes black where the mask is opaque.
                spriteBatch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_ALPHA);
                spriteBatch.draw(textureRegionMask, 0, zipperMargin, screenWidth, textureRegionMask.getRegionHeight());

                // Blending is left off after this branch, and the zipper branch turns it back on
                // at its start each frame.
                spriteBatch.disableBlending();
            }

            // Runs only in the non-charging branch, so the deferred managers are not built while
            // the charging screen is shown.
            if (!isManagerStarted) {
                if (Assets.assetManager.update()) {
                    loadManagers();
                    isManagerStarted = true;
                }
            }
        }

        spriteBatch.end();

        // delay starts at 0 and grows after this check. On the 201st frame it equals 200,
        // showStickezz fires, and clearing the flag stops the counting.
        if (canShowStickezz && delay == 200) {
            showStickezz();
            canShowStickezz = false;
        }
        if (canShowStickezz) delay++;
    }

    /**
     * Builds the deferred managers, each only when enabled and still null, so calling it again
     * never replaces a live manager.
     */
    private void loadManagers() {
        if (bubblesEffectEnabled && bubblesManager == null) {
            bubblesManager = new BubbleBallonsManager(orthoCamera, bubblesQuantity, bubblesSpeed, bubblesSize, "prefs_bubbles");
        }

        if (particleEffectEnabled && particlesManager == null) {
            particlesManager = new ParticlesManager(orthoCamera, particleQuantity, particleSpeed, particleSize, "prefs_particle");
        }

        if (starsEffectEnabled && starsManager == null) {
            starsManager = new ParticlesManager(orthoCamera, starsQuantity, starsSpeed, starsSize, "prefs_stars");
        }

        if (snowEffectEnabled && snowManager == null) {
            snowManager = new LeavesPetalsManager(orthoCamera, snowQuantity, snowSpeed, snowSize, "prefs_snow");
        }

        if (snowEmitterEffectEnabled && snowParticleManager == null) {
            snowParticleManager = new SnowParticleManager(orthoCamera);
        }
    }

    @Override
    public void resume() {
        // Charging state is refreshed from the listener only when the lock-screen preference is
        // set. The live wallpaper has no listener. A settings change rebuilds the scene.
        if (prefs.getBoolean("prefs_set_lock_screen") && gameEventListener != null) {
            // The lock-screen preference decides whether the listener's charging state is used at
            // all.
            Assets.chargingScreenCanBeShow = gameEventListener.isCharging();
            Gdx.app.log("isChargingCheck", " resume " + Assets.chargingScreenCanBeShow);
        }
        reloadAllEffects();
    }

    @Override
    public void resize(int width, int height) {
        // Ripples are rebuilt for the new size only when rain is off. Rain instead resizes its own
        // manager and gets the current background from getTexture.
        orthoCamera.resize();
        if (!rainDropEffectEnabled) launchWaterRiple(width, height);
        if (rainDropEffectEnabled && rainDropManager != null) {
            rainDropManager.resize(width, height, getTexture());
        }
    }

    @Override
    public void pause() {
    }

    private void autoScrollBackground() {
        if (autoScrollEnabled) {
            if (waterRipples != null && waterRipples2 != null) {
                // Each frame the grid first receives the stored touch-down point with a false last
                // argument, then shifts left by SkySpeed. Once posx passes one scaled width (less
                // half a cell) it wraps to 0. The second grid is kept exactly that distance to the
                // right, so the pair covers the view.
                waterRipples.touchScreen(camera, xTouchDown, yTouchDown, false);
                waterRipples.posx -= SkySpeed;
                if (waterRipples.posx <= -((camera.viewportWidth - 0.5f) * OFFSET)) waterRipples.posx = 0;
                waterRipples2.touchScreen(camera, xTouchDown, yTouchDown, false);
                waterRipples2.posx = waterRipples.posx + ((camera.viewportWidth - 0.5f) * OFFSET);
            }
        }
    }

    private void rollBackground(boolean gyroscopeEnabled) {
        float floor;
        if (gyroscopeEnabled && Gdx.input.isPeripheralAvailable(Input.Peripheral.Compass)) {
            if (rainDropEffectEnabled && rainDropManager != null) {
                floor = rainDropManager.camera.viewportWidth - (OFFSET * rainDropManager.camera.viewportWidth);
                // Gdx.input.getAccelerometerX() readings between -5 and 5 move nothing. Rain moves 5 units per frame and
                // stays roughly between floor and 0.
                if (Gdx.input.getAccelerometerX() < -5 && rainDropManager.xPos > floor + 5) {
                    rainDropManager.xPos -= 5;
                }
                if (Gdx.input.getAccelerometerX() > 5 && rainDropManager.xPos < -5) {
                    rainDropManager.xPos += 5;
                }
            } else {
                // The ripple band moves 0.1 units per frame while the tilt is beyond 5 either way.
                // It stops near floor + 1 on the left and -0.5 on the right, and floor is rounded
                // down to a whole unit.
                floor = (float) Math.floor(camera.viewportWidth - (OFFSET * camera.viewportWidth));

                if (waterRipples != null)
                    waterRipples.touchScreen(camera, xTouchDown, yTouchDown, false);
                if (Gdx.input.getAccelerometerX() < -5 && waterRipples.posx > floor + 1)
                    waterRipples.posx -= 0.1f;
                if (Gdx.input.getAccelerometerX() > 5 && waterRipples.posx < -0.5f) waterRipples.posx += 0.1f;
            }
        }
    }

    /**
     * Offset changes from the host are ignored; scrolling comes only from touch, tilt or auto
     * scroll.
     */
    public void onOffsetChange(final float xOffset, final float yOffset, final float xOffsetStep, final float yOffsetStep, final int xPixelOffset, final int yPixelOffset) {
    }

    @Override
    public boolean keyDown(int keycode) {
        // Back ends the scene only in preview. Returning false leaves the key unconsumed.
        if (keycode == Input.Keys.BACK && isPreview) {
            showInterstitialEnd();
        }
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Effects get world coordinates from the orthographic camera, while the ripple grids get
        // raw screen coordinates along with their own camera.
        final Vector3 point = new Vector3(screenX, screenY, 0);
        orthoCamera.unproject(point);
        if (waterRipples != null) waterRipples.touchScreen(camera, screenX, screenY, waterEffectEnabled);
        if (autoScrollEnabled && waterRipples2 != null)
            waterRipples2.touchScreen(camera, screenX, screenY, waterEffectEnabled);
        // Only the first pointer records the touch-down point, so extra fingers do not move the
        // drag origin or the tap check.
        if (pointer == 0) {
            xTouchDown = screenX;
            yTouchDown = screenY;
        }

        if (leavesEffectEnabled) {
            if (leavesManager != null) leavesManager.blowLeaves(point.x, point.y);
        }

        if (petalsEffectEnabled) {
            if (petalsManager != null) petalsManager.blowLeaves(point.x, point.y);
        }

        if (balloonsEffectEnabled) {
            if (balloonsManager != null) balloonsManager.blowLeaves(point.x, point.y);
        }

        if (bubblesEffectEnabled) {
            if (bubblesManager != null) bubblesManager.blowLeaves(point.x, point.y);
        }

        if (butterfliesEffectEnabled) {
            if (butterfliesManager != null) butterfliesManager.blow(point.x, point.y);
        }

        if (particleEffectEnabled) {
            if (particlesManager != null) {
                particlesManager.blowParticles(point.x, point.y);
                particlesManager.onTouchParticleEffect(point.x, point.y);
            }
        }

        if (starsEffectEnabled) {
            if (starsManager != null) starsManager.touch(point.x, point.y);
        }

        if (snowEffectEnabled) {
            if (snowManager != null) snowManager.touchSnow(point.x, point.y);
        }

        if (isKeyboard) {
            // The keyboard and pendant react only when the charging screen is not taking over:
            // charging not allowed, no charger, the preference off, or preview.
            if (keyboardManager != null && (!Assets.chargingScreenCanBeShow || !Assets.isChargingConnected || !prefs.getBoolean("prefs_set_charging_screen") || isPreview))
                keyboardManager.touchScreen(point.x, point.y);
        }

        if (isZipper) {
            if (!Assets.chargingScreenCanBeShow || !Assets.isChargingConnected || !prefs.getBoolean("prefs_set_charging_screen") || isPreview) {
                // A hit on the hidden pendant box starts a zipper drag. The sound plays only when
                // the sound preference is set, and touchUp stops it.
                if (spritePendant != null && spritePendant.getBoundingRectangle().contains(point.x, point.y)) {
                    isPendantTouched = true;
                    if (prefs.getBoolean("prefs_is_sound")) {
                        if (mSoundZipper != null) mSoundZipper.play();
                    }
                }
            }
        }

        if (Assets.chargingScreenCanBeShow) {
            if (chargingManager != null && prefs.getBoolean("prefs_set_charging_screen", true) && !isPreview) {
                // A press on the close button hides the charging screen when both the lock-screen
                // preference and click_button_screen_off are set. Otherwise it removes the view,
                // closes the background activity and exits.
                if (chargingManager.onButtonCloseChargingActivity(point.x, point.y)) {
                    if (prefs.getBoolean("prefs_set_lock_screen", false) && prefs.getBoolean("click_button_screen_off", false)) {
                        Assets.chargingScreenCanBeShow = false;
                    } else {
                        if (gameEventListener != null) {
                            gameEventListener.removeView();
                            gameEventListener.closeBackgroundActivity();
                        }
                        Gdx.app.exit();
                    }
                }
            }
        }

        // Returning false leaves every touch unconsumed.
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // A pointer-0 release at exactly the touch-down position counts as a tap. With water on,
        // the camera is rebuilt and the grid depth is reset from the new z.
        if (pointer == 0 && xTouchDown == screenX && yTouchDown == screenY && waterEffectEnabled) {
            final Vector3 resetCamera = resetCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            if (resetCamera != null) waterRipples.updateZ(resetCamera.z);
        }

        final Vector3 point = new Vector3(screenX, screenY, 0);
        orthoCamera.unproject(point);
        if (isPendantTouched && isZipper) {
            if (!Assets.isChargingConnected || !Assets.chargingScreenCanBeShow || !prefs.getBoolean("prefs_set_charging_screen", true) || isPreview) {
                // Releasing below 20% of the world height finishes the zipper, for example below
                // 384 when the height is 1920, and ends the scene through showInterstitialEnd. Any
                // higher release snaps the zipper back to its start.
                if (point.y < (screenHeight * 0.2)) {
                    prefs.putBoolean("click_button_screen_off", false);
                    prefs.flush();
                    showInterstitialEnd();
                    isPendantTouched = false;
                } else {
                    isPendantTouched = false;
                    zipperMargin = zipperMarginStart;
                }
                if (mSoundZipper != null) mSoundZipper.stop();
            }
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        final Vector3 point = new Vector3(screenX, screenY, 0);
        orthoCamera.unproject(point);
        // Direction is the sign of the current x minus the touch-down x, not of the last move.
        // Every drag event on one side of the origin keeps scrolling that way, by 10 units for
        // rain, between floor + 10 and -10.
        if (rainDropEffectEnabled) {
            if (rainDropManager != null && onTouchScrollEffectEnabled) {
                float floor = rainDropManager.camera.viewportWidth - (OFFSET * rainDropManager.camera.viewportWidth);
                if (screenX - xTouchDown < 0 && rainDropManager.xPos > floor + 10) {
                    rainDropManager.xPos -= 10;
                } else if (screenX - xTouchDown > 0 && rainDropManager.xPos < -10) {
                    rainDropManager.xPos += 10;
                }
            }
        } else {
            if (waterRipples != null)
                waterRipples.touchScreen(camera, screenX, screenY, waterEffectEnabled);
            if (autoScrollEnabled && waterRipples2 != null)
                waterRipples2.touchScreen(camera, screenX, screenY, waterEffectEnabled);

            if (waterRipples != null && onTouchScrollEffectEnabled) {
                // Ripples step by 0.5. For example, if ceil is -15, posx moves between -14.5 and
                // -0.5.
                double ceil = Math.ceil(camera.viewportWidth - (OFFSET * camera.viewportWidth));


                if (screenX - xTouchDown < 0 && waterRipples.posx > ceil + 0.5)
                    waterRipples.posx -= 0.5f;
                else if (screenX - xTouchDown > 0 && waterRipples.posx < -0.5f) waterRipples.posx += 0.5f;
            }
        }

        if (particleEffectEnabled) {
            // The particle emitter follows the finger in world coordinates.
            if (particlesManager != null) particlesManager.updateEmitter(point.x, point.y);
        }

        // The drag origin is unprojected again from the stored screen point, so both ends of the
        // drag are in the same world space.
        final Vector3 start = new Vector3(xTouchDown, yTouchDown, 0);
        orthoCamera.unproject(start);

        if (isPendantTouched) {
            // Simplifies to zipperMarginStart + (point.y - start.y), capped at zipperMarginStart,
            // so the zipper only moves down from its start. With start -102, a touch at y 1800
            // dragged to 1500 gives -402; dragging above 1800 keeps -102.
            if (zipperMarginStart - (screenHeight - (int) point.y) + (screenHeight - (int) start.y) > zipperMarginStart)
                zipperMargin = (zipperMarginStart);
            else
                zipperMargin = (zipperMarginStart - (screenHeight - (int) point.y) + (screenHeight - (int) start.y));
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    public void reloadAllEffects() {
        // The flag defaults to true, so a resume with no stored flag also rebuilds.
        if (prefs.getBoolean("didSettingsChanged", true)) {
            // dispose also releases the sprite batch and the background texture; both are
            // recreated below, by new SpriteBatch and by initializeEffects.
            dispose();
            // The disposed managers are dropped, so the chosen effects are made anew.
            leavesManager = petalsManager = snowManager = null;
            balloonsManager = bubblesManager = null;
            particlesManager = starsManager = null;
            butterfliesManager = null;
            snowParticleManager = null;
            keyboardManager = null;
            rainDropManager = null;
            chargingManager = null;
            // Cleared so that render calls loadManagers again for the deferred effects.
            isManagerStarted = false;
            Assets.init();
            Gdx.app.log("winter_lock_screen", "Reloading effects..");
            screenWidth = (int) orthoCamera.viewportWidth;
            screenHeight = (int) orthoCamera.viewportHeight;
            loadPrefs();
            spriteBatch = new SpriteBatch();
            initializeEffects();
            // Clearing and flushing the flag stops later resumes from rebuilding until the
            // settings change again.
            prefs.putBoolean("didSettingsChanged", false);
            prefs.flush();
        }
    }

    public void showInterstitialEnd() {
        // isEnding moves render off the zipper branch, so the zipper stops being drawn from the
        // next frame.
        isEnding = true;
        Assets.screenLockWasLaunched = false;
        // Resetting click_button_screen_off means the next press on the charging close button
        // exits rather than only hiding.
        prefs.putBoolean("click_button_screen_off", false);
        prefs.flush();
        // In preview with a listener, the listener receives this object to act on after the
        // interstitial. Otherwise the view is removed when a listener exists, and the app exits.
        if (gameEventListener != null && isPreview) gameEventListener.loadInterstitialWithAction(this, isPreview);
        else {
            if (gameEventListener != null)
                gameEventListener.removeView();
            Gdx.app.exit();
        }
    }

    private void showInterstitial() {
        // Nothing happens without a listener; the same holds for the two delegates below.
        if (gameEventListener != null)
            gameEventListener.loadInterstitial();
    }

    private void showStickezz() {
        if (gameEventListener != null)
            gameEventListener.showStickezz();
    }

    public void showPinResetDialog() {
        if (gameEventListener != null)
            gameEventListener.pinReset();
    }


}
