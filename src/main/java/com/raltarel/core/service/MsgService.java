/*
 * Relays messages into the app's message centre through a started service. sendMessage packs a
 * Message and a thread flag into an intent and starts this service, and onStartCommand unpacks
 * them and posts or dispatches the message. sendSystemMessage always takes the posted route. On
 * creation the service tries to run in the foreground on versions below Android 11.
 */
package com.raltarel.core.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;

import app.core.AppContext;

public class MsgService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (isForegroundEnabled()) {
            promoteToForeground();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, so the check skips dispatch in that case.
        if (intent != null) {
            Message msg = intent.getParcelableExtra("msg");
            if (msg != null) {
                boolean thread = intent.getBooleanExtra("thread", false);
                // thread=true uses post; otherwise dispatch runs on the main thread,
                // where onStartCommand is called.
                dispatchMessage(msg, thread);
            }
        }
        // START_STICKY asks the system to restart the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        String log = "MsgService onTrimMemory level:" + level;
        super.onTrimMemory(level);
    }

    /**
     * Returns true as written, so onCreate promotes the service every time.
     */
    public boolean isForegroundEnabled() {
        return true;
    }

    public final void promoteToForeground() {
        try {
            //Android 11 没有启动foreground service
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                Notification notification = new Notification();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) { // < 4.3
                    // Both branches use notification id 32776 with an empty Notification.
                    startForeground(32776, notification);
                } else {
                    startForeground(32776, notification);
                    // InnerService posts the same id 32776, stops itself at once, and its
                    // onDestroy calls stopForeground(true).
                    startService(new Intent(this, InnerService.class));
                }
            }
        } catch (Throwable e) {
            String log = "try to increase patch process priority error:" + e;
        }
    }

    public static class InnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            try {
                startForeground(32776, new Notification());
            } catch (Throwable e) {
                String log = "InnerService set service for push exception:" + e;
            } finally {
                // finally makes sure stopSelf runs even if startForeground throws.
                stopSelf();
            }
        }

        @Override
        public void onDestroy() {
            stopForeground(true);
            super.onDestroy();
        }
    }

    /**
     * 发送系统消息
     */
    public static void sendSystemMessage(final Context context, int what,
                                         Intent obj) {
        // The message comes from the Message pool, and the broadcast intent travels as its obj.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        sendMessage(context, msg, true);
    }

    /**
     * 发送消息，统一消息入口
     */
    public static void sendMessage(final Context context, Message msg, boolean thread) {
        final Intent intent = new Intent();
        intent.setClass(context, MsgService.class);
        intent.putExtra("msg", msg);
        intent.putExtra("thread", thread);
        try {
            // Starts the service through AppContext's context; the context argument only names the
            // target class. A failure is swallowed, and the message is then silently dropped.
            AppContext.getContext().startService(intent);
        } catch (Throwable e) {
        }
    }

    /**
     * posted=true queues the message through post, while false calls dispatch directly on the
     * current thread.
     */
    public static void dispatchMessage(Message msg, boolean posted) {
        if (posted) {
            AppContext.getMsgCenter().post(msg);
        } else {
            AppContext.getMsgCenter().dispatch(msg);
        }
    }
}
