package com.jalbeza.app.flowers_lock_screen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalbeza.app.flowers_lock_screen";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 11032;
  public static final String VERSION_NAME = "1.1.0.32";
}
