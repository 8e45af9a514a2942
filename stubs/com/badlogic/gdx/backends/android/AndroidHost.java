/*
 * Every frame, listener callback and touch runs on the main thread, unlike libGDX's backend, which
 * calls the listener on a GL render thread. Runnables given to postRunnable run just before the
 * next render.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * Stand-in for the core of libGDX's Android backend (the real one needs a GPU and EGL). It is the
 * Application behind Gdx.app for AndroidApplication and AndroidLiveWallpaperService: it sets the
 * Gdx subsystems (gdx-backend-headless's graphics, input, files and audio, and a GL stand-in that
 * draws nothing), creates and resizes the listener once its view has a size, renders a frame every
 * 16 ms on the main looper while resumed, and hands touches and keys to the input processor.
 */
class AndroidHost implements Application {
    /** Context of the last started application; AndroidPreferences opens its files from it. */
    static Context context;

    final ApplicationListener listener;
    private final AndroidApplicationConfiguration config;
    private final Runnable onExit;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HostGraphics graphics = new HostGraphics();
    private final HostInput input = new HostInput();
    private final Files files = new HeadlessFiles();
    private final Audio audio = new MockAudio();
    private final Array<Runnable> runnables = new Array<>();
    private final Array<LifecycleListener> lifecycleListeners = new Array<>();
    private ApplicationLogger logger;
    private int logLevel = LOG_INFO;
    private boolean created, resumed, wasPaused, disposed;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            renderFrame();
        }
    };

    AndroidHost(Context context, ApplicationListener listener, AndroidApplicationConfiguration config, Runnable onExit) {
        AndroidHost.context = context.getApplicationContext();
        this.listener = listener;
        this.config = config;
        this.onExit = onExit;
        GdxNativesLoader.load();
        graphics.setGL20(GL);
        install();
    }

    /** Makes this application the one that Gdx's static fields point at. */
    void install() {
        Gdx.app = this;
        Gdx.graphics = graphics;
        Gdx.input = input;
        Gdx.files = files;
        Gdx.audio = audio;
        Gdx.gl = Gdx.gl20 = GL;
    }

    void sizeChanged(int width, int height) {
        graphics.width = width;
        graphics.height = height;
        install();
        if (!created) {
            listener.create();
            created = true;
        }
        listener.resize(width, height);
        schedule();
    }

    void resume() {
        resumed = true;
        listenToSensors(true);
        if (created && wasPaused) {
            install();
            for (LifecycleListener l : lifecycleListeners) l.resume();
            listener.resume();
        }
        wasPaused = false;
        schedule();
    }

    void pause() {
        if (created && resumed) {
            for (LifecycleListener l : lifecycleListeners) l.pause();
            listener.pause();
            wasPaused = true;
        }
        resumed = false;
        listenToSensors(false);
        handler.removeCallbacks(frame);
    }

    void dispose() {
        pause();
        if (created && !disposed) {
            for (LifecycleListener l : lifecycleListeners) l.dispose();
            listener.dispose();
        }
        disposed = true;
    }

    private void schedule() {
        handler.removeCallbacks(frame);
        if (created && resumed && !disposed) handler.postDelayed(frame, 16);
    }

    private void renderFrame() {
        if (!created || !resumed || disposed) return;
        install();
        graphics.updateTime();
        Array<Runnable> pending = new Array<>(runnables);
        runnables.clear();
        for (Runnable r : pending) r.run();
        listener.render();
        graphics.incrementFrameId();
        schedule();
    }

    /** The view that shows the game: a SurfaceView that reports its size, touches and keys. */
    View newView(Context viewContext) {
        SurfaceView view = new SurfaceView(viewContext) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if (w > 0 && h > 0) sizeChanged(w, h);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return touch(event);
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                return key(keyCode, true) || super.onKeyDown(keyCode, event);
            }

            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                return key(keyCode, false) || super.onKeyUp(keyCode, event);
            }
        };
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        return view;
    }

    /**
     * Touches reach the processor at once, while libGDX's AndroidInput queues them and hands them
     * over during the next frame. Gdx.input's own touch state, such as isTouched and getX, keeps
     * MockInput's values here.
     */
    boolean touch(MotionEvent event) {
        InputProcessor p = input.processor;
        if (p == null || !created) return true;
        int i = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                p.touchDown((int) event.getX(i), (int) event.getY(i), event.getPointerId(i), Input.Buttons.LEFT);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                p.touchUp((int) event.getX(i), (int) event.getY(i), event.getPointerId(i), Input.Buttons.LEFT);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int j = 0; j < event.getPointerCount(); j++)
                    p.touchDragged((int) event.getX(j), (int) event.getY(j), event.getPointerId(j));
                break;
        }
        return true;
    }

    /** Android's key codes are libGDX's, so they are handed on as they are. */
    private boolean key(int keyCode, boolean down) {
        InputProcessor p = input.processor;
        if (p == null || !created) return false;
        if (down) p.keyDown(keyCode);
        else p.keyUp(keyCode);
        return keyCode == Input.Keys.BACK && input.catchBack;
    }

    private void listenToSensors(boolean on) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (manager == null) return;
        manager.unregisterListener(input);
        if (!on) return;
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The compass is reported as available, but no magnetic field listener is registered, so
        // azimuth, pitch and roll keep MockInput's values. libGDX registers one and computes them.
        input.compass = config.useCompass && accelerometer != null && manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
        if ((config.useAccelerometer || config.useCompass) && accelerometer != null)
            manager.registerListener(input, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override public ApplicationListener getApplicationListener() { return listener; }
    @Override public Graphics getGraphics() { return graphics; }
    @Override public Audio getAudio() { return audio; }
    @Override public Input getInput() { return input; }
    @Override public Files getFiles() { return files; }
    /**
     * In this stub this is null, unlike libGDX's backend, which returns a working Net.
     */
    @Override public Net getNet() { return null; }

    @Override public void log(String tag, String message) { if (logLevel >= LOG_INFO) Log.i(tag, message); }
    @Override public void log(String tag, String message, Throwable exception) { if (logLevel >= LOG_INFO) Log.i(tag, message, exception); }
    @Override public void error(String tag, String message) { if (logLevel >= LOG_ERROR) Log.e(tag, message); }
    @Override public void error(String tag, String message, Throwable exception) { if (logLevel >= LOG_ERROR) Log.e(tag, message, exception); }
    @Override public void debug(String tag, String message) { if (logLevel >= LOG_DEBUG) Log.d(tag, message); }
    @Override public void debug(String tag, String message, Throwable exception) { if (logLevel >= LOG_DEBUG) Log.d(tag, message, exception); }
    @Override public void setLogLevel(int logLevel) { this.logLevel = logLevel; }
    @Override public int getLogLevel() { return logLevel; }
    /**
     * The logger is kept but the log methods always write to android.util.Log, and it starts out
     * null. libGDX's backend hands each log call to its logger, which by default is an Android
     * one.
     */
    @Override public void setApplicationLogger(ApplicationLogger applicationLogger) { logger = applicationLogger; }
    @Override public ApplicationLogger getApplicationLogger() { return logger; }
    @Override public ApplicationType getType() { return ApplicationType.Android; }
    @Override public int getVersion() { return android.os.Build.VERSION.SDK_INT; }
    @Override public long getJavaHeap() { return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(); }
    /**
     * Always 0 here, unlike libGDX, which reports the native heap in use.
     */
    @Override public long getNativeHeap() { return 0; }
    /**
     * Opens the file with MODE_MULTI_PROCESS from the last started application's context, where
     * libGDX's backend uses the activity's MODE_PRIVATE preferences.
     */
    @Override public Preferences getPreferences(String name) { return new AndroidPreferences(name); }
    /**
     * In this stub this is null, unlike libGDX's backend, which returns an Android clipboard.
     */
    @Override public Clipboard getClipboard() { return null; }
    @Override public void postRunnable(Runnable runnable) { runnables.add(runnable); }
    @Override public void addLifecycleListener(LifecycleListener l) { lifecycleListeners.add(l); }
    @Override public void removeLifecycleListener(LifecycleListener l) { lifecycleListeners.removeValue(l, true); }

    /** Closes the activity (AndroidApplication) on the main thread; a wallpaper does not close. */
    @Override
    public void exit() {
        if (onExit != null) handler.post(onExit);
    }

    /** headless MockGraphics with the size of the view. */
    private static class HostGraphics extends MockGraphics {
        int width, height;

        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public int getBackBufferWidth() { return width; }
        @Override public int getBackBufferHeight() { return height; }
    }

    /** headless MockInput that keeps the input processor, the back key and the accelerometer. */
    private static class HostInput extends MockInput implements SensorEventListener {
        InputProcessor processor;
        boolean catchBack, compass;
        final float[] accelerometer = new float[3];

        @Override public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
        @Override public InputProcessor getInputProcessor() { return processor; }
        @Override public void setCatchBackKey(boolean catchBack) { this.catchBack = catchBack; }
        @Override public boolean isCatchBackKey() { return catchBack; }
        @Override public float getAccelerometerX() { return accelerometer[0]; }
        @Override public float getAccelerometerY() { return accelerometer[1]; }
        @Override public float getAccelerometerZ() { return accelerometer[2]; }

        @Override
        public boolean isPeripheralAvailable(Peripheral peripheral) {
            // The accelerometer is reported as unavailable even while its readings arrive, unlike
            // libGDX, which reports it as available once registered.
            return peripheral == Peripheral.Compass && compass;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            System.arraycopy(event.values, 0, accelerometer, 0, 3);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * GL stand-in: answers 0, false or null, except what libGDX's Texture, ShaderProgram,
     * FrameBuffer and Mesh need to succeed (buffer, texture, shader and program handles, compile
     * and link status, a complete frame buffer).
     */
    static final GL20 GL = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "glCreateShader":
                    case "glCreateProgram":
                    case "glGenBuffer":
                    case "glGenTexture":
                        return 1;
                    case "glCheckFramebufferStatus":
                        return GL20.GL_FRAMEBUFFER_COMPLETE;
                    case "glGetShaderiv":
                    case "glGetProgramiv":
                        int pname = (Integer) args[1];
                        if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS)
                            ((IntBuffer) args[2]).put(0, GL20.GL_TRUE);
                        return null;
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "toString":
                        return "GL stand-in";
                }
                Class<?> type = method.getReturnType();
                if (type == int.class) return 0;
                if (type == boolean.class) return false;
                if (type == float.class) return 0f;
                if (type == long.class) return 0L;
                return null;
            });
}
