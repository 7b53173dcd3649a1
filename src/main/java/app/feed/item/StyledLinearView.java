/*
 * Base LinearLayout for template-driven cells. It keeps the template as style, turns the
 * template's o_id into a view id, and calls the overridable setStyle hook from its constructor, so
 * subclasses configure themselves during construction. bind records the panel that getData
 * returns; the other lifecycle callbacks do nothing. findViewByName reverses the id scheme to
 * locate named descendants.
 */
package app.feed.item;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.cell.helper.CardItem;
import app.feed.Panel;
import app.model.template.ViewItem;

import org.json.JSONObject;

public abstract class StyledLinearView extends LinearLayout implements CardItem {
    public final ViewItem style;
    public Panel data;



    public StyledLinearView(Context context) {
        super(context);
        // Without a template an empty ViewItem is used, and setStyle is not called.
        style = new ViewItem();
    }

    public StyledLinearView(Context context, ViewItem template) {
        super(context);
        this.style = template;
        if(this.style.o_id != null) {
            this.setId(Math.abs(this.style.o_id.hashCode()));
        }
        // This runs before subclass field initializers. An override may only write fields that
        // have no initializer; any field with an initializer is reset once the subclass
        // constructor continues.
        setStyle(template);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void bind(Panel t, int index, JSONObject data) {
        String clsName = this.getClass().getSimpleName();
        this.data = t;
    }

    public void setStyle(ViewItem t) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onViewCreated() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public Panel getData() {
        return data;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    // Below API 24, plain margin params are converted to LinearLayout params before adding.
    @Override
    public void addView(View child, int index) {
        // ViewGroup.addView(View) forwards here with index -1, so plain addView calls from
        // subclasses pass through this check. Copying from MarginLayoutParams keeps the child's
        // margins.
        if (Build.VERSION.SDK_INT < 24) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (!(params instanceof LayoutParams) && params instanceof MarginLayoutParams) {
                LayoutParams p = new LayoutParams((MarginLayoutParams) params);
                super.addView(child, index, p);
                return;
            }
        }
        super.addView(child, index);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public <T extends View> T findViewByName(String name) {
        if(name == null || name.length() == 0) {
            return null;
        }
        // Uses the same hash as the constructors: a child created from a template whose o_id is
        // "x" is found with name "x". A null or empty name returns null without searching.
        return findViewById(Math.abs(name.hashCode()));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getWidth();
        int h = getHeight();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

}
