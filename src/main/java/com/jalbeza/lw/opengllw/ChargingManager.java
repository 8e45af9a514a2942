package com.jalbeza.lw.opengllw;

import com.badlogic.gdx.graphics.g2d.k_2;
import com.badlogic.gdx.graphics.glutils.c;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;

import i.a.a.g;
import i.a.a.s.l_2;
import i.a.a.s.n_2;

/**
 * Draws the charging texture and a close button into an offscreen buffer, then draws that buffer
 * to the screen.
 */
public class ChargingManager implements Const {

    int screenW;

    int screenH;

    n_2 buttonTex;

    n_2 texture;

    k_2 buttonCloseChargingActivity;

    private c frameBuffer;

    OrthoCamera orthoCamera;

    GameEventListener gameEventListener;

    public ChargingManager(n_2 texture, OrthoCamera orthoCamera, GameEventListener gameEventListener){

        this.texture = texture;
        this.orthoCamera = orthoCamera;
        this.gameEventListener = gameEventListener;
        // The size is taken once, so later viewport changes do not resize the frame buffer.
        this.screenW = (int)orthoCamera.viewportWidth;
        this.screenH = (int)orthoCamera.viewportHeight;

        init();
    }

    private void init(){

        // RGB565 has no alpha channel, so the buffered image is fully opaque.
        frameBuffer = new c(l_2.c.RGB565, screenW, screenH, false);

        buttonTex = new n_2(g.e.a("klodka.png"));
        buttonCloseChargingActivity = new k_2(buttonTex);
    }

    public void dispose(){

        if(buttonTex != null) buttonTex.dispose();

        // The texture passed to the constructor is not disposed here; only the button texture and
        // buffer belong to this class.
        frameBuffer.dispose();
    }

    public void hideExtraContent(){

        if(gameEventListener != null) {

            gameEventListener.hideBatteryBox();
            gameEventListener.disableBanner();
            // The flag is cleared only when a listener exists.
            Assets.isBatterBoxShow = false;
        }
    }

    public boolean onButtonCloseChargingActivity(float x, float y){

        if (buttonCloseChargingActivity != null){

            // This hit box matches the draw position in render: centred horizontally, with its
            // bottom at 5% of the viewport height. For example, a 1080x1920 viewport and a
            // 200-wide button give x 440, y 96.
            boolean isOntouch = new com.badlogic.gdx.math.l_2(orthoCamera.viewportWidth / 2 - buttonCloseChargingActivity.getRegionWidth() / 2, orthoCamera.viewportHeight * 0.05f,
                    buttonCloseChargingActivity.getRegionWidth(), buttonCloseChargingActivity.getRegionHeight()).a(x, y);

            if(isOntouch) hideExtraContent();

            return isOntouch;
        }

        return false;
    }

    public void render(com.badlogic.gdx.graphics.g2d.l_2 spriteBatch) {

        frameBuffer.s();

        spriteBatch.y();
        // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
        spriteBatch.f(770, 771);

        spriteBatch.t(texture, 0, 0, orthoCamera.viewportWidth, orthoCamera.viewportHeight);

        spriteBatch.w(buttonCloseChargingActivity, orthoCamera.viewportWidth / 2 - buttonCloseChargingActivity.getWidth() / 2,
                orthoCamera.viewportHeight * 0.05f, buttonCloseChargingActivity.getWidth(), buttonCloseChargingActivity.getHeight());


        spriteBatch.A();

        frameBuffer.y();

        g.f.c(0, 0, 0, 0);
        // GL_COLOR_BUFFER_BIT
        g.f.J(16384);

        // The final true flips the image vertically, because OpenGL framebuffer contents are
        // stored bottom-up.
        spriteBatch.u(frameBuffer.A(), 0, 0, orthoCamera.viewportWidth, orthoCamera.viewportHeight, 0, 0, screenW, screenH, false, true);
    }
}
