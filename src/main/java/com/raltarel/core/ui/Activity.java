/*
 * Base activity that measures its foreground time with a PerfTimer and shows the options menu as
 * an AlertDialog list instead of the system menu panel. onCreate creates the timer, so it must run
 * before onResume and onPause, which resume and pause it. The status-bar helpers hand window
 * changes to WindowUtils, and translucentStatus gates the transparent-bar call.
 */
package com.raltarel.core.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import app.common.PerfTimer;
import app.menu.MenuAdapter;
import app.netcache.asset.DeviceUtils;
import app.netcache.asset.WindowUtils;

public class Activity extends android.app.Activity {
   
   public PerfTimer timer;

   /**
    * Checked by setStatusBarTransparent. It starts true, so the transparent bar is applied unless
    * a subclass clears it first.
    */
   public boolean translucentStatus = true;

   public MenuAdapter menuAdapter;

   /**
    * The dialog click listener reads the adapter through this, so it gets the one stored at click
    * time.
    */
   public static MenuAdapter getMenuAdapter(Activity activity) {
      return activity.menuAdapter;
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      timer = new PerfTimer(getClass().getSimpleName());
   }

   public void onStart() {
      super.onStart();
   }

   public void onStop() {
      super.onStop();
   }

   public void onResume() {
      timer.resume();

      super.onResume();
   }

   public void onPause() {
      timer.pause();

      super.onPause();
   }

   public void onDestroy() {
      super.onDestroy();

      String msg = "onDestroy:" + this + " dura:" + timer.getDuration();
   }

   public final boolean onMenuItemSelected(int featureId, MenuItem item) {
      // Below API 18 the condensed title is replaced with its plain String form, which drops any
      // styling spans, before the framework handles the item.
      if (Build.VERSION.SDK_INT < 18 && item.getTitleCondensed() != null) {
         item.setTitleCondensed(item.getTitleCondensed().toString());
      }
      return super.onMenuItemSelected(featureId, item);
   }
   
   public boolean onMenuOpened(int featureId, Menu menu) {
      // A null or empty menu shows nothing. Otherwise the adapter is stored in menuAdapter and the
      // dialog lists its items. A tap at position which is routed back through onMenuItemSelected
      // with feature id 0.
      if (menu != null && menu.size() > 0) {
         menuAdapter = new MenuAdapter(getBaseContext(), menu);
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setAdapter(menuAdapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
               final MenuAdapter adapter = Activity.getMenuAdapter(Activity.this);
               MenuItem item = adapter.getItem(which);
               if (item != null) {
                  onMenuItemSelected(0, item);
               }
            }
         });
         AlertDialog alert = builder.create();
         alert.show();
      }
      // Returning false keeps the framework from opening its own menu panel, so only the dialog
      // appears.
      return false;
   }

   public interface OnMenuItemClickListener {
      void onMenuItemClick(MenuItem item);
   }

   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

      super.onCreateContextMenu(menu, v, menuInfo);
   }

   public void onMenuViewCreated(Menu menu, View menuView) {
   }

   public boolean onCreateOptionsMenu(Menu menu) {
      return super.onCreateOptionsMenu(menu);
   }



   public boolean onPrepareOptionsMenu(Menu menu) {
      return super.onPrepareOptionsMenu(menu);
   }

   @TargetApi(Build.VERSION_CODES.M)
   public boolean setLightStatusBar(boolean dark) {
      return WindowUtils.setStatusBarDarkMode(this, dark);
   }
   
   public void openOptionsMenu() {
      super.openOptionsMenu();
   }

   public void closeOptionsMenu() {
      super.closeOptionsMenu();
   }

   public void onLowMemory() {
      super.onLowMemory();
   }

   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);

   }

   /**
    * Left at 0. themeLight, themeDark and themeTransparent hold 1, 2 and 3, the values
    * Fragment.applyTheme matches.
    */
   public static int defaultFlag;
   
   public static int themeLight = 1;

   public static int themeDark = 2;

   public static int themeTransparent = 3;
   
   @TargetApi(Build.VERSION_CODES.KITKAT)
   public void setTranslucentStatus(boolean translucentStatus) {
      WindowUtils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            translucentStatus);
   }

   /**
    * Reports false for the one model named here. Otherwise it is true only when DeviceUtils
    * reports KitKat or later.
    */
   public boolean supportsTranslucentStatus() {
      if ("SD4930UR".equals(Build.MODEL)) {
         return false;
      }
      if (DeviceUtils.isKitKatOrLater()) return true;
      return false;
   }

   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   public void setStatusBarTransparent() {
      // Acts only when translucentStatus is set and the device runs Lollipop or later. Otherwise
      // the window is left as is.
      if (translucentStatus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         WindowUtils.setTransparentStatusBar(getWindow());
      }
   }
}
