package com.ixnorix.mybookiesportsbook;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.ixnorix.mybookiesportsbook";
  public static final String BUILD_TYPE = "debug";
  public static final String VERSION_NAME = "20955af";
  public static final int VERSION_CODE = 1742238474;
}
