/*
 * Gates two actions of ZxingAty behind runtime permissions: starting the camera needs CAMERA and
 * picking an image needs READ_EXTERNAL_STORAGE. Each check runs the action at once when granted,
 * shows the matching rationale dialog when the system asks for one, and otherwise requests the
 * permission. The answer returns through onRequestPermissionsResult, which the activity forwards
 * here.
 */
package com.belbevik.phonetoken.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ZxingAtyPermissionsDispatcher {
    /**
     * Request codes 0 and 1 tell the two permission answers apart in onRequestPermissionsResult.
     */
    private static final int REQUEST_STARTSCAN = 0;
    private static final int REQUEST_PICKPICTURE = 1;
    private static final String[] PERMISSION_STARTSCAN = {"android.permission.CAMERA"};
    private static final String[] PERMISSION_PICKPICTURE = {"android.permission.READ_EXTERNAL_STORAGE"};

    private ZxingAtyPermissionsDispatcher() {
    }

    static void pickPictureWithPermissionCheck(ZxingAty target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PICKPICTURE)) {
            target.pickPicture();
        } else {
            // When a rationale is shown, no request is made in this call. The next check, such as
            // the next onResume for the camera, decides again.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PICKPICTURE)) {
                target.showReadRationale();
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_PICKPICTURE, REQUEST_PICKPICTURE);
            }
        }
    }

    static void startScanWithPermissionCheck(ZxingAty target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTSCAN)) {
            target.startScan();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTSCAN)) {
                target.showCameraRationale();
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_STARTSCAN, REQUEST_STARTSCAN);
            }
        }
    }

    static void proceedPickPicturePermissionRequest(ZxingAty target) {
        ActivityCompat.requestPermissions(target, PERMISSION_PICKPICTURE, REQUEST_PICKPICTURE);
    }

    static void proceedStartScanPermissionRequest(ZxingAty target) {
        ActivityCompat.requestPermissions(target, PERMISSION_STARTSCAN, REQUEST_STARTSCAN);
    }

    /**
     * An action runs only when verifyPermissions finds the results granted. A denial does nothing,
     * and unknown request codes are ignored.
     */
    static void onRequestPermissionsResult(ZxingAty target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTSCAN:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startScan();
                }
                break;
            case REQUEST_PICKPICTURE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.pickPicture();
                }
                break;
        }
    }
}
