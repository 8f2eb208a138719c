/*
 * Compile-time constants for a release, non-debug build and its application id.
 */
package com.elneria.pk_flutter_uniapp;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.pk_flutter_uniapp";
  public static final String BUILD_TYPE = "release";
}
