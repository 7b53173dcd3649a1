/*
 * Text cell that centres a single TextView from TextLabel.create inside itself and sets its own
 * height from the template. bind shows the panel title. The template keys textColor, textSize,
 * maxLines, textBold, height and text give the starting values.
 */
package app.feed.item;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import app.feed.Panel;
import app.model.template.ViewItem;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ScreenUtils;
import app.ui.list.TextLabel;

public class TextCellView extends BaseView {
    public TextView textView;

    public TextCellView(Context context, ViewItem style) {
        super(context, style);


        String templateInfo = "style:" + style;
        int color = Color.WHITE;
        float textSize = 14;
        String text = "";
        int maxLines = 1;
        boolean bold = false;
        int height = LayoutParams.WRAP_CONTENT;
        // With a null style the defaults stay: white, size 14, one line, not bold, wrap-content
        // height, empty text.
        if (style != null) {
            color = style.getInt("textColor", Color.WHITE);
            textSize = style.getIntOrDefault("textSize", 14);
            maxLines = style.getIntOrDefault("maxLines", 1);
            bold = style.getBoolean("textBold", false);
            height = style.getIntOrDefault("height", LayoutParams.WRAP_CONTENT);
            // Only positive heights are treated as dp and converted, e.g. 48 becomes dp2px(48).
            // Zero and negative layout constants such as -2 pass through unchanged.
            if(height > 0){
                height = ScreenUtils.dp2px(height);
            }
            text = style.getStringValue("text", "");
        }
        textView = TextLabel.create(context, text, textSize, color, maxLines, bold);
        // Setting a listener makes the label clickable, so taps on the text are consumed there and
        // do nothing.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //layout
        FrameLayout.LayoutParams txtParams = LayoutBuilder.frameParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        txtParams.gravity= Gravity.CENTER;
        addView(textView,txtParams);
        // Width -1 fills the parent; height is the value worked out above.
        setLayoutParams(LayoutBuilder.viewParams(-1, height));
    }

    @Override
    public void bind(Panel dataBinding, int index, JSONObject options) {
        super.bind(dataBinding, index, options);
        textView.setText(dataBinding.getTitle());
    }
}
