/*
 * Builds a cover card with fixed cover, title and description views, plus child cells created from
 * the template's children, each positioned with ViewAttrs.applyConstraints. A child whose "bind"
 * attribute is a braced expression is recorded in bindings. On every bind that expression is
 * evaluated against the panel, and the result fills the child's text or image or is bound to it as
 * a Panel. An ItemView child becomes the check box behind Checkable and is shown only when the
 * options contain edit_mode. Taps go through itemClickListener.
 */
package app.feed.item;

import app.cell.helper.PageView;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.core.ui.widget.AspectRatioImageView;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.PageListView;
import app.common.PerfTimer;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.netcache.asset.ScreenUtils;
import app.res2.DrawableRes;
import app.ui.widget2.CheckBoxView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import d.k.a.b.ExpressionEvaluator;
import app.expr.engine.value.Script;

/**
 * Card with a cover image, title, description and template-defined child cells. It is Checkable
 * only through an optional ItemView child; without one it is never checked.
 */
public class CoverItemView extends BaseItemView implements Checkable {
    /**
     * Read from the template flag "selected". When true, bind copies Panel.isSelected into this
     * view's selected state.
     */
    public boolean selectable; // Item是否可被选中
    public TextView titleView;
    public TextView descView;
    public AspectRatioImageView coverImage; // 封面图
    /**
     * Assigned once for each ItemView child in template order, so with several such children the
     * last one wins.
     */
    public ItemView checkBox;
    public boolean transitionEnabled; // 过度动画
    /**
     * Taken from item.getChildren() and may be null, in which case no child cells are created.
     */
    public ViewItem[] childStyles;

    // 以字符串形式表示UI元素绑定的表达式（结构化）
    public HashMap<CardItem, String> bindings;

    public CoverItemView(Context context, ViewItem item, int index) {
        super(context, item);

        ViewAttrs.applyViewStyle(this, item);

        // Every CoverItemView and its three parts get these same fixed ids. A lookup by id
        // therefore has to start from a single card.
        setId(Math.abs(-995424086));
        // The default item background is used only when applyViewStyle left no background.
        if (getBackground() == null) {
            setBackgroundResource(DrawableRes.araapp_framework_list_view_item_bg);
        }

        // 根据index设置封面图片比例参数ratio
        float ratio = 0.667f;
        // Traced: index 0, 1, 3 or any negative index keeps 0.667; index 2 gives 1.5; index 4 and
        // above give 1.0.
        if(index >= 4) {
            ratio = 1.0f;
        } else if(index == 2) {
            ratio = 1.5f;
        }

        // 过度动画
        transitionEnabled = item.getBoolean("transition", true);
        selectable = item.getBoolean("selected", false);

        // 封面图
        ViewItem subItem = item.parseNested("cover");
        coverImage = new AspectRatioImageView(context);
        coverImage.setId(Math.abs(94852023));
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setRatio(ratio);
        // A 5 dp corner radius, converted to pixels.
        coverImage.setRadius(ScreenUtils.dp2px(5));
        coverImage.setDrawTextHolder(true);
        // Template values are applied after the code defaults above, so the template overrides
        // them.
        ViewAttrs.applyImageBase(coverImage, subItem);
        addView(coverImage);
        ViewAttrs.applyConstraints(this, coverImage, subItem);

        // 标题
        subItem = item.parseNested("title");
        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleView.setMaxLines(1);
        titleView.setId(Math.abs(110371416));
        ViewAttrs.applyTextView(titleView, subItem);
        addView(titleView);
        ViewGroup.LayoutParams titleLp = titleView.getLayoutParams();
        int titleTopMargin = 0;
        if(titleLp instanceof MarginLayoutParams) {
            titleTopMargin = ((MarginLayoutParams) titleLp).topMargin;
        }
        ViewAttrs.applyConstraints(this, titleView, subItem);

        // 描述
        subItem = item.parseNested("desc");
        descView = new TextView(context);
        descView.setTextColor(0xFFA3A3A3);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        descView.setMaxLines(1);
        descView.setId(Math.abs(3079825));
        // Hidden until bind finds a non-null description.
        descView.setVisibility(View.GONE);
        ViewAttrs.applyTextView(descView, subItem);
        addView(descView);
        ViewAttrs.applyConstraints(this, descView, subItem);

        this.childStyles = item.getChildren();
        // 先摆上去了从下层元素开始必须是view
        if(childStyles != null) {
            for(ViewItem i : childStyles) {
                // A cell that is not a View is skipped entirely, including binding, check box and
                // click setup.
                CardItem cell = CellHelper.createCellTraced(this, i);
                if (cell instanceof View) {
                    View view = (View) cell;
                    // With z_index -1, addView appends the cell on top. Any other value inserts it
                    // at that child position, where it draws beneath the views that come after it.
                    addView(view, i.getIntOrDefault("z_index", -1));
                    ViewAttrs.applyConstraints(this, view , i);

                    // 绑定
                    String bind = i.getStringValue("bind", null);
                    // Only values starting with "{" become bindings, and the first and last
                    // characters are stripped, so "{item.title}" is stored as "item.title".
                    if (bind != null && bind.startsWith("{")) {
                        addBinding(cell, null, bind.substring(1, bind.length() - 1));
                    }

                    if (cell instanceof ItemView) {
                        checkBox = (ItemView) cell;
                        // Starts invisible. bind then switches it to VISIBLE or GONE depending on
                        // edit_mode.
                        checkBox.setVisibility(View.INVISIBLE);
                        checkBox.setOnCheckedChangeListener(new CheckBoxView.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CheckBoxView ckb, boolean checked) {
                                // Each change of the check box is written back to the bound panel,
                                // so its state survives a rebind.
                                data.setChecked(checked);
                            }
                        });
                    }

                    // A "capture" value of true, the default, leaves the child's own click
                    // handling alone. With false, the child routes its taps through
                    // itemClickListener.
                    if (!i.getBoolean("capture", true)) {
                        ((View) cell).setOnClickListener(itemClickListener);
                    }

                    int cellWidth = view.getLayoutParams().width;
                    int cellHeight = view.getLayoutParams().height;
                }
            }
        }

        // For the card itself v is this, so a tap skips the onclick branch and goes straight to
        // openCellItem(this).
        setOnClickListener(itemClickListener);
    }

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a TemplateImageView child with a non-empty "onclick" opens that scheme. Every
            // other view, or an empty onclick, falls through to openCellItem(v).
            if (v != CoverItemView.this && v instanceof app.feed.item.TemplateImageView) {
                TemplateImageView imageView = (app.feed.item.TemplateImageView) v;
                ViewItem info = imageView.getTemplate();
                String value = info.getStringValue("onclick", null);
                if (value != null && value.length() > 0) {
                    try {
                        // viewId is added only when an enclosing section is found, and viewIndex
                        // only when that section is a PageListView. cache always carries the
                        // panel's JSON.
                        JSONObject options = new JSONObject();
                        PageView pc = CellHelper.findSection(CoverItemView.this);
                        if (pc != null) {
                            options.put("viewId", v.getId());
                            if (pc instanceof PageListView) {
                                options.put("viewIndex", ((PageListView) pc).indexOfItem(CoverItemView.this));
                            }
                        }
                        options.put("cache", data.toJson());
                        CellHelper.openSchemeWithCell(v.getContext(), value, options, CoverItemView.this);
                    } catch (Throwable e) {
                        // A failure is logged and the method still returns, so the openCellItem
                        // fallback does not run.
                        Log.w("CoverItemView", "Failed to open onclick scheme: " + value, e);
                    }
                    return;
                }
            }
            CellHelper.openCellItem(v);
        }
    };

    @Override
    public void bind(Panel dataBinding, int panelType, JSONObject options) {
        super.bind(dataBinding, panelType, options);

        titleView.setText(dataBinding.getTitle());
        // Only null hides the description; an empty string leaves it visible and blank.
        if (dataBinding.getDesc() != null) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(dataBinding.getDesc());
        } else {
            descView.setVisibility(View.GONE);
        }
        if (dataBinding.getCover() != null && transitionEnabled) {
            // Both transition names use the same cover hashCode, so the image and title of one
            // cover get matching suffixes.
            coverImage.setTransitionName("image-" + dataBinding.getCover().hashCode());
            titleView.setTransitionName("title-" + dataBinding.getCover().hashCode());
        }
        // When applyVideoCover accepts the panel, the image loads from the panel url with no title
        // instead of from its cover.
        if (coverImage.applyVideoCover(dataBinding)) {
            coverImage.loadImage(dataBinding.url, null, 0);
        } else {
            coverImage.loadImage(dataBinding.cover, dataBinding.title, 0);
        }

        if (bindings != null) {
            // Every binding is re-evaluated on each bind in HashMap order, with each evaluation
            // timed by a PerfTimer.
            for (Map.Entry<CardItem, String> kvp : bindings.entrySet()) {
                CardItem view = kvp.getKey();
                String exp = kvp.getValue();
                PerfTimer pt = new PerfTimer(exp);
                pt.start();
                Object value =evaluate(dataBinding, exp);
                pt.stop();
                // For a text cell, null hides it with INVISIBLE (keeping its space) and clears the
                // text. A Panel result is bound to the cell with panelType 1 and null options. Any
                // other result is shown through toString. Image cells follow the same pattern, and
                // other cell types are left untouched.
                if(view instanceof TextView){
                    if(value == null) {
                        ((TextView) view).setVisibility(INVISIBLE);
                        ((TextView) view).setText(null);
                    }else {
                        ((TextView) view).setVisibility(VISIBLE);
                        if (value instanceof Panel) {
                            view.bind((Panel) value, 1, null);
                        } else {
                            ((TextView) view).setText(value.toString());
                        }
                    }
                } else if(view instanceof AspectRatioImageView) {
                    if (value == null) {
                        ((AspectRatioImageView) view).setVisibility(INVISIBLE);
                        ((AspectRatioImageView) view).loadImage(null, null, 0);
                    } else {
                        ((AspectRatioImageView) view).setVisibility(VISIBLE);
                        if (value instanceof Panel) {
                            view.bind((Panel) value, 1, null);
                        }else {
                            ((AspectRatioImageView) view).loadImage(value.toString(), null, 0);
                        }
                    }
                }
            }
        }

        // 可以进行选中状态的自定义
        if (selectable) {
            setSelected(dataBinding.isSelected());
        }

        if (checkBox != null) {
            // options is dereferenced here, so callers must pass non-null options whenever the
            // card has a check box.
            if (options.optBoolean("edit_mode", false)) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            // Restores the check state from the panel, so a reused card shows the state of its new
            // panel.
            checkBox.setChecked(data.isChecked());
        }
    }

    @Override
    public void toggle() {
        if (checkBox != null) {
            // Flips the check box; without one, toggle does nothing.
            checkBox.setChecked(!checkBox.isChecked(), true);
        }
    }

    @Override
    public boolean isChecked() {
        if (checkBox != null) {
            return checkBox.isChecked();
        }
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }

    @Override
    public void setDefaultStyle(ViewItem style) {
        // The card, cover, title and description all default to width -1 (MATCH_PARENT) and height
        // -2 (WRAP_CONTENT). Only the title and description get default top margins, 10 and 5.
        style.putNestedExtraIfAbsent(null, "width", -1);
        style.putNestedExtraIfAbsent(null, "height", -2);

        style.putNestedExtraIfAbsent("cover", "width", -1);
        style.putNestedExtraIfAbsent("cover", "height", -2);

        style.putNestedExtraIfAbsent("title", "width", -1);
        style.putNestedExtraIfAbsent("title", "height", -2);
        style.putNestedExtraIfAbsent("title", "margin-top", 10);

        style.putNestedExtraIfAbsent("desc", "width", -1);
        style.putNestedExtraIfAbsent("desc", "height", -2);
        style.putNestedExtraIfAbsent("desc", "margin-top", 5);
    }

    /**
     * name is ignored. A second binding for the same cell replaces its earlier expression.
     */
    public final void addBinding(CardItem view, String name, String exp) {
        if (bindings == null) {
            bindings = new HashMap<>();
        }
        bindings.put(view, exp);
    }

    /**
     * The expression sees the panel as "item", plus a "null" entry mapped to null. Any exception
     * from compiling or running it yields null, which bind treats as hide and clear.
     */
    public static Object evaluate(Panel data, String exp) {
        Map<String, Object> context = new HashMap<>();
        context.put("item", data);
        Object result = null;
        context.put("null", null);
        try {
            Script js = ExpressionEvaluator.compile(exp, context);
            js.execute();
            result = js.execute();
        } catch (Exception err) {
        }
        return result;
    }
}
