/*
 * Turns selected system broadcasts into MsgService system messages: connectivity change sends
 * 88800003, boot completed sends 88800002 and shutdown sends 88800006. User-present, screen-off
 * and screen-on are matched but trigger nothing.
 */
package com.raltarel.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.raltarel.core.service.MsgService;

public class SystemMsgReceiver extends BroadcastReceiver {

    public SystemMsgReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Concatenating with "" turns a null action into the string "null", so none of the equals
        // checks below can throw.
        String action = "" + intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) { // 网络状态发生变化
            MsgService.sendSystemMessage(context, 88800003, intent);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) { // 开机完成的消息
            MsgService.sendSystemMessage(context, 88800002, intent);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 用户点亮屏幕，并且解锁后的消息
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 关闭屏幕的消息
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) { // 屏幕点亮的消息
        } else if (Intent.ACTION_SHUTDOWN.equals(action)) { // power offed消息
            MsgService.sendSystemMessage(context, 88800006, intent);
        }
    }
}
