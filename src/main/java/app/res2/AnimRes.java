/*
 * Publishes a flat table of public static final int identifiers, one per animation name, which
 * other code reads by field name rather than by number. There is no logic and no mutable state.
 * Most fields are compile-time constants set where they are declared, while six are blank finals
 * filled in by the static initializer at the end. The values form one unbroken ascending run from
 * 2130771968 to 2130772044, 77 fields in all, so each name maps to its own number.
 */
package app.res2;

/** @noinspection ALL*/
public final class AnimRes {

    /**
     * Public no-argument constructor. An instance carries no data, since every other member is
     * static, so callers read values through the class name.
     */
    public AnimRes() {
    }

    
    /**
     * First and lowest value of the run. Each following declaration is one higher than the one
     * before it. A new name must take a number not already used here, for example 2130772045 after
     * top_out, because a caller comparing an id against two fields with the same value could not
     * tell them apart.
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

    
    public static final int actionsheet_dialog_in = 2130771980;

    
    public static final int actionsheet_dialog_out = 2130771981;

    
    public static final int araapp_feed_dialog_enter = 2130771982;

    
    public static final int araapp_feed_dialog_exit = 2130771983;

    
    public static final int araapp_feed_logo_anim = 2130771984;

    
    public static final int araapp_feed_rotate_repeat = 2130771985;

    
    public static final int araapp_feed_share_dialog_enter = 2130771986;

    
    public static final int araapp_feed_share_dialog_exit = 2130771987;

    
    public static final int araapp_feed_slide_in_from_right = 2130771988;

    
    public static final int araapp_feed_top_enter = 2130771989;

    
    public static final int araapp_feed_top_exit = 2130771990;

    
    public static final int araapp_framework_activity_close_enter = 2130771991;

    
    public static final int araapp_framework_activity_close_enter_tt = 2130771992;

    
    public static final int araapp_framework_activity_close_exit = 2130771993;

    
    public static final int araapp_framework_activity_open_enter = 2130771994;

    
    public static final int araapp_framework_activity_open_exit = 2130771995;

    
    public static final int araapp_framework_activity_open_exit_tt = 2130771996;

    
    public static final int araapp_framework_bottom_bar_item_in = 2130771997;

    
    public static final int araapp_framework_bottom_bar_layout_anim = 2130771998;

    
    public static final int araapp_framework_dialog_close_enter = 2130771999;

    
    public static final int araapp_framework_dialog_close_exit = 2130772000;

    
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

    
    public static final int design_bottom_sheet_slide_in = 2130772021;

    
    public static final int design_bottom_sheet_slide_out = 2130772022;

    
    public static final int design_snackbar_in = 2130772023;

    
    public static final int design_snackbar_out = 2130772024;

    
    /**
     * The enter_ and exit_ fields take eight consecutive values, 2130772025 through 2130772032,
     * directly after design_snackbar_out at 2130772024.
     */
    public static final int enter_bottom = 2130772025;

    
    public static final int enter_left = 2130772026;

    
    public static final int enter_right = 2130772027;

    
    public static final int enter_top = 2130772028;

    
    public static final int exit_bottom = 2130772029;

    
    public static final int exit_left = 2130772030;

    
    public static final int exit_right = 2130772031;

    
    public static final int exit_top = 2130772032;

    
    /**
     * Declared without a value: this blank final gets 2130772033 in the static initializer below.
     * Because no constant expression appears at the declaration, the field is not a compile-time
     * constant. Other classes therefore read it at run time rather than copying the number in, and
     * it cannot be used as a switch case label.
     */
    public static final int fab_scale_down;

    
    public static final int fab_scale_up;

    
    public static final int fab_slide_in_from_left;

    
    public static final int fab_slide_in_from_right;

    
    public static final int fab_slide_out_to_left;

    
    /**
     * Last of the six blank finals. Its value, 2130772038, sits just before hide_to_bottom at
     * 2130772039, so the run has no gap.
     */
    public static final int fab_slide_out_to_right;

    
    public static final int hide_to_bottom = 2130772039;

    
    public static final int left_in = 2130772040;

    
    public static final int right_in = 2130772041;

    
    public static final int show_from_bottom = 2130772042;

    
    public static final int top_in = 2130772043;

    
    /**
     * Highest value in the table, 2130772044. It is 76 above abc_fade_in at 2130771968, which
     * matches 77 consecutive fields.
     */
    public static final int top_out = 2130772044;

    static {
        // Runs once when the class is initialized, before any of these six fields can be read from
        // outside. The assignments fill 2130772033 through 2130772038, the slots between exit_top
        // and hide_to_bottom. Each blank final must be assigned exactly once here: leaving one
        // out, or assigning it twice, stops the class from compiling.
        fab_scale_down = 2130772033;
        fab_scale_up = 2130772034;
        fab_slide_in_from_left = 2130772035;
        fab_slide_in_from_right = 2130772036;
        fab_slide_out_to_left = 2130772037;
        fab_slide_out_to_right = 2130772038;
    }
}
