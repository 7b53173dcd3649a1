/*
 * Hosts an ExoPlayer inside a FrameLayout that also holds a poster image, a TextureView for video
 * frames and a control overlay, and moves this same view between its page, a fullscreen layer on
 * the activity's decor view and a draggable small window. start builds the texture view and
 * player, picks a media source from the URL, registers for app messages and, when statsId is set,
 * opens a reporting session with a delayed timeout check. Player callbacks update the overlay,
 * hide the poster once ready, forward numbered events to the VideoEventListener and call stop on
 * end, error or timeout. stop releases the player and restores the poster, and destroy also
 * removes the texture view. Detaching from the window destroys the player unless stopWhenDetached
 * was cleared, which the mode switches do while they re-parent the view.
 */
package app.video;

import android.support.transition.ChangeBounds;
import android.support.transition.Transition;
import android.support.transition.TransitionListenerAdapter;
import android.support.transition.TransitionManager;
import android.support.transition.TransitionSet;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.common.PerfTimer;
import app.common.TimeUtils;
import app.core.AppContext;
import app.core.MessageSender;
import app.core.ObserverHandler;
import app.image.ImageLoader;
import app.menu.swipe.DragDismissLayout;
import app.net.HttpClient;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.MediaCover;
import app.netcache.asset.NetworkUtil;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.ToastUtil;
import app.netcache.asset.WindowUtils;
import app.player.stats.PlayerReporter;
import app.res3.DrawableIds;
import app.res3.StringIds;
import app.ui.widget2.DraggablePopup;
import app.ui.widget2.FrameContainer;
import app.video.cache.VideoCacheManager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class VideoPlayerView extends FrameLayout implements VideoController {
    // message code observed for network state changes
    public static final int[] messageCodes = new int[]{58000005};
    /**
     * Lazily created by getDefaultProvider and shared by every instance of the class.
     */
    public static DatabaseProvider defaultProvider = null;
    /**
     * Shared meter created once from the application context; the player and both HTTP data source
     * factories report transfers to it.
     */
    public static DefaultBandwidthMeter bandwidthMeter;
    /**
     * Static switch read only by handleNetworkTip: when set, network tip mode 1 shows a warning on
     * the control view instead of pausing.
     */
    public static boolean reuseControl = false;

    public static DefaultBandwidthMeter getBandwidthMeter(Context context) {
        if (bandwidthMeter == null) {
            bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(context.getApplicationContext());
        }
        return bandwidthMeter;
    }
    /**
     * Overlay added on top of the poster by setControlView; every use of it here is null-checked.
     */
    public BaseVideoView controlView;
    /**
     * Duration cached on the first ready state after start resets it to zero; getDuration falls
     * back to it while the player reports zero.
     */
    public long duration;
    /**
     * Extra request headers given to each HTTP data source factory built afterwards; created by
     * addHeader and cleared after an error while not playing.
     */
    public HashMap<String, String> headers;
    public VideoItem item;
    public String userAgent;
    /**
     * Set by attachToParent; destroy uses it to decide whether to change the activity's
     * orientation lock.
     */
    public boolean activityBound;
    public boolean fullscreen;
    public boolean preferCache;
    public boolean smallWindow;
    /**
     * Cleared by start when reporting is on and set by the first rendered frame, so the
     * first-frame report and event 601 happen once per session; stop checks it before its extra
     * log call.
     */
    public boolean stopped;
    /**
     * When true, onDetachedFromWindow destroys the player; the fullscreen and small window
     * switches clear it while they remove and re-add the view, then set it again.
     */
    public boolean stopWhenDetached;
    /**
     * Page container given to attachToParent; leaving fullscreen or small window re-adds the view
     * here at index 0, so it must be set before those switches run.
     */
    public ViewGroup parentView;
    /**
     * Popup holding the view in small window mode; non-null only while that mode is shown.
     */
    public DraggablePopup smallWindowHelper;

    public AspectRatioTextureView textureView;

    /**
     * Elapsed play time read from playTimer when stop runs; start resets it to zero.
     */
    public long playTime;

    /**
     * Started by start and resume and paused by pause, so its duration covers only time spent
     * playing.
     */
    public PerfTimer playTimer;
    public ExoPlayer player;
    public ImageView posterView;
    /**
     * Values 1 and 2 change the poster layout in setPoster; the value is also passed to the
     * texture view when it is created.
     */
    public int resizeMode = 0;
    /**
     * Per-start id of the form player- followed by a random UUID; stop replaces it with an empty
     * string after reporting.
     */
    public String sessionId;
    /**
     * Reporting happens only while this is non-null, and the start timeout message is only
     * scheduled then.
     */
    public String statsId;

    public VideoEventListener eventListener;
    public TextureView.SurfaceTextureListener surfaceListener;
    /**
     * Receives the network message code in messageCodes while registered between start and stop,
     * plus the delayed timeout message it sends to itself.
     */
    public ObserverHandler eventHandler;
    public Player.Listener playerListener;
    public Player.Listener exoEventListener;

    /**
     * Builds the factory used when preferCache is true: an HTTP factory with the user agent and
     * any headers, wrapped by DefaultDataSource so file and other local URIs also resolve. Unlike
     * createDataSourceFactory it sets no timeouts or redirects and starts no preload.
     */
    public final DataSource.Factory createCachedDataSourceFactory(Context context) {
        String str;
        // Without a custom user agent, ExoPlayer's default string is built from the package name.
        if (this.userAgent == null) {
            str = Util.getUserAgent(context.getApplicationContext(), context.getPackageName());
        } else {
            str = this.userAgent;
        }
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory().setUserAgent(str).setTransferListener(getBandwidthMeter(context));
        if (this.headers != null) {
            factory.setDefaultRequestProperties(this.headers);
        }
        return new DefaultDataSource.Factory(context.getApplicationContext(), factory).setTransferListener(getBandwidthMeter(context));
    }

    /**
     * Factory used when preferCache is false, with 30-second connect and read timeouts and
     * redirects allowed between http and https.
     */
    public final DataSource.Factory createDataSourceFactory(Context context) {
        String tmpUserAgent = this.userAgent;
        if (tmpUserAgent == null) {
            tmpUserAgent = Util.getUserAgent(context.getApplicationContext(), context.getPackageName());
        }
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory().setUserAgent(tmpUserAgent)
                .setTransferListener(getBandwidthMeter(context)).setConnectTimeoutMs(30000).setReadTimeoutMs(30000)
                .setAllowCrossProtocolRedirects(true);
        if (this.headers != null) {
            factory.setDefaultRequestProperties(this.headers);
        }
        DefaultDataSource.Factory source = new DefaultDataSource.Factory(context.getApplicationContext(), factory).setTransferListener(getBandwidthMeter(context));
        // A positive preload value asks the cache manager to start preloading this URL with the
        // same factory; the manager must already exist, which the constructor ensures.
        if (this.item.preload > 0) {
            VideoCacheManager.getExistingInstance().preload(this.statsId, this.item.url, source, this.item.preload);
        }
        return source;
    }

    /**
     * Returns a 300 ms ChangeBounds transition with a decelerating curve; an optional animator
     * listener is bridged so it gets start and end calls, always with a null Animator argument.
     */
    public static Transition createTransition(final Animator.AnimatorListener listener) {
        TransitionSet transition = new TransitionSet();
        transition.setDuration(300L);
        transition.addTransition(new ChangeBounds());
        transition.setInterpolator(new DecelerateInterpolator());
        if (listener != null) {
            transition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    listener.onAnimationEnd(null);
                }

                @Override
                public void onTransitionStart(Transition transition) {
                    listener.onAnimationStart(null);
                }
            });
        }
        return transition;
    }

    /**
     * Creates the texture view once, with the current resize mode and the empty surface listener;
     * later calls keep it until destroy clears the field.
     */
    public final void createTextureView() {
        if (this.textureView == null) {
            this.textureView = new AspectRatioTextureView(getContext(), this.resizeMode);
            this.textureView.setSurfaceTextureListener(this.surfaceListener);
        }
    }

    public static DatabaseProvider getDefaultProvider() {
        if (defaultProvider == null) {
            defaultProvider = new StandaloneDatabaseProvider(AppContext.getContext());
        }
        return defaultProvider;
    }

    /**
     * Dispatches messages delivered to eventHandler. For the network message, and only when
     * networkTipMode is non-zero, an arg1 of 0 becomes true and anything else false before
     * handleNetworkTip runs.
     */
    public final void handleEventMessage(int what, int arg1, int arg2, Object obj) {
        if (what == 58000005) {
            if (this.item.networkTipMode != 0) {
                boolean z;
                if (arg1 != 0) {
                    z = false;
                } else {
                    z = true;
                }
                handleNetworkTip(z);
            }
        } else if (what == 10000 && isPlaying()) {
            // start timeout: no first frame within the delay
            if (this.statsId != null) {
                // Network detail is reported as its two values joined by an underscore, for
                // example {1, 3} gives 1_3; any other shape reports null.
                int[] netInfo = NetworkUtil.getNetworkDetail(AppContext.getContext());
                String netInfoValue = null;
                if (netInfo != null && netInfo.length == 2) {
                    netInfoValue = netInfo[0] + "_" + netInfo[1];
                }
                // The timeout fires 10 seconds after start unless the first frame or an error
                // removed it, and only counts while playWhenReady is still set.
                PlayerReporter.reportEvent(this.statsId, this.sessionId, "error", 2002, null, netInfoValue);
                PlayerReporter.getInstance(AppContext.getContext()).logEvent(this.statsId, this.sessionId);
            }
            stop("timeout");
        }
    }

    /**
     * Acts only when the argument is true and playback is requested. Mode 1 with reuseControl
     * shows the overlay's warning and keeps playing; mode 1 without it, and mode 999, pause and
     * make the overlay's player visible. Other modes do nothing.
     */
    public final void handleNetworkTip(boolean isWIFI) {
        if (isWIFI) {
            if (isPlaying()) {
                if (this.item.networkTipMode == 1) {
                    if (reuseControl) {
                        if (this.controlView != null) {
                            this.controlView.showWifiWarning(this.item);
                            return;
                        }
                        return;
                    }
                    pause();
                    if (this.controlView != null) {
                        this.controlView.setPlayerVisible(true);
                    }
                } else if (this.item.networkTipMode == 999) {
                    pause();
                    if (this.controlView != null) {
                        this.controlView.setPlayerVisible(true);
                    }
                }
            }
        }
    }

    /**
     * Builds the player at most once per start-stop cycle, since stop releases it and nulls the
     * field. Both listeners are attached here and removed in stop; scaling mode 2 is ExoPlayer's
     * scale-to-fit-with-cropping.
     */
    public final void initPlayer(Context context) {
        if (this.player == null) {
            this.player = new ExoPlayer.Builder(AppContext.getContext()).setBandwidthMeter(getBandwidthMeter(context)).build();
            this.player.addListener(this.playerListener);
            this.player.addListener(this.exoEventListener);
            this.player.setVideoScalingMode(2);
        }
    }

    /**
     * Begins a delayed transition on the view's parent, so that parent's next layout change is
     * animated; the parent must be a ViewGroup.
     */
    public static void applyTransition(View view, Animator.AnimatorListener listener) {
        TransitionManager.beginDelayedTransition((ViewGroup) view.getParent(), createTransition(listener));
    }

    /**
     * A positive radius in dp is converted to pixels and clips the view to a rounded rectangle
     * taken from its current size on each outline query; zero or less removes clipping and the
     * outline provider.
     */
    public static void setRoundCorners(View view, final float roundedCorner) {
        if (roundedCorner > 0.0f) {
            final float radius = ScreenUtils.dp2px(roundedCorner);
            view.setClipToOutline(true);
            view.setOutlineProvider(new ViewOutlineProvider() {
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            return;
        }
        view.setClipToOutline(false);
        view.setOutlineProvider(null);
    }

    /**
     * Sets defaults and creates the listeners, then adds the full-size poster before the control
     * overlay so the overlay draws on top; the texture view is inserted later at index 0, beneath
     * both.
     */
    public VideoPlayerView(Context context) {
        super(context);
        this.item = new VideoItem();
        this.resizeMode = 0;
        this.stopWhenDetached = true;
        this.preferCache = true;
        // Forwards every delivered message to handleEventMessage.
        this.eventHandler = new ObserverHandler(messageCodes) {
            public void handleMessage(Message msg) {
                VideoPlayerView.this.handleEventMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
            }
        };
        this.playerListener = new Player.Listener() {
            @Override
            public void onRenderedFirstFrame() {
                // Reports only the first frame after start; later frames only clear the loading
                // indicator.
                if (!VideoPlayerView.this.stopped) {
                    VideoPlayerView.this.stopped = true;
                    if (VideoPlayerView.this.statsId != null) {
                        PlayerReporter.reportEvent(VideoPlayerView.this.statsId, VideoPlayerView.this.sessionId, "first", 0, null, null);
                        // The timeout message is only scheduled when statsId is set, so cancelling
                        // it inside the same check matches start.
                        VideoPlayerView.this.eventHandler.removeMessages(10000);
                    }
                    VideoPlayerView videoPlayerView = VideoPlayerView.this;
                    videoPlayerView.postEvent(601, VideoPlayerView.this.item);
                }
                if (VideoPlayerView.this.controlView != null) {
                    VideoPlayerView.this.controlView.setLoading(false);
                }
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                int width = videoSize.width;
                int height = videoSize.height;
                float pixelWidthHeightRatio = videoSize.pixelWidthHeightRatio;
                // Aspect ratio accounts for non-square pixels: 1440x1080 with pixel ratio 4/3
                // gives 1920/1080, about 1.78; a zero height falls back to 1.0. The texture view
                // exists because start creates it before preparing.
                float aspectRatio = height == 0 ? 1.0f : (((float) width) * pixelWidthHeightRatio) / ((float) height);
                VideoPlayerView.this.textureView.setAspectRatio(aspectRatio);
                VideoPlayerView.this.textureView.setVideoSize(width, height);
            }

        };
        this.exoEventListener = new Player.Listener() {

            // In the muted branch, the reported code is error.errorCode + 1000 when a network is available
            // (4 gives 1004) and 2001 when it is not. The unmuted branch drops custom headers
            // after stopping, so later plays send none unless addHeader is called again.
            @Override
            public void onPlayerError(PlaybackException error) {
                // isPlaying reads playWhenReady, so the branch depends on whether playback was
                // requested, not on whether frames were being shown.
                if (VideoPlayerView.this.isPlaying()) {
                    // Cancels the pending start timeout so it cannot later stop the player and
                    // report a second error.
                    VideoPlayerView.this.eventHandler.removeMessages(10000);
                    if (VideoPlayerView.this.statsId != null) {
                        if (NetworkUtil.isConnected(VideoPlayerView.this.getContext())) {
                            int[] netInfo = NetworkUtil.getNetworkDetail(AppContext.getContext());
                            String netInfoValue = null;
                            if (netInfo != null && netInfo.length == 2) {
                                netInfoValue = netInfo[0] + "_" + netInfo[1];
                            }
                            PlayerReporter.reportEvent(VideoPlayerView.this.statsId, VideoPlayerView.this.sessionId, "error", error.errorCode + 1000, error.getCause().getMessage(), netInfoValue);
                            PlayerReporter.getInstance(AppContext.getContext()).logEvent(VideoPlayerView.this.statsId, VideoPlayerView.this.sessionId);
                        } else {
                            PlayerReporter.reportEvent(VideoPlayerView.this.statsId, VideoPlayerView.this.sessionId, "error", 2001, error.getCause().getMessage(), null);
                        }
                    }
                    VideoPlayerView.this.notifyEvent(500, error.errorCode, error.getCause().getMessage(), null);
                    VideoPlayerView.this.stop("error");
                } else {
                    VideoPlayerView.this.notifyEvent(500, error.errorCode, error.getCause().getMessage(), null);
                    VideoPlayerView.this.stop("error");
                    if (VideoPlayerView.this.headers != null) {
                        VideoPlayerView.this.headers = null;
                    }
                }
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
            }

            // States follow ExoPlayer: 2 is buffering, 3 ready, 4 ended; idle and any other value
            // are ignored.
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                switch (playbackState) {
                    case 2:
                        VideoPlayerView.this.postEvent(303, VideoPlayerView.this.item);
                        if (VideoPlayerView.this.controlView != null) {
                            VideoPlayerView.this.controlView.setLoading(true);
                            return;
                        }
                        return;
                    case 3:
                        // Captures the duration once per start, since start resets it to zero.
                        if (VideoPlayerView.this.duration == 0) {
                            VideoPlayerView.this.duration = VideoPlayerView.this.player.getDuration();
                        }
                        VideoPlayerView.this.postEvent(301, VideoPlayerView.this.item);
                        if (VideoPlayerView.this.controlView != null) {
                            VideoPlayerView.this.controlView.setLoading(false);
                        }
                        // Audio items keep the poster visible because it shows their cover art.
                        if (VideoPlayerView.this.posterView != null && !VideoPlayerView.this.item.audio) {
                            VideoPlayerView.this.posterView.setVisibility(8);
                            return;
                        }
                        return;
                    case 4:
                        // stop runs first, so listeners get event 104 before 302, and the player
                        // is already released when 302 arrives.
                        VideoPlayerView.this.stop("end");
                        VideoPlayerView.this.postEvent(302, VideoPlayerView.this.item);
                        return;
                    default:
                        return;
                }
            }

        };
        // All callbacks are empty; returning false from onSurfaceTextureDestroyed tells the
        // framework not to release the SurfaceTexture itself.
        this.surfaceListener = new TextureView.SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            }

            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return false;
            }

            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        };
        this.posterView = new ImageView(context);
        this.posterView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(this.posterView, LayoutBuilder.frameParams(-1, -1));
        // The overlay is a class from another package sharing this class's simple name, and it
        // receives this view as its controller.
        setControlView(new app.video.player.VideoPlayerView(context, this));
        // The timer label combines the class name and this instance's hash code so separate
        // players can be told apart.
        this.playTimer = new PerfTimer(VideoPlayerView.class.getSimpleName() + "-" + hashCode());
        // Makes sure the cache manager exists, because start and createDataSourceFactory call
        // getExistingInstance without a null check.
        if (VideoCacheManager.getExistingInstance() == null) {
            VideoCacheManager.getInstance(getContext());
        }
    }

    /**
     * Delivers an event with a code, message and payload to the listener; events are dropped while
     * no listener is set.
     */
    public void notifyEvent(int event, int code, String msg, Object obj) {
        if (eventListener != null) {
            eventListener.onPlayerEvent(this, event, code, msg, obj);
        }
    }

    public final void postEvent(int event, Object obj) {
        notifyEvent(event, 0, null, obj);
    }

    /**
     * Must run after initPlayer and createTextureView, since it uses both the player and the
     * texture view. Picks the source by URL text: ending in .mp4 gives progressive, else
     * containing .m3u8 gives HLS, else containing .mpd gives DASH, else progressive. For example
     * a.m3u8?token=1 is HLS because the test is contains.
     */
    public final void prepareSource() {
        Uri uri;
        if (this.item.url.startsWith("file://")) {
            uri = Uri.fromFile(new File(this.item.url.substring("file://".length())));
        } else {
            uri = Uri.parse(this.item.url);
        }
        // preferCache defaults to true, so the default path is createCachedDataSourceFactory.
        DataSource.Factory dataSourceFactory = this.preferCache ? createCachedDataSourceFactory(getContext()) : createDataSourceFactory(getContext());
        MediaSource mediaSource;
        if (this.item.url.endsWith(".mp4")) {
            ProgressiveMediaSource.Factory mediaFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
            mediaSource = mediaFactory.createMediaSource(MediaItem.fromUri(uri));
        } else if (this.item.url.contains(".m3u8")) {
            HlsMediaSource.Factory mediaFactory2 = new HlsMediaSource.Factory(dataSourceFactory);
            mediaSource = mediaFactory2.createMediaSource(MediaItem.fromUri(uri));
        } else if (this.item.url.contains(".mpd")) {
            DashMediaSource.Factory mediaFactory3 = new DashMediaSource.Factory(dataSourceFactory);
            mediaSource = mediaFactory3.createMediaSource(MediaItem.fromUri(uri));
        } else {
            ProgressiveMediaSource.Factory mediaFactory4 = new ProgressiveMediaSource.Factory(dataSourceFactory);
            mediaSource = mediaFactory4.createMediaSource(MediaItem.fromUri(uri));
        }
        // Repeat mode 1 repeats the single item and 0 plays it once, matching setLoop.
        if (this.item.loop) {
            this.player.setRepeatMode(1);
        } else {
            this.player.setRepeatMode(0);
        }
        // Reapplies the stored mute flag to the newly built player, which is why setMuted stores
        // it even without a player.
        setMuted(this.item.muted);
        this.player.setMediaSource(mediaSource);
        this.player.prepare();
        this.player.setVideoTextureView(this.textureView);
        // Playback begins as soon as the player is ready, and isPlaying reports true from here.
        this.player.setPlayWhenReady(true);
    }

    /**
     * Ends a session: reports the action, releases the player and unregisters the handler, then
     * shows the poster and overlay and lets the screen turn off. The extra log call happens only
     * for a null action before any frame was rendered. Called again with no player it still
     * reports and posts 104.
     */
    public final void stop(String action) {
        if (this.statsId != null) {
            PlayerReporter.reportEvent(this.statsId, this.sessionId, "stop", 0, action, null);
            if (action == null && !this.stopped) {
                PlayerReporter.getInstance(AppContext.getContext()).logEvent(this.statsId, this.sessionId);
            }
            // Clears the session id so later reports cannot reuse it until start makes a new one.
            this.sessionId = "";
        }
        this.playTime = this.playTimer.getDuration();
        postEvent(104, this.item);
        if (this.player != null) {
            this.player.removeListener(this.playerListener);
            this.player.removeListener(this.exoEventListener);
            this.player.release();
            this.player = null;
        }
        // Stops network messages until the next start registers the handler again.
        MessageSender.unregisterHandler(this.eventHandler);
        if (this.posterView != null) {
            this.posterView.setVisibility(0);
        }
        if (this.controlView != null) {
            this.controlView.setLoading(false);
            this.controlView.onControlsVisibilityChanged(true);
        }
        WindowUtils.setKeepScreenOn(getContext(), false);
    }

    /**
     * Headers are applied when a data source factory is built during prepareSource, so add them
     * before start.
     */
    public void addHeader(String key, String value) {
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }
        this.headers.put(key, value);
    }

    /**
     * Adds the texture view centred at index 0, beneath the poster and overlay, only if it has no
     * parent yet.
     */
    public final void attachTextureView() {
        if (this.textureView != null && this.textureView.getParent() == null) {
            LayoutParams params = new LayoutParams(-1, -1);
            params.gravity = 17;
            addView(this.textureView, 0, params);
        }
    }

    /**
     * Records the page container used when leaving fullscreen or small window and, for an
     * activity-hosted player, locks sensor orientation; the context must then be an Activity.
     */
    public void attachToParent(ViewGroup parent, boolean activityHosted) {
        this.parentView = parent;
        this.activityBound = activityHosted;
        if (activityHosted) {
            WindowUtils.lockSensorOrientation((Activity) getContext());
        }
    }

    public BaseVideoView getControlView() {
        return this.controlView;
    }

    /**
     * Any exception from the player is swallowed and reported as 0 percent.
     */
    public int getBufferPercent() {
        try {
            if (this.player != null) {
                return this.player.getBufferedPercentage();
            }
        } catch (Exception e) {
            // fall back to 0
        }
        return 0;
    }

    public long getCurrentPosition() {
        if (this.player != null) {
            return this.player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Prefers the live player value and falls back to the cached duration only when the player is
     * absent or reports exactly zero.
     */
    public long getDuration() {
        long duration = 0;
        if (this.player != null) {
            duration = this.player.getDuration();
        }
        if (duration == 0) {
            return this.duration;
        }
        return duration;
    }

    public HashMap<String, String> getHeaders() {
        return this.headers;
    }

    public VideoItem getItem() {
        return this.item;
    }

    public long getPlayTime() {
        return this.playTime;
    }

    public int getResizeMode() {
        return this.resizeMode;
    }

    public float getSpeed() {
        if (this.player == null || this.player.getPlaybackParameters() == null) {
            return 1.0f;
        }
        return this.player.getPlaybackParameters().speed;
    }

    /**
     * Returns null until the texture view has been attached to a parent.
     */
    public TextureView getTextureView() {
        if (this.textureView == null || this.textureView.getParent() == null) {
            return null;
        }
        return this.textureView;
    }

    public int getVideoHeight() {
        if (this.textureView != null) {
            return this.textureView.getVideoHeight();
        }
        return 0;
    }

    public int getVideoWidth() {
        if (this.textureView != null) {
            return this.textureView.getVideoWidth();
        }
        return 0;
    }

    public boolean isLooping() {
        if (this.player != null) {
            return !this.player.isLoading();
        } else {
            return false;
        }
    }

    public boolean isPlaying() {
        if (this.player != null) {
            return this.player.getPlayWhenReady();
        }
        return false;
    }

    /**
     * Counts ExoPlayer's ended (4) and idle (1) states; with no player it returns false.
     */
    public boolean isEnded() {
        if (this.player == null) {
            return false;
        }
        boolean z;
        int state = this.player.getPlaybackState();
        if (state != 4) {
            z = state == 1;
        } else {
            z = true;
        }
        if (z) {
            return true;
        }
        return false;
    }

    public boolean isFullscreen() {
        return this.fullscreen;
    }

    public boolean isSmallWindow() {
        return this.smallWindow;
    }

    /**
     * Prepared, but not set to play.
     */
    public boolean isPaused() {
        return this.player != null && this.player.getPlaybackState() == 3 && !this.player.getPlayWhenReady();
    }

    /**
     * The page that holds the player is still shown, so a small window can go back into it.
     */
    public boolean isPageShown() {
        return this.parentView != null && this.parentView.isAttachedToWindow();
    }

    public boolean isActivityBound() {
        return this.activityBound;
    }

    public boolean isParentDetached() {
        return !this.parentView.isAttachedToWindow();
    }

    /**
     * Only for audio items with a non-empty URL: sizes the poster to a centred 260 dp square,
     * decodes the embedded cover on a pool thread and sets it on the main thread, falling back to
     * the default audio cover when none is found.
     */
    public void loadAudioCover() {
        if (this.item.audio && this.item.url != null && this.item.url.length() > 0) {
            int size = ScreenUtils.dp2px(260.0f);
            LayoutParams params = new LayoutParams(size, size);
            params.gravity = 17;
            this.posterView.setLayoutParams(params);
            // decode the embedded cover off the main thread, then show it on the main thread
            AppContext.getFixedThreadPool().execute(new Runnable() {
                public void run() {
                    final Bitmap cover = MediaCover.loadEmbeddedCover(VideoPlayerView.this.item.url);
                    AppContext.getMainHandler().post(new Runnable() {
                        public void run() {
                            if (cover != null) {
                                VideoPlayerView.this.posterView.setImageBitmap(cover);
                            } else {
                                VideoPlayerView.this.posterView.setImageResource(DrawableIds.audio_default_cover);
                            }
                        }
                    });
                }
            });
        }
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Destroys before the overlay is hidden, unless a mode switch has cleared stopWhenDetached
     * while moving the view between parents.
     */
    public void onDetachedFromWindow() {
        if (this.stopWhenDetached) {
            destroy();
        }
        if (this.controlView != null) {
            this.controlView.setPlayerVisible(false);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Saves the texture view's current frame as a JPEG named from the current time in the
     * screenshot download folder; the toast shows only if saving succeeded.
     */
    public void takeSnapshot() {
        if (this.textureView != null) {
            Bitmap bitmap = this.textureView.getBitmap();
            if (ToastUtil.saveBitmap(bitmap, new File(AppContext.getInstance().getDownloadDir("screenshot"), "videoshot_" + TimeUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd-HH-mm-ss") + ".jpg").getAbsolutePath())) {
                ToastUtil.show(getContext(), StringIds.appara_video_snapshot_success);
            }
        }
    }

    /**
     * Acts only in the ready state, so it does nothing while buffering, idle or ended; it restarts
     * the play timer and shows the controls.
     */
    public void resume() {
        if (this.player != null) {
            if (this.player.getPlaybackState() != 3) {
                return;
            }
            this.playTimer.start();
            this.player.setPlayWhenReady(true);
            if (this.controlView != null) {
                this.controlView.setControlsShowing(true);
            }
        }
    }

    /**
     * Does nothing without a URL. With statsId set it opens a new session, reports whether the URL
     * is already cached (1) or not (0) and schedules the 10-second timeout. It then resets timing,
     * builds and attaches the texture view, builds the player and prepares the source in the order
     * prepareSource needs, and registers for network messages.
     */
    public void start() {
        if (this.item.url != null) {
            if (this.statsId != null) {
                this.stopped = false;
                this.sessionId = "player-" + UUID.randomUUID().toString();
                int from = 0;
                if (VideoCacheManager.getExistingInstance().isCached(this.item.url)) {
                    from = 1;
                }
                PlayerReporter.reportEvent(this.statsId, this.sessionId, "start", from, null, this.item.url);
                this.eventHandler.sendEmptyMessageDelayed(10000, 10000);
            }
            this.playTime = 0;
            this.duration = 0;
            this.playTimer.start();
            createTextureView();
            attachTextureView();
            initPlayer(getContext());
            prepareSource();
            MessageSender.registerHandler(this.eventHandler);
            if (this.controlView != null) {
                this.controlView.setLoading(true);
                this.controlView.onControlsVisibilityChanged(false);
            }
            WindowUtils.setKeepScreenOn(getContext(), true);
        }
    }

    /**
     * Stops with the destroy action, applies the landscape lock for an activity-bound player, and
     * removes the texture view so the next start creates a fresh one.
     */
    public void destroy() {
        stop("destroy");
        if ((getContext() instanceof Activity) && this.activityBound) {
            WindowUtils.lockLandscapeOrientation((Activity) getContext());
        }
        if (this.textureView != null) {
            removeView(this.textureView);
            this.textureView = null;
        }
        if (this.player != null) {
            this.player.removeListener(this.playerListener);
            this.player.removeListener(this.exoEventListener);
            this.player.release();
            this.player = null;
        }
    }

    public void resetTranslation() {
        if (this.textureView != null) {
            this.textureView.setTranslationX(0.0f);
            this.textureView.setTranslationY(0.0f);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.item.autoPlay = autoPlay;
    }

    /**
     * A null overlay is ignored. The overlay starts hidden (GONE) and is added full size above the
     * existing children.
     */
    public void setControlView(BaseVideoView controlView2) {
        if (controlView2 != null) {
            this.controlView = controlView2;
            this.controlView.setVisibility(8);
            LayoutParams params = new LayoutParams(-1, -1);
            addView(this.controlView, params);
        }
    }

    /**
     * Stores the flag on the item and toggles the overlay between visible and gone.
     */
    public void setControls(boolean show) {
        this.item.controls = show;
        if (this.controlView != null) {
            this.controlView.setVisibility(show ? 0 : 8);
        }
    }

    public void setEventListener(VideoEventListener eventListener2) {
        this.eventListener = eventListener2;
    }

    /**
     * Only works in an Activity context. Entering leaves small window mode, hides the status bar
     * and moves this view into a black DragDismissLayout on the decor view; leaving removes that
     * layer, resets position and scale, and puts the view back into parentView. Posts 21 on
     * entering and 20 on leaving.
     */
    public void setFullscreen(final boolean fullscreen) {
        Context context = getContext();
        if (context instanceof Activity) {
            this.fullscreen = fullscreen;
            Activity activity = (Activity) context;
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            if (fullscreen) {
                if (this.smallWindow) {
                    setSmallWindow(false);
                }
                // Cleared so removing the view from its page does not trigger destroy in
                // onDetachedFromWindow.
                setStopWhenDetached(false);
                WindowUtils.hideStatusBar(activity);
                WindowUtils.lockSensorOrientation(activity);
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(this);
                }
                final DragDismissLayout dragLayout = new DragDismissLayout(getContext());
                dragLayout.setBackgroundColor(-16777216);
                LayoutParams params = new LayoutParams(-1, -1);
                dragLayout.addView(this, params);
                dragLayout.setDragContentView(this);
                dragLayout.setOnKeyListener(new OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only a back key press (action down, key code 4) leaves fullscreen; other
                        // keys pass through.
                        if (event.getAction() != 0 || keyCode != 4) {
                            return false;
                        }
                        VideoPlayerView.this.setFullscreen(false);
                        return true;
                    }
                });
                dragLayout.setMoveExitListener(new DragDismissLayout.OnMoveExitListener() {
                    // Tracks whether a drag-to-scale gesture is in progress, so controls are
                    // hidden once per gesture.
                    private boolean scaleStarted;

                    public void onExit() {
                        this.scaleStarted = false;
                        if (VideoPlayerView.this.controlView != null) {
                            VideoPlayerView.this.controlView.onFullscreenClicked();
                        }
                    }

                    public void onScale(float scale) {
                        if (!this.scaleStarted) {
                            this.scaleStarted = true;
                            if (VideoPlayerView.this.controlView != null) {
                                VideoPlayerView.this.controlView.setControlsShowing(false);
                            }
                        }
                        // Clamps the scale to 0..1 and uses it as the background alpha, so 0.5
                        // gives alpha 127.
                        scale = Math.min(1.0f, Math.max(0.0f, scale));
                        dragLayout.setBackgroundColor(Color.argb((int) (255.0f * scale), 0, 0, 0));
                    }

                    public void onMove(float x, float y) {
                        this.scaleStarted = false;
                        // Animates the content to the given position at full scale over 300 ms and
                        // ends the gesture.
                        dragLayout.getChildAt(0).animate().setDuration(300).x(x).y(y).scaleX(1.0f).scaleY(1.0f).start();
                    }
                });
                decor.addView(dragLayout, params);
            } else {
                setStopWhenDetached(false);
                WindowUtils.showStatusBar(activity);
                WindowUtils.lockLandscapeOrientation(activity);
                ViewParent mContainer = getParent();
                // The decor layer is removed only when the current parent is the drag layout
                // created on entry.
                if (mContainer instanceof DragDismissLayout) {
                    ((ViewGroup) mContainer).removeView(this);
                    decor.removeView((View) mContainer);
                }
                setX(0.0f);
                setY(0.0f);
                setScaleX(1.0f);
                setScaleY(1.0f);
                resetTranslation();
                // Re-adds the view to the page at index 0 only if nothing else has taken it.
                if (getParent() == null) {
                    this.parentView.addView(this, 0, new ViewGroup.LayoutParams(-1, -1));
                }
            }
            // Turned back on only after the view has its new parent, so a later real detach
            // destroys the player again.
            setStopWhenDetached(true);
            if (this.controlView != null) {
                this.controlView.setFullScreen(fullscreen);
            }
            postEvent(fullscreen ? 21 : 20, null);
        }
    }

    public void setIsAudio(boolean isAudio) {
        this.item.audio = isAudio;
    }

    /**
     * Stores the flag for the next prepareSource and updates the live player's repeat mode.
     */
    public void setLoop(boolean loop) {
        this.item.loop = loop;
        if (this.player != null) {
            this.player.setRepeatMode(loop ? 1 : 0);
        }
    }

    /**
     * Volume is either 0 or 1; the flag is stored even without a player so prepareSource can apply
     * it later.
     */
    public void setMuted(boolean muted) {
        this.item.muted = muted;
        if (this.player != null) {
            this.player.setVolume(muted ? 0.0f : 1.0f);
            if (this.controlView != null) {
                this.controlView.setMuted(muted);
            }
        }
    }

    public void setNetworkTipMode(int mode) {
        this.item.networkTipMode = mode;
    }

    /**
     * Ignores null. Resize mode 1 gives a full-width, wrap-height poster centred vertically, mode
     * 2 wrap width and full height centred horizontally, anything else fills the view; the image
     * is then loaded from the URL.
     */
    public void setPoster(String poster) {
        if (poster != null) {
            this.item.poster = poster;
            if (this.posterView != null) {
                LayoutParams params;
                if (this.resizeMode == 1) {
                    params = new LayoutParams(-1, -2);
                    params.gravity = 16;
                } else if (this.resizeMode == 2) {
                    params = new LayoutParams(-2, -1);
                    params.gravity = 1;
                } else {
                    params = new LayoutParams(-1, -1);
                }
                this.posterView.setLayoutParams(params);
                ImageLoader.getInstance().displayUrl(this.item.poster, this.posterView);
            }
        }
    }

    public void setPosterViewScaleType(ImageView.ScaleType type) {
        this.posterView.setScaleType(type);
    }

    public void setPreferCache(boolean needCache) {
        this.preferCache = needCache;
    }

    public void setPreload(long preload) {
        this.item.preload = preload;
    }

    /**
     * Animates the change through the parent's transition and resets any horizontal offset on the
     * texture view.
     */
    public void setResizeMode(int resizeType) {
        this.resizeMode = resizeType;
        if (this.textureView != null) {
            applyTransition(this.textureView, null);
            this.textureView.setResizeMode(resizeType);
            if (this.textureView.getTranslationX() != 0.0f) {
                this.textureView.setTranslationX(0.0f);
            }
        }
    }

    /**
     * Only works in an Activity context. Entering leaves fullscreen and, when no popup exists yet,
     * moves the view into a padded container at 300x168 dp with a black background and 15 dp
     * rounded corners, shown as a draggable popup anchored at the old parent. Leaving dismisses
     * the popup, clears background and corners, and re-adds the view to parentView. Posts 22 on
     * entering and 20 on leaving.
     */
    public void setSmallWindow(final boolean smallWindow) {
        if (getContext() instanceof Activity) {
            this.smallWindow = smallWindow;
            ViewParent parentGroup;
            if (smallWindow) {
                if (this.fullscreen) {
                    setFullscreen(false);
                }
                setStopWhenDetached(false);
                parentGroup = getParent();
                if (parentGroup instanceof ViewGroup) {
                    ((ViewGroup) parentGroup).removeView(this);
                }
                if (this.smallWindowHelper == null) {
                    this.smallWindowHelper = new DraggablePopup(getContext());
                    FrameLayout container = new FrameContainer(getContext());
                    container.setPadding(ScreenUtils.dp2px(15.0f), 0, ScreenUtils.dp2px(15.0f), 0);
                    setBackgroundColor(-16777216);
                    setRoundCorners(this, 15.0f);
                    if (getParent() == null) {
                        container.addView(this, new FrameLayout.LayoutParams(ScreenUtils.dp2px(300.0f), ScreenUtils.dp2px(168.0f)));
                    }
                    this.smallWindowHelper.show(container, (View) parentGroup);
                }
            } else {
                setStopWhenDetached(false);
                parentGroup = getParent();
                if (parentGroup != null) {
                    ((ViewGroup) parentGroup).removeView(this);
                    setBackground(null);
                    setRoundCorners(this, 0.0f);
                }
                if (this.smallWindowHelper != null) {
                    this.smallWindowHelper.dismiss();
                    this.smallWindowHelper = null;
                }
                this.parentView.addView(this, 0, new ViewGroup.LayoutParams(-1, -1));
            }
            setStopWhenDetached(true);
            if (this.controlView != null) {
                this.controlView.setSmallWindowMode(smallWindow);
            }
            postEvent(smallWindow ? 22 : 20, null);
        }
    }

    public void setSpeed(float speed) {
        if (this.player != null) {
            // Changes speed at normal pitch; the value is not stored, so it has no effect without
            // a player and is not reapplied by the next start.
            PlaybackParameters playbackParams = new PlaybackParameters(speed, 1.0f);
            this.player.setPlaybackParameters(playbackParams);
        }
    }

    public void setSrc(String src) {
        this.item.url = src;
    }

    public void setStopWhenDetached(boolean stop) {
        this.stopWhenDetached = stop;
    }

    public void setTitle(String title) {
        this.item.title = title;
        if (this.controlView != null) {
            this.controlView.setTitle(title);
        }
    }

    public void setUserAgent(String userAgent2) {
        this.userAgent = userAgent2;
    }

    /**
     * Acts only in the ready state; it pauses the play timer so playTime excludes paused time, and
     * hides the controls.
     */
    public void pause() {
        if (this.player != null) {
            if (this.player.getPlaybackState() != 3) {
                return;
            }
            this.playTimer.pause();
            this.player.setPlayWhenReady(false);
            if (this.controlView != null) {
                this.controlView.setControlsShowing(false);
            }
        }
    }

    public void seekTo(long position) {
        if (this.player != null) {
            this.player.seekTo(position);
        }
    }

    /**
     * Posts 401 without a URL, otherwise 101 followed by start.
     */
    public void startPlaying() {
        if (this.item.url == null) {
            postEvent(401, this.item);
            return;
        }
        AspectRatioTextureView currentTextureView = this.textureView;
        postEvent(101, this.item);
        start();
    }

    /**
     * Posts 404 without a URL. Hides the overlay's player view, then stops only if a texture view
     * exists, meaning start has run since the last destroy.
     */
    public void stopByUser() {
        if (this.item.url == null) {
            postEvent(404, this.item);
            return;
        }
        if (this.controlView != null) {
            this.controlView.setPlayerVisible(false);
        }
        if (this.textureView == null) {
            return;
        }
        stop("user");
    }

    /**
     * Leaves small window or fullscreen first, small window taking precedence, then destroys only
     * if the page container is no longer attached; parentView must have been set by
     * attachToParent.
     */
    public void stop() {
        getParent();
        if (this.smallWindow) {
            setSmallWindow(false);
        } else if (this.fullscreen) {
            setFullscreen(false);
        }
        if (!this.parentView.isAttachedToWindow()) {
            destroy();
        }
    }
}
