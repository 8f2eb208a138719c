package com.elneria.pk_flutter_umshare;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.elneria.pk_flutter_umshare";
  public static final String BUILD_TYPE = "release";
}
