/*
 * Editable text cell that styles an EditText from a template and shows the bound panel's title.
 * Text defaults to black at 14dip, and ViewAttrs can override both. When the panel has a url, a
 * click opens it through CellHelper.
 */
package app.feed.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;

import org.json.JSONObject;

public class TextItemView extends EditText implements CardItem {
    public ViewItem style;
    public Panel data;
    public TextItemView(Context context, ViewItem template) {
        super(context);
        if(template == null) {
            // A null template becomes an empty ViewItem, so setStyle and the id check always
            // receive an object.
            template = new ViewItem();
        }
        this.style = template;
        if(this.style != null && this.style.o_id != null) {
            this.setId(Math.abs(this.style.o_id.hashCode()));
        }
        setStyle(template);
    }

    @Override
    public void onCreate() {

    }

    public void setStyle(ViewItem t) {
        setTextColor(0xff000000);
        // These defaults are set before the ViewAttrs calls, so any text color or size in the
        // template wins.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        ViewAttrs.applyViewStyle(this, t);
        ViewAttrs.applyTextView(this, t, false);
        ViewAttrs.applyEditText(this, t);
    }

    @Override
    public void bind(Panel t, int index, JSONObject data) {
        this.data = t;
        // The bound panel must be non-null; its getTitle supplies the text.
        setText(this.data.getTitle());
        // The click listener is added at most once. Later binds keep the first listener, and a
        // listener set from outside is never replaced, even if a later panel has no url.
        if(!TextUtils.isEmpty(this.data.url) && !this.hasOnClickListeners()) {
            this.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    CellHelper.openCellItem(v);
                }
            });
        }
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
}
