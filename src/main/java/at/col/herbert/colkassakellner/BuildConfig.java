package at.col.herbert.colkassakellner;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "at.col.herbert.colkassakellner";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 209000009;
  public static final String VERSION_NAME = "22.08.03.01";
}
