package com.mivito.DrivingSchoolParking;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mivito.DrivingSchoolParking";
  public static final String BUILD_TYPE = "release";
  public static final String[] RUNTIME_PERMISSIONS = new String[] {"android.permission.POST_NOTIFICATIONS"};
  public static final int VERSION_CODE = 563;
  public static final String VERSION_NAME = "3.30.2";
}
