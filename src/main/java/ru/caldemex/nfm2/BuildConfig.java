package ru.caldemex.nfm2;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ru.example.nfm";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "sdenternet";
    public static final int VERSION_CODE = 391;
    public static final String VERSION_NAME = "3.9.1";
}
