package com.gallaria.cathospital;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.gallaria.cathospital";
    public static final String BUILD_TYPE = "release";
    public static final String CIS_BUILD_UUID = "4c36b92e-e7e0-4a64-a007-352d8f425018";
    public static final int VERSION_CODE = 162;
    public static final String VERSION_NAME = "2.7.11";
}
