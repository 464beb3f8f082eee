package com.pelnedor.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.pelnedor.app";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "1.2.0";
    public static final int VERSION_CODE = 25;
    public static final String BRAND_NAME = "Usva VPN";
}
