/*
 * Builds a floating button bar from a ViewItem style and fills it with one FloatingButton for each
 * item of a bound Panel. The constructor applies the style, sets whether the bar can be dragged,
 * and binds the style's own data if it has any. bind can run again later and replaces the buttons.
 * Each button passes its click to the itemClickListener field, which by default collapses the bar
 * and opens the button's url through CellHelper; setItemOnClickListener can swap that listener.
 * The CardItem lifecycle callbacks do nothing here.
 */
package app.feed.item;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.fab.ButtonBar;
import app.fab.FloatingButton;

public class ActionButtonsView extends ButtonBar implements CardItem {

    public final ViewItem style;
    public Panel boundData;

    /**
     * Default click action: collapse the bar first, then, only for a FloatingButton, open its url
     * with this view passed as the originating cell. Clicks from any other view only collapse the
     * bar.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setExpanded(false);
            if (v instanceof FloatingButton) {
                String url = ((FloatingButton) v).getUrl();
                CellHelper.openSchemeWithCell(v.getContext(), url, null, ActionButtonsView.this);
            }
        }
    };

    public ActionButtonsView(Context context, ViewItem style) {
        super(context);
        // setDefaultStyle is a public hook that does nothing in this class. It runs before the
        // style field is assigned, so an override must use its argument rather than the field.
        setDefaultStyle(style);
        this.style = style;
        if (style.o_id != null) {
            // The view id comes from the hash of o_id, so styles with the same o_id give the same
            // id. Without an o_id the default id stays.
            setId(Math.abs(style.o_id.hashCode()));
        }
        ViewAttrs.applyViewStyle(this, style);
        // The framework calls onFinishInflate only after inflating from XML, so it is called here
        // by hand for this code-built view, before dragging is set and data is bound.
        onFinishInflate();
        setDraggable(this.style.getBoolean("draggable", false));
        Panel data = this.style.getData();
        if (data != null) {
            bind(data, 0, null);
        }
    }

    public void setDefaultStyle(ViewItem style) {
    }

    @Override
    public void bind(Panel data, int index, JSONObject pageInfo) {
        boundData = data;
        // The buttons of an earlier bind give way to this data's.
        removeAllMenuButtons();
        ArrayList<FeedItem> items = data.items;
        if (items != null) {
            for (FeedItem obj : items) {
                FloatingButton fb = new FloatingButton(getContext());
                fb.setCover(obj.cover, -1);
                fb.setLabelText(obj.title);
                fb.setUrl(obj.url);
                fb.setColorNormal(0xFF03A9F4);
                fb.setButtonSize(0);
                // Clicks go to the current itemClickListener, so a later setItemOnClickListener
                // applies to every button.
                fb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onClick(v);
                    }
                });
                addButton(fb);
            }
        }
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
        return boundData;
    }

    @Override
    public void onResume() {

    }

    /**
     * A null listener is ignored and the current one is kept.
     */
    public void setItemOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            itemClickListener = listener;
        }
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
        int w = getWidth();
        int h = getHeight();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }
}
