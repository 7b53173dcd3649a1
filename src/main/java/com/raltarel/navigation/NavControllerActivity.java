/*
 * Hosts a NavController in a new FrameLayout that becomes the whole content view. Subclasses
 * supply the builder, and back presses go to the controller only while its top Ability is resumed;
 * otherwise the activity's default back handling runs.
 */
package com.raltarel.navigation;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import core.nav.ability.NavHelper;

public abstract class NavControllerActivity extends AppCompatActivity {

    public NavController navController;

    public abstract NavController.Builder createBuilder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NavHelper.setup(this);
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        setContentView(frameLayout);
        // build runs during onCreate, clearing the FrameLayout and registering with this
        // activity's lifecycle.
        navController = createBuilder().build(frameLayout);
    }

    @Override
    public void onBackPressed() {
        if (getNavController().isTopResumed()) {
            getNavController().handleBack();
        } else {
            super.onBackPressed();
        }
    }

    public NavController getNavController() {
        return navController;
    }
}
