/*
 * A vertical LinearLayout that stores a list position and a total count, and puts every child
 * removed from it into a weak-reference pool. It registers itself as its own hierarchy-change
 * listener to catch those removals.
 */
package com.raltarel.page.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.netcache.asset.ScreenUtils;
import app.widget.WeakRefPool;

public class VerticalCommentLayout extends LinearLayout implements ViewGroup.OnHierarchyChangeListener {

    public WeakRefPool<View> recycler;
    public int position;
    public int totalCount = 0;

    public VerticalCommentLayout(Context context) {
        super(context);
        init();
    }

    public VerticalCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalCommentLayout(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void onChildViewAdded(View parent, View child) {

    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // init creates recycler before registering this listener, so it is never null when a
        // removal arrives.
        recycler.add(child);
    }

    public void setOnCommentItemClickListener(OnCommentItemClickListener l) {
    }

    public void setTotalCount(int count) {
        // position and totalCount are only stored and returned; no code in this class reads them.
        totalCount = count;
    }

    public int getPosition() {
        return position;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setPosition(int i) {
        position = i;
    }

    public final void init() {
        setOrientation(VERTICAL);
        ScreenUtils.dp2px(2);
        recycler = new WeakRefPool<View>();
        setOnHierarchyChangeListener(this);
    }

    public interface OnCommentItemClickListener {
    }

}
