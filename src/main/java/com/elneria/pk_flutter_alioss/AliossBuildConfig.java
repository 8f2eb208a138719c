/*
 * Build constants for the upload plugin module: a release build with debug turned off.
 */
package com.elneria.pk_flutter_alioss;

public final class AliossBuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.elneria.pk_flutter_alioss";
    public static final String BUILD_TYPE = "release";
}
