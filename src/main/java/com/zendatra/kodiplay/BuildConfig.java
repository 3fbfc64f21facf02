package com.zendatra.kodiplay;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.zendatra.kodiplay";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 59;
    public static final String VERSION_NAME = "1.4";
}
