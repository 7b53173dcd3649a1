/*
 * Lays out a check mark followed by a content cell, by default text, in one vertically centred
 * row, with the mark showing and toggling the bound Panel's checked flag. A checked item shows a
 * filled check mark and an unchecked one a plain circle, each in its own colour; setSelected
 * writes the state back to the panel, while bind only reads it to pick the icon.
 */
package app.feed.item;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import app.feed.Panel;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.model.template.ViewType;

import org.json.JSONObject;

public class MarkedTextView extends StyledLinearView {
    public CardItem contentView;
    public TemplateImageView markView;

    public MarkedTextView(Context context, ViewItem style) {
        super(context, style);

        setGravity(Gravity.CENTER_VERTICAL);

        ViewAttrs.applyLinearLayout(this, style);

        // The mark is added before the content, so it comes first in the row; only a
        // TemplateImageView mark is kept and wired to toggle selection.
        CardItem check = CellHelper.createCell(context, style.parseNested("mark"));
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

        contentView = CellHelper.createCell(context, style.parseNested("content"));
        ((View) contentView).setOnClickListener(null);
        ((View) contentView).setClickable(false);
        addView((View) contentView);
    }

    @Override
    public void bind(Panel item, int position, JSONObject params) {
        super.bind(item, position, params);
        if (data.isChecked()) {
            markView.loadImage("@icon/f7_checkmark_alt_circle_fill", null, -16537100);
        } else {
            markView.loadImage("@icon/f7_circle", null, -6381922);
        }
        contentView.bind(item, position, params);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (data != null) {
            data.setChecked(selected);
            if (selected) {
                markView.loadImage("@icon/f7_checkmark_alt_circle_fill", null, -16537100);
            } else {
                markView.loadImage("@icon/f7_circle", null, -6381922);
            }
        }
    }

    @Override
    public void setStyle(ViewItem style) {
        style.putNestedExtraIfAbsent("content", "id", ViewType.Text.getCode());
        Integer matchParent = -1;
        style.putNestedExtraIfAbsent("content", "width", matchParent);
        style.putNestedExtraIfAbsent("content", "height", matchParent);
        // Weight 1 lets the text take the room the 24-unit mark leaves, and margin-left 5
        // separates the two; each default applies only where the template is silent.
        style.putNestedExtraIfAbsent("content", "layout-weight", 1);

        style.putNestedExtraIfAbsent("content", "margin-left", 5);
        style.putNestedExtraIfAbsent("content", "gravity", "center_vertical");

        style.putNestedExtraIfAbsent("mark", "id", ViewType.Image.getCode());
        Integer markSize = 24;
        style.putNestedExtraIfAbsent("mark", "width", markSize);
        style.putNestedExtraIfAbsent("mark", "height", markSize);
    }

}
