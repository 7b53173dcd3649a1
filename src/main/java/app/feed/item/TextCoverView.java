/*
 * Card showing a description text over a cover image, where the cover is kept only while the
 * description is truncated. bind restores the styled line limit and registers a one-shot pre-draw
 * check. That check inspects the laid-out text and, when the last line is ellipsized, keeps the
 * cover and installs a click handler; a tap then expands the text to 99 lines and hides the cover.
 * setStyle supplies defaults that only fill values missing from the item.
 */
package app.feed.item;

import android.content.Context;
import android.text.Layout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.raltarel.core.ui.widget.AspectRatioImageView;

import org.json.JSONObject;

import app.cell.helper.CardItem;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;

public class TextCoverView extends BaseView implements CardItem {
    public TextView descView;
    public AspectRatioImageView coverImage;
    /**
     * Line limit captured from the style before any tap can raise it; a value of zero or less
     * turns off the truncation check in bind.
     */
    private final int descMaxLines;

    public TextCoverView(Context context, ViewItem item) {
        super(context, item);

        ViewAttrs.applyViewStyle(this, item);

        ViewItem descItem = item.parseNested("desc");

        descView = new TextView(context);
        ViewAttrs.applyTextView(descView, descItem);
        descMaxLines = descView.getMaxLines();
        addView(descView);

        coverImage = new AspectRatioImageView(context);
        ViewAttrs.applyImageBase(coverImage, item.parseNested("cover"));
        coverImage.setVisibility(VISIBLE);
        addView(coverImage);
    }

    @Override
    public void bind(Panel panel, int positionInRow, JSONObject extras) {
        super.bind(panel, positionInRow, extras);
        if (descMaxLines > 0) {
            // Undoes a 99-line expansion left by an earlier tap before the new text is measured.
            descView.setMaxLines(descMaxLines);
            // Each bind adds a new listener, which removes itself on its first pre-draw.
            getViewTreeObserver().addOnPreDrawListener(new EllipsisCheckListener());
        }
        coverImage.loadImage(panel.getCover(), null, 0);
        descView.setText(panel.getDesc());
    }

    @Override
    public void setStyle(ViewItem item) {
        item.putNestedExtraIfAbsent(null, "width", -1);
        item.putNestedExtraIfAbsent(null, "height", -2);
        item.putNestedExtraIfAbsent("desc", "textSize", 14);
        item.putNestedExtraIfAbsent("desc", "textColor", -1);
        item.putNestedExtraIfAbsent("desc", "lineSpacingExtra", 5);
        item.putNestedExtraIfAbsent("cover", "layout-gravity", "bottom|right");
        super.setStyle(item);
    }

    public final class EllipsisCheckListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            descView.getViewTreeObserver().removeOnPreDrawListener(this);
            int lineCount = descView.getLineCount();
            int maxLines = descView.getMaxLines();
            Layout layout = descView.getLayout();
            boolean multiLine = false;
            // Truncation means the last laid-out line has ellipsized characters; with no layout
            // yet the text counts as not truncated and the cover is hidden.
            if (layout != null && (lineCount = layout.getLineCount()) > 0) {
                multiLine = layout.getEllipsisCount(lineCount - 1) > 0;
            }
            if (multiLine) {
                coverImage.setVisibility(VISIBLE);
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Expands the text and hides the cover; the click listener stays set, so
                        // later taps repeat this until the next pre-draw check.
                        descView.setMaxLines(99);
                        coverImage.setVisibility(GONE);
                    }
                });
            } else {
                coverImage.setVisibility(GONE);
                setOnClickListener(null);
            }
            // Returning true lets the current frame draw.
            return true;
        }
    }
}
