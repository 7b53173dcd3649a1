/*
 * Registers, for the whole application's life, a message handler that renders barcode bitmaps on
 * request. A message supplies the format index in arg1, a ResultCallback in obj and a bundle with
 * "content", "margin", "dimenX" and "dimenY". The handler is registered with MessageSender in
 * onCreate and unregistered in onTerminate.
 */
package com.raltarel.scan;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import app.common.ResultCallback;
import app.core.MessageSender;
import app.core.ObserverHandler;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.Collections;

public class ScanApp extends Application {

    /**
     * The message ids handed to the ObserverHandler constructor below.
     */
    public static int[] decodeIds = {58002001};

    // Renders the message content into a barcode bitmap and hands it to the sender's callback
    public static ObserverHandler decodeHandler = new ObserverHandler(decodeIds) {
        @Override
        public void handleMessage(Message msg) {
            // arg1 indexes BarcodeFormat.values(); an out-of-range index throws inside the try, so
            // the callback then gets a null bitmap.
            int format = msg.arg1;
            ResultCallback callback = (ResultCallback) msg.obj;
            Bundle data = msg.getData();
            String content = data.getString("content");
            int margin = data.getInt("margin", 0);
            int dimenX = data.getInt("dimenX", 0);
            int dimenY = data.getInt("dimenY", 0);
            // If either dimension is missing or not positive, the callback is never called.
            if (dimenX > 0 && dimenY > 0) {
                Bitmap bitmap = null;
                try {
                    bitmap = new BarcodeEncoder().encodeBitmap(content, BarcodeFormat.values()[format], dimenX, dimenY, Collections.singletonMap(EncodeHintType.MARGIN, margin));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Result code 0 is sent even when encoding failed and the bitmap is null.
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
