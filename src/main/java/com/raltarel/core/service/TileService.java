/*
 * Quick-settings tile. A click opens the app's launch activity as a new task, tagged with
 * utm_source=tile, and then collapses the status bar through reflection.
 */
package com.raltarel.core.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.lang.reflect.Method;

import app.netcache.asset.ToastUtil;

public class TileService extends android.service.quicksettings.TileService {

    @Override
    public void onTileAdded() {
        super.onTileAdded();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }

    @Override
    public void onClick() {
        super.onClick();
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.putExtra("utm_source", "tile");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ToastUtil.startActivitySafely(this, intent);
        collapseStatusBar(this);
    }

    /**
     * 收起通知栏
     */
    public static void collapseStatusBar(Context context) {
        try {
            // "statusbar" is not part of the public service constants, so its methods are found
            // and called by reflection.
            Object statusBarService = context.getSystemService("statusbar");
            Method method;
            // API 16 and below use "collapse", and newer versions use "collapsePanels".
            if (Build.VERSION.SDK_INT <= 16)
                method = statusBarService.getClass().getMethod("collapse");
            else
                method = statusBarService.getClass().getMethod("collapsePanels");
            method.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
