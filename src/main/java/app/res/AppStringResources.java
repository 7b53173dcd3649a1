/*
 * Holds string identifiers as int constants, one public static final int per name, with no state
 * and no methods. Every value lies in the 0x7f10xxxx range, and the list runs in ascending
 * identifier order, grouped by name prefix. Each identifier must stay unique, and a name here must
 * match the resource it is meant to reach.
 */
package app.res;

/**
 * Every field is a primitive constant with a literal value, so Java inlines it into callers at
 * compile time; a changed value here only reaches code that is recompiled.
 */
public final class AppStringResources {
    /**
     * The abc_ entries run from 0x7f100000 through 0x7f100026 with no gaps, rising by one per
     * entry down to the toolbar collapse description.
     */
    public static final int abc_action_bar_home_description = 0x7f100000;
    public static final int abc_action_bar_up_description = 0x7f100001;
    public static final int abc_action_menu_overflow_description = 0x7f100002;
    public static final int abc_action_mode_done = 0x7f100003;
    public static final int abc_activity_chooser_view_see_all = 0x7f100004;
    public static final int abc_activitychooserview_choose_application = 0x7f100005;
    public static final int abc_capital_off = 0x7f100006;
    public static final int abc_capital_on = 0x7f100007;
    /**
     * The twelve font family constants hold consecutive ids 0x7f100008 to 0x7f100013.
     */
    public static final int abc_font_family_body_1_material = 0x7f100008;
    public static final int abc_font_family_body_2_material = 0x7f100009;
    public static final int abc_font_family_button_material = 0x7f10000a;
    public static final int abc_font_family_caption_material = 0x7f10000b;
    public static final int abc_font_family_display_1_material = 0x7f10000c;
    public static final int abc_font_family_display_2_material = 0x7f10000d;
    public static final int abc_font_family_display_3_material = 0x7f10000e;
    public static final int abc_font_family_display_4_material = 0x7f10000f;
    public static final int abc_font_family_headline_material = 0x7f100010;
    public static final int abc_font_family_menu_material = 0x7f100011;
    public static final int abc_font_family_subhead_material = 0x7f100012;
    public static final int abc_font_family_title_material = 0x7f100013;
    /**
     * Nine menu shortcut labels, alt through sym, take 0x7f100014 to 0x7f10001c, and the prepend
     * label follows at 0x7f10001d.
     */
    public static final int abc_menu_alt_shortcut_label = 0x7f100014;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f100015;
    public static final int abc_menu_delete_shortcut_label = 0x7f100016;
    public static final int abc_menu_enter_shortcut_label = 0x7f100017;
    public static final int abc_menu_function_shortcut_label = 0x7f100018;
    public static final int abc_menu_meta_shortcut_label = 0x7f100019;
    public static final int abc_menu_shift_shortcut_label = 0x7f10001a;
    public static final int abc_menu_space_shortcut_label = 0x7f10001b;
    public static final int abc_menu_sym_shortcut_label = 0x7f10001c;
    public static final int abc_prepend_shortcut_label = 0x7f10001d;
    /**
     * The six search constants, hint plus five searchview descriptions, fill 0x7f10001e to
     * 0x7f100023.
     */
    public static final int abc_search_hint = 0x7f10001e;
    public static final int abc_searchview_description_clear = 0x7f10001f;
    public static final int abc_searchview_description_query = 0x7f100020;
    public static final int abc_searchview_description_search = 0x7f100021;
    public static final int abc_searchview_description_submit = 0x7f100022;
    public static final int abc_searchview_description_voice = 0x7f100023;
    public static final int abc_shareactionprovider_share_with = 0x7f100024;
    public static final int abc_shareactionprovider_share_with_application = 0x7f100025;
    public static final int abc_toolbar_collapse_description = 0x7f100026;
    /**
     * The sequence breaks here: app_name is 0x7f100030, so 0x7f100027 to 0x7f10002f have no
     * constant in this class, and 0x7f100031 is skipped as well. An id therefore cannot be derived
     * by adding an offset to a neighbour; look each one up by name.
     */
    public static final int app_name = 0x7f100030;
    public static final int appara_dev_options_close = 0x7f100032;
    public static final int appara_dev_options_open = 0x7f100033;
    public static final int appara_video_play_info = 0x7f100034;
    public static final int appara_video_snapshot_success = 0x7f100035;
    public static final int appara_video_wifi_play = 0x7f100036;
    public static final int appara_video_wifi_tip = 0x7f100037;
    public static final int appbar_scrolling_view_behavior = 0x7f100038;
    /**
     * The araapp_browser_ constants start an unbroken run. Together with the feed and framework
     * groups, it goes from 0x7f100039 to araapp_framework_yesterday at 0x7f100054, 28 ids in all.
     */
    public static final int araapp_browser_btn_cancel = 0x7f100039;
    public static final int araapp_browser_download_cancel = 0x7f10003a;
    public static final int araapp_browser_download_confirm = 0x7f10003b;
    public static final int araapp_browser_download_fail_app = 0x7f10003c;
    public static final int araapp_browser_download_fail_url = 0x7f10003d;
    public static final int araapp_browser_download_mobile_network = 0x7f10003e;
    public static final int araapp_browser_download_start = 0x7f10003f;
    public static final int araapp_browser_download_tip_size = 0x7f100040;
    public static final int araapp_browser_download_tip_title = 0x7f100041;
    public static final int araapp_browser_ssl_continue = 0x7f100042;
    public static final int araapp_browser_ssl_msg = 0x7f100043;
    public static final int araapp_browser_ssl_title = 0x7f100044;
    public static final int araapp_feed_content_empty = 0x7f100045;
    /**
     * The five araapp_feed_time_ entries carry suffixes 1 to 5 and consecutive ids, so suffix n
     * maps to 0x7f100045 + n; for example, suffix 3 gives 0x7f100048.
     */
    public static final int araapp_feed_time_1 = 0x7f100046;
    public static final int araapp_feed_time_2 = 0x7f100047;
    public static final int araapp_feed_time_3 = 0x7f100048;
    public static final int araapp_feed_time_4 = 0x7f100049;
    public static final int araapp_feed_time_5 = 0x7f10004a;
    public static final int araapp_framework_activity_not_found = 0x7f10004b;
    public static final int araapp_framework_activity_security = 0x7f10004c;
    public static final int araapp_framework_cancel = 0x7f10004d;
    public static final int araapp_framework_empty_str = 0x7f10004e;
    public static final int araapp_framework_install_failed = 0x7f10004f;
    public static final int araapp_framework_just_now = 0x7f100050;
    public static final int araapp_framework_loading = 0x7f100051;
    public static final int araapp_framework_ok = 0x7f100052;
    public static final int araapp_framework_upgrade_not_enough_storage = 0x7f100053;
    public static final int araapp_framework_yesterday = 0x7f100054;
    /**
     * From here the ids skip more often. 0x7f100056 and 0x7f100057 follow this entry with no
     * constant, and so do 0x7f10005a to 0x7f100061, 0x7f100064 to 0x7f100066, 0x7f100069 to
     * 0x7f100070 and 0x7f100073.
     */
    public static final int bottom_sheet_behavior = 0x7f100055;
    public static final int character_counter_content_description = 0x7f100058;
    public static final int character_counter_pattern = 0x7f100059;
    public static final int decoding_failed = 0x7f100062;
    public static final int decoding_net_failed = 0x7f100063;
    public static final int fab_transformation_scrim_behavior = 0x7f100067;
    public static final int fab_transformation_sheet_behavior = 0x7f100068;
    public static final int hide_bottom_view_on_scroll_behavior = 0x7f100071;
    public static final int invalid_path = 0x7f100072;
    /**
     * The login_ constants take 0x7f100074 to 0x7f100084 without gaps, seventeen in all.
     */
    public static final int login = 0x7f100074;
    public static final int login_bindphone_hint = 0x7f100075;
    public static final int login_come = 0x7f100076;
    public static final int login_complete = 0x7f100077;
    public static final int login_find_password = 0x7f100078;
    public static final int login_find_password_btn = 0x7f100079;
    public static final int login_password = 0x7f10007a;
    public static final int login_password_hint = 0x7f10007b;
    public static final int login_photo_area = 0x7f10007c;
    public static final int login_photo_hint = 0x7f10007d;
    public static final int login_register = 0x7f10007e;
    public static final int login_select_user = 0x7f10007f;
    public static final int login_select_user_hint = 0x7f100080;
    public static final int login_set_password = 0x7f100081;
    public static final int login_sex_hint = 0x7f100082;
    public static final int login_text = 0x7f100083;
    public static final int login_type_text = 0x7f100084;
    /**
     * More ids are left out around this point: 0x7f100085 to 0x7f10008a, 0x7f10008c, 0x7f10008d,
     * 0x7f100094 to 0x7f10009f, and 0x7f1000a1.
     */
    public static final int mtrl_chip_close_icon_content_description = 0x7f10008b;
    public static final int out_of_range = 0x7f10008e;
    public static final int password_toggle_content_description = 0x7f10008f;
    /**
     * The four path_password_ names hold consecutive ids 0x7f100090 to 0x7f100093.
     */
    public static final int path_password_eye = 0x7f100090;
    public static final int path_password_eye_mask_strike_through = 0x7f100091;
    public static final int path_password_eye_mask_visible = 0x7f100092;
    public static final int path_password_strike_through = 0x7f100093;
    public static final int reading_failed = 0x7f1000a0;
    public static final int search_menu_title = 0x7f1000a2;
    /**
     * The srl_ constants run unbroken from 0x7f1000a3 to 0x7f1000b3: one component entry, one
     * content entry, seven footer entries and eight header entries.
     */
    public static final int srl_component_falsify = 0x7f1000a3;
    public static final int srl_content_empty = 0x7f1000a4;
    public static final int srl_footer_failed = 0x7f1000a5;
    public static final int srl_footer_finish = 0x7f1000a6;
    public static final int srl_footer_loading = 0x7f1000a7;
    public static final int srl_footer_nothing = 0x7f1000a8;
    public static final int srl_footer_pulling = 0x7f1000a9;
    public static final int srl_footer_refreshing = 0x7f1000aa;
    public static final int srl_footer_release = 0x7f1000ab;
    public static final int srl_header_failed = 0x7f1000ac;
    public static final int srl_header_finish = 0x7f1000ad;
    public static final int srl_header_loading = 0x7f1000ae;
    public static final int srl_header_pulling = 0x7f1000af;
    public static final int srl_header_refreshing = 0x7f1000b0;
    public static final int srl_header_release = 0x7f1000b1;
    public static final int srl_header_secondary = 0x7f1000b2;
    public static final int srl_header_update = 0x7f1000b3;
    /**
     * This entry holds the largest id, 0x7f1000b4. A new constant must not reuse any value above,
     * or two names would map to one id.
     */
    public static final int status_bar_notification_info_overflow = 0x7f1000b4;
}
