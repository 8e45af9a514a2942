/*
 * Runs the libGDX live wallpaper. When the service creates its application, it builds a
 * configuration with accelerometer and compass input turned on and starts a new WallpaperListener
 * with it. The listener ignores icon drops and preview changes, and it passes home-screen offset
 * changes on to its parent's onOffsetChange.
 */
package com.jalbeza.app.flowers_lock_screen.wallpaper;

import com.jalbeza.app.flowers_lock_screen.Const;
import com.jalbeza.lw.opengllw.OpenGLWallpaper;

import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

public class VideoWallpaperService extends AndroidLiveWallpaperService implements Const{

    public static class WallpaperListener extends OpenGLWallpaper implements AndroidWallpaperListener{


        @Override
        public void iconDropped(int x, int y) {
        }


        public void previewStateChange(boolean b) {
        }

        /**
         * Each of the six offset values goes unchanged, in the same order, to the inherited
         * handler.
         */
        public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetChange(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }
    }

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = true;
        config.useCompass = true;
        initialize(new WallpaperListener(), config);
    }
}
