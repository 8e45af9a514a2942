/*
 * Keeps a fixed set of butterflies, each with its own position, velocity and wing animation time.
 * update moves them once a frame, render draws each one turned to its heading, and blow kicks
 * those near a touch. The speed setting sets both the cruising speed (2 px per update times the
 * factor) and the escape speed (8 px times the factor); after a kick, the velocity decays back
 * toward cruising.
 */
package com.jalbeza.lw.opengllw.butterflies;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.jalbeza.lw.opengllw.Assets;
import com.jalbeza.lw.opengllw.EffectSettings;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Butterflies that beat their wings (the atlas regions are the frames) and fly about the screen.
 * A touch scatters those near it.
 */
public class ButterfliesManager {
    private static final String PREF_KEY = "prefs_butterflies";
    private static final float FRAME_TIME = 1 / 30f;
    private static final float TOUCH_RADIUS = 200f;

    private final OrthoCamera camera;
    private final float speed;
    private final float size;
    final List<Butterfly> butterflies = new ArrayList<Butterfly>();

    static class Butterfly {
        final Animation<TextureRegion> wings;
        final Vector2 position = new Vector2();
        final Vector2 velocity = new Vector2();
        float stateTime;

        Butterfly(Animation<TextureRegion> wings) {
            this.wings = wings;
        }
    }

    public ButterfliesManager(OrthoCamera camera, String quantity, String speed, String size) {
        this.camera = camera;
        this.speed = EffectSettings.speed(speed);
        this.size = EffectSettings.size(size);
        List<String> types = EffectSettings.loadTypes(PREF_KEY, "None");
        // With a medium count of 6, "low" gives 3 butterflies and "high" gives 12.
        int count = EffectSettings.quantity(quantity, 6);
        for (int i = 0; i < count; i++) {
            // Butterfly i uses atlas i modulo the number of picked atlases, so the atlases repeat
            // in turn.
            TextureAtlas atlas = Assets.getTextureAtlas(types, PREF_KEY, i % types.size());
            // Each butterfly gets its own looping Animation at 0.1 s per frame over every region
            // of its atlas.
            Butterfly butterfly = new Butterfly(new Animation<TextureRegion>(0.1f, atlas.getRegions(), Animation.PlayMode.LOOP));
            butterfly.position.set(MathUtils.random(camera.viewportWidth), MathUtils.random(camera.viewportHeight));
            // The length is 2 times the speed factor, and the heading is random.
            butterfly.velocity.set(2f * this.speed, 0).setAngleDeg(MathUtils.random(360f));
            // A random start time keeps the butterflies' wings out of step.
            butterfly.stateTime = MathUtils.random(1f);
            butterflies.add(butterfly);
        }
    }

    public void render(SpriteBatch spriteBatch) {
        for (Butterfly butterfly : butterflies) {
            TextureRegion frame = butterfly.wings.getKeyFrame(butterfly.stateTime);
            float width = frame.getRegionWidth() * size;
            float height = frame.getRegionHeight() * size;
            // The frame is drawn centred on position and rotated about its centre; a heading of 0°
            // (rightward) becomes a -90° turn, so the frame's up side points along the flight.
            spriteBatch.draw(frame, butterfly.position.x - width / 2, butterfly.position.y - height / 2, width / 2, height / 2,
                    width, height, 1, 1, butterfly.velocity.angleDeg() - 90);
        }
    }

    /** Beats the wings, turns a little at random, flies on and comes back in at the other edge. */
    public void update() {
        for (Butterfly butterfly : butterflies) {
            // A fixed 1/30 s per update means the wing-beat rate follows the frame rate.
            butterfly.stateTime += FRAME_TIME;
            butterfly.velocity.rotateDeg(MathUtils.random(-5f, 5f));
            // Only speed above cruising is damped, by 3% per update; with speed 1, a kick of 8
            // falls to 2 in about 46 updates.
            if (butterfly.velocity.len() > 2f * speed) butterfly.velocity.scl(0.97f);
            butterfly.position.add(butterfly.velocity);
            // Positions wrap by one viewport size, so a butterfly leaving one edge reappears at
            // the opposite one.
            if (butterfly.position.x < 0) butterfly.position.x += camera.viewportWidth;
            if (butterfly.position.x > camera.viewportWidth) butterfly.position.x -= camera.viewportWidth;
            if (butterfly.position.y < 0) butterfly.position.y += camera.viewportHeight;
            if (butterfly.position.y > camera.viewportHeight) butterfly.position.y -= camera.viewportHeight;
        }
    }

    /** Butterflies near the touch fly away from it, fast. */
    public void blow(float x, float y) {
        for (Butterfly butterfly : butterflies) {
            // Only butterflies within 200 px (Euclidean distance) of the touch react.
            if (butterfly.position.dst(x, y) < TOUCH_RADIUS) {
                // The new velocity points from the touch toward the butterfly, at 8 times the
                // speed factor.
                butterfly.velocity.set(butterfly.position).sub(x, y).setLength(8f * speed);
            }
        }
    }

    public void dispose() {
        butterflies.clear();
    }
}
