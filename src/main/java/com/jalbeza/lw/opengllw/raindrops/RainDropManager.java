/*
 * Draws a background OFFSET screens wide at horizontal position xPos, with a fixed set of drop
 * sprites on top that slide down and restart at the top after leaving the bottom. render() does
 * the drawing and the movement in one begin/end on the shared batch, using this manager's own
 * camera. resize() resets that camera and rebuilds the drops for the new size. Motion is per
 * render() call, not per second.
 */
package com.jalbeza.lw.opengllw.raindrops;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.jalbeza.lw.opengllw.Assets;
import com.jalbeza.lw.opengllw.Const;
import com.jalbeza.lw.opengllw.EffectSettings;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Raindrops that run down the glass over the background. The background is OFFSET times as wide
 * as the screen and is drawn at xPos, which drags and tilt move and auto scroll slides.
 */
public class RainDropManager implements Const {
    private static final String DROP = "raindrops/drop.png";
    private static final float AUTO_SCROLL_SPEED = 0.5f;

    /**
     * Own camera, public so callers can read its viewport; render() sets its combined matrix on
     * the batch.
     */
    public OrthoCamera camera = new OrthoCamera();
    /**
     * Left edge of the background in world units: 0 shows its left end, and more negative values
     * show parts further right.
     */
    public float xPos = 0;

    private final SpriteBatch spriteBatch;
    private final int density;
    private final float speed;
    private final float size;
    private final boolean autoScroll;
    private Texture background;
    final List<Drop> drops = new ArrayList<Drop>();

    static class Drop {
        final Sprite sprite;
        float run;

        Drop(Sprite sprite) {
            this.sprite = sprite;
        }
    }

    public RainDropManager(Texture background, SpriteBatch spriteBatch, String density, String speed, String size, boolean autoScroll) {
        this.background = background;
        this.spriteBatch = spriteBatch;
        this.density = EffectSettings.quantity(density, 40);
        this.speed = EffectSettings.speed(speed);
        this.size = EffectSettings.size(size);
        this.autoScroll = autoScroll;
        camera.resize();
        makeDrops();
    }

    private void makeDrops() {
        drops.clear();
        Texture texture = Assets.getTexture(DROP);
        for (int i = 0; i < density; i++) {
            Drop drop = new Drop(new Sprite(texture));
            // Each drop is 40% to 100% of the texture size, times the size setting.
            float scale = size * MathUtils.random(0.4f, 1f);
            drop.sprite.setSize(texture.getWidth() * scale, texture.getHeight() * scale);
            // The first drops start at random heights, so the glass is already covered.
            start(drop, MathUtils.random(camera.viewportHeight));
            drops.add(drop);
        }
    }

    private void start(Drop drop, float y) {
        drop.sprite.setPosition(MathUtils.random(camera.viewportWidth), y);
        // Fall per render grows with drop height: a drop of height 40 at speed 1 with a random
        // factor of 2 moves 2 × 40 / 20 = 4 units each frame.
        drop.run = MathUtils.random(1f, 4f) * speed * drop.sprite.getHeight() / 20f;
    }

    /** Draws the background and the drops, and moves them on. */
    public void render() {
        if (autoScroll) {
            xPos -= AUTO_SCROLL_SPEED;
            // The background's right edge sits at xPos + OFFSET × width and meets the screen's
            // right edge when xPos = width − OFFSET × width; the scroll then jumps back to the
            // left end.
            if (xPos <= camera.viewportWidth - OFFSET * camera.viewportWidth) xPos = 0;
        }
        spriteBatch.setProjectionMatrix(camera.combined);
        spriteBatch.begin();
        spriteBatch.draw(background, xPos, 0, camera.viewportWidth * OFFSET, camera.viewportHeight);
        for (Drop drop : drops) {
            drop.sprite.translateY(-drop.run);
            // Once the whole drop is below the bottom edge, it restarts at the top with a new x
            // and a new speed.
            if (drop.sprite.getY() < -drop.sprite.getHeight()) start(drop, camera.viewportHeight);
            drop.sprite.draw(spriteBatch);
        }
        spriteBatch.end();
    }

    public void resize(int width, int height, Texture texture) {
        camera.setToOrtho(false, width, height);
        background = texture;
        // Drops are rebuilt so they cover the new viewport; xPos is left as it was.
        makeDrops();
    }

    public void dispose() {
        drops.clear();
    }
}
