package ru.bridanix.nfm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.nfm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nfmGame";
  public static final int VERSION_CODE = 982;
  public static final String VERSION_NAME = "9.8.2";
}
