/*
 * A TextView that renders String text as HTML. Inline images load in the background into
 * fixed-size placeholders, and links become spans that open through CellHelper, resolved against
 * an optional base URI. setText parses the markup, swaps each URLSpan for a LinkSpan, and passes
 * the result to TextView. HtmlImageGetter returns a placeholder at once, fetches the bytes on the
 * shared single-thread executor, then fills the placeholder on the main thread and redraws the
 * view.
 */
package com.raltarel.page.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.cell.helper.CellHelper;
import app.common.ResourceRequest;
import app.core.AppContext;
import app.torrerix.UrlResolver;

import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class WeiboTextView extends TextView {
    public int linkHighlightColor;
    public OnLinkClickListener linkClickListener;
    public String htmlBaseUri;

    public WeiboTextView(Context context) {
        super(context);
        // Default link color, fully opaque; LinkSpan.updateDrawState reads it.
        linkHighlightColor = 0xff3c6e9e;
        init(context, null);
    }

    public WeiboTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linkHighlightColor = 0xff3c6e9e;
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        // LinkMovementMethod sends taps to ClickableSpans; without it, LinkSpan.onClick would
        // never run.
        this.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public int getLinkHightlightColor() {
        return linkHighlightColor;
    }

    public OnLinkClickListener getOnLinkClickListener() {
        return linkClickListener;
    }

    public void setHtmlBaseUri(String baseUri) {
        this.htmlBaseUri = baseUri;
    }

    public void setLinkHighlightColor(int color) {
        linkHighlightColor = color;
    }

    public void setOnLinkClickListener(
            OnLinkClickListener onLinkClickListener) {
        linkClickListener = onLinkClickListener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text size rounded to whole pixels (42.6 becomes 43); it is used as the side of each
        // inline image.
        int fontSize = (int) (getTextSize() + 0.5f);
        // Only String input is parsed as HTML. Spanned text and other CharSequences are set
        // unchanged.
        if (text instanceof String) {
            Spanned sp = Html.fromHtml((String) text, new HtmlImageGetter(
                    this, fontSize), new Html.TagHandler() {

                // The empty handler drops unknown tags while their inner text stays in the result.
                @Override
                public void handleTag(boolean arg0, String arg1,
                                      Editable arg2, XMLReader arg3) {
                }
            });
            SpannableStringBuilder sb = new SpannableStringBuilder(sp);
            int end = sp.length();
            URLSpan[] urls = sb.getSpans(0, end, URLSpan.class);
            // getSpans returns an array, so spans can be removed inside the loop. Each LinkSpan
            // keeps the range and flags of the URLSpan it replaces.
            for (URLSpan span : urls) {
                sb.setSpan(new LinkSpan(span.getURL()), sb.getSpanStart(span),
                        sb.getSpanEnd(span), sb.getSpanFlags(span));
                sb.removeSpan(span);
            }
            super.setText(sb, type);
        } else {
            super.setText(text, type);
        }
    }

    public interface OnLinkClickListener {

    }

    public static class HtmlImageGetter implements Html.ImageGetter {
        public TextView textView;
        public int size;

        public HtmlImageGetter(TextView textview, int s) {
            textView = textview;
            size = s;
        }

        @Override
        public Drawable getDrawable(String arg0) {
            // Returned at once with size×size bounds, so the text lays out around an empty square
            // before the image arrives.
            PlaceholderDrawable pd = new PlaceholderDrawable(size);
            ImageFetchTask task = new ImageFetchTask(this, arg0, pd);
            AppContext.getSingleThreadExecutor().execute(task);
            return pd;
        }

        private class ImageFetchTask implements Runnable {
            private final HtmlImageGetter imageGetter;
            private final String url;
            private final PlaceholderDrawable placeholder;

            private ImageFetchTask(HtmlImageGetter imageGetter, String url,
                                   PlaceholderDrawable placeholder) {
                this.imageGetter = imageGetter;
                this.url = url;
                this.placeholder = placeholder;
            }

            @Override
            public void run() {
                // A null or empty fetch leaves the placeholder empty, and it then draws nothing.
                byte[] bytes = ResourceRequest.fetchCached(url);
                if (bytes != null && bytes.length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0,
                            bytes.length);
                    BitmapDrawable drawable = new BitmapDrawable(AppContext
                            .getContext().getResources(), bitmap);
                    // The bounds are a square at the text size, whatever the image's own
                    // proportions.
                    drawable.setBounds(0, 0, getSize(imageGetter), getSize(imageGetter));
                    // Posting keeps every change to the placeholder and the view on the main
                    // thread.
                    AppContext.getMainHandler().post(
                            new ImageApplyTask(this, drawable));
                }
            }

            private class ImageApplyTask implements Runnable {
                private final ImageFetchTask task;
                private final BitmapDrawable drawable;

                ImageApplyTask(ImageFetchTask task, BitmapDrawable drawable) {
                    this.task = task;
                    this.drawable = drawable;
                }

                @Override
                public void run() {
                    // Invalidating redraws the text so PlaceholderDrawable.draw paints the new
                    // bitmap. The layout does not change because the placeholder's bounds were
                    // fixed up front.
                    this.task.placeholder.drawable = drawable;
                    getTextView(this.task.imageGetter).invalidate();
                }

            }
        }

        public static int getSize(HtmlImageGetter imageGetter) {
            return imageGetter.size;
        }

        public static TextView getTextView(HtmlImageGetter imageGetter) {
            return imageGetter.textView;
        }
    }

    public static class PlaceholderDrawable extends BitmapDrawable {
        public Drawable drawable;

        public PlaceholderDrawable(int size) {
            setBounds(0, 0, size, size);
        }

        @Override
        public void draw(Canvas canvas) {
            if (this.drawable != null) {
                this.drawable.draw(canvas);
            }
        }
    }

    public class LinkSpan extends ClickableSpan {

        public String url;

        public LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            String dest;
            String baseUri = getHtmlBaseUri(WeiboTextView.this);
            // The href is resolved against htmlBaseUri when one is set; otherwise it is opened as
            // written.
            if (baseUri != null) {
                dest = UrlResolver.resolve(url, baseUri);
            } else {
                dest = url;
            }

            CellHelper.openScheme(widget.getContext(), dest, (JSONObject) null);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getHighlightColor(WeiboTextView.this));
            // Links are drawn in the highlight color, without underline.
            ds.setUnderlineText(false);
        }
    }

    public static int getHighlightColor(WeiboTextView textview) {
        return textview.linkHighlightColor;
    }

    public static String getHtmlBaseUri(WeiboTextView textview) {
        return textview.htmlBaseUri;
    }

}
