package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * A page's file chooser: opens the system chooser and hands the picked files back to the page.
 */
public class FileChooserHelper {
    public static final int REQUEST_CODE = 5172;
    public final Context context;
    public ValueCallback<Uri[]> callback;

    public FileChooserHelper(Context context) {
        this.context = context;
    }

    public void setCallback(ValueCallback<Uri[]> callback) {
        this.callback = callback;
    }

    /**
     * False when the chooser cannot be shown here, so the page gets no answer from it.
     */
    public boolean showChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        if (!(context instanceof Activity)) {
            return false;
        }
        setCallback(callback);
        try {
            ((Activity) context).startActivityForResult(params.createIntent(), REQUEST_CODE);
            return true;
        } catch (Exception e) {
            this.callback = null;
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && callback != null) {
            callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            callback = null;
        }
    }
}
