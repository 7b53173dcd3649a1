/*
 * Builds a grid cell of a cover image above a centred title and an optional description, and opens
 * the bound item when tapped. The constructor first writes layout defaults into the style and then
 * applies it. bind fills the texts and transition names, then either goes through setEnabled and
 * setSelected, which reload the cover with a state colour and recolour the title, or loads the
 * cover plainly with an optional referer.
 */
package app.feed.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cell.helper.CellHelper;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.netcache.asset.ScreenUtils;
import app.res2.DrawableRes;
import app.ui.list.TextLabel;

import com.raltarel.core.ui.widget.AspectRatioImageView;

import org.json.JSONObject;

public class GridCoverItemView extends StyledLinearView {

    public OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            CellHelper.openCellItem(view);
        }
    };

    public boolean selectorEnabled;
    public AspectRatioImageView coverView;
    public TextView titleView;
    public TextView descView;

    public int normalColor;
    public int selectedColor;
    public int disabledColor;

    public GridCoverItemView(Context context, ViewItem style, int columns) {
        super(context, style);

        // Orientation and gravity are always overwritten; width and height are filled in only when
        // the template leaves them out, using -1 and -2, Android's MATCH_PARENT and WRAP_CONTENT
        // values.
        style.putNestedExtra(null, "orientation", "vertical");
        style.putNestedExtra(null, "gravity", "center_horizontal");
        Integer matchParent = -1;
        Integer wrapContent = -2;
        style.putNestedExtraIfAbsent(null, "width", matchParent);
        style.putNestedExtraIfAbsent(null, "height", wrapContent);

        style.putNestedExtraIfAbsent("cover", "width", matchParent);
        style.putNestedExtraIfAbsent("cover", "height", wrapContent);

        style.putNestedExtra("title", "gravity", "center_horizontal");
        style.putNestedExtra("desc", "gravity", "center_horizontal");

        ViewAttrs.applyLinearLayout(this, style);

        // The three colours are read only when the selector is on; otherwise they stay 0.
        this.selectorEnabled = style.getBoolean(null, "selector", false);
        if (selectorEnabled) {
            this.normalColor = style.getColor(null, "normal", 0xFF333333);
            this.disabledColor = style.getColor(null, "disabled", 0xFFC8C8C8);
            this.selectedColor = style.getColor(null, "selected", 0xFF0285F0);
        }

        if (getBackground() == null) {
            setBackgroundResource(DrawableRes.araapp_framework_list_view_item_bg);
        }

        // Cover ratio by column count: 4 or more gives 1, exactly 2 gives 1.5, and any other
        // count, such as 1, 3 or 0, keeps 0.667.
        float ratio = 0.667f;
        if (columns >= 4) {
            ratio = 1f;
        } else if (columns == 2) {
            ratio = 1.5f;
        }
        // Each cell's flex basis is an equal share of the row, e.g. 3 columns give 0.333; a count
        // of 0 or less skips this and so avoids dividing by zero.
        if (columns > 0) {
            style.putNestedExtra(null, "layout_flexBasisPercent", 1f / columns);
        }

        boolean staggered = style.getBoolean("staggered", false);

        // These defaults are set before applyImageBase, so the nested cover style can override
        // them.
        coverView = new AspectRatioImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setRatio(ratio);
        coverView.setStaggered(staggered);
        coverView.setRadius(ScreenUtils.dp2px(5));
        coverView.setDrawTextHolder(true);
        ViewAttrs.applyImageBase(coverView, style.parseNested("cover"));
        this.addView(coverView);

        titleView = TextLabel.create(context, "", 14f, 0xFF333333);
        ViewAttrs.applyTextView(titleView, style.parseNested("title"));
        this.addView(titleView);

        descView = TextLabel.create(context, "", 12, 0xFFA3A3A3);
        descView.setVisibility(GONE);
        ViewAttrs.applyTextView(descView, style.parseNested("desc"));
        this.addView(descView);

        setOnClickListener(itemClickListener);
    }

    @Override
    public void bind(Panel item, int position, JSONObject params) {
        super.bind(item, position, params);
        titleView.setText(item.getTitle());
        if (item.getDesc() != null) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(item.getDesc());
        } else {
            descView.setVisibility(View.GONE);
        }
        // Names come from the cover's hash, so views showing the same cover get the same names;
        // they are cleared when there is no cover, so a recycled cell does not keep the previous
        // item's names.
        if (item.getCover() != null) {
            coverView.setTransitionName("image-" + item.getCover().hashCode());
            titleView.setTransitionName("title-" + item.getCover().hashCode());
            coverView.getId();
        } else {
            coverView.setTransitionName(null);
            titleView.setTransitionName(null);
        }
        // setEnabled runs first and loads the cover in the normal or disabled colour; setSelected
        // recolours only when the cell is enabled, so a disabled item keeps its disabled cover.
        if (item.o_id != null && selectorEnabled) {
            setEnabled(item.isEnabled());
            setSelected(item.isSelected());
        } else {
            String referer = item.getExtraString("cover_referer", null);
            coverView.loadImage(item.cover, item.title, 0, referer);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            coverView.loadImage(data.cover, data.title, normalColor);
        } else {
            coverView.loadImage(data.cover, data.title, disabledColor);
        }
    }

    /**
     * When the cell is disabled, only the title changes colour; the cover stays as setEnabled
     * loaded it.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (isEnabled()) {
            if (selected) {
                coverView.loadImage(data.cover, data.title, selectedColor);
                titleView.setTextColor(selectedColor);
            } else {
                coverView.loadImage(data.cover, data.title, normalColor);
                titleView.setTextColor(normalColor);
            }
        } else {
            titleView.setTextColor(disabledColor);
        }
    }

}
