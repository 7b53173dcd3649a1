/*
 * Wraps a BaseVideoView with player controls and routes user input to its VideoController. It
 * builds a top bar, a bottom bar with a seek bar, a small-window strip and a full-size overlay
 * with a play button. All buttons share one click listener, and touch goes through a gesture
 * detector. Horizontal drags seek, or pan the picture in portrait with resize mode 2. Vertical
 * drags at the side edges change brightness or volume, double taps seek or switch layout, and a
 * long press plays at 3x until the finger lifts. Two self-reposting runnables refresh progress
 * every second and hide the controls after three ticks, while a volume broadcast receiver,
 * registered on attach and unregistered on detach, clears the static mute flag.
 */
package app.video.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.common.FileUtils;
import app.common.log.Logger;
import app.core.AppContext;
import com.joanzapata.iconify.Icon;
import app.icons.AnimatedIconRegistry;
import app.icons.IconDrawable;
import app.netcache.asset.DeviceUtils;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.ToastUtil;
import app.res3.StringIds;
import app.ui.widget2.LoadingView;
import app.video.AspectRatioTextureView;
import app.video.BaseVideoView;
import app.video.VideoController;
import app.video.VideoItem;

public class VideoPlayerView extends BaseVideoView {

    /**
     * Static, so one mute state is shared by every instance; the speaker icon toggles it and any
     * system volume change clears it.
     */
    private static boolean muted = false;
    private WifiTipView fullControls;
    private ControlBarView bottomControls;
    private PlayerControlBar controlBar;
    private SmallWindowView topControls;
    /**
     * Mirrors the last value passed to setControlsVisible; toggleControls flips it on single taps.
     */
    private boolean controlsVisible;
    private VolumeChangeReceiver volumeReceiver;
    /**
     * Guards registerVolumeReceiver so repeated attaches do not register a second receiver.
     */
    private boolean receiverRegistered = false;
    private LoadingView loadingView;
    private AudioManager audioManager;
    /**
     * Height in pixels of the vertically centred band where edge brightness and volume drags may
     * start; also the drag length that covers the full brightness scale.
     */
    private int swipeRange;
    /**
     * A horizontal movement larger than this starts a seek; at or below it, an edge gesture may
     * start instead.
     */
    private int touchSlop;
    /**
     * Gesture mode flags: all three are cleared on every down event, and handleEdgeScroll only
     * runs while all are false, so at most one is set per gesture.
     */
    private boolean seekScrolling;
    private boolean volumeScrolling;
    private boolean brightnessScrolling;
    /**
     * Start values captured when a volume or brightness drag begins; later scroll events add the
     * total drag to these rather than accumulating steps.
     */
    private int startVolume;
    private float startBrightness;
    /**
     * Position at the start of a seek drag; pendingSeekPosition is recomputed on each scroll and
     * only applied to the player on ACTION_UP.
     */
    private long seekStartPosition;
    private long pendingSeekPosition;
    /**
     * While true, updateProgress leaves the seek bar thumb alone so it does not jump under the
     * user's finger.
     */
    private boolean userSeeking;
    private ProgressHintDialog volumeDialog;
    private SeekHintDialog seekDialog;
    private GestureDetector gestureDetector;
    private int screenWidth;
    /**
     * Zero means no long-press speed-up is active; a positive value is the speed to restore on
     * ACTION_UP or ACTION_CANCEL and also blocks move handling in SwipeGestureDetector.
     */
    private float savedSpeed = 0;
    /**
     * One listener serves every button and the view's own single tap; the handler picks a branch
     * by comparing the clicked view with each known control, so branch order matters.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (controller == null) {
                return;
            }
            // Play button while not playing: resume if paused, otherwise start; each path sends
            // its own event code before acting.
            if (view == bottomControls.playButton && !controller.isPlaying()) {
                if (controller.isPaused()) {
                    controller.notifyEvent(3, 0, null, null);
                    controller.resume();
                } else {
                    controller.notifyEvent(1, 0, null, null);
                    controller.start();
                }
            } else if (view == bottomControls.playButton && !controller.isPaused()) {
                controller.notifyEvent(2, 0, null, null);
                controller.pause();
                removeCallbacks(progressTask);
            } else if (view == controlBar.closeIcon) {
                onFullscreenClicked();
            } else if (view == controlBar.layoutIcon) {
                toggleFullscreenOrSmallWindow();
            } else if (view == bottomControls.tvIcon) {
                controller.notifyEvent(9, 0, null, null);
            } else if (view == controlBar.expandIcon) {
                toggleResizeMode();
            } else if (view == bottomControls.forwardButton) {
                // Forward and rewind buttons, like double taps near the side edges, move by a
                // fixed 15 seconds.
                seekBy(15000);
            } else if (view == bottomControls.rewindButton) {
                seekBy(-15000);
            } else if (view == bottomControls.viewfinderButton) {
                enterFullscreen();
            } else if (view == bottomControls.moreButton) {
                controller.notifyEvent(12, 0, null, bottomControls.moreButton);
            } else if (view == topControls.cameraView) {
                pausePlayer();
            } else if (view == topControls.rectangleView) {
                toggleOrientation();
            } else if (view == VideoPlayerView.this) {
                toggleControls();
            } else if (view == fullControls.getPlayBtn()) {
                app.video.VideoPlayerView.reuseControl = true;
                setPlayerVisible(false);
                if (controller.isPaused()) {
                    controller.resume();
                } else if (!controller.isPlaying()) {
                    controller.start();
                }
            } else if (view == controlBar.speakerIcon) {
                muted = !muted;
                applyMute();
            }
        }
    };
    /**
     * Counts hideControlsTask ticks; cancelHideTimer and the show paths reset it to zero.
     */
    private int autoHideCount = 0;
    /**
     * Reposts itself every second until removed; it is started on playback start and when controls
     * are shown, and removed on pause, on hide and on visibility changes.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            postDelayed(this, 1000);
        }
    };
    /**
     * Ticks once a second and hides the controls on the tick where the count passes 2. From a
     * count of 0 the ticks make it 1, 2, then 3, so the controls hide about three seconds after
     * scheduling.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            autoHideCount++;
            if (autoHideCount > 2) {
                setControlsVisible(false);
                removeCallbacks(progressTask);
            } else {
                postDelayed(this, 1000);
            }
        }
    };

    /**
     * Init order sets z-order and dependencies: controlBar first, since applyMute and
     * setResizeIcon use it; then the bottom and top bars; the overlay is added last so it draws
     * above them. onControlsVisibilityChanged needs all three bars to exist.
     */
    public VideoPlayerView(Context context, VideoController videoController) {
        super(context, videoController);
        Resources res = getContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        swipeRange = ScreenUtils.dp2px(200.0f);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Read once at construction; used as the divisor that scales seek and volume drags.
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        initControls(context);
        initReserved(context);
        initBottomControls(context);
        initTopControls(context);
        fullControls = new WifiTipView(context);
        fullControls.setVisibility(GONE);
        fullControls.getPlayBtn().setOnClickListener(clickListener);
        // -1 by -1 is MATCH_PARENT in both directions, so the overlay covers the whole player.
        addView(fullControls, LayoutBuilder.frameParams(-1, -1));
        onControlsVisibilityChanged(true);
        setFullScreen(false);
        GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
            private float downX;
            private float downY;

            // Picks the gesture a scroll starts: seek (horizontal), brightness (left third) or volume (right third).
            private void handleEdgeScroll(float absX, float absY, float eventX, float eventY, int width, int height) {
                // Thresholds split the width into thirds and build a swipeRange-tall band centred
                // vertically. The x and y passed in are the down coordinates. Example: width 900,
                // height 1600, band 600: down at (100, 800) starts brightness, (700, 800) starts
                // volume, and (450, 800) picks nothing, so the next scroll event tries again.
                int middleThreshold = width / 3;
                int rightThreshold = width - middleThreshold;
                // Any horizontal movement past the slop starts a seek, wherever the finger went
                // down.
                if (absX > touchSlop) {
                    seekScrolling = true;
                    seekStartPosition = controller.getCurrentPosition();
                } else if (absX <= touchSlop) {
                    int topThreshold = (height - swipeRange) / 2;
                    int bottomThreshold = topThreshold + swipeRange;
                    if (eventX > middleThreshold || eventY < topThreshold || eventY > bottomThreshold) {
                        if (eventX >= rightThreshold && eventY >= topThreshold && eventY <= bottomThreshold) {
                            volumeScrolling = true;
                            // If the stream volume cannot be read, startVolume keeps its value
                            // from the previous gesture.
                            try {
                                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            } catch (Throwable e) {
                            }
                        }
                    } else {
                        brightnessScrolling = true;
                        // May be -1 when the brightness cannot be read.
                        startBrightness = readScreenBrightness(getContext());
                    }
                }
            }

            @Override
            public boolean onDown(MotionEvent e) {
                downX = e.getX();
                downY = e.getY();
                volumeScrolling = false;
                seekScrolling = false;
                brightnessScrolling = false;
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // No speed-up while the progress/volume dialog is showing. Otherwise the current
                // speed is saved and 3x applied; SwipeGestureDetector restores the saved speed
                // when the finger lifts or the gesture is cancelled.
                if (volumeDialog != null && volumeDialog.isShowing())
                    return;
                savedSpeed = controller.getSpeed();
                controller.setSpeed(3.0f);
                showSpeedHint(3.0f);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Returning false in small-window mode leaves drags to the parent.
                if (controller.isSmallWindow()) {
                    return false;
                }
                // Once a scroll is recognised, parents are told not to steal the rest of the
                // gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                // dX and dY are totals since the down event, not per-event steps; seek, volume and
                // brightness apply them to their captured start values, while panning uses the
                // per-event distanceX.
                float dX = e2.getX() - e1.getX();
                float dY = e2.getY() - e1.getY();
                // A mode is only chosen in fullscreen or page mode; in other layouts the scroll is
                // consumed but changes nothing.
                if ((controller.isFullscreen() || controller.isPageShown()) &&
                        !seekScrolling && !volumeScrolling && !brightnessScrolling) {
                    handleEdgeScroll(Math.abs(dX), Math.abs(dY), downX, downY,
                            VideoPlayerView.this.getWidth(), VideoPlayerView.this.getHeight());
                }
                if (seekScrolling) {
                    // Portrait with resize mode 2 pans the picture instead of seeking; ACTION_UP
                    // checks the same condition and then skips the seek.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
                            controller.getResizeMode() == 2) {
                        panVideo(distanceX, distanceY);
                    } else {
                        seekByScroll(dX);
                    }
                } else if (volumeScrolling) {
                    // The sign is flipped so dragging upward, a negative dY, raises the level.
                    adjustVolume(-dY);
                } else if (brightnessScrolling) {
                    adjustBrightness(-dY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Sends the tap through the shared listener with the view as source, which toggles
                // the controls.
                if (clickListener != null) {
                    clickListener.onClick(VideoPlayerView.this);
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                controller.getVideoWidth();
                // Three zones by x: left fifth rewinds 15 s, right fifth forwards 15 s, the rest
                // switches layout. Example: width 1000 gives x < 200 rewind, 200 to 800 middle, >
                // 800 forward.
                int viewWidth = VideoPlayerView.this.getWidth();
                int leftThreshold = viewWidth / 5;
                int rightThreshold = viewWidth * 4 / 5;
                int eventX = (int) e.getX();
                if (eventX < leftThreshold) {
                    seekBy(-15000);
                } else if (eventX <= rightThreshold) {
                    // Middle zone: small window toggles out of it, fullscreen or page mode cycles
                    // the resize mode, and any other layout goes fullscreen.
                    if (controller.isSmallWindow()) {
                        toggleFullscreenOrSmallWindow();
                    } else if (controller.isFullscreen() || controller.isPageShown()) {
                        toggleResizeMode();
                    } else {
                        enterFullscreen();
                    }
                } else {
                    seekBy(15000);
                }
                return true;
            }
        };
        // The subclass runs the standard detection first, then adds parent-intercept control, seek
        // commit and speed restore on up and cancel.
        gestureDetector = new SwipeGestureDetector(context, onGestureListener);
        // Being clickable makes the view's own onTouchEvent take ACTION_DOWN even when the
        // detector returns false, so later move and up events still reach the touch listener.
        setClickable(true);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Created on first use and reused afterwards; getVideoDialog follows the same pattern for the
     * progress, volume and brightness dialog.
     */
    private SeekHintDialog getForwardDialog() {
        if (seekDialog == null) {
            seekDialog = SeekHintDialog.showDialog(getContext());
        }
        return seekDialog;
    }

    private ProgressHintDialog getVideoDialog() {
        if (volumeDialog == null) {
            volumeDialog = ProgressHintDialog.showDialog(getContext());
        }
        return volumeDialog;
    }

    /**
     * Uses the larger side, so portrait and landscape sizes get the same label. Example: 1080x1920
     * gives 1920, so "FHD"; 640x480 gives null; any zero side gives null.
     */
    public static String resolutionLabel(int width, int height) {
        if (width == 0 || height == 0) {
            return null;
        }
        int size = Math.max(width, height);
        if (size >= 3640) {
            return "4K";
        }
        if (size >= 2560) {
            return "2K";
        }
        if (size >= 1920) {
            return "FHD";
        }
        if (size >= 1280) {
            return "HD";
        }
        if (size >= 720) {
            return "SD";
        }
        return null;
    }

    /**
     * Formats a time in milliseconds as mm:ss, or h:mm:ss when it spans hours.
     *
     * @return the formatted time, or "00:00" when the value is not between zero and one day
     */
    public static String formatTime(long millis) {
        if (millis <= 0 || millis >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        // Example: 3,725,000 ms is 3725 s, giving 1:02:05; 65,000 ms gives 01:05.
        long totalSeconds = millis / 1000;
        int seconds = (int) (totalSeconds % 60);
        int minutes = (int) ((totalSeconds / 60) % 60);
        int hours = (int) (totalSeconds / 3600);
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    // Returns the current brightness on a 0-255 scale, or -1 if it cannot be read.
    public static float readScreenBrightness(Context context) {
        // A null context, or one with no Activity behind it, yields -1.
        Activity activity = findActivity(context);
        if (activity == null) {
            return -1;
        }
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            float brightness;
            // A negative window value means the window follows the system setting, so the system
            // value is read; otherwise the window fraction is scaled, for example 0.5 gives 127.5.
            if (lp.screenBrightness < 0) {
                brightness = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS);
                // Values above 255 are rescaled from the device's min-max range to 0-255. Example:
                // min 100, max 4095, value 2000 gives (1900 / 3995) × 255, about 121; the division
                // is in float because brightness is a float.
                if (brightness > 255) {
                    int minBrightness = DeviceUtils.getMinBrightness(context);
                    int maxBrightness = DeviceUtils.getMaxBrightness(context);
                    if (brightness >= minBrightness && brightness <= maxBrightness) {
                        brightness = (brightness - minBrightness) / (maxBrightness - minBrightness) * 255;
                    }
                }
            } else {
                brightness = 255 * lp.screenBrightness;
            }
            return brightness;
        } catch (Throwable e) {
            return -1;
        }
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity is found or a context that is
     * neither is reached.
     */
    public static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            return findActivity(contextWrapper.getBaseContext());
        } else {
            return null;
        }
    }

    /**
     * Update the battery icon level.
     *
     * @param level the battery level
     */
    private void setBatteryLevel(int level) {
        controlBar.setBatteryLevel(level);
    }

    /**
     * One full screen width of drag spans the whole duration. Example: duration 600,000 ms, width
     * 1000 px, dX 250 gives +150,000 ms from seekStartPosition; the result is capped at the
     * duration.
     */
    private void seekByScroll(float dX) {
        long totalDuration = controller.getDuration();
        float deltaTime = dX * totalDuration / screenWidth;
        pendingSeekPosition = (int) (seekStartPosition + deltaTime);
        if (pendingSeekPosition > totalDuration)
            pendingSeekPosition = totalDuration;
        String currentTime = formatTime(pendingSeekPosition);
        String totalTime = formatTime(totalDuration);
        showSeekProgress(dX, currentTime, pendingSeekPosition, totalTime, totalDuration);
    }

    /**
     * Update the resize icon.
     *
     * @param resizeMode video scaling mode
     */
    public void setResizeIcon(int resizeMode) {
        // The icon pair depends on orientation as well as mode, which is why
        // onConfigurationChanged calls this again; modes other than 1 and 2 leave the icon
        // unchanged.
        if (controlBar.expandIcon == null)
            return;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (resizeMode == 1) {
                controlBar.expandIcon.setImageDrawable(loadIcon("f7_rectangle_arrow_up_right_arrow_down_left_slash", -1));
            } else if (resizeMode == 2) {
                controlBar.expandIcon.setImageDrawable(loadIcon("f7_rectangle_arrow_up_right_arrow_down_left", -1));
            }
        } else {
            if (resizeMode == 1) {
                controlBar.expandIcon.setImageDrawable(loadIcon("f7_rectangle_expand_vertical", -1));
            } else if (resizeMode == 2) {
                controlBar.expandIcon.setImageDrawable(loadIcon("f7_rectangle_compress_vertical", -1));
            }
        }
    }

    @Override
    public void resetHideTimer() {
        // Restarts the tick without clearing autoHideCount, so hiding comes sooner if ticks have
        // already counted.
        removeCallbacks(hideControlsTask);
        postDelayed(hideControlsTask, 1000);
    }

    @Override
    public void cancelHideTimer() {
        // Clearing the count means the next scheduled timer needs three full ticks before hiding.
        autoHideCount = 0;
        removeCallbacks(hideControlsTask);
    }

    @Override
    public void onControlsVisibilityChanged(boolean visible) {
        setControlsVisible(visible);
        updatePlayIcon(!visible);
        updateProgress();
        removeCallbacks(progressTask);
        removeCallbacks(hideControlsTask);
    }

    private void initReserved(Context context) {

    }

    @Override
    public void onPlaybackPaused() {
        updatePlayIcon(false);
        setControlsVisible(true);
        removeCallbacks(progressTask);
        removeCallbacks(hideControlsTask);
    }

    @Override
    public void onPlaybackStarted() {
        updatePlayIcon(true);
        // Removing before posting keeps a single copy of each runnable in the queue; a second post
        // would double the tick rate.
        removeCallbacks(progressTask);
        post(progressTask);
        autoHideCount = 0;
        removeCallbacks(hideControlsTask);
        postDelayed(hideControlsTask, 1000);
    }

    private void initControls(Context context) {
        controlBar = new PlayerControlBar(context);
        // Pushes the shared static mute state to the controller as soon as the bar exists.
        applyMute();
        controlBar.speakerIcon.setOnClickListener(clickListener);
        controlBar.closeIcon.setOnClickListener(clickListener);
        setResizeIcon(controller.getResizeMode());
        controlBar.expandIcon.setOnClickListener(clickListener);
        controlBar.layoutIcon.setOnClickListener(clickListener);
        addView(controlBar);
    }

    @Override
    public void onFullscreenClicked() {
        // Stops playback before sending the close event.
        controller.stop();
        controller.notifyEvent(11, 0, null, null);
    }

    private void setControlsVisible(boolean visible) {
        controlBar.setVisibility(visible ? VISIBLE : GONE);
        bottomControls.setVisibility(visible ? VISIBLE : GONE);
        topControls.setVisibility(visible ? VISIBLE : GONE);
        controlsVisible = visible;
        // The resolution label is refreshed on every visibility change from the controller's
        // current video size; INVISIBLE rather than GONE keeps its space in the layout.
        String label = resolutionLabel(controller.getVideoWidth(), controller.getVideoHeight());
        if (label != null) {
            bottomControls.speedText.setVisibility(VISIBLE);
            bottomControls.speedText.setText(label);
        } else {
            bottomControls.speedText.setVisibility(INVISIBLE);
        }
    }

    private void initBottomControls(Context context) {
        bottomControls = new ControlBarView(context);
        addView(bottomControls);
        // Keeps parents such as scrolling lists from intercepting thumb drags; returning false
        // still lets the SeekBar handle the touch.
        bottomControls.seekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        bottomControls.seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    // The seek bar is treated as a 0-100 percentage. Only user changes are kept,
                    // and 0 means no pending seek, so a release at 0 does not seek. Example: 25 of
                    // a 240,000 ms video seeks to 60,000 ms.
                    private int pendingProgress = 0;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            pendingProgress = progress;
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Freezes thumb updates and auto-hide while the user drags.
                        userSeeking = true;
                        cancelHideTimer();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        userSeeking = false;
                        if (pendingProgress > 0) {
                            long videoLength = controller.getDuration();
                            // An ended video is started again before seeking so the seek lands in
                            // active playback.
                            if (controller.isEnded()) {
                                controller.start();
                                controller.seekTo(pendingProgress * videoLength / 100);
                            } else {
                                controller.seekTo(pendingProgress * videoLength / 100);
                            }
                            pendingProgress = 0;
                        }
                        // cancelHideTimer set the count to zero at drag start, so the controls
                        // hide about three seconds after release.
                        resetHideTimer();
                    }
                });
        bottomControls.tvIcon.setOnClickListener(clickListener);
        bottomControls.rewindButton.setOnClickListener(clickListener);
        bottomControls.playButton.setOnClickListener(clickListener);
        bottomControls.forwardButton.setOnClickListener(clickListener);
        bottomControls.moreButton.setOnClickListener(clickListener);
        bottomControls.viewfinderButton.setOnClickListener(clickListener);
    }

    /**
     * Flips between resize modes 1 and 2 in either orientation; any other mode returns early
     * without touching the icon.
     */
    private void toggleResizeMode() {
        int orientation = getContext().getResources().getConfiguration().orientation;
        int resizeMode = controller.getResizeMode();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (resizeMode == 1) {
                controller.setResizeMode(2);
            } else if (resizeMode == 2) {
                controller.setResizeMode(1);
            } else {
                return;
            }
        } else if (resizeMode == 1) {
            controller.setResizeMode(2);
        } else if (resizeMode == 2) {
            controller.setResizeMode(1);
        } else {
            return;
        }
        setResizeIcon(controller.getResizeMode());
    }

    /**
     * Returns null when the name is not registered; a color of 0 keeps the drawable's default
     * color. Drawables use the application context.
     */
    private Drawable loadIcon(String iconName, int color) {
        Drawable result = null;
        Icon icon = AnimatedIconRegistry.find(iconName);
        if (icon != null) {
            IconDrawable drawable = new IconDrawable(AppContext.getContext(), icon);
            if (color != 0) {
                drawable.setColor(color);
            }
            result = drawable;
        }
        return result;
    }

    @Override
    public void setControlsShowing(boolean show) {
        // Showing mirrors onPlaybackStarted's scheduling: an immediate progress refresh and a
        // fresh three-tick hide countdown.
        if (show) {
            setControlsVisible(true);
            removeCallbacks(progressTask);
            post(progressTask);
            autoHideCount = 0;
            removeCallbacks(hideControlsTask);
            postDelayed(hideControlsTask, 1000);
        } else {
            setControlsVisible(false);
            removeCallbacks(hideControlsTask);
            removeCallbacks(progressTask);
        }
    }

    private void adjustVolume(float dY) {
        // A drag of one third of the screen width covers the full volume range. Example: max 15,
        // width 1080, dY 360 gives 360 × 15 × 3 / 1080 = 15 steps. The stream volume is clamped to
        // 0..max.
        int currentVolume = 0;
        try {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int deltaVolume = (int) (dY * maxVolume * 3 / screenWidth);
            int newVolume = startVolume + deltaVolume;
            if (newVolume > maxVolume) {
                newVolume = maxVolume;
            } else if (newVolume < 0) {
                newVolume = 0;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
            // The displayed percentage is derived separately from the start percent plus the drag
            // share. Example: start 5 of 15 is 33, and dY 108 adds 30, showing 63; if the audio
            // calls throw, 0 is shown.
            currentVolume = (int) (startVolume * 100 / maxVolume + dY * 3 * 100 / screenWidth);
        } catch (Throwable e) {
        }
        showVolumeLevel(currentVolume);
    }

    @Override
    public void setListMode(boolean isListMode) {
        // List mode, small-window mode and fullscreen changes are forwarded to each bar, which
        // decides its own layout.
        controlBar.applyState(isListMode);
        bottomControls.applyLayout(isListMode);
        topControls.applyVisibility(isListMode);
    }

    @Override
    public void setMuted(boolean isMuted) {
        ImageView speakerIcon = controlBar.speakerIcon;
        if (speakerIcon != null) {
            // Shows the slashed speaker when muted.
            speakerIcon.setImageDrawable(loadIcon(isMuted ? "f7_speaker_slash_fill" : "f7_speaker_2_fill", -1));
        }
    }

    @Override
    public void setSmallWindowMode(boolean isSmallWindow) {
        controlBar.applyLayout(isSmallWindow);
        bottomControls.setSmallWindowMode(isSmallWindow);
        topControls.updateVisibility(isSmallWindow);
    }

    @Override
    public void setFullScreen(boolean isFullScreen) {
        controlBar.showPanel(isFullScreen);
        topControls.restoreState(isFullScreen);
        bottomControls.restoreState(isFullScreen);
    }

    @Override
    public void setPlayerVisible(boolean visible) {
        // True shows the full-size overlay; its play button hides it again.
        fullControls.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Sees every event after the standard detector, so onDown and onScroll have already updated
     * the mode flags when the switch below runs.
     */
    private class SwipeGestureDetector extends GestureDetector {

        private float downX;
        private float downY;
        private long downTime;

        public SwipeGestureDetector(Context context, OnGestureListener listener) {
            super(context, listener);
        }

        // True when a small movement starts in the brightness or volume strip.
        private boolean isInEdgeZone(float absX, float absY, float eventX, float eventY, int width, int height) {
            // Uses the same thirds and centred band as handleEdgeScroll, returning true where a
            // brightness or volume drag could start, before any mode is chosen.
            int middleThreshold = width / 3;
            int rightThreshold = width - middleThreshold;
            if (absX <= touchSlop) {
                int topThreshold = (height - swipeRange) / 2;
                int bottomThreshold = topThreshold + swipeRange;
                if (eventX <= middleThreshold && eventY >= topThreshold && eventY <= bottomThreshold) {
                    return true;
                }
                if (eventX >= rightThreshold && eventY >= topThreshold && eventY <= bottomThreshold) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The base detector runs first so listener callbacks fire before the extra handling.
            boolean handled = super.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    volumeScrolling = false;
                    seekScrolling = false;
                    brightnessScrolling = false;
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves in the first 50 ms, during a long-press speed-up, or after a mode is
                    // chosen return false without changing the parent-intercept request.
                    if (System.currentTimeMillis() - downTime < 50) {
                        return false;
                    }
                    if (savedSpeed > 0) {
                        return false;
                    }
                    if (brightnessScrolling || volumeScrolling || seekScrolling) {
                        return false;
                    }
                    float dX = event.getX() - downX;
                    float dY = event.getY() - downY;
                    boolean isEdgeZone = isInEdgeZone(Math.abs(dX), Math.abs(dY), downX, downY,
                            VideoPlayerView.this.getWidth(), VideoPlayerView.this.getHeight());
                    // Outside the edge zones, parents may intercept, so a list can still scroll
                    // until onScroll claims the gesture.
                    getParent().requestDisallowInterceptTouchEvent(isEdgeZone);
                    break;
                case MotionEvent.ACTION_UP:
                    if (volumeDialog != null) {
                        volumeDialog.dismiss();
                    }
                    getParent().requestDisallowInterceptTouchEvent(false);
                    // The pending seek is committed only when the finger lifts, and skipped when
                    // the same drag was panning in portrait.
                    if (seekScrolling) {
                        int orientation = getResources().getConfiguration().orientation;
                        boolean isPanning = (orientation == Configuration.ORIENTATION_PORTRAIT &&
                                controller.getResizeMode() == 2);
                        if (!isPanning) {
                            if (controller.isEnded()) {
                                controller.start();
                                controller.seekTo(pendingSeekPosition);
                            } else {
                                controller.seekTo(pendingSeekPosition);
                            }
                        }
                    }
                    // Restores the speed saved by onLongPress and clears the marker.
                    if (savedSpeed > 0) {
                        controller.setSpeed(savedSpeed);
                        savedSpeed = 0;
                    }
                    break;
                // Cancel does the same cleanup as up but never commits a pending seek.
                case MotionEvent.ACTION_CANCEL:
                    if (volumeDialog != null) {
                        volumeDialog.dismiss();
                    }
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (savedSpeed > 0) {
                        controller.setSpeed(savedSpeed);
                        savedSpeed = 0;
                    }
                    break;
            }
            return handled;
        }
    }

    /**
     * Only asks the controller for a snapshot; playback is not paused here.
     */
    public void pausePlayer() {
        controller.takeSnapshot();
    }

    @Override
    public void setTitle(CharSequence title) {
        controlBar.setText(title);
    }

    private void updatePlayIcon(boolean isPlaying) {
        // Shows the pause icon while playing and the play icon otherwise.
        bottomControls.playButton.setImageDrawable(loadIcon(isPlaying ? "f7_pause_fill" : "f7_play_fill", -1));
    }

    public void enterFullscreen() {
        controller.setFullscreen(true);
        controller.notifyEvent(5, 0, null, null);
    }

    public void toggleFullscreenOrSmallWindow() {
        // From small window: go fullscreen when looping or when the page is not shown; leave
        // small-window mode only when the page is shown.
        if (controller.isSmallWindow()) {
            if (controller.isLooping()) {
                controller.setFullscreen(true);
            } else if (controller.isPageShown()) {
                controller.setSmallWindow(false);
            } else{
                controller.setFullscreen(true);
            }
        } else if (controller.isFullscreen() || controller.isPageShown()) {
            controller.setSmallWindow(true);
        }
        controller.notifyEvent(10, 0, null, null);
    }

    public void refreshHud() {
    }

    public void registerVolumeReceiver() {
        if (!receiverRegistered) {
            volumeReceiver = new VolumeChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            // Registered on the application context, so it outlives this view unless
            // unregisterVolumeReceiver runs; onDetachedFromWindow does that.
            AppContext.getContext().registerReceiver(volumeReceiver, filter);
            receiverRegistered = true;
        }
    }

    private class VolumeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any system volume change unmutes, and the state is pushed to the controller on every
            // broadcast.
            if (muted == true) {
                muted = false;
            }
            applyMute();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterVolumeReceiver();
    }

    private void applyMute() {
        if (controller != null) {
            controller.setMuted(muted);
        }
    }

    private void toggleControls() {
        setControlsShowing(!controlsVisible);
    }

    /**
     * Pans the zoomed texture view horizontally, keeping it within the view bounds.
     *
     * @param distanceX the horizontal scroll amount
     * @param distanceY the vertical scroll amount
     */
    private void panVideo(float distanceX, float distanceY) {
        // The controller must be an app.video.VideoPlayerView, or the cast throws ClassCastException.
        TextureView inner = (AspectRatioTextureView) ((app.video.VideoPlayerView) controller).getTextureView();
        if (inner == null) {
            return;
        }
        // Subtracting distanceX makes the picture follow the finger. The offset is clamped to half
        // the overflow: an inner width of 1600 in a 1000 px view allows -300 to 300.
        float tx = inner.getTranslationX() - distanceX;
        int maxOffset = (inner.getWidth() - getWidth()) / 2;
        int minOffset = -maxOffset;
        if (tx < minOffset) {
            tx = minOffset;
        } else if (tx > maxOffset) {
            tx = maxOffset;
        }
        inner.setTranslationX(tx);
    }

    /**
     * Seeks the player relative to the current position and shows a seek hint.
     *
     * @param delta the offset to seek in milliseconds (positive to move forward, negative to move backward)
     */
    private void seekBy(final long delta) {
        // A zero delta shows no hint but still seeks to the current position.
        if (delta > 0 || delta < 0) {
            showSeekHint(delta);
        }
        controller.seekTo(controller.getCurrentPosition() + delta);
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading)
            showLoading();
        else
            hideLoading();
    }

    @Override
    public void setVideoInfo(VideoItem data) {
        // Size is formatted as bytes, and duration is turned from milliseconds to seconds before
        // formatting into the string resource.
        CharSequence size = FileUtils.formatBinarySize(data.size);
        CharSequence duration = android.text.format.DateUtils.formatElapsedTime(data.duration / 1000);
        String time = getResources().getString(StringIds.appara_video_play_info, size, duration);
        fullControls.getVideoInfo().setText(time);
    }

    @Override
    public void showWifiWarning(VideoItem video) {
        String msg = getContext().getString(StringIds.appara_video_wifi_tip) +
                " " + FileUtils.formatBinarySize(video.size);
        ToastUtil.show(AppContext.getContext(), msg);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The resize icons differ by orientation, so they are reloaded after a configuration
        // change.
        setResizeIcon(controller.getResizeMode());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerVolumeReceiver();
    }

    public void unregisterVolumeReceiver() {
        if (receiverRegistered && volumeReceiver != null) {
            try {
                // A failed unregister is swallowed and leaves the flag true.
                AppContext.getContext().unregisterReceiver(volumeReceiver);
                receiverRegistered = false;
            } catch (Exception e) {
            }
        }
    }

    public void setBufferProgress(int percent) {
        // A zero percentage is ignored, so the secondary progress keeps its last value.
        if (percent != 0) {
            bottomControls.seekBar.setSecondaryProgress(percent);
        }
    }

    public void hideLoading() {
        // Setting the field to null lets the next showLoading create a fresh view.
        if (loadingView != null) {
            removeView(loadingView);
            loadingView = null;
        }
    }

    public void showLoading() {
        // At most one loading view exists; it is WRAP_CONTENT (-2) in size and centred.
        if (loadingView != null) {
            return;
        }
        loadingView = new LoadingView(getContext());
        LayoutBuilder params = new LayoutBuilder(-2, -2);
        params.setGravity(Gravity.CENTER);
        addView(loadingView, params.buildFrameParams());
    }

    private void updateProgress() {
        long currentTime = controller.getCurrentPosition();
        long totalTime = controller.getDuration();
        bottomControls.currentTimeView.setText(formatTime(currentTime));
        bottomControls.durationView.setText(formatTime(totalTime));
        if (!userSeeking) {
            // Percentage of duration with a guard against zero. Example: 90,000 of 360,000 ms
            // gives 25.
            bottomControls.seekBar.setProgress((int) (currentTime * 100 / (totalTime == 0 ? 1 : totalTime)));
        }
        int buffer = controller.getBufferPercent();
        setBufferProgress(buffer);
        // Each progress tick also refreshes the battery icon.
        int batteryLevel = DeviceUtils.getBatteryLevel(getContext());
        setBatteryLevel(batteryLevel);
    }

    private void showSeekProgress(final float distance, final String currentTime, final long position, final String totalTime, final long duration) {
        // A duration of zero or less shows 0 percent.
        int seekProgress = (duration <= 0) ? 0 : (int) (100 * position / duration);
        ProgressHintDialog dialog = getVideoDialog();
        dialog.showSeekProgress(distance, currentTime, totalTime, seekProgress);
        refreshHud();
    }

    @Override
    public void showSpeedHint(float speed) {
        // Reuses the shared hint dialog and posts a dismissal one second after each call.
        final SeekHintDialog dialog = getForwardDialog();
        dialog.showSpeedHint(speed);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 1000);
    }

    private void adjustBrightness(float dY) {
        Activity activity = findActivity(getContext());
        if (activity == null) {
            return;
        }
        // A drag of swipeRange pixels covers the full 0-255 scale. Example: swipeRange 600, dY 300
        // gives +127; from 100 that is 227 / 255, about 0.89.
        int brightnessDelta = (int) (dY * 255 / swipeRange);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        float newBrightness = (startBrightness + brightnessDelta) / 255;
        // The window value is clamped to 0.01..1. The dialog shows the unclamped percentage.
        if (newBrightness >= 1) {
            lp.screenBrightness = 1;
        } else if (newBrightness <= 0) {
            lp.screenBrightness = 0.01f;
        } else {
            lp.screenBrightness = newBrightness;
        }
        activity.getWindow().setAttributes(lp);
        showVolumeDialog((int) (newBrightness * 100));
    }

    private void showVolumeDialog(final int level) {
        // Shows the brightness level, not the volume, in the shared progress dialog.
        getVideoDialog().showBrightness(level);
        refreshHud();
    }

    private void showVolumeLevel(int level) {
        getVideoDialog().showVolume(level);
        refreshHud();
    }

    /**
     * Displays a brief hint indicating the seek delta when skipping forward or backward.
     *
     * <p>The hint automatically dismisses after a one-second delay.</p>
     *
     * @param delta the seek delta in milliseconds (positive for forward, negative for backward)
     */
    private void showSeekHint(final long delta) {
        // Uses the same dialog and one-second dismissal as showSpeedHint.
        final SeekHintDialog dialog = getForwardDialog();
        dialog.showSeekHint(delta);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 1000);
    }

    private void initTopControls(Context context) {
        topControls = new SmallWindowView(context);
        addView(topControls);
        topControls.rectangleView.setOnClickListener(clickListener);
        topControls.cameraView.setOnClickListener(clickListener);
    }

    public void toggleOrientation() {
        // Only acts when the view's own context is an Activity; it requests the opposite fixed
        // orientation and logs any failure.
        if (getContext() instanceof Activity) {
            try {
                Activity activity = (Activity) getContext();
                int orientation = activity.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } catch (Throwable e) {
                Logger.error("FORCE_ORI_ERROR");
            }
        }
    }
}
