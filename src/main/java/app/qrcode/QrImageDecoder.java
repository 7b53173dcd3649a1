/*
 * Loads the picture at pictureUri as a bitmap, requested at 500 by 500, and runs the ZXing QR
 * reader over its pixels, returning the decoded Result or null.
 */
package app.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;

public class QrImageDecoder {

    public static Result decode(Context context, Uri pictureUri) {
        if (pictureUri == null) {
            return null;
        }
        // The hints to control decoding.
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        // The UTF-8 character set hint tells the reader how to turn the symbol's byte-mode data
        // into text.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

        Bitmap qrcode = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = false;
        float ss = opt.outHeight / 200.0f;
        int s = (int) ss;
        opt.inSampleSize = s <= 0 ? 1 : s;
        try {
            qrcode = BitmapLoader.load(context, pictureUri, 500, 500);
            if (qrcode != null) {
                qrcode.getWidth();
                qrcode.getHeight();
            }
            // The ARGB pixels are copied row by row into one array of width times height ints. For
            // example, 500 by 400 gives 200000 entries, which RGBLuminanceSource turns into grey
            // levels.
            int[] intArray = new int[qrcode.getWidth() * qrcode.getHeight()];
            qrcode.getPixels(intArray, 0, qrcode.getWidth(), 0, 0, qrcode.getWidth(), qrcode.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(qrcode.getWidth(), qrcode.getHeight(), intArray);
            // HybridBinarizer thresholds the luminance block by block, giving the black-and-white
            // image that QRCodeReader scans.
            BinaryBitmap bb = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader reader = new QRCodeReader();
            Result re = reader.decode(bb, hints);
            return re;
        } catch (Exception e) {
        }
        // Any exception from loading, pixel access or decoding lands in the empty catch and ends
        // here. This includes ZXing's NotFoundException when no code is found.
        return null;
    }
}
