/*
 * Re-exports thirteen R.layout ids as constants of the same names, each field holding the value of
 * its R counterpart, so callers can name a layout through LayoutIds instead of R.
 */
package app.res2;

import com.raltarel.app.R;

/**
 * Layout resource ids, by name.
 */
public final class LayoutIds {
    /**
     * The entries are not in alphabetical order, so a new one can go anywhere; removing a layout
     * resource makes its R.layout field vanish, so that line stops compiling rather than failing
     * at inflation.
     */
    public static final int araapp_framework_action_bar_icon_button = R.layout.araapp_framework_action_bar_icon_button;
    public static final int araapp_framework_action_bar_text_button = R.layout.araapp_framework_action_bar_text_button;
    public static final int araapp_framework_action_bar_title_button = R.layout.araapp_framework_action_bar_title_button;
    public static final int appara_framework_tablayout = R.layout.appara_framework_tablayout;
    public static final int account_login = R.layout.account_login;
    public static final int account_verify = R.layout.account_verify;
    public static final int appara_spinner_dropdown_item = R.layout.appara_spinner_dropdown_item;
    public static final int cell_dynamic = R.layout.cell_dynamic;
    public static final int cell_dynamic_detail = R.layout.cell_dynamic_detail;
    public static final int cell_rss5 = R.layout.cell_rss5;
    public static final int comment_bar = R.layout.comment_bar;
    public static final int layout_dialog_default = R.layout.layout_dialog_default;
    public static final int view_actionsheet = R.layout.view_actionsheet;
}
