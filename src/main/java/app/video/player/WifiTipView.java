/*
 * Shows a black panel holding a centred column: a grey tip text, a grey info line and a play
 * button. The constructor builds the layout once. Callers fill the info line through getVideoInfo
 * and reach the play button through getPlayBtn.
 */
package app.video.player;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.netcache.asset.ScreenUtils;
import app.res3.DrawableIds;
import app.res3.StringIds;

public class WifiTipView extends FrameLayout {

    public TextView playButton;
    public TextView videoInfo;

    public WifiTipView(Context context) {
        super(context);
        buildLayout(context);
    }

    /**
     * Declared final, so subclasses cannot replace the layout the constructor builds. Each call
     * adds another column to this view and points the fields at the newest views.
     */
    public final void buildLayout(Context context) {
        setBackgroundColor(0xFF000000);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The column spans the full width and is centred vertically; each text view centres its
        // own lines horizontally.
        linearParams.gravity = Gravity.CENTER_VERTICAL;
        addView(linearLayout, linearParams);
        // 1. tip
        TextView textView2 = new TextView(context);
        textView2.setTextColor(0xFFC9C9C9);
        textView2.setGravity(Gravity.CENTER_HORIZONTAL);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView2.setText(StringIds.appara_video_wifi_tip);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.addView(textView2, tipParams);
        // 2. resolution
        videoInfo = new TextView(context);
        videoInfo.setTextColor(0xFFC9C9C9);
        videoInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        videoInfo.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        infoParams.topMargin = ScreenUtils.dp2px(12);
        linearLayout.addView(videoInfo, infoParams);
        // 3. play btn
        playButton = new TextView(context);
        playButton.setTextColor(0xFFFFFFFF);
        playButton.setBackgroundResource(DrawableIds.araapp_video_retry_bg);
        playButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        playButton.setText(StringIds.appara_video_wifi_play);
        playButton.setGravity(Gravity.CENTER);
        // The play button has a fixed 80 x 28 dp size and sits centred 22 dp below the info line.
        LinearLayout.LayoutParams playParams = new LinearLayout.LayoutParams(ScreenUtils.dp2px(80), ScreenUtils.dp2px(28));
        playParams.topMargin = ScreenUtils.dp2px(22);
        playParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(playButton, playParams);
    }

    public TextView getPlayBtn() {
        return playButton;
    }

    public TextView getVideoInfo() {
        return videoInfo;
    }
}
