package com.elneria.pk_flutter_image_cropping;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.elneria.pk_flutter_image_cropping";
  public static final String BUILD_TYPE = "release";
}
