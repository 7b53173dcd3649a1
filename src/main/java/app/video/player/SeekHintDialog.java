/*
 * Shows a centered overlay with an icon and a line of text, without a progress bar, to announce a
 * seek offset or a playback speed. The layout and window setup match the progress dialog: a
 * translucent rounded panel that sizes to its content, does not take focus and lets outside
 * touches pass through. Unlike that dialog, showSpeedHint and showSeekHint never call show(), so
 * the caller has to open it first, for example with showDialog.
 */
package app.video.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import app.netcache.asset.ScreenUtils;
import app.netcache.asset.DrawableUtils;
import app.res3.AppStyles;
import app.ui.drawable.DrawableFactory;

public class SeekHintDialog extends Dialog {
    public ImageView iconView;
    public TextView messageView;

    public Drawable forwardIcon;
    public Drawable backwardIcon;

    public SeekHintDialog(Context context) {
        this(context, AppStyles.araapp_video_style_dialog_progress);
    }

    public SeekHintDialog(Context context, int theme) {
        super(context, theme);

        LinearLayout layout = new LinearLayout(context);
        int padding = ScreenUtils.dp2px(15);
        layout.setPadding(padding, padding, padding, padding);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackground(DrawableUtils.createRoundRect(0x7f000000, padding));
        layout.setLayoutParams(new LayoutParams(-2, -2));

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams layoutParams = new LayoutParams(ScreenUtils.dp2px(24), ScreenUtils.dp2px(24));
        iconView.setLayoutParams(layoutParams);
        layout.addView(iconView);

        messageView = new TextView(context);
        messageView.setTextColor(0xffffffff);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        layoutParams = new LayoutParams(ScreenUtils.dp2px(150), -2);
        layoutParams.topMargin = ScreenUtils.dp2px(8);
        layout.addView(messageView, layoutParams);

        setContentView(layout);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setLayout(-2, -2);
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        windowLayoutParams.gravity = Gravity.CENTER;
        window.setAttributes(windowLayoutParams);
    }


    public static SeekHintDialog showDialog(Context context) {
        SeekHintDialog dialog = new SeekHintDialog(context);
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setLayout(-2, -2);
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        windowLayoutParams.gravity = Gravity.CENTER;
        window.setAttributes(windowLayoutParams);
        dialog.show();
        return dialog;
    }

    /**
     * Only positive speeds change the hint. Whole-number speeds show without decimals, so 2.0
     * shows "2"; other speeds keep their decimals, so 0.75 shows "0.75".
     */
    public void showSpeedHint(float speed) {
        // The forward and backward icons are built together once and shared by both hint methods,
        // so one null check covers both.
        if (forwardIcon == null) {
            forwardIcon = DrawableFactory.create("f7_forward", 0xffffffff);
            backwardIcon = DrawableFactory.create("f7_backward", 0xffffffff);
        }
        if (speed > 0) {
            setIcon(forwardIcon);
            // The Chinese text reads as playback at the given speed multiple.
            String text = (speed == (int) speed) ? String.format("%s倍速播放中", (int) speed) : String.format("%s倍速播放中", speed);
            setMessage(text);
        }
    }

    /**
     * offset is in milliseconds and is shown in whole seconds, cut toward zero: 15500 shows
     * forward 15 seconds, and -2999 shows back 2 seconds. Zero takes the backward branch and shows
     * back 0 seconds.
     */
    public void showSeekHint(long offset) {
        if (forwardIcon == null) {
            forwardIcon = DrawableFactory.create("f7_forward", 0xffffffff);
            backwardIcon = DrawableFactory.create("f7_backward", 0xffffffff);
        }
        String text;
        if (offset > 0) {
            setIcon(forwardIcon);
            text = String.format("快进%s秒", offset / 1000);
        } else {
            setIcon(backwardIcon);
            text = String.format("后退%s秒", -offset / 1000);
        }
        setMessage(text);
    }

    /**
     * Both setters do nothing when the public view field has been set to null.
     */
    public void setIcon(Drawable drawable) {
        if (iconView != null)
            iconView.setImageDrawable(drawable);
    }

    /**
     * The text is parsed as HTML, as in the progress dialog, so markup is rendered instead of
     * shown as typed.
     */
    public void setMessage(String message) {
        if (messageView != null)
            messageView.setText(Html.fromHtml(message));
    }
}
