/*
 * Keeps a fixed set of rising sprites and a list of short splash animations. The caller runs
 * update once a frame, render inside an open SpriteBatch, and blowLeaves on a touch. Bubbles are
 * never removed, only sent back below the screen by respawn; a splash is added on each pop and
 * dropped once its animation ends.
 */
package com.jalbeza.lw.opengllw.balloons;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.jalbeza.lw.opengllw.Assets;
import com.jalbeza.lw.opengllw.EffectSettings;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bubbles or balloons that rise from the bottom and come back there once they leave the top.
 * Touching one pops it with the splash of bubbles/bubble_splash.pack.
 */
public class BubbleBallonsManager {
    private static final String SPLASH = "bubbles/bubble_splash.pack";
    private static final float SPLASH_FRAME_TIME = 0.05f;
    /**
     * Splash time advances by a fixed 1/30 s per update rather than by real elapsed time, so each
     * 0.05 s splash frame lasts 1.5 update calls.
     */
    private static final float FRAME_TIME = 1 / 30f;

    private final OrthoCamera camera;
    private final float speed;
    private final float size;
    private final Animation<TextureRegion> splashAnimation;
    final List<Bubble> bubbles = new ArrayList<Bubble>();
    final List<Splash> splashes = new ArrayList<Splash>();

    static class Bubble {
        final Sprite sprite;
        float rise, phase;

        Bubble(Sprite sprite) {
            this.sprite = sprite;
        }
    }

    static class Splash {
        final float x, y, width, height;
        float stateTime;

        Splash(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    public BubbleBallonsManager(OrthoCamera camera, String quantity, String speed, String size, String prefKey) {
        this.camera = camera;
        this.speed = EffectSettings.speed(speed);
        this.size = EffectSettings.size(size);
        // Bubble i takes atlas i modulo the number of picked atlases, so with three atlases and
        // ten bubbles the atlases cycle 0, 1, 2, 0 and so on.
        List<String> types = EffectSettings.loadTypes(prefKey, "None");
        // Every splash shares this one animation; each Splash keeps its own stateTime.
        splashAnimation = new Animation<TextureRegion>(SPLASH_FRAME_TIME, Assets.getTextureAtlas(SPLASH).getRegions());
        // With a medium count of 10, "low" gives 5 bubbles and "high" gives 20.
        int count = EffectSettings.quantity(quantity, 10);
        for (int i = 0; i < count; i++) {
            TextureAtlas atlas = Assets.getTextureAtlas(types, prefKey, i % types.size());
            Bubble bubble = new Bubble(new Sprite(atlas.getRegions().random()));
            // Scale example: size "big" (1.5) times a random 0.6 to 1.2 gives 0.9 to 1.8 times the
            // region size.
            float scale = this.size * MathUtils.random(0.6f, 1.2f);
            bubble.sprite.setSize(bubble.sprite.getRegionWidth() * scale, bubble.sprite.getRegionHeight() * scale);
            // The first y is random from one sprite height below the bottom up to the top, so
            // bubbles start spread over the screen rather than in a row.
            respawn(bubble, MathUtils.random(-bubble.sprite.getHeight(), camera.viewportHeight));
            bubbles.add(bubble);
        }
    }

    private void respawn(Bubble bubble, float y) {
        bubble.sprite.setPosition(MathUtils.random(0f, camera.viewportWidth - bubble.sprite.getWidth()), y);
        // rise is pixels per update, from 1 to 2.5 times the speed factor; "fast" gives 2 to 5.
        bubble.rise = MathUtils.random(1f, 2.5f) * speed;
        bubble.phase = MathUtils.random(MathUtils.PI2);
    }

    public void render(SpriteBatch spriteBatch) {
        for (Bubble bubble : bubbles) bubble.sprite.draw(spriteBatch);
        for (Splash splash : splashes) {
            spriteBatch.draw(splashAnimation.getKeyFrame(splash.stateTime), splash.x, splash.y, splash.width, splash.height);
        }
    }

    public void update() {
        for (Bubble bubble : bubbles) {
            bubble.phase += 0.04f;
            // The sway is sin(phase) times 0.5 px; at 0.04 per update, one full sway takes about
            // 157 updates.
            bubble.sprite.translate(MathUtils.sin(bubble.phase) * 0.5f, bubble.rise);
            // Once the bottom edge passes the top, the bubble restarts wholly below the screen at
            // minus its height.
            if (bubble.sprite.getY() > camera.viewportHeight) respawn(bubble, -bubble.sprite.getHeight());
        }
        for (Iterator<Splash> it = splashes.iterator(); it.hasNext(); ) {
            Splash splash = it.next();
            splash.stateTime += FRAME_TIME;
            // Removing through the iterator lets splashes be dropped during the loop without a
            // ConcurrentModificationException.
            if (splashAnimation.isAnimationFinished(splash.stateTime)) it.remove();
        }
    }

    /** Pops the bubble under the touch: a splash where it was, and it comes back at the bottom. */
    public void blowLeaves(float x, float y) {
        // Only the first bubble whose rectangle holds the point pops; bubbles overlapping it stay.
        for (Bubble bubble : bubbles) {
            if (bubble.sprite.getBoundingRectangle().contains(x, y)) {
                // The splash copies the bubble's rectangle before respawn moves the sprite away.
                splashes.add(new Splash(bubble.sprite.getX(), bubble.sprite.getY(), bubble.sprite.getWidth(), bubble.sprite.getHeight()));
                respawn(bubble, -bubble.sprite.getHeight());
                return;
            }
        }
    }

    public void dispose() {
        bubbles.clear();
        splashes.clear();
    }
}
