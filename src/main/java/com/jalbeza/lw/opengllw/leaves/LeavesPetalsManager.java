/*
 * Keeps a fixed set of sprites that fall, sway and spin. The caller runs update once a frame,
 * render inside an open SpriteBatch, and blowLeaves or touchSnow on a touch. respawn gives each
 * flake its own fall rate, spin and sway phase; a touch adds a sideways push (vx) that decays over
 * later updates, plus an immediate vertical jump.
 */
package com.jalbeza.lw.opengllw.leaves;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.jalbeza.lw.opengllw.Assets;
import com.jalbeza.lw.opengllw.EffectSettings;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaves, petals or snowflakes from the chosen atlases that fall across the screen with some sway
 * and come back at the top. A touch pushes those near it away.
 */
public class LeavesPetalsManager {
    private static final float TOUCH_RADIUS = 150f;
    private static final float PUSH = 12f;

    private final OrthoCamera camera;
    private final float speed;
    private final float size;
    final List<Flake> flakes = new ArrayList<Flake>();

    static class Flake {
        final Sprite sprite;
        float vx, fall, phase, spin;

        Flake(Sprite sprite) {
            this.sprite = sprite;
        }
    }

    public LeavesPetalsManager(OrthoCamera camera, String quantity, String speed, String size, String prefKey) {
        this.camera = camera;
        this.speed = EffectSettings.speed(speed);
        this.size = EffectSettings.size(size);
        // When nothing is stored, petals default to "Random" and every other key to "None";
        // loadTypes keeps "Random" as an atlas name and drops "None".
        List<String> types = EffectSettings.loadTypes(prefKey, prefKey.equals("prefs_petals") ? "Random" : "None");
        // With a medium count of 20, "low" gives 10 flakes and "high" gives 40.
        int count = EffectSettings.quantity(quantity, 20);
        for (int i = 0; i < count; i++) {
            TextureAtlas atlas = Assets.getTextureAtlas(types, prefKey, i % types.size());
            Flake flake = new Flake(new Sprite(atlas.getRegions().random()));
            flake.sprite.setSize(flake.sprite.getRegionWidth() * this.size, flake.sprite.getRegionHeight() * this.size);
            // A centred origin makes rotate spin the sprite in place and lets blowLeaves measure
            // from its middle.
            flake.sprite.setOriginCenter();
            respawn(flake, MathUtils.random(0f, camera.viewportHeight));
            flakes.add(flake);
        }
    }

    private void respawn(Flake flake, float y) {
        flake.sprite.setPosition(MathUtils.random(0f, camera.viewportWidth), y);
        flake.vx = 0;
        // fall is 1 to 3 px per update times the speed factor; spin is up to 2 degrees per update
        // either way.
        flake.fall = MathUtils.random(1f, 3f) * speed;
        flake.phase = MathUtils.random(MathUtils.PI2);
        flake.spin = MathUtils.random(-2f, 2f) * speed;
    }

    public void render(SpriteBatch spriteBatch) {
        for (Flake flake : flakes) flake.sprite.draw(spriteBatch);
    }

    public void update() {
        for (Flake flake : flakes) {
            flake.phase += 0.05f * speed;
            // vx loses 5% per update, so a push of 12 px falls below 1 px after about 49 updates.
            flake.vx *= 0.95f;
            flake.sprite.translate(MathUtils.sin(flake.phase) * speed + flake.vx, -flake.fall);
            flake.sprite.rotate(flake.spin);
            // A flake restarts at the top edge only once it is wholly below the screen.
            if (flake.sprite.getY() < -flake.sprite.getHeight()) respawn(flake, camera.viewportHeight);
        }
    }

    /** Pushes the flakes near the touch away from it. */
    public void blowLeaves(float x, float y) {
        for (Flake flake : flakes) {
            float dx = flake.sprite.getX() + flake.sprite.getOriginX() - x;
            float dy = flake.sprite.getY() + flake.sprite.getOriginY() - y;
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            if (distance < TOUCH_RADIUS) {
                // The force falls off linearly: 12 px at the touch point, 6 px at 75 px away, none
                // at 150 px.
                float force = PUSH * (1 - distance / TOUCH_RADIUS);
                // At zero distance there is no direction, so the flake is pushed right with no
                // vertical move.
                flake.vx += (distance == 0 ? 1 : dx / distance) * force;
                // The vertical push moves the sprite once, as a jump, rather than being kept as a
                // velocity.
                flake.sprite.translateY((distance == 0 ? 0 : dy / distance) * force);
            }
        }
    }

    /**
     * Snow reacts to a touch with the same push as leaves.
     */
    public void touchSnow(float x, float y) {
        blowLeaves(x, y);
    }

    public void dispose() {
        flakes.clear();
    }
}
