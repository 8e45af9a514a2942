/*
 * Shows a charging screen. render draws a full-viewport background texture and a lock button into
 * an offscreen RGB565 frame buffer sized to the camera viewport, then clears the screen and draws
 * that buffer back flipped vertically. A touch inside the button's rectangle asks the listener to
 * hide the battery box and banner and clears Assets.isBatteryBoxShown. The constructor creates the
 * frame buffer and button texture, and dispose releases them; the background texture remains the
 * caller's.
 */
package com.jalbeza.lw.opengllw;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class ChargingManager implements Const {

    int screenW;

    int screenH;

    Texture buttonTex;

    Texture texture;

    Sprite buttonCloseChargingActivity;

    private FrameBuffer frameBuffer;

    OrthoCamera orthoCamera;

    GameEventListener gameEventListener;

    public ChargingManager(Texture texture, OrthoCamera orthoCamera, GameEventListener gameEventListener){

        this.texture = texture;
        this.orthoCamera = orthoCamera;
        this.gameEventListener = gameEventListener;
        this.screenW = (int)orthoCamera.viewportWidth;
        this.screenH = (int)orthoCamera.viewportHeight;

        init();
    }

    private void init(){

        frameBuffer = new FrameBuffer(Pixmap.Format.RGB565, screenW, screenH, false);

        buttonTex = new Texture(Gdx.files.internal("klodka.png"));
        buttonCloseChargingActivity = new Sprite(buttonTex);
    }

    public void dispose(){

        if(buttonTex != null) buttonTex.dispose();

        frameBuffer.dispose();
    }

    public void hideExtraContent(){

        if(gameEventListener != null) {

            gameEventListener.hideBatteryBox();
            gameEventListener.disableBanner();
            Assets.isBatteryBoxShown = false;
        }
    }

    public boolean onButtonCloseChargingActivity(float x, float y){

        if (buttonCloseChargingActivity != null){

            // The hit box repeats the drawn position: centred horizontally, with its bottom edge
            // at 5% of viewport height. With a 1080 by 1920 viewport and a 200 by 200 button, it
            // spans x 440 to 640 and y 96 to 296.
            boolean isOntouch = new Rectangle(orthoCamera.viewportWidth / 2 - buttonCloseChargingActivity.getRegionWidth() / 2, orthoCamera.viewportHeight * 0.05f,
                    buttonCloseChargingActivity.getRegionWidth(), buttonCloseChargingActivity.getRegionHeight()).contains(x, y);

            if(isOntouch) hideExtraContent();

            return isOntouch;
        }

        return false;
    }

    public void render(SpriteBatch spriteBatch) {

        // The caller must already have begun spriteBatch for these draw calls.
        frameBuffer.begin();

        spriteBatch.enableBlending();
        spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        spriteBatch.draw(texture, 0, 0, orthoCamera.viewportWidth, orthoCamera.viewportHeight);

        spriteBatch.draw(buttonCloseChargingActivity, orthoCamera.viewportWidth / 2 - buttonCloseChargingActivity.getWidth() / 2,
                orthoCamera.viewportHeight * 0.05f, buttonCloseChargingActivity.getWidth(), buttonCloseChargingActivity.getHeight());


        // Flushing before end sends the queued sprites into the frame buffer. Without it they
        // would be drawn later, straight to the screen.
        spriteBatch.flush();

        frameBuffer.end();

        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // flipY is true because the buffer's texture is stored upside down relative to the batch's
        // coordinates.
        spriteBatch.draw(frameBuffer.getColorBufferTexture(), 0, 0, orthoCamera.viewportWidth, orthoCamera.viewportHeight, 0, 0, screenW, screenH, false, true);
    }
}
