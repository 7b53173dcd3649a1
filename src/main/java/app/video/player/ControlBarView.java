/*
 * Builds a video control bar entirely in code. It has a seek bar, a time row with current time,
 * speed label and duration, and a button row with a tv icon, rewind, play, forward, more and
 * viewfinder buttons. Callers reach the child views through the public fields and switch the bar
 * between normal, full-screen and small-window appearances. applyLayout records the chosen mode in
 * displayMode, and restoreState(false) and setSmallWindowMode(false) replay that record, so they
 * only change the layout once applyLayout has run. Each mode switch removes and re-adds
 * controlsLayout to place it at the top or the bottom of the column.
 */
package app.video.player;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.netcache.asset.BackgroundStyleParser;
import app.netcache.asset.DrawableUtils;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ScreenUtils;
import app.res3.DrawableIds;
import app.ui.drawable.DrawableFactory;

import java.lang.reflect.Field;

public class ControlBarView extends LinearLayout {

    public ImageView tvIcon;
    public ImageView playButton;
    public ImageView rewindButton;
    public ImageView forwardButton;
    public ImageView moreButton;
    public ImageView viewfinderButton;
    public LinearLayout controlsLayout;
    public FrameLayout timeLayout;
    public TextView currentTimeView;
    public TextView durationView;
    public SeekBar seekBar;
    public TextView speedText;

    /**
     * Children are added top to bottom as seek bar, time row and button row. The background and
     * padding set here are replaced as soon as applyLayout runs.
     */
    public ControlBarView(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        setBackground(DrawableUtils.createRoundRect(0x7f666666, ScreenUtils.dp2px(15)));
        int px15 = ScreenUtils.dp2px(15);
        setPadding(px15, 0, px15, 0);

        int px3 = ScreenUtils.dp2px(3);
        seekBar = new SeekBar(context);
        // SDK 29 and later have setMaxHeight. On older releases the track height field is set by
        // reflection, two levels up the class chain from SeekBar, and any failure is ignored, so
        // the bar keeps its default height.
        if(Build.VERSION.SDK_INT > 28) {
            seekBar.setMaxHeight(ScreenUtils.dp2px(5));
        } else {
            try {  // 通过反射修改mMaxHeight
                Field field = seekBar.getClass().getSuperclass().getSuperclass().getDeclaredField("mMaxHeight");
                field.setAccessible(true);
                field.set(seekBar, ScreenUtils.dp2px(5));
            } catch(Exception ex) {
            }
        }
        seekBar.setPadding(px3, 0, px3, 0);
        seekBar.setBackgroundResource(0);//去除系统Seekbar背景
        // With a maximum of 100, each progress step is one percent of the track; a progress of 25
        // puts the thumb a quarter of the way along.
        seekBar.setMax(100);
        seekBar.setProgressDrawable(getResources().getDrawable(DrawableIds.araapp_video_bottom_seek_progress));
        seekBar.setThumb(getResources().getDrawable(DrawableIds.araapp_video_bottom_seek_thumb));
        seekBar.setThumbOffset(ScreenUtils.dp2px(2));
        LayoutParams seekParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        seekParams.bottomMargin = ScreenUtils.dp2px(2);
        this.addView(seekBar, seekParams);

        // 时间行: 当前时间 / 倍速 / 总时长
        timeLayout = new FrameLayout(getContext());
        LayoutParams timeParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        timeParams.bottomMargin = ScreenUtils.dp2px(5);
        addView(timeLayout, timeParams);
        {
            currentTimeView = new TextView(context);
            currentTimeView.setText("00:00");
            currentTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            currentTimeView.setIncludeFontPadding(false);
            currentTimeView.setTextColor(0xFFFFFFFF);
            FrameLayout.LayoutParams currentTimeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // The three time-row views share one FrameLayout and are placed only by gravity:
            // current time at the left edge, speed label centred, duration at the right edge.
            currentTimeParams.gravity = Gravity.LEFT;
            timeLayout.addView(currentTimeView, currentTimeParams);

            // speedText
            FrameLayout.LayoutParams speedTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    ScreenUtils.dp2px(16));
            speedTextParams.gravity = Gravity.CENTER;
            speedText = new TextView(context);
            // speedText starts with no text. Its 28 dp minimum width and fixed 16 dp height keep
            // the bordered box the same size for short labels.
            speedText.setMinWidth(ScreenUtils.dp2px(28));
            speedText.setBackground(BackgroundStyleParser.parseBackground("border(#ffffff) radius(1)", ScreenUtils.dp2px(1)));
            speedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            speedText.setIncludeFontPadding(false);
            speedText.setTextColor(0xFFFFFFFF);
            speedText.setGravity(Gravity.CENTER);
            int px2 = ScreenUtils.dp2px(2);
            speedText.setPadding(px2, 0, px2, 0);
            timeLayout.addView(speedText, speedTextParams);

            durationView = new TextView(context);
            durationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            durationView.setIncludeFontPadding(false);
            durationView.setText("00:00");
            durationView.setTextColor(0xFFFFFFFF);
            FrameLayout.LayoutParams durationParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            durationParams.gravity = Gravity.RIGHT;
            durationParams.setMargins(0, 0, 0, 0);
            timeLayout.addView(durationView, durationParams);
        }

        // 底部行: tv [快退 播放 快进] 更多 全屏
        controlsLayout = new LinearLayout(getContext());
        controlsLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(controlsLayout, rowParams);

        // 01. tv icon
        tvIcon = new ImageView(context);
        tvIcon.setImageDrawable(DrawableFactory.create("f7_tv", 0xFFFFFFFF));
        LayoutParams lp024 = new LayoutParams(ScreenUtils.dp2px(24), ScreenUtils.dp2px(24));
        controlsLayout.addView(tvIcon, lp024);

        // 02. middle
        LinearLayout middleLayout = new LinearLayout(context);
        middleLayout.setGravity(Gravity.CENTER);
        LayoutBuilder middleParams = new LayoutBuilder(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // With weight 1, the middle group takes all the width left over by the fixed 24 dp tv,
        // more and viewfinder buttons, so rewind, play and forward stay centred between them.
        middleParams.setWeight(1);
        controlsLayout.addView(middleLayout, middleParams.buildLinearParams());
        {
            // 02-01. rewind btn
            rewindButton = new ImageView(context);
            rewindButton.setImageDrawable(DrawableFactory.create("f7_gobackward_15", 0xFFFFFFFF));
            LayoutParams lp024Rewind = LayoutBuilder.linearParams(ScreenUtils.dp2px(24), ScreenUtils.dp2px(24));
            lp024Rewind.leftMargin = ScreenUtils.dp2px(15);
            lp024Rewind.rightMargin = ScreenUtils.dp2px(15);
            middleLayout.addView(rewindButton, lp024Rewind);

            // 02-02. play btn
            playButton = new ImageView(context);
            playButton.setImageDrawable(DrawableFactory.create("f7_play_fill", 0xFFFFFFFF));
            LayoutParams lp034 = LayoutBuilder.linearParams(ScreenUtils.dp2px(34), ScreenUtils.dp2px(34));
            lp034.leftMargin = ScreenUtils.dp2px(15);
            lp034.rightMargin = ScreenUtils.dp2px(15);
            middleLayout.addView(playButton, lp034);

            // 02-03. forward btn
            forwardButton = new ImageView(context);
            forwardButton.setImageDrawable(DrawableFactory.create("f7_goforward_15", 0xFFFFFFFF));
            // The forward button reuses the rewind button's params object, so both are 24 dp with
            // 15 dp side margins, and any later change to lp024Rewind affects both.
            middleLayout.addView(forwardButton, lp024Rewind);
        }

        // 03. more btn
        moreButton = new ImageView(context);
        moreButton.setImageDrawable(DrawableFactory.create("f7_ellipsis", 0xFFFFFFFF));
        controlsLayout.addView(moreButton, LayoutBuilder.linearParams(ScreenUtils.dp2px(24), ScreenUtils.dp2px(24)));

        // 04. viewfinder btn(full screen btn)
        viewfinderButton = new ImageView(context);
        viewfinderButton.setImageDrawable(DrawableFactory.create("f7_viewfinder", 0xFFFFFFFF));
        // The viewfinder starts hidden; only applyLayout(true) makes it visible.
        viewfinderButton.setVisibility(GONE);
        controlsLayout.addView(viewfinderButton, LayoutBuilder.linearParams(ScreenUtils.dp2px(24), ScreenUtils.dp2px(24)));

        // displayMode is still -1 here, because field initializers run before this body. So this
        // call only sets the bottom-pinned 30 dp-margin params and hides the viewfinder; neither
        // applyLayout branch runs.
        setSmallWindowMode(false);
    }

    /**
     * With resetLayout true, the normal layout is forced, which also sets displayMode to 0.
     * Otherwise the recorded mode is reapplied, and nothing happens while displayMode is -1.
     */
    public void restoreState(boolean resetLayout) {
        if(resetLayout) {
            applyLayout(false);
        } else {
            if (displayMode == 1) {
                applyLayout(true);
            } else if(displayMode == 0) {
                applyLayout(false);
            }
        }
    }

    public void applyLayout(boolean isFullscreen) {
        // Every call records the mode, so leaving the small window returns to the latest layout.
        displayMode = isFullscreen ? 1 : 0;
        FrameLayout.LayoutParams layoutParams = createLayoutParams(isFullscreen);
        this.setLayoutParams(layoutParams);
        // In full screen, the tv icon and time row stay visible, the more button gives way to the
        // viewfinder button, and a top-to-bottom gradient replaces the rounded background.
        if(isFullscreen) {
            int globalPadding = ScreenUtils.dp2px(10);
            setPadding(globalPadding, 0, globalPadding, 0);
            tvIcon.setVisibility(VISIBLE);
            moreButton.setVisibility(GONE);
            timeLayout.setVisibility(VISIBLE);
            setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0x00000000, 0x7f000000}));
            // Re-adding with no index appends controlsLayout after the seek bar and time row,
            // which undoes the top position that small-window mode gives it.
            removeView(controlsLayout);
            controlsLayout.setPadding(20, 0, 20, ScreenUtils.dp2px(5));
            addView(controlsLayout);
            viewfinderButton.setVisibility(VISIBLE);
        } else {
            int px15 = ScreenUtils.dp2px(15);
            int px10 = ScreenUtils.dp2px(10);
            setPadding(px15, px10, px15, px10);
            tvIcon.setVisibility(VISIBLE);
            moreButton.setVisibility(VISIBLE);
            timeLayout.setVisibility(VISIBLE);
            setBackground(DrawableUtils.createRoundRect(0x7f666666, ScreenUtils.dp2px(15)));
            removeView(controlsLayout);
            controlsLayout.setPadding(0, 0, 0, 0);
            addView(controlsLayout);
            viewfinderButton.setVisibility(GONE);
        }
    }

    /**
     * Full screen gives a full-width bar with no margins; otherwise the bar keeps 30 dp from the
     * left, right and bottom edges. Both variants use bottom gravity.
     */
    public final FrameLayout.LayoutParams createLayoutParams(boolean isFullscreen) {
        FrameLayout.LayoutParams layoutParams;
        if(isFullscreen) {
            layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = 0;
        } else {
            layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = ScreenUtils.dp2px(30);
            layoutParams.rightMargin = ScreenUtils.dp2px(30);
            layoutParams.bottomMargin = ScreenUtils.dp2px(30);
        }
        layoutParams.gravity = Gravity.BOTTOM;
        return layoutParams;
    }

    /**
     * Only applyLayout writes this field. restoreState and setSmallWindowMode read it to replay
     * the last normal or full-screen layout.
     */
    public int displayMode = -1; // -1: 未设置; 0: 非全屏; 1: 全屏

    public void setSmallWindowMode(boolean isSmallWindow) {
        // isSmallWindow is passed as the full-screen flag, so the small window gets the
        // full-width, zero-margin params.
        FrameLayout.LayoutParams layoutParams = createLayoutParams(isSmallWindow);
        this.setLayoutParams(layoutParams);
        // 都不显示全屏控制按钮
        viewfinderButton.setVisibility(GONE);
        if(isSmallWindow) {
            int globalPadding = ScreenUtils.dp2px(10);
            setPadding(globalPadding, 0, globalPadding, 0);
            tvIcon.setVisibility(GONE);
            moreButton.setVisibility(GONE);
            timeLayout.setVisibility(GONE);
            setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0x00000000, 0x7f000000}));
            removeView(controlsLayout);
            controlsLayout.setPadding(0, 0, 0, ScreenUtils.dp2px(5));
            // Index 0 moves the button row above the seek bar. With the tv icon, more button, time
            // row and viewfinder hidden, only rewind, play, forward and the seek bar remain.
            addView(controlsLayout, 0);
        } else {
            // Leaving small-window mode leaves displayMode unchanged and replays the last
            // applyLayout call. If applyLayout has never run, the small-window visibility and
            // order stay in place.
            if(displayMode == 1) {
                applyLayout(true);
            } else if(displayMode == 0) {
                applyLayout(false);
            }
        }
    }
}
