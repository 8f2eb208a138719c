/*
 * Build constants for the base plugin module: a release build with debug turned off.
 */
package com.elneria.pk_flutter_base;

public final class BaseBuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.elneria.pk_flutter_base";
    public static final String BUILD_TYPE = "release";
}
