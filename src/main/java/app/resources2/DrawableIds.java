/*
 * Holds a flat table of named int constants with no methods or mutable state, which other code
 * reads by name as identifiers. The values are distinct and rise in declaration order, mostly in
 * runs that count up by one. Most fields are compile-time constants that javac copies into the
 * classes that read them, so a changed value here takes effect only after those classes are
 * recompiled. The two fields set in the static block at the end are the exception and are read at
 * run time.
 */
package app.resources2;

/**
 * Declared final so it cannot be extended, and every member is static, so callers read fields
 * through the class name rather than an instance.
 */
public final class DrawableIds {

  /**
   * Starts a contiguous run: from here through abc_vector_test each value is one more than the one
   * before, from 2131230726 up to 2131230809, which gives 84 fields.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;

  public static final int abc_action_bar_item_background_material = 2131230727;

  public static final int abc_btn_borderless_material = 2131230728;

  public static final int abc_btn_check_material = 2131230729;

  public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;

  public static final int abc_btn_colored_material = 2131230732;

  public static final int abc_btn_default_mtrl_shape = 2131230733;

  public static final int abc_btn_radio_material = 2131230734;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;

  public static final int abc_cab_background_internal_bg = 2131230739;

  public static final int abc_cab_background_top_material = 2131230740;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230741;

  public static final int abc_control_background_material = 2131230742;

  public static final int abc_dialog_material_background = 2131230743;

  public static final int abc_edit_text_material = 2131230744;

  public static final int abc_ic_ab_back_material = 2131230745;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;

  public static final int abc_ic_clear_material = 2131230747;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;

  public static final int abc_ic_go_search_api_material = 2131230749;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;

  public static final int abc_ic_menu_overflow_material = 2131230752;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;

  public static final int abc_ic_search_api_material = 2131230756;

  public static final int abc_ic_star_black_16dp = 2131230757;

  public static final int abc_ic_star_black_36dp = 2131230758;

  public static final int abc_ic_star_black_48dp = 2131230759;

  public static final int abc_ic_star_half_black_16dp = 2131230760;

  public static final int abc_ic_star_half_black_36dp = 2131230761;

  public static final int abc_ic_star_half_black_48dp = 2131230762;

  public static final int abc_ic_voice_search_api_material = 2131230763;

  public static final int abc_item_background_holo_dark = 2131230764;

  public static final int abc_item_background_holo_light = 2131230765;

  public static final int abc_list_divider_material = 2131230766;

  public static final int abc_list_divider_mtrl_alpha = 2131230767;

  public static final int abc_list_focused_holo = 2131230768;

  public static final int abc_list_longpressed_holo = 2131230769;

  public static final int abc_list_pressed_holo_dark = 2131230770;

  public static final int abc_list_pressed_holo_light = 2131230771;

  public static final int abc_list_selector_background_transition_holo_dark = 2131230772;

  public static final int abc_list_selector_background_transition_holo_light = 2131230773;

  public static final int abc_list_selector_disabled_holo_dark = 2131230774;

  public static final int abc_list_selector_disabled_holo_light = 2131230775;

  public static final int abc_list_selector_holo_dark = 2131230776;

  public static final int abc_list_selector_holo_light = 2131230777;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;

  public static final int abc_popup_background_mtrl_mult = 2131230779;

  public static final int abc_ratingbar_indicator_material = 2131230780;

  public static final int abc_ratingbar_material = 2131230781;

  public static final int abc_ratingbar_small_material = 2131230782;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230787;

  public static final int abc_seekbar_thumb_material = 2131230788;

  public static final int abc_seekbar_tick_mark_material = 2131230789;

  public static final int abc_seekbar_track_material = 2131230790;

  public static final int abc_spinner_mtrl_am_alpha = 2131230791;

  public static final int abc_spinner_textfield_background_material = 2131230792;

  public static final int abc_switch_thumb_material = 2131230793;

  public static final int abc_switch_track_mtrl_alpha = 2131230794;

  public static final int abc_tab_indicator_material = 2131230795;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230796;

  public static final int abc_text_cursor_material = 2131230797;

  public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;

  public static final int abc_text_select_handle_left_mtrl_light = 2131230799;

  public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;

  public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;

  public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;

  public static final int abc_text_select_handle_right_mtrl_light = 2131230803;

  public static final int abc_textfield_activated_mtrl_alpha = 2131230804;

  public static final int abc_textfield_default_mtrl_alpha = 2131230805;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;

  public static final int abc_textfield_search_material = 2131230808;

  /**
   * Ends the abc_ run. The next field jumps from 2131230809 to 2131230830, so a new field can take
   * a value in that gap without clashing with any field here, while a field inserted inside a run
   * would force renumbering to keep values distinct.
   */
  public static final int abc_vector_test = 2131230809;

  /**
   * The appara_framework_ pair takes 2131230830 and 2131230831, and the araapp_ fields below do
   * not continue from it by one.
   */
  public static final int appara_framework_ic_close = 2131230830;

  public static final int appara_framework_ic_option = 2131230831;

  /**
   * The araapp_framework_ run counts up by one from 2131230835 to 2131230865, which gives 31
   * fields, and no field here uses 2131230832 through 2131230834.
   */
  public static final int araapp_framework_actionbar_bg_dark = 2131230835;

  public static final int araapp_framework_actionbar_bg_light = 2131230836;

  public static final int araapp_framework_bltoast_style = 2131230837;

  public static final int araapp_framework_bottom_boarder_bg = 2131230838;

  public static final int araapp_framework_btn_bg_middle = 2131230839;

  public static final int araapp_framework_btn_bg_negative_warn_single = 2131230840;

  public static final int araapp_framework_btn_bg_positive_warn_single = 2131230841;

  public static final int araapp_framework_btn_bg_single = 2131230842;

  public static final int araapp_framework_button_first_pressed = 2131230843;

  public static final int araapp_framework_button_last_pressed = 2131230844;

  public static final int araapp_framework_button_middle_normal = 2131230845;

  public static final int araapp_framework_button_middle_pressed = 2131230846;

  public static final int araapp_framework_button_single_negative_warn_normal = 2131230847;

  public static final int araapp_framework_button_single_negative_warn_pressed = 2131230848;

  public static final int araapp_framework_button_single_normal = 2131230849;

  public static final int araapp_framework_button_single_positive_warn_normal = 2131230850;

  public static final int araapp_framework_button_single_positive_warn_pressed = 2131230851;

  public static final int araapp_framework_button_single_pressed = 2131230852;

  public static final int araapp_framework_dialog_btn_bg = 2131230853;

  public static final int araapp_framework_dialog_list_item_bg = 2131230854;

  public static final int araapp_framework_dm_progressbar_color = 2131230855;

  public static final int araapp_framework_floatmenu_bg = 2131230856;

  public static final int araapp_framework_list_view_item_bg = 2131230857;

  public static final int araapp_framework_shape_title_bar_bg = 2131230858;

  public static final int araapp_framework_tab_bg = 2131230859;

  public static final int araapp_framework_tabbar_item_bg = 2131230860;

  public static final int araapp_framework_text_editor_bg = 2131230861;

  public static final int araapp_framework_top_boarder_bg = 2131230862;

  public static final int araapp_framework_topbar_item_bg = 2131230863;

  public static final int araapp_framework_webview_progress_horizontal = 2131230864;

  public static final int araapp_framework_webview_progress_transparent_horizontal = 2131230865;

  /**
   * Resumes at 2131230867 after skipping 2131230866, so this pair does not follow the run above by
   * one.
   */
  public static final int araapp_shadow_left = 2131230867;

  public static final int araapp_shadow_right = 2131230868;

  /**
   * The avd_ pair, 2131230880 and 2131230881, stands apart from the values on either side of it.
   */
  public static final int avd_hide_password = 2131230880;

  public static final int avd_show_password = 2131230881;

  /**
   * From here the common_bounced_ and design_ fields form one unbroken run, 2131230893 through
   * 2131230901.
   */
  public static final int common_bounced_icon_error = 2131230893;

  public static final int common_bounced_icon_successful = 2131230894;

  public static final int common_bounced_icon_warning = 2131230895;

  public static final int design_bottom_navigation_item_background = 2131230896;

  public static final int design_fab_background = 2131230897;

  public static final int design_ic_visibility = 2131230898;

  public static final int design_ic_visibility_off = 2131230899;

  public static final int design_password_eye = 2131230900;

  public static final int design_snackbar_background = 2131230901;

  public static final int green = 2131230943;

  public static final int greydivider = 2131230944;

  /**
   * The ic_key_ and ic_mtrl_chip_ fields continue each other without a break, 2131230951 to
   * 2131230956.
   */
  public static final int ic_key_add = 2131230951;

  public static final int ic_key_back = 2131230952;

  public static final int ic_key_del = 2131230953;

  public static final int ic_mtrl_chip_checked_black = 2131230954;

  public static final int ic_mtrl_chip_checked_circle = 2131230955;

  public static final int ic_mtrl_chip_close_circle = 2131230956;

  /**
   * From here through pink the values run unbroken from 2131230972 to 2131230987, which gives
   * sixteen fields.
   */
  public static final int mtrl_snackbar_background = 2131230972;

  public static final int mtrl_tabs_default_indicator = 2131230973;

  public static final int navigation_empty_icon = 2131230974;

  public static final int notification_action_background = 2131230975;

  public static final int notification_bg = 2131230976;

  public static final int notification_bg_low = 2131230977;

  public static final int notification_bg_low_normal = 2131230978;

  public static final int notification_bg_low_pressed = 2131230979;

  public static final int notification_bg_normal = 2131230980;

  public static final int notification_bg_normal_pressed = 2131230981;

  public static final int notification_icon_background = 2131230982;

  public static final int notification_template_icon_bg = 2131230983;

  public static final int notification_template_icon_low_bg = 2131230984;

  public static final int notification_tile_bg = 2131230985;

  public static final int notify_panel_notification_icon_bg = 2131230986;

  public static final int pink = 2131230987;

  /**
   * Sits alone at 2131230989, one step past 2131230988, a value that no field in this table uses.
   */
  public static final int rotate = 2131230989;

  /**
   * The shape_ fields span 2131231000 to 2131231004, and the middle two get their values in the
   * static block below rather than on their declaration lines.
   */
  public static final int shape_charpter_msg = 2131231000;

  public static final int shape_little_ball = 2131231001;

  /**
   * A blank final has no initializer, so it is not a constant expression. Readers fetch it at run
   * time, which triggers initialization of this class, and it cannot serve as a switch case label
   * the way the literal-initialized fields can.
   */
  public static final int shape_menu_textsetting_selected;

  /**
   * Follows the same rules as the field above. Its value, 2131231003, is one past the previous
   * field, which keeps the shape_ run unbroken.
   */
  public static final int shape_menu_textsetting_unselected;

  public static final int shape_seekbar_thumb = 2131231004;

  /**
   * The tooltip_frame_ pair holds 2131231005 and 2131231006, and the following field skips
   * 2131231007.
   */
  public static final int tooltip_frame_dark = 2131231005;

  public static final int tooltip_frame_light = 2131231006;

  public static final int txtview_po_seekbar = 2131231008;

  /**
   * Holds the highest value in the table, 2131231009, and every field above it holds a smaller,
   * distinct value.
   */
  public static final int yellow = 2131231009;

  static {
    // Runs once, when the class is initialized. Neither assignment reads the other field, so the
    // order of these two lines does not matter.
    shape_menu_textsetting_selected = 2131231002;
    // Removing either assignment is a compile error, because each blank final must be definitely
    // assigned exactly once by the end of the static initializer.
    shape_menu_textsetting_unselected = 2131231003;
  }
}
