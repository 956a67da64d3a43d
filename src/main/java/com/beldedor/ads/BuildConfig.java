package com.beldedor.ads;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.beldedor.ads";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "studio";
  public static final int VERSION_CODE = 3001;
  public static final String VERSION_NAME = "3.0.01";
  public static final boolean ADINFOUPLOAD = true;
  public static final boolean ADS_AUTO_LOAD = true;
  public static final boolean QXXY_TRACE_FLAG = false;
  public static final boolean DEXLOADER = true;
  public static final boolean MONITOR_CONFIG_AFFNAME = true;
}
