/*
 * Feed card whose layout is XML named by its style: inline text in style.content, an http URL
 * fetched in the background, or another URL inflated directly. After inflating, it looks up
 * well-known child views such as title, desc, covers, times, likes and comments. Each of those
 * views that has no listener gets the shared clickListener, and bind fills them from a Panel.
 * Expressions registered through addBind are evaluated on each bind against the panel as item,
 * then routed by view type. A remote layout arrives later through LoadXmlTask and ApplyXmlTask, so
 * a bind before then finds every child field null and sets nothing.
 */
package app.feed.item;

import app.cell.helper.PageView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.core.ui.widget.AspectRatioImageView;
import com.raltarel.page.widget.WeiboTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.cell.helper.CellHelper;
import app.common.PerfTimer;
import app.common.TimeUtils;
import app.image.ImageLoader;
import app.menu.AppDrawables;
import app.core.AppContext;
import app.netcache.asset.ToastUtil;
import app.res2.DrawableRes;
import app.res2.ResourceIds;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.expr.engine.value.Script;
import d.k.a.b.ExpressionEvaluator;

public class CardView2 extends BaseView {

    /**
     * Each field stays null when the inflated layout has no matching view. bind checks for null
     * before use.
     */
    public TextView desc, createTime, updateTime;
    public TextView commentsView, likesView;
    public TextView title, fromTitle, groupTitle;
    public AspectRatioImageView groupCover, moreButton;
    public ImageView cover, fromCover;
    public View items;

    /* dynamic simple binds */
    public HashMap<View, String> bindings;
    /**
     * Filled once by resolveBaseUri and cached for every later bind.
     */
    public String baseUri;

    public CardView2(Context context, ViewItem style) {
        super(context, style);

        AppDrawables.setImageLoader(ImageLoader.getInstance());

        PerfTimer pt;
        String styleContent = style.content;
        // When content is null, style.url must be non-null. The inline path looks views up by
        // name, the local path by resource id.
        if (styleContent != null) {
            pt = new PerfTimer("inflateFromContentXml");
            pt.start();
            View view = loadXml(styleContent);
            bindGroupViews(view);
        } else if (style.url.startsWith("http")) {
            // Returns early, so no timer runs and no views exist yet. ApplyXmlTask later writes
            // the fetched text into this same ViewItem's content, so another card built from that
            // instance takes the inline path.
            AppContext.getSingleThreadExecutor().execute(new LoadXmlTask(this, style.url, style));
            return;
        } else {
            pt = new PerfTimer("inflateFromLocalXml");
            pt.start();
            View view = loadXmlUrl(style.url);
            bindFromViews(view);
        }
        pt.stop();
    }

    /**
     * Resource-id lookup, used only for locally inflated layouts. It assigns none of the group
     * views, updateTime or moreButton; only bindGroupViews sets those. A view that already has a
     * click listener keeps it.
     */
    public final void bindFromViews(View v) {
        if (v != null) {
            fromCover = v.findViewById(ResourceIds.from_cover);
            if (fromCover != null && !fromCover.hasOnClickListeners()) {
                fromCover.setOnClickListener(clickListener);
            }

            fromTitle = v.findViewById(ResourceIds.from_title);
            if (fromTitle != null && !fromTitle.hasOnClickListeners()) {
                fromTitle.setOnClickListener(clickListener);
            }

            title = v.findViewById(ResourceIds.title);
            if (title != null && !title.hasOnClickListeners()) {
                title.setOnClickListener(clickListener);
            }

            desc = v.findViewById(ResourceIds.desc);
            if (desc != null && !desc.hasOnClickListeners()) {
                desc.setOnClickListener(clickListener);
            }

            cover = v.findViewById(ResourceIds.cover);
            if (cover != null && !cover.hasOnClickListeners()) {
                cover.setOnClickListener(clickListener);
            }

            items = v.findViewById(ResourceIds.items);
            if (items != null && !items.hasOnClickListeners()) {
                items.setOnClickListener(clickListener);
            }

            createTime = v.findViewById(ResourceIds.create_time);
            if (createTime != null && !createTime.hasOnClickListeners()) {
                createTime.setOnClickListener(clickListener);
            }

            likesView = v.findViewById(ResourceIds.extras_likes);
            if (likesView != null && !likesView.hasOnClickListeners()) {
                likesView.setOnClickListener(clickListener);
            }

            commentsView = v.findViewById(ResourceIds.extras_comments);
            if (commentsView != null && !commentsView.hasOnClickListeners()) {
                commentsView.setOnClickListener(clickListener);
            }
        }
    }

    @Override
    public void bind(Panel item, int index, JSONObject options) {
        // super.bind stores the panel in data, which the items view, click handling and
        // notifyParentMore read.
        super.bind(item, index, options);
        if (fromCover != null) {
            ImageLoader.getInstance().displayUrl(item.getFromCover(), fromCover);
        }
        if (fromTitle != null) {
            fromTitle.setText(item.getFromTitle());
        }

        if (groupCover != null) {
            groupCover.loadImage(item.getGroupCover(), item.getGroupTitle(), 0);
        }
        if (groupTitle != null) {
            groupTitle.setText(item.getGroupTitle());
        }

        if (title != null) {
            // The base URI is handed to the title view before the text is set as spannable. It is
            // resolved on the first such bind and then reused.
            if (title instanceof WeiboTextView) {
                resolveBaseUri();
                ((WeiboTextView) title).setHtmlBaseUri(this.baseUri);
                title.setText(item.title, TextView.BufferType.SPANNABLE);
            } else {
                title.setText(item.title);
            }
        }
        if (desc != null) {
            desc.setText(item.desc);
        }

        if (cover != null) {
            ImageLoader.getInstance().displayUrl(item.cover, cover);
        }

        if (items != null) {
            // Calls setData(Object) on the items view through ToastUtil.invokeMethod, passing the
            // child list of the panel just stored in data.
            ToastUtil.invokeMethod(items, "setData", Object.class, data.items);
        }

        if (createTime != null) {
            String s = TimeUtils.formatRelativeTime(item.create_time);
            createTime.setText(s);
        }
        if (updateTime != null) {
            String s = TimeUtils.formatRelativeTime(item.update_time);
            updateTime.setText(s);
        }
        if (commentsView != null) {
            // A missing extra gives null, which a TextView shows as empty.
            commentsView.setText(item.getExtraStringOrNull("comments"));
        }
        if (likesView != null) {
            likesView.setText(item.getExtraStringOrNull("likes"));
        }

        // Every registered expression is evaluated again on each bind. A failed evaluation yields
        // null, which clears a text view or an image view.
        if (bindings != null) {
            for (Map.Entry<View, String> entry : bindings.entrySet()) {
                View view = entry.getKey();
                String expr = entry.getValue();
                PerfTimer pt = new PerfTimer(expr); // for performance test.
                pt.start();
                Object obj = bindText(item, expr);
                pt.stop();
                // Routing by view type. Text views get toString of the result. Image views treat a
                // string starting with "@" as a drawable reference for ViewAttrs.loadDrawable and
                // any other string as an image URL. A non-string result clears the image. Any
                // other view gets the raw value through setData. Example: a result of 42 shows
                // "42" in a TextView but clears an ImageView.
                if (view instanceof TextView) {
                    ((TextView) view).setText(obj != null ? obj.toString() : null);
                } else if (view instanceof ImageView) {
                    if (obj instanceof String) {
                        String urlOrRes = (String) obj;
                        if (urlOrRes.startsWith("@")) {
                            Drawable bg = ViewAttrs.loadDrawable(urlOrRes, 0);
                            ((ImageView) view).setImageDrawable(bg);
                        } else {
                            ImageLoader.getInstance().displayUrl((String) obj, (ImageView) view);
                        }
                    } else {
                        ((ImageView) view).setImageDrawable(null);
                    }
                } else {
                    ToastUtil.invokeMethod(view, "setData", Object.class, obj);
                }
            }
        }
    }

    /**
     * Only the view and expression are kept, one expression per view; adding the same view again
     * replaces its expression. The map is created on first use.
     */
    public void addBind(View view, String key, String binds) {
        if (bindings == null) {
            bindings = new HashMap<View, String>();
        }
        bindings.put(view, binds);
    }

    /**
     * Name-based lookup for inline and remote layouts. The casts assume each named view has the
     * expected type; group_cover and extras_more must be AspectRatioImageView or a
     * ClassCastException follows. The nested group and from styles are applied here once, when the
     * layout is inflated, not on each bind.
     */
    public final void bindGroupViews(View v) {
        if (v != null) {
            groupCover = (AspectRatioImageView) AppDrawables.findViewByName(v, "group_cover");
            if (groupCover != null && !groupCover.hasOnClickListeners()) {
                groupCover.setOnClickListener(clickListener);
            }

            groupTitle = (TextView) AppDrawables.findViewByName(v, "group_title");
            if (groupTitle != null && !groupTitle.hasOnClickListeners()) {
                groupTitle.setOnClickListener(clickListener);
            }

            ViewItem groupStyle = style.parseNested("group");
            if (groupStyle != null) {
                ViewAttrs.applyImageAttrs(groupCover, groupStyle.parseNested("cover"));
                ViewAttrs.applyTextView(groupTitle, groupStyle.parseNested("title"), false);
            }

            fromCover = (ImageView) AppDrawables.findViewByName(v, "from_cover");
            ViewItem fromStyle = style.parseNested("from");
            // The from cover is styled only when it is an AspectRatioImageView and a from style
            // exists.
            if (fromCover instanceof AspectRatioImageView && fromStyle != null) {
                ViewAttrs.applyImageAttrs((AspectRatioImageView) fromCover, fromStyle.parseNested("cover"));
            }
            if (fromCover != null && !fromCover.hasOnClickListeners()) {
                fromCover.setOnClickListener(clickListener);
            }

            fromTitle = (TextView) AppDrawables.findViewByName(v, "from_title");
            if (fromTitle != null && !fromTitle.hasOnClickListeners()) {
                fromTitle.setOnClickListener(clickListener);
            }

            title = (TextView) AppDrawables.findViewByName(v, "title");
            if (title != null && !title.hasOnClickListeners()) {
                title.setOnClickListener(clickListener);
            }

            desc = (TextView) AppDrawables.findViewByName(v, "desc");
            if (desc != null && !desc.hasOnClickListeners()) {
                desc.setOnClickListener(clickListener);
            }

            cover = (ImageView) AppDrawables.findViewByName(v, "cover");
            if (cover != null && !cover.hasOnClickListeners()) {
                cover.setOnClickListener(clickListener);
            }

            items = AppDrawables.findViewByName(v, "items");
            if (items != null && !items.hasOnClickListeners()) {
                items.setOnClickListener(clickListener);
            }

            createTime = (TextView) AppDrawables.findViewByName(v, "create_time");
            if (createTime != null && !createTime.hasOnClickListeners()) {
                createTime.setOnClickListener(clickListener);
            }
            updateTime = (TextView) AppDrawables.findViewByName(v, "update_time");
            if (updateTime != null && !updateTime.hasOnClickListeners()) {
                updateTime.setOnClickListener(clickListener);
            }

            likesView = (TextView) AppDrawables.findViewByName(v, "extras_likes");
            if (likesView != null && !likesView.hasOnClickListeners()) {
                likesView.setOnClickListener(clickListener);
            }

            commentsView = (TextView) AppDrawables.findViewByName(v, "extras_comments");
            if (commentsView != null && !commentsView.hasOnClickListeners()) {
                commentsView.setOnClickListener(clickListener);
            }

            moreButton = (AspectRatioImageView) AppDrawables.findViewByName(v, "extras_more");
            // The top-bar item background is applied only when the button had no listener yet,
            // together with the shared listener.
            if (moreButton != null && !moreButton.hasOnClickListeners()) {
                moreButton.setBackgroundResource(DrawableRes.araapp_framework_topbar_item_bg);
                moreButton.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Returns whether a scheme was opened. An expression of the form @{...} is evaluated against
     * the bound panel. A null result returns false, a string result is opened as the scheme, and
     * any other result falls through to opening the raw expression text. A null or empty
     * expression returns false.
     */
    public boolean click(View view, String expression) {
        boolean ret = false;
        if (expression != null && expression.length() != 0) {
            if (expression.startsWith("@{")) { // bound expression: @{...}
                // Drops the leading "@{" and the last character, taken to be "}". For example,
                // "@{item.url}" evaluates "item.url". The text "@{" alone makes substring throw.
                String bind = expression.substring(2, expression.length() - 1);
                Object obj = evaluate(data, bind);
                if (obj == null) {
                    return false;
                }
                if (obj instanceof String) {
                    return CellHelper.openScheme(getContext(), (String) obj, null);
                }
            }
            ret = CellHelper.openScheme(getContext(), expression, null);
        }
        return ret;
    }

    /**
     * Inflates with this card as parent; the inflated view must be non-null. Its root width and
     * height then become this card's own layout params. These are plain ViewGroup params, so any
     * margins the card had are replaced. Bindings are registered last.
     */
    public final View loadXmlUrl(String xmlUrl) {
        String msg = "xml url:" + xmlUrl;
        View view = AppDrawables.inflateFromUrl(getContext(), xmlUrl, this);
        ViewGroup.LayoutParams paras = view.getLayoutParams();
        if (paras != null) {
            this.setLayoutParams(new ViewGroup.LayoutParams(paras.width, paras.height));
        }
        AppDrawables.applyBindings(view, this);
        msg = "view:" + view;
        return view;
    }

    /**
     * Same steps as loadXmlUrl, but from XML text. ApplyXmlTask also calls it with remotely
     * fetched text.
     */
    public final View loadXml(String styleContent) {
        String msg = "xml:" + styleContent;
        View view = AppDrawables.inflateFromContent(getContext(), styleContent, this);
        ViewGroup.LayoutParams paras = view.getLayoutParams();
        if (paras != null) {
            this.setLayoutParams(new ViewGroup.LayoutParams(paras.width, paras.height));
        }
        AppDrawables.applyBindings(view, this);
        msg = "view:" + view;
        return view;
    }

    public static Object bindText(Panel item, String bind) {
        return evaluate(item, bind);
    }

    /**
     * Compiles the expression afresh on every call, with two names: item for the panel and null
     * for null. Any exception from compiling or reading the value is swallowed and yields null, so
     * callers cannot tell a failure from a null result.
     */
    public static Object evaluate(Panel item, String bind) {
        Object ret = null;
        Map<String, Object> beans = new HashMap<String, Object>();
        beans.put("item", item);
        beans.put("null", null);
        try {
            Script script = ExpressionEvaluator.compile(bind, beans);
            String msg = "object:" + script.getValue();
            ret = script.getValue();
        } catch (Exception e) {
            // a failed evaluation yields null
        }
        return ret;
    }

    /**
     * Sources in order: the style's baseUri value, else the url of the feed item held by the
     * enclosing page's context. If neither is found, baseUri stays null and the lookup runs again
     * on the next bind.
     */
    public final void resolveBaseUri() {
        if (baseUri == null) {
            baseUri = style.getStringValue("baseUri", null);
            if (baseUri == null) {
                PageView handler = CellHelper.findSection(this);
                if (handler != null && handler.getPageContext() != null) {
                    FeedItem parent = handler.getPageContext().data;
                    if (parent != null) {
                        baseUri = parent.url;
                    }
                }
            }
        }
    }

    public final void notifyParentMore() {
        // Sends a "more_click" load with the bound panel as JSON to the enclosing section. With no
        // section found, nothing happens.
        PageView parent = CellHelper.findSection(this);
        if (parent != null) {
            // Requires data to be bound; toJson is called on it without a check.
            parent.loadPageWithCallback("more_click", data.toJson(), null);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * ItemView click delegate.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean consumed = false;
            // The from views open the panel's from URL. The more button only notifies the parent
            // and never falls through. Any other view opens the Panel in its tag_1 tag, if any; a
            // tag that is not a FeedItem throws on the cast. If nothing was opened and a panel is
            // bound, the whole card's detail opens instead.
            if (v == fromCover || v == fromTitle) {
                consumed = CellHelper.openScheme(getContext(), data.getFromUrl(), null);
            } else if (v == moreButton) {
                notifyParentMore();
                return;
            } else {
                FeedItem tag = (FeedItem) v.getTag(ResourceIds.tag_1);
                if (tag instanceof Panel) {
                    Panel item = (Panel) tag;
                    consumed = CellHelper.openItemDetail(item, v);
                }
            }
            if (!consumed && data != null) { // click the item.
                CellHelper.openItemDetail(data, CardView2.this);
            }
        }
    };

    static {
        Pattern.compile("[\\?\\+]");
    }
}
