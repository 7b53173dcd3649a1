/*
 * Background step of HTML image loading. It reads an image's bytes through
 * ResourceRequest.fetchCached, decodes them into a BitmapDrawable sized to the getter's square
 * size, and posts a DrawableApplyTask to the main handler to hand the drawable to the placeholder.
 * For null or empty bytes nothing is posted, and the placeholder keeps drawing nothing.
 */
package app.feed.item;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import app.common.ResourceRequest;
import app.core.AppContext;

public class ImageFetchTask implements Runnable {
    public final HtmlTextView.HtmlImageGetter getter;
    public final String url;
    public final HtmlTextView.PlaceholderDrawable placeholder;

    public ImageFetchTask(HtmlTextView.HtmlImageGetter getter, String url, HtmlTextView.PlaceholderDrawable placeholder) {
        this.getter = getter;
        this.url = url;
        this.placeholder = placeholder;
    }

    @Override
    public void run() {
        byte[] bytes = ResourceRequest.fetchCached(url);
        if (bytes != null && bytes.length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            BitmapDrawable drawable = new BitmapDrawable(AppContext.getContext().getResources(), bitmap);
            // Uses the same square size as the placeholder, so the arrival of the image does not
            // change the text layout.
            drawable.setBounds(0, 0, HtmlTextView.HtmlImageGetter.getSize(getter), HtmlTextView.HtmlImageGetter.getSize(getter));
            // Touching views is left to the main thread, so the swap is posted there rather than
            // done on this worker.
            AppContext.getMainHandler().post(new DrawableApplyTask(this, drawable));
        }
    }
}
