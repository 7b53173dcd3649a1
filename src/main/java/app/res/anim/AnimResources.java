/*
 * Android animation resource ids as int constants. Most are fixed literals in the 0x7F01 type
 * range, so each must equal the id that the packaged resource table gives that name. The last four
 * are read from the generated R class instead.
 */
package app.res.anim;

public final class AnimResources{
    /**
     * 2130771968 is 0x7F010000: package 0x7F, type 0x01, entry 0. The abc entries run up to entry
     * 11.
     */
    public static final int abc_fade_in = 2130771968;

    public static final int abc_fade_out = 2130771969;

    public static final int abc_grow_fade_in_from_bottom = 2130771970;

    public static final int abc_popup_enter = 2130771971;

    public static final int abc_popup_exit = 2130771972;

    public static final int abc_shrink_fade_out_from_bottom = 2130771973;

    public static final int abc_slide_in_bottom = 2130771974;

    public static final int abc_slide_in_top = 2130771975;

    public static final int abc_slide_out_bottom = 2130771976;

    public static final int abc_slide_out_top = 2130771977;

    public static final int abc_tooltip_enter = 2130771978;

    public static final int abc_tooltip_exit = 2130771979;

    /**
     * Entries resume at 2130771991, which is entry 0x17, and rise by one per name through
     * design_bottom_sheet_slide_out.
     */
    public static final int araapp_framework_activity_close_enter = 2130771991;

    /**
     * Each _tt variant is a distinct resource whose id is one above its base name.
     */
    public static final int araapp_framework_activity_close_enter_tt = 2130771992;

    public static final int araapp_framework_activity_close_exit = 2130771993;

    public static final int araapp_framework_activity_open_enter = 2130771994;

    public static final int araapp_framework_activity_open_exit = 2130771995;

    public static final int araapp_framework_activity_open_exit_tt = 2130771996;

    public static final int araapp_framework_bottom_bar_item_in = 2130771997;

    public static final int araapp_framework_bottom_bar_layout_anim = 2130771998;

    public static final int araapp_framework_dialog_close_enter = 2130771999;

    public static final int araapp_framework_dialog_close_exit = 2130772000;


    /**
     * These values are literals, so editing one or reordering names renumbers nothing; a wrong
     * value points the name at another entry or at none.
     */
    public static final int araapp_framework_dialog_enter = 2130772001;

    public static final int araapp_framework_dialog_exit = 2130772002;

    public static final int araapp_framework_dialog_item_in = 2130772003;

    public static final int araapp_framework_dialog_layout_anim = 2130772004;

    public static final int araapp_framework_dialog_open_enter = 2130772005;

    public static final int araapp_framework_dialog_open_exit = 2130772006;

    public static final int araapp_framework_edit_mode_bottom_in = 2130772007;

    public static final int araapp_framework_edit_mode_bottom_out = 2130772008;

    public static final int araapp_framework_edit_mode_top_in = 2130772009;

    public static final int araapp_framework_edit_mode_top_out = 2130772010;

    public static final int araapp_framework_menu_enter = 2130772011;

    public static final int araapp_framework_menu_exit = 2130772012;

    public static final int araapp_framework_slide_left_enter = 2130772013;

    public static final int araapp_framework_slide_left_exit = 2130772014;

    public static final int araapp_framework_slide_right_enter = 2130772015;

    public static final int araapp_framework_slide_right_exit = 2130772016;

    public static final int araapp_framework_title_enter = 2130772017;

    public static final int araapp_framework_title_exit = 2130772018;

    public static final int araapp_framework_top_in = 2130772019;
    public static final int araapp_framework_top_out = 2130772020;

    /**
     * design_bottom_sheet_slide_out, 0x7F010036 or entry 54, is the last fixed id.
     */
    public static final int design_bottom_sheet_slide_in = 2130772021;

    public static final int design_bottom_sheet_slide_out = 2130772022;

    // Anim ids (type 0x01) cannot be pinned by aapt, whose first type must be attr: the anims
    // that SnackbarAnimations loads take the generated values.
    public static final int design_snackbar_in = com.raltarel.app.R.anim.design_snackbar_in;
    public static final int design_snackbar_out = com.raltarel.app.R.anim.design_snackbar_out;

    /**
     * Like the snackbar pair, top_in and top_out follow whatever ids the build generates, so they
     * stay correct when resources are renumbered.
     */
    public static final int top_in = com.raltarel.app.R.anim.top_in;
    public static final int top_out = com.raltarel.app.R.anim.top_out;
}
