/*
 * Broadcast receiver whose onReceive does nothing with any broadcast it receives.
 */
package com.raltarel.webapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ChooserReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {




    }

}
