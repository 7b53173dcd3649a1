/*
 * Shows a shared feed item as a QR code on a white page. The constructor adds a centered image
 * view sized 160. bind reads "share.DATA" from the page extras, parses it with Panel.fromString
 * and passes the item's url, or its title when the url is null, to renderQrCode. renderQrCode
 * encodes the text with ZXing, paints the matrix into a black-and-white bitmap and sets it on that
 * view.
 */
package com.raltarel.scan.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import app.browser.nav.ViewPage;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.item.TemplateImageView;
import app.model.template.ViewItem;
import app.netcache.asset.ScreenUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PageQRCode extends ViewPage {

    public TemplateImageView qrImageView;

    public PageQRCode(Context context, ViewItem cell) {
        super(context, cell);

        setBackgroundColor(Color.WHITE);

        ViewItem view = new ViewItem();
        // The same 160 goes into the nested width and height extras; renderQrCode encodes at
        // dp2px(160), so the bitmap is built for that size.
        Integer size = 160;
        view.putNestedExtra(null, "width", size);
        view.putNestedExtra(null, "height", size);

        view.putNestedExtra(null, "layout-gravity", "center");

        qrImageView = new TemplateImageView(context, view);
        addView(qrImageView);
    }

    @Override
    public void bind(Panel panel, int index, JSONObject extras) {
        super.bind(panel, index, extras);

        // Without "share.DATA" the page keeps whatever image it already had.
        String share = pageContext.extras.optString("share.DATA", null);
        if (share == null) {
            return;
        }

        FeedItem item = Panel.fromString(share);
        if (item != null) {
            // The url wins over the title; a null or empty title is ignored by renderQrCode.
            if (item.url != null) {
                renderQrCode(item.url);
            } else {
                renderQrCode(item.title);
            }
        }
    }

    public final void renderQrCode(String content) {
        if (content == null || content.length() == 0) {
            return;
        }

        int size = ScreenUtils.dp2px(160.0F);

        QRCodeWriter writer = new QRCodeWriter();
        Map<EncodeHintType, String> hints = new HashMap<EncodeHintType, String>();
        // The UTF-8 character-set hint lets non-ASCII text be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix bitMatrix = null;
        try {
            bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            Log.w("PageQRCode", "QR code could not be encoded", e);
            // On failure the image is cleared and bitMatrix stays null, so the method returns
            // below.
            qrImageView.setImageBitmap(null);
        }
        if (bitMatrix == null) {
            return;
        }

        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // One ARGB int per module in row-major order: with width 420, module (x 3, y 2) lands at
        // index 2*420+3 = 843.
        int[] pixels = new int[width * height];
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < width; x++) {
                if (bitMatrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }

            }
        }

        // RGB_565 has no alpha, which loses nothing here since every pixel is opaque black or
        // white.
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565);
        qrImageView.setImageBitmap(bitmap);
    }
}
