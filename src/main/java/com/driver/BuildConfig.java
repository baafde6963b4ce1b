package com.driver;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.br.Orma.driver";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dev" + "Orma";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  // Field from product flavor: dev
  public static final String FLAVOR_client = "dev";
  // Field from product flavor: orma
  public static final String FLAVOR_server = "orma";
}
