/*
 * Shows a single image cell described by a template. The constructor takes its id, staggered flag,
 * base image attributes, optional tap-to-open handler and tint colour from the template. bind
 * loads the panel's cover, falling back to its url, with the tint when enabled or the theme's
 * disabled colour otherwise, passing any "cover_referer" extra. The lifecycle callbacks do
 * nothing, and getData returns the last bound panel.
 */
package app.feed.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.raltarel.core.ui.widget.AspectRatioImageView;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.theme.ThemeColors;

import org.json.JSONObject;

public class TemplateImageView extends AspectRatioImageView implements CardItem {

    public Panel data;
    public ViewItem template;
    public int tintColor;
    public int disabledColor;

    public TemplateImageView(Context context, ViewItem template) {
        super(context);
        this.template = template;

        if(template != null) {
            if(template.o_id != null) {
                // The view id comes from the template's o_id hash, so views built from the same
                // template id share an id.
                setId(Math.abs(template.o_id.hashCode()));
            }
        }

        setStaggered(template.getBoolean("staggered", false));

        setScaleType(ImageView.ScaleType.FIT_CENTER);

        ViewAttrs.applyImageBase(this, template);

        // Taps open the cell unless the template sets "capture" to false.
        if(template.getBoolean("capture", true)) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CellHelper.openCellItem(v);
                }
            });
        }

        // Tint defaults to 0 when the template has no "tint"; the disabled colour is read from the
        // theme once, here, not on each bind.
        tintColor = this.template.getInt("tint", 0);
        disabledColor = ThemeColors.get("disabledColor");

    }

    public ViewItem getTemplate() {
        return template;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getWidth();
        int h = getHeight();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    public void bind(final Panel data, int section, JSONObject args) {
        this.data = data;
        // Enabled state is set before loading, because isEnabled() below picks which colour goes
        // to loadImage.
        setEnabled(data.isEnabled());
        // Cover takes priority over url; when neither is present, the image is cleared so a reused
        // view does not keep the previous picture.
        if(this.data.cover != null) {
            loadImage(this.data.cover, null, isEnabled() ? tintColor : disabledColor, data.getExtraString("cover_referer", null));

        } else if(this.data.url != null) {
            loadImage(this.data.url, null, isEnabled() ? tintColor : disabledColor, data.getExtraString("cover_referer", null));

        } else {
            setImageDrawable(null);
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onViewCreated() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public Panel getData() {
        return data;
    }

}
