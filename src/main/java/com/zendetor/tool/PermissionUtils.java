/*
 * Runtime-permission helpers: a translated alert dialog, a filter that collects denied
 * permissions, and checks over permission names or grant results. The checks use the support
 * library's PermissionChecker. The dialog title and button text come from CommonUtils.translate,
 * so they come out empty until the string table is loaded.
 */
package com.zendetor.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

import java.util.List;

/**
 * 权限检查工具
 */

public class PermissionUtils {

    public static void showAlert(Context context, String message, DialogInterface.OnClickListener listener) {
        // From API 21 use the Material light alert theme, otherwise theme 3 (Holo light).
        int theme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.style.Theme_Material_Light_Dialog_Alert : 3;

        // The dialog has a single positive button, and listener runs when it is pressed.
        new AlertDialog.Builder(context, theme)
                .setTitle(CommonUtils.translate("tips_title"))
                .setMessage(message)
                .setPositiveButton(CommonUtils.translate("tips_positive_btn"), listener)
                .create()
                .show();
    }

    /**
     * Appends each permission that is not granted to deniedPermissions, in argument order. The
     * list is not cleared first, so its earlier contents stay.
     */
    public static void collectDeniedPermissions(Context context, List<String> deniedPermissions, String... permissions) {
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
    }

    /**
     * Returns true only if every named permission is granted, and stops at the first denial. With
     * no permissions given, it returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        boolean result = true;
        for (String permission : permissions) {
            result = result && (PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * Applies the same rule to grant result codes, as received in a permission-result callback. An
     * empty array counts as all granted.
     */
    public static boolean allGranted(int... grantResults) {
        boolean resutl = true;
        for (int grantResult : grantResults) {
            resutl = resutl && (grantResult == PackageManager.PERMISSION_GRANTED);
            if (!resutl) {
                break;
            }
        }
        return resutl;
    }

}
