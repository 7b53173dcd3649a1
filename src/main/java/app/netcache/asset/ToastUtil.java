package app.netcache.asset;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collection;

/**
 * Small UI helpers: toasts, the soft keyboard, starting activities, colours and files.
 */
public class ToastUtil {

    /**
     * The path of a file in the app's private files directory; an absolute name is kept as it is.
     */
    public static String getFilePath(Context context, String name) {
        if (new File(name).isAbsolute()) {
            return name;
        }
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Starts the activity; from a context that is no activity it starts in a new task. False when
     * nothing handles the intent.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True for a colour light enough to take dark text.
     */
    public static boolean isLightColor(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance >= 192;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Calls the named one-argument method on target, if it has one.
     */
    public static Object invokeMethod(Object target, String name, Class<?> type, Object arg) {
        try {
            return target.getClass().getMethod(name, type).invoke(target, arg);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets a field that the class declares, private ones too.
     */
    public static void setFieldValue(Object target, Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
        }
    }

    public static AlertDialog showDialog(Activity activity, String message, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel)
                .show();
    }

    public static boolean saveBitmap(Bitmap bitmap, String file) {
        if (bitmap == null) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static Drawable loadAsset(Context context, String path) throws Exception {
        InputStream in = context.getAssets().open(path);
        try {
            return Drawable.createFromStream(in, path);
        } finally {
            in.close();
        }
    }
}
