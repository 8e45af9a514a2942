/*
 * Keeps one list of particles that the caller moves with update() and draws with render(). The
 * constructor fills the list with particles spread over the viewport. blowParticles pushes nearby
 * particles away. onTouchParticleEffect and updateEmitter add particles with a 30-update life,
 * which update() fades and then removes. In sparkle mode each particle drifts upward and is put
 * back at the bottom once it leaves the screen; in star mode particles have no velocity of their
 * own and only their alpha pulses. Each update() call applies a velocity once, without scaling by
 * elapsed time.
 */
package com.jalbeza.lw.opengllw.particles;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.jalbeza.lw.opengllw.Assets;
import com.jalbeza.lw.opengllw.EffectSettings;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sparkles (prefs_particle) that drift up and fade, or stars (prefs_stars, from the stars atlases)
 * that stay and twinkle. A touch blows them away and bursts new ones where it lands; a drag moves
 * the emitter, which sends sparkles out as it goes.
 */
public class ParticlesManager {
    private static final String SPARKLE = "particles/sparkle.png";
    /**
     * Distance in world units within which blowParticles pushes a particle.
     */
    private static final float TOUCH_RADIUS = 150f;
    /**
     * Number of particles each onTouchParticleEffect call adds.
     */
    private static final int BURST = 12;

    private final OrthoCamera camera;
    private final boolean stars;
    private final float speed;
    private final float size;
    private final List<TextureRegion> regions = new ArrayList<TextureRegion>();
    /**
     * Shared by update, render and the touch methods; burst and emitter particles are appended
     * here, and update() takes them out when their life runs out.
     */
    final List<Particle> particles = new ArrayList<Particle>();

    static class Particle {
        final TextureRegion region;
        final Vector2 position = new Vector2();
        final Vector2 velocity = new Vector2();
        /**
         * update() recomputes alpha on every call. phase drives the star twinkle and grows by 0.05
         * × speed per update. scale multiplies the region's pixel size when drawing.
         */
        float alpha = 1, phase, scale;
        /** Frames left for a burst particle; the others live on (-1). */
        int life = -1;

        Particle(TextureRegion region) {
            this.region = region;
        }
    }

    public ParticlesManager(OrthoCamera camera, String quantity, String speed, String size, String prefKey) {
        this.camera = camera;
        // Only the key prefs_stars selects star mode; any other key gives sparkles.
        this.stars = prefKey.equals("prefs_stars");
        this.speed = EffectSettings.speed(speed);
        this.size = EffectSettings.size(size);
        if (stars) {
            Assets.load(Assets.starsTypes, prefKey);
            // Blocks until the atlases are loaded, because their regions are read just below.
            Assets.assetManager.finishLoading();
            // Regions of every stars atlas are pooled, so each star picks from all of them.
            for (int i = 0; i < Assets.starsTypes.size(); i++)
                for (TextureRegion region : Assets.getTextureAtlas(Assets.starsTypes, prefKey, i).getRegions()) regions.add(region);
        } else {
            regions.add(new TextureRegion(Assets.getTexture(SPARKLE)));
        }
        // The second argument is 30 for stars and 20 for sparkles.
        int count = EffectSettings.quantity(quantity, stars ? 30 : 20);
        for (int i = 0; i < count; i++) {
            Particle particle = newParticle(MathUtils.random(camera.viewportWidth), MathUtils.random(camera.viewportHeight));
            particles.add(particle);
        }
    }

    private Particle newParticle(float x, float y) {
        // MathUtils.random(int) is inclusive, so the index ranges over 0..size-1; regions must
        // hold at least one entry here.
        Particle particle = new Particle(regions.get(MathUtils.random(regions.size() - 1)));
        particle.position.set(x, y);
        particle.phase = MathUtils.random(MathUtils.PI2);
        // Random scale between half and the full configured size.
        particle.scale = size * MathUtils.random(0.5f, 1f);
        // Stars keep a zero velocity, so they stay where they are unless blown.
        if (!stars) drift(particle);
        return particle;
    }

    /** The stream's own motion: slowly up, a little sideways. */
    private void drift(Particle particle) {
        // Per update, x moves between -0.3 and 0.3 and y between 0.5 and 1.5, times speed; at
        // speed 2 a sparkle rises 1 to 3 units each update.
        particle.velocity.set(MathUtils.random(-0.3f, 0.3f), MathUtils.random(0.5f, 1.5f)).scl(speed);
    }

    public void render(SpriteBatch spriteBatch, float delta) {
        // The batch colour is saved and restored because each particle sets its own alpha on the
        // shared batch.
        float color = spriteBatch.getPackedColor();
        for (Particle particle : particles) {
            spriteBatch.setColor(1, 1, 1, particle.alpha);
            float width = particle.region.getRegionWidth() * particle.scale;
            float height = particle.region.getRegionHeight() * particle.scale;
            // Drawn centred on position: a 32-pixel region at scale 0.5 is 16 wide and starts 8
            // units left of x.
            spriteBatch.draw(particle.region, particle.position.x - width / 2, particle.position.y - height / 2, width, height);
        }
        spriteBatch.setPackedColor(color);
    }

    public void update() {
        for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
            Particle particle = it.next();
            particle.position.add(particle.velocity);
            // Only burst and emitter particles (life ≥ 0) slow down, by 5% each update; a blown
            // sparkle or star keeps its new speed.
            particle.velocity.scl(particle.life >= 0 ? 0.95f : 1f);
            particle.phase += 0.05f * speed;
            // Stars: alpha swings between 0.1 and 1.0 as sin(phase) goes from -1 to 1.
            if (stars) {
                // twinkle
                particle.alpha = 0.55f + 0.45f * MathUtils.sin(particle.phase);
            } else {
                // Sparkles brighten as they rise, from 0.5 at the bottom to 1 at the top; halfway
                // up, y/height is 0.5, which gives 0.75.
                particle.alpha = MathUtils.clamp(particle.position.y / camera.viewportHeight, 0, 1) * 0.5f + 0.5f;
                // A sparkle that leaves the screen, blown or not, comes back into the stream.
                if (particle.life < 0 && (particle.position.y > camera.viewportHeight || particle.position.y < 0
                        || particle.position.x < 0 || particle.position.x > camera.viewportWidth)) {
                    // Respawns at the bottom edge with a fresh drift, which also replaces any
                    // velocity from a blow.
                    particle.position.set(MathUtils.random(camera.viewportWidth), 0);
                    drift(particle);
                }
            }
            if (particle.life >= 0) {
                // Fades on top of the mode's alpha: life 30 keeps it, life 15 halves it, life 0
                // makes the particle transparent.
                particle.alpha *= particle.life / 30f;
                // Removed through the iterator so the loop can go on; a particle starting at life
                // 30 lasts 31 update calls, the last one at alpha 0.
                if (--particle.life < 0) it.remove();
            }
        }
    }

    /** Pushes the particles near the touch away from it. */
    public void blowParticles(float x, float y) {
        for (Particle particle : particles) {
            float distance = particle.position.dst(x, y);
            // distance > 0 skips a particle exactly at the touch, which has no direction away from
            // it. The offset (up to 150) is added to the current velocity and the sum is scaled to
            // 4 × speed, so the push points mostly away from the touch.
            if (distance < TOUCH_RADIUS && distance > 0)
                particle.velocity.add(particle.position.x - x, particle.position.y - y).setLength(4f * speed);
        }
    }

    /** A burst of short-lived particles where the touch lands. */
    public void onTouchParticleEffect(float x, float y) {
        for (int i = 0; i < BURST; i++) {
            Particle particle = newParticle(x, y);
            // Replaces the drift that newParticle gave: a speed of 2 to 6 × speed in a random
            // direction; setAngleDeg turns the vector and keeps its length.
            particle.velocity.set(MathUtils.random(2f, 6f) * speed, 0).setAngleDeg(MathUtils.random(360f));
            particle.life = 30;
            particles.add(particle);
        }
    }

    public void touch(float x, float y) {
        // A tap only bursts; blowParticles is a separate call.
        onTouchParticleEffect(x, y);
    }

    /** The emitter follows the drag: it sends a sparkle out from the dragged point. */
    public void updateEmitter(float x, float y) {
        // Sparkles from the emitter keep their drift, slowed by the life damping; emitter stars
        // have no velocity and fade in place.
        Particle particle = newParticle(x, y);
        particle.life = 30;
        particles.add(particle);
    }

    public void dispose() {
        // Empties both lists; textures and atlases are not disposed here.
        particles.clear();
        regions.clear();
    }
}
