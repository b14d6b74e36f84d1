/*
 * Resolves the rationale string resource, then hands the request to EasyPermissions, with one
 * overload for activities and one for androidx fragments. The grant result comes back through the
 * platform's permission callback under the requestCode given here.
 */
package com.mobile.scaffold.util;

import android.app.Activity;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 权限申请
 */
public class PermissionUtil {
    public static void requestPermissions(Activity activity, @StringRes int rationale, int requestCode, String... perms) {
        EasyPermissions.requestPermissions(activity, activity.getString(rationale), requestCode, perms);
    }

    public static void requestPermissions(Fragment fragment, @StringRes int rationale, int requestCode, String... perms) {
        EasyPermissions.requestPermissions(fragment, fragment.getString(rationale), requestCode, perms);
    }
}
