/*
 * Turns window options held in public fields into window attributes keyed on gravity. onCreate
 * installs a supplied view, or else a layout id. onStart runs applyBackground, then applyLayout,
 * which commits the attributes, then applyAnimation. Unset options are marked by sentinels (width
 * and height 0, layoutRes -1, dimAmount -1) and get per-gravity or window defaults instead.
 * Options changed between shows take effect at the next onStart, but the content is read only by
 * onCreate.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.netcache.asset.WindowUtils;
import app.resource.DrawableIds;
import app.res2.LayoutIds;
import app.res2.StyleIds;

/**
 * Dialog whose gravity chooses its background, animation and default size. The content is set in
 * onCreate; the window settings are applied at each show, so they are set before show().
 */
public class BottomDialog extends Dialog {

    /**
     * Used when no content view is given and layoutRes is 0 or below, as with its initial -1.
     */
    public static final int DEFAULT_LAYOUT = LayoutIds.layout_dialog_default;

    public int layoutRes = -1;
    public float dimAmount = -1f;
    public int gravity = Gravity.BOTTOM;
    public Drawable background;
    public View contentView;
    /**
     * When false, and no explicit background is set, one neutral drawable replaces the per-gravity
     * ones.
     */
    public boolean useGravityBackground = true;
    /**
     * 0 means unset, so resolveWidth and resolveHeight fall back to the per-gravity default; a
     * size of exactly 0 pixels can't be requested.
     */
    public int width = 0;
    public int height = 0;

    public BottomDialog(Context context) {
        super(context);
    }

    public void setCustomView(View view) {
        this.contentView = view;
    }

    public View getCustomView() {
        return contentView;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * Returns width unless it is 0. For example, width 0 with def WRAP_CONTENT yields
     * WRAP_CONTENT, and width 300 yields 300. Negative constants such as MATCH_PARENT are nonzero,
     * so they count as explicit.
     */
    public final int resolveWidth(int def) {
        return width != 0 ? width : def;
    }

    public final int resolveHeight(int def) {
        return height != 0 ? height : def;
    }

    public final int resolveLayout() {
        return layoutRes > 0 ? layoutRes : DEFAULT_LAYOUT;
    }



    public void setHeight(int height) {
        this.height = height;
    }

    public int getGravity() {
        return this.gravity;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Dialog calls onCreate once, before the first show, so the content chosen here stays even if
     * contentView changes later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContent();
    }

    @Override
    public void onStart() {
        super.onStart();
        applyWindow();
    }

    public final void setupContent() {
        if (contentView != null) {
            setContentView(contentView);
        } else {
            setContentView(resolveLayout());
        }
    }

    /**
     * Returns quietly when there is no window. The params object is edited in place and committed
     * inside applyLayout.
     */
    public final void applyWindow() {
        Window window = getWindow();
        if (window == null) return;

        WindowManager.LayoutParams params = window.getAttributes();

        params.gravity = gravity;

        applyBackground(window);
        applyLayout(window, params);
        applyAnimation(window);
    }

    /**
     * An explicit background drawable wins and skips the gravity lookup entirely.
     */
    public final void applyBackground(Window window) {
        if (background != null) {
            window.setBackgroundDrawable(background);
            return;
        }

        if (useGravityBackground) {

            // Cases match the exact gravity value, so combined values such as
            // BOTTOM|CENTER_HORIZONTAL, and FILL, take the default bottom drawable.
            switch (gravity) {
                case Gravity.LEFT:
                    window.setBackgroundDrawableResource(DrawableIds.background_left);
                    break;

                case Gravity.RIGHT:
                    window.setBackgroundDrawableResource(DrawableIds.background_right);
                    break;

                case Gravity.TOP:
                    window.setBackgroundDrawableResource(DrawableIds.background_top);
                    break;

                case Gravity.CENTER:
                    window.setBackgroundDrawableResource(DrawableIds.background_center);

                    break;
                // bottom
                default:
                    window.setBackgroundDrawableResource(DrawableIds.background_bottom);
                    break;

            }

        } else {
            window.setBackgroundDrawableResource(DrawableIds.background_normal);
        }
    }

    /**
     * Uses exact matches as in applyBackground, so anything unmatched, FILL included, gets the
     * bottom animation. CENTER returns early and keeps the window's current animation.
     */
    public final void applyAnimation(Window window) {

        int anim;

        switch (gravity) {

            case Gravity.LEFT:
                anim = StyleIds.LeftDialogAnimation;
                break;

            case Gravity.RIGHT:
                anim = StyleIds.RightDialogAnimation;
                break;

            case Gravity.TOP:
                anim = StyleIds.TopDialogAnimation;
                break;

            case Gravity.CENTER:
                return;

            default:
                anim = StyleIds.BottomDialogAnimation;
                break;
        }

        window.setWindowAnimations(anim);
    }

    /**
     * Defaults hug the chosen side: LEFT/RIGHT wrap width and fill height, TOP/BOTTOM fill width
     * and wrap height, FILL fills both, and anything else wraps both. Explicit sizes replace
     * either default; for example, BOTTOM with height 400 gives MATCH_PARENT by 400.
     */
    public final void applyLayout(Window window, WindowManager.LayoutParams params) {

        params.gravity = gravity;

        switch (gravity) {

            // left/right
            case Gravity.LEFT:
            case Gravity.RIGHT:

                params.width = resolveWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

                params.height = resolveHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                break;


            // top/bottom
            case Gravity.TOP:
            case Gravity.BOTTOM:

                params.width = resolveWidth(ViewGroup.LayoutParams.MATCH_PARENT);

                params.height = resolveHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                break;

            // FILL also lays the window out behind the status bar, by adding
            // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN to the decor view's current flags and calling the
            // WindowUtils helpers.
            case Gravity.FILL:
                params.width = resolveWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                params.height = resolveHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                window.getDecorView().setSystemUiVisibility(
                        getWindow().getDecorView().getSystemUiVisibility()
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                WindowUtils.setTransparentStatusBar(window);
                WindowUtils.setCutoutMode(window, 1);
                break;
            // center

            default:

                params.width = resolveWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

                params.height = resolveHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                break;
        }

        // -1 leaves the window's own dim amount unchanged.
        if (dimAmount != -1f) {
            params.dimAmount = dimAmount;
        }

        window.setAttributes(params);
    }
}
