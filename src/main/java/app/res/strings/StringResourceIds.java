/*
 * Holds one public int constant for each string name, with no methods or other state. All but four
 * are compile-time constants set from literals; agree, agree_not, agreement_msg and
 * agreement_title are blank finals assigned in the static initializer. Together the values form
 * one ascending run, one apart, across 184 fields. Declaration order follows value order except
 * for those four, whose values sit between af_label and app_name.
 */
package app.res.strings;

/**
 * Declared final, so no subclass can declare fields that hide these names.
 */
public final class StringResourceIds {
    
    /**
     * A public static final int set from a literal is a compile-time constant. The compiler copies
     * its value into every class that uses it, so a number changed here takes effect in those
     * classes only after they are recompiled.
     */
    public static final int abc_action_bar_home_description = 2131755008;
    
    /**
     * Values rise by one from field to field. The 39 abc_ fields cover 2131755008 through
     * 2131755046.
     */
    public static final int abc_action_bar_up_description = 2131755009;
    
    public static final int abc_action_menu_overflow_description = 2131755010;
    
    public static final int abc_action_mode_done = 2131755011;
    
    public static final int abc_activity_chooser_view_see_all = 2131755012;
    
    public static final int abc_activitychooserview_choose_application = 2131755013;
    
    public static final int abc_capital_off = 2131755014;
    
    public static final int abc_capital_on = 2131755015;
    
    /**
     * The twelve abc_font_family_ fields hold 2131755016 through 2131755027, in the order they are
     * declared.
     */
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
    
    /**
     * The nine abc_menu_*_shortcut_label fields run from 2131755028 to 2131755036, and
     * abc_prepend_shortcut_label follows at 2131755037.
     */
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
     * agree has no initializer, so it is a blank final assigned in the static block. It is not a
     * compile-time constant: it cannot be a switch case label, and other classes read it at run
     * time instead of copying it in.
     */
    public static final int agree;
    
    /**
     * agree_not gets 2131755053, which sits between af_label and app_name rather than after
     * abc_toolbar_collapse_description, where it is declared.
     */
    public static final int agree_not;
    
    /**
     * Reading agreement_msg, or any of the other three blank finals, from another class triggers
     * this class's initialization. Reading the literal constants does not.
     */
    public static final int agreement_msg;

    public static final int agreement_title;

    /**
     * The about_dialog_ fields continue the run at 2131755047, right after the last abc_ value.
     */
    public static final int about_dialog_copyright = 2131755047;

    public static final int about_dialog_message = 2131755048;

    public static final int about_dialog_version = 2131755049;

    public static final int activity_app_settings_title = 2131755050;

    /**
     * af_label holds 2131755051. The next four values, 2131755052 to 2131755055, go to the blank
     * finals assigned in the static block.
     */
    public static final int af_label = 2131755051;

    /**
     * app_name holds 2131755056, and the next field takes 2131755058. No field in this class holds
     * 2131755057.
     */
    public static final int app_name = 2131755056;

    /**
     * From here to worker_ticker, the values run one apart with no break, in declaration order.
     */
    public static final int appara_dev_options_close = 2131755058;

    public static final int appara_dev_options_open = 2131755059;

    public static final int appara_video_play_info = 2131755060;

    public static final int appara_video_snapshot_success = 2131755061;

    public static final int appara_video_wifi_play = 2131755062;

    public static final int appara_video_wifi_tip = 2131755063;

    public static final int appbar_scrolling_view_behavior = 2131755064;

    /**
     * The twelve araapp_browser_ fields hold 2131755065 through 2131755076.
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
     * The five araapp_feed_time_ fields hold 2131755078 through 2131755082, ordered by their
     * numeric suffixes.
     */
    public static final int araapp_feed_time_1 = 2131755078;

    public static final int araapp_feed_time_2 = 2131755079;

    public static final int araapp_feed_time_3 = 2131755080;

    public static final int araapp_feed_time_4 = 2131755081;

    public static final int araapp_feed_time_5 = 2131755082;

    /**
     * The araapp_framework_ fields hold 2131755083 through 2131755092.
     */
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
     * Every value in the class is distinct. Two fields sharing a number could not be told apart by
     * code that receives only the int.
     */
    public static final int cancel = 2131755094;

    public static final int capture = 2131755095;

    public static final int character_counter_content_description = 2131755096;

    public static final int character_counter_pattern = 2131755097;

    public static final int continue_liveview = 2131755098;

    /**
     * The seven crash_ fields hold 2131755099 through 2131755105.
     */
    public static final int crash_dialog_comment_prompt = 2131755099;

    public static final int crash_dialog_ok_toast = 2131755100;

    public static final int crash_dialog_text = 2131755101;

    public static final int crash_dialog_title = 2131755102;

    public static final int crash_notif_text = 2131755103;

    public static final int crash_notif_ticker_text = 2131755104;

    public static final int crash_notif_title = 2131755105;

    public static final int decoding_failed = 2131755106;

    public static final int decoding_net_failed = 2131755107;

    public static final int dialog_no_camera_message = 2131755108;

    public static final int dialog_no_camera_title = 2131755109;

    public static final int error_loading_image = 2131755110;

    public static final int fab_transformation_scrim_behavior = 2131755111;

    public static final int fab_transformation_sheet_behavior = 2131755112;

    public static final int feedback_dialog_message = 2131755113;

    public static final int feedback_dialog_title = 2131755114;

    public static final int focus = 2131755115;

    public static final int gallery_empty = 2131755116;

    public static final int gallery_loading = 2131755117;

    public static final int gallery_no_camera_connected = 2131755118;

    public static final int gallery_reverse_sort_order = 2131755119;

    public static final int hide = 2131755120;

    public static final int hide_bottom_view_on_scroll_behavior = 2131755121;

    public static final int invalid_path = 2131755122;

    public static final int launcher_label = 2131755123;

    /**
     * The seventeen login fields, from login through login_type_text, hold 2131755124 through
     * 2131755140.
     */
    public static final int login = 2131755124;

    public static final int login_bindphone_hint = 2131755125;

    public static final int login_come = 2131755126;

    public static final int login_complete = 2131755127;

    public static final int login_find_password = 2131755128;

    public static final int login_find_password_btn = 2131755129;

    public static final int login_password = 2131755130;

    public static final int login_password_hint = 2131755131;

    public static final int login_photo_area = 2131755132;

    public static final int login_photo_hint = 2131755133;

    public static final int login_register = 2131755134;

    public static final int login_select_user = 2131755135;

    public static final int login_select_user_hint = 2131755136;

    public static final int login_set_password = 2131755137;

    public static final int login_sex_hint = 2131755138;

    public static final int login_text = 2131755139;

    public static final int login_type_text = 2131755140;

    public static final int menu_about = 2131755141;

    public static final int menu_changelog = 2131755142;

    public static final int menu_feedback = 2131755143;

    public static final int menu_help = 2131755144;

    public static final int menu_settings = 2131755145;

    public static final int msg_default_status = 2131755146;

    public static final int mtrl_chip_close_icon_content_description = 2131755147;

    public static final int no_handle_activity = 2131755148;

    public static final int ok = 2131755149;

    public static final int out_of_range = 2131755150;

    public static final int password_toggle_content_description = 2131755151;

    public static final int path_password_eye = 2131755152;

    public static final int path_password_eye_mask_strike_through = 2131755153;

    public static final int path_password_eye_mask_visible = 2131755154;

    public static final int path_password_strike_through = 2131755155;

    /**
     * The eleven pref_ fields hold 2131755156 through 2131755166. Each label value comes directly
     * before the matching summary value.
     */
    public static final int pref_captured_picture_duration_label = 2131755156;

    public static final int pref_captured_picture_duration_summary = 2131755157;

    public static final int pref_category_liveview_title = 2131755158;

    public static final int pref_category_memory_title = 2131755159;

    public static final int pref_category_picturestream_title = 2131755160;

    public static final int pref_memory_picture_size_label = 2131755161;

    public static final int pref_memory_picture_size_summary = 2131755162;

    public static final int pref_picturestream_num_pictures_label = 2131755163;

    public static final int pref_picturestream_num_pictures_summary = 2131755164;

    public static final int pref_picturestream_show_filename_label = 2131755165;

    public static final int pref_picturestream_show_filename_summary = 2131755166;

    public static final int qrcode_generate_fail = 2131755167;

    public static final int reading_failed = 2131755168;

    public static final int scan_no_result = 2131755169;

    public static final int search_menu_title = 2131755170;

    /**
     * The seventeen srl_ fields hold 2131755171 through 2131755187. The footer group comes before
     * the header group.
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

    public static final int whats_new = 2131755189;

    public static final int worker_content_text = 2131755190;

    public static final int worker_content_title = 2131755191;

    /**
     * worker_ticker holds the highest value, 2131755192. With abc_action_bar_home_description at
     * 2131755008 the lowest, the class spans 185 numbers, 184 of them used.
     */
    public static final int worker_ticker = 2131755192;

    static {
        // This block runs once when the class is initialized. Java requires each blank final to be
        // assigned exactly once here, so removing or repeating one of these lines is a compile
        // error.
        agree = 2131755052;
        agree_not = 2131755053;
        agreement_msg = 2131755054;
        // agreement_title takes 2131755055. Together with agree at 2131755052, the four blank
        // finals fill every number between af_label and app_name.
        agreement_title = 2131755055;
    }
}
