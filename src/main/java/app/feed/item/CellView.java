/*
 * A plain View that takes its look from a ViewItem style and only stores the Panel passed to bind,
 * returning it from getData; its lifecycle callbacks do nothing.
 */
package app.feed.item;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import app.cell.helper.CardItem;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;

public class CellView extends View implements CardItem {

    public ViewItem style;
    public Panel data;

    public CellView(Context context, ViewItem style) {
        super(context);
        setStyle(style);
        this.style = style;
        if (style.o_id != null) {
            // The id comes from the hash of o_id, so equal o_id values give equal ids. Without an
            // o_id the default id is kept.
            setId(Math.abs(style.o_id.hashCode()));
        }
    }

    @Override
    public void bind(Panel data, int index, JSONObject pageInfo) {
        this.data = data;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onViewCreated() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public Panel getData() {
        return data;
    }

    @Override
    public void onResume() {
    }

    public void setStyle(ViewItem style) {
        ViewAttrs.applyViewStyle(this, style);
    }
}
