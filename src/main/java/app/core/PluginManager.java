/*
 * Creates plugin tasks by reflection from class names and keeps them until startAll executes each,
 * in insertion order, on the calling thread. A class that cannot be found, instantiated or
 * accessed is logged and replaced by a no-op task, so a returned task is never null.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import app.common.ChainedTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PluginManager {

    public PluginManager() {
        plugins = new ArrayList<ChainedTask>();
    }

    public void startAll() {
        Iterator<ChainedTask>  it = plugins.iterator();
        while (it.hasNext()) {
            ChainedTask plugin = it.next();
            plugin.execute();
        }
    }

    /**
     * newInstance needs a public no-argument constructor. A class that is not a ChainedTask fails
     * the cast with a ClassCastException, which propagates out of this method.
     */
    public static ChainedTask createPlugin(Context context, String pluginName) {
        ChainedTask task = null;
        try {
            task = (ChainedTask) context.getClassLoader().loadClass(pluginName).newInstance();
        } catch (ClassNotFoundException e) {
            String msg = "Unable to instantiate app " + pluginName + ": make sure class name exists, is public, and has an" +
                    " empty constructor that is public";
            Log.e("PluginManager", msg, e);
        } catch (InstantiationException e) {
            String msg = "Unable to instantiate app " + pluginName + ": make sure class name exists, is public, and has an" +
                    " empty constructor that is public";
            Log.e("PluginManager", msg, e);
        } catch (IllegalAccessException e) {
            String msg = "Unable to instantiate app " + pluginName + ": make sure class name exists, is public, and has an" +
                    " empty constructor that is public";
            Log.e("PluginManager", msg, e);
        }

        if (null == task) {
            task = new ChainedTask() {
                @Override
                public void execute() {

                }

                @Override
                public ChainedTask chain(Object... args) {
                    return null;
                }
            };
        }
        return task;
    }

    /**
     * The fallback task is listed too, and adding one name twice gives two separate instances.
     */
    public ChainedTask addPlugin(Context context, String pluginName) {
        ChainedTask plugin = createPlugin(context, pluginName);
        plugins.add(plugin);
        return plugin;
    }

    // ================ [ member in PluginManager ] ================
    public List<ChainedTask> plugins;
}
