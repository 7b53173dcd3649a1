/*
 * Exposes drawable ids under the class name DrawableIds, one public static final int per drawable,
 * each holding the same int as the R.drawable field of the same name. There is no logic, and
 * callers read the fields directly as DrawableIds.name. The fields are listed in plain character
 * order of their names. Adding or removing a drawable means adding or removing the matching line
 * here, because a name with no R.drawable counterpart stops the class compiling.
 */
package app.resource;

/**
 * The class is final and holds only static fields, so it is used without instances, and being
 * final, none of its values can be reassigned after initialisation.
 */
public final class DrawableIds {

  /**
   * Every line below follows this pattern: the left name repeats the R.drawable name exactly, so a
   * rename on either side must be made on both.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = R.drawable.abc_ab_share_pack_mtrl_alpha;

  public static final int abc_action_bar_item_background_material = R.drawable.abc_action_bar_item_background_material;

  public static final int abc_btn_borderless_material = R.drawable.abc_btn_borderless_material;

  public static final int abc_btn_check_material = R.drawable.abc_btn_check_material;

  /**
   * The numbered check, radio and switch entries differ only by their digit suffix; each is a
   * separate id, and nothing here derives one suffix from another, so callers name each one.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = R.drawable.abc_btn_check_to_on_mtrl_000;

  public static final int abc_btn_check_to_on_mtrl_015 = R.drawable.abc_btn_check_to_on_mtrl_015;

  public static final int abc_btn_colored_material = R.drawable.abc_btn_colored_material;

  public static final int abc_btn_default_mtrl_shape = R.drawable.abc_btn_default_mtrl_shape;

  public static final int abc_btn_radio_material = R.drawable.abc_btn_radio_material;

  public static final int abc_btn_radio_to_on_mtrl_000 = R.drawable.abc_btn_radio_to_on_mtrl_000;

  public static final int abc_btn_radio_to_on_mtrl_015 = R.drawable.abc_btn_radio_to_on_mtrl_015;

  public static final int abc_btn_switch_to_on_mtrl_00001 = R.drawable.abc_btn_switch_to_on_mtrl_00001;

  public static final int abc_btn_switch_to_on_mtrl_00012 = R.drawable.abc_btn_switch_to_on_mtrl_00012;

  /**
   * The three cab_background entries, internal_bg, top_material and top_mtrl_alpha, are distinct
   * ids despite the shared prefix.
   */
  public static final int abc_cab_background_internal_bg = R.drawable.abc_cab_background_internal_bg;

  public static final int abc_cab_background_top_material = R.drawable.abc_cab_background_top_material;

  public static final int abc_cab_background_top_mtrl_alpha = R.drawable.abc_cab_background_top_mtrl_alpha;

  public static final int abc_control_background_material = R.drawable.abc_control_background_material;

  public static final int abc_dialog_material_background = R.drawable.abc_dialog_material_background;

  public static final int abc_edit_text_material = R.drawable.abc_edit_text_material;

  public static final int abc_ic_ab_back_material = R.drawable.abc_ic_ab_back_material;

  public static final int abc_ic_arrow_drop_right_black_24dp = R.drawable.abc_ic_arrow_drop_right_black_24dp;

  public static final int abc_ic_clear_material = R.drawable.abc_ic_clear_material;

  public static final int abc_ic_commit_search_api_mtrl_alpha = R.drawable.abc_ic_commit_search_api_mtrl_alpha;

  public static final int abc_ic_go_search_api_material = R.drawable.abc_ic_go_search_api_material;

  /**
   * The ic_menu entries cover copy, cut, overflow, paste, selectall and share, each as its own
   * field.
   */
  public static final int abc_ic_menu_copy_mtrl_am_alpha = R.drawable.abc_ic_menu_copy_mtrl_am_alpha;

  public static final int abc_ic_menu_cut_mtrl_alpha = R.drawable.abc_ic_menu_cut_mtrl_alpha;

  public static final int abc_ic_menu_overflow_material = R.drawable.abc_ic_menu_overflow_material;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = R.drawable.abc_ic_menu_paste_mtrl_am_alpha;

  public static final int abc_ic_menu_selectall_mtrl_alpha = R.drawable.abc_ic_menu_selectall_mtrl_alpha;

  public static final int abc_ic_menu_share_mtrl_alpha = R.drawable.abc_ic_menu_share_mtrl_alpha;

  public static final int abc_ic_search_api_material = R.drawable.abc_ic_search_api_material;

  /**
   * Star entries come as black and half_black at 16dp, 36dp and 48dp; a caller choosing a size
   * must pick the exact field, since nothing here maps a size to an id.
   */
  public static final int abc_ic_star_black_16dp = R.drawable.abc_ic_star_black_16dp;

  public static final int abc_ic_star_black_36dp = R.drawable.abc_ic_star_black_36dp;

  public static final int abc_ic_star_black_48dp = R.drawable.abc_ic_star_black_48dp;

  public static final int abc_ic_star_half_black_16dp = R.drawable.abc_ic_star_half_black_16dp;

  public static final int abc_ic_star_half_black_36dp = R.drawable.abc_ic_star_half_black_36dp;

  public static final int abc_ic_star_half_black_48dp = R.drawable.abc_ic_star_half_black_48dp;

  public static final int abc_ic_voice_search_api_material = R.drawable.abc_ic_voice_search_api_material;

  /**
   * Dark and light variants, as in this pair and the list_pressed, list_selector and
   * text_select_handle entries, are separate fields; any choice by theme happens in the code that
   * reads them.
   */
  public static final int abc_item_background_holo_dark = R.drawable.abc_item_background_holo_dark;

  public static final int abc_item_background_holo_light = R.drawable.abc_item_background_holo_light;

  public static final int abc_list_divider_material = R.drawable.abc_list_divider_material;

  public static final int abc_list_divider_mtrl_alpha = R.drawable.abc_list_divider_mtrl_alpha;

  public static final int abc_list_focused_holo = R.drawable.abc_list_focused_holo;

  public static final int abc_list_longpressed_holo = R.drawable.abc_list_longpressed_holo;

  public static final int abc_list_pressed_holo_dark = R.drawable.abc_list_pressed_holo_dark;

  public static final int abc_list_pressed_holo_light = R.drawable.abc_list_pressed_holo_light;

  /**
   * These transition entries sort before disabled and holo only by plain character order of the
   * names.
   */
  public static final int abc_list_selector_background_transition_holo_dark = R.drawable.abc_list_selector_background_transition_holo_dark;

  public static final int abc_list_selector_background_transition_holo_light = R.drawable.abc_list_selector_background_transition_holo_light;

  public static final int abc_list_selector_disabled_holo_dark = R.drawable.abc_list_selector_disabled_holo_dark;

  public static final int abc_list_selector_disabled_holo_light = R.drawable.abc_list_selector_disabled_holo_light;

  public static final int abc_list_selector_holo_dark = R.drawable.abc_list_selector_holo_dark;

  public static final int abc_list_selector_holo_light = R.drawable.abc_list_selector_holo_light;

  public static final int abc_menu_hardkey_panel_mtrl_mult = R.drawable.abc_menu_hardkey_panel_mtrl_mult;

  public static final int abc_popup_background_mtrl_mult = R.drawable.abc_popup_background_mtrl_mult;

  /**
   * The ratingbar entries differ by indicator, material and small.
   */
  public static final int abc_ratingbar_indicator_material = R.drawable.abc_ratingbar_indicator_material;

  public static final int abc_ratingbar_material = R.drawable.abc_ratingbar_material;

  public static final int abc_ratingbar_small_material = R.drawable.abc_ratingbar_small_material;

  public static final int abc_scrubber_control_off_mtrl_alpha = R.drawable.abc_scrubber_control_off_mtrl_alpha;

  /**
   * The two to_pressed entries share a prefix and differ only by 000 and 005.
   */
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = R.drawable.abc_scrubber_control_to_pressed_mtrl_000;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = R.drawable.abc_scrubber_control_to_pressed_mtrl_005;

  public static final int abc_scrubber_primary_mtrl_alpha = R.drawable.abc_scrubber_primary_mtrl_alpha;

  public static final int abc_scrubber_track_mtrl_alpha = R.drawable.abc_scrubber_track_mtrl_alpha;

  public static final int abc_seekbar_thumb_material = R.drawable.abc_seekbar_thumb_material;

  public static final int abc_seekbar_tick_mark_material = R.drawable.abc_seekbar_tick_mark_material;

  public static final int abc_seekbar_track_material = R.drawable.abc_seekbar_track_material;

  public static final int abc_spinner_mtrl_am_alpha = R.drawable.abc_spinner_mtrl_am_alpha;

  public static final int abc_spinner_textfield_background_material = R.drawable.abc_spinner_textfield_background_material;

  public static final int abc_switch_thumb_material = R.drawable.abc_switch_thumb_material;

  public static final int abc_switch_track_mtrl_alpha = R.drawable.abc_switch_track_mtrl_alpha;

  public static final int abc_tab_indicator_material = R.drawable.abc_tab_indicator_material;

  public static final int abc_tab_indicator_mtrl_alpha = R.drawable.abc_tab_indicator_mtrl_alpha;

  public static final int abc_text_cursor_material = R.drawable.abc_text_cursor_material;

  /**
   * The text select handle set has left, middle and right, each in dark and light, six fields in
   * all.
   */
  public static final int abc_text_select_handle_left_mtrl_dark = R.drawable.abc_text_select_handle_left_mtrl_dark;

  public static final int abc_text_select_handle_left_mtrl_light = R.drawable.abc_text_select_handle_left_mtrl_light;

  public static final int abc_text_select_handle_middle_mtrl_dark = R.drawable.abc_text_select_handle_middle_mtrl_dark;

  public static final int abc_text_select_handle_middle_mtrl_light = R.drawable.abc_text_select_handle_middle_mtrl_light;

  public static final int abc_text_select_handle_right_mtrl_dark = R.drawable.abc_text_select_handle_right_mtrl_dark;

  public static final int abc_text_select_handle_right_mtrl_light = R.drawable.abc_text_select_handle_right_mtrl_light;

  /**
   * The textfield entries come as activated and default, and again as search_activated and
   * search_default, with search_material after them.
   */
  public static final int abc_textfield_activated_mtrl_alpha = R.drawable.abc_textfield_activated_mtrl_alpha;

  public static final int abc_textfield_default_mtrl_alpha = R.drawable.abc_textfield_default_mtrl_alpha;

  public static final int abc_textfield_search_activated_mtrl_alpha = R.drawable.abc_textfield_search_activated_mtrl_alpha;

  public static final int abc_textfield_search_default_mtrl_alpha = R.drawable.abc_textfield_search_default_mtrl_alpha;

  public static final int abc_textfield_search_material = R.drawable.abc_textfield_search_material;

  public static final int abc_vector_test = R.drawable.abc_vector_test;

  /**
   * The actionsheet entries cover bottom, middle, single and top, each with normal, pressed and
   * selector forms, twelve fields in all.
   */
  public static final int actionsheet_bottom_normal = R.drawable.actionsheet_bottom_normal;

  public static final int actionsheet_bottom_pressed = R.drawable.actionsheet_bottom_pressed;

  public static final int actionsheet_bottom_selector = R.drawable.actionsheet_bottom_selector;

  public static final int actionsheet_middle_normal = R.drawable.actionsheet_middle_normal;

  public static final int actionsheet_middle_pressed = R.drawable.actionsheet_middle_pressed;

  public static final int actionsheet_middle_selector = R.drawable.actionsheet_middle_selector;

  public static final int actionsheet_single_normal = R.drawable.actionsheet_single_normal;

  public static final int actionsheet_single_pressed = R.drawable.actionsheet_single_pressed;

  public static final int actionsheet_single_selector = R.drawable.actionsheet_single_selector;

  public static final int actionsheet_top_normal = R.drawable.actionsheet_top_normal;

  public static final int actionsheet_top_pressed = R.drawable.actionsheet_top_pressed;

  public static final int actionsheet_top_selector = R.drawable.actionsheet_top_selector;

  /**
   * The alert entries hold the background and the pressed left, right and single buttons, and the
   * alertdialog entries below hold the matching left, right and single selectors.
   */
  public static final int alert_bg = R.drawable.alert_bg;

  public static final int alert_btn_left_pressed = R.drawable.alert_btn_left_pressed;

  public static final int alert_btn_right_pressed = R.drawable.alert_btn_right_pressed;

  public static final int alert_btn_single_pressed = R.drawable.alert_btn_single_pressed;

  public static final int alertdialog_left_selector = R.drawable.alertdialog_left_selector;

  public static final int alertdialog_right_selector = R.drawable.alertdialog_right_selector;

  public static final int alertdialog_single_selector = R.drawable.alertdialog_single_selector;

  /**
   * The appara_framework and araapp_framework prefixes differ in spelling and sort apart, so a
   * search by one prefix misses the other.
   */
  public static final int appara_framework_ic_close = R.drawable.appara_framework_ic_close;

  public static final int appara_framework_ic_option = R.drawable.appara_framework_ic_option;

  public static final int araapp_framework_actionbar_bg_dark = R.drawable.araapp_framework_actionbar_bg_dark;

  public static final int araapp_framework_actionbar_bg_light = R.drawable.araapp_framework_actionbar_bg_light;

  public static final int araapp_framework_bltoast_style = R.drawable.araapp_framework_bltoast_style;

  public static final int araapp_framework_bottom_boarder_bg = R.drawable.araapp_framework_bottom_boarder_bg;

  /**
   * The btn_bg entries and the button entries below both come in middle and single forms, with
   * negative_warn and positive_warn variants of single.
   */
  public static final int araapp_framework_btn_bg_middle = R.drawable.araapp_framework_btn_bg_middle;

  public static final int araapp_framework_btn_bg_negative_warn_single = R.drawable.araapp_framework_btn_bg_negative_warn_single;

  public static final int araapp_framework_btn_bg_positive_warn_single = R.drawable.araapp_framework_btn_bg_positive_warn_single;

  public static final int araapp_framework_btn_bg_single = R.drawable.araapp_framework_btn_bg_single;

  /**
   * button_first_pressed and button_last_pressed have no normal counterpart here, unlike middle
   * and single.
   */
  public static final int araapp_framework_button_first_pressed = R.drawable.araapp_framework_button_first_pressed;

  public static final int araapp_framework_button_last_pressed = R.drawable.araapp_framework_button_last_pressed;

  public static final int araapp_framework_button_middle_normal = R.drawable.araapp_framework_button_middle_normal;

  public static final int araapp_framework_button_middle_pressed = R.drawable.araapp_framework_button_middle_pressed;

  public static final int araapp_framework_button_single_negative_warn_normal = R.drawable.araapp_framework_button_single_negative_warn_normal;

  public static final int araapp_framework_button_single_negative_warn_pressed = R.drawable.araapp_framework_button_single_negative_warn_pressed;

  public static final int araapp_framework_button_single_normal = R.drawable.araapp_framework_button_single_normal;

  public static final int araapp_framework_button_single_positive_warn_normal = R.drawable.araapp_framework_button_single_positive_warn_normal;

  public static final int araapp_framework_button_single_positive_warn_pressed = R.drawable.araapp_framework_button_single_positive_warn_pressed;

  public static final int araapp_framework_button_single_pressed = R.drawable.araapp_framework_button_single_pressed;

  public static final int araapp_framework_dialog_btn_bg = R.drawable.araapp_framework_dialog_btn_bg;

  public static final int araapp_framework_dialog_list_item_bg = R.drawable.araapp_framework_dialog_list_item_bg;

  public static final int araapp_framework_dm_progressbar_color = R.drawable.araapp_framework_dm_progressbar_color;

  public static final int araapp_framework_floatmenu_bg = R.drawable.araapp_framework_floatmenu_bg;

  public static final int araapp_framework_list_view_item_bg = R.drawable.araapp_framework_list_view_item_bg;

  public static final int araapp_framework_shape_title_bar_bg = R.drawable.araapp_framework_shape_title_bar_bg;

  public static final int araapp_framework_tab_bg = R.drawable.araapp_framework_tab_bg;

  public static final int araapp_framework_tabbar_item_bg = R.drawable.araapp_framework_tabbar_item_bg;

  public static final int araapp_framework_text_editor_bg = R.drawable.araapp_framework_text_editor_bg;

  public static final int araapp_framework_top_boarder_bg = R.drawable.araapp_framework_top_boarder_bg;

  public static final int araapp_framework_topbar_item_bg = R.drawable.araapp_framework_topbar_item_bg;

  /**
   * The two webview progress entries differ only by the transparent part of the name.
   */
  public static final int araapp_framework_webview_progress_horizontal = R.drawable.araapp_framework_webview_progress_horizontal;

  public static final int araapp_framework_webview_progress_transparent_horizontal = R.drawable.araapp_framework_webview_progress_transparent_horizontal;

  public static final int araapp_shadow_left = R.drawable.araapp_shadow_left;

  public static final int araapp_shadow_right = R.drawable.araapp_shadow_right;

  /**
   * avd_hide_password and avd_show_password form a pair, but each is read on its own.
   */
  public static final int avd_hide_password = R.drawable.avd_hide_password;

  public static final int avd_show_password = R.drawable.avd_show_password;

  /**
   * The background entries cover bottom, center, left, normal, right and top; bg_menu follows them
   * only because of name order.
   */
  public static final int background_bottom = R.drawable.background_bottom;

  public static final int background_center = R.drawable.background_center;

  public static final int background_left = R.drawable.background_left;

  public static final int background_normal = R.drawable.background_normal;

  public static final int background_right = R.drawable.background_right;

  public static final int background_top = R.drawable.background_top;

  public static final int bg_menu = R.drawable.bg_menu;

  /**
   * common_bounced_icon comes in error, successful and warning forms.
   */
  public static final int common_bounced_icon_error = R.drawable.common_bounced_icon_error;

  public static final int common_bounced_icon_successful = R.drawable.common_bounced_icon_successful;

  public static final int common_bounced_icon_warning = R.drawable.common_bounced_icon_warning;

  /**
   * The design entries run from bottom navigation and fab backgrounds through the visibility icons
   * and password_eye to the snackbar background.
   */
  public static final int design_bottom_navigation_item_background = R.drawable.design_bottom_navigation_item_background;

  public static final int design_fab_background = R.drawable.design_fab_background;

  public static final int design_ic_visibility = R.drawable.design_ic_visibility;

  public static final int design_ic_visibility_off = R.drawable.design_ic_visibility_off;

  public static final int design_password_eye = R.drawable.design_password_eye;

  public static final int design_snackbar_background = R.drawable.design_snackbar_background;

  public static final int greydivider = R.drawable.greydivider;

  /**
   * The ic_mtrl_chip entries and the mtrl entries after them are kept apart by name order, with
   * greydivider and navigation_empty_icon sorting around them.
   */
  public static final int ic_mtrl_chip_checked_black = R.drawable.ic_mtrl_chip_checked_black;

  public static final int ic_mtrl_chip_checked_circle = R.drawable.ic_mtrl_chip_checked_circle;

  public static final int ic_mtrl_chip_close_circle = R.drawable.ic_mtrl_chip_close_circle;

  public static final int mtrl_snackbar_background = R.drawable.mtrl_snackbar_background;

  public static final int mtrl_tabs_default_indicator = R.drawable.mtrl_tabs_default_indicator;

  public static final int navigation_empty_icon = R.drawable.navigation_empty_icon;

  /**
   * The notification_bg entries are bg itself, bg_low with its normal and pressed forms, and
   * bg_normal with its pressed form; icon, template and tile backgrounds follow.
   */
  public static final int notification_action_background = R.drawable.notification_action_background;

  public static final int notification_bg = R.drawable.notification_bg;

  public static final int notification_bg_low = R.drawable.notification_bg_low;

  public static final int notification_bg_low_normal = R.drawable.notification_bg_low_normal;

  public static final int notification_bg_low_pressed = R.drawable.notification_bg_low_pressed;

  public static final int notification_bg_normal = R.drawable.notification_bg_normal;

  public static final int notification_bg_normal_pressed = R.drawable.notification_bg_normal_pressed;

  public static final int notification_icon_background = R.drawable.notification_icon_background;

  public static final int notification_template_icon_bg = R.drawable.notification_template_icon_bg;

  public static final int notification_template_icon_low_bg = R.drawable.notification_template_icon_low_bg;

  public static final int notification_tile_bg = R.drawable.notification_tile_bg;

  /**
   * notify_panel_notification_icon_bg sorts after every notification entry because notify follows
   * notification in character order.
   */
  public static final int notify_panel_notification_icon_bg = R.drawable.notify_panel_notification_icon_bg;

  public static final int rotate = R.drawable.rotate;

  /**
   * tooltip_frame comes as a dark and light pair like the other themed entries.
   */
  public static final int tooltip_frame_dark = R.drawable.tooltip_frame_dark;

  public static final int tooltip_frame_light = R.drawable.tooltip_frame_light;

  /**
   * trans_bg is last by name order; a new entry goes where its name sorts, so the list stays in
   * order.
   */
  public static final int trans_bg = R.drawable.trans_bg;
}
