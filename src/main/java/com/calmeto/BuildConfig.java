package com.calmeto;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.jodatv";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "jodatv";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "0.1.5";
  public static final String BASE_URL = "http://203.0.113.10/apk_store/";
  public static final String STORAGE_FOLDER_NAME = "jodatv";
  public static final String UPDATE_APP_URL = "http://updates.example/app.apk";
}
