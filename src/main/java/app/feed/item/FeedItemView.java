/*
 * Builds a feed card from a template ViewItem and fills it from a Panel. Before the constructor
 * body runs, setDefaultStyle fills every missing nested entry. The constructor then creates each
 * named part with CellHelper.createCellTraced, wires the shared click listeners, adds it at its
 * z_index and applies its constraints. Template children become extra views, and any whose bind
 * starts with "{" has its expression stored in bindings. bind sets the fixed parts from Panel
 * fields, then evaluates every stored expression against the item. Clicks open a URL or item
 * detail through CellHelper, and long clicks send the tagged FeedItem to the enclosing PageView.
 */
package app.feed.item;

import app.cell.helper.PageView;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.common.PerfTimer;
import app.common.TimeUtils;
import app.image.ImageLoader;
import app.res2.DrawableRes;
import app.res2.IconRes;
import app.res2.ResourceIds;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;

import com.raltarel.core.ui.widget.AspectRatioImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import d.k.a.b.ExpressionEvaluator;
import app.expr.engine.value.Script;

/**
 * Feed list item with avatar, user info, title, attachments and
 * template-defined extra views bound through expressions.
 */
public class FeedItemView extends BaseItemView {

    public TemplateImageView avatar;
    public TemplateImageView sexIcon;
    public TemplateImageView levelIcon;
    public TemplateImageView image;
    public TemplateImageView cover;
    public HtmlTextView title;

    public TemplateImageView more;
    public HtmlTextView username;
    public HtmlTextView like;
    public HtmlTextView createTime;
    public HtmlTextView summary;

    public CardItem divider;
    public ImageGridView attach;
    public HtmlTextView desc;

    /**
     * Created lazily by bindExpression and null when no extra view has an expression, in which
     * case bind skips that step. Keyed by view, so each view holds at most one expression.
     */
    public HashMap<CardItem, String> bindings;

    /**
     * Holds the template's children array as returned, including entries that were skipped because
     * they did not produce a View.
     */
    public ViewItem[] extraViews;

    /**
     * By the time this body runs, the base constructor has already called setDefaultStyle, so each
     * parseNested below sees the defaults merged under any template values.
     */
    public FeedItemView(Context context, ViewItem o) {
        super(context, o);

        ViewAttrs.applyViewStyle(this, o);

        // Replaces the id the base constructor derived from o_id, so every FeedItemView gets this
        // same fixed id whatever its template says.
        this.setId(Math.abs(-995424086));
        // The default background is used only when the template style set none.
        if (getBackground() == null) {
            setBackgroundResource(DrawableRes.araapp_framework_list_view_item_bg);
        }

        ViewItem v_avatar = o.parseNested("avatar");
        // The cast requires this entry's cell to be a TemplateImageView, otherwise it throws
        // ClassCastException; a null cell skips the whole block.
        avatar = (TemplateImageView) CellHelper.createCellTraced(this, v_avatar);
        if (avatar != null) {
            // The shared listeners are attached only when the cell has no click listener of its
            // own, so a template-defined handler wins and the long click listener is skipped too.
            if (!avatar.hasOnClickListeners()) {
                avatar.setOnClickListener(clickListener);
                avatar.setOnLongClickListener(longClickListener);
            }
            // The default -1 makes ViewGroup.addView append the view after the existing children.
            int position = v_avatar.getInt("z_index", -1);
            // This goes through BaseItemView.addView, which converts the params to
            // ConstraintLayout params before applyConstraints runs on the next line.
            addView(avatar, position);
            ViewAttrs.applyConstraints(this, avatar, v_avatar);
        }

        ViewItem v_username = o.parseNested("username");
        username = (HtmlTextView) CellHelper.createCellTraced(this, v_username);
        if (username != null) {
            if (!username.hasOnClickListeners()) {
                username.setOnClickListener(clickListener);
                username.setOnLongClickListener(longClickListener);
            }
            int position = v_username.getInt("z_index", -1);
            addView(username, position);
            ViewAttrs.applyConstraints(this, username, v_username);
        }

        ViewItem v_sex = o.parseNested("sex");
        sexIcon = (TemplateImageView) CellHelper.createCellTraced(this, v_sex);
        if (sexIcon != null) {
            if (!sexIcon.hasOnClickListeners()) {
                sexIcon.setOnClickListener(clickListener);
                sexIcon.setOnLongClickListener(longClickListener);
            }
            int position = v_sex.getInt("z_index", -1);
            addView(sexIcon, position);
            ViewAttrs.applyConstraints(this, sexIcon, v_sex);
        }

        ViewItem v_level = o.parseNested("level");
        levelIcon = (TemplateImageView) CellHelper.createCellTraced(this, v_level);
        if (levelIcon != null) {
            if (!levelIcon.hasOnClickListeners()) {
                levelIcon.setOnClickListener(clickListener);
                levelIcon.setOnLongClickListener(longClickListener);
            }
            int position = v_level.getInt("z_index", -1);
            addView(levelIcon, position);
            ViewAttrs.applyConstraints(this, levelIcon, v_level);
        }

        ViewItem v_create_time = o.parseNested("create_time");
        createTime = (HtmlTextView) CellHelper.createCellTraced(this, v_create_time);
        // Unlike most parts, create_time gets no click or long click listener.
        if (createTime != null) {
            int position = v_create_time.getInt("z_index", -1);
            addView(createTime, position);
            ViewAttrs.applyConstraints(this, createTime, v_create_time);
        }

        ViewItem v_title = o.parseNested("title");
        title = (HtmlTextView) CellHelper.createCellTraced(this, v_title);
        if (title != null) {
            if (!title.hasOnClickListeners()) {
                title.setOnClickListener(clickListener);
                title.setOnLongClickListener(longClickListener);
            }
            int position = v_title.getInt("z_index", -1);
            addView(title, position);
            ViewAttrs.applyConstraints(this, title, v_title);
        }

        ViewItem v_more = o.parseNested("more");
        more = (TemplateImageView) CellHelper.createCellTraced(this, v_more);
        if (more != null) {
            // Like the card itself, more gets the default background only when its template set
            // none.
            if (more.getBackground() == null) {
                more.setBackgroundResource(DrawableRes.araapp_framework_topbar_item_bg);
            }
            if (!more.hasOnClickListeners()) {
                more.setOnClickListener(clickListener);
                more.setOnLongClickListener(longClickListener);
            }
            int position = v_more.getInt("z_index", -1);
            addView(more, position);
            ViewAttrs.applyConstraints(this, more, v_more);
        }

        ViewItem vDesc = o.parseNested("desc");
        desc = (HtmlTextView) CellHelper.createCellTraced(this, vDesc);
        if (desc != null) {
            if (!desc.hasOnClickListeners()) {
                desc.setOnClickListener(clickListener);
                desc.setOnLongClickListener(longClickListener);
            }
            int position = vDesc.getInt("z_index", -1);
            addView(desc, position);
            ViewAttrs.applyConstraints(this, desc, vDesc);
        }

        ViewItem vAttach = o.parseNested("attach");
        attach = (ImageGridView) CellHelper.createCellTraced(this, vAttach);
        if (attach != null) {
            if (!attach.hasOnClickListeners()) {
                attach.setOnClickListener(clickListener);
                attach.setOnLongClickListener(longClickListener);
            }
            int position = vAttach.getInt("z_index", -1);
            addView(attach, position);
            ViewAttrs.applyConstraints(this, attach, vAttach);
        }

        ViewItem v_like = o.parseNested("like");
        like = (HtmlTextView) CellHelper.createCellTraced(this, v_like);
        if (like != null) {
            if (like.getBackground() == null) {
                like.setBackgroundResource(DrawableRes.araapp_framework_topbar_item_bg);
            }
            if (!like.hasOnClickListeners()) {
                like.setOnClickListener(clickListener);
                like.setOnLongClickListener(longClickListener);
            }
            int position = v_like.getInt("z_index", -1);
            addView(like, position);
            ViewAttrs.applyConstraints(this, like, v_like);
        }

        ViewItem v_divider = o.parseNested("divider");
        // Kept as a CardItem, but the casts below require it to be a View.
        divider = CellHelper.createCellTraced(this, v_divider);
        if (divider != null) {
            int position = v_divider.getInt("z_index", -1);
            addView((View) divider, position);
            ViewAttrs.applyConstraints(this, (View) divider, v_divider);
        }

        // extra template views; a "{...}" bind value is evaluated against each bound item
        ViewItem[] ex_items = o.getChildren();
        // The array is stored before the loop, so it is kept even when none of its entries produce
        // a View.
        extraViews = ex_items;
        if (ex_items != null) {
            for (ViewItem i : ex_items) {
                CardItem item = CellHelper.createCellTraced(this, i);
                // A null cell fails this check as well, so both nulls and non-View cells are
                // skipped and never added.
                if (!(item instanceof View)) {
                    continue;
                }
                View v = (View) item;
                int position = i.getInt("z_index", -1);
                addView(v, position);

                ViewAttrs.applyConstraints(this, v, i);

                // Only values starting with "{" are bound. The first and last characters are
                // dropped, so "{item.title}" stores "item.title", and the attr argument passed is
                // null.
                String bind = i.getStringValue("bind", null);
                if (bind != null && bind.startsWith("{")) {
                    bindExpression(item, null, bind.substring(1, bind.length() - 1));
                }

                int w = v.getLayoutParams().width;
                int h = v.getLayoutParams().height;
            }
        }

        // The card-level textColor defaults to 0, so 0 counts as absent. Otherwise it overrides
        // the colors already applied to username and title.
        final int flag = o.getColor(null, "textColor", 0);
        if (flag != 0 && username != null) {
            username.setTextColor(flag);
        }
        if (flag != 0 && title != null) {
            title.setTextColor(flag);
        }

    }

    /**
     * Java runs instance field initializers right after the super constructor and before the
     * constructor body, so this listener and the long click one are non-null when the constructor
     * attaches them.
     */
    public OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean handled = false;

            // Avatar and username open the card's URL with transition params. The extras carry
            // cover and title, and a failing put is swallowed, leaving the extras partial.
            if (v == avatar || v == username) {
                JSONObject extras = new JSONObject();
                try {
                    extras.put("cover", data.getCover());
                    extras.put("title", data.getTitle());
                } catch (Exception e) {
                }
                handled = CellHelper.openSchemeWithCell(getContext(), data.getUrl(),
                        CellHelper.buildTransitionParams(null, FeedItemView.this, extras), FeedItemView.this);
            } else if (v == image || v == summary) {
                handled = CellHelper.openSchemeWithCell(getContext(), data.getCoverUrl(), null, FeedItemView.this);
            } else {
                // Any other view is resolved through the FeedItem stored under tag_1. The cast
                // needs that tag to be a FeedItem or null, and only a Panel opens detail.
                FeedItem item = (FeedItem) v.getTag(ResourceIds.tag_1);
                if (item instanceof Panel) {
                    handled = CellHelper.openItemDetail((Panel) item, v);
                }
            }

            // When no branch handled the click, the detail of the whole card's Panel opens as a
            // fallback.
            if (!handled && data != null) {
                CellHelper.openItemDetail(data, FeedItemView.this);
            }
        }
    };

    public OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // The tagged item is changed in place: its group becomes a new FeedItem carrying this
            // card's o_id before it is forwarded. The listener returns true even without a tag, so
            // the long press is always consumed.
            FeedItem item = (FeedItem) v.getTag(ResourceIds.tag_1);
            if (item != null) {
                item.group = new FeedItem();
                item.group.o_id = data.o_id;
                forwardLongClick(FeedItemView.this, item);
            }
            return true;
        }
    };

    /**
     * Compiles the expression on every call with two names in scope: "item", the Panel, and
     * "null". The script runs twice and the second result is returned. Any compile or run failure
     * yields null, which bind treats as "hide the view".
     */
    public static Object evaluateBinding(Panel dataItem, String bind) {
        HashMap<String, Object> context = new HashMap<String, Object>();
        context.put("item", dataItem);
        context.put("null", null);

        try {
            Script s = ExpressionEvaluator.compile(bind, context);
            s.execute();
            return s.execute();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Each call only fills keys that are absent, so template values always win. The null section
     * is the card itself: width -1 and height -2, the values of Android's MATCH_PARENT and
     * WRAP_CONTENT. Constraint keys take another part's o_id or "parent" as their target, chaining
     * the parts. For example, username is placed against avatar, sex against username and level
     * against sex. Title follows username, create_time follows title, and divider and like follow
     * create_time.
     */
    @Override
    public void setDefaultStyle(ViewItem o) {
        o.putNestedExtraIfAbsent(null, "width", -1);
        o.putNestedExtraIfAbsent(null, "height", -2);

        o.putNestedExtraIfAbsent("avatar", "o_id", "avatar");
        o.putNestedExtraIfAbsent("avatar", "name", "Image");
        o.putNestedExtraIfAbsent("avatar", "capture", false);
        o.putNestedExtraIfAbsent("avatar", "width", 38);
        o.putNestedExtraIfAbsent("avatar", "height", 38);
        o.putNestedExtraIfAbsent("avatar", "radius", 19);
        o.putNestedExtraIfAbsent("avatar", "margin-left", 15);
        o.putNestedExtraIfAbsent("avatar", "margin-top", 15);
        o.putNestedExtraIfAbsent("avatar", "left_left", "parent");
        o.putNestedExtraIfAbsent("avatar", "top_top", "parent");

        o.putNestedExtraIfAbsent("username", "o_id", "username");
        o.putNestedExtraIfAbsent("username", "name", "Text");
        o.putNestedExtraIfAbsent("username", "width", -2);
        o.putNestedExtraIfAbsent("username", "height", -2);
        o.putNestedExtraIfAbsent("username", "margin-left", 8);
        o.putNestedExtraIfAbsent("username", "margin-top", 2);
        o.putNestedExtraIfAbsent("username", "left_right", "avatar");
        o.putNestedExtraIfAbsent("username", "top_top", "avatar");
        o.putNestedExtraIfAbsent("username", "textColor", "#939393");
        o.putNestedExtraIfAbsent("username", "textSize", 14);

        o.putNestedExtraIfAbsent("sex", "o_id", "sex");
        o.putNestedExtraIfAbsent("sex", "name", "Image");
        o.putNestedExtraIfAbsent("sex", "width", 14);
        o.putNestedExtraIfAbsent("sex", "height", 14);
        o.putNestedExtraIfAbsent("sex", "margin-left", 3);
        o.putNestedExtraIfAbsent("sex", "top_top", "username");
        o.putNestedExtraIfAbsent("sex", "bottom_bottom", "username");
        o.putNestedExtraIfAbsent("sex", "left_right", "username");

        o.putNestedExtraIfAbsent("level", "o_id", "level");
        o.putNestedExtraIfAbsent("level", "name", "Image");
        o.putNestedExtraIfAbsent("level", "width", 14);
        o.putNestedExtraIfAbsent("level", "height", 14);
        o.putNestedExtraIfAbsent("level", "margin-left", 3);
        o.putNestedExtraIfAbsent("level", "top_top", "username");
        o.putNestedExtraIfAbsent("level", "bottom_bottom", "username");
        o.putNestedExtraIfAbsent("level", "left_right", "sex");

        o.putNestedExtraIfAbsent("create_time", "o_id", "create_time");
        o.putNestedExtraIfAbsent("create_time", "name", "Text");
        o.putNestedExtraIfAbsent("create_time", "width", -2);
        o.putNestedExtraIfAbsent("create_time", "height", -2);
        o.putNestedExtraIfAbsent("create_time", "padding-top", 15);
        o.putNestedExtraIfAbsent("create_time", "padding-bottom", 15);
        o.putNestedExtraIfAbsent("create_time", "margin-left", 8);
        o.putNestedExtraIfAbsent("create_time", "margin-top", 6);
        o.putNestedExtraIfAbsent("create_time", "left_right", "avatar");
        o.putNestedExtraIfAbsent("create_time", "top_bottom", "title");
        o.putNestedExtraIfAbsent("create_time", "textColor", "#939393");
        o.putNestedExtraIfAbsent("create_time", "textSize", 12);

        o.putNestedExtraIfAbsent("more", "o_id", "more");
        o.putNestedExtraIfAbsent("more", "name", "Image");
        o.putNestedExtraIfAbsent("more", "capture", false);
        o.putNestedExtraIfAbsent("more", "width", 38);
        o.putNestedExtraIfAbsent("more", "height", 38);
        o.putNestedExtraIfAbsent("more", "padding", 10);
        o.putNestedExtraIfAbsent("more", "margin-left", 15);
        o.putNestedExtraIfAbsent("more", "margin-top", 7);
        o.putNestedExtraIfAbsent("more", "right_right", "parent");
        o.putNestedExtraIfAbsent("more", "top_top", "parent");
        o.putNestedExtraIfAbsent("more", "tint", "#939393");
        o.putNestedExtraIfAbsent("more", "src", "@icon/f7_ellipsis_vertical");

        o.putNestedExtraIfAbsent("title", "o_id", "title");
        o.putNestedExtraIfAbsent("title", "name", "Text");
        o.putNestedExtraIfAbsent("title", "width", 0);
        o.putNestedExtraIfAbsent("title", "height", -2);
        o.putNestedExtraIfAbsent("title", "margin-top", 6);
        o.putNestedExtraIfAbsent("title", "lineSpacingExtra", 2);
        o.putNestedExtraIfAbsent("title", "top_bottom", "username");
        o.putNestedExtraIfAbsent("title", "margin-left", 8);
        o.putNestedExtraIfAbsent("title", "margin-right", 8);
        o.putNestedExtraIfAbsent("title", "left_right", "avatar");
        o.putNestedExtraIfAbsent("title", "right_right", "parent");
        o.putNestedExtraIfAbsent("title", "textColor", "#333333");
        o.putNestedExtraIfAbsent("title", "textSize", 14);
        o.putNestedExtraIfAbsent("title", "html", true);

        o.putNestedExtraIfAbsent("desc", "o_id", "desc");
        o.putNestedExtraIfAbsent("desc", "name", "Text");
        o.putNestedExtraIfAbsent("desc", "width", -1);
        o.putNestedExtraIfAbsent("desc", "height", -2);
        o.putNestedExtraIfAbsent("desc", "margin-top", 5);
        o.putNestedExtraIfAbsent("desc", "margin-left", 15);
        o.putNestedExtraIfAbsent("desc", "margin-right", 15);
        o.putNestedExtraIfAbsent("desc", "top_bottom", "title");
        o.putNestedExtraIfAbsent("desc", "left_left", "avatar");
        o.putNestedExtraIfAbsent("desc", "right_right", "parent");
        o.putNestedExtraIfAbsent("desc", "textColor", "#333333");
        o.putNestedExtraIfAbsent("desc", "textSize", 16);
        // Desc starts gone; bind shows it only when the item has non-empty desc text.
        o.putNestedExtraIfAbsent("desc", "visibility", "gone");

        o.putNestedExtraIfAbsent("attach", "name", "Attach");
        o.putNestedExtraIfAbsent("attach", "o_id", "attach");
        o.putNestedExtraIfAbsent("attach", "width", -1);
        o.putNestedExtraIfAbsent("attach", "height", -2);
        o.putNestedExtraIfAbsent("attach", "margin-left", 15);
        o.putNestedExtraIfAbsent("attach", "margin-right", 15);
        o.putNestedExtraIfAbsent("attach", "margin-top", 10);
        o.putNestedExtraIfAbsent("attach", "top_bottom", "title");
        o.putNestedExtraIfAbsent("attach", "left_left", "parent");
        o.putNestedExtraIfAbsent("attach", "right_right", "parent");

        o.putNestedExtraIfAbsent("like", "o_id", "like");
        o.putNestedExtraIfAbsent("like", "name", "Text");
        o.putNestedExtraIfAbsent("like", "width", -2);
        o.putNestedExtraIfAbsent("like", "height", -2);
        o.putNestedExtraIfAbsent("like", "padding", 15);
        o.putNestedExtraIfAbsent("like", "top_top", "create_time");
        o.putNestedExtraIfAbsent("like", "right_right", "parent");
        o.putNestedExtraIfAbsent("like", "textColor", "#939393");
        o.putNestedExtraIfAbsent("like", "textSize", 12);
        o.putNestedExtraIfAbsent("like", "drawableLeft", "@icon/f7_heart");
        // The template text "0" is always overwritten by bind, which writes " 0" or the like count
        // with a leading space.
        o.putNestedExtraIfAbsent("like", "text", "0");

        o.putNestedExtraIfAbsent("divider", "o_id", "divider");
        o.putNestedExtraIfAbsent("divider", "name", "View");
        o.putNestedExtraIfAbsent("divider", "width", -1);
        o.putNestedExtraIfAbsent("divider", "height", 1);
        o.putNestedExtraIfAbsent("divider", "top_bottom", "create_time");
        o.putNestedExtraIfAbsent("divider", "left_left", "parent");
        o.putNestedExtraIfAbsent("divider", "background-color", -1118482);
        // The divider starts gone, and bind never changes its visibility, so it stays hidden
        // unless the template sets a visibility.
        o.putNestedExtraIfAbsent("divider", "visibility", "gone");
    }

    /**
     * A static entry point used by the long click listener; it only delegates to notifyLongClick
     * on the given view.
     */
    public static void forwardLongClick(FeedItemView view, FeedItem item) {
        view.notifyLongClick(item);
    }

    /**
     * A null item is ignored. Nothing happens when no enclosing PageView is found.
     */
    public final void notifyLongClick(FeedItem item) {
        if (item == null) {
            return;
        }

        // The nearest enclosing PageView found by CellHelper receives a "longClick" load with the
        // item's JSON and a null callback.
        PageView section = CellHelper.findSection(this);
        if (section != null) {
            section.loadPageWithCallback("longClick", item.toJson(), null);
        }
    }

    /**
     * The attr argument is not stored. Calling this again for the same view replaces its earlier
     * expression.
     */
    public final void bindExpression(CardItem v, String attr, String expression) {
        if (bindings == null) {
            bindings = new HashMap<>();
        }
        bindings.put(v, expression);
    }

    @Override
    public void bind(Panel item, int position, JSONObject cursor) {
        // The base bind stores item as data first; findItem and both listeners read that field.
        super.bind(item, position, cursor);

        if (avatar != null) {
            // The avatar is hidden only when both cover and title are null. Its transition name is
            // cleared on every bind, so a reused view never keeps the name from an earlier item.
            if (item.getCover() == null && item.getTitle() == null) {
                avatar.setVisibility(GONE);
                avatar.setTransitionName(null);
            } else {
                avatar.setVisibility(VISIBLE);
                // avatar default as image(cover) of feed item;
                avatar.loadImage(item.getCover(), item.getTitle(), 0);
                avatar.setTransitionName(null);

                if (item.getCover() != null) {
                    // shared element transition name
                    avatar.setTransitionName("image-" + item.getCover().hashCode());
                }
            }
        }

        if (username != null) {
            // With a title but no cover, the username is shown with no transition name.
            if (item.getTitle() != null) {
                username.setTransitionName(null);
                username.setVisibility(VISIBLE);
                username.setText(item.getTitle());

                if (item.getCover() != null) {
                    // shared element transition name
                    username.setTransitionName("title-" + item.getCover().hashCode());
                }
            } else {
                username.setVisibility(GONE);
            }
        }

        if (sexIcon != null) {
            // Only an extra "sex" of exactly 1 selects the men icon. Any other value, including a
            // missing one (default 0), selects the women icon.
            if (item.getExtraInt("sex", 0) == 1) {
                sexIcon.setImageResource(IconRes.icon_men);
            } else {
                sexIcon.setImageResource(IconRes.icon_women);
            }
        }

        if (image != null) {
            image.loadImage(item.getCoverUrl(), item.getDesc(), 0);
        }
        if (summary != null) {
            summary.setText(item.getDesc());
        }
        if (title != null) {
            // The title reads the raw title field and renders it as HTML, while username shows
            // getTitle() as plain text.
            title.setTextAsHtml(item.title);
        }

        if (desc != null) {
            if (item.desc != null && item.desc.length() > 0) {
                desc.setVisibility(VISIBLE);
                desc.setText(item.desc);
            } else {
                desc.setVisibility(GONE);
            }
        }

        if (cover != null) {
            ImageLoader.getInstance().displayUrl(item.cover, cover);
        }

        if (attach != null) {
            // The grid is filled from the child item whose o_id is "attach", not from the card
            // itself. When there is none, setData(null) clears the grid instead of leaving the
            // previous item's images.
            Panel attachData = findItem("attach");
            if (attachData != null) {
                attach.bind(attachData, 1, null);
            } else {
                attach.setData(null);
            }
        }

        if (createTime != null) {
            createTime.setText(TimeUtils.formatRelativeTime(item.create_time));
        }

        if (like != null) {
            // A missing or empty count shows " 0". Otherwise the count keeps a leading space, so
            // "12" becomes " 12".
            String likeCount = item.getExtraStringOrNull("like");
            if (likeCount != null && likeCount.length() > 0) {
                like.setText(" " + likeCount);
            } else {
                like.setText(" 0");
            }
        }

        // Expressions are evaluated last, after every fixed part is set, and each evaluation is
        // timed by a PerfTimer labelled with its expression text.
        if (bindings != null) {
            Iterator<Map.Entry<CardItem, String>> iter = bindings.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<CardItem, String> entry = iter.next();
                CardItem cardItem = entry.getKey();
                String expr = entry.getValue();

                PerfTimer trace = new PerfTimer(expr);
                trace.start();
                final Object o = evaluateBinding(item, expr);
                trace.stop();

                // For a text view, a null result makes it INVISIBLE, keeping its space unlike
                // GONE, and clears the text. A Panel result goes to the view's own bind, and
                // anything else is shown by string concatenation, so 3 becomes "3".
                if (cardItem instanceof TextView) {
                    if (o == null) {
                        TextView textView = (TextView) cardItem;
                        textView.setVisibility(View.INVISIBLE);
                        textView.setText(null);
                        continue;
                    }
                    TextView textView = (TextView) cardItem;
                    textView.setVisibility(View.VISIBLE);
                    if (o instanceof Panel) {
                        cardItem.bind((Panel) o, 1, null);
                    } else {
                        textView.setText("" + o);
                    }
                } else if (cardItem instanceof AspectRatioImageView) {
                    if (o == null) {
                        AspectRatioImageView imageView = (AspectRatioImageView) cardItem;
                        imageView.setVisibility(View.INVISIBLE);
                        imageView.loadImage(null, null, 0);
                        continue;
                    }
                    AspectRatioImageView imageView = (AspectRatioImageView) cardItem;
                    imageView.setVisibility(View.VISIBLE);
                    if (o instanceof Panel) {
                        cardItem.bind((Panel) o, 1, null);
                    } else {
                        imageView.loadImage("" + o, null, 0);
                    }
                } else if (cardItem instanceof CardItem) {
                    // Any other card item changes only for a Panel result; a null or other result
                    // leaves it as it was, without hiding it.
                    if (o instanceof Panel) {
                        cardItem.bind((Panel) o, 1, null);
                    }
                }
            }
        }
    }

    /**
     * Searches data.items in order and returns the first item whose o_id equals objectId. Returns
     * null when the list is null or empty or nothing matches. It needs data set by an earlier
     * bind, and a match must be a Panel for the cast.
     */
    public final Panel findItem(String objectId) {
        // find embeded item under the card item;
        ArrayList<FeedItem> items = data.items;
        if (items == null || items.size() == 0) {
            return null;
        }
        for (int i = 0; i < data.items.size(); i++) {
            FeedItem item = data.items.get(i);
            if (objectId.equals(item.o_id)) {
                return (Panel) item;
            }
        }
        return null;
    }
}
