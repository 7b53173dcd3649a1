/*
 * Chained startup step that creates and registers a TaskMonitor on the application context; chain
 * returns null, so no step follows.
 */
package com.raltarel.webapp;

import app.common.ChainedTask;
import app.core.AppContext;
import d.b.task.TaskMonitor;

public class LauncherApp implements ChainedTask {
    public TaskMonitor initHelper;

    @Override
    public void execute() {
        this.initHelper = new TaskMonitor(AppContext.getContext());
        this.initHelper.register();
    }


    @Override
    public ChainedTask chain(Object... args) {
        return null;
    }

}
