/*
 * Gathers the dimension resource ids of the app's generated R class under plain constant names, so
 * other code can refer to these bar heights and the title padding through one class.
 */
package app.base.res;

import com.raltarel.app.R;

/**
 * Dimension resource ids, by name.
 */
public final class DimenIds {
    public static final int araapp_framework_action_bar_height = R.dimen.araapp_framework_action_bar_height;
    public static final int araapp_framework_action_bottom_bar_height = R.dimen.araapp_framework_action_bottom_bar_height;
    public static final int araapp_framework_action_top_bar_height = R.dimen.araapp_framework_action_top_bar_height;
    public static final int araapp_framework_title_padding_left = R.dimen.araapp_framework_title_padding_left;
}
