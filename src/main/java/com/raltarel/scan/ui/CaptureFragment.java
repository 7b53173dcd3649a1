/*
 * Drives the camera preview and the scan overlay across the fragment lifecycle. onResume either
 * waits for a fresh SurfaceView surface through the SurfaceHolder callback or, when surfaceReady
 * says the surface survived, restarts the camera at once; both paths end in openCamera run through
 * cameraManager.post. onPause reverses this: it drops the message handler, detaches a pending
 * callback, stops the viewfinder animation and posts stopPreview. The surfaceReady flag is shared
 * between these lifecycle methods and surfaceCreated/surfaceDestroyed, and a message with an id in
 * messageIds starts the viewfinder animation.
 */
package com.raltarel.scan.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.raltarel.core.ui.Fragment;

import app.core.MessageSender;
import app.core.ObserverHandler;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.decode.barcode.client.ui.camera.CameraManager;

public abstract class CaptureFragment extends Fragment implements SurfaceHolder.Callback {

    public static int[] messageIds = {58002002};
    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onResume can reuse the
     * surface or must wait for a callback.
     */
    public boolean surfaceReady;
    public CameraManager cameraManager;

    public Runnable startPreviewTask = new Runnable() {
        @Override
        public void run() {
            try {
                // The preview SurfaceView is expected as child 0 of the preview layout, as
                // onResume arranges; any exception here, including openCamera's on a null holder,
                // is swallowed.
                SurfaceHolder holder = ((SurfaceView) ((ViewGroup) getActivity().findViewById(ResourceIds.preview_view_layout)).getChildAt(0)).getHolder();
                openCamera(holder);
            } catch (Exception e) {
            }
        }
    };

    public Runnable releaseCameraTask = new Runnable() {
        @Override
        public void run() {
            if (cameraManager != null) {
                cameraManager.stopPreview();
            }
        }
    };

    /**
     * Needs a non-null cameraManager; otherwise this throws before anything is queued.
     */
    public final void postToCameraThread(Runnable runnable) {
        cameraManager.post(runnable);
    }

    public ObserverHandler viewfinderHandler = new ObserverHandler(messageIds) {
        @Override
        public void handleMessage(Message msg) {
            // The message can arrive after the fragment is detached, so a null activity or a
            // missing view is ignored.
            if (getActivity() != null) {
                ViewfinderView view = (ViewfinderView) getActivity().findViewById(ResourceIds.viewfinder_view);
                if (view != null) {
                    view.startScanAnimation();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surfaceReady = false;
        View view = inflater.inflate(LayoutIds.scan_capture, null);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraManager.release();
        cameraManager = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        MessageSender.unregisterHandler(viewfinderHandler);
        // While the surface is not ready its callback is still pending; removing it keeps a late
        // surfaceCreated from opening the camera after the pause.
        if (!surfaceReady) {
            ((SurfaceView) ((ViewGroup) getActivity().findViewById(ResourceIds.preview_view_layout)).getChildAt(0)).getHolder().removeCallback(this);
        }
        ((ViewfinderView) getActivity().findViewById(ResourceIds.viewfinder_view)).stopScanAnimation();
        postToCameraThread(releaseCameraTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!surfaceReady) {
            SurfaceView surfaceView;
            ViewGroup previewLayout = (ViewGroup) getActivity().findViewById(ResourceIds.preview_view_layout);
            // The first resume creates a SurfaceView filling the layout (-1 is MATCH_PARENT for
            // both sizes); later resumes reuse child 0.
            if (previewLayout.getChildCount() == 0) {
                surfaceView = new SurfaceView(getActivity());
                previewLayout.addView(surfaceView, -1, -1);
            } else {
                surfaceView = (SurfaceView) previewLayout.getChildAt(0);
            }
            surfaceView.getHolder().addCallback(this);
        } else {
            postToCameraThread(startPreviewTask);
        }
        MessageSender.registerHandler(viewfinderHandler);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // Opens the camera only once per surface, even if the callback repeats before
        // surfaceDestroyed clears the flag.
        if (!surfaceReady) {
            surfaceReady = true;
            postToCameraThread(new Runnable() {
                @Override
                public void run() {
                    openCamera(holder);
                }
            });
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    public final void openCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Skipped when there is no manager. An already open camera only restarts preview and
        // decoding. Any failure in open or start closes the activity.
        if (cameraManager != null) {
            try {
                if (!cameraManager.isOpen()) {
                    cameraManager.open(surfaceHolder);
                }
                cameraManager.startPreview();
                cameraManager.startDecode();
            } catch (Exception e) {
                // finishActivity hands the finish to the UI thread because openCamera is invoked
                // from runnables given to cameraManager.post.
                finishActivity();
            }
        }
    }


    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the activity may be gone by the time the runnable
                    // runs.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }
}
