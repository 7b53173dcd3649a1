/*
 * Provides a clickable, pill-shaped text button built on the HTML text view. setStyle fills in
 * theme-based defaults without overriding template values, and bind mirrors the panel's enabled
 * and checked flags onto the view.
 */
package app.feed.item;

import android.content.Context;

import org.json.JSONObject;

import app.feed.Panel;
import app.model.template.ViewItem;
import app.theme.ThemeColors;

public class TextButton extends HtmlTextView {
    public TextButton(Context context, ViewItem props) {
        super(context, props);
        setClickable(true);
    }

    @Override
    public void bind(Panel engine, int position, JSONObject action) {
        super.bind(engine, position, action);
        // Panels without an o_id leave the enabled and selected states untouched, so those buttons
        // keep their current state.
        if (engine.o_id != null) {
            setEnabled(engine.isEnabled());
            setSelected(engine.isChecked());
        }
    }

    @Override
    public void setStyle(ViewItem props) {
        props.putNestedExtraIfAbsent(null, "textColor", ThemeColors.get("TextIconColor"));
        props.putNestedExtraIfAbsent(null, "width", 90);
        props.putNestedExtraIfAbsent(null, "height", 40);
        props.putNestedExtraIfAbsent(null, "maxLines", 1);
        props.putNestedExtraIfAbsent(null, "gravity", "center");
        int enabled = ThemeColors.get("PrimaryColor");
        int active = ThemeColors.get("LightPrimaryColor");
        // Colours are written as eight hex digits with alpha first, so a primary colour of
        // 0xFF2196F3 becomes "#ff2196f3 radius(20)". The active state uses the lighter primary
        // colour.
        props.putNestedExtraIfAbsent(null, "background", String.format("#%08x radius(20)", enabled));
        props.putNestedExtraIfAbsent(null, "background-active", String.format("#%08x radius(20)", active));
        super.setStyle(props);
    }
}
