/*
 * Shows a bottom-anchored dialog that lists text rows above a cancel button and reports which row
 * was tapped. Callers create the sheet, call build() to inflate the layout and create the dialog,
 * then add items and set styles, the listener and dismissal flags, and finally call show().
 * build() must come before setCancelable, setCanceledOnTouchOutside and show, because those use
 * dialog and cancelBtn. The items list, the styles, showCancel and the listener are only read when
 * show() runs, so changes made before show() are all picked up.
 */
package app.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import app.netcache.asset.ScreenUtils;
import app.base.res.DrawableIds;
import app.res2.LayoutIds;
import app.res2.StyleIds;
import app.res2.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class ActionSheet {
    public Context context;
    public Dialog dialog;
    public TextView cancelBtn;
    public ScrollView scrollView;
    public LinearLayout itemLayout;
    public Display display;
    public List<ActionSheetItem> items;
    public boolean showCancel = false;
    public TextStyle defaultItemStyle;
    public OnItemClickListener itemClickListener;
    public TextStyle cancelStyle = new TextStyle();

    /**
     * Keeps the default display so build() and populateItems() can size the sheet. The cancel
     * style keeps the TextStyle defaults (#037BFF, size 16) but is switched to bold.
     */
    public ActionSheet(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        cancelStyle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @SuppressWarnings("deprecation")
    public ActionSheet build() {
        View view = LayoutInflater.from(context).inflate(
                LayoutIds.view_actionsheet, null);

        // 获取自定义Dialog布局中的控件
        view.setMinimumWidth(display.getWidth());
        scrollView = (ScrollView) view.findViewById(ResourceIds.sLayout_content);
        itemLayout = (LinearLayout) view.findViewById(ResourceIds.lLayout_content);
        TextView txt_title = (TextView) view.findViewById(ResourceIds.txt_title);
        cancelBtn = (TextView) view.findViewById(ResourceIds.txt_cancel);
        cancelBtn.setText(android.R.string.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 定义Dialog布局和参数
        dialog = new Dialog(context, StyleIds.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With LEFT|BOTTOM gravity, zero offsets place the window flush against the left and
        // bottom screen edges.
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    /**
     * 设置条目点击监听器
     */
    public ActionSheet setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public ActionSheet setCancelStyle(TextStyle style) {
        this.cancelStyle = style;
        return this;
    }

    /**
     * 默认添加样式
     *
     * @param strItem 条目内容字符串
     */
    public ActionSheet addItem(String strItem) {
        // When a default style is set, every item added afterwards shares that same TextStyle
        // object. Otherwise each item gets its own blue, size 16 style. Calling
        // setDefaultItemStyle later does not restyle items that were already added.
        addItemEntry(new ActionSheetItem(strItem,
                defaultItemStyle == null ? new TextStyle() : defaultItemStyle, null));
        return this;
    }

    /**
     * 设置Dialog是否可撤销
     */
    public ActionSheet setCancelable(boolean cancel) {
        // Needs build() first; before that, dialog is null.
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * Creates the list on first use. Duplicate entries are kept and shown as separate rows.
     */
    public final void addItemEntry(ActionSheetItem actionSheetItem) {
        if (items == null) {
            items = new ArrayList<ActionSheetItem>();
        }
        items.add(actionSheetItem);
    }

    public ActionSheet setDefaultItemStyle(TextStyle defaultItemStyle) {
        this.defaultItemStyle = defaultItemStyle;
        return this;
    }

    /**
     * 设置点击外围是否可撤销
     */
    public ActionSheet setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public final void applyCancelStyle() {
        // TextView.setTextSize(float) reads the value as scaled pixels (sp).
        cancelBtn.setTextSize(cancelStyle.textSize);
        cancelBtn.setTextColor(cancelStyle.color);
        cancelBtn.setTypeface(cancelStyle.typeface);
    }

    /**
     * Rebuilds the rows of itemLayout from the list; show() calls this every time it runs.
     */
    public final void populateItems() {
        // Clearing first keeps repeated show() calls from stacking duplicate rows.
        itemLayout.removeAllViews();
        if (items != null && items.size() > 0) {
            int size = items.size();

            // ScrollView限制最大显示
            if (size >= 9) {
                LayoutParams params = (LayoutParams) scrollView.getLayoutParams();
                params.height = display.getHeight() / 2;
                scrollView.setLayoutParams(params);
            }

            // Every row is 45 dp tall, converted to pixels once before the loop.
            final int height = ScreenUtils.dp2px(45.0F);

            // 添加条目
            for (int i = 1; i <= size; i++) {
                // Positions passed to the listener start at 1, not 0, because the loop counter
                // starts at 1.
                final int position = i;
                final ActionSheetItem item = items.get(i - 1);
                String title = item.title;
                TextView textView = new TextView(context);
                textView.setText(title);
                textView.setTextSize(item.style.textSize);
                textView.setGravity(Gravity.CENTER);
                // 按条目位置选择圆角背景
                if (size == 1) {
                    if (showCancel)
                        textView
                                .setBackgroundResource(DrawableIds.actionsheet_bottom_selector);
                    else textView
                            .setBackgroundResource(DrawableIds.actionsheet_single_selector);
                } else {
                    if (showCancel) {
                        if (i >= 1 && i < size) { // 中间的条目
                            textView
                                    .setBackgroundResource(DrawableIds.actionsheet_middle_selector);
                        } else { // 最后一个条目
                            textView
                                    .setBackgroundResource(DrawableIds.actionsheet_bottom_selector);
                        }
                    } else {
                        if (i == 1) {
                            textView
                                    .setBackgroundResource(DrawableIds.actionsheet_top_selector);
                        } else if (i >= size) {
                            textView
                                    .setBackgroundResource(DrawableIds.actionsheet_bottom_selector);
                        } else {
                            textView
                                    .setBackgroundResource(DrawableIds.actionsheet_middle_selector);
                        }
                    }

                }

                textView.setTextColor(item.style.color);
                textView.setTypeface(item.style.typeface);
                // 高度
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                        height);
                textView.setLayoutParams(params);

                // 点击事件
                textView.setOnClickListener(new View.OnClickListener() {
                    // A null listener is allowed. The dialog is dismissed after any row tap,
                    // whether or not a listener is set.
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position, item);
                        }
                        dialog.dismiss();
                    }
                });

                itemLayout.addView(textView);
            }
        }
    }

    /**
     * Styles the cancel button and rebuilds the rows on every call, so items added between calls
     * appear the next time the sheet is shown.
     */
    public void show() {
        applyCancelStyle();
        populateItems();
        dialog.show();
    }

    /**
     * ActionSheet条目
     */
    public static class ActionSheetItem {
        /**
         * The title and style are read only when show() builds the rows.
         */
        public String title;
        public TextStyle style;

        public ActionSheetItem(String title, TextStyle style, OnItemClickListener listener) {
            this.title = title;
            this.style = style;
        }
    }

    /**
     * 条目点击监听器
     */
    public interface OnItemClickListener {
        /**
         * @param position 位置
         * @param item     条目
         */
        void onItemClick(int position, ActionSheetItem item);
    }

    /**
     * 文本样式
     */
    public static class TextStyle {
        /**
         * color is a packed ARGB int, as returned by Color.parseColor. textSize is in sp when it
         * is applied to a TextView.
         */
        public int color;
        public int textSize;
        public Typeface typeface;

        /**
         * The default style is #037BFF at size 16 with the normal typeface.
         */
        public TextStyle() {
            this("#037BFF");
        }

        public TextStyle(int color, int textSize, Typeface typeface) {
            this.color = color;
            this.textSize = textSize;
            this.typeface = typeface;
        }

        public TextStyle(String color) {
            this(color, 16);
        }

        public TextStyle(String color, int textSize) {
            this(color, textSize, Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        public TextStyle(String color, int textSize, Typeface typeface) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
            // bad color fails here when the style is created, not later when the sheet is shown.
            this(Color.parseColor(color), textSize, typeface);
        }

        /**
         * The style is changed in place, so every item sharing this object, such as items that all
         * use the default item style, picks up the new typeface.
         */
        public void setTypeface(Typeface typeface) {
            this.typeface = typeface;
        }
    }
}
