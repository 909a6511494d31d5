package com.teltedor.gkscan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.teltedor.gkscan";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huawei";
  public static final int VERSION_CODE = 129;
  public static final String VERSION_NAME = "3.2.4";
  // Fields from build type: release
  public static final boolean LOG_DEBUG = false;
}
