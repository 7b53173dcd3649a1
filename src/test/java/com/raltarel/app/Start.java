/*
 * start follows the chain of started activities one step at a time until the latest one starts
 * none, then draws that activity's window and every other window on one bitmap; printTexts walks
 * each window's visible tree to print its texts.
 */
package com.raltarel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.raltarel.webapp.LauncherActivity;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of a start: Robolectric creates the Application from the manifest, the LAUNCHER
 * intent goes to LauncherActivity, each activity it starts is started in turn, and then the texts
 * on the screen are printed and a picture of it is saved to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // Idling the main looper runs posted work, so an activity started from a posted task is
        // recorded before the next one is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // Each started intent must name a component whose class extends Activity; asSubclass
            // throws for any other class.
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(next, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The activity's window lies under its dialogs.
        windows.remove(screen);
        windows.add(0, screen);
        // The bitmap takes the size of the last activity's decor view, so anything a dialog draws
        // beyond it is cut off.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        for (View window : windows) {
            printTexts(window);
            int[] at = new int[2];
            // getLocationOnScreen gives each window's offset, so translating the canvas puts a
            // dialog where it shows; save and restore keep one window's offset from adding to the
            // next.
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks a view tree depth-first and prints the text of each visible TextView whose text is not
     * empty; a view that is not VISIBLE is skipped together with all its children.
     */
    public static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
