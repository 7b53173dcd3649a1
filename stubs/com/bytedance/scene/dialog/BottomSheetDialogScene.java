package com.bytedance.scene.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in of the app's fork of the scene library (not served here): a dialog scene whose content
 * sits at the bottom of a full-size frame, at most peekHeight tall when one is set.
 */
public abstract class BottomSheetDialogScene extends DialogScene {
    public View content;
    public int peekHeight = -1;

    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        content = onCreateContentView(inflater, frame, savedInstanceState);
        frame.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return frame;
    }

    public void setPeekHeight(int height) {
        peekHeight = height;
    }

    /**
     * Gives the content its height: the peek height when one is set.
     */
    public void layoutContent() {
        if (content != null && peekHeight > 0) {
            content.getLayoutParams().height = peekHeight;
            content.requestLayout();
        }
    }
}
