/*
 * Builds a translucent top bar for a video player with two rounded panels pinned to the left and
 * right edges: close, layout and expand icons sit on the left, and a speaker icon sits on the
 * right. applyLayout switches between a regular arrangement and a compact one, which hides the
 * expand and speaker icons and moves the layout icon into the right panel. applyState shows or
 * hides both panels. The state field keeps the first applyState choice, and showPanel(false) and
 * applyLayout(false) replay it. Each of these calls also replaces the bar's own layout params with
 * ones from createLayoutParams, so the bar's height and margins come from there.
 */
package app.video.player;

import android.content.Context;
import android.graphics.Outline;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ScreenUtils;
import app.ui.drawable.DrawableFactory;
import app.ui.widget2.RatioImageView;

public class PlayerControlBar extends FrameLayout {

    /**
     * Both panels get their icons in the constructor, but layoutIcon later moves between them, so
     * code that checks an icon's parent cannot assume it stays in one panel.
     */
    public LinearLayout leftPanel;
    public LinearLayout rightPanel;

    public RatioImageView closeIcon;
    public RatioImageView layoutIcon;
    public RatioImageView expandIcon;
    public RatioImageView speakerIcon;

    // 面板状态 -1未设置 0显示 1隐藏
    public int state = -1;

    public PlayerControlBar(Context context) {
        super(context);

        leftPanel = new LinearLayout(context);
        leftPanel.setBackgroundColor(0x7f000000);
        final float radius = ScreenUtils.dp2px(15);
        // Clipping to the outline is what rounds the corners. The provider reads the view's
        // current width and height when asked, so the 15dp rounded rectangle follows the panel's
        // size.
        leftPanel.setClipToOutline(true);
        leftPanel.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        leftPanel.setGravity(Gravity.CENTER_VERTICAL);
        // Each panel wraps its icons across and fills the bar's height; LEFT and RIGHT gravity pin
        // the two panels to opposite ends and leave the middle empty.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.LEFT;
        addView(leftPanel, layoutParams);

        rightPanel = new LinearLayout(context);
        rightPanel.setGravity(Gravity.CENTER);
        rightPanel.setBackgroundColor(0x7f000000);
        rightPanel.setClipToOutline(true);
        rightPanel.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.RIGHT;
        addView(rightPanel, layoutParams);

        // setPadding takes left, top, right, bottom. The two horizontal values are equal and so
        // are the two vertical ones, so each icon ends up with 15dp on both sides and 10dp above
        // and below.
        final int TOP_PADDING = ScreenUtils.dp2px(10);
        final int RIGHT_PADDING = ScreenUtils.dp2px(15);
        final int BOTTOM_PADDING = ScreenUtils.dp2px(10);
        final int LEFT_PADDING = ScreenUtils.dp2px(15);

        closeIcon = new RatioImageView(context);
        closeIcon.setRatio(1);
        closeIcon.setPadding(RIGHT_PADDING, BOTTOM_PADDING, LEFT_PADDING, TOP_PADDING);
        closeIcon.setImageDrawable(DrawableFactory.create("f7_xmark", 0xffffffff));
        // 所有图标共用同一个布局参数
        LinearLayout.LayoutParams iconParams = LayoutBuilder.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Insertion order gives closeIcon index 0, layoutIcon index 1 and expandIcon index 2,
        // which applyState relies on when it puts layoutIcon back. Since the params object is
        // shared, changing it for one icon changes it for all of them.
        leftPanel.addView(closeIcon, iconParams);

        layoutIcon = new RatioImageView(context);
        layoutIcon.setBackgroundColor(0x7f666666);
        layoutIcon.setRatio(1);
        layoutIcon.setPadding(RIGHT_PADDING, BOTTOM_PADDING, LEFT_PADDING, TOP_PADDING);
        layoutIcon.setImageDrawable(DrawableFactory.create("f7_rectangle_on_rectangle", 0xffffffff));
        leftPanel.addView(layoutIcon, iconParams);

        expandIcon = new RatioImageView(context);
        expandIcon.setBackgroundColor(0x7f666666);
        expandIcon.setRatio(1);
        expandIcon.setPadding(RIGHT_PADDING, BOTTOM_PADDING, LEFT_PADDING, TOP_PADDING);
        expandIcon.setImageDrawable(DrawableFactory.create("f7_rectangle_expand_vertical", 0xffffffff));
        leftPanel.addView(expandIcon, iconParams);

        speakerIcon = new RatioImageView(context);
        speakerIcon.setRatio(1);
        speakerIcon.setBackgroundColor(0x7f666666);
        speakerIcon.setPadding(RIGHT_PADDING, BOTTOM_PADDING, LEFT_PADDING, TOP_PADDING);
        speakerIcon.setImageDrawable(DrawableFactory.create("f7_speaker_2_fill", 0xffffffff));
        rightPanel.addView(speakerIcon, iconParams);


        // state is still -1 here, so applyLayout only stores the 45dp params and makes the panels
        // visible, without calling applyState. A parent that later adds the bar without params
        // picks up these stored ones.
        applyLayout(false);


    }

    public void setBatteryLevel(int level) {

    }

    public void setText(CharSequence text) {

    }

    /**
     * Showing always goes through applyState(false), which fixes state at 0 if nothing was
     * recorded yet. Hiding does not force the panels hidden: it replays the recorded state, so
     * with state 0 they stay visible and with -1 nothing happens.
     */
    public void showPanel(boolean show) {
        if (show) {
            applyState(false);
            closeIcon.setVisibility(VISIBLE);
        } else {
            switch (state) {
                case 1:
                    applyState(true);
                    break;
                case 0:
                    applyState(false);
                    break;
            }
        }
    }


    // 0:展开 1:关闭
    public void applyState(boolean v) {
        // state is written only while it is still -1, so the first applyState call decides it for
        // good; later calls change the views but never state.
        if (state == -1) {
            state = v ? 1 : 0;
        }
        // v true also selects the compact 30dp params; INVISIBLE keeps the hidden panels' space in
        // the layout.
        setLayoutParams(createLayoutParams(v));
        if (v) {
            leftPanel.setVisibility(INVISIBLE);
            rightPanel.setVisibility(INVISIBLE);
        } else {
            leftPanel.setVisibility(VISIBLE);
            rightPanel.setVisibility(VISIBLE);
            // Restores the regular 15dp side and 10dp vertical icon padding that applyLayout(true)
            // shrinks.
            final int TOP_PADDING = ScreenUtils.dp2px(10);
            final int RIGHT_PADDING = ScreenUtils.dp2px(15);
            final int BOTTOM_PADDING = ScreenUtils.dp2px(10);
            final int LEFT_PADDING = ScreenUtils.dp2px(15);
            closeIcon.setPadding(RIGHT_PADDING, BOTTOM_PADDING, LEFT_PADDING, TOP_PADDING);
            layoutIcon.setPadding(RIGHT_PADDING, BOTTOM_PADDING, LEFT_PADDING, TOP_PADDING);
            expandIcon.setVisibility(VISIBLE);
            speakerIcon.setVisibility(VISIBLE);

            // Undoes the move made by applyLayout(true). A view can have only one parent, so it is
            // removed first and then reinserted at index 1, between closeIcon and expandIcon;
            // addView with only an index reuses the icon's existing params.
            if (layoutIcon.getParent() == rightPanel) {
                rightPanel.removeView(layoutIcon);
                leftPanel.addView(layoutIcon, 1);
            }

        }
    }

    /**
     * small gives a 30dp-high bar with 5dp top and side margins. Otherwise the bar is 45dp high,
     * sits 50dp from the top and is inset 30dp on each side. Both span the parent's width at the
     * top, and each call returns a new object.
     */
    public final LayoutParams createLayoutParams(boolean small) {


        LayoutParams layoutParams;
        if (small) {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(30));
            layoutParams.gravity = Gravity.TOP;
            layoutParams.topMargin = ScreenUtils.dp2px(5);
            layoutParams.leftMargin = ScreenUtils.dp2px(5);
            layoutParams.rightMargin = ScreenUtils.dp2px(5);
        } else {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(45));
            layoutParams.gravity = Gravity.TOP;
            layoutParams.topMargin = ScreenUtils.dp2px(50);
            layoutParams.leftMargin = ScreenUtils.dp2px(30);
            layoutParams.rightMargin = ScreenUtils.dp2px(30);
        }

        return layoutParams;
    }

    /**
     * fullscreen true selects the small 30dp params. With fullscreen false and state 1,
     * applyState(true) runs after the visibility lines and overrides them: the panels end up
     * invisible and the params are replaced again by the small ones.
     */
    public void applyLayout(final boolean fullscreen) {
        LayoutParams layoutParams = createLayoutParams(fullscreen);
        setLayoutParams(layoutParams);

        leftPanel.setVisibility(VISIBLE);
        rightPanel.setVisibility(VISIBLE);
        if (fullscreen) {
            // Compact padding gives 10dp on each side and 5dp above and below.
            final int TOP_PADDING = ScreenUtils.dp2px(5);
            final int RIGHT_PADDING = ScreenUtils.dp2px(10);
            final int BOTTOM_PADDING = ScreenUtils.dp2px(5);
            final int LEFT_PADDING = ScreenUtils.dp2px(10);
            closeIcon.setPadding(RIGHT_PADDING, BOTTOM_PADDING, LEFT_PADDING, TOP_PADDING);
            layoutIcon.setPadding(RIGHT_PADDING, BOTTOM_PADDING, LEFT_PADDING, TOP_PADDING);
            // GONE rather than INVISIBLE, so the hidden icons give up their width and the left
            // panel shrinks to the close icon alone.
            expandIcon.setVisibility(GONE);
            speakerIcon.setVisibility(GONE);

            if (layoutIcon.getParent() == leftPanel) {
                leftPanel.removeView(layoutIcon);
                // It is appended after speakerIcon, which is GONE, so it is the only visible icon
                // in the right panel.
                rightPanel.addView(layoutIcon);
            }
            closeIcon.setVisibility(VISIBLE);
        } else {
            switch (state) {
                case 1:
                    applyState(true);
                    break;
                case 0:
                    applyState(false);
                    break;
            }
        }
    }

    public void setPortrait(boolean isPortrait) {

    }

    public void setFullScreen(boolean isFullScreen) {

    }


}
