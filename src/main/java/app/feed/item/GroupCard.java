/*
 * Group post card inflated from a layout, showing source and group headers, a title, description,
 * cover, image grid, times, and like and comment counts. bindViews looks up each optional child,
 * styles the group and source headers from nested config, and gives each found view the shared
 * click listener; bind then fills whichever children exist from the Panel. A click goes to the
 * source URL, the group URL, a more-menu report or a tagged child item, and otherwise falls back
 * to the card's own detail. Long presses on the image grid are reported to the enclosing section.
 */
package app.feed.item;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raltarel.core.ui.widget.AspectRatioImageView;
import com.raltarel.page.widget.FriendsCircleImageLayout;
import com.raltarel.page.widget.WeiboTextView;

import org.json.JSONObject;

import app.cell.helper.CellHelper;
import app.cell.helper.PageView;
import app.common.TimeUtils;
import app.feed.FeedItem;
import app.feed.Panel;
import app.image.ImageLoader;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.netcache.asset.ScreenUtils;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

public class GroupCard extends BaseView {

    private TextView groupTitle;

    private TextView fromTitle;

    public TextView title;
    public TextView desc;

    public FriendsCircleImageLayout items;

    private AspectRatioImageView coverImage;
    private AspectRatioImageView fromCover;

    public AspectRatioImageView cover;

    public TextView createTime;
    public TextView updateTime;

    public TextView likesView;
    public TextView commentsView;
    private AspectRatioImageView moreButton;

    /**
     * Cached once set and reused by every later bind; see resolveBaseUri.
     */
    public String baseUri;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public GroupCard(Context context, ViewItem style) {
        super(context, style);
        // The layout is inflated with attachToRoot true, so its content becomes children of this
        // card; the source click later uses getChildAt(0) for transition parameters.
        View rootView = LayoutInflater.from(context).inflate(LayoutIds.cell_rss5, this, true);
        // The listener fields are instance initializers, which run after super() and before this
        // line, so they are already set when bindViews attaches them.
        bindViews(rootView);
    }

    /**
     * Each lookup may return null when the layout lacks that id, so every step is guarded. A view
     * that already has a click listener keeps it and skips its one-time setup, so calling this
     * again neither replaces listeners nor repeats that setup.
     */
    public final void bindViews(View convertView) {
        coverImage = (AspectRatioImageView)convertView.findViewById(ResourceIds.group_cover);
        if (coverImage != null && !coverImage.hasOnClickListeners()) {
            coverImage.setOnClickListener(clickListener);
        }
        groupTitle = (TextView)convertView.findViewById(ResourceIds.group_title);
        if (groupTitle != null && !groupTitle.hasOnClickListeners()) {
            groupTitle.setOnClickListener(clickListener);
        }

        // The group and source style objects are optional; when one is absent, those views keep
        // the layout's own look.
        ViewItem groupStyle = style.parseNested("group");
        if (groupStyle != null) {
            ViewAttrs.applyImageAttrs(coverImage, groupStyle.parseNested("cover"));
            ViewAttrs.applyTextView(groupTitle, groupStyle.parseNested("title"), false);
        }

        fromCover = (AspectRatioImageView)convertView.findViewById(ResourceIds.from_cover);
        if (fromCover != null && !fromCover.hasOnClickListeners()) {
            // The source avatar gets a dp2px(20) corner radius and text-first drawing, set only on
            // the same first pass as its listener.
            fromCover.setRadius(ScreenUtils.dp2px(20.0f));
            fromCover.setDrawTextFirst(true);
            fromCover.setOnClickListener(clickListener);
        }

        fromTitle = (TextView)convertView.findViewById(ResourceIds.from_title);
        if (fromTitle != null && !fromTitle.hasOnClickListeners()) {
            fromTitle.setOnClickListener(clickListener);
        }

        ViewItem fromItem = style.parseNested("from");
        if (fromItem != null) {
            ViewAttrs.applyImageAttrs(fromCover, fromItem.parseNested("cover"));
            ViewAttrs.applyTextView(fromTitle, fromItem.parseNested("title"), false);
        }

        title = (TextView)convertView.findViewById(ResourceIds.title);
        if (title != null && !title.hasOnClickListeners()) {
            title.setOnClickListener(clickListener);
        }

        desc = (TextView)convertView.findViewById(ResourceIds.desc);
        if (desc != null && !desc.hasOnClickListeners()) {
            desc.setOnClickListener(clickListener);
        }

        cover = (AspectRatioImageView)convertView.findViewById(ResourceIds.cover);
        if (cover != null && !cover.hasOnClickListeners()) {
            cover.setOnClickListener(clickListener);
        }

        items = (FriendsCircleImageLayout)convertView.findViewById(ResourceIds.items);
        if (items != null && !items.hasOnClickListeners()) {
            // The image grid is the only child that also gets the long-click listener.
            items.setOnClickListener(clickListener);
            items.setOnLongClickListener(longClickListener);
        }

        createTime = (TextView)convertView.findViewById(ResourceIds.create_time);
        if (createTime != null && !createTime.hasOnClickListeners()) {
            createTime.setOnClickListener(clickListener);
        }
        updateTime = (TextView)convertView.findViewById(ResourceIds.update_time);
        if (updateTime != null && !updateTime.hasOnClickListeners()) {
            updateTime.setOnClickListener(clickListener);
        }
        likesView = (TextView)convertView.findViewById(ResourceIds.extras_likes);
        if (likesView != null && !likesView.hasOnClickListeners()) {
            likesView.setOnClickListener(clickListener);
        }
        commentsView = (TextView)convertView.findViewById(ResourceIds.extras_comments);
        if (commentsView != null && !commentsView.hasOnClickListeners()) {
            commentsView.setOnClickListener(clickListener);
        }
        moreButton = (AspectRatioImageView)convertView.findViewById(ResourceIds.extras_more);
        if (moreButton != null && !moreButton.hasOnClickListeners()) {
            // The more button's background and ellipsis icon are set only on the pass that first
            // gives it a listener.
            moreButton.setBackgroundResource(DrawableRes.araapp_framework_topbar_item_bg);
            moreButton.loadImage("@icon/f7_ellipsis", null, 0xff333333);
            moreButton.setOnClickListener(clickListener);
        }
    }

    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean handle = false;
            // Source header: bundles cover and title as JSON with transition parameters from the
            // first child, then opens the source URL.
            if (v == fromCover || v == fromTitle) {
                JSONObject json = new JSONObject();
                try {
                    json.put("cover", data.getFromCover());
                    json.put("title", data.getFromTitle());
                } catch (Exception e) {
                }
                JSONObject params = CellHelper.buildTransitionParams(null, getChildAt(0), json);
                handle = CellHelper.openSchemeWithCell(getContext(), data.getFromUrl(), params, GroupCard.this);
            } else if (v == coverImage || v == groupTitle) {
                handle = CellHelper.openSchemeWithCell(getContext(), data.getGroupUrl(), null, GroupCard.this);
            } else if (v == moreButton) {
                reportMoreClick();
                return;
            } else {
                // Other children open their own Panel when tag_1 holds one; an untagged view
                // yields null, fails the instanceof check and leaves handle false.
                FeedItem item = (FeedItem)v.getTag(ResourceIds.tag_1);
                if (item instanceof Panel) {
                    handle = CellHelper.openItemDetail((Panel)item, v);
                }
            }
            // When no branch opened anything, the card's own detail opens instead, as for a tap on
            // the untagged description.
            if (handle) {
                return;
            }
            if (data != null) {
                CellHelper.openItemDetail(data, GroupCard.this);
            }
        }
    };

    /**
     * Reads the tagged item, attaches a new FeedItem as its group carrying this card's o_id, and
     * reports it. Returning true consumes the press, so no click follows.
     */
    public OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            FeedItem item = (FeedItem)v.getTag(ResourceIds.tag_1);
            FeedItem group = item.group = new FeedItem();
            group.o_id = data.o_id;
            reportLongClick(item);
            return true;
        }
    };

    /**
     * Sends the item's JSON to the nearest section as a "longClick" page load; nothing happens
     * when no section is found.
     */
    private final void reportLongClick(FeedItem item) {
        if (item == null) {
            return;
        }
        PageView section = CellHelper.findSection(this);
        if (section != null) {
            section.loadPageWithCallback("longClick", item.toJson(), null);
        }
    }

    /**
     * A cached non-null value returns at once. Otherwise the style's baseUri is tried first, then
     * the url of the enclosing section's page data. If neither is found, the field stays null and
     * the lookup runs again on the next bind.
     */
    public final void resolveBaseUri() {
        if (baseUri != null) {
            return;
        }
        baseUri = style.getStringValue("baseUri", null);
        if (baseUri == null) {
            PageView section = CellHelper.findSection(this);
            if (section != null && section.getPageContext() != null) {
                FeedItem page = section.getPageContext().data;
                if (page != null) {
                    baseUri = page.url;
                }
            }
        }
    }

    @Override
    public void bind(Panel item, int position, JSONObject row) {
        super.bind(item, position, row);
        if (fromCover != null) {
            // The avatar is shown when either a cover or a title exists, so a title alone still
            // makes it visible.
            if (item.getFromCover() != null || item.getFromTitle() != null) {
                fromCover.setVisibility(View.VISIBLE);
                fromCover.loadImage(item.getFromCover(), item.getFromTitle(), 0);
                // The name is cleared before it may be set, so a reused view never keeps a name
                // from an earlier panel. The "image-" and "title-" names both use the same
                // hashCode of the cover string.
                fromCover.setTransitionName(null);
                if (item.getFromCover() != null) {
                    fromCover.setTransitionName("image-" + item.getFromCover().hashCode());
                }
            } else {
                fromCover.setVisibility(View.GONE);
                fromCover.setTransitionName(null);
            }
        }
        if (fromTitle != null) {
            if (item.getFromTitle() != null) {
                fromTitle.setTransitionName(null);

                fromTitle.setVisibility(View.VISIBLE);
                fromTitle.setText(item.getFromTitle());
                if (item.getFromCover() != null) {
                    fromTitle.setTransitionName("title-" + item.getFromCover().hashCode());
                }
            } else {
                fromTitle.setVisibility(View.GONE);
            }
        }
        if (coverImage != null) {
            coverImage.loadImage(item.getGroupCover(), item.getGroupTitle(), 0);
        }
        if (groupTitle != null) {
            groupTitle.setText(item.getGroupTitle());
        }
        if (title != null) {
            // For this title view, the base URI is resolved and handed over before the text is set
            // as spannable.
            if (title instanceof WeiboTextView) {
                resolveBaseUri();
                ((WeiboTextView)title).setHtmlBaseUri(baseUri);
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
            items.setData(data.items);
        }
        if (createTime != null) {
            // Creation and update times are shown through TimeUtils.formatRelativeTime.
            createTime.setText(TimeUtils.formatRelativeTime(item.create_time));
        }
        if (updateTime != null) {
            updateTime.setText(TimeUtils.formatRelativeTime(item.update_time));
        }
        if (commentsView != null) {
            // The counts come from the "comments" and "likes" extras.
            commentsView.setText(item.getExtraStringOrNull("comments"));
        }
        if (likesView != null) {
            likesView.setText(item.getExtraStringOrNull("likes"));
        }
    }

    /**
     * Sends this card's data JSON to the nearest section as a "more_click" page load, when such a
     * section exists.
     */
    private final void reportMoreClick() {
        PageView section = CellHelper.findSection(this);
        if (section != null) {
            section.loadPageWithCallback("more_click", data.toJson(), null);
        }
    }
}
