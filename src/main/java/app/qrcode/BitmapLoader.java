package app.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Decodes an image from a content or file uri, scaled down by powers of two to about the size
 * asked for.
 */
public class BitmapLoader {

    public static Bitmap load(Context context, Uri uri, int width, int height) throws Exception {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, opt);
        in.close();
        int sample = 1;
        while (opt.outWidth / (sample * 2) >= width && opt.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = sample;
        in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, opt);
        } finally {
            in.close();
        }
    }
}
