/*
 * Hosts the barcode capture screen: it keeps the display on, makes sure the camera permission is
 * held, and only then shows MyCaptureFragment, either right away in onCreate or after the
 * permission result arrives with the matching request code.
 */
package com.raltarel.scan.ui;

import android.Manifest;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.raltarel.core.ui.FragmentActivity;

import app.netcache.asset.PermissionUtil;
import app.netcache.asset.ToastUtil;
import app.expression.PageController;

public class CaptureActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // 保持屏幕亮着
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!PermissionUtil.hasCameraPermission(this)) {
            // Request code 1234 must match the check in onRequestPermissionsResult, which shows
            // the fragment once the camera permission is granted.
            PermissionUtil.requestCameraPermission(this, 1234);
        } else {
            showFragment(MyCaptureFragment.class.getName(), null, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1234) {
            String[] my = new String[]{Manifest.permission.CAMERA};
            if (PermissionUtil.isGranted(my, permissions, grantResults)) {
                showFragment(MyCaptureFragment.class.getName(), null, false);
            } else {
                // On denial no fragment is added and only a localized toast is shown.
                ToastUtil.show(this, PageController.localize("@req_permission_deny"));
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
