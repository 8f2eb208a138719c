/*
 * Wraps the AndroidX runtime-permission calls. It filters permissions down to those not yet
 * granted, starts the system request for them, and sorts denied ones through a PermissionCallback
 * into needing a rationale or permanently denied. Requests are asynchronous: the answer arrives in
 * the Activity's onRequestPermissionsResult with the same request code, where handleRequestResult
 * can classify it. Every path that requests permissions or checks a rationale casts the Context to
 * Activity, so an Activity must be passed there.
 */
package com.elneria.pk_flutter_umshare.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Exactly one of the three methods is invoked per check. The denial methods receive only the
     * permissions that were not granted.
     */
    public interface PermissionCallback {
        void onGranted();

        void onShowRationale(String... permissions);

        void onDeniedPermanently(String... permissions);
    }

    /**
     * Called only when nothing needs requesting. After a request, grants come back through the
     * Activity, not through this callback.
     */
    public interface GrantedCallback {
        void onGranted();
    }

    /**
     * 示例：
     * String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
     * PermissionHelper.requestPermissions(activity, permissions, 100);
     */
    public static void requestPermissions(Context context, String[] permissions, int requestCode) {
        // Only the ungranted subset is passed on, so permissions already held are not asked for
        // again.
        List<String> permissionList = getDeniedPermissions(context, permissions);
        requestPermissionList(context, permissionList, requestCode);
    }


    public static void requestPermissionsWithCallback(Context context, String[] permissions, int requestCode, GrantedCallback callBack) {
        List<String> permissionList = getDeniedPermissions(context, permissions);
        // When every permission is already granted, the callback fires synchronously and no dialog
        // is shown.
        if (permissionList.size() == 0) {
            callBack.onGranted();
        } else {
            requestPermissionList(context, permissionList, requestCode);
        }
    }

    /**
     * 示例：
     * PermissionHelper.requestPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE, 101);
     */
    public static void requestPermission(Context context, String permission, int requestCode) {
        // Does nothing when the permission is already held.
        boolean isGranted = isPermissionGranted(context, permission);
        if (!isGranted) {
            doRequestPermission(context, permission, requestCode);
        }
    }

    public static void requestPermissionWithCallback(Context context, String permission, int requestCode, GrantedCallback callBack) {
        boolean isGranted = isPermissionGranted(context, permission);
        if (isGranted) {
            callBack.onGranted();
        } else {
            doRequestPermission(context, permission, requestCode);
        }
    }

    /**
     * 获取未授权的权限
     */
    public static List<String> getDeniedPermissions(Context context, String[] permissions) {
        // Keeps the input order, and duplicates in the input stay duplicated.
        List<String> result = new ArrayList<>();
        for (int i = 0; i < permissions.length; ++i) {
            boolean isGranted = isPermissionGranted(context, permissions[i]);
            if (!isGranted) {
                result.add(permissions[i]);
            }
        }
        return result;
    }

    /**
     * 检查多个权限；仅当所有未授权的权限都不再显示申述时回调 onDeniedPermanently
     */
    public static void checkPermissions(Context context, String[] permissions, PermissionCallback callback) {
        List<String> deniedPermissions = getDeniedPermissions(context, permissions);
        if (deniedPermissions.size() == 0) {
            callback.onGranted();
        } else {
            // Starts true and flips on the first denied permission that still allows a rationale.
            // For example, two denied permissions where one can show a rationale lead to
            // onShowRationale with both.
            boolean allDeniedPermanently = true;
            for (int i = 0; i < deniedPermissions.size(); i++) {
                if (shouldShowRationale(context, deniedPermissions.get(i))) {
                    allDeniedPermanently = false;
                    break;
                }
            }
            String[] permissionArr = deniedPermissions.toArray(new String[deniedPermissions.size()]);
            if (allDeniedPermanently) {
                callback.onDeniedPermanently(permissionArr);
            } else {
                callback.onShowRationale(permissionArr);
            }
        }
    }

    /**
     * Single-permission form of checkPermissions.
     */
    public static void checkPermission(Context context, String permission, PermissionCallback callback) {
        boolean isGranted = isPermissionGranted(context, permission);
        if (isGranted) {
            callback.onGranted();
        } else {
            boolean shouldShowRationale = shouldShowRationale(context, permission);
            if (shouldShowRationale) {
                callback.onShowRationale(permission);
            } else {
                callback.onDeniedPermanently(permission);
            }
        }
    }

    /**
     * 判断权限是否已被授权
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED counts as denied.
        int ret = ContextCompat.checkSelfPermission(context, permission);
        return PackageManager.PERMISSION_GRANTED == ret;
    }

    public static boolean isGrantResultGranted(int[] grantResults) {
        // Only the first entry is examined, which fits a single-permission request. An empty array
        // counts as not granted.
        if (grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
            return true;
        }
        return false;
    }

    /**
     * 判断权限申述
     */
    public static boolean shouldShowRationale(Context context, String permission) {
        // This is false both before the first request and after a denial with "don't ask again",
        // so false alone does not prove a permanent denial.
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
    }


    public static void checkPermissionsWithRationale(Context context, String[] permissions, PermissionCallback callback) {
        List<String> deniedPermissions = getDeniedPermissions(context, permissions);
        if (deniedPermissions.size() == 0) {
            callback.onGranted();
        } else {
            // The opposite rule to checkPermissions: one denied permission without a rationale is
            // enough. For example, if one of three denied permissions lacks a rationale, all three
            // go to onDeniedPermanently.
            boolean hasDeniedPermanently = false;
            for (int i = 0; i < deniedPermissions.size(); i++) {
                if (!shouldShowRationale(context, deniedPermissions.get(i))) {
                    hasDeniedPermanently = true;
                    break;
                }
            }
            // As in checkPermissions, both callbacks receive only the denied subset.
            String[] permissionArr = deniedPermissions.toArray(new String[deniedPermissions.size()]);
            if (hasDeniedPermanently) {
                callback.onDeniedPermanently(permissionArr);
            } else {
                callback.onShowRationale(permissionArr);
            }
        }
    }


    /**
     * Classifies the outcome of a single-permission request. A grant goes to onGranted; otherwise
     * the rationale check picks between the two denial callbacks.
     */
    public static void handleRequestResult(Context context, String permission, int[] grantResults, PermissionCallback callback) {
        if (isGrantResultGranted(grantResults)) {
            callback.onGranted();
        } else {
            if (shouldShowRationale(context, permission)) {
                callback.onShowRationale(permission);
            } else {
                callback.onDeniedPermanently(permission);
            }
        }
    }


    public static void requestPermissionList(Context context, List permissionList, int requestCode) {
        // Converts the raw List into the String array the AndroidX call needs.
        String[] listPermissionsNeeded = (String[]) permissionList.toArray(new String[permissionList.size()]);
        doRequestPermissions(context, listPermissionsNeeded, requestCode);
    }

    public static void doRequestPermissions(Context context, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    public static void doRequestPermission(Context context, String permission, int requestCode) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
    }

    /**
     * 进入应用设置
     */
    public static void openAppSettings(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        // NEW_TASK lets the settings screen start from a non-Activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On API 9 and above, the app's system detail page opens through a "package" URI. Older
        // versions use an explicit settings component with the package name passed as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
        }
        context.startActivity(intent);
    }
}
