package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.Switch;

import app.theme.ThemeColors;

/**
 * An on/off switch whose track and thumb take named theme colours.
 */
public class SwitchView extends Switch {

    public SwitchView(Context context) {
        super(context);
        ThemeColors.init(context);
    }

    /**
     * Theme colour keys of the track and the thumb, off and on.
     */
    public void setColors(String track, String trackChecked, String thumb, String thumbChecked) {
        int[][] states = {{android.R.attr.state_checked}, {}};
        setTrackTintList(new ColorStateList(states, new int[]{ThemeColors.get(trackChecked), ThemeColors.get(track)}));
        setThumbTintList(new ColorStateList(states, new int[]{ThemeColors.get(thumbChecked), ThemeColors.get(thumb)}));
    }

    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
        if (!animate) {
            jumpDrawablesToCurrentState();
        }
    }

    /**
     * icon picks a mark on the thumb; 0 is none, and this switch draws none.
     */
    public void setChecked(boolean checked, int icon, boolean animate) {
        setChecked(checked, animate);
    }
}
