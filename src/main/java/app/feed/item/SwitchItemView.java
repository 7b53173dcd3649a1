/*
 * Wraps SwitchView so a switch can appear as a template card item. The constructor initializes
 * theme colors, sets the track and background colors by theme key, stores the ViewItem, derives
 * the id from its o_id hash and then applies the template's view style. bind only records the
 * Panel for getData, and the lifecycle callbacks do nothing.
 */
package app.feed.item;

import android.content.Context;

import app.cell.helper.CardItem;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.widget.SwitchView;

import app.theme.ThemeColors;

import org.json.JSONObject;

/**
 * Switch view usable as a template card item.
 */
public class SwitchItemView extends SwitchView implements CardItem {

    public Panel boundData;
    public final ViewItem style;

    public SwitchItemView(Context context, ViewItem data) {
        super(context);

        ThemeColors.init(context);
        // The theme colors are set before applyViewStyle runs on the last line, so the template's
        // style attributes are applied after them.
        applyStyle(data);

        this.style = data;
        if (style.o_id != null) {
            // Equal o_id strings give equal ids, since the id is the absolute value of the string
            // hash.
            setId(Math.abs(style.o_id.hashCode()));
        }

        ViewAttrs.applyViewStyle(this, data);
    }

    public void applyStyle(ViewItem style) {
        setColors("switchTrack", "switchTrackChecked", "windowBackgroundWhite", "windowBackgroundWhite");
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void bind(Panel item, int position, JSONObject cursor) {
        // Only the Panel is kept for getData; the switch's checked state is not changed here.
        boundData = item;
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
        return boundData;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int expectedWidth = getWidth();
        final int expectedHeight = getHeight();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }
}
