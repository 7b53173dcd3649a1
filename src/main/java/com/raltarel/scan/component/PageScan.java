package com.raltarel.scan.component;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.scene.Scene;
import app.browser.nav.ViewPage;
import app.cell.helper.CellHelper;
import app.core.AppContext;
import app.core.MessageSender;
import app.expression.PageController;
import app.feed.Panel;
import app.listener.ResultListener;
import app.model.template.ViewItem;
import app.netcache.asset.PermissionUtil;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.ToastUtil;
import app.qrcode.QrImageDecoder;
import app.registry.LoadListener;
import app.tts.res.DrawableIds;
import app.tts.res.MessageIds;
import com.raltarel.core.ui.widget.AspectRatioImageView;
import com.raltarel.scan.ui.ViewfinderView;
import com.bytedance.scene.ui.SceneActivity;
import com.google.zxing.Result;

import app.decode.barcode.client.ui.camera.CameraManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageScan extends ViewPage {
    /**
     * Null until initCamera runs; prepareCamera clears it, and the surface, resume and pause paths
     * skip the camera while it is null.
     */
    public CameraManager cameraManager;
    public SurfaceView surfaceView;
    /**
     * Set true by surfaceCreated and false by surfaceDestroyed; onResume uses it to choose between
     * waiting for the surface and starting the preview at once.
     */
    public boolean surfaceReady;
    public FrameLayout previewContainer;
    public ViewfinderView viewfinder;
    public AspectRatioImageView albumButton;
    /**
     * Template from the bind params; a "$1" in it is replaced by the scanned text.
     */
    public String callback;

    public SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            // Guards against a second surfaceCreated posting another start.
            if (!surfaceReady) {
                surfaceReady = true;
                runOnCamera(new Runnable() {
                    @Override
                    public void run() {
                        startPreview(holder);
                    }
                });
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceReady = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }
    };

    /**
     * Used by onResume when the surface already exists; any exception from it is ignored.
     */
    public Runnable previewRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                SurfaceHolder holder = surfaceView.getHolder();
                startPreview(holder);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Posted by onPause; it releases whichever manager the field holds when the task runs.
     */
    public Runnable stopCameraTask = new Runnable() {
        @Override
        public void run() {
            if (cameraManager != null) {
                cameraManager.release();
            }
        }
    };

    public PageScan(Context context, ViewItem cell) {
        super(context, cell);

        // FrameLayout draws later children on top, so the preview sits at the bottom, the
        // viewfinder above it and the album button last.
        addView(previewContainer = new FrameLayout(context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(viewfinder = new ViewfinderView(context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        albumButton = new AspectRatioImageView(context);
        albumButton.setBackgroundResource(DrawableIds.araapp_framework_topbar_item_bg);
        int padding = ScreenUtils.dp2px(10);
        albumButton.setPadding(padding, padding, padding, padding);
        albumButton.loadImage("@icon/f7_photo", null, -1);
        int margin = ScreenUtils.dp2px(15);
        int margin2 = ScreenUtils.dp2px(45);
        // A 48dp square placed 45dp from the top and 15dp from the right edge.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtils.dp2px(48), ScreenUtils.dp2px(48));
        lp.topMargin = margin2;
        lp.rightMargin = margin;
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        addView(albumButton, lp);
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system picker for openable images; the pick comes back through the
                // listener to handleActivityResult with request code 5172.
                Intent wrapperIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
                wrapperIntent.setType("image/*");
                wrapperIntent.addCategory(Intent.CATEGORY_OPENABLE);

                try {
                    Scene host = ((SceneActivity) getContext()).getNavigationScene().getCurrentScene();
                    if (host != null) {
                        host.getNavigationScene().startActivityForResult(wrapperIntent, 5172, new ResultListener() {
                            @Override
                            public void onResult(int resultCode, Intent data) {
                                handleActivityResult(5172, resultCode, data);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Also reached when the context is not a SceneActivity, since the cast throws.
                    ToastUtil.show(getContext(), PageController.localize("@gallery_failed"));
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The earlier manager must be released before a new one is created.
        prepareCamera();

        if (getContext() instanceof SceneActivity) {
            SceneActivity activity = (SceneActivity) getContext();
            if (PermissionUtil.hasCameraPermission(activity)) {
                initCamera();
            } else {
                // The request is stored under the same "requestCamera" action that
                // loadPageWithCallback checks.
                activity.putRequest(800, null, "requestCamera");
                PermissionUtil.requestCameraPermission(activity, 800);
            }
        }
    }

    @Override
    public void bind(Panel panel, int index, JSONObject params) {
        super.bind(panel, index, params);

        if (params != null) {
            // Stays null when the key is absent, and scan results are then not forwarded.
            callback = params.optString("callback", null);
        }
    }

    @Override
    public void loadPageWithCallback(String action, JSONObject params, LoadListener listener) {
        super.loadPageWithCallback(action, params, listener);

        if ("requestCamera".equals(action)) {
            JSONArray permissions = params.optJSONArray("permissions");
            if (permissions != null) {
                JSONArray jsonArray = params.optJSONArray("grantResults");
                // If permission was not granted, a non-cancelable dialog is shown whose confirm
                // button calls restartScan, which does nothing while no camera is open.
                if (PermissionUtil.isGrantedJson(permissions, permissions, jsonArray)) {
                    initCamera();
                } else {
                    if (getContext() instanceof SceneActivity) {
                        SceneActivity activity = (SceneActivity) getContext();
                        if (PermissionUtil.shouldShowRationale(activity, Manifest.permission.CAMERA)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(PageController.localize("@req_permission"));
                            builder.setMessage(PageController.localize("@req_camera_permission_tips"));
                            builder.setPositiveButton(PageController.localize("@confirm"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    restartScan();
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(PageController.localize("@req_permission"));
                            builder.setMessage(PageController.localize("@req_camera_permission_tips"));
                            builder.setPositiveButton(PageController.localize("@confirm"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    restartScan();
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        }
                    } else {
                        // Without a SceneActivity no dialog can be built, so restartScan is called
                        // directly.
                        restartScan();
                    }
                }
            }
        }
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public Handler getCaptureHandler() {
        // Needs a non-null cameraManager.
        return cameraManager.getHandler();
    }

    public void onScanResult(String result, Bitmap bitmap, float scaleFactor) {
        // The animation stops here; restartScan starts it again when scanning resumes.
        viewfinder.stopScanAnimation();
        handleScanResult(result);
    }

    public final void handleScanResult(final String result) {
        if (result != null && result.length() > 0) {
            // View.post runs the callback on the UI thread after the current work.
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null && callback.startsWith("method://")) {
                        // The text goes into a quoted argument, so its quotes and backslashes
                        // are escaped.
                        String js = callback.replace("$1", result.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\""));
                        CellHelper.openSchemeWithCell(getContext(), js, null, null);
                    }
                }
            });
            // Scanning restarts at once, without waiting for the posted callback to run.
            restartScan();
        } else {
            // A null or empty result, such as a picture with no code in it, shows a failure toast.
            ToastUtil.show(getContext(), PageController.localize("@qrcode_failed"));
        }
    }

    /**
     * A refresh starts without the camera of an earlier one; initCamera makes a new one.
     */
    public final void prepareCamera() {
        if (cameraManager != null) {
            // The old manager is kept in a final local and posted to before the field is cleared,
            // because runOnCamera reads the field.
            final CameraManager previous = cameraManager;
            runOnCamera(new Runnable() {
                @Override
                public void run() {
                    previous.release();
                }
            });
            cameraManager = null;
        }
    }

    /**
     * Scans again with the open camera; without one there is nothing to scan with.
     */
    public final void restartScan() {
        // An open camera is required as well, so a manager whose open failed is not restarted.
        if (cameraManager != null && cameraManager.isOpen()) {
            viewfinder.startScanAnimation();
            runOnCamera(new Runnable() {
                @Override
                public void run() {
                    cameraManager.startDecode();
                }
            });
        }
    }

    public final void initCamera() {
        // The scan animation starts before the surface exists or the camera opens.
        cameraManager = new CameraManager(this);
        viewfinder.startScanAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The handler is registered only between onResume and onPause.
        MessageSender.registerHandler(handler);

        // Without a manager, for example while permission is still pending, no surface is created.
        if (cameraManager == null) {
            return;
        }
        if (!surfaceReady) {
            if (surfaceView == null) {
                // The SurfaceView is created once and kept across pauses.
                surfaceView = new SurfaceView(getContext());
                previewContainer.addView(surfaceView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
            // surfaceCreated then posts startPreview.
            surfaceView.getHolder().addCallback(surfaceCallback);
        } else {
            runOnCamera(previewRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        MessageSender.unregisterHandler(handler);

        if (cameraManager != null) {
            if (surfaceReady) {
                // Removing the callback stops a later surfaceCreated from opening the camera while
                // the page is paused.
                surfaceView.getHolder().removeCallback(surfaceCallback);
            }
            viewfinder.stopScanAnimation();
            runOnCamera(stopCameraTask);
        }
    }

    public final void runOnCamera(Runnable runnable) {
        // Needs a non-null cameraManager; every caller here checks it first or posts only when a
        // manager exists.
        cameraManager.post(runnable);
    }

    public final void startPreview(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Skipped when the camera is already open, so repeated starts do nothing. The order is
        // open, then preview, then decode.
        if (cameraManager != null && !cameraManager.isOpen()) {
            try {
                cameraManager.open(surfaceHolder);
                cameraManager.startPreview();
                cameraManager.startDecode();
            } catch (Throwable th) {
                // Any Throwable, errors included, leads to a toast and a restart attempt.
                showCameraError();
            }
        }
    }

    public final void showCameraError() {
        // Posted through handler because startPreview runs inside tasks posted with runOnCamera.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(AppContext.getContext(), PageController.localize("@camera_failed"));
                restartScan();
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5172) {
            Uri result = null;
            do {
                // -1 is Activity.RESULT_OK; any other code, such as a cancelled pick, is ignored.
                if (-1 != resultCode) {
                    break;
                }
                // The intent must exist and carry an action or a data Uri.
                if (data == null
                        || data.getAction() == null && data.getData() == null) {
                    break;
                }
                // Uri of the picked image
                String dataString = data.getDataString();
                if (dataString != null) {
                    result = Uri.parse(dataString);
                }
            } while (false);

            if (result == null) {
                return;
            }
            try {
                final Uri target = result;
                // Decoding runs on the shared fixed pool; a null decode gives a null text, which
                // ends in the failure toast.
                AppContext.getFixedThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        final Result rawResult = QrImageDecoder.decode(getContext(), target);
                        // A picture is decoded without the camera, so its result goes to the page itself.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // No camera frame exists, so the bitmap is null and the scale is
                                // 1; onScanResult uses only the text.
                                onScanResult(rawResult == null ? null : rawResult.getText(), null, 1f);
                            }
                        });
                    }
                });
            } catch (Exception e) {
            }
        }
    }
}
