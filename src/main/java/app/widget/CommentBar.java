/*
 * Wraps an inflated comment input in a frame and turns the keyboard's send action into a callback.
 * The send key, or a direct sendComment call, hides the soft keyboard, takes the typed text,
 * clears the field and passes the text to callBack.
 */
package app.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.common.ResultCallback;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

public class CommentBar extends FrameLayout {

    public ResultCallback callBack;
    public EditText editText;

    public CommentBar(Context context) {
        super(context);
        // With attachToRoot true, the inflated views become children of this bar and inflate
        // returns the bar itself, so findViewById searches the new layout.
        editText = (EditText) LayoutInflater.from(context).inflate(LayoutIds.comment_bar, this, true).findViewById(ResourceIds.etComment);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the send action is consumed; other actions return false and keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onEditorSend(CommentBar.this);
                    return true;
                }
                return false;
            }
        });
    }

    private void onEditorSend(CommentBar commentBar) {
        commentBar.sendComment();
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public final void sendComment() {
        hideKeyboard();
        String text = editText.getText().toString();
        // The text is read before the field is cleared, and empty input is still delivered.
        editText.setText("");
        if (callBack != null) {
            // Always reports code 1 with a null second argument; without a callback, the text is
            // dropped.
            callBack.onResult(1, null, text);
        }
    }

    public void setCallBack(ResultCallback callback) {
        this.callBack = callback;
    }
}
