package com.zaldevan.carapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.zaldevan.goodcar";
    public static final String BUILD_TYPE = "release";
    public static final String APP_NAME = "ExampleCarApp";
    public static final int VERSION_CODE = 461000;
    public static final String VERSION_NAME = "4.6.1";
    public static final boolean IS_ENABLED = true;
    public static final String CIPHER_TEXT_1 = "MdDXYVcu1m9d5vaGcYmCyWOCvQM3wpuGmP0ctmY60bQ=";
    public static final String CIPHER_TEXT_2 = "HxuoLV340Kw06zu5ORPrmg==";
}
