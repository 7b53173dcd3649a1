/*
 * Lays a check mark over a content cell built from the template, and keeps the mark's colour and
 * the view's selected state in step with the bound Panel's checked flag. Tapping the mark toggles
 * selection, and setSelected writes the new state back to the panel and recolours the mark; bind
 * works the other way, reading the flag into the view before it binds the content cell.
 */
package app.feed.item;

import android.content.Context;
import android.view.View;

import app.feed.Panel;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.model.template.ViewType;

import org.json.JSONObject;

public class MarkedContentView extends BaseView {
    public CardItem contentView;
    public TemplateImageView markView;

    public MarkedContentView(Context context, ViewItem style) {
        super(context, style);

        ViewAttrs.applyViewStyle(this, style);

        // The content cell's own click handling is removed, so taps go to this container or to the
        // mark.
        contentView = CellHelper.createCell(context, style.parseNested("content"));
        ((View) contentView).setOnClickListener(null);
        ((View) contentView).setClickable(false);
        addView((View) contentView);

        CardItem check = CellHelper.createCell(context, style.parseNested("mark"));
        // A mark cell of any other type is dropped, and markView stays null.
        if (check instanceof TemplateImageView) {
            ((View) check).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(!isSelected());
                }
            });
            markView = (TemplateImageView) check;
            addView((View) check);
        }
    }

    @Override
    public void bind(Panel item, int position, JSONObject params) {
        super.bind(item, position, params);
        // Calling the superclass setter keeps the override from writing the same flag back into
        // the panel; the mark colour is set just below instead.
        super.setSelected(data.isChecked());
        if (data.isChecked()) {
            markView.loadImage("@icon/f7_checkmark_alt_circle_fill", null, -16537100);
        } else {
            markView.loadImage("@icon/f7_checkmark_alt_circle_fill", null, -6381922);
        }
        contentView.bind(item, position, params);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (data != null) {
            data.setChecked(selected);
            if (selected) {
                markView.loadImage("@icon/f7_checkmark_alt_circle_fill", null, -16537100);
            } else {
                markView.loadImage("@icon/f7_checkmark_alt_circle_fill", null, -6381922);
            }
        }
    }

    /**
     * Fills only keys the template leaves out: an image content filling the parent (-1), and a
     * 34-unit mark with padding 5 placed at the top right.
     */
    @Override
    public void setStyle(ViewItem style) {
        style.putNestedExtraIfAbsent("content", "id", ViewType.Image.getCode());
        Integer matchParent = -1;
        style.putNestedExtraIfAbsent("content", "width", matchParent);
        style.putNestedExtraIfAbsent("content", "height", matchParent);

        style.putNestedExtraIfAbsent("mark", "id", ViewType.Image.getCode());
        Integer markSize = 34;
        style.putNestedExtraIfAbsent("mark", "width", markSize);
        style.putNestedExtraIfAbsent("mark", "height", markSize);
        style.putNestedExtraIfAbsent("mark", "padding", 5);
        style.putNestedExtraIfAbsent("mark", "layout-gravity", "right|top");
    }

}
