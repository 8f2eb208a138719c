package com.elneria.pk_flutter_ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.elneria.pk_flutter_ui";
  public static final String BUILD_TYPE = "release";
}
