/*
 * Defines int constants that serve as lookup keys, grouped by name prefix and listed mostly in
 * ascending order of value. Each field is a compile-time constant, so javac copies its number into
 * every class that reads it, and a changed value reaches those classes only after they are
 * recompiled. All values in the class are distinct, and nothing here computes or reads them at run
 * time.
 */
package app.res2;

/**
 * Final and holding only static fields; callers read StringRes.name and never need an instance.
 */
public final class StringRes {


    /**
     * The abc_ keys form one unbroken run of 39 values, 2131755008 through 2131755046, each one
     * above the previous, so a key added to this group needs a value outside the run.
     */
    public static final int abc_action_bar_home_description = 2131755008;
    public static final int abc_action_bar_up_description = 2131755009;
    public static final int abc_action_menu_overflow_description = 2131755010;
    public static final int abc_action_mode_done = 2131755011;
    public static final int abc_activity_chooser_view_see_all = 2131755012;
    public static final int abc_activitychooserview_choose_application = 2131755013;
    public static final int abc_capital_off = 2131755014;
    public static final int abc_capital_on = 2131755015;
    public static final int abc_font_family_body_1_material = 2131755016;
    public static final int abc_font_family_body_2_material = 2131755017;
    public static final int abc_font_family_button_material = 2131755018;
    public static final int abc_font_family_caption_material = 2131755019;
    public static final int abc_font_family_display_1_material = 2131755020;
    public static final int abc_font_family_display_2_material = 2131755021;
    public static final int abc_font_family_display_3_material = 2131755022;
    public static final int abc_font_family_display_4_material = 2131755023;
    public static final int abc_font_family_headline_material = 2131755024;
    public static final int abc_font_family_menu_material = 2131755025;
    public static final int abc_font_family_subhead_material = 2131755026;
    public static final int abc_font_family_title_material = 2131755027;
    public static final int abc_menu_alt_shortcut_label = 2131755028;
    public static final int abc_menu_ctrl_shortcut_label = 2131755029;
    public static final int abc_menu_delete_shortcut_label = 2131755030;
    public static final int abc_menu_enter_shortcut_label = 2131755031;
    public static final int abc_menu_function_shortcut_label = 2131755032;
    public static final int abc_menu_meta_shortcut_label = 2131755033;
    public static final int abc_menu_shift_shortcut_label = 2131755034;
    public static final int abc_menu_space_shortcut_label = 2131755035;
    public static final int abc_menu_sym_shortcut_label = 2131755036;
    public static final int abc_prepend_shortcut_label = 2131755037;
    public static final int abc_search_hint = 2131755038;
    public static final int abc_searchview_description_clear = 2131755039;
    public static final int abc_searchview_description_query = 2131755040;
    public static final int abc_searchview_description_search = 2131755041;
    public static final int abc_searchview_description_submit = 2131755042;
    public static final int abc_searchview_description_voice = 2131755043;
    public static final int abc_shareactionprovider_share_with = 2131755044;
    public static final int abc_shareactionprovider_share_with_application = 2131755045;
    public static final int abc_toolbar_collapse_description = 2131755046;
    /**
     * app_name sits at 2131755056, leaving 2131755047 to 2131755055 unused in this class;
     * 2131755057 is also unused, while 2131755058 to 2131755063 are taken by the appara_ keys at
     * the end.
     */
    public static final int app_name = 2131755056;
 
    public static final int appbar_scrolling_view_behavior = 2131755064;
    /**
     * The araapp_ keys run without gaps from 2131755065 to 2131755092, 28 values, directly after
     * appbar_scrolling_view_behavior at 2131755064.
     */
    public static final int araapp_browser_btn_cancel = 2131755065;
    public static final int araapp_browser_download_cancel = 2131755066;
    public static final int araapp_browser_download_confirm = 2131755067;
    public static final int araapp_browser_download_fail_app = 2131755068;
    public static final int araapp_browser_download_fail_url = 2131755069;
    public static final int araapp_browser_download_mobile_network = 2131755070;
    public static final int araapp_browser_download_start = 2131755071;
    public static final int araapp_browser_download_tip_size = 2131755072;
    public static final int araapp_browser_download_tip_title = 2131755073;
    public static final int araapp_browser_ssl_continue = 2131755074;
    public static final int araapp_browser_ssl_msg = 2131755075;
    public static final int araapp_browser_ssl_title = 2131755076;
    public static final int araapp_feed_content_empty = 2131755077;
    /**
     * The five araapp_feed_time_ keys are consecutive, 2131755078 to 2131755082, so the suffix
     * number plus 2131755077 gives the value; for example, araapp_feed_time_3 is 2131755080.
     */
    public static final int araapp_feed_time_1 = 2131755078;
    public static final int araapp_feed_time_2 = 2131755079;
    public static final int araapp_feed_time_3 = 2131755080;
    public static final int araapp_feed_time_4 = 2131755081;
    public static final int araapp_feed_time_5 = 2131755082;
    public static final int araapp_framework_activity_not_found = 2131755083;
    public static final int araapp_framework_activity_security = 2131755084;
    public static final int araapp_framework_cancel = 2131755085;
    public static final int araapp_framework_empty_str = 2131755086;
    public static final int araapp_framework_install_failed = 2131755087;
    public static final int araapp_framework_just_now = 2131755088;
    public static final int araapp_framework_loading = 2131755089;
    public static final int araapp_framework_ok = 2131755090;
    public static final int araapp_framework_upgrade_not_enough_storage = 2131755091;
    public static final int araapp_framework_yesterday = 2131755092;
    public static final int bottom_sheet_behavior = 2131755093;
    /**
     * 2131755094 and 2131755095 are skipped between bottom_sheet_behavior and this pair.
     */
    public static final int character_counter_content_description = 2131755096;
    public static final int character_counter_pattern = 2131755097;

    /**
     * decoding_failed and decoding_net_failed are adjacent at 2131755106 and 2131755107; the
     * values between the character_counter_ pair and here are not used in this class.
     */
    public static final int decoding_failed = 2131755106;
    public static final int decoding_net_failed = 2131755107;

    public static final int fab_transformation_scrim_behavior = 2131755111;

    public static final int fab_transformation_sheet_behavior = 2131755112;
   
    public static final int hide_bottom_view_on_scroll_behavior = 2131755121;
    public static final int invalid_path = 2131755122;

    /**
     * Values 2131755123 to 2131755146 are unused here, and this key and out_of_range at 2131755150
     * bracket another gap of two.
     */
    public static final int mtrl_chip_close_icon_content_description = 2131755147;

    public static final int out_of_range = 2131755150;
    public static final int password_toggle_content_description = 2131755151;
    /**
     * The four path_password_ keys continue the run started by
     * password_toggle_content_description, 2131755151 through 2131755155.
     */
    public static final int path_password_eye = 2131755152;
    public static final int path_password_eye_mask_strike_through = 2131755153;
    public static final int path_password_eye_mask_visible = 2131755154;
    public static final int path_password_strike_through = 2131755155;

    public static final int reading_failed = 2131755168;

    public static final int search_menu_title = 2131755170;
    /**
     * The srl_ keys fill 2131755171 to 2131755187 without gaps, 17 values, so the stretch from
     * search_menu_title at 2131755170 to status_bar_notification_info_overflow at 2131755188 is
     * fully used.
     */
    public static final int srl_component_falsify = 2131755171;
    public static final int srl_content_empty = 2131755172;
    public static final int srl_footer_failed = 2131755173;
    public static final int srl_footer_finish = 2131755174;
    public static final int srl_footer_loading = 2131755175;
    public static final int srl_footer_nothing = 2131755176;
    public static final int srl_footer_pulling = 2131755177;
    public static final int srl_footer_refreshing = 2131755178;
    public static final int srl_footer_release = 2131755179;
    public static final int srl_header_failed = 2131755180;
    public static final int srl_header_finish = 2131755181;
    public static final int srl_header_loading = 2131755182;
    public static final int srl_header_pulling = 2131755183;
    public static final int srl_header_refreshing = 2131755184;
    public static final int srl_header_release = 2131755185;
    public static final int srl_header_secondary = 2131755186;
    public static final int srl_header_update = 2131755187;
    public static final int status_bar_notification_info_overflow = 2131755188;
    /**
     * The appara_ keys break the ascending order: their values 2131755058 to 2131755063 fall
     * between app_name and appbar_scrolling_view_behavior. Declaration order has no effect on the
     * values, but a search for a free number must check this block too.
     */
    public static final int appara_dev_options_close = 2131755058;
    public static final int appara_dev_options_open = 2131755059;
    public static final int appara_video_play_info = 2131755060;
    public static final int appara_video_snapshot_success = 2131755061;
    public static final int appara_video_wifi_play = 2131755062;
    public static final int appara_video_wifi_tip = 2131755063;
}
