/*
 * Builds a list row with a square cover, a title over an optional description, and at the end
 * either a chevron arrow or a check box, plus a bottom divider. bind switches between edit mode,
 * which shows the check box, and normal mode, which shows the arrow for one item type, then fills
 * the texts and the cover. The check box follows the bound Panel's checked flag in both
 * directions, and the Checkable methods pass through to it. With the selector on, setEnabled and
 * setSelected reload the cover and recolour the title by state.
 */
package app.feed.item;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.feed.Panel;
import app.feature.FeatureSwitches;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.netcache.asset.ScreenUtils;
import app.cell.helper.CellHelper;
import app.theme.ThemeColors;
import app.ui.list.TextLabel;
import app.ui.widget2.CheckBoxView;

import com.raltarel.core.ui.widget.AspectRatioImageView;

import org.json.JSONObject;

public class SelectableItemView extends StyledLinearView implements Checkable {

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CellHelper.openCellItem(view);
        }
    };

    public AspectRatioImageView coverView;
    public TextView titleView;
    public TextView descView;
    public AspectRatioImageView arrowView;
    public CheckBoxView markCheckBox;
    public boolean showDivider;

    public boolean selectorEnabled;
    public int normalColor;
    public int selectedColor;
    public int disabledColor;
    public ViewItem markStyle;

    public SelectableItemView(Context context, ViewItem style) {
        super(context, style);

        setMinimumHeight(ScreenUtils.dp2px(50));
        setGravity(Gravity.CENTER_VERTICAL);
        // These values overwrite whatever the template gives: width -1 (MATCH_PARENT), the row
        // background, and the mark and arrow sizes, plus the arrow's padding, tint and icon.
        style.putNestedExtra(null, "width", -1);

        style.putNestedExtra(null, "background-image", "@drawable/araapp_framework_list_view_item_bg");

        Integer iconSize = 20;
        style.putNestedExtra("mark", "width", iconSize);
        style.putNestedExtra("mark", "height", iconSize);
        style.putNestedExtra("arrow", "width", iconSize);
        style.putNestedExtra("arrow", "height", iconSize);
        style.putNestedExtra("arrow", "padding", 2);
        style.putNestedExtra("arrow", "tint", 0xFF666666);
        style.putNestedExtra("arrow", "src", "@icon/f7_chevron_right");

        ViewAttrs.applyLinearLayout(this, style);

        this.selectorEnabled = style.getBoolean(null, "selector", false);
        if (selectorEnabled) {
            this.normalColor = style.getColor(null, "normal", 0xFF333333);
            this.disabledColor = style.getColor(null, "disabled", 0xFFC8C8C8);
            this.selectedColor = style.getColor(null, "selected", 0xFF0285F0);
        }

        coverView = new AspectRatioImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setRatio(1f);
        ViewAttrs.applyImageBase(coverView, style.parseNested("cover"));
        this.addView(coverView);

        // With weight 1 the body fills the width left between the cover and the arrow or check
        // box, 10dp from the cover.
        LinearLayout bodyView = new LinearLayout(context);
        bodyView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bodyParams.leftMargin = ScreenUtils.dp2px(10);
        bodyParams.weight = 1;
        this.addView(bodyView, bodyParams);

        titleView = TextLabel.create(context, "", 16f, 0xFF333333);
        ViewAttrs.applyTextView(titleView, style.parseNested("title"));
        bodyView.addView(titleView);

        descView = TextLabel.create(context, "", 12, 0xFFA3A3A3);
        descView.setVisibility(View.GONE);
        ViewAttrs.applyTextView(descView, style.parseNested("desc"));
        bodyView.addView(descView);

        arrowView = new AspectRatioImageView(context);
        arrowView.setVisibility(View.GONE);
        ViewAttrs.applyImageBase(arrowView, style.parseNested("arrow"));
        this.addView(arrowView);

        markStyle = style.parseNested("mark");
        markCheckBox = new CheckBoxView(context);
        ViewAttrs.applyViewStyle(markCheckBox, markStyle);
        markCheckBox.setVisibility(View.GONE);
        // Each reported change is written into the bound panel's checked flag.
        markCheckBox.setOnCheckedChangeListener(new CheckBoxView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckBoxView checkBoxView, boolean isChecked) {
                data.setChecked(isChecked);
            }
        });
        addView(markCheckBox);

        this.showDivider = style.getBoolean("divider", true);
        this.setWillNotDraw(!showDivider);

        setOnClickListener(itemClickListener);
    }

    @Override
    public void bind(Panel item, int position, JSONObject params) {
        super.bind(item, position, params);
        // params must not be null here. In edit mode the check box replaces the arrow; otherwise
        // the arrow shows only for items whose type is 18.
        if (params.optBoolean("edit_mode", false)) {
            arrowView.setVisibility(View.GONE);
            markCheckBox.setVisibility(View.VISIBLE);
        } else {
            markCheckBox.setVisibility(View.GONE);
            if (item.type == 18L) {
                arrowView.setVisibility(View.VISIBLE);
            } else {
                arrowView.setVisibility(View.GONE);
            }
        }
        // The check box is synced from the panel on every bind, so a recycled row does not show
        // the previous item's state.
        markCheckBox.setChecked(data.isChecked());
        titleView.setText(item.getTitle());
        // An empty description hides the line, just as a null one does.
        if (item.getDesc() != null && item.getDesc().length() > 0) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(item.getDesc());
        } else {
            descView.setVisibility(View.GONE);
        }
        if (item.getCover() != null) {
            coverView.setTransitionName("image-" + item.getCover().hashCode());
            titleView.setTransitionName("title-" + item.getCover().hashCode());
            coverView.getId();

        }

        // With the selector on, the cover is loaded through setEnabled and setSelected; otherwise
        // a cover for which applyVideoCover returns true is loaded from item.url, and any other
        // from item.cover.
        if (item.o_id != null && selectorEnabled) {
            setEnabled(item.isEnabled());
            setSelected(item.isSelected());
        } else if (coverView.applyVideoCover(item)) {
            coverView.loadImage(item.url, null, 0);
        } else {
            coverView.loadImage(item.cover, item.title, 0);
        }
    }

    @Override
    public boolean isChecked() {
        return markCheckBox.isChecked();
    }

    @Override
    public void onDraw(Canvas c) {
        if (showDivider) {
            // With the feature switch on, the line runs from x = 0 to 20dp short of the right
            // edge; with it off, it runs from 20dp in to the full width. y = height - 1 keeps it
            // on the last pixel row inside the view.
            c.drawLine(FeatureSwitches.enabled ? 0 : ScreenUtils.dp2px(20), getMeasuredHeight() - 1,
                    getMeasuredWidth() - (FeatureSwitches.enabled ? ScreenUtils.dp2px(20) : 0), getMeasuredHeight() - 1,
                    ThemeColors.dividerPaint);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        markCheckBox.setChecked(checked);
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

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // A disabled row ignores the call, leaving the check box and colours unchanged; an enabled
        // one always syncs the check box, and recolours only when the selector is on.
        if (isEnabled()) {
            if (selected) {
                if (selectorEnabled) {
                    coverView.loadImage(data.cover, data.title, selectedColor);
                    titleView.setTextColor(selectedColor);
                }
                markCheckBox.setChecked(true);
            } else {
                if (selectorEnabled) {
                    coverView.loadImage(data.cover, data.title, normalColor);
                    titleView.setTextColor(normalColor);
                }
                markCheckBox.setChecked(false);
            }
        }
    }

    @Override
    public void toggle() {
        markCheckBox.setChecked(!markCheckBox.isChecked(), true);
    }

}
