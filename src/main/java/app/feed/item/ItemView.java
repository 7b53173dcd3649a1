/*
 * Wraps a checkbox widget as a feed card item. It keeps the template props it was built from and
 * applies their view style. bind only stores the panel, and getData hands that same panel back, so
 * whoever reads the data gets exactly what was last bound. The lifecycle overrides each build a
 * local string and change no view state.
 */
package app.feed.item;

import android.content.Context;

import org.json.JSONObject;

import app.cell.helper.CardItem;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.ui.widget2.CheckBoxView;

public class ItemView extends CheckBoxView implements CardItem{
    public final ViewItem props;
    public ItemView(Context context, ViewItem props) {
        super(context);
        this.props=props;
        // A view id is set only when the template gives an o_id. The same o_id always hashes to
        // the same id, so the view can be found again across rebuilds; Math.abs is applied to the
        // hash.
        if(props.o_id!=null){
            setId(Math.abs(props.o_id.hashCode()));
        }
        ViewAttrs.applyViewStyle(this, props);
    }
    @Override
    public void onCreate() {
        String  log = "onCreate:" + this;
    }


    /**
     * Starts out null and is set only by bind, so getData returns null until the first bind.
     */
    public Panel engine;

    @Override
    public void bind(Panel engine, int position, JSONObject action) {
        this.engine=engine;
    }

    @Override
    public Panel getData() {
        return engine;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        String  log = "attach:" + this;
    }

    @Override
    public void onDestroy() {
        String  log = "onDestroy:" + this;
    }

    @Override
    public void onViewCreated() {
        String  log = "onReady:" + this;
    }

    @Override
    public void onResume() {
        String  log = "onShow:" + this;
    }

    @Override
    public void onPause() {
        String  log = "onHide:" + this;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        String  log = "detach:" + this;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }
}
