package com.jalbeza.lw.opengllw.snow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.jalbeza.lw.opengllw.Assets;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * The snow emitter: it lets flakes out along the top edge, one more each frame up to its limit,
 * and each falls to the bottom and is let out again.
 */
public class SnowParticleManager {
    private static final String FLAKES = "snowflakes/type1.pack";
    private static final int LIMIT = 80;

    private final OrthoCamera camera;
    private final TextureRegion region;
    final List<Sprite> flakes = new ArrayList<Sprite>();

    public SnowParticleManager(OrthoCamera camera) {
        this.camera = camera;
        Assets.load(FLAKES);
        Assets.assetManager.finishLoading();
        region = Assets.getTextureAtlas(FLAKES).getRegions().first();
    }

    private void emit(Sprite flake) {
        float scale = MathUtils.random(0.3f, 0.8f);
        flake.setSize(region.getRegionWidth() * scale, region.getRegionHeight() * scale);
        flake.setPosition(MathUtils.random(camera.viewportWidth), camera.viewportHeight);
    }

    /** Moves and draws the flakes. */
    public void render(SpriteBatch spriteBatch) {
        if (flakes.size() < LIMIT) {
            Sprite flake = new Sprite(region);
            emit(flake);
            flakes.add(flake);
        }
        for (Sprite flake : flakes) {
            flake.translate(MathUtils.random(-0.5f, 0.5f), -flake.getHeight() / 10f);
            if (flake.getY() < -flake.getHeight()) emit(flake);
            flake.draw(spriteBatch);
        }
    }

    public void dispose() {
        flakes.clear();
    }
}
