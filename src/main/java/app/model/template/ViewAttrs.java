/*
 * Turns a template view configuration (ViewItem) into Android view state: static apply methods
 * read keys from the item and set sizes, backgrounds, text, image, flex and constraint properties
 * on the view they are given, and small parse methods map the item's strings to platform or layout
 * codes. Most apply methods return the same view they received and leave it untouched when the
 * item is null. applyViewStyle is the shared base step that applyLinearLayout, applyTextView,
 * applyImageBase and applyFlexAttrs run first; it always installs new layout params, so
 * applyLayoutParams must run after it for its flex settings to survive. Backgrounds go through
 * createBackground and loadDrawableTint, which understand CSS-like tokens and '@prefix/' resource
 * strings. constraintNames and constraintIds are parallel arrays read by the same index in
 * applyConstraints, so their order and length must match.
 */
package app.model.template;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.text.InputFilter;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.core.ui.widget.AspectRatioImageView;

import app.core.AppContext;
import app.menu.AppDrawables;
import app.ui.constraint.ConstraintBuilder;
import app.ui.drawable.ImageLoader;
import app.netcache.asset.BackgroundStyleParser;
import app.netcache.asset.DrawableUtils;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.ToastUtil;
import app.drawable.UrlImageDrawable;
import app.expression.PageController;
import com.joanzapata.iconify.Icon;
import app.icons.AnimatedIconRegistry;
import app.icons.IconDrawable;
import app.widget.layout.flex.FlexLayout;

/**
 * 视图属性
 */

public class ViewAttrs {

    // 可选属性名列表
    public static final String[] constraintNames = {
            "top_top", "top_bottom",
            "left_left", "left_right",
            "right_right", "right_left",
            "bottom_bottom", "bottom_top"
    };
    // 对应的约束连接类型id
    public static final int[] constraintIds = {
            36, 35,
            25, 26,
            30, 29,
            3, 4,
    };

    /**
     * 显示模式解析
     *
     * @param mode 模式
     */
    public static int parseShowMode(String mode) {
        // Matching is exact and case-sensitive, so null, an unknown word or 'Status' all give 0,
        // the same code as no mode.
        if (mode == null)
            return 0;
        if ("status".equals(mode))
            return 1;
        if ("tool".equals(mode))
            return 2;
        if ("overlay".equals(mode))
            return 3;
        if ("always".equals(mode))
            return 4;
        return 0;
    }

    /**
     * 加载背景绘图
     *
     * @param uri 加载地址
     * @param tintColor 颜色筛选
     */
    public static Drawable loadDrawable(String uri, int tintColor) {
        // Delegates with no pressed-state colour, so the drawable gets at most one fixed tint, and
        // a tintColor of 0 leaves it untinted.
        return loadDrawableTint(uri, tintColor, 0);
    }

    /**
     * 加载背景绘图
     *
     * @param uri 绘图地址
     * @param tintColor 颜色筛选
     * @param tintColorActive 颜色筛选(点击态)
     */
    public static Drawable loadDrawableTint(String uri, int tintColor, int tintColorActive) {
        // The prefix picks the source. After '@drawable/', '@mipmap/' or '@icon/' comes a name,
        // after '@id/' a decimal resource id, after '@color/' a colour string and after '@asset/'
        // an asset path. Null, empty, unknown prefixes, names that resolve to nothing and any
        // exception caught in a branch all fall through to the final null.
        if (uri != null && uri.length() != 0) {
            if (uri.startsWith("@drawable/")) {
                // substring(10) strips the 10 characters of '@drawable/', e.g. '@drawable/ic_back'
                // looks up 'ic_back'.
                Drawable d = AppDrawables.getDrawable(uri.substring(10));
                if (d != null) {
                    // 0 doubles as 'no tint', so a tint value of 0 is never applied. With an
                    // active colour the drawable gets a normal/pressed colour state list,
                    // otherwise one fixed tint.
                    if (tintColor == 0)
                        return d;
                    if (tintColorActive != 0)
                        d.setTintList(BackgroundStyleParser.createColorStateList(tintColor, tintColorActive));
                    else
                        d.setTint(tintColor);
                    return d;
                }
            } else if (uri.startsWith("@mipmap/")) {
                // substring(8) drops '@mipmap/'; tinting follows the same rules as the drawable
                // branch.
                Drawable d = AppDrawables.getMipmap(uri.substring(8));
                if (d != null) {
                    if (tintColor == 0)
                        return d;
                    if (tintColorActive != 0)
                        d.setTintList(BackgroundStyleParser.createColorStateList(tintColor, tintColorActive));
                    else
                        d.setTint(tintColor);
                    return d;
                }
            } else if (uri.startsWith("@icon/")) {
                // The name after '@icon/' is looked up and wrapped in a new IconDrawable bound to
                // the application context; an unknown name falls through to null.
                Icon icon = AnimatedIconRegistry.find(uri.substring(6));
                if (icon != null) {
                    IconDrawable d = new IconDrawable(AppContext.getContext(), icon);
                    if (tintColor == 0)
                        return d;
                    if (tintColorActive != 0)
                        d.setTintList(BackgroundStyleParser.createColorStateList(tintColor, tintColorActive));
                    else
                        d.setTint(tintColor);
                    return d;
                }
            } else if (uri.startsWith("@id/")) {
                Resources res = AppContext.getContext().getResources();
                try {
                    // A non-numeric suffix makes parseInt throw, and a missing resource makes
                    // getDrawable throw; both are caught and the method returns null.
                    int resId = Integer.parseInt(uri.substring(4));
                    return res.getDrawable(resId);
                } catch (Exception ignore) { }
            } else if (uri.startsWith("@color/")) {
                try {
                    uri = uri.substring(7);
                    // Color.parseColor accepts '#RRGGBB', '#AARRGGBB' or a colour name, e.g.
                    // '@color/#ff0000' gives an opaque red ColorDrawable; a bad string throws
                    // IllegalArgumentException, which is caught.
                    int color = Color.parseColor(uri);
                    return new ColorDrawable(color);
                } catch (Exception ignore) { }
            } else if (uri.startsWith("@asset/")) {
                try {
                    // A failure to load the asset is caught, leaving null.
                    return ToastUtil.loadAsset(AppContext.getContext(), uri.substring(7));
                } catch (Exception ignore) { }
            }  else if (uri.startsWith("@raw/")) {
                uri = uri.substring(5);
                Context context = AppContext.getContext();
                Resources resources = context.getResources();
                try {
                    resources.getIdentifier(uri, "raw", context.getPackageName());
                } catch (Exception ignore) { }
            }
        }
        return null;
    }

    /**
     * 应用约束
     *
     * @param layout 约束容器
     * @param view 视图
     * @param item 视图配置
     */
    public static View applyConstraints(ConstraintLayout layout, View view, ViewItem item) {
        // One connector gathers the edges for this view across the loop, and they are committed
        // together by apply() after it.
        ConstraintBuilder.Connector constraints = new ConstraintBuilder(layout).beginConnect();
        int id = view.getId();
        // constraintNames[i] is the item key, and constraintIds[i] at the same index is the edge
        // type passed to connectEdge, e.g. 'left_right' at index 3 uses constraintIds[3]; keys the
        // item lacks are skipped.
        for (int i = 0; i < constraintNames.length; ++i) {
            String name = constraintNames[i];
            String value = item.getStringValue(name, null);
            if (value == null)
                continue;
            int anchor_id;
            // 获取关联视图id
            int anchor = Math.abs(value.hashCode());
            // "parent"关联对象标识为父视图
            if ("parent".equals(value))
                anchor_id = layout.getId();
            else {  // 其他的直接转换为HashCode数值
                // Any value other than 'parent' becomes Math.abs of its String hashCode, so the
                // edge attaches only to a sibling whose view id equals that same number.
                anchor_id = anchor;
            }
            // 关联这个Side
            constraints.connectEdge(constraintIds[i], id, anchor_id);
        }
        // Commits the edges collected in the loop to the layout.
        constraints.apply();
        return view;
    }

    /**
     * 应用视窗内容布局属性
     *
     * @param view 视图
     * @param item 视图配置
     */
    public static View applyLayoutParams(View view, ViewItem item) {
        if (item == null)
            return view;
        // The view must already carry layout params (for example from applyViewStyle); with none,
        // nothing is applied. Params that are already FlexLayout.LayoutParams are also left alone,
        // so a second call keeps the first call's flex values and ignores the new item.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null)
            return view;
        // 已是Flex布局属性时不处理
        if (params instanceof FlexLayout.LayoutParams)
            return view;
        // 转换为Flex的属性
        if (params instanceof ViewGroup.MarginLayoutParams)
            params = new FlexLayout.LayoutParams((ViewGroup.MarginLayoutParams) params);
        else
            params = new FlexLayout.LayoutParams(params);
        // Both branches above build a FlexLayout.LayoutParams from the old params, so this cast
        // always holds.
        FlexLayout.LayoutParams lp = (FlexLayout.LayoutParams) params;
        // 1=同级顺序
        int order = item.getIntOrDefault("layout_order", 1);
        // Each flex value has a sentinel default meaning 'not set': order 1, grow 0, shrink -1 and
        // basis percent -1. Only a value different from its sentinel is written to the params.
        if (order != 1)
            lp.setOrder(order);
        // 0=增长系数
        double grow = item.getDouble("layout_flexGrow", 0);
        if (grow != 0)
            lp.setFlexGrow((float) grow);
        // 收缩系数
        double shrink = item.getDouble("layout_flexShrink", -1);
        if (shrink != -1)
            lp.setFlexShrink((float) shrink);
        // -1=基础尺寸(单位百分比)
        double basisPercent = item.getDouble("layout_flexBasisPercent", -1);
        if (basisPercent != -1)
            lp.setFlexBasisPercent((float) basisPercent);
        // 自身对齐方式
        String alignSelf = item.getStringValue("layout_alignSelf", null);
        if (alignSelf != null)
            lp.setAlignSelf(parseAlignSelf(alignSelf));
        // 最大宽度
        int maxWidth = item.getIntOrDefault("layout_maxWidth", 0);
        // Size limits are given in dp and converted to pixels; 0 or negative values are ignored,
        // e.g. layout_maxWidth 200 sets dp2px(200).
        if (maxWidth > 0)
            lp.setMaxWidth(ScreenUtils.dp2px((float) maxWidth));
        // 最大高度
        int maxHeight = item.getIntOrDefault("layout_maxHeight", 0);
        if (maxHeight > 0)
            lp.setMaxHeight(ScreenUtils.dp2px((float) maxHeight));
        // 最小宽度
        int minWidth = item.getIntOrDefault("layout_minWidth", 0);
        if (minWidth > 0)
            lp.setMinWidth(ScreenUtils.dp2px((float) minWidth));
        // 最小高度
        int minHeight = item.getIntOrDefault("layout_minHeight", 0);
        if (minHeight > 0)
            lp.setMinHeight(ScreenUtils.dp2px((float) minHeight));
        // 设置视窗内容布局
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * 应用线性布局属性
     *
     * @param layout 线性布局
     * @param item 视图配置
     * @return LinearLayout线性布局
     */
    public static LinearLayout applyLinearLayout(LinearLayout layout, ViewItem item) {
        if (item == null)
            return layout;
        // applyViewStyle runs first and brings in background, padding, margins and size; it also
        // replaces the layout params.
        applyViewStyle(layout, item);
        String orientation = item.getStringValue("orientation", null);
        // Orientation is always set: only the exact string 'vertical' gives VERTICAL, so a missing
        // value or 'Vertical' gives HORIZONTAL.
        layout.setOrientation("vertical".equals(orientation) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        String gravity = item.getStringValue("gravity", null);
        // gravity may combine flags with '|', e.g. 'center_vertical|right', as parsed by
        // parseGravity.
        if (gravity != null)
            layout.setGravity(parseGravity(gravity));
        return layout;
    }

    /**
     * 应用输入框属性
     *
     * @param view 输入框
     * @param item 视图配置
     * @return 输入框
     */
    public static TextView applyEditText(EditText view, ViewItem item) {
        // Unlike the other apply methods this one does not call applyViewStyle, so background,
        // padding and margins must be applied separately.
        if (item == null)
            return view;
        // 输入框提示
        String hint = item.getStringValue("hint", null);
        if (hint != null)
            view.setHint(hint);
        // 输入法选项
        String imeOptions = item.getStringValue("imeOptions", null);
        // One word maps to an IME action; an unknown word gives IME_ACTION_NONE.
        if (imeOptions != null)
            view.setImeOptions(parseImeOptions(imeOptions));
        // 提示字体颜色
        int hintColor = item.getInt("hintColor", 0);
        // 0 doubles as 'unset', so a hint colour value of 0 is never applied.
        if (hintColor != 0)
            view.setHintTextColor(hintColor);
        // 输入框类型
        String type = item.getStringValue("type", null);
        if (type != null)
            view.setInputType(parseInputType(type));
        // 限制输入最大值
        int maxLength = item.getIntOrDefault("maxLength", 0);
        // setFilters replaces every existing input filter with this one length filter, e.g.
        // maxLength 11 caps input at 11 characters.
        if (maxLength > 0)
            view.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(maxLength)
            });
        // 最小宽度
        int minWidth = item.getIntOrDefault("minWidth", 0);
        // These limits are in dp and only positive values apply; they share key names with
        // applyImageAttrs but use TextView's min/max setters.
        if (minWidth > 0)
            view.setMinWidth(ScreenUtils.dp2px((float) minWidth));
        // 最小高度
        int minHeight = item.getIntOrDefault("minHeight", 0);
        if (minHeight > 0)
            view.setMinHeight(ScreenUtils.dp2px((float) minHeight));
        // 最大宽度
        int maxWidth = item.getIntOrDefault("maxWidth", 0);
        if (maxWidth > 0)
            view.setMaxWidth(ScreenUtils.dp2px((float) maxWidth));
        // 最大高度
        int maxHeight = item.getIntOrDefault("maxHeight", 0);
        if (maxHeight > 0)
            view.setMaxHeight(ScreenUtils.dp2px((float) maxHeight));
        return view;
    }

    /**
     * 应用文本视图属性
     *
     * @param view 文本视图
     * @param item 视图配置
     * @return TextView文本视图
     */
    public static TextView applyTextView(TextView view, ViewItem item) {
        // Delegates with updateViewBg true, so applyViewStyle also runs.
        applyTextView(view, item, true);
        return view;
    }

    /**
     * 应用文本视图属性
     *
     * @param view 文本视图
     * @param item 视图配置
     * @param updateViewBg 是否更新背景
     * @return TextView文本视图
     */
    public static TextView applyTextView(TextView view, ViewItem item, boolean updateViewBg) {
        if (item == null)
            return view;
        // Pass false when background and layout params were set elsewhere, since applyViewStyle
        // would overwrite them.
        if (updateViewBg)
            applyViewStyle(view, item);

        //--------------文本属性---------------
        // 文本颜色
        int textColor = item.getInt("textColor", 0);
        // textColor-active is read only when textColor is non-zero and then gives a normal/pressed
        // colour state list; with only textColor the colour is fixed.
        if (textColor != 0) {
            //点击文本颜色
            int textColorActive = item.getInt("textColor-active", 0);
            if (textColorActive != 0) {
                view.setTextColor(BackgroundStyleParser.createColorStateList(textColor, textColorActive));
            } else {
                view.setTextColor(textColor);
            }
        }
        // 文本大小(单位dp)
        int textSize = item.getIntOrDefault("textSize", 0);
        // textSize is passed with the dip unit, so no dp2px conversion is needed here, unlike the
        // spacing and icon sizes below.
        if (textSize > 0)
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        // 只允许单行显示
        if (item.getBoolean("singleLine", false))
            view.setSingleLine();
        // 最大行数(包括分行符)
        int maxLines = item.getIntOrDefault("maxLines", 0);
        // 0 or a missing value leaves the view's max lines as they were.
        if (maxLines > 0)
            view.setMaxLines(maxLines);
        // 自动换行留白间距(单位dp)
        int lineSpacingExtra = item.getIntOrDefault("lineSpacingExtra", 0);
        // Extra spacing is dp converted to pixels with a multiplier of 1, e.g. lineSpacingExtra 4
        // adds dp2px(4) between lines.
        if (lineSpacingExtra > 0)
            view.setLineSpacing(ScreenUtils.dp2px((float) lineSpacingExtra), 1);
        // 文本样式(粗体|斜体)
        String textStyle = item.getStringValue("textStyle", null);
        // The current typeface family is kept and only the bold/italic style from parseTextStyle
        // is changed.
        if (textStyle != null)
            view.setTypeface(view.getTypeface(), parseTextStyle(textStyle));
        // 内容对齐方式
        String gravity = item.getStringValue("gravity", null);
        if (gravity != null)
            view.setGravity(parseGravity(gravity));
        // 图标样式处理
        String drawableLeft = item.getStringValue("drawableLeft", null);
        // The left icon is loaded with textColor as its tint and sized from textSize in dp, e.g.
        // textSize 14 gives a dp2px(14) square.
        if (drawableLeft != null) {
            Drawable d = loadDrawable(drawableLeft, textColor);
            if (d != null) {
                // IconDrawable is sized through setSize and placed with its intrinsic bounds; any
                // other drawable gets explicit bounds, which setCompoundDrawables relies on.
                if (d instanceof IconDrawable) {
                    ((IconDrawable) d).setSize(ScreenUtils.dp2px((float) textSize));
                    view.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                } else {
                    d.setBounds(0, 0, ScreenUtils.dp2px((float) textSize), ScreenUtils.dp2px((float) textSize));
                    view.setCompoundDrawables(d, null, null, null);
                }
            }
        }
        // 移除字体边距
        view.setIncludeFontPadding(false);
        // 溢出内容隐藏方法
        String ellipsize = item.getStringValue("ellipsize", null);
        // Ellipsize is always set: a missing key gives TruncateAt.END, as does any unrecognised
        // word.
        view.setEllipsize(ellipsize != null ? parseEllipsize(ellipsize) : TruncateAt.END);

        //---------------------------------
        // 文字(单独处理)
        String text = item.getStringValue("text", null);
        // Text is applied last, after size, style, gravity and ellipsize are in place.
        if (text != null)
            view.setText(text);
        return view;
    }

    /**
     * 应用图片基础属性
     *
     * @param view 图片视图
     * @param item 视图配置
     * @return 图片视图
     */
    public static AspectRatioImageView applyImageBase(AspectRatioImageView view, ViewItem item) {
        if (item == null)
            return view;
        // Common view styling runs before the image-specific attributes, since applyImageAttrs
        // does not touch background or layout params.
        applyViewStyle(view, item);
        applyImageAttrs(view, item);
        return view;
    }

    /**
     * 应用弹性布局配置:
     * 基础, 方向, 换行, 横向对齐, 纵向对齐, 多轴向以及对齐, 分隔线
     *
     * @param flex 弹性布局
     * @param item 视图配置
     * @return FlexLayout弹性布局
     */
    public static FlexLayout applyFlexAttrs(FlexLayout flex, ViewItem item) {
        if (item == null)
            return flex;
        // applyViewStyle runs first; each container property after it is set only when its key is
        // present.
        applyViewStyle(flex, item);
        // 布局容器方向(水平｜垂直)
        String flexDirection = item.getStringValue("flexDirection", null);
        if (flexDirection != null)
            flex.setFlexDirection(parseFlexDirection(flexDirection));
        // 内容超出父布局后换行显示
        String flexWrap = item.getStringValue("flexWrap", null);
        if (flexWrap != null)
            flex.setFlexWrap(parseFlexWrap(flexWrap));
        // 主轴对齐方式
        String justifyContent = item.getStringValue("justifyContent", null);
        if (justifyContent != null)
            flex.setJustifyContent(parseJustifyContent(justifyContent));
        // 侧轴对齐方式
        String alignItems = item.getStringValue("alignItems", null);
        if (alignItems != null)
            flex.setAlignItems(parseAlignItems(alignItems));
        // 多轴对齐方式
        String alignContent = item.getStringValue("alignContent", null);
        if (alignContent != null)
            flex.setAlignContent(parseAlignContent(alignContent));

        // 分隔线样式(size,color,mode)
        int size = item.getIntIn("divider", "size", 0);
        // The divider is configured only for a positive size in dp. The mode picks where dividers
        // appear (all positions when absent), and the colour defaults to 0 when unset.
        if (size > 0) {
            flex.setShowDivider(parseDividerShow(item.getString("divider", "mode", null)));
            int color = item.getColor("divider", "color", 0);
            GradientDrawable bg = DrawableUtils.createRoundRect(color, 0.0f);
            int pixel = ScreenUtils.dp2px((float) size);
            // The drawable is a square of the converted size, e.g. size 1 gives dp2px(1) by
            // dp2px(1), so one drawable gives the same thickness whichever way the dividers run.
            bg.setSize(pixel, pixel);
            flex.setDividerDrawable(bg);
        }
        return flex;
    }

    /**
     * 解析多轴向以及对齐方式
     *
     * @param value 值
     * @return 多轴向以及对齐方式
     */
    public static int parseAlignContent(String value) {
        // Null, empty and unknown values all give 5, the same code as 'stretch'; input is
        // lower-cased first, so 'Center' matches.
        if (value == null || value.length() == 0)
            return 5;
        switch (value.toLowerCase()) {
            case "flex-end":
                return 1;
            case "center":
                return 2;
            case "space-between":
                return 3;
            case "space-around":
                return 4;
            case "flex-start":
                return 0;
            case "stretch":
                return 5;
        }
        return 5;
    }

    /**
     * 创建背景:
     * 颜色, 边框, 圆角, 渐变或图片地址
     *
     * @param value 值
     * @return 背景绘图
     */
    public static Drawable createBackground(String value, int strokeWidth) {
        // 判断是否包含背景样式配置
        if (value.length() == 0)
            return null;
        // Tokens are split on single spaces, so a token such as 'radius(4)' or
        // 'linear-gradient(...)' must contain no space inside it.
        String[] pairs = value.split(" ");
        Drawable drawable;
        String url = null;
        int backgroundColor = 0;
        int strokeColor = 0;
        float[] corners = null;
        Drawable bg = null;
        try {
            // Each token is tested against every prefix in turn, and a later token of the same
            // kind overwrites an earlier one. An exception from any parse ends the loop, and
            // whatever was parsed before it is still used.
            for (String pair : pairs) {
                //背景地址
                if (pair.startsWith("url(")) {
                    // Keeps the text between the 4-character 'url(' and the closing bracket, e.g.
                    // 'url(@drawable/bg)' gives '@drawable/bg'.
                    url = pair.substring(4, pair.length() - 1);
                }
                //背景颜色
                if (pair.startsWith("#")) {
                    backgroundColor = Color.parseColor(pair);
                }
                //描边颜色
                if (pair.startsWith("border(")) {
                    // substring(7) removes 'border(' and dropping the last character removes ')',
                    // e.g. 'border(#cccccc)' gives '#cccccc'.
                    strokeColor = Color.parseColor(pair.substring(7, pair.length() - 1));
                }
                //边框圆角
                if (pair.startsWith("radius(")) {
                    corners = BackgroundStyleParser.parseRadii(pair.substring(7, pair.length() - 1));
                }
                //渐变色
                if (pair.startsWith("linear-gradient(")) {
                    //linear-gradient(left_right,#e84e40,#e84e40)
                    String border = pair.substring(16, pair.length() - 1);
                    // Expects direction,start,end; fewer than three parts throws and ends parsing.
                    // Only 'top_bottom' and 'left_right' build a gradient, and any other direction
                    // leaves bg null.
                    String[] attributes = border.split(",");
                    int start = Color.parseColor(attributes[1]);
                    int end = Color.parseColor(attributes[2]);
                    if ("top_bottom".equals(attributes[0])) {
                        bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{start, end});
                    } else if ("left_right".equals(attributes[0])) {
                        bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{start, end});
                    }
                }
            }
        } catch (Exception e) {
            // 解析出错时使用已解析出的样式
        }
        // Precedence: a gradient wins over a url, which wins over the colour/border/radius
        // rectangle. A gradient ignores background and border colours and takes only the radii: a
        // single radius sets one uniform corner radius, otherwise the array is used as per-corner
        // radii.
        if (bg != null) {
            drawable = bg;
            if (corners != null) {
                if (corners.length == 1) {
                    ((GradientDrawable) bg).setCornerRadius(corners[0]);
                } else {
                    ((GradientDrawable) bg).setCornerRadii(corners);
                }
            }
        } else if (url != null) {
            // Urls starting with 'http' become a UrlImageDrawable; anything else goes through
            // loadDrawable without tint and may give null.
            if (url.startsWith("http"))
                drawable = new UrlImageDrawable(url);
            else
                drawable = loadDrawable(url, 0);
        } else {
            // With no gradient or url the result is a stroked rectangle from the parsed colours
            // and radii, e.g. '#ffffff border(#cccccc) radius(4)' gives a white fill with a grey
            // border of the caller's strokeWidth.
            drawable = DrawableUtils.createStrokeRect(backgroundColor, strokeColor, corners, strokeWidth);
        }
        return drawable;
    }

    /**
     * 应用视图样式(背景及圆角)
     *
     * @param view 视图
     * @param item 视图配置
     * @return 视图
     */
    public static View applyViewStyle(View view, ViewItem item) {
        if (item == null)
            return view;
        // 内容宽度
        int width = item.getIntOrDefault("width", ViewGroup.LayoutParams.WRAP_CONTENT);
        // 内容高度
        int height = item.getIntOrDefault("height", ViewGroup.LayoutParams.WRAP_CONTENT);
        //判断定义尺寸
        if (width > 0)
            width = ScreenUtils.dp2px((float) width);
        // Only positive sizes are dp values converted to pixels; 0 and the negative
        // MATCH_PARENT/WRAP_CONTENT constants pass through unchanged, e.g. width 100 becomes
        // dp2px(100) while -1 stays MATCH_PARENT.
        if (height > 0)
            height = ScreenUtils.dp2px((float) height);

        ////----------------背景---------------////
        // 纯色背景
        int backgroundColor = item.getInt("background-color", 0);
        // A non-zero background-color wins over background-image; the 'background' style string
        // below is applied afterwards and replaces either one.
        if (backgroundColor != 0) {
            view.setBackgroundColor(backgroundColor);
        } else {
            // 背景图片
            String backgroundImage = item.getStringValue("background-image", null);
            if (backgroundImage != null) {
                // A remote image may take background-rect as explicit bounds; a local one is
                // loaded untinted and skipped if it does not resolve.
                if (backgroundImage.startsWith("http")) {
                    Rect rect = item.getRect(null, "background-rect");
                    UrlImageDrawable d = new UrlImageDrawable(backgroundImage);
                    if (rect != null)
                        d.setBounds(rect);
                    view.setBackground(d);
                } else {
                    Drawable d = loadDrawable(backgroundImage, 0);
                    if (d != null)
                        view.setBackground(d);
                }
            }
        }

        // 背景样式:background,border,linear-gradient
        String background = item.getStringValue("background", null);
        if (background != null) {
            String active = item.getStringValue("background-active", null);
            // Border width defaults to 1 dp and is converted to pixels once, then shared by the
            // normal and pressed backgrounds.
            int strokeWidth = item.getIntOrDefault("border_width", 1);
            if (strokeWidth > 0)
                strokeWidth = ScreenUtils.dp2px((float) strokeWidth);
            Drawable normal = createBackground(background, strokeWidth);
            // With background-active both strings are parsed, and the two drawables are combined
            // into a normal/pressed state drawable.
            if (active != null) {
                view.setBackground(BackgroundStyleParser.createStateDrawable(normal, createBackground(active, strokeWidth)));
            } else {
                view.setBackground(normal);
            }
        }
        // Only the background the view ends up with is loaded here, so a remote image that a later
        // style replaced is not loaded by this method.
        Drawable bg = view.getBackground();
        if (bg instanceof UrlImageDrawable)
            ((UrlImageDrawable) bg).load();
        //--------------属性---------------
        //控制元素可视化(默认visible,gone,invisible)
        String visibility = item.getStringValue("visibility", null);
        if (visibility != null)
            view.setVisibility(parseVisibility(visibility));
        //用于后续过渡动画处理
        String transitionName = item.getStringValue("transitionName", null);
        if (transitionName != null)
            view.setTransitionName(transitionName);

        //--------------间距---------------
        //内边空间
        Rect paddings = item.getPadding(null, new Rect(0, 0, 0, 0));
        // Padding is always set, to zeros when the item gives none, so any earlier padding on the
        // view is replaced.
        view.setPadding(paddings.left, paddings.top, paddings.right, paddings.bottom);

        // 圆角设置
        float radius = item.getRadius(null, -1);
        // -1 means no radius. Otherwise the view is clipped to a rounded outline whose size is
        // read from the view each time the outline is computed, so it follows later size changes.
        if (radius != -1) {
            final float radiusPx = ScreenUtils.dp2px(radius);
            view.setClipToOutline(true);
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusPx);
                }
            });
        }
        // 投影设置
        int elevation = item.getIntOrDefault("elevation", 0);
        // Elevation is in dp; 0 or negative leaves the view's elevation unchanged.
        if (elevation > 0)
            view.setElevation(ScreenUtils.dp2px((float) elevation));
        // 点击效果设置
        String pressEffect = item.getStringValue("pressEffect", null);
        // Only 'small' is recognised, and the listener replaces any OnTouchListener the view
        // already had.
        if (pressEffect != null && "small".equals(pressEffect)) {
            // 按下时缩小, 抬起或取消时恢复
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false for every event leaves the touch unconsumed, so clicks and
                    // other handling still run. The scale is restored on both UP and CANCEL so an
                    // aborted press does not leave the view at 80%.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            v.setScaleX(1.0f);
                            v.setScaleY(1.0f);
                            return false;
                        }
                        case MotionEvent.ACTION_DOWN: {
                            v.setScaleX(0.8f);
                            v.setScaleY(0.8f);
                            return false;
                        }
                    }
                    return false;
                }
            });
        }

        // 外边空间
        Rect margin = item.getMargin(null, new Rect(0, 0, 0, 0));
        // 视窗内容布局
        ViewGroup.MarginLayoutParams params;
        //FrameLayout模板：对齐方式属性(left|right|top|bottom|center|center_vertical|center_horizontal)
        String layoutGravity = item.getStringValue("layout-gravity", null);
        // layout-gravity gives FrameLayout params, otherwise a positive layout-weight gives
        // LinearLayout params, otherwise plain MarginLayoutParams. A new params object always
        // replaces the old one, so anything set there before, including flex values from
        // applyLayoutParams, is lost.
        if (layoutGravity != null) {
            // 层叠布局(FrameLayout)
            FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(width, height);
            // 内容对齐方式
            lps.gravity = parseGravity(layoutGravity);
            params = lps;
        } else {//线性布局(LinearLayout)
            double weight = item.getDouble("layout-weight", 0.0);
            // A weight of 0 or below falls through to plain margin params, which carry no weight.
            if (weight > 0) {
                LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(width, height);
                // 权重系数
                lps.weight = (float) weight;
                params = lps;
            }
            // 一般布局
            else {
                params = new ViewGroup.MarginLayoutParams(width, height);
            }
        }
        // Margins go onto whichever params type was chosen, and are zero when the item gives none.
        params.leftMargin = margin.left;
        params.topMargin = margin.top;
        params.rightMargin = margin.right;
        params.bottomMargin = margin.bottom;
        // 设置视窗内容布局
        view.setLayoutParams(params);
        return view;
    }

    /**
     * 应用图片属性
     *
     * @param view 图片视图
     * @param item 视图配置
     * @return 图片视图
     */
    public static AspectRatioImageView applyImageAttrs(AspectRatioImageView view, ViewItem item) {
        if (item == null)
            return view;
        // 图片最小宽度(单位DP)
        int minWidth = item.getIntOrDefault("minWidth", 0);
        // Minimum sizes use View's minimum setters and maximum sizes use ImageView's; all are dp
        // converted to pixels and only positive values apply.
        if (minWidth > 0)
            view.setMinimumWidth(ScreenUtils.dp2px((float) minWidth));
        // 图片最小高度(单位DP)
        int minHeight = item.getIntOrDefault("minHeight", 0);
        if (minHeight > 0)
            view.setMinimumHeight(ScreenUtils.dp2px((float) minHeight));
        // 图片最大宽度(单位DP)
        int maxWidth = item.getIntOrDefault("maxWidth", 0);
        if (maxWidth > 0)
            view.setMaxWidth(ScreenUtils.dp2px((float) maxWidth));
        // 图片最大高度(单位DP)
        int maxHeight = item.getIntOrDefault("maxHeight", 0);
        if (maxHeight > 0)
            view.setMaxHeight(ScreenUtils.dp2px((float) maxHeight));
        // 图片宽高比例属性
        float ratio = item.getFloat(null, -1.0f);
        // The ratio is read with a null key, and the -1 default means unset; any value of 0 or
        // more, including 0, is passed to setRatio.
        if (ratio >= 0) {
            view.setRatio(ratio);
        }
        //图片占位绘图
        String placeholder = item.getStringValue("placeholder", null);
        // placeholder is a keyword or a number: 'false', 'first', 'load' and 'custom' switch
        // modes, and any other string is parsed as a text length, e.g. '4' gives 4 and 'abc' gives
        // -1.
        if (placeholder != null) {
            if ("false".equals(placeholder)) {           //关闭占位文本绘制
                view.setDrawTextHolder(false);
            } else if ("first".equals(placeholder)) {      //优先绘制占位文本
                view.setDrawTextFirst(true);
            } else if ("load".equals(placeholder)) {       //加载中占位图
                // The loading placeholder is a rectangle with the localized '@loading' text in
                // opaque black at a 16 dp font size.
                ImageLoader.ImageRequestBuilder builder = ImageLoader.builder();
                builder.fontSize(ScreenUtils.dp2px(16));
                Drawable drawable = builder.buildRect(PageController.localize("@loading"), 0xFF000000);
                view.setPlaceHolder(drawable);
            } else if ("custom".equals(placeholder)) {    //使用自定义的占位图显示
                view.setCustomPlaceHolder(true);
            } else {
                try {
                    int length = Integer.parseInt(placeholder);
                    //指定绘制文本长度
                    view.setDrawTextLength(length);
                } catch (Exception e) {
                    //无法解析时设为-1
                    view.setDrawTextLength(-1);
                }
            }
        }
        // 缩放模式
        String scaleType = item.getStringValue("scaleType", null);
        // Names are matched case-sensitively, as in parseScaleType.
        if (scaleType != null)
            view.setScaleType(parseScaleType(scaleType));

        // 图片颜色
        int tint = item.getInt("tint", 0);
        // tint-active is passed along even when it is 0.
        if (tint != 0)
            view.setTint(tint, item.getInt("tint-active", 0));
        // 调整视图大小
        view.setAdjustViewBounds(item.getBoolean("adjustViewBounds", false));

        // 图片地址
        String src = item.getStringValue("src", null);
        // adjustViewBounds above is always written, so a missing key turns it off. The source is
        // loaded last, after sizing, ratio, placeholder and tint are in place.
        if (src != null) {
            view.loadImage(src, null, 0);
        }
        return view;
    }

    /**
     * 转换侧轴对齐方式
     *
     * @param align 侧轴对齐方式
     * @return 侧轴对齐方式
     */
    public static int parseAlignItems(String align) {
        // Null, empty and unknown values give 4, the same code as 'stretch'; matching is
        // case-insensitive.
        if (align == null || align.length() == 0)
            return 4;
        switch (align.toLowerCase()) {
            case "flex-end":
                return 1;
            case "center":
                return 2;
            case "baseline":
                return 3;
            case "flex-start":
                return 0;
            case "stretch":
                return 4;
        }
        return 4;
    }

    /**
     * 转换自身对齐方式
     *
     * @param align 自身对齐方式
     * @return 自身对齐方式
     */
    public static int parseAlignSelf(String align) {
        // Unlike parseAlignItems, null, empty and unknown values give -1, a code that no named
        // value produces.
        if (align == null || align.length() == 0)
            return -1;
        switch (align.toLowerCase()) {
            case "flex-end":
                return 1;
            case "center":
                return 2;
            case "baseline":
                return 3;
            case "flex-start":
                return 0;
            case "stretch":
                return 4;
        }
        return -1;
    }

    /**
     * 转换输出法选项
     *
     * @param flag 选项
     * @return 输出法选项
     */
    public static int parseImeOptions(String flag) {
        // Exact, case-sensitive match; flag must not be null, since a switch on a null String
        // throws NullPointerException. Anything unmatched leaves IME_NULL and is returned as
        // IME_ACTION_NONE.
        int action = EditorInfo.IME_NULL;
        switch (flag) {
            case "next":
                action = EditorInfo.IME_ACTION_NEXT;
                break;
            case "send":
                action = EditorInfo.IME_ACTION_SEND;
                break;
            case "search":
                action = EditorInfo.IME_ACTION_SEARCH;
                break;
            case "go":
                action = EditorInfo.IME_ACTION_GO;
                break;
            case "done":
                action = EditorInfo.IME_ACTION_DONE;
                break;
            case "previous":
                action = EditorInfo.IME_ACTION_PREVIOUS;
                break;
        }
        if (action != EditorInfo.IME_NULL) {
            return action;
        }
        return EditorInfo.IME_ACTION_NONE;
    }

    /**
     * 转换输入类型
     *
     * @param type 类型
     * @return InputType
     */
    public static int parseInputType(String type) {
        // Adds a variation to the input class where needed, e.g. 'password' gives TYPE_CLASS_TEXT
        // | TYPE_TEXT_VARIATION_PASSWORD. 'tel' and 'phone' are synonyms, unknown words give plain
        // text, and null throws NullPointerException.
        switch (type) {
            case "number":
                return EditorInfo.TYPE_CLASS_NUMBER;
            case "text":
                return EditorInfo.TYPE_CLASS_TEXT;
            case "tel":
            case "phone":
                return EditorInfo.TYPE_CLASS_PHONE;
            case "email":
                return EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "password":
                return EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
            case "date":
                return EditorInfo.TYPE_CLASS_DATETIME | EditorInfo.TYPE_DATETIME_VARIATION_DATE;
            case "time":
                return EditorInfo.TYPE_CLASS_DATETIME | EditorInfo.TYPE_DATETIME_VARIATION_TIME;
            default:
                return EditorInfo.TYPE_CLASS_TEXT;
        }
    }

    /**
     * 转换文本标记属性
     *
     * @param text 文本
     * @return 转换文本标记属性
     */
    public static TruncateAt parseEllipsize(String text) {
        // Case-sensitive; 'end', null and any other value all give TruncateAt.END.
        if ("middle".equals(text))
            return TruncateAt.MIDDLE;
        else if ("marquee".equals(text))
            return TruncateAt.MARQUEE;
        else if ("start".equals(text))
            return TruncateAt.START;
        return TruncateAt.END;
    }

    /**
     * 转换弹性布局方向
     *
     * @param direction 方向
     * @return int
     */
    public static int parseFlexDirection(String direction) {
        // 'row', null, empty and unknown values give 0; input is lower-cased first.
        if (direction == null || direction.length() == 0)
            return 0;
        switch (direction.toLowerCase()) {
            case "column":
                return 2;
            case "row-reverse":
                return 1;
            case "column-reverse":
                return 3;
        }
        return 0;
    }

    /**
     * 显示分隔线
     *
     * @param show 显示
     */
    public static int parseDividerShow(String show) {
        // Bits 1, 2 and 4 mark begin, middle and end. Null or empty gives 7 (all three); otherwise
        // the '|'-separated tokens are OR-ed, e.g. 'begin|end' gives 1|4 = 5, and unknown tokens
        // such as 'none' add nothing, giving 0.
        int flag = 0;
        // 未指定时开头, 中间, 结尾都显示
        if (show == null || show.length() == 0)
            return 4 | 2 | 1;
        show = show.toLowerCase();
        String[] items = show.split("[|]");
        for (String s : items) {
            switch (s) {
                case "begin": {//在开头显示分隔线
                    flag |= 1;
                    break;
                }
                case "middle": {//在中间显示分隔线
                    flag |= 2;
                    break;
                }
                case "end": {//在结尾显示分隔线
                    flag |= 4;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * 解析弹性布局换行方式
     *
     * @param wrap 换行
     * @return int
     */
    public static int parseFlexWrap(String wrap) {
        // Case-insensitive; null, empty and unknown values give 0, the same as 'nowrap'.
        if (wrap == null || wrap.length() == 0)
            return 0;
        // 超出父布局后的换行方式
        switch (wrap.toLowerCase()) {
            case "nowrap":
                return 0;
            case "wrap":
                return 1;
            case "wrap-reverse":
                return 2;
        }
        return 0;
    }

    /**
     * 转换内容重力属性
     *
     * @param gravity 内容重力
     * @return int
     */
    public static int parseGravity(String gravity) {
        // 按'|'分隔符切割成对应的重力操作
        String[] s = gravity.toLowerCase().split("[|]");
        // Tokens are lower-cased and OR-ed onto NO_GRAVITY, e.g. 'Center_Vertical|right' gives
        // CENTER_VERTICAL | RIGHT. 'textStart' and 'textEnd' map to LEFT and RIGHT, unknown tokens
        // are ignored, and gravity must be non-null.
        int flag = Gravity.NO_GRAVITY;

        for (String value : s) {
            switch (value) {
                case "center":
                    flag = flag | Gravity.CENTER;
                    break;
                case "center_vertical":
                    flag = flag | Gravity.CENTER_VERTICAL;
                    break;
                case "center_horizontal":
                    flag = flag | Gravity.CENTER_HORIZONTAL;
                    break;
                case "left":
                case "textstart":
                    flag = flag | Gravity.LEFT;
                    break;
                case "right":
                case "textend":
                    flag = flag | Gravity.RIGHT;
                    break;
                case "top":
                    flag = flag | Gravity.TOP;
                    break;
                case "bottom":
                    flag = flag | Gravity.BOTTOM;
                    break;

            }
        }
        return flag;
    }

    /**
     * 转换主轴对齐方式
     *
     * @param align 对齐方式
     * @return int
     */
    public static int parseJustifyContent(String align) {
        // Null, empty and unknown values give 0, the same as 'flex-start'; matching is
        // case-insensitive.
        if (align == null || align.length() == 0)
            return 0;
        switch (align.toLowerCase()) {
            case "flex-end":
                return 1;
            case "center":
                return 2;
            case "space-between":
                return 3;
            case "space-around":
                return 4;
            case "space-evenly":
                return 5;
            case "flex-start":
                return 0;
        }
        return 0;
    }

    /**
     * 转换页面加载方式
     *
     * @param mode 方式
     * @return int
     */
    public static int parseLoadType(String mode) {
        // Case-sensitive; null and unknown modes give 0, like 'none'.
        if (mode == null)
            return 0;
        // 1=刷新, 2=列表, 3=框架, 0=无
        switch (mode) {
            case "refresh":
                return 1;
            case "list":
                return 2;
            case "frame":
                return 3;
            case "none":
                return 0;
        }
        return 0;
    }

    /**
     * 转换缩放类型
     *
     * @param type 类型
     * @return ScaleType
     */
    public static ImageView.ScaleType parseScaleType(String type) {
        // Starts from FIT_CENTER, so unknown names keep it. Names are matched case-sensitively in
        // camelCase, e.g. 'centerCrop' but not 'centercrop', and null throws NullPointerException.
        ImageView.ScaleType st = ImageView.ScaleType.FIT_CENTER;
        switch (type) {
            case "matrix":
                st = ImageView.ScaleType.MATRIX;
                break;
            case "fitXY":
                st = ImageView.ScaleType.FIT_XY;
                break;
            case "fitStart":
                st = ImageView.ScaleType.FIT_START;
                break;
            case "fitCenter":
                st = ImageView.ScaleType.FIT_CENTER;
                break;
            case "fitEnd":
                st = ImageView.ScaleType.FIT_END;
                break;
            case "center":
                st = ImageView.ScaleType.CENTER;
                break;
            case "centerCrop":
                st = ImageView.ScaleType.CENTER_CROP;
                break;
            case "centerInside":
                st = ImageView.ScaleType.CENTER_INSIDE;
                break;
        }
        return st;
    }

    /**
     * 转换文本样式
     *
     * @param style 样式
     */
    public static int parseTextStyle(String style) {
        // Uses substring checks, so 'bold|italic' gives BOLD | ITALIC; the check is case-sensitive
        // and any text containing 'bold' counts as bold.
        int textStyle = Typeface.NORMAL;
        if (style.contains("bold"))
            textStyle |= Typeface.BOLD;
        if (style.contains("italic"))
            textStyle |= Typeface.ITALIC;
        return textStyle;
    }

    /**
     * 转换视图可视化状态
     *
     * @param visibility 可视化
     * @return 视图可用性状态
     */
    public static int parseVisibility(String visibility) {
        // Case-insensitive; anything but 'gone' or 'invisible' gives VISIBLE, and visibility must
        // be non-null.
        visibility = visibility.toLowerCase();
        if (visibility.equals("gone"))
            return View.GONE;
        if (visibility.equals("invisible"))
            return View.INVISIBLE;
        return View.VISIBLE;
    }

    /**
     * 转换手势类型(swipe,drag)
     *
     * @param gesture 手势类型
     * @return 手势类型
     */
    public static final int parseGestureType(String gesture) {
        // Exact, case-sensitive matches, so 'scrollv' gives 0, like null or an unknown gesture.
        if (gesture == null)
            return 0;
        // 1=滑动, 2=拖动, 3=竖滚, 4=横滚
        if ("swipe".equals(gesture))
            return 1;
        if ("drag".equals(gesture))
            return 2;
        if ("scrollV".equals(gesture))
            return 3;
        if ("scrollH".equals(gesture))
            return 4;
        return 0;
    }
}
