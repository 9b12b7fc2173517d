package com.dralenia.demo.home;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
    public final static String APPLICATION_ID = "com.dralenia.demo.home";
    public final static String BUILD_TYPE = "debug";
    public final static String FLAVOR = "pro";
    public final static int VERSION_CODE = 4;
    public final static String VERSION_NAME = "DemoHome 1.0.4";
}
