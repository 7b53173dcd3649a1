/*
 * Schedules a delayed check on the main handler that compares the activity's signature hash
 * against two accepted values. Any other value is logged, a dialog is shown, and the activity is
 * finished once that dialog is dismissed. The activity given to the constructor is the one that is
 * checked, shown the dialog and finished.
 */
package app.tts.exit;

import android.app.Activity;
import android.content.DialogInterface;

import app.common.log.Logger;
import app.core.AppContext;
import app.netcache.asset.PackageUtil;
import app.netcache.asset.ToastUtil;

public class ExitPrompt {

    public Activity activity;

    public ExitPrompt(Activity activity){
        this.activity = activity;
    }

    public void schedule(){
        // The delay is 1000 milliseconds. Each call posts the same checkRunnable again, so calling
        // schedule twice runs the check twice.
        AppContext.getMainHandler().postDelayed(checkRunnable, 1000);
    }

    // On an unknown signature hash: report it, show a dialog and finish the activity once it closes.
    public Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            int signatureHash = PackageUtil.getSignatureHash(activity);
            // A match with either accepted hash returns before anything is logged or shown.
            if(signatureHash == -2052724585 || signatureHash == 28799102){
                return;
            }
            Logger.log("fake", activity.getPackageName() + "," + signatureHash);
            // Both click listeners are null, so finishing the activity rests only on the dismiss
            // listener set on the returned dialog.
            ToastUtil.showDialog(activity,
                    "Go to https://download.example download!!!",
                    (DialogInterface.OnClickListener) null,
                    (DialogInterface.OnClickListener) null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            activity.finish();
                        }
                    });
        }
    };
}
