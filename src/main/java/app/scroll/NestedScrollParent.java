/*
 * Stacks its children vertically and gives every child added through addView NestedLayoutParams.
 * Those params feed two checks: isSpecialChild reads the enable flag, and isChildActive reads
 * visibility and remaining scroll.
 */
package app.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical layout whose children may take part in nested scrolling, as their
 * NestedLayoutParams say.
 */
public class NestedScrollParent extends LinearLayout {

    /**
     * Fields start with nested scrolling on, ignoreActive off and no target id; the AttributeSet
     * constructor leaves them at these defaults, so XML cannot change them.
     */
    public static class NestedLayoutParams extends LinearLayout.LayoutParams {
        public boolean ignoreActive;
        public boolean isNestedScrollEnabled = true;
        public int layoutTargetId = View.NO_ID;

        public NestedLayoutParams(int width, int height) {
            super(width, height);
        }

        public NestedLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public NestedLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public NestedScrollParent(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * The child's place in drawing order.
     */
    public int getChildOrder(View child) {
        // indexOfChild gives -1 for a view that is not a child here.
        return indexOfChild(child);
    }

    /**
     * A child that takes part in nested scrolling.
     */
    public boolean isSpecialChild(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof NestedLayoutParams && ((NestedLayoutParams) lp).isNestedScrollEnabled;
    }

    /**
     * A child that is shown and can still scroll.
     */
    public boolean isChildActive(View child) {
        // canScrollVertically(1) asks about scrolling down and -1 about scrolling up. A visible
        // list at its top that can still scroll down counts as active, while a GONE or INVISIBLE
        // child never does.
        return child.getVisibility() == VISIBLE
                && (child.canScrollVertically(1) || child.canScrollVertically(-1));
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new NestedLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new NestedLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new NestedLayoutParams(lp);
    }

    /**
     * Returning false for other params makes addView convert them through
     * generateLayoutParams(ViewGroup.LayoutParams), so a converted child gets nested scrolling
     * enabled by default.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof NestedLayoutParams;
    }
}
