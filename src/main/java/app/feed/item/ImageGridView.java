/*
 * Image-grid cell that puts FriendsCircleImageLayout behind the CardItem contract. The constructor
 * styles the view from its template and derives a view id from the template's o_id. bind passes
 * the bound panel's child items to the layout through setData. The lifecycle callbacks are empty,
 * so the view holds no state beyond the template and the last bound panel.
 */
package app.feed.item;

import android.content.Context;

import com.raltarel.page.widget.FriendsCircleImageLayout;

import app.cell.helper.CardItem;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;

import org.json.JSONObject;

public class ImageGridView extends FriendsCircleImageLayout implements CardItem {
    public Panel data;
    public final ViewItem style;
    public ImageGridView(Context context, ViewItem template) {
        super(context);
        // setDefaultStyle runs before ViewAttrs.applyViewStyle, so the template's attributes are
        // applied after any defaults. The style field is still null at this point, so the hook
        // must read its parameter.
        setDefaultStyle(template);
        ViewAttrs.applyViewStyle(this, template);

        this.style = template;
        if(this.style.o_id != null) {
            // StyledLinearView.findViewByName uses the same Math.abs(hashCode) scheme, so this
            // cell can be found by its o_id string.
            this.setId(Math.abs(this.style.o_id.hashCode()));
        }

    }

    @Override
    public void onCreate() {

    }

    public void setDefaultStyle(ViewItem t) {

    }

    @Override
    public void bind(Panel t, int index, JSONObject data) {
        this.data = t;
        this.setData(this.data.items);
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
        return this.data;
    }

    @Override
    public void onResume() {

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
}
