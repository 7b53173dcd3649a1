/*
 * Maps 68 string names to distinct int constants that rise strictly with alphabetical name order,
 * from 2131755008 to 2131755188. The lowest of these is above the highest DrawableIds value,
 * 2131231006, so no id here equals one in that class and a single int cannot be mistaken across
 * the two. As compile-time constants, the values are copied into the code that reads them, and
 * that code must be recompiled after any value changes.
 */
package app.res3;

public final class StringIds {
  /**
   * Starts a run of 39 consecutive values, 2131755008 to 2131755046, which holds every abc_ name
   * (2131755046 - 2131755008 + 1 = 39).
   */
  public static final int abc_action_bar_home_description=2131755008;
  public static final int abc_action_bar_up_description=2131755009;
  public static final int abc_action_menu_overflow_description=2131755010;
  public static final int abc_action_mode_done=2131755011;
  public static final int abc_activity_chooser_view_see_all=2131755012;
  /**
   * abc_activity_chooser_view_see_all sorts before abc_activitychooserview_choose_application
   * because '_' (95) comes before 'c' (99).
   */
  public static final int abc_activitychooserview_choose_application=2131755013;
  public static final int abc_capital_off=2131755014;
  public static final int abc_capital_on=2131755015;
  public static final int abc_font_family_body_1_material=2131755016;
  public static final int abc_font_family_body_2_material=2131755017;
  public static final int abc_font_family_button_material=2131755018;
  public static final int abc_font_family_caption_material=2131755019;
  public static final int abc_font_family_display_1_material=2131755020;
  public static final int abc_font_family_display_2_material=2131755021;
  public static final int abc_font_family_display_3_material=2131755022;
  public static final int abc_font_family_display_4_material=2131755023;
  public static final int abc_font_family_headline_material=2131755024;
  public static final int abc_font_family_menu_material=2131755025;
  public static final int abc_font_family_subhead_material=2131755026;
  public static final int abc_font_family_title_material=2131755027;
  /**
   * The nine abc_menu_ shortcut label values run from 2131755028 to 2131755036, in alphabetical
   * order of their middle word.
   */
  public static final int abc_menu_alt_shortcut_label=2131755028;
  public static final int abc_menu_ctrl_shortcut_label=2131755029;
  public static final int abc_menu_delete_shortcut_label=2131755030;
  public static final int abc_menu_enter_shortcut_label=2131755031;
  public static final int abc_menu_function_shortcut_label=2131755032;
  public static final int abc_menu_meta_shortcut_label=2131755033;
  public static final int abc_menu_shift_shortcut_label=2131755034;
  public static final int abc_menu_space_shortcut_label=2131755035;
  public static final int abc_menu_sym_shortcut_label=2131755036;
  public static final int abc_prepend_shortcut_label=2131755037;
  public static final int abc_search_hint=2131755038;
  public static final int abc_searchview_description_clear=2131755039;
  public static final int abc_searchview_description_query=2131755040;
  public static final int abc_searchview_description_search=2131755041;
  public static final int abc_searchview_description_submit=2131755042;
  public static final int abc_searchview_description_voice=2131755043;
  public static final int abc_shareactionprovider_share_with=2131755044;
  public static final int abc_shareactionprovider_share_with_application=2131755045;
  public static final int abc_toolbar_collapse_description=2131755046;
  /**
   * A jump of 14 from 2131755046 starts five consecutive values, 2131755060 to 2131755064; appara
   * sorts before appbar because 'a' precedes 'b'.
   */
  public static final int appara_video_play_info=2131755060;
  public static final int appara_video_snapshot_success=2131755061;
  public static final int appara_video_wifi_play=2131755062;
  public static final int appara_video_wifi_tip=2131755063;
  public static final int appbar_scrolling_view_behavior=2131755064;
  /**
   * The ten araapp_framework_ names plus bottom_sheet_behavior take eleven consecutive values,
   * 2131755083 to 2131755093.
   */
  public static final int araapp_framework_activity_not_found=2131755083;
  public static final int araapp_framework_activity_security=2131755084;
  public static final int araapp_framework_cancel=2131755085;
  public static final int araapp_framework_empty_str=2131755086;
  public static final int araapp_framework_install_failed=2131755087;
  public static final int araapp_framework_just_now=2131755088;
  public static final int araapp_framework_loading=2131755089;
  public static final int araapp_framework_ok=2131755090;
  public static final int araapp_framework_upgrade_not_enough_storage=2131755091;
  public static final int araapp_framework_yesterday=2131755092;
  public static final int bottom_sheet_behavior=2131755093;
  public static final int character_counter_content_description=2131755096;
  public static final int character_counter_pattern=2131755097;
  public static final int fab_transformation_scrim_behavior=2131755111;
  public static final int fab_transformation_sheet_behavior=2131755112;
  public static final int hide_bottom_view_on_scroll_behavior=2131755121;
  public static final int mtrl_chip_close_icon_content_description=2131755147;
  /**
   * password_toggle_content_description sits at 2131755151, and the four path_ names follow at
   * 2131755152 through 2131755155 because 'pas' sorts before 'pat'.
   */
  public static final int password_toggle_content_description=2131755151;
  public static final int path_password_eye=2131755152;
  public static final int path_password_eye_mask_strike_through=2131755153;
  public static final int path_password_eye_mask_visible=2131755154;
  public static final int path_password_strike_through=2131755155;
  public static final int search_menu_title=2131755170;
  /**
   * This is the highest string id, 2131755188, 18 above search_menu_title, so lookups from a value
   * back to a name cannot assume every integer in the range is used.
   */
  public static final int status_bar_notification_info_overflow=2131755188;
}
