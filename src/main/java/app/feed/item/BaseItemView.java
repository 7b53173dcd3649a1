/*
 * Serves as the base for template-built card views: a ConstraintLayout that implements the
 * CardItem callbacks as no-ops, keeps the ViewItem it was built from, and stores the Panel passed
 * to bind so getData can return it. The constructor hands the ViewItem to setDefaultStyle before
 * anything reads it, so subclasses can fill defaults into it in place. addView rewrites each
 * child's layout params as ConstraintLayout params.
 */
package app.feed.item;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;

import app.cell.helper.CardItem;
import app.feed.Panel;
import app.model.template.ViewItem;

import org.json.JSONObject;

public abstract class BaseItemView extends ConstraintLayout implements CardItem {

    public Panel data;
    public final ViewItem style;

    public BaseItemView(Context context, ViewItem o) {
        super(context);

        // This runs inside the super constructor chain, before any subclass field initializer, so
        // an override may only work on the ViewItem argument and not on subclass fields.
        setDefaultStyle(o);
        this.style = o;
        if (style.o_id != null) {
            // The id is the absolute value of the string hash, so equal o_id strings always give
            // equal ids.
            setId(Math.abs(style.o_id.hashCode()));
        }
    }

    public void setDefaultStyle(ViewItem o) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void bind(Panel item, int position, JSONObject cursor) {
        getClass().getSimpleName();
        this.data = item;
    }

    // converts foreign layout params to ConstraintLayout params, keeping the margins
    @Override
    public void addView(View view, int index) {
        ViewGroup.LayoutParams childLayoutParams = view.getLayoutParams();
        // A child without params goes straight in, and ViewGroup then supplies default params for
        // it.
        if (childLayoutParams == null) {
            super.addView(view, index);
            return;
        }

        if (childLayoutParams instanceof ConstraintLayout.LayoutParams) {
            super.addView(view, index);
            return;
        }

        ConstraintLayout.LayoutParams layoutParams = null;
        if (childLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            // Built from plain LayoutParams, this carries only width and height, so the four
            // margins are copied by hand below.
            layoutParams = new ConstraintLayout.LayoutParams(childLayoutParams);

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) childLayoutParams;
            layoutParams.leftMargin = marginLayoutParams.leftMargin;
            layoutParams.rightMargin = marginLayoutParams.rightMargin;
            layoutParams.topMargin = marginLayoutParams.topMargin;
            layoutParams.bottomMargin = marginLayoutParams.bottomMargin;

        } else {
            layoutParams = new ConstraintLayout.LayoutParams(childLayoutParams);
        }
        view.setLayoutParams(layoutParams);
        super.addView(view, index);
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
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int expectedWidth = getWidth();
        final int expectedHeight = getHeight();
    }
}
