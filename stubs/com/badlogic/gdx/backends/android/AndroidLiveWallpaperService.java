/*
 * Only offset changes reach an AndroidWallpaperListener. previewStateChange and iconDropped are
 * never called, whereas libGDX's service reports preview state and icon drops too.
 */
package com.badlogic.gdx.backends.android;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.badlogic.gdx.ApplicationListener;

/**
 * Stand-in for libGDX's AndroidLiveWallpaperService (the real backend needs a GPU and EGL). Its
 * engine asks for the application (onCreateApplication, then initialize) when its surface is
 * created, sizes the game with the surface, resumes and pauses it with visibility, and hands on
 * touches and offsets.
 */
public class AndroidLiveWallpaperService extends WallpaperService {
    private AndroidHost app;

    public void onCreateApplication() {
    }

    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        app = new AndroidHost(this, listener, config, null);
    }

    @Override
    public Engine onCreateEngine() {
        return new AndroidWallpaperEngine();
    }

    public class AndroidWallpaperEngine extends Engine {
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            if (app == null) onCreateApplication();
            app.install();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            app.sizeChanged(width, height);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) app.resume();
            else app.pause();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            app.touch(event);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            if (app.listener instanceof AndroidWallpaperListener)
                ((AndroidWallpaperListener) app.listener).offsetChange(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            app.pause();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            if (app != null) app.dispose();
            super.onDestroy();
        }
    }
}
