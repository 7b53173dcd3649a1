/*
 * Shows a small centered overlay with an icon, a line of text and a thin horizontal progress bar,
 * giving feedback for seeking, brightness and volume. Each show method opens the dialog if it is
 * not already showing and picks an icon from drawables created on first use. It then writes the
 * text and progress through setIcon, setMessage and setProgress. The window does not take focus
 * and lets touches outside it reach the windows behind.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import app.netcache.asset.ScreenUtils;
import app.netcache.asset.DrawableUtils;
import app.res3.AppStyles;
import app.res3.DrawableIds;
import app.ui.drawable.DrawableFactory;

public class ProgressHintDialog extends Dialog {
    public ImageView iconView;
    public TextView messageView;
    public ProgressBar progressBar;

    public Drawable forwardIcon;
    public Drawable backwardIcon;

    public Drawable speakerLowIcon;
    public Drawable speakerMidIcon;
    public Drawable speakerHighIcon;
    public Drawable speakerMuteIcon;


    public Drawable brightnessHighIcon;
    public Drawable brightnessLowIcon;

    public ProgressHintDialog(Context context) {
        this(context, AppStyles.araapp_video_style_dialog_progress);
    }

    public ProgressHintDialog(Context context, int theme) {
        super(context, theme);

        LinearLayout layout = new LinearLayout(context);
        int padding = ScreenUtils.dp2px(15);
        layout.setPadding(padding, padding, padding, padding);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The corner radius reuses the 15dp padding value.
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

        // Passing the horizontal style as the default style attribute is what makes this a bar
        // instead of a spinning indicator; its progress drawable is then replaced.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(context.getResources().getDrawable(DrawableIds.araapp_video_dialog_progress));
        layoutParams = new LayoutParams(ScreenUtils.dp2px(150), ScreenUtils.dp2px(3));
        layoutParams.topMargin = ScreenUtils.dp2px(8);
        layout.addView(progressBar, layoutParams);

        setContentView(layout);

        // -2 is WRAP_CONTENT, so the window sizes to its content and sits at the screen center.
        // NOT_TOUCH_MODAL sends outside touches to the windows behind, and NOT_FOCUSABLE keeps key
        // focus away from the dialog.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setLayout(-2, -2);
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        windowLayoutParams.gravity = Gravity.CENTER;
        window.setAttributes(windowLayoutParams);
    }


    /**
     * Repeats the window setup the constructor already applied, then shows the dialog and returns
     * it so the caller can update and dismiss it.
     */
    public static ProgressHintDialog showDialog(Context context) {
        ProgressHintDialog dialog = new ProgressHintDialog(context);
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
     * dstProgress only picks the icon: a value above zero shows forward, and zero or below shows
     * backward. percent reaches the bar unclamped. The two time strings are joined as given, for
     * example "01:20 / 05:00".
     */
    public void showSeekProgress(float dstProgress, String currTimeSpan, String totalTimeSpan, int percent) {
        if (!isShowing())
            show();

        StringBuilder message = new StringBuilder();
        message.append(currTimeSpan);
        message.append(" / ");
        message.append(totalTimeSpan);

        setMessage(message.toString());
        setProgress(percent);

        // Both icons are created in the same block, so testing one for null covers the pair; they
        // are built once and then reused.
        if (forwardIcon == null) {
            forwardIcon = DrawableFactory.create("f7_forward", 0xffffffff);
            backwardIcon = DrawableFactory.create("f7_backward", 0xffffffff);
        }
        setIcon(dstProgress > 0 ? forwardIcon : backwardIcon);
    }

    public void showBrightness(int percent) {
        if (!isShowing())
            show();

        if (brightnessHighIcon == null) {
            brightnessHighIcon = DrawableFactory.create("f7_sun_max", 0xffffffff);
            brightnessLowIcon = DrawableFactory.create("f7_sun_min", 0xffffffff);
        }
        // The value is clamped to 0..100 first; for example 130 becomes 100 and shows the high-sun
        // icon with "100%". Only values above 30 use the high icon, so 30 itself shows the low
        // one.
        percent = percent > 100 ? 100 : percent < 0 ? 0 : percent;
        setIcon(percent > 30 ? brightnessHighIcon : brightnessLowIcon);
        setMessage(percent + "%");
        setProgress(percent);
    }

    public void setIcon(Drawable drawable) {
        if (iconView != null)
            iconView.setImageDrawable(drawable);
    }

    /**
     * The message is parsed as HTML, so any markup in it is rendered instead of shown as typed.
     */
    public void setMessage(String message) {
        if (messageView != null)
            messageView.setText(Html.fromHtml(message));
    }

    /**
     * The bar keeps ProgressBar's default maximum of 100, which is why callers pass a percentage.
     */
    public void setProgress(int percent) {
        if (progressBar != null) {
            progressBar.setProgress(percent);
        }
    }

    public void showVolume(int percent) {
        if (!isShowing())
            show();
        if (speakerLowIcon == null) {
            speakerLowIcon = DrawableFactory.create("f7_speaker_1", 0xffffffff);
            speakerMidIcon = DrawableFactory.create("f7_speaker_2", 0xffffffff);
            speakerHighIcon = DrawableFactory.create("f7_speaker_3", 0xffffffff);
            speakerMuteIcon = DrawableFactory.create("f7_speaker_slash", 0xffffffff);
        }
        // After clamping, 67..100 shows the high speaker, 34..66 the middle one, 1..33 the low one
        // and only 0 the muted icon; -10 clamps to 0 and shows "0%" with the mute icon.
        percent = percent > 100 ? 100 : percent < 0 ? 0 : percent;
        setIcon(percent > 66 ? speakerHighIcon : percent > 33 ? speakerMidIcon : percent > 0 ? speakerLowIcon : speakerMuteIcon);
        setMessage(percent + "%");
        setProgress(percent);
    }
}
