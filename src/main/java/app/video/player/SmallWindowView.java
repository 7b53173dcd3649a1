/*
 * Builds a vertical pair of icon views, a camera icon and an angled-rectangles icon, pinned to the
 * bottom-right of a FrameLayout parent, and shows or hides them as playback state changes.
 * windowMode keeps the first state passed to applyVisibility. updateVisibility(false) and
 * restoreState(false) return to that first state.
 */
package app.video.player;

import android.content.Context;
import android.graphics.Outline;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.netcache.asset.ScreenUtils;
import app.ui.drawable.DrawableFactory;
import app.ui.widget2.RatioImageView;

public class SmallWindowView extends LinearLayout {

    public RatioImageView cameraView;
    public RatioImageView rectangleView;

    public SmallWindowView(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        // Both outline providers below capture radius. It is a float so it can go straight into
        // setRoundRect.
        final float radius = ScreenUtils.dp2px(15);
        final int px15 = ScreenUtils.dp2px(15);
        final int px10 = ScreenUtils.dp2px(10);

        cameraView = new RatioImageView(context);
        cameraView.setBackgroundColor(0x7f666666);
        cameraView.setRatio(1.0f);
        cameraView.setPadding(px15, px10, px15, px10);
        cameraView.setClipToOutline(true);
        // The outline is computed from the view's current width and height each time it is
        // requested, so the corners follow any size change. With clipToOutline set, the background
        // and the icon are clipped to the rounded shape.
        cameraView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        cameraView.setImageDrawable(DrawableFactory.create("f7_camera", 0xFFFFFFFF));
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, ScreenUtils.dp2px(45));
        addView(cameraView, lp1);

        rectangleView = new RatioImageView(context);
        rectangleView.setBackgroundColor(0x7f666666);
        rectangleView.setRatio(1.0f);
        rectangleView.setPadding(px15, px10, px15, px10);
        rectangleView.setClipToOutline(true);
        rectangleView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        rectangleView.setImageDrawable(DrawableFactory.create("f7_rectangle_on_rectangle_angled", 0xFFFFFFFF));
        lp1.topMargin = ScreenUtils.dp2px(15);
        addView(rectangleView, lp1);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = ScreenUtils.dp2px(30);
        layoutParams.bottomMargin = ScreenUtils.dp2px(150);
        // Pins the column to the parent's bottom-right corner, 30 dp from the right and 150 dp
        // from the bottom.
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;

        setLayoutParams(layoutParams);
        // windowMode is still -1 here, so this call changes nothing and both icons start visible.
        updateVisibility(false);
    }

    public void setFullScreen(boolean isFullScreen) {
    }

    public void setPortrait(boolean isPortrait) {
    }

    public void setText(CharSequence content) {
    }

    public int windowMode = -1; // -1: 未设置; 0: 显示按钮; 1: 隐藏按钮

    public void restoreState(boolean resetVisibility) {
        if (resetVisibility) {
            applyVisibility(false);
        } else {
            if (windowMode == 1) {
                applyVisibility(true);
            } else if (windowMode == 0) {
                applyVisibility(false);
            }
        }
    }

    public void applyVisibility(boolean isPlaying) {
        // Only the first call records a mode; later calls change visibility but leave windowMode
        // alone. Example: applyVisibility(true) then applyVisibility(false) shows the icons, yet
        // windowMode stays 1, so a later updateVisibility(false) hides them again.
        if(windowMode == -1) {
            windowMode = isPlaying ? 1 : 0;
        }

        if(isPlaying) {
            // INVISIBLE rather than GONE keeps the icons' space, so the column does not shift when
            // they reappear.
            cameraView.setVisibility(INVISIBLE);
            rectangleView.setVisibility(INVISIBLE);
        } else {
            cameraView.setVisibility(VISIBLE);
            rectangleView.setVisibility(VISIBLE);
        }
    }

    public void updateVisibility(boolean isPlaying) {
        // Passing true hides both icons without touching windowMode. Passing false restores the
        // recorded state, and does nothing while windowMode is -1.
        if(isPlaying) {
            cameraView.setVisibility(INVISIBLE);
            rectangleView.setVisibility(INVISIBLE);
        } else {
            if (windowMode == 1) {
                applyVisibility(true);
            } else if (windowMode == 0) {
                applyVisibility(false);
            }
        }
    }
}
