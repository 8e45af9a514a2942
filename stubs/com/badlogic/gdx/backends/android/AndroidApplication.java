/*
 * Every Application call goes to the one AndroidHost that initializeForView makes, and the game
 * pauses and is disposed on the main thread from the activity's callbacks, while libGDX's
 * AndroidApplication runs the game on a GL render thread.
 */
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Clipboard;

/**
 * Stand-in for libGDX's AndroidApplication (the real backend needs a GPU and EGL): an Activity
 * whose game runs in AndroidHost. It resumes, pauses and disposes the game with the activity, and
 * Gdx.app.exit() finishes it.
 */
public class AndroidApplication extends Activity implements Application {
    private AndroidHost host;

    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        host = new AndroidHost(this, listener, config, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        // The view returned is a SurfaceView that nothing draws to, unlike libGDX, which returns a
        // GL surface view that shows the game.
        return host.newView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (host != null) host.resume();
    }

    @Override
    protected void onPause() {
        if (host != null) host.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (host != null) host.dispose();
        super.onDestroy();
    }

    @Override public ApplicationListener getApplicationListener() { return host.getApplicationListener(); }
    @Override public Graphics getGraphics() { return host.getGraphics(); }
    @Override public Audio getAudio() { return host.getAudio(); }
    @Override public Input getInput() { return host.getInput(); }
    @Override public Files getFiles() { return host.getFiles(); }
    @Override public Net getNet() { return host.getNet(); }
    @Override public void log(String tag, String message) { host.log(tag, message); }
    @Override public void log(String tag, String message, Throwable exception) { host.log(tag, message, exception); }
    @Override public void error(String tag, String message) { host.error(tag, message); }
    @Override public void error(String tag, String message, Throwable exception) { host.error(tag, message, exception); }
    @Override public void debug(String tag, String message) { host.debug(tag, message); }
    @Override public void debug(String tag, String message, Throwable exception) { host.debug(tag, message, exception); }
    @Override public void setLogLevel(int logLevel) { host.setLogLevel(logLevel); }
    @Override public int getLogLevel() { return host.getLogLevel(); }
    @Override public void setApplicationLogger(ApplicationLogger applicationLogger) { host.setApplicationLogger(applicationLogger); }
    @Override public ApplicationLogger getApplicationLogger() { return host.getApplicationLogger(); }
    @Override public ApplicationType getType() { return host.getType(); }
    @Override public int getVersion() { return host.getVersion(); }
    @Override public long getJavaHeap() { return host.getJavaHeap(); }
    @Override public long getNativeHeap() { return host.getNativeHeap(); }
    @Override public Preferences getPreferences(String name) { return host.getPreferences(name); }
    @Override public Clipboard getClipboard() { return host.getClipboard(); }
    @Override public void postRunnable(Runnable runnable) { host.postRunnable(runnable); }
    @Override public void exit() { host.exit(); }
    @Override public void addLifecycleListener(LifecycleListener listener) { host.addLifecycleListener(listener); }
    @Override public void removeLifecycleListener(LifecycleListener listener) { host.removeLifecycleListener(listener); }
}
