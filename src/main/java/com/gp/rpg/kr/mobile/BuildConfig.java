package com.gp.rpg.kr.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "rotd.gp";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.15";
  public static final int VERSION_CODE = 15;
}
