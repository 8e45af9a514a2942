package com.jalbeza.lw.opengllw;

/**
 * The type of OpenGLWallpaper's blenderCheck field, which nothing uses.
 */
public class BlenderCheck {
}
