/*
 * Edits one text setting inline. bind shows the panel's stored content, with the title as a hint,
 * and a focus listener writes edits back. Nothing is sent while the user types: saving waits until
 * focus leaves the field, and only text that differs from the stored content reaches
 * CheckRowView.sendSetting. onMeasure keeps the row at 50dp whatever height the parent offers.
 */
package app.ui.card.row;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import app.feed.Panel;
import app.feed.item.BaseView;
import app.model.template.ViewItem;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ScreenUtils;
import app.theme.ThemeColors;

/**
 * Settings row holding a one-line text field, hinted with the panel title and filled with its
 * content. When the field loses focus with changed text, the content is stored and a "set"
 * request with the panel's o_id goes to the enclosing section.
 */
public class InputRowView extends BaseView {
    public EditText editText;

    public InputRowView(Context context, ViewItem view) {
        super(context, view);
        ThemeColors.init(context);
        setBackgroundColor(ThemeColors.get("windowBackgroundWhite"));
        editText = new EditText(context);
        editText.setTextColor(ThemeColors.get("windowBackgroundWhiteBlackText"));
        editText.setHintTextColor(ThemeColors.get("windowBackgroundWhiteGrayText2"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        editText.setSingleLine(true);
        // With no background the field draws no underline of its own and shows the row's colour
        // behind it.
        editText.setBackground(null);
        int m = ScreenUtils.dp2px(21);
        addView(editText, LayoutBuilder.frameParamsWithMargins(-1, -2, Gravity.LEFT | Gravity.CENTER_VERTICAL, m, 0, m, 0));
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String text = editText.getText().toString();
                // An unbound row (data null) saves nothing. A null content counts as "", so
                // leaving an empty field sends nothing. Changing "abc" to "abd" stores "abd" and
                // sends it.
                if (!hasFocus && data != null && !text.equals(data.content == null ? "" : data.content)) {
                    // content is updated before sending, so a later focus loss with the same text
                    // compares equal and is not sent again.
                    data.content = text;
                    CheckRowView.sendSetting(InputRowView.this, data.o_id, text);
                }
            }
        });
    }

    @Override
    public void bind(Panel data, int position, JSONObject args) {
        super.bind(data, position, args);
        editText.setHint(data.getTitle());
        editText.setText(data.content);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height is forced, to EXACTLY 50dp; the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(ScreenUtils.dp2px(50), MeasureSpec.EXACTLY));
    }
}
