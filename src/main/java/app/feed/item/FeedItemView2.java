/*
 * Builds one feed card from a ViewItem template and fills it from a Panel. The constructor creates
 * an optional child cell for each named template slot and for each extra template child, gives
 * slots that have no listener of their own the shared click and long-click listeners, and records
 * "{...}" bind expressions. bind() fills the slot children from the panel and then evaluates each
 * recorded expression against it to set text, load an image or rebind a nested card. Clicks go
 * through CellHelper to a scheme URL, an item detail page or a popup menu, and long clicks send a
 * "longClick" page request. Because bind() reads the bindings map that the constructor fills, the
 * expressions must be registered before bind runs.
 */
package app.feed.item;

import app.cell.helper.PageView;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.raltarel.core.ui.widget.AspectRatioImageView;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.PageListView;
import app.common.PerfTimer;
import app.common.TimeUtils;
import app.feed.FeedItem;
import app.feed.Panel;
import app.image.ImageLoader;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.res2.DrawableRes;
import app.res2.ResourceIds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import d.k.a.b.ExpressionEvaluator;
import app.expr.engine.value.Script;

/**
 * The listeners, popup menu and findItemById read the inherited data field, the item this card
 * currently shows.
 */
public class FeedItemView2 extends BaseItemView {
    /**
     * Each slot field stays null when the template gives no cell for that slot, and bind() checks
     * every slot for null before using it.
     */
    public HtmlTextView username;
    public HtmlTextView summary;
    public HtmlTextView createTime;
    public HtmlTextView title;
    public HtmlTextView desc;
    public TemplateImageView avatar;
    public TemplateImageView coverImage;
    public TemplateImageView moreButton;
    public TemplateImageView mediaImage;
    public ImageGridView attachView;
    public HtmlTextView shareButton;
    public HtmlTextView commentButton;
    public HtmlTextView likeButton;
    /**
     * The divider is kept as a CardItem and cast to View only when it is added and constrained.
     */
    public CardItem divider;

    /**
     * These are the template's extra children, created after all the named slots.
     */
    public ViewItem[] childNodes;
    /**
     * This maps each child cell to the text of its bind expression. putBinding creates it on first
     * use, so it is null when no child has a bind attribute, and its iteration order is not
     * defined.
     */
    public HashMap<CardItem, String> bindings;

    public FeedItemView2(Context context, ViewItem viewItem) {
        super(context, viewItem);

        // The template style is applied before any child is added, so the background check below
        // sees the style's background.
        ViewAttrs.applyViewStyle(this, viewItem);
        // The id is a fixed positive constant, so every instance of this card gets the same id.
        setId(Math.abs(-995424086));

        if (getBackground() == null) {
            setBackgroundResource(DrawableRes.araapp_framework_list_view_item_bg);
        }

        ViewItem columnViewItem;

        // createCellTraced may return null, and then the slot is skipped and its field stays null.
        // A non-null cell of another class than the field's type makes the cast throw
        // ClassCastException.
        columnViewItem = viewItem.parseNested("avatar");
        avatar = (TemplateImageView) CellHelper.createCellTraced(this, columnViewItem);
        if (avatar != null) {
            // The shared listeners are attached only when the created cell installed none of its
            // own, so a click handler defined by the template takes priority.
            if (!avatar.hasOnClickListeners()) {
                avatar.setOnClickListener(clickListener);
                avatar.setOnLongClickListener(longClickListener);
            }

            // A z_index of -1, which is also the default, makes addView append the view after the
            // current children. Any other value inserts the view at that child position.
            int z_index = columnViewItem.getIntOrDefault("z_index", -1);
            addView(avatar, z_index);
            // Constraints are applied once the view has been added as a child of this layout.
            ViewAttrs.applyConstraints(this, avatar, columnViewItem);
        }

        columnViewItem = viewItem.parseNested("username");
        username = (HtmlTextView) CellHelper.createCellTraced(this, columnViewItem);
        if (username != null) {
            if (!username.hasOnClickListeners()) {
                username.setOnClickListener(clickListener);
                username.setOnLongClickListener(longClickListener);
            }

            int z_index = columnViewItem.getIntOrDefault("z_index", -1);
            addView(username, z_index);
            ViewAttrs.applyConstraints(this, username, columnViewItem);
        }

        // create_time gets no click or long-click listener, unlike the other text slots.
        columnViewItem = viewItem.parseNested("create_time");
        createTime = (HtmlTextView) CellHelper.createCellTraced(this, columnViewItem);
        if (createTime != null) {
            int z_index = columnViewItem.getIntOrDefault("z_index", -1);
            addView(createTime, z_index);
            ViewAttrs.applyConstraints(this, createTime, columnViewItem);
        }

        columnViewItem = viewItem.parseNested("title");
        title = (HtmlTextView) CellHelper.createCellTraced(this, columnViewItem);
        if (title != null) {
            if (!title.hasOnClickListeners()) {
                title.setOnClickListener(clickListener);
                title.setOnLongClickListener(longClickListener);
            }

            int z_index = columnViewItem.getIntOrDefault("z_index", -1);
            addView(title, z_index);
            ViewAttrs.applyConstraints(this, title, columnViewItem);
        }

        // The "more" slot gets the topbar item background when none is set, and its click opens
        // the popup menu instead of a detail page.
        columnViewItem = viewItem.parseNested("more");
        moreButton = (TemplateImageView) CellHelper.createCellTraced(this, columnViewItem);
        if (moreButton != null) {
            if (moreButton.getBackground() == null) {
                moreButton.setBackgroundResource(DrawableRes.araapp_framework_topbar_item_bg);
            }
            if (!moreButton.hasOnClickListeners()) {
                moreButton.setOnClickListener(clickListener);
                moreButton.setOnLongClickListener(longClickListener);
            }

            int z_index = columnViewItem.getIntOrDefault("z_index", -1);
            addView(moreButton, z_index);
            ViewAttrs.applyConstraints(this, moreButton, columnViewItem);
        }

        columnViewItem = viewItem.parseNested("desc");
        desc = (HtmlTextView) CellHelper.createCellTraced(this, columnViewItem);
        if (desc != null) {
            if (!desc.hasOnClickListeners()) {
                desc.setOnClickListener(clickListener);
                desc.setOnLongClickListener(longClickListener);
            }

            int z_index = columnViewItem.getIntOrDefault("z_index", -1);
            addView(desc, z_index);
            ViewAttrs.applyConstraints(this, desc, columnViewItem);
        }

        // The attach grid is filled in bind() from the item's child whose o_id is "attach".
        columnViewItem = viewItem.parseNested("attach");
        attachView = (ImageGridView) CellHelper.createCellTraced(this, columnViewItem);
        if (attachView != null) {
            if (!attachView.hasOnClickListeners()) {
                attachView.setOnClickListener(clickListener);
                attachView.setOnLongClickListener(longClickListener);
            }

            int z_index = columnViewItem.getIntOrDefault("z_index", -1);
            addView(attachView, z_index);
            ViewAttrs.applyConstraints(this, attachView, columnViewItem);
        }

        // The share, comment and like slots follow the same pattern as "more": a fallback
        // background, then the shared listeners.
        columnViewItem = viewItem.parseNested("share");
        shareButton = (HtmlTextView) CellHelper.createCellTraced(this, columnViewItem);
        if (shareButton != null) {
            if (shareButton.getBackground() == null) {
                shareButton.setBackgroundResource(DrawableRes.araapp_framework_topbar_item_bg);
            }
            if (!shareButton.hasOnClickListeners()) {
                shareButton.setOnClickListener(clickListener);
                shareButton.setOnLongClickListener(longClickListener);
            }

            int z_index = columnViewItem.getIntOrDefault("z_index", -1);
            addView(shareButton, z_index);
            ViewAttrs.applyConstraints(this, shareButton, columnViewItem);
        }

        columnViewItem = viewItem.parseNested("comment");
        commentButton = (HtmlTextView) CellHelper.createCellTraced(this, columnViewItem);
        if (commentButton != null) {
            if (commentButton.getBackground() == null) {
                commentButton.setBackgroundResource(DrawableRes.araapp_framework_topbar_item_bg);
            }
            if (!commentButton.hasOnClickListeners()) {
                commentButton.setOnClickListener(clickListener);
                commentButton.setOnLongClickListener(longClickListener);
            }

            int z_index = columnViewItem.getIntOrDefault("z_index", -1);
            addView(commentButton, z_index);
            ViewAttrs.applyConstraints(this, commentButton, columnViewItem);
        }

        columnViewItem = viewItem.parseNested("like");
        likeButton = (HtmlTextView) CellHelper.createCellTraced(this, columnViewItem);
        if (likeButton != null) {
            if (likeButton.getBackground() == null) {
                likeButton.setBackgroundResource(DrawableRes.araapp_framework_topbar_item_bg);
            }
            if (!likeButton.hasOnClickListeners()) {
                likeButton.setOnClickListener(clickListener);
                likeButton.setOnLongClickListener(longClickListener);
            }

            int z_index = columnViewItem.getIntOrDefault("z_index", -1);
            addView(likeButton, z_index);
            ViewAttrs.applyConstraints(this, likeButton, columnViewItem);
        }

        // No listeners are attached to the divider.
        columnViewItem = viewItem.parseNested("divider");
        divider = CellHelper.createCellTraced(this, columnViewItem);
        if (divider != null) {
            int z_index = columnViewItem.getIntOrDefault("z_index", -1);
            addView((View) divider, z_index);
            ViewAttrs.applyConstraints(this, (View) divider, columnViewItem);
        }

        childNodes = viewItem.getChildren();
        if (childNodes != null) {
            for (ViewItem childItem : childNodes) {
                CardItem childView = CellHelper.createCellTraced(this, childItem);
                // A child cell that is not a View is neither added nor registered for binding.
                if (childView instanceof View) {
                    View view = (View) childView;
                    int zIndex = childItem.getIntOrDefault("z_index", -1);
                    addView(view, zIndex);
                    ViewAttrs.applyConstraints(this, view, childItem);

                    // a "{expression}" bind attribute registers the child for expression binding
                    String bind = childItem.getStringValue("bind", null);
                    // The first and last characters are stripped without checking the closing
                    // brace, so "{item.title}" gives "item.title". The value must be at least two
                    // characters long.
                    if (bind != null && bind.startsWith("{")) {
                        putBinding(childView, null, bind.substring(1, bind.length() - 1));
                    }

                    int width = view.getLayoutParams().width;
                    int height = view.getLayoutParams().height;
                }
            }
        }
    }

    /**
     * The context exposes the panel as "item" and a "null" name bound to null. Any exception while
     * compiling or running is swallowed and null is returned, so callers treat a failing
     * expression the same as one that yields null.
     */
    public static Object evaluateExpression(Panel panel, String str) {
        Map<String, Object> context = new HashMap<>();
        context.put("item", panel);
        context.put("null", null);

        try {
            Script script = ExpressionEvaluator.compile(str, context);
            script.execute();
            return script.execute();
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Slot values are set first, and the expression bindings run after them, so a binding on a
     * child overrides nothing set here.
     */
    @Override
    public void bind(Panel panel, int index, JSONObject jsonObject) {
        // The base binding runs before any slot is filled.
        super.bind(panel, index, jsonObject);

        if (avatar != null) {
            // The avatar is hidden only when both the cover and the title are null. With only a
            // title, loadImage still gets that title, and no transition name is set.
            if (panel.getFromCover() == null && panel.getFromTitle() == null) {
                avatar.setVisibility(GONE);
                avatar.setTransitionName(null);
            } else {
                avatar.setVisibility(VISIBLE);
                avatar.loadImage(panel.getFromCover(), panel.getFromTitle(), 0);
                if (panel.getFromCover() != null) {
                    // The transition name comes from the cover URL's hashCode, so the avatar
                    // ("image-" + hash) and the username ("title-" + hash) share a suffix for the
                    // same item.
                    avatar.setTransitionName("image-" + panel.getFromCover().hashCode());
                }
            }
        }
        if (username != null) {
            if (panel.getFromTitle() != null) {
                // The name is cleared first so that, when the cover is null, a reused view does
                // not keep the previous item's transition name.
                username.setTransitionName(null);
                username.setVisibility(VISIBLE);
                username.setText(panel.getFromTitle());
                if (panel.getFromCover() != null) {
                    username.setTransitionName("title-" + panel.getFromCover().hashCode());
                }
            } else {
                username.setVisibility(GONE);
            }
        }
        if (mediaImage != null) {
            mediaImage.loadImage(panel.getGroupCover(), panel.getGroupTitle(), 0);
        }
        if (summary != null) {
            summary.setText(panel.getGroupTitle());
        }
        if (title != null) {
            title.setText(panel.title);
        }
        if (desc != null) {
            String value = panel.desc;
            // desc is shown only for a non-empty value. Null and "" both hide it with GONE, which
            // frees its layout space.
            if (value != null && value.length() > 0) {
                desc.setVisibility(VISIBLE);
                desc.setText(panel.desc);
            } else {
                desc.setVisibility(GONE);
            }
        }
        if (coverImage != null) {
            ImageLoader.getInstance().displayUrl(panel.cover, coverImage);
        }
        if (attachView != null) {
            // This looks up the child item whose o_id is "attach" and binds the grid to it at
            // index 1. With no such child, setData(null) clears whatever the grid held before.
            Panel attachPanel = findItemById("attach");
            if (attachPanel != null) {
                attachView.bind(attachPanel, 1, null);
            } else {
                attachView.setData(null);
            }
        }
        if (createTime != null) {
            // create_time is passed to TimeUtils.formatRelativeTime and the formatted result is
            // shown.
            createTime.setText(TimeUtils.formatRelativeTime(panel.create_time));
        }
        if (shareButton != null) {
            String value = panel.getExtraStringOrNull("share");
            // Each counter gets a leading space: an extra of "12" shows " 12", and a missing or
            // empty extra shows " 0". The text is set on every bind, so the template's default
            // text never survives binding.
            if (value != null && value.length() > 0) {
                shareButton.setText(" " + value);
            } else {
                shareButton.setText(" 0");
            }
        }
        if (commentButton != null) {
            String value = panel.getExtraStringOrNull("comment");
            if (value != null && value.length() > 0) {
                commentButton.setText(" " + value);
            } else {
                commentButton.setText(" 0");
            }
        }
        if (likeButton != null) {
            String value = panel.getExtraStringOrNull("like");
            if (value != null && value.length() > 0) {
                likeButton.setText(" " + value);
            } else {
                likeButton.setText(" 0");
            }
        }

        if (bindings != null) {
            for (Map.Entry<CardItem, String> entry : bindings.entrySet()) {
                CardItem cardItem = entry.getKey();
                String expr = entry.getValue();
                // Each evaluation is timed by its own PerfTimer named after the expression text.
                PerfTimer perfTimer = new PerfTimer(expr);
                perfTimer.start();
                Object obj = evaluateExpression(panel, expr);
                perfTimer.stop();

                if (cardItem instanceof TextView) {
                    // A null result hides the text with INVISIBLE, which keeps its layout space,
                    // and clears the text so a reused view shows nothing stale.
                    if (obj == null) {
                        ((TextView) cardItem).setVisibility(INVISIBLE);
                        ((TextView) cardItem).setText(null);
                        continue;
                    }

                    ((TextView) cardItem).setVisibility(VISIBLE);

                    // A non-Panel result is shown through toString(), so an Integer 5 becomes "5".
                    // A Panel result falls through to the cardItem.bind call below.
                    if (!(obj instanceof Panel)) {
                        ((TextView) cardItem).setText(obj.toString());
                        continue;
                    }
                } else if (cardItem instanceof AspectRatioImageView) {
                    // For an image cell, a null result hides it and clears it with loadImage(null,
                    // null, 0). Any other non-Panel result is used as the image URL string.
                    if (obj == null) {
                        ((AspectRatioImageView) cardItem).setVisibility(INVISIBLE);
                        ((AspectRatioImageView) cardItem).loadImage(null, null, 0);
                        continue;
                    }

                    ((AspectRatioImageView) cardItem).setVisibility(VISIBLE);
                    if (!(obj instanceof Panel)) {
                        ((AspectRatioImageView) cardItem).loadImage(obj.toString(), null, 0);
                        continue;
                    }
                } else if (!(cardItem instanceof CardItem)) {
                    continue;
                }

                // A Panel result rebinds the cell with that panel at index 1. Non-null, non-Panel
                // results for cells that are neither text nor image are ignored.
                if ((obj instanceof Panel)) {
                    cardItem.bind((Panel) obj, 1, null);
                }
            }
        }
    }

    /**
     * Nothing is sent when the item is null or no enclosing PageView section is found. Otherwise
     * the item's JSON goes out as a "longClick" request with no callback.
     */
    public final void sendLongClick(FeedItem feedItem) {
        if (feedItem != null) {
            PageView controller = CellHelper.findSection(this);
            if (controller != null) {
                controller.loadPageWithCallback("longClick", feedItem.toJson(), null);
            }

        }
    }

    /**
     * A second binding for the same cell replaces the first, so each cell keeps only one
     * expression.
     */
    public final void putBinding(CardItem cardItem, String name, String refExpr) {
        if (bindings == null) {
            bindings = new HashMap<>();
        }

        bindings.put(cardItem, refExpr);
    }

    /**
     * This is a linear scan over data.items that returns the first item whose o_id equals id, cast
     * to Panel. It returns null for a null or empty list or when nothing matches. It needs data to
     * be set and id to be non-null.
     */
    public final Panel findItemById(String id) {
        if (data.items == null || data.items.size() == 0) {
            return null;
        }

        for (int i = 0; i < data.items.size(); i++) {
            FeedItem item = data.items.get(i);
            if (id.equals(item.o_id)) {
                return (Panel) item;
            }
        }

        return null;
    }

    /**
     * The request carries the more button's id, the card's index when the section is a
     * PageListView, and a "cache" menu. The menu is the button's own data if set, otherwise
     * TopBarView.createShareMenu(data).
     */
    public final void showPopupMenu() {
        PageView controller = CellHelper.findSection(this);
        if (controller != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("viewId", moreButton.getId());
                if (controller instanceof PageListView) {
                    int mayBeIndex = ((PageListView) controller).indexOfItem(this);
                    params.put("viewIndex", mayBeIndex);
                }
                FeedItem shareMenu = moreButton.getData() != null
                        ? moreButton.getData()
                        : TopBarView.createShareMenu(data);
                params.put("cache", shareMenu.toJson());
            } catch (Exception ignored) {
            }

            controller.loadPageWithCallback("showRssPopupMenu", params, null);
        }
    }

    /**
     * A view is routed by identity. Avatar and username open the item's from-URL, media image and
     * summary open the group URL, more opens the popup, and any other view opens the item stored
     * in its tag_1 tag.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean handled = false;
            if (view == avatar || view == username) {
                String url = data.getFromUrl();
                JSONObject params = new JSONObject();

                try {
                    // The cover and title go into the transition params, so the opened page gets
                    // them with the transition.
                    params.put("cover", data.getFromCover());
                    params.put("title", data.getFromTitle());
                } catch (Exception ignored) {

                }

                JSONObject transitionParams = CellHelper.buildTransitionParams(null, FeedItemView2.this, params);
                // openSchemeWithCell reports whether it handled the URL, and a false result lets
                // the detail fallback below run.
                handled = CellHelper.openSchemeWithCell(getContext(), url, transitionParams, FeedItemView2.this);
            } else if (view == mediaImage || view == summary) {
                handled = CellHelper.openSchemeWithCell(getContext(), data.getGroupUrl(), null, FeedItemView2.this);
            } else if (view == moreButton) {
                showPopupMenu();
                // The early return keeps a tap on "more" from also opening the item detail through
                // the fallback.
                return;
            } else {
                // The tag must be a FeedItem or null, since any other tag type makes this cast
                // throw. Only a Panel tag opens its own detail page.
                FeedItem itemTag = (FeedItem) view.getTag(ResourceIds.tag_1);
                if (itemTag instanceof Panel) {
                    handled = CellHelper.openItemDetailWithCell((Panel) itemTag, view, FeedItemView2.this);
                }
            }

            // Any click that was not handled opens the detail page of the card's own item, as long
            // as data is set.
            if (!handled && data != null) {
                CellHelper.openItemDetail(data, FeedItemView2.this);
            }
        }
    };

    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // The tagged item gets a fresh group FeedItem carrying only this card's o_id, which
            // replaces any group it had before. The item is then sent as a long click.
            FeedItem itemTag = (FeedItem) view.getTag(ResourceIds.tag_1);
            if (itemTag != null) {
                itemTag.group = new FeedItem();
                itemTag.group.o_id = data.o_id;
                sendLongClick(itemTag);
            }

            // Returning true consumes every long click, even on a view with no tag, where nothing
            // is sent.
            return true;
        }
    };

    /**
     * Only attributes the template leaves unset are filled in, and the null key targets the card's
     * root. Widths and heights of -1 and -2 are Android's MATCH_PARENT and WRAP_CONTENT. Keys such
     * as "left_right": "avatar" tie one edge of a slot to an edge of the sibling with that o_id.
     */
    @Override
    public void setDefaultStyle(ViewItem viewItem) {
        viewItem.putNestedExtraIfAbsent(null, "width", -1);
        viewItem.putNestedExtraIfAbsent(null, "height", -2);

        // The avatar is 40 by 40 with a radius of 20, half its side, anchored 15 from the parent's
        // top-left corner.
        viewItem.putNestedExtraIfAbsent("avatar", "o_id", "avatar");
        viewItem.putNestedExtraIfAbsent("avatar", "name", "Image");
        viewItem.putNestedExtraIfAbsent("avatar", "capture", false);
        viewItem.putNestedExtraIfAbsent("avatar", "width", 40);
        viewItem.putNestedExtraIfAbsent("avatar", "height", 40);
        viewItem.putNestedExtraIfAbsent("avatar", "radius", 20);
        viewItem.putNestedExtraIfAbsent("avatar", "margin-left", 15);
        viewItem.putNestedExtraIfAbsent("avatar", "margin-top", 15);
        viewItem.putNestedExtraIfAbsent("avatar", "left_left", "parent");
        viewItem.putNestedExtraIfAbsent("avatar", "top_top", "parent");

        viewItem.putNestedExtraIfAbsent("username", "o_id", "username");
        viewItem.putNestedExtraIfAbsent("username", "name", "Text");
        viewItem.putNestedExtraIfAbsent("username", "width", -2);
        viewItem.putNestedExtraIfAbsent("username", "height", -2);
        viewItem.putNestedExtraIfAbsent("username", "margin-left", 8);
        viewItem.putNestedExtraIfAbsent("username", "margin-top", 5);
        // The username sits to the right of the avatar, aligned with its top, and create_time sits
        // below the username, ending at the avatar's bottom.
        viewItem.putNestedExtraIfAbsent("username", "left_right", "avatar");
        viewItem.putNestedExtraIfAbsent("username", "top_top", "avatar");
        viewItem.putNestedExtraIfAbsent("username", "textColor", "#333333");
        viewItem.putNestedExtraIfAbsent("username", "textSize", 14);

        viewItem.putNestedExtraIfAbsent("create_time", "o_id", "create_time");
        viewItem.putNestedExtraIfAbsent("create_time", "name", "Text");
        viewItem.putNestedExtraIfAbsent("create_time", "width", -2);
        viewItem.putNestedExtraIfAbsent("create_time", "height", -2);
        viewItem.putNestedExtraIfAbsent("create_time", "margin-left", 8);
        viewItem.putNestedExtraIfAbsent("create_time", "left_right", "avatar");
        viewItem.putNestedExtraIfAbsent("create_time", "top_bottom", "username");
        viewItem.putNestedExtraIfAbsent("create_time", "bottom_bottom", "avatar");
        viewItem.putNestedExtraIfAbsent("create_time", "textColor", "#939393");
        viewItem.putNestedExtraIfAbsent("create_time", "textSize", 12);

        // The more button is pinned to the parent's top-right corner with a 40 by 40 box and
        // padding 8, and its icon is tinted.
        viewItem.putNestedExtraIfAbsent("more", "o_id", "more");
        viewItem.putNestedExtraIfAbsent("more", "name", "Image");
        viewItem.putNestedExtraIfAbsent("more", "capture", false);
        viewItem.putNestedExtraIfAbsent("more", "width", 40);
        viewItem.putNestedExtraIfAbsent("more", "height", 40);
        viewItem.putNestedExtraIfAbsent("more", "padding", 8);
        viewItem.putNestedExtraIfAbsent("more", "margin-left", 15);
        viewItem.putNestedExtraIfAbsent("more", "margin-top", 15);
        viewItem.putNestedExtraIfAbsent("more", "right_right", "parent");
        viewItem.putNestedExtraIfAbsent("more", "top_top", "parent");
        viewItem.putNestedExtraIfAbsent("more", "tint", "#666666");
        viewItem.putNestedExtraIfAbsent("more", "src", "@icon/f7_ellipsis_vertical");

        viewItem.putNestedExtraIfAbsent("title", "o_id", "title");
        viewItem.putNestedExtraIfAbsent("title", "name", "Text");
        viewItem.putNestedExtraIfAbsent("title", "width", -1);
        viewItem.putNestedExtraIfAbsent("title", "height", -2);
        viewItem.putNestedExtraIfAbsent("title", "margin-top", 10);
        // The title sits below the avatar and spans the parent with 15 on each side. desc sits
        // below the title, and attach sits below desc.
        viewItem.putNestedExtraIfAbsent("title", "top_bottom", "avatar");
        viewItem.putNestedExtraIfAbsent("title", "margin-left", 15);
        viewItem.putNestedExtraIfAbsent("title", "margin-right", 15);
        viewItem.putNestedExtraIfAbsent("title", "left_left", "parent");
        viewItem.putNestedExtraIfAbsent("title", "right_right", "parent");
        viewItem.putNestedExtraIfAbsent("title", "textColor", "#333333");
        viewItem.putNestedExtraIfAbsent("title", "textStyle", "bold");
        viewItem.putNestedExtraIfAbsent("title", "textSize", 16);

        viewItem.putNestedExtraIfAbsent("desc", "o_id", "desc");
        viewItem.putNestedExtraIfAbsent("desc", "name", "Text");
        viewItem.putNestedExtraIfAbsent("desc", "width", -1);
        viewItem.putNestedExtraIfAbsent("desc", "height", -2);
        viewItem.putNestedExtraIfAbsent("desc", "margin-top", 5);
        viewItem.putNestedExtraIfAbsent("desc", "margin-left", 15);
        viewItem.putNestedExtraIfAbsent("desc", "margin-right", 15);
        viewItem.putNestedExtraIfAbsent("desc", "top_bottom", "title");
        viewItem.putNestedExtraIfAbsent("desc", "left_left", "avatar");
        viewItem.putNestedExtraIfAbsent("desc", "right_right", "parent");
        viewItem.putNestedExtraIfAbsent("desc", "textColor", "#333333");
        viewItem.putNestedExtraIfAbsent("desc", "textSize", 16);
        // desc starts as gone. bind() makes it visible only when the item has a non-empty desc.
        viewItem.putNestedExtraIfAbsent("desc", "visibility", "gone");

        viewItem.putNestedExtraIfAbsent("attach", "name", "Attach");
        viewItem.putNestedExtraIfAbsent("attach", "o_id", "attach");
        viewItem.putNestedExtraIfAbsent("attach", "width", -1);
        viewItem.putNestedExtraIfAbsent("attach", "height", -2);
        viewItem.putNestedExtraIfAbsent("attach", "margin-left", 15);
        viewItem.putNestedExtraIfAbsent("attach", "margin-right", 15);
        viewItem.putNestedExtraIfAbsent("attach", "margin-top", 10);
        viewItem.putNestedExtraIfAbsent("attach", "top_bottom", "desc");
        viewItem.putNestedExtraIfAbsent("attach", "left_left", "parent");
        viewItem.putNestedExtraIfAbsent("attach", "right_right", "parent");

        viewItem.putNestedExtraIfAbsent("share", "o_id", "share");
        viewItem.putNestedExtraIfAbsent("share", "name", "Text");
        viewItem.putNestedExtraIfAbsent("share", "width", -2);
        viewItem.putNestedExtraIfAbsent("share", "height", -2);
        viewItem.putNestedExtraIfAbsent("share", "padding", 15);
        viewItem.putNestedExtraIfAbsent("share", "margin-left", 15);
        // share, comment and like form one row below attach, each chained to the right of the
        // previous one, starting from the parent's left edge.
        viewItem.putNestedExtraIfAbsent("share", "top_bottom", "attach");
        viewItem.putNestedExtraIfAbsent("share", "left_left", "parent");
        viewItem.putNestedExtraIfAbsent("share", "textColor", "#939393");
        viewItem.putNestedExtraIfAbsent("share", "textSize", 14);
        viewItem.putNestedExtraIfAbsent("share", "drawableLeft", "@icon/f7_arrowshape_turn_up_right");
        // The default text for share, comment and like shows only until bind() sets the real
        // counters.
        viewItem.putNestedExtraIfAbsent("share", "text", "11110");

        viewItem.putNestedExtraIfAbsent("comment", "o_id", "comment");
        viewItem.putNestedExtraIfAbsent("comment", "name", "Text");
        viewItem.putNestedExtraIfAbsent("comment", "width", -2);
        viewItem.putNestedExtraIfAbsent("comment", "height", -2);
        viewItem.putNestedExtraIfAbsent("comment", "padding", 15);
        viewItem.putNestedExtraIfAbsent("comment", "margin-left", 15);
        viewItem.putNestedExtraIfAbsent("comment", "top_bottom", "attach");
        viewItem.putNestedExtraIfAbsent("comment", "left_right", "share");
        viewItem.putNestedExtraIfAbsent("comment", "textColor", "#939393");
        viewItem.putNestedExtraIfAbsent("comment", "textSize", 14);
        viewItem.putNestedExtraIfAbsent("comment", "drawableLeft", "@icon/f7_chat_bubble_text");
        viewItem.putNestedExtraIfAbsent("comment", "text", "0");

        viewItem.putNestedExtraIfAbsent("like", "o_id", "like");
        viewItem.putNestedExtraIfAbsent("like", "name", "Text");
        viewItem.putNestedExtraIfAbsent("like", "width", -2);
        viewItem.putNestedExtraIfAbsent("like", "height", -2);
        viewItem.putNestedExtraIfAbsent("like", "padding", 15);
        viewItem.putNestedExtraIfAbsent("like", "margin-left", 15);
        viewItem.putNestedExtraIfAbsent("like", "top_bottom", "attach");
        viewItem.putNestedExtraIfAbsent("like", "left_right", "comment");
        viewItem.putNestedExtraIfAbsent("like", "textColor", "#939393");
        viewItem.putNestedExtraIfAbsent("like", "textSize", 14);
        viewItem.putNestedExtraIfAbsent("like", "drawableLeft", "@icon/f7_heart");
        viewItem.putNestedExtraIfAbsent("like", "text", "0");

        viewItem.putNestedExtraIfAbsent("divider", "o_id", "divider");
        viewItem.putNestedExtraIfAbsent("divider", "name", "View");
        viewItem.putNestedExtraIfAbsent("divider", "width", -1);
        viewItem.putNestedExtraIfAbsent("divider", "height", 10);
        // The divider spans the width below the like row, 10 high, and its background is given as
        // a fully opaque ARGB integer.
        viewItem.putNestedExtraIfAbsent("divider", "top_bottom", "like");
        viewItem.putNestedExtraIfAbsent("divider", "left_right", "parent");
        viewItem.putNestedExtraIfAbsent("divider", "background-color", 0xffeeeeee);
    }
}
