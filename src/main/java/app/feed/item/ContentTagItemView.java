/*
 * Overlays a tag text cell on a content cell, both created through CellHelper.createCell from the
 * nested "content" and "tag" templates. setStyle fills defaults into those nested templates
 * without overwriting values already there. bind passes the panel unchanged to the content cell,
 * and passes a fresh Panel whose title is the panel's "tag" extra to the tag cell.
 */
package app.feed.item;

import android.content.Context;
import android.view.View;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.model.template.ViewType;

import org.json.JSONObject;

public class ContentTagItemView extends BaseView {
    public CardItem contentView;
    public CardItem tagView;

    public ContentTagItemView(Context context, ViewItem style) {
        super(context, style);

        ViewAttrs.applyViewStyle(this, style);

        ViewItem info = null;

        info = style.parseNested("content");
        contentView = CellHelper.createCell(context, info);
        ((View) contentView).setClickable(false);
        addView((View) contentView);

        info = style.parseNested("tag");
        tagView = CellHelper.createCell(context, info);
        // Added second, so it draws above the content. Its default layout-gravity of right|top
        // pins it to the top-right corner.
        addView((View) tagView);
    }

    @Override
    public void bind(Panel panel, int index, JSONObject options) {
        super.bind(panel, index, options);

        contentView.bind(panel, index, options);

        // 标签
        String tag = panel.getExtraString("tag", null);
        // A new Panel is built on each bind and carries only the tag text as its title. When there
        // is no "tag" extra, that title is null.
        Panel panelTag = new Panel();
        panelTag.title = tag;
        tagView.bind(panelTag, index, options);
    }

    @Override
    public void setStyle(ViewItem style) {
        // putNestedExtraIfAbsent keeps any value the template already has. Width and height -1
        // match Android's MATCH_PARENT, so the content fills the item.
        style.putNestedExtraIfAbsent("content", "id", ViewType.File.getCode());
        style.putNestedExtraIfAbsent("content", "width", -1);
        style.putNestedExtraIfAbsent("content", "height", -1);
        style.putNestedExtraIfAbsent("content", "divider", false);

        style.putNestedExtraIfAbsent("tag", "id", ViewType.Text.getCode());
        style.putNestedExtraIfAbsent("tag", "padding", 2); // 内部距离
        style.putNestedExtraIfAbsent("tag", "layout-gravity", "right|top");
        // The gone_empty default lets a text cell that honours it hide itself when the tag is
        // missing.
        style.putNestedExtraIfAbsent("tag", "gone_empty", true);
    }
}
