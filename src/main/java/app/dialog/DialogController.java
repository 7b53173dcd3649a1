/*
 * Wraps a BottomDialog built around a given view and forwards options to it. create builds the
 * dialog and hooks its dismiss callback; callers then adjust size, dim, background and cancel
 * behaviour, and showAt sets gravity and shows. Sizes may be given in dp and are converted to
 * pixels first.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

public class DialogController {
    public static int GRAVITY_CENTER = Gravity.CENTER;
    public static int GRAVITY_BOTTOM = Gravity.BOTTOM;

    public static int GRAVITY_TOP = Gravity.TOP;
    public static int GRAVITY_LEFT = Gravity.LEFT;
    public static int GRAVITY_RIGHT = Gravity.RIGHT;

    public BottomDialog dialog;
    public boolean autoDismiss = true;


    public DismissListener dismissListener;

    /**
     * Truncates toward zero: 10 dp at density 2.75 gives 27.5, cast to 27. A null context gives 0,
     * which BottomDialog treats as an unset size.
     */
    public static int dpToPx(Context context, int dp) {
        if (context == null) {
            return 0;
        }

        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }


    /**
     * The dismiss hook is installed here, so every controller made by create forwards dismisses.
     */
    public static DialogController create(Context context, View view) {
        DialogController controller = new DialogController();

        controller.dialog = new BottomDialog(context);

        controller.dialog.setCustomView(view);

        controller.bindDismissListener();

        return controller;
    }

    //关闭
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Like the other plain setters, this only stores the value; it reaches the window at the next
     * show.
     */
    public void setDimAmount(float amount) {
        dialog.setDimAmount(amount);
    }

    /**
     * Gravity is set before show(), since BottomDialog applies it when it is shown.
     */
    public void showAt(int gravity) {
        if (dialog == null) {
            return;
        }

        dialog.setGravity(gravity);
        dialog.show();
    }

    /**
     * With isDp false the value is taken as pixels or a layout constant such as MATCH_PARENT; with
     * isDp true it is scaled by screen density.
     */
    public void setWidth(int width, boolean isDp) {
        if (isDp) {
            width = dpToPx(dialog.getContext(), width);
        }

        dialog.setWidth(width);
    }

    public void setBackground(Drawable background) {
        dialog.setBackground(background);
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void setAutoDismiss(boolean auto) {
        this.autoDismiss = auto;
    }

    public interface DismissListener {
        void onDismiss(DialogInterface dialog);
    }

    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    public BottomDialog getDialog() {
        return dialog;
    }

    public void setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public void setCanceledOnTouchOutside(boolean canceled) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(canceled);
        }
    }


    public void setHeight(int height, boolean isDp) {

        if (isDp) {
            height = dpToPx(dialog.getContext(), height);
        }

        dialog.setHeight(height);
    }

    public static DismissListener getDismissListener(DialogController controller) {
        return controller.dismissListener;
    }

    /**
     * The listener is looked up when the dismiss happens, not when bound. A setDismissListener
     * call after create therefore still takes effect, and with a null listener the dismiss is
     * simply ignored.
     */
    public final void bindDismissListener() {

        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                if (getDismissListener(DialogController.this) != null) {
                    getDismissListener(DialogController.this)
                            .onDismiss(dialogInterface);
                }
            }
        });
    }


}
