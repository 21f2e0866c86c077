package com.pelratro.lab;

/**
 * 默认构建配置类
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelratro.lab.dglg";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dglg";
  public static final int VERSION_CODE = 101;
  public static final String VERSION_NAME = "1.0.1";
}
