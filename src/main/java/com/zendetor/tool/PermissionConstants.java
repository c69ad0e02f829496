package com.zendetor.tool;

/**
 * storagePath stays null until assigned elsewhere. The array fields are final, but their elements
 * can still be changed.
 */
public class PermissionConstants {

    public static boolean logEnabled = true;
    public static String storagePath;

    public static String packageName = "com.zendetor";
    public static String appFolderName = "zendetor";
    public static String logFolderName = "logs";

    public static  boolean debugMode = false;


    public static final String[] READ_PHONE_STATE_PERMISSIONS = new String[]{"android.permission.READ_PHONE_STATE"};
    public static final String[] WRITE_STORAGE_PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    public static final String[] LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
    public static final String[] CAMERA_PERMISSIONS = new String[]{"android.permission.CAMERA"};

}
