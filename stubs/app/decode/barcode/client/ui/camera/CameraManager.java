package app.decode.barcode.client.ui.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import app.tts.res.MessageIds;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.SourceData;
import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.camera.DisplayConfiguration;
import com.journeyapps.barcodescanner.camera.PreviewCallback;
import com.raltarel.scan.component.PageScan;

import android.graphics.Rect;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the scanner's camera manager from zxing's Android client (not served). It hands on
 * to zxing-android-embedded's CameraManager: camera calls run on one camera thread, and preview
 * frames are decoded with zxing until one holds a code, which the handler passes to the page's
 * onScanResult.
 */
public class CameraManager {
    public final PageScan page;
    public final com.journeyapps.barcodescanner.camera.CameraManager camera;
    public final ExecutorService cameraThread = Executors.newSingleThreadExecutor();
    public final MultiFormatReader reader = new MultiFormatReader();
    public final Handler handler;

    public CameraManager(final PageScan page) {
        this.page = page;
        this.camera = new com.journeyapps.barcodescanner.camera.CameraManager(page.getContext());
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MessageIds.decode_succeeded && msg.obj instanceof Result) {
                    page.onScanResult(((Result) msg.obj).getText(), null, 1f);
                }
            }
        };
    }

    /** Runs the task on the camera thread. */
    public void post(Runnable task) {
        cameraThread.execute(task);
    }

    /** The handler that takes decode results. */
    public Handler getHandler() {
        return handler;
    }

    public boolean isOpen() {
        return camera.isOpen();
    }

    /** Opens the camera and shows its preview on the holder. */
    public void open(SurfaceHolder holder) throws IOException {
        camera.open();
        camera.setDisplayConfiguration(new DisplayConfiguration(0, new Size(page.getWidth(), page.getHeight())));
        camera.configure();
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        camera.startPreview();
    }

    /** Decodes preview frames until one holds a code. */
    public void startDecode() {
        camera.requestPreviewFrame(new PreviewCallback() {
            @Override
            public void onPreview(SourceData data) {
                int w = data.isRotated() ? data.getDataHeight() : data.getDataWidth();
                int h = data.isRotated() ? data.getDataWidth() : data.getDataHeight();
                data.setCropRect(new Rect(0, 0, w, h));
                try {
                    Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(data.createSource())));
                    Message.obtain(handler, MessageIds.decode_succeeded, result).sendToTarget();
                } catch (NotFoundException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            startDecode();
                        }
                    });
                } finally {
                    reader.reset();
                }
            }

            @Override
            public void onPreviewError(Exception e) {
            }
        });
    }

    public void stopPreview() {
        camera.stopPreview();
    }

    /** Stops the preview and closes the camera. */
    public void release() {
        camera.stopPreview();
        camera.close();
    }
}
