/*
 * Shows the scene host as a full-width window pinned to the bottom of the screen. On Lollipop and
 * later it clears the layout-fullscreen UI flag, and it also clears system bar background drawing.
 * As a subclass of MainSceneActivity, a back press with nothing to pop hides the task.
 */
package com.raltarel.webapp;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.netcache.asset.ScreenUtils;
import app.netcache.asset.WindowUtils;

public class MainSceneDialogActivity extends MainSceneActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WindowUtils.setActivitySystemUiFlag(MainSceneDialogActivity.this, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, false);
        }
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Multiplying before dividing keeps integer math from truncating 2/3 to 0; a 1000-pixel
        // screen gives 666.
        int screenHeight = ScreenUtils.getScreenHeight();

        // Bottom sheet covering two thirds of the screen
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight * 2 / 3);


        this.getWindow().setGravity(Gravity.BOTTOM);



        dialogMode = true;

    }


}
