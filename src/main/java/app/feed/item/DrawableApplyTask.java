/*
 * Main-thread step of HTML image loading: it puts the fetched bitmap into the waiting placeholder
 * and invalidates the getter's TextView so the placeholder redraws with the image.
 */
package app.feed.item;

import android.graphics.drawable.BitmapDrawable;

public class DrawableApplyTask implements Runnable {
    public final ImageFetchTask fetchTask;
    public final BitmapDrawable drawable;

    public DrawableApplyTask(ImageFetchTask imageFetchTask, BitmapDrawable drawable) {
        this.fetchTask = imageFetchTask;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        // The placeholder is the same Drawable object already in the text's image span, so setting
        // its inner drawable and invalidating is enough; the text does not need to be set again.
        fetchTask.placeholder.drawable = drawable;
        HtmlTextView.HtmlImageGetter.getTextView(fetchTask.getter).invalidate();
    }
}
