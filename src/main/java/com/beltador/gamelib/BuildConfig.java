package com.beltador.gamelib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.beltador.gamelib";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final String VERSION_NAME = "2.1.6.3";
  // Field from default config.
  public static final int VERSION_CODE = 2010600;

  public static final String SDK_VERSION = new String("2.1.6.3");
  public static final int SDK_VERSION_CODE = Integer.valueOf(2010600);
}
