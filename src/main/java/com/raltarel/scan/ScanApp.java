package com.raltarel.scan;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import app.common.ResultCallback;
import app.core.MessageSender;
import app.core.ObserverHandler;
import d.h.b.z.a_2;

public class ScanApp extends Application {

    public static int[] decodeIds = {58002001};

    // Renders the message content into a barcode bitmap and hands it to the sender's callback
    public static ObserverHandler decodeHandler = new ObserverHandler(decodeIds) {
        @Override
        public void handleMessage(Message msg) {
            int format = msg.arg1;
            ResultCallback callback = (ResultCallback) msg.obj;
            Bundle data = msg.getData();
            String content = data.getString("content");
            int margin = data.getInt("margin", 0);
            int dimenX = data.getInt("dimenX", 0);
            int dimenY = data.getInt("dimenY", 0);
            if (dimenX > 0 && dimenY > 0) {
                Bitmap bitmap = null;
                try {
                    bitmap = a_2.a(format, content, margin, dimenX, dimenY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onResult(0, null, bitmap);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        MessageSender.registerHandler(decodeHandler);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        MessageSender.unregisterHandler(decodeHandler);
    }
}
