/*
 * Shows one component page as an activity's whole screen. The page description and its component
 * view are built on a plain background thread, and the view is then handed to the main thread to
 * be attached and loaded.
 */
package com.raltarel.app.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import app.base.component.api.view.ComponentFactory;
import app.base.component.api.view.ComponentView;
import app.base.core.task.TaskManager;
import app.base.kit.config.PageConfig;
import app.base.kit.model.ContentItem;
import app.base.kit.model.PageInfo;

public class ThreadActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This frame is never attached itself; it is only passed as the parent argument to
        // createView.
        final FrameLayout frameLayout = new FrameLayout(this);
        getWindowManager();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PageInfo pageInfo = new PageInfo();
                pageInfo.config = new PageConfig();
                pageInfo.config.url = "http://203.0.113.20/sites/m.manmanapp.com/cell_comic_big_one.xml";
                pageInfo.config.setItem((ContentItem) null);
                pageInfo.title = "asasdasd";
                pageInfo.desc = "sasdasdsd";

                final ComponentView componentView = ((ComponentFactory) null).createView(frameLayout, pageInfo.config);
                ((TaskManager) null).getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Attaching the view and starting its load are posted to the main handler
                        // because Android allows view hierarchy changes only on the UI thread.
                        ThreadActivity.this.setContentView((View) componentView);
                        componentView.load(pageInfo, 0, null);
                    }
                });
            }
        }).start();
    }
}
