package com.jalbeza.lw.opengllw.camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;

/**
 * The orthographic camera the scene draws with: one unit a pixel, the origin at the bottom left.
 */
public class OrthoCamera extends OrthographicCamera {
    /** Fits the viewport to the screen. */
    public void resize() {
        setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }
}
