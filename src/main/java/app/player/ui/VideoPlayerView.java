/*
 * Builds a video player's control overlay over a VideoController: a top bar, a bottom bar with a
 * 0–100 seek bar, and a side bar, all wired to one shared click listener that turns taps into
 * player calls and fixed notifyEvent codes. Touches first go through a GestureDetector for single
 * tap (toggle controls), double tap (small window, resize or fullscreen) and long press (temporary
 * 3x speed). A touch listener then turns drags in fullscreen or page mode into seek, brightness or
 * volume changes, previewed in a ProgressHintDialog. Two Runnables posted on the view's queue
 * refresh the progress each second and hide the controls after about three seconds. Mute state is
 * static and shared by every instance, and a volume-change receiver registered while the view is
 * attached clears it.
 */
package app.player.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import app.video.VideoController;
import app.video.player.ControlBarView;
import app.video.player.PlayerControlBar;
import app.video.player.ProgressHintDialog;
import app.video.player.SmallWindowView;
import app.netcache.asset.DeviceUtils;
import app.netcache.asset.ScreenUtils;
import app.core.AppContext;
import app.common.log.Logger;
import com.joanzapata.iconify.Icon;
import app.icons.AnimatedIconRegistry;
import app.icons.IconDrawable;

/**
 * Children are added in the order top bar, bottom bar, side bar, so later ones draw above earlier
 * ones where they overlap.
 */
public class VideoPlayerView extends FrameLayout {

    private PlayerControlBar topBar;
    private ControlBarView bottomBar;
    private SmallWindowView sideBar;
    private ProgressHintDialog videoDialog;
    private GestureDetector gestureDetector;
    private VolumeReceiver volumeReceiver;
    private AudioManager audioManager;

    private VideoController player;
    /**
     * Set by updateControlsVisibility; toggleControls flips the state from this value.
     */
    private boolean controlsShown;
    /**
     * True between the seek bar's start and stop tracking callbacks, so the per-second refresh
     * does not move the thumb under the user's finger.
     */
    private boolean seekBarDragging;
    /**
     * Zero until forceOrientation first runs; it then holds the Configuration orientation seen at
     * that moment (1 portrait, 2 landscape) for applyOrientationLock to restore.
     */
    private int orientationMode = 0;

    /**
     * Width in pixels of the edge strips: horizontal seeking only starts from outside one strip
     * width at each side, and the brightness and volume zones reach two strip widths in from the
     * left and right edges.
     */
    private int edgeWidth;
    /**
     * Pixel height of the central band where vertical brightness and volume drags may start; it is
     * also the drag distance that changes brightness by the full 0–255 range.
     */
    private int gestureRange;

    private int screenWidth;

    /**
     * A horizontal move must exceed this system slop to start seeking, while vertical drags need
     * the horizontal move to stay within it.
     */
    private int touchSlop;

    /**
     * Static, so the mute toggle applies to every player view in the process and outlives any
     * single view.
     */
    private static boolean muted;

    /**
     * Field initializers such as clickListener, touchListener and the two Runnables have already
     * run when this body starts, so the init methods can attach them. Sizes are converted from dp
     * once here, and screenWidth, read at construction, later scales seek and volume drags.
     */
    public VideoPlayerView(Context context, VideoController player) {
        super(context);
        this.player = player;

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        edgeWidth = ScreenUtils.dp2px(50);
        gestureRange = ScreenUtils.dp2px(200);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        initTopBar(context);
        // initOverlay is an empty hook placed between the top and bottom bars, so views a subclass
        // adds there stack between them.
        initOverlay(context);
        initBottomBar(context);
        initSideBar(context);

        // Starts with the controls shown, no refresh or hide callbacks pending, and the
        // non-fullscreen layout applied to all three bars.
        setControlsVisible(true);
        setFullScreen(false);

        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
            // A confirmed single tap, not the first half of a double tap, is routed through
            // clickListener with the view itself as source, which toggles the controls.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                if (clickListener != null) {
                    clickListener.onClick(VideoPlayerView.this);
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent move, float dx, float dy) {
                return false;
            }

            // Double tap takes the first matching case: toggle the small window when in it, swap
            // resize mode in fullscreen or page mode, otherwise enter fullscreen.
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                if (player.isSmallWindow()) {
                    toggleSmallWindow();
                    return false;
                }
                if (player.isFullscreen() || player.isPageShown()) {
                    toggleResizeMode();
                    return false;
                }
                enterFullscreen();
                return false;
            }

            // Holding switches to 3x speed and keeps the previous speed in savedSpeed; the touch
            // listener restores it on release or cancel. While the progress dialog is showing, a
            // long press does nothing, so it cannot change speed in the middle of a seek, volume
            // or brightness drag.
            @Override
            public void onLongPress(MotionEvent event) {
                if (videoDialog != null && videoDialog.isShowing()) {
                    return;
                }
                savedSpeed = player.getSpeed();
                player.setSpeed(3);
            }
        };
        gestureDetector = new GestureDetector(context, listener);
        // Being clickable, with a touch listener that always returns false, lets the view's own
        // touch handling still run after the listener has seen each event.
        setClickable(true);
        setOnTouchListener(touchListener);
    }

    protected void initTopBar(Context context) {
        topBar = new PlayerControlBar(context);
        // applyMuteState runs before the speaker listener is attached, so the icon and the player
        // match the static mute flag from the start.
        applyMuteState();
        topBar.speakerIcon.setOnClickListener(clickListener);
        topBar.closeIcon.setOnClickListener(clickListener);
        updateResizeIcon(player.getResizeMode());
        topBar.expandIcon.setOnClickListener(clickListener);
        topBar.layoutIcon.setOnClickListener(clickListener);
        addView(topBar);
    }

    protected void initOverlay(Context context) {

    }

    protected void initBottomBar(Context context) {
        bottomBar = new ControlBarView(context);
        addView(bottomBar);
        bottomBar.seekBar.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asking the parent not to intercept keeps a scrolling parent from taking over a
                // drag on the thumb; returning false leaves the seek handling to SeekBar itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        bottomBar.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last progress the user set during the current drag; programmatic updates from the
            // progress refresh are ignored.
            private int mDragProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                if (byUser) {
                    mDragProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Resetting the hide counter means the controls stay up for the whole drag, and
                // the full three-second countdown restarts after release.
                seekBarDragging = true;
                cancelHide();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBarDragging = false;
                // Progress is a percentage: for example, 25 on a 200000 ms video seeks to 25 *
                // 200000 / 100 = 50000 ms, with the product computed as long. A drag released at 0
                // leaves mDragProgress at 0 and issues no seek.
                if (mDragProgress > 0) {
                    long duration = player.getDuration();
                    // As with the swipe seek on release, takeSnapshot is called first when the
                    // player reports that playback has ended.
                    if (player.isEnded()) {
                        player.takeSnapshot();
                    }
                    player.seekTo(mDragProgress * duration / 100);
                    mDragProgress = 0;
                }
                scheduleHide();
            }
        });
        bottomBar.tvIcon.setOnClickListener(clickListener);
        bottomBar.rewindButton.setOnClickListener(clickListener);
        bottomBar.playButton.setOnClickListener(clickListener);
        bottomBar.forwardButton.setOnClickListener(clickListener);
        bottomBar.moreButton.setOnClickListener(clickListener);
        bottomBar.viewfinderButton.setOnClickListener(clickListener);
    }

    protected void initSideBar(Context context) {
        sideBar = new SmallWindowView(context);
        addView(sideBar);
        sideBar.rectangleView.setOnClickListener(clickListener);
        sideBar.cameraView.setOnClickListener(clickListener);
    }

    protected void onOverlayHidden() {
    }

    /**
     * Icons come from loadIcon and are null when the name is not registered.
     */
    protected void setPlayPauseIcon(boolean playing) {
        if (playing) {
            bottomBar.playButton.setImageDrawable(loadIcon("f7_pause_fill", -1));
        } else {
            bottomBar.playButton.setImageDrawable(loadIcon("f7_play_fill", -1));
        }
    }

    /**
     * Refreshes the labels once and cancels both timers, so the controls stay as given until
     * setProgressTracking or a toggle restarts them. The play button icon is set to the opposite
     * of visible.
     */
    public void setControlsVisible(boolean visible) {
        updateControlsVisibility(visible);
        setPlayPauseIcon(!visible);
        updateProgressUi();
        removeCallbacks(progressTask);
        removeCallbacks(hideTask);
    }

    /**
     * Shows or hides all three bars together and refreshes the resolution label from the current
     * video size; a zero size, or one below the lowest tier, makes the label INVISIBLE, which
     * keeps its layout space.
     */
    protected void updateControlsVisibility(boolean visible) {
        topBar.setVisibility(visible ? VISIBLE : GONE);
        bottomBar.setVisibility(visible ? VISIBLE : GONE);
        sideBar.setVisibility(visible ? VISIBLE : GONE);
        controlsShown = visible;

        String speedText = getResolutionLabel(player.getVideoWidth(), player.getVideoHeight());
        if (speedText != null) {
            bottomBar.speedText.setVisibility(VISIBLE);
            bottomBar.speedText.setText(speedText);
        } else {
            bottomBar.speedText.setVisibility(INVISIBLE);
        }
    }

    /**
     * Enabling shows the controls, starts the per-second refresh at once and starts the hide
     * countdown from zero; disabling hides them and stops both. Each post follows a
     * removeCallbacks, so repeated calls do not queue a second copy of either Runnable.
     */
    public void setProgressTracking(boolean enabled) {
        if (enabled) {
            updateControlsVisibility(true);
            removeCallbacks(progressTask);
            post(progressTask);
            hideCounter = 0;
            removeCallbacks(hideTask);
            postDelayed(hideTask, 1000);
        } else {
            updateControlsVisibility(false);
            removeCallbacks(hideTask);
            removeCallbacks(progressTask);
        }
    }

    private void toggleControls() {
        setProgressTracking(!controlsShown);
    }

    /**
     * The seek bar works in percent: position 30000 ms of 120000 ms gives 25. A duration of 0
     * divides by 1 instead, so the division cannot throw.
     */
    private void updateProgressUi() {
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        bottomBar.currentTimeView.setText(formatDuration(position));
        bottomBar.durationView.setText(formatDuration(duration));
        if (!seekBarDragging) {
            bottomBar.seekBar.setProgress((int) (position * 100 / (duration == 0 ? 1 : duration)));
        }
        setBufferProgress(player.getBufferPercent());
        setBatteryLevel(DeviceUtils.getBatteryLevel(getContext()));
    }

    /**
     * Reposts itself every second, and only a removeCallbacks(progressTask) call stops it.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgressUi();
            postDelayed(progressTask, 1000);
        }
    };

    private int hideCounter = 0;
    // 每秒计数一次, 超过2次后隐藏控件
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            // The counter reaches 1, 2 and 3 over posts one second apart; since the first post
            // comes one second after the start, the bars hide about three seconds in, and the
            // refresh stops with them.
            hideCounter++;
            if (hideCounter > 2) {
                updateControlsVisibility(false);
                removeCallbacks(progressTask);
            } else {
                postDelayed(hideTask, 1000);
            }
        }
    };

    /**
     * Resets the countdown completely; used while the seek bar is being dragged.
     */
    public void cancelHide() {
        hideCounter = 0;
        removeCallbacks(hideTask);
    }

    /**
     * Restarts the one-second timer without resetting hideCounter, so after cancelHide it counts
     * from zero again and otherwise continues from where it was.
     */
    public void scheduleHide() {
        removeCallbacks(hideTask);
        postDelayed(hideTask, 1000);
    }

    /**
     * Shared by the bar buttons, the side bar views and single taps on the view itself; each
     * branch compares the source view by identity. Most actions pair a direct player call with a
     * fixed notifyEvent code.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player == null) {
                return;
            }
            // The play button does different things depending on isPlaying and isPaused. When the
            // player is both playing and paused, nothing happens.
            if (v == bottomBar.playButton && !player.isPlaying()) {
                // A paused player resumes and shows the pause icon; a player that is neither
                // playing nor paused only gets its event and takeSnapshot, and the icon is left as
                // it is.
                if (player.isPaused()) {
                    player.notifyEvent(3, 0, null, null);
                    player.resume();
                    setPlayPauseIcon(true);
                } else {
                    player.notifyEvent(1, 0, null, null);
                    player.takeSnapshot();
                }
            } else if (v == bottomBar.playButton && !player.isPaused()) {
                // Reached only when the player is playing and not paused; pausing also stops the
                // progress refresh, so the time labels freeze until tracking restarts.
                player.notifyEvent(2, 0, null, null);
                player.pause();
                setPlayPauseIcon(false);
                removeCallbacks(progressTask);
            } else if (v == topBar.closeIcon) {
                stopPlayback();
            } else if (v == topBar.layoutIcon) {
                toggleSmallWindow();
            } else if (v == bottomBar.tvIcon) {
                player.notifyEvent(9, 0, null, null);
            } else if (v == topBar.expandIcon) {
                toggleResizeMode();
            } else if (v == bottomBar.forwardButton) {
                // Forward and rewind jump 15000 ms from the current position: 50000 becomes 65000
                // or 35000.
                player.seekTo(player.getCurrentPosition() + 15000);
            } else if (v == bottomBar.rewindButton) {
                player.seekTo(player.getCurrentPosition() - 15000);
            } else if (v == bottomBar.viewfinderButton) {
                enterFullscreen();
            } else if (v == bottomBar.moreButton) {
                player.notifyEvent(12, 0, null, bottomBar.moreButton);
            } else if (v == sideBar.cameraView) {
                pausePlayback();
            } else if (v == sideBar.rectangleView) {
                forceOrientation();
            } else if (v == VideoPlayerView.this) {
                toggleControls();
            } else if (v == topBar.speakerIcon) {
                // Flips the static flag, so every instance reads the new value the next time it
                // applies the mute state.
                muted = !muted;
                VideoPlayerView.this.applyMuteState();
            }
        }
    };

    /**
     * Pushes the static flag to the player, when one is set, and to the speaker icon; runs at
     * setup, on the speaker tap and on each volume broadcast.
     */
    private void applyMuteState() {
        if (player != null) {
            player.setMuted(muted);
        }
        setMuted(muted);
    }

    public void stopPlayback() {
        player.stop();
        player.notifyEvent(11, 0, null, null);
    }

    public void pausePlayback() {
        player.pause();
    }

    /**
     * A swipe across the full screen width moves by the whole duration: with screenWidth 1080 and
     * a 540000 ms video, dx 108 moves 54000 ms from the position recorded when seeking started.
     * The target is capped at duration and only previewed here; the touch listener commits it on
     * release.
     */
    private void seekByGesture(float dx) {
        long duration = player.getDuration();
        seekTargetPosition = (int)(seekBasePosition + dx * duration / screenWidth);
        if (seekTargetPosition > duration) {
            seekTargetPosition = duration;
        }
        String current = formatDuration(seekTargetPosition);
        String total = formatDuration(duration);
        showSeekProgress(dx, current, seekTargetPosition, total, duration);
    }

    /**
     * seeking, adjustingVolume and adjustingBrightness are cleared on each ACTION_DOWN, and
     * handleTouchRegion sets at most one of them per gesture.
     */
    private boolean seeking;
    /**
     * Playback position when seeking started; each move computes the target from this base plus
     * the total drag, not from the previous move.
     */
    private long seekBasePosition;
    private long seekTargetPosition;

    /**
     * Moves within 50 ms of this press time are ignored.
     */
    private long touchDownTime;

    /**
     * Press point; dx and dy of every move are measured from it.
     */
    private float touchX;

    private float touchY;

    /**
     * Stream volume when the volume drag started, used as the base for applyVolumeGesture.
     */
    private int startVolume;

    private boolean adjustingVolume;
    private float startBrightness;
    private boolean adjustingBrightness;

    /**
     * Speed before a long press switched to 3x; a value above zero means a long-press speed is
     * active and must be restored.
     */
    private float savedSpeed = 0;

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event goes to the gesture detector first, so tap, double tap and long press
            // still work while paused; only the drag gestures below stop when the player is
            // paused, unless a long press speed still has to be restored.
            gestureDetector.onTouchEvent(event);
            // In the small window the drag handling is skipped, unless a long-press speed is
            // pending, so that release can still restore it.
            if (player.isSmallWindow() && savedSpeed <= 0) {
                return false;
            }
            int action = event.getAction();
            //按下时行为
            if (action == MotionEvent.ACTION_DOWN) {
                touchX = event.getX();
                touchY = event.getY();
                adjustingVolume = false;
                seeking = false;
                adjustingBrightness = false;
                touchDownTime = System.currentTimeMillis();

            //移动中的行为
            } else if (action == MotionEvent.ACTION_MOVE) {
                // For the first 50 ms after a press, moves produce no drag, so a quick tap cannot
                // start a seek or an adjustment.
                if (System.currentTimeMillis() - touchDownTime < 50) {
                    return false;
                }
                // While the long-press 3x speed is active, moves start no seek or adjustment.
                if (savedSpeed > 0) {
                    //正在3倍速播放中
                    return false;
                }
                float dx = event.getX() - touchX;
                float dy = event.getY() - touchY;
                // A drag mode is chosen only in fullscreen or page mode, and only while none is
                // active; once chosen, it lasts for the rest of the gesture.
                if (player.isFullscreen() || player.isPageShown()) {
                    if (!seeking && !adjustingVolume && !adjustingBrightness) {
                        handleTouchRegion(Math.abs(dx), Math.abs(dy), touchX, touchY, v.getWidth(), v.getHeight());
                    }
                }
                if (seeking) {
                    // Each active drag asks the parent not to intercept, so a scrolling container
                    // cannot steal the gesture; dy is negated so that an upward swipe raises
                    // volume or brightness.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    seekByGesture(dx);
                } else if (adjustingVolume) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    applyVolumeGesture(-dy);
                } else if (adjustingBrightness) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    adjustBrightness(-dy);
                }

            //松开时行为
            } else if (action == MotionEvent.ACTION_UP) {
                // Release hides the hint dialog, hands interception back to the parent, commits
                // the previewed seek target and restores any long-press speed.
                if (videoDialog != null) {
                    videoDialog.dismiss();
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                if (seeking) {
                    if (player.isEnded()) {
                        player.takeSnapshot();
                    }
                    player.seekTo(seekTargetPosition);
                }
                if (savedSpeed > 0) {
                    player.setSpeed(savedSpeed);
                    savedSpeed = 0;
                }

            //取消事件
            } else if (action == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture is cleaned up the same way but commits no seek.
                if (videoDialog != null) {
                    videoDialog.dismiss();
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                if (savedSpeed > 0) {
                    player.setSpeed(savedSpeed);
                    savedSpeed = 0;
                }
            }
            return false;
        }
    };

    // 根据按下的位置决定是拖动进度、调节亮度(左侧)还是调节音量(右侧)
    private void handleTouchRegion(float dx, float dy, float touchX, float touchY, int width, int height) {
        // Example with width 1080, height 1920, edgeWidth 150 and gestureRange 600: a horizontal
        // move beyond touchSlop from a press between x 150 and 930 starts seeking from the current
        // position. With the horizontal move within touchSlop and a press in y 660–1260, x up to
        // 300 adjusts brightness and x from 780 adjusts volume. Otherwise no mode is chosen, and
        // the next move is checked again.
        int gesture = gestureRange;

        int leftEdge = edgeWidth;
        int rightEdge = width - edgeWidth;
        if (dx > touchSlop && touchX > leftEdge && touchX < rightEdge) {
            seeking = true;
            seekBasePosition = player.getCurrentPosition();
            return;
        }
        if (dx <= touchSlop) {
            int centerTop = (height - gesture) / 2;
            int centerBottom = centerTop + gesture;
            if (touchX <= leftEdge + edgeWidth && touchY >= centerTop && touchY <= centerBottom) {
                adjustingBrightness = true;
                startBrightness = getWindowBrightness(getContext());
            } else if (touchX >= rightEdge - edgeWidth && touchY >= centerTop && touchY <= centerBottom) {
                adjustingVolume = true;
                try {
                    // If reading the volume fails, startVolume keeps its previous value.
                    startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * A third of the screen width covers the whole volume range: with a maximum of 15 and
     * screenWidth 1080, an upward drag of 360 px adds 360 * 15 * 3 / 1080 = 15 steps. The new
     * level is clamped to 0..max before it is set, and flags 0 show no system volume UI.
     */
    private void applyVolumeGesture(float adjustment) {
        int percent = 0;
        try {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int change = (int) (adjustment * maxVolume * 3 / screenWidth);
            int newVolume = startVolume + change;
            if (newVolume > maxVolume) {
                newVolume = maxVolume;
            } else if (newVolume < 0) {
                newVolume = 0;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
            // The shown percent comes straight from the drag: a start of 5 of 15 plus 360 px on
            // 1080 gives 33 + 100 = 133. Any exception leaves it at 0, and the dialog still
            // updates.
            percent = (int) (startVolume * 100 / maxVolume + adjustment * 3 * 100 / screenWidth);
        } catch (Throwable ignored) {
        }
        showVolumeProgress(percent);
    }

    private void adjustBrightness(float adjustment) {
        Activity activity = findActivity(getContext());
        if (activity == null) {
            return;
        }
        // A drag of gestureRange pixels changes brightness by 255 levels: with gestureRange 600
        // and a start of 128, a 300 px upward drag adds 127 to reach 255, which is percent 1.0.
        // The window value is clamped to 0.01..1, and only this Activity's window changes, not the
        // system setting.
        int brightnessChange = (int) (adjustment * 255 / gestureRange);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        float percent = (startBrightness + brightnessChange) / 255;
        if (percent >= 1) {
            params.screenBrightness = 1;
        } else if (percent <= 0) {
            params.screenBrightness = 0.01f;
        } else {
            params.screenBrightness = percent;
        }
        activity.getWindow().setAttributes(params);
        showBrightnessProgress((int) (percent * 100));
    }

    /**
     * Follows the ContextWrapper base-context chain until an Activity turns up; returns null for a
     * null context or when the chain ends without one.
     */
    public static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Returns brightness on a 0–255 scale: a window override in 0..1 is multiplied by 255, and a
     * negative one means none is set, so the system setting is read instead. Returns -1 without an
     * Activity or when reading fails.
     */
    private static float getWindowBrightness(Context context) {
        Activity activity = findActivity(context);
        if (activity == null) {
            return -1;
        }
        try {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            float brightness = params.screenBrightness;
            if (brightness < 0) {
                brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                if (brightness > 255) {
                    // 对于有些手机, 亮度不在0-255之间, 我们需要进行转码
                    int min = DeviceUtils.getMinBrightness(context);
                    int max = DeviceUtils.getMaxBrightness(context);
                    if (brightness >= min && brightness <= max) {
                        // Values above 255 that fall within the device's min..max are mapped
                        // linearly onto 0..255; values outside that span are returned as read.
                        brightness = (brightness - min) / (max - min) * 255;
                    }
                }
            } else {
                brightness *= 255;
            }
            return brightness;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private void showVolumeProgress(int percent) {
        // onOverlayHidden is called after every dialog update from the volume, brightness and seek
        // drags.
        getVideoDialog().showVolume(percent);
        onOverlayHidden();
    }

    private void showBrightnessProgress(int percent) {
        getVideoDialog().showBrightness(percent);
        onOverlayHidden();
    }

    private void showSeekProgress(float dx, String current, long target, String total, long duration) {
        // Percent of the target within the duration, or 0 when the duration is not positive; 54000
        // of 540000 gives 10.
        int percent = duration <= 0 ? 0 : (int) (target * 100 / duration);
        getVideoDialog().showSeekProgress(dx, current, total, percent);
        onOverlayHidden();
    }

    private ProgressHintDialog getVideoDialog() {
        // Created on first use and then kept, so later drags reuse the same dialog and the touch
        // listener can dismiss it.
        if (videoDialog == null) {
            videoDialog = ProgressHintDialog.showDialog(getContext());
        }
        return videoDialog;
    }

    public static String formatDuration(long durationMs) {
        // Values of zero or less, or of a day or more, show "00:00". Otherwise hours appear only
        // when non-zero: 65000 ms gives 01:05 and 3725000 ms gives 1:02:05.
        if (durationMs <= 0 || durationMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        long seconds = durationMs / 1000;
        int secs = (int) (seconds % 60);
        int minutes = (int) ((seconds / 60) % 60);
        int hours = (int) (seconds / 3600);
        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(String.format("%d:%02d:%02d", hours, minutes, secs));
        } else {
            builder.append(String.format("%02d:%02d", minutes, secs));
        }
        return builder.toString();
    }

    /**
     * Forwards the flag to each of the three bars, whose own methods decide the layout;
     * setSmallWindowMode and setListMode below do the same for their modes.
     */
    public void setFullScreen(boolean fullscreen) {
        topBar.showPanel(fullscreen);
        sideBar.restoreState(fullscreen);
        bottomBar.restoreState(fullscreen);
    }

    public void setSmallWindowMode(boolean enabled) {
        topBar.applyLayout(enabled);
        bottomBar.setSmallWindowMode(enabled);
        sideBar.updateVisibility(enabled);
    }

    public void setListMode(boolean enabled) {
        topBar.applyState(enabled);
        bottomBar.applyLayout(enabled);
        sideBar.applyVisibility(enabled);
    }

    /**
     * Picks the icon pair by the current orientation; modes other than 1 and 2 leave the icon
     * unchanged. onConfigurationChanged calls this again, so the icon follows rotation.
     */
    public void updateResizeIcon(int resizeMode) {
        if (topBar.expandIcon == null) {
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switch (resizeMode) {
                case 1:
                    topBar.expandIcon.setImageDrawable(loadIcon("f7_rectangle_arrow_up_right_arrow_down_left_slash", -1));
                    break;
                case 2:
                    topBar.expandIcon.setImageDrawable(loadIcon("f7_rectangle_arrow_up_right_arrow_down_left", -1));
                    break;
            }
        } else {
            switch (resizeMode) {
                case 1:
                    topBar.expandIcon.setImageDrawable(loadIcon("f7_rectangle_expand_vertical", -1));
                    break;
                case 2:
                    topBar.expandIcon.setImageDrawable(loadIcon("f7_rectangle_compress_vertical", -1));
                    break;
            }
        }
    }

    public void setMuted(boolean isMuted) {
        if (topBar.speakerIcon != null) {
            Drawable drawable = loadIcon(isMuted ? "f7_speaker_slash_fill" : "f7_speaker_2_fill", -1);
            topBar.speakerIcon.setImageDrawable(drawable);
        }
    }

    /**
     * A value of 0 is ignored, so the secondary progress keeps its last non-zero value.
     */
    public void setBufferProgress(int progress) {
        if (progress != 0) {
            bottomBar.seekBar.setSecondaryProgress(progress);
        }
    }

    public void setTitle(CharSequence title) {
        topBar.setText(title);
    }

    private void setBatteryLevel(int level) {
        topBar.setBatteryLevel(level);
    }

    // 恢复 forceOrientation 之前记录的屏幕方向
    public void applyOrientationLock() {
        // Maps the orientation recorded by forceOrientation back to a request, 1 to portrait and 2
        // to landscape; any other recorded value does nothing, and nothing happens before
        // forceOrientation has run.
        if (orientationMode > 0) {
            int requestedOrientation = -1;
            if (orientationMode == 1) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if (orientationMode == 2) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                return;
            }
            ((Activity) getContext()).setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * Keeps registerVolumeReceiver from registering a second receiver.
     */
    private boolean receiverRegistered = false;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver lives while the view is attached; it is registered on the application
        // context from AppContext, and unregisterVolumeReceiver uses that same context.
        registerVolumeReceiver();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterVolumeReceiver();
    }

    public void registerVolumeReceiver() {
        if (!receiverRegistered) {
            volumeReceiver = new VolumeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            //监听音量改变
            intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
            AppContext.getContext().registerReceiver(volumeReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    public void unregisterVolumeReceiver() {
        // If unregistering throws, receiverRegistered stays true.
        if (receiverRegistered && volumeReceiver != null) {
            try {
                AppContext.getContext().unregisterReceiver(volumeReceiver);
                receiverRegistered = false;
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateResizeIcon(player.getResizeMode());
    }

    public void forceOrientation() {
        // Requests the orientation opposite to the current one. The first call also stores the
        // current orientation in orientationMode, so applyOrientationLock later returns to the
        // orientation in effect before that first toggle.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        try {
            int orientation = ((Activity) getContext()).getResources()
                    .getConfiguration().orientation;
            if (orientationMode == Configuration.ORIENTATION_UNDEFINED){
                orientationMode = orientation;
            }
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((Activity) getContext())
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((Activity) getContext())
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        } catch (Throwable ignored) {
            Logger.log("FORCE_ORI_ERROR");
        }
    }

    /**
     * 进入全屏
     */
    public void enterFullscreen() {
        // Switches the controller to fullscreen first, then sends event code 5.
        player.setFullscreen(true);
        player.notifyEvent(5,
                0, null, null);
    }

    public void toggleSmallWindow() {
        // In the small window, looping playback or a hidden page leads to fullscreen; otherwise
        // the small window closes. Outside it, the small window opens only from fullscreen or page
        // mode. Event 10 is sent in every case, even when nothing changed.
        if (player.isSmallWindow()) {
            if (player.isLooping() || !player.isPageShown()) {
                player.setFullscreen(true);
            } else {
                player.setSmallWindow(false);
            }
        } else {
            if (player.isFullscreen() || player.isPageShown()) {
                player.setSmallWindow(true);
            }
        }
        player.notifyEvent(10, 0, null, null);
    }

    private void toggleResizeMode(){
        // In either orientation, modes 1 and 2 swap; any other mode returns early without touching
        // the icon.
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switch (player.getResizeMode()) {
                case 1:
                    player.setResizeMode(2);
                    break;
                case 2:
                    player.setResizeMode(1);
                    break;
                default:
                    return;
            }
        } else {
            switch (player.getResizeMode()) {
                case 1:
                    player.setResizeMode(2);
                    break;
                case 2:
                    player.setResizeMode(1);
                    break;
                default:
                    return;
            }
        }
        updateResizeIcon(player.getResizeMode());
    }

    private Drawable loadIcon(String name, int color) {
        // Returns null when no icon is registered under the name; a color of 0 keeps the
        // drawable's default color.
        Icon icon = AnimatedIconRegistry.find(name);
        if (icon != null) {
            IconDrawable drawable = new IconDrawable(AppContext.getContext(), icon);
            if (color != 0) {
                drawable.setColor(color);
            }
            return drawable;
        }
        return null;
    }

    public static boolean isGlobalMuted() {
        return muted;
    }

    /**
     * Receives volume-change broadcasts: any volume change clears the global mute and reapplies it
     * to this view's player and icon.
     */
    public class VolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isGlobalMuted()) {
                muted = false;
            }
            applyMuteState();
        }
    }

    /**
     * 根据宽高返回分辨率关键字
     *
     * @param width  宽
     * @param height 高
     */
    public static String getResolutionLabel(int width, int height) {
        // A zero in either dimension means the size is not known yet, so there is no label. Only
        // the longer side counts, so 1920x1080 and 1080x1920 both give "FHD"; under 720 gives
        // null.
        if (width == 0 || height == 0) {
            return null;
        }
        // 取长边
        int longSide = height > width ? height : width;
        if (longSide >= 3640) {
            return "4K";
        } else if (longSide >= 2560) {
            return "2K";
        } else if (longSide >= 1920) {
            return "FHD";
        } else if (longSide >= 1280) {
            return "HD";
        } else if (longSide >= 720) {
            return "SD";
        }
        return null;
    }
}
