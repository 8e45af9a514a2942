package com.jalbeza.lw.opengllw.keyboards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.lw.opengllw.Assets;
import com.jalbeza.lw.opengllw.Const;
import com.jalbeza.lw.opengllw.OpenGLWallpaper;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;

/**
 * The lock screen's PIN keypad: the keys 0-9, a delete key and a key that resets a forgotten PIN,
 * drawn with the chosen keyboard's key image, and the digits typed so far as dots. After four
 * digits the entry is compared with the PIN, or with the one-off PIN of the reset mail, which is
 * cleared once used; a match unlocks, a mismatch clears the entry.
 */
public class KeyboardManager implements Const {
    private static final String[] LABELS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "RESET", "0", "DEL"};
    private static final int PIN_LENGTH = 4;
    private static final int PRESS_FRAMES = 8;

    private final OpenGLWallpaper wallpaper;
    private final OrthoCamera camera;
    private final Texture keyTexture;
    private final Texture dotTexture;
    private final BitmapFont font = new BitmapFont();
    private final Rectangle[] keys = new Rectangle[LABELS.length];
    private final float dotSize;
    String entry = "";
    private int pressedKey = -1;
    private int pressedFrames;

    public KeyboardManager(OpenGLWallpaper wallpaper, OrthoCamera camera, String keyboardNumber) {
        this.wallpaper = wallpaper;
        this.camera = camera;
        keyTexture = Assets.getTexture("keyboards/" + keyboardNumber + ".png");
        dotTexture = Assets.getTexture("keyboards/dot.png");
        float keySize = Math.min(camera.viewportWidth * 0.8f / 3, camera.viewportHeight * 0.5f / 4);
        float gap = keySize * 0.1f;
        float left = (camera.viewportWidth - 3 * keySize) / 2;
        float top = camera.viewportHeight * 0.6f;
        for (int i = 0; i < LABELS.length; i++) {
            keys[i] = new Rectangle(left + (i % 3) * keySize + gap / 2, top - (i / 3 + 1) * keySize + gap / 2, keySize - gap, keySize - gap);
        }
        dotSize = keySize / 4;
        font.getData().setScale(keySize / 60);
    }

    public void render(SpriteBatch spriteBatch) {
        for (int i = 0; i < LABELS.length; i++) {
            Rectangle key = keys[i];
            spriteBatch.setColor(i == pressedKey ? Color.GRAY : Color.WHITE);
            spriteBatch.draw(keyTexture, key.x, key.y, key.width, key.height);
            font.draw(spriteBatch, LABELS[i], key.x, key.y + (key.height + font.getCapHeight()) / 2, key.width, Align.center, false);
        }
        float y = camera.viewportHeight * 0.7f;
        float left = (camera.viewportWidth - PIN_LENGTH * dotSize * 2) / 2 + dotSize / 2;
        for (int i = 0; i < PIN_LENGTH; i++) {
            spriteBatch.setColor(1, 1, 1, i < entry.length() ? 1 : 0.3f);
            spriteBatch.draw(dotTexture, left + i * dotSize * 2, y, dotSize, dotSize);
        }
        spriteBatch.setColor(Color.WHITE);
    }

    /** Lets go of a pressed key after a few frames. */
    public void update() {
        if (pressedFrames > 0 && --pressedFrames == 0) pressedKey = -1;
    }

    /** Presses the key under the touch. */
    public void touchScreen(float x, float y) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].contains(x, y)) {
                press(i);
                return;
            }
        }
    }

    private void press(int key) {
        pressedKey = key;
        pressedFrames = PRESS_FRAMES;
        String label = LABELS[key];
        if (label.equals("RESET")) {
            wallpaper.showPinResetDialog();
        } else if (label.equals("DEL")) {
            if (entry.length() > 0) entry = entry.substring(0, entry.length() - 1);
        } else {
            entry += label;
            if (entry.length() == PIN_LENGTH) check();
        }
    }

    private void check() {
        String typed = entry;
        entry = "";
        String tempPin = prefs.getString("pin_temp", "");
        if (typed.equals(prefs.getString("prefs_pin", ""))) {
            wallpaper.showInterstitialEnd();
        } else if (!tempPin.isEmpty() && typed.equals(tempPin)) {
            // the reset mail's PIN is one-off
            prefs.remove("pin_temp");
            prefs.flush();
            wallpaper.showInterstitialEnd();
        }
    }

    public void dispose() {
        font.dispose();
    }
}
