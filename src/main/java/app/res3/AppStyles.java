package app.res3;

import com.raltarel.app.R;

/**
 * Style resource ids of the video player, by name.
 */
public final class AppStyles {
    public static final int araapp_video_style_dialog_progress = R.style.araapp_video_style_dialog_progress;
}
