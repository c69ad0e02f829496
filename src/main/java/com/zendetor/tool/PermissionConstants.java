/*
 * Mutable static settings, such as folder names and the debug, log and guide flags, plus
 * permission names grouped in arrays for request calls and held as single strings for checks.
 */
package com.zendetor.tool;

public class PermissionConstants {

    public static boolean logEnabled = true;
    public static String storagePath;

    public static String packageName = "com.zendetor";
    public static String appFolder = "zendetor";
    public static String cacheFolder = "cache";
    public static String logFolderName = "logs";

    public static  boolean debugMode = false;

    // 首次进入显示新手指引
    public static boolean guideEnabled = true;
    // 昼夜地图已切换
    public static boolean mapChanged = false;


    public static final String[] PHONE_STATE_PERMISSIONS = new String[]{"android.permission.READ_PHONE_STATE"};
    public static final String[] STORAGE_PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    public static final String[] LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
    public static final String[] CAMERA_PERMISSIONS = new String[]{"android.permission.CAMERA"};
    /**
     * Same array object as CAMERA_PERMISSIONS, so changing an element of one changes the other.
     */
    public static final String[] AR_PERMISSIONS = CAMERA_PERMISSIONS;
    public static final String STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String CAMERA_PERMISSION = "android.permission.CAMERA";

}
