/*
 * Fallback cell: a grey, full-width bar with a centred title that always shows the localized
 * "@unknown_cell" text, whatever panel is bound. setStyle fills defaults into the template for the
 * bar and its nested title and applies the view style.
 */
package app.feed.item;

import android.content.Context;
import android.widget.TextView;

import org.json.JSONObject;

import app.expression.PageController;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;

public class TitleCellView extends BaseView {
    public TextView titleView;

    public TitleCellView(Context context, ViewItem style) {
        super(context, style);

        ViewAttrs.applyViewStyle(this, style);

        ViewItem info = style.parseNested("title");
        titleView = new TextView(getContext());
        ViewAttrs.applyTextView(titleView, info);

        addView(titleView);
    }

    @Override
    public void bind(Panel dataBinding, int index, JSONObject options) {
        super.bind(dataBinding, index, options);

        // The panel is passed to the base bind only; its content never reaches the title.
        titleView.setText(PageController.localize("@unknown_cell"));
    }

    @Override
    public void setStyle(ViewItem style) {
        // Defaults apply only where the template has no value: grey background, width -1
        // (MATCH_PARENT), height 60.
        style.putNestedExtraIfAbsent(null, "background-color", 0xFFDDDDDD);
        style.putNestedExtraIfAbsent(null, "width", -1);
        style.putNestedExtraIfAbsent(null, "height", 60);

        style.putNestedExtraIfAbsent("title", "textColor", 0xFF333333);
        style.putNestedExtraIfAbsent("title", "layout-gravity", (Object) "center");

        ViewAttrs.applyViewStyle(this, style);
    }
}
