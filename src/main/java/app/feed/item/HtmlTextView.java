/*
 * TextView cell that shows a panel's title either as plain text or, when the template sets "html",
 * as parsed HTML whose links become LinkSpans and whose images load asynchronously. For each
 * image, HtmlImageGetter returns a PlaceholderDrawable at once and queues an ImageFetchTask on an
 * executor from AppContext. That task posts a DrawableApplyTask to the main handler, which fills
 * the placeholder and invalidates this view. A link click resolves its href against the url of the
 * enclosing section's page site, then opens the result as a scheme.
 */
package app.feed.item;

import app.cell.helper.PageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.core.AppContext;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.torrerix.UrlResolver;

import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class HtmlTextView extends TextView implements CardItem {
    public Panel data;
    public boolean html;
    public int urlColor;
    public boolean underlineLinks;
    public ViewItem style;
    public boolean goneEmpty;

    public HtmlTextView(Context context, ViewItem item) {
        super(context);

        // A null template is replaced by an empty ViewItem, so setStyle and the attribute reads
        // always receive an object.
        if (item == null) {
            item = new ViewItem();
        }
        this.style = item;

        if (style != null && style.o_id != null) {
            // Uses the same id formula as BaseItemLayout, so a parent's findViewByKey with this
            // o_id finds this view.
            setId(Math.abs(style.o_id.hashCode()));
        }

        setStyle(item);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void bind(Panel dataBinding, int panelType, JSONObject options) {
        data = dataBinding;
        if (html) {
            setTextAsHtml(data.getTitle() == null ? "" : data.getTitle());
        } else {
            setText(data.getTitle());
        }
        if (goneEmpty) {
            // With goneEmpty set, a null or empty title makes the view GONE; any other title makes
            // it VISIBLE.
            setVisibility(TextUtils.isEmpty(data.getTitle()) ? View.GONE : View.VISIBLE);
        }
        // The default opener is attached only when the panel has a url and no listener is set yet.
        // It is never removed, so a later bind without a url keeps it.
        if (!TextUtils.isEmpty(data.url) && !hasOnClickListeners()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CellHelper.openCellItem(v);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onViewCreated() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public Panel getData() {
        return data;
    }

    @Override
    public void onResume() {
    }

    public void setStyle(ViewItem style) {
        // Defaults are set before applyTextView so template attributes override them.
        setTextColor(0xFF333333);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        ViewAttrs.applyTextView(this, style);

        html = style.getBoolean("html", false);
        if (html) {
            // Link colour and underline are read only in html mode, because only setTextAsHtml
            // uses them.
            urlColor = style.getInt("url-active", 0xFF3C6E9E);
            underlineLinks = style.getBoolean("url-underline", true);
        }

        goneEmpty = style.getBoolean("gone_empty", false);
    }

    @SuppressWarnings("deprecation")
    public void setTextAsHtml(String html) {
        // Rounds the text size to whole pixels, e.g. 42.6 becomes 43; this becomes the square size
        // of inline images.
        int textSize = (int) (getTextSize() + 0.5f);
        PageView section = CellHelper.findSection(this);
        String pageUrl = null;
        // pageUrl stays null when there is no section, page context or site, and links then open
        // unresolved.
        if (section != null && section.getPageContext() != null) {
            FeedItem item = section.getPageContext().site;
            if (item != null) {
                pageUrl = item.url;
            }
        }
        // The empty TagHandler ignores tags Html does not handle itself, while their inner text
        // still appears.
        Spanned spanned = Html.fromHtml(html, new HtmlImageGetter(this, textSize), new Html.TagHandler() {
            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            }
        });
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);
        // Each URLSpan is replaced by a LinkSpan over the same range with the same flags. The
        // spans array is captured before the loop, so only the original spans are visited.
        URLSpan[] spans = ssb.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan span : spans) {
            LinkSpan hrefSpan = new LinkSpan(span.getURL(), pageUrl, urlColor, underlineLinks);
            ssb.setSpan(hrefSpan, ssb.getSpanStart(span), ssb.getSpanEnd(span), ssb.getSpanFlags(span));
            ssb.removeSpan(span);
        }
        setMovementMethod(LinkMovementMethod.getInstance()); // 激活Link动作
        setText(ssb);
    }

    /**
     * Its bounds are fixed at size × size, so the text reserves a square for the image. It draws
     * nothing until DrawableApplyTask fills drawable.
     */
    public static class PlaceholderDrawable extends BitmapDrawable {
        public Drawable drawable;

        public PlaceholderDrawable(int size) {
            setBounds(0, 0, size, size);
        }

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }

    public static class LinkSpan extends ClickableSpan {
        public String url;
        public String pageUrl;
        public int color;
        public boolean underline;

        public LinkSpan(String url, String pageUrl, int color, boolean underline) {
            this.url = url;
            this.pageUrl = pageUrl;
            this.color = color;
            this.underline = underline;
        }

        @Override
        public void onClick(View widget) {
            Context context = null;
            String href = url;
            // The href is resolved against the page url only when one is known; otherwise the raw
            // href is opened. Both branches use the widget's context.
            if (pageUrl != null) {
                href = UrlResolver.resolve(url, pageUrl);
                context = widget.getContext();
            } else {
                context = widget.getContext();
            }
            CellHelper.openScheme(context, href, (JSONObject) null);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Gives link text the configured colour and underline instead of the defaults.
            ds.setColor(color);
            ds.setUnderlineText(underline);
        }
    }

    public static class HtmlImageGetter implements Html.ImageGetter {
        public TextView textView;
        public int size;

        public HtmlImageGetter(TextView view, int size) {
            textView = view;
            this.size = size;
            String bounds = "textBounds:" + size;
        }

        public static int getSize(HtmlImageGetter getter) {
            return getter.size;
        }

        public static TextView getTextView(HtmlImageGetter getter) {
            return getter.textView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public Drawable getDrawable(String url) {
            // The placeholder goes back to Html at once. Fetching happens on the executor, so
            // parsing does not wait for the network.
            PlaceholderDrawable drawable = new PlaceholderDrawable(size);
            Executor executor = AppContext.getSingleThreadExecutor();
            executor.execute(new ImageFetchTask(HtmlImageGetter.this, url, drawable));
            return drawable;
        }
    }

}
