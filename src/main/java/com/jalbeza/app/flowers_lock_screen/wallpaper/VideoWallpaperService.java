package com.jalbeza.app.flowers_lock_screen.wallpaper;

import com.jalbeza.app.flowers_lock_screen.Const;
import com.jalbeza.lw.opengllw.OpenGLWallpaper;

import i.a.a.q.a.a0;
import i.a.a.q.a.c;
import i.a.a.q.a.r;

public class VideoWallpaperService extends r implements Const{

    public static class WallpaperListener extends OpenGLWallpaper implements a0{


        @Override
        public void iconDropped(int x, int y) {
        }


        public void previewStateChange(boolean b) {
        }

        /**
         * Passes all six offset values unchanged to the inherited onOffsetChange, so the wallpaper
         * scene receives the same offsets the host reports.
         */
        public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetChange(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }
    }

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        c config = new c();
        config.h = true;
        config.j = true;
        // A new listener is built on every application creation, and both flags are set on config
        // before it is handed over.
        initialize(new WallpaperListener(), config);
    }
}
