/*
 * Builds single-style text labels through static factories that set text, colour, dp size, line
 * limit and optional bold.
 */
package app.ui.list;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

public class TextLabel extends TextView {
    public TextLabel(Context context) {
        super(context);
    }

    public static TextLabel create(Context context, String text, float sizeDp, int color) {
        return create(context, text, sizeDp, color, 1, false);
    }

    /**
     * Text that runs past the given number of lines ends with an ellipsis. Font padding is turned
     * off so the height follows the glyphs, and bold is faked on the paint, not done with a bold
     * typeface.
     */
    public static TextLabel create(Context context, String text, float sizeDp, int color, int lines, boolean bold) {
        TextLabel label = new TextLabel(context);
        label.setText(text);
        label.setTextColor(color);
        label.setIncludeFontPadding(false);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setMaxLines(lines);

        if (bold) {
            label.getPaint().setFakeBoldText(true);
        }

        return label;
    }
}
