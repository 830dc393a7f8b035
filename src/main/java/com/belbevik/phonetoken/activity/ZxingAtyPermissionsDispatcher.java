package com.belbevik.phonetoken.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Permission helper for ZxingAty. Request code 0 is used for the camera and 1 for reading storage.
 */
final class ZxingAtyPermissionsDispatcher {
    private static final int REQUEST_REQUESTCARMERPERMISSION = 0;
    private static final int REQUEST_REQUESTPERMISSION = 1;
    private static final String[] PERMISSION_REQUESTCARMERPERMISSION = {"android.permission.CAMERA"};
    private static final String[] PERMISSION_REQUESTPERMISSION = {"android.permission.READ_EXTERNAL_STORAGE"};

    private ZxingAtyPermissionsDispatcher() {
    }

    /**
     * If granted, it acts at once. If a rationale is due, it only shows the dialog. Otherwise it
     * asks the system, and the answer comes back through onRequestPermissionsResult.
     */
    static void requestPermissionWithPermissionCheck(ZxingAty target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTPERMISSION)) {
            target.requestPermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTPERMISSION)) {
                target.showToast_Read();
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_REQUESTPERMISSION, REQUEST_REQUESTPERMISSION);
            }
        }
    }

    static void requestCarmerPermissionWithPermissionCheck(ZxingAty target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTCARMERPERMISSION)) {
            target.requestCarmerPermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTCARMERPERMISSION)) {
                target.showToast();
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_REQUESTCARMERPERMISSION, REQUEST_REQUESTCARMERPERMISSION);
            }
        }
    }

    /**
     * Re-issues the system request without the rationale check.
     */
    static void proceedRequestPermissionPermissionRequest(ZxingAty target) {
        ActivityCompat.requestPermissions(target, PERMISSION_REQUESTPERMISSION, REQUEST_REQUESTPERMISSION);
    }

    static void proceedRequestCarmerPermissionPermissionRequest(ZxingAty target) {
        ActivityCompat.requestPermissions(target, PERMISSION_REQUESTCARMERPERMISSION, REQUEST_REQUESTCARMERPERMISSION);
    }

    /**
     * Only a granted result calls back into the activity. Denials and unknown request codes do
     * nothing.
     */
    static void onRequestPermissionsResult(ZxingAty target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_REQUESTCARMERPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestCarmerPermission();
                }
                break;
            case REQUEST_REQUESTPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestPermission();
                }
                break;
        }
    }
}
