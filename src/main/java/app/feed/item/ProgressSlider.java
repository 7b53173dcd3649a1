/*
 * Provides a seek bar usable as a feed card item, tinted with the theme's primary colour. The
 * constructor applies the template view style and recolours the progress track and thumb. bind
 * just stores the panel for getData. The lifecycle overrides only build a local string.
 */
package app.feed.item;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;

import org.json.JSONObject;

import app.cell.helper.CardItem;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.theme.ThemeColors;

public class ProgressSlider extends AppCompatSeekBar implements CardItem {

    public ProgressSlider(Context context, ViewItem props) {
        super(context);
        ViewAttrs.applyViewStyle(this, props);

        int active = ThemeColors.get("PrimaryColor");
        // A zero thumb offset lets the thumb's edge reach the track's ends rather than being inset
        // by half its width.
        setThumbOffset(0);
        Drawable progress = getProgressDrawable();
        Drawable thumb = getThumb();
        // Tinting happens only when both drawables exist; if either is missing, neither is tinted.
        if (progress != null && thumb != null) {
            // SRC_IN keeps each drawable's shape and alpha but replaces its colour with the
            // primary colour.
            progress.setColorFilter(active, PorterDuff.Mode.SRC_IN);
            thumb.setColorFilter(active, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onCreate() {
        String  log = "onCreate:" + this;
    }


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


}
