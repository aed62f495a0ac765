package com.garnonia.mo.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garnonia.enterprise.client.mls";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavors_mls_prd";
  public static final int VERSION_CODE = 120;
  public static final String VERSION_NAME = "1.2.0";
}
