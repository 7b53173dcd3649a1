/*
 * Abstract CoordinatorLayout base for template-driven card cells. The constructor keeps the
 * template, derives a view id from its o_id and hands the template to the overridable setStyle
 * hook. bind stores the Panel that getData returns and that onClick checks. Key lookups depend on
 * children having ids made the same way, as the absolute hashCode of a string key. The lifecycle
 * methods are empty hooks for subclasses to override.
 */
package app.feed.item;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.common.ResultCallback;
import app.feed.Panel;
import app.model.template.ViewItem;

public abstract class BaseItemLayout extends CoordinatorLayout implements CardItem, View.OnClickListener {

    public final ViewItem style;
    public Panel data;

    public ResultCallback callback;

    public void onCreate() {
    }

    public BaseItemLayout(Context context, ViewItem item) {
        super(context);
        style = item;

        if(item.o_id != null) {
            // This id formula matches findViewByKey, so a child whose template o_id is "x" can
            // later be found with findViewByKey("x").
            setId(Math.abs(item.o_id.hashCode()));
        }

        // setStyle is called from this constructor, so a subclass override runs before that
        // subclass's own field initialisers and constructor body.
        setStyle(item);
    }

    @Override
    public void bind(Panel dataBinding, int panelType, JSONObject options) {
        String className = getClass().getName();
        // The stored panel is what getData returns and what onClick requires before it opens
        // anything.
        data = dataBinding;
    }

    /**
     * 获取子View
     * @param name 元素键
     * @return {@link CardItem}
     */
    public CardItem getChildByName(String name) {
        View view = findViewByKey(name);
        // Returns null both when no view carries the key's id and when the view found does not
        // implement CardItem.
        return view instanceof CardItem ? (CardItem) view : null;
    }

    /**
     * 获取子View
     * @param key 元素键
     * @return {@link View}
     */
    public <T extends View> T findViewByKey(String key) {
        // A null or empty key returns null without searching. Because the cast is unchecked, a
        // wrong T surfaces as a ClassCastException at the caller's assignment.
        return key == null || key.length() == 0 ? null : (T) findViewById(Math.abs(key.hashCode()));
    }

    public void onDestroy() {
    }

    public void onViewCreated() {
    }

    public void onPause() {
    }

    @Override
    public CoordinatorLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Converts any incoming params so every child of this layout carries CoordinatorLayout
        // params.
        if(p instanceof CoordinatorLayout.LayoutParams) {
            return new CoordinatorLayout.LayoutParams((CoordinatorLayout.LayoutParams) p);
        } else if(p instanceof FrameLayout.LayoutParams) {
            // The margin-copying constructor does not carry over FrameLayout gravity, so gravity
            // is copied by hand on the next line.
            CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams((MarginLayoutParams) p);
            lp.gravity = ((FrameLayout.LayoutParams) p).gravity;
            return lp;
        } else {
            // Other margin params keep their margins. Plain params keep only width and height.
            return p instanceof android.view.ViewGroup.MarginLayoutParams ?
                    new CoordinatorLayout.LayoutParams((MarginLayoutParams) p)
                    : new CoordinatorLayout.LayoutParams(p);
        }
    }

    public Panel getData() {
        return data;
    }

    public void onResume(){

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before the first bind do nothing.
        if(data != null) {
            CellHelper.openCellItem(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getWidth();
        int height = getHeight();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void setStyle(ViewItem style) {
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }
}
