package com.alrozo.reallife_exp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alrozo.reallife_exp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2816;
  public static final String VERSION_NAME = "2.8.16";
}
