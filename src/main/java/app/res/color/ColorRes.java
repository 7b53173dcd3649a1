/*
 * Declares a fixed table of named int constants that other code reads by name, such as
 * ColorRes.white; there are no methods, no state that changes and no order of calls to follow.
 * Each field is a compile-time constant, so javac copies its number into every class that uses it,
 * and a changed value reaches those classes only when they are recompiled as well. Names run in
 * character-code order (uppercase, then underscore, then lowercase), and the values rise with that
 * order from 2131099648 to 2131100591. The values are distinct, so they can serve together as
 * switch case labels. The sequence skips numbers in several places, so no value should be worked
 * out from another by adding an offset.
 */
package app.res.color;

/**
 * The class is final, so no subclass can add to or shadow these fields. Every member is static and
 * is read through the class name with no instance, for example ColorRes.black.
 */
public final class ColorRes {
    /**
     * First and lowest value in the table. It comes ahead of the underscore and lowercase names
     * because 'C' has code 0x43, below '_' at 0x5F and 'a' at 0x61, and the table sorts by
     * character code rather than alphabetically without regard to case.
     */
    public static final int Category_color = 2131099648;
    /**
     * Seven underscore-led constants take 2131099649 through 2131099655 with no break. A Java
     * identifier may start with an underscore, so these names compile as written, and they sort
     * between the capitalised name above and the lowercase names below.
     */
    public static final int _xpopup_content_color = 2131099649;
    public static final int _xpopup_dark_color = 2131099650;
    public static final int _xpopup_light_color = 2131099651;
    public static final int _xpopup_list_dark_divider = 2131099652;
    public static final int _xpopup_list_divider = 2131099653;
    public static final int _xpopup_title_color = 2131099654;
    public static final int _xpopup_white_color = 2131099655;
    /**
     * Twenty-six abc_ constants fill 2131099656 through 2131099681 in steps of one: 2131099656
     * plus 25 gives 2131099681 on abc_tint_switch_track, the last of them.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099656;
    public static final int abc_background_cache_hint_selector_material_light = 2131099657;
    public static final int abc_btn_colored_borderless_text_material = 2131099658;
    public static final int abc_btn_colored_text_material = 2131099659;
    public static final int abc_color_highlight_material = 2131099660;
    public static final int abc_decor_view_status_guard = 2131099661;
    public static final int abc_decor_view_status_guard_light = 2131099662;
    public static final int abc_hint_foreground_material_dark = 2131099663;
    public static final int abc_hint_foreground_material_light = 2131099664;
    public static final int abc_input_method_navigation_guard = 2131099665;
    public static final int abc_primary_text_disable_only_material_dark = 2131099666;
    public static final int abc_primary_text_disable_only_material_light = 2131099667;
    public static final int abc_primary_text_material_dark = 2131099668;
    public static final int abc_primary_text_material_light = 2131099669;
    public static final int abc_search_url_text = 2131099670;
    public static final int abc_search_url_text_normal = 2131099671;
    public static final int abc_search_url_text_pressed = 2131099672;
    public static final int abc_search_url_text_selected = 2131099673;
    public static final int abc_secondary_text_material_dark = 2131099674;
    public static final int abc_secondary_text_material_light = 2131099675;
    public static final int abc_tint_btn_checkable = 2131099676;
    public static final int abc_tint_default = 2131099677;
    public static final int abc_tint_edittext = 2131099678;
    public static final int abc_tint_seek_thumb = 2131099679;
    public static final int abc_tint_spinner = 2131099680;
    public static final int abc_tint_switch_track = 2131099681;
    /**
     * The _dark entry sorts just before its _light partner because 'd' comes before 'l', so each
     * such pair holds consecutive numbers, here 2131099682 and 2131099683. The same pairing recurs
     * in the background_, bright_foreground_, primary_ and switch_thumb_ groups further down.
     */
    public static final int accent_material_dark = 2131099682;
    public static final int accent_material_light = 2131099683;
    /**
     * actionBarBackground sorts ahead of the actionsheet_ names because uppercase 'B' (0x42) is
     * lower than lowercase 's' (0x73). Ordering is case-sensitive throughout, which a maintainer
     * should allow for when placing a new name.
     */
    public static final int actionBarBackground = 2131099684;
    public static final int actionsheet_blue = 2131099685;
    public static final int actionsheet_gray = 2131099686;
    public static final int actionsheet_red = 2131099687;
    public static final int ad_bg_color = 2131099688;
    public static final int ad_bg_stroke_color = 2131099689;
    public static final int ad_text_color = 2131099690;
    public static final int add_music = 2131099691;
    public static final int alertdialog_line = 2131099692;
    /**
     * Nine ali_feedback_ constants hold 2131099693 through 2131099701 in an unbroken run.
     */
    public static final int ali_feedback_black = 2131099693;
    public static final int ali_feedback_color_white = 2131099694;
    public static final int ali_feedback_default_title_color = 2131099695;
    public static final int ali_feedback_grey_btn_default = 2131099696;
    public static final int ali_feedback_halftransparentwhite = 2131099697;
    public static final int ali_feedback_normal_title_bg = 2131099698;
    public static final int ali_feedback_red = 2131099699;
    public static final int ali_feedback_white = 2131099700;
    public static final int ali_feedback_wxtribe_title_color = 2131099701;
    /**
     * Two androidx_core_ constants, 2131099702 and 2131099703, sit between the ali_feedback_ and
     * araapp_ runs because "and" sorts before "ara".
     */
    public static final int androidx_core_ripple_material_light = 2131099702;
    public static final int androidx_core_secondary_text_default_material_light = 2131099703;
    /**
     * The araapp_feed_ run spans 61 constants, 2131099704 through 2131099764: 2131099704 plus 60
     * gives 2131099764 on araapp_feed_white.
     */
    public static final int araapp_feed_action_comment_text = 2131099704;
    public static final int araapp_feed_apply_info_bg = 2131099705;
    public static final int araapp_feed_apply_info_border = 2131099706;
    public static final int araapp_feed_attach_btn_text = 2131099707;
    public static final int araapp_feed_attach_divider = 2131099708;
    public static final int araapp_feed_attach_title = 2131099709;
    public static final int araapp_feed_comment_gray = 2131099710;
    public static final int araapp_feed_divider = 2131099711;
    public static final int araapp_feed_download_desc = 2131099712;
    public static final int araapp_feed_download_text = 2131099713;
    public static final int araapp_feed_downloaded_text = 2131099714;
    public static final int araapp_feed_img_bg = 2131099715;
    public static final int araapp_feed_list_divider = 2131099716;
    /**
     * araapp_feed_list_divider_color comes right after araapp_feed_list_divider, 2131099717 after
     * 2131099716, because a name always sorts directly ahead of any longer name that begins with
     * it.
     */
    public static final int araapp_feed_list_divider_color = 2131099717;
    public static final int araapp_feed_load_failed_bg_press = 2131099718;
    public static final int araapp_feed_load_failed_text = 2131099719;
    public static final int araapp_feed_loading_text = 2131099720;
    public static final int araapp_feed_loading_text_press = 2131099721;
    public static final int araapp_feed_photo_dark = 2131099722;
    public static final int araapp_feed_photo_dark_desc = 2131099723;
    public static final int araapp_feed_photo_download_blue = 2131099724;
    public static final int araapp_feed_red_500 = 2131099725;
    public static final int araapp_feed_report_hint_color = 2131099726;
    public static final int araapp_feed_report_item_bg_pressed = 2131099727;
    public static final int araapp_feed_report_recall = 2131099728;
    public static final int araapp_feed_share_bg_color = 2131099729;
    public static final int araapp_feed_share_dark_button_bg = 2131099730;
    public static final int araapp_feed_share_dark_text_color = 2131099731;
    public static final int araapp_feed_share_dialog_btn_normal = 2131099732;
    public static final int araapp_feed_share_dialog_btn_press = 2131099733;
    /**
     * Names in this stretch are used exactly as written. Their order follows the same
     * character-code rule: araapp_feed_ssxinheihui3 (2131099735) sits directly before
     * araapp_feed_ssxinheihui3_press (2131099736) because the shorter name is a prefix of the
     * longer.
     */
    public static final int araapp_feed_ssxinheihui1 = 2131099734;
    public static final int araapp_feed_ssxinheihui3 = 2131099735;
    public static final int araapp_feed_ssxinheihui3_press = 2131099736;
    public static final int araapp_feed_ssxinheihui4 = 2131099737;
    public static final int araapp_feed_ssxinheihui6 = 2131099738;
    /**
     * araapp_feed_ssxinhongse1 and araapp_feed_ssxinhongse1_press are again a base name and its
     * extension, holding 2131099739 and 2131099740 in that order.
     */
    public static final int araapp_feed_ssxinhongse1 = 2131099739;
    public static final int araapp_feed_ssxinhongse1_press = 2131099740;
    public static final int araapp_feed_ssxinjiangexian2 = 2131099741;
    public static final int araapp_feed_ssxinmian7 = 2131099742;
    public static final int araapp_feed_ssxinxian1_disable = 2131099743;
    public static final int araapp_feed_ssxinxian2 = 2131099744;
    public static final int araapp_feed_ssxinzi3_press = 2131099745;
    /**
     * The tab_ names are ordered indicator, text_change, text_normal, text_searchmode_change,
     * text_searchmode_normal, because "change" sorts before "normal" and "text_n" before "text_s".
     */
    public static final int araapp_feed_tab_indicator = 2131099746;
    public static final int araapp_feed_tab_text_change = 2131099747;
    public static final int araapp_feed_tab_text_normal = 2131099748;
    public static final int araapp_feed_tab_text_searchmode_change = 2131099749;
    public static final int araapp_feed_tab_text_searchmode_normal = 2131099750;
    public static final int araapp_feed_tablabel_bg = 2131099751;
    public static final int araapp_feed_tablabel_search_bg = 2131099752;
    public static final int araapp_feed_tip_bg = 2131099753;
    public static final int araapp_feed_tip_text = 2131099754;
    public static final int araapp_feed_title_text = 2131099755;
    public static final int araapp_feed_title_text_read = 2131099756;
    public static final int araapp_feed_top_toast_bg = 2131099757;
    public static final int araapp_feed_top_toast_text = 2131099758;
    public static final int araapp_feed_transparent = 2131099759;
    public static final int araapp_feed_video_ad_gray_bg = 2131099760;
    public static final int araapp_feed_video_ad_open_button_bg = 2131099761;
    public static final int araapp_feed_video_ad_tag_text = 2131099762;
    public static final int araapp_feed_video_time_bg = 2131099763;
    public static final int araapp_feed_white = 2131099764;
    /**
     * The araapp_framework_ run holds exactly 100 constants, 2131099765 through 2131099864:
     * 2131099765 plus 99 gives 2131099864 on araapp_framework_window_background.
     */
    public static final int araapp_framework_action_bar_text = 2131099765;
    /**
     * Each text group here starts with its plain name and is followed by its _color_ variants in
     * character order, so disabled precedes normal, pressed and selected. For the action bar that
     * gives 2131099765 for the plain name and 2131099766 through 2131099769 for its four variants.
     */
    public static final int araapp_framework_action_bar_text_color_disabled = 2131099766;
    public static final int araapp_framework_action_bar_text_color_normal = 2131099767;
    public static final int araapp_framework_action_bar_text_color_pressed = 2131099768;
    public static final int araapp_framework_action_bar_text_color_selected = 2131099769;
    public static final int araapp_framework_alert_dialog_item_color = 2131099770;
    public static final int araapp_framework_black_color = 2131099771;
    /**
     * Same shape as the action bar group: araapp_framework_bottom_bar_text at 2131099772, then its
     * disabled, normal, pressed and selected variants at 2131099773 through 2131099776.
     */
    public static final int araapp_framework_bottom_bar_text = 2131099772;
    public static final int araapp_framework_bottom_bar_text_color_disabled = 2131099773;
    public static final int araapp_framework_bottom_bar_text_color_normal = 2131099774;
    public static final int araapp_framework_bottom_bar_text_color_pressed = 2131099775;
    public static final int araapp_framework_bottom_bar_text_color_selected = 2131099776;
    /**
     * Button solid and stroke names sort by the word after button_, so negative_warn entries come
     * before normal, positive_warn and pressed ones. That is why 2131099781 (positive warn
     * pressed) precedes 2131099782 (plain pressed).
     */
    public static final int araapp_framework_button_negative_warn_normal_solid_color = 2131099777;
    public static final int araapp_framework_button_negative_warn_pressed_solid_color = 2131099778;
    public static final int araapp_framework_button_normal_solid_color = 2131099779;
    public static final int araapp_framework_button_positive_warn_normal_solid_color = 2131099780;
    public static final int araapp_framework_button_positive_warn_pressed_solid_color = 2131099781;
    public static final int araapp_framework_button_pressed_solid_color = 2131099782;
    public static final int araapp_framework_button_stroke_color = 2131099783;
    /**
     * araapp_framework_button_text at 2131099784 is followed by four _color_ states, and
     * araapp_framework_button_warn_text at 2131099789 by four more, because "button_t" sorts
     * before "button_w".
     */
    public static final int araapp_framework_button_text = 2131099784;
    public static final int araapp_framework_button_text_color_disabled = 2131099785;
    public static final int araapp_framework_button_text_color_normal = 2131099786;
    public static final int araapp_framework_button_text_color_pressed = 2131099787;
    public static final int araapp_framework_button_text_color_selected = 2131099788;
    public static final int araapp_framework_button_warn_text = 2131099789;
    public static final int araapp_framework_button_warn_text_color_disabled = 2131099790;
    public static final int araapp_framework_button_warn_text_color_normal = 2131099791;
    public static final int araapp_framework_button_warn_text_color_pressed = 2131099792;
    public static final int araapp_framework_button_warn_text_color_selected = 2131099793;
    public static final int araapp_framework_cs_green_color = 2131099794;
    public static final int araapp_framework_cs_red_color = 2131099795;
    public static final int araapp_framework_desciption_color = 2131099796;
    public static final int araapp_framework_dialog_bg_color = 2131099797;
    public static final int araapp_framework_dialog_btn_bg_color = 2131099798;
    public static final int araapp_framework_dialog_list_view_divider_color = 2131099799;
    /**
     * The checked variants sort ahead of their unchecked partners here:
     * araapp_framework_dialog_list_view_item_normal_checked_color (2131099800) precedes
     * ..._normal_color (2131099801), since 'c' of checked is lower than 'c' followed by 'o' in
     * color. The pressed pair, 2131099802 and 2131099803, follows the same order.
     */
    public static final int araapp_framework_dialog_list_view_item_normal_checked_color = 2131099800;
    public static final int araapp_framework_dialog_list_view_item_normal_color = 2131099801;
    public static final int araapp_framework_dialog_list_view_item_pressed_checked_color = 2131099802;
    public static final int araapp_framework_dialog_list_view_item_pressed_color = 2131099803;
    public static final int araapp_framework_dialog_message_color = 2131099804;
    public static final int araapp_framework_dialog_positive_button_text = 2131099805;
    public static final int araapp_framework_dialog_title_color = 2131099806;
    public static final int araapp_framework_green_color = 2131099807;
    public static final int araapp_framework_important_color = 2131099808;
    public static final int araapp_framework_list_fragment_tips_text_color = 2131099809;
    /**
     * The list text groups use the base-then-states layout: araapp_framework_list_primary_text at
     * 2131099810 with five _color_ states at 2131099811 through 2131099815, then the secondary
     * group at 2131099816 through 2131099821.
     */
    public static final int araapp_framework_list_primary_text = 2131099810;
    public static final int araapp_framework_list_primary_text_color_checked = 2131099811;
    public static final int araapp_framework_list_primary_text_color_disabled = 2131099812;
    public static final int araapp_framework_list_primary_text_color_normal = 2131099813;
    public static final int araapp_framework_list_primary_text_color_pressed = 2131099814;
    public static final int araapp_framework_list_primary_text_color_selected = 2131099815;
    public static final int araapp_framework_list_secondary_text = 2131099816;
    public static final int araapp_framework_list_secondary_text_color_checked = 2131099817;
    public static final int araapp_framework_list_secondary_text_color_disabled = 2131099818;
    public static final int araapp_framework_list_secondary_text_color_normal = 2131099819;
    public static final int araapp_framework_list_secondary_text_color_pressed = 2131099820;
    public static final int araapp_framework_list_secondary_text_color_selected = 2131099821;
    public static final int araapp_framework_list_view_divider_color = 2131099822;
    public static final int araapp_framework_preference_category_text_color = 2131099823;
    /**
     * Preference text groups have three states each rather than five: primary at 2131099824 plus
     * 2131099825 through 2131099827, secondary at 2131099828 plus 2131099829 through 2131099831.
     */
    public static final int araapp_framework_preference_primary_text = 2131099824;
    public static final int araapp_framework_preference_primary_text_color_disabled = 2131099825;
    public static final int araapp_framework_preference_primary_text_color_normal = 2131099826;
    public static final int araapp_framework_preference_primary_text_color_pressed = 2131099827;
    public static final int araapp_framework_preference_secondary_text = 2131099828;
    public static final int araapp_framework_preference_secondary_text_color_disabled = 2131099829;
    public static final int araapp_framework_preference_secondary_text_color_normal = 2131099830;
    public static final int araapp_framework_preference_secondary_text_color_pressed = 2131099831;
    public static final int araapp_framework_primary_color = 2131099832;
    /**
     * Here the state word comes before _color, as in araapp_framework_primary_text_checked_color,
     * yet the ordering rule still holds: the base araapp_framework_primary_text (2131099833)
     * precedes its five variants (2131099834 through 2131099838).
     */
    public static final int araapp_framework_primary_text = 2131099833;
    public static final int araapp_framework_primary_text_checked_color = 2131099834;
    public static final int araapp_framework_primary_text_disabled_color = 2131099835;
    public static final int araapp_framework_primary_text_normal_color = 2131099836;
    public static final int araapp_framework_primary_text_pressed_color = 2131099837;
    public static final int araapp_framework_primary_text_selected_color = 2131099838;
    public static final int araapp_framework_secondary_text = 2131099839;
    public static final int araapp_framework_secondary_text_checked_color = 2131099840;
    public static final int araapp_framework_secondary_text_disabled_color = 2131099841;
    public static final int araapp_framework_secondary_text_normal_color = 2131099842;
    public static final int araapp_framework_secondary_text_pressed_color = 2131099843;
    public static final int araapp_framework_secondary_text_selected_color = 2131099844;
    public static final int araapp_framework_statusbar_color = 2131099845;
    public static final int araapp_framework_stroke_color = 2131099846;
    public static final int araapp_framework_tab_bg_color = 2131099847;
    public static final int araapp_framework_tab_bg_color_line = 2131099848;
    /**
     * Tab text follows the base-then-states layout: araapp_framework_tab_text at 2131099849, then
     * its disabled, normal, pressed and selected colors at 2131099850 through 2131099853.
     */
    public static final int araapp_framework_tab_text = 2131099849;
    public static final int araapp_framework_tab_text_color_disabled = 2131099850;
    public static final int araapp_framework_tab_text_color_normal = 2131099851;
    public static final int araapp_framework_tab_text_color_pressed = 2131099852;
    public static final int araapp_framework_tab_text_color_selected = 2131099853;
    public static final int araapp_framework_tab_title_color_white = 2131099854;
    public static final int araapp_framework_text_color_disable = 2131099855;
    public static final int araapp_framework_text_color_hint = 2131099856;
    public static final int araapp_framework_text_editor_bg_color = 2131099857;
    public static final int araapp_framework_title_bar_color = 2131099858;
    public static final int araapp_framework_title_color_white = 2131099859;
    /**
     * translucent (2131099860) sorts before transparent (2131099861) because 'l' is lower than
     * 'p'. Both are distinct from the other transparent-named constants in the table, such as
     * araapp_feed_transparent at 2131099759.
     */
    public static final int araapp_framework_translucent = 2131099860;
    public static final int araapp_framework_transparent = 2131099861;
    public static final int araapp_framework_transparent_title_bar_color = 2131099862;
    public static final int araapp_framework_white_color = 2131099863;
    public static final int araapp_framework_window_background = 2131099864;
    /**
     * Two araapp_video_ constants, 2131099865 and 2131099866, end the araapp_ block.
     */
    public static final int araapp_video_play_red_color = 2131099865;
    public static final int araapp_video_time_bg = 2131099866;
    /**
     * back_gray holds 2131099872, six above the 2131099866 of araapp_video_time_bg, so no constant
     * in this table holds 2131099867 through 2131099871. Code that steps from one value to the
     * next by adding 1 goes wrong across this step.
     */
    public static final int back_gray = 2131099872;
    public static final int background_floating_material_dark = 2131099873;
    public static final int background_floating_material_light = 2131099874;
    public static final int background_material_dark = 2131099875;
    public static final int background_material_light = 2131099876;
    /**
     * bgc and bgc2 are consecutive (2131099877, 2131099878), and the shorter name comes first as a
     * prefix of the longer.
     */
    public static final int bgc = 2131099877;
    public static final int bgc2 = 2131099878;
    public static final int black = 2131099879;
    /**
     * black0 is 2131099880 and black2 is 2131099882, so 2131099881 belongs to no constant here.
     * The digit in a name therefore gives no offset from another value.
     */
    public static final int black0 = 2131099880;
    public static final int black2 = 2131099882;
    public static final int black3 = 2131099883;
    public static final int black3_30 = 2131099884;
    public static final int black3_60 = 2131099885;
    /**
     * Character-code order places black4, black60, black_30, black_5, black_60 in that sequence
     * (2131099886 to 2131099890): '6' (0x36) sorts before '_' (0x5F), and within black_ the text
     * 30 comes before 5 because the comparison is per character, not numeric.
     */
    public static final int black4 = 2131099886;
    public static final int black60 = 2131099887;
    public static final int black_30 = 2131099888;
    public static final int black_5 = 2131099889;
    public static final int black_60 = 2131099890;
    public static final int black_alpha_50 = 2131099891;
    public static final int black_main = 2131099892;
    public static final int black_overlay = 2131099893;
    /**
     * blue is 2131099894 and blue_2a is 2131099896; 2131099895 is held by no constant in this
     * table.
     */
    public static final int blue = 2131099894;
    public static final int blue_2a = 2131099896;
    public static final int blue_a2 = 2131099897;
    public static final int blue_f6 = 2131099898;
    public static final int bright_foreground_disabled_material_dark = 2131099899;
    public static final int bright_foreground_disabled_material_light = 2131099900;
    public static final int bright_foreground_inverse_material_dark = 2131099901;
    public static final int bright_foreground_inverse_material_light = 2131099902;
    public static final int bright_foreground_material_dark = 2131099903;
    public static final int bright_foreground_material_light = 2131099904;
    public static final int button_material_dark = 2131099905;
    public static final int button_material_light = 2131099906;
    /**
     * Twenty-one c_ constants fill 2131099907 through 2131099927 without a break. Names containing
     * _60_transparency sort directly after their base names, for example c_light_grey (2131099918)
     * and c_light_grey_60_transparency (2131099919).
     */
    public static final int c_black_grey = 2131099907;
    public static final int c_blue_grey = 2131099908;
    public static final int c_dark_grey = 2131099909;
    public static final int c_go_core_blue = 2131099910;
    public static final int c_homescreen_category_feed = 2131099911;
    public static final int c_homescreen_category_lens = 2131099912;
    public static final int c_homescreen_category_search = 2131099913;
    public static final int c_homescreen_category_voice = 2131099914;
    public static final int c_homescreen_top_apps_placeholder_background = 2131099915;
    public static final int c_homescreen_top_apps_placeholder_icon = 2131099916;
    public static final int c_homescreen_top_apps_pulse = 2131099917;
    public static final int c_light_grey = 2131099918;
    public static final int c_light_grey_60_transparency = 2131099919;
    public static final int c_light_grey_blue = 2131099920;
    public static final int c_lighter_grey = 2131099921;
    public static final int c_lighter_grey_60_transparency = 2131099922;
    public static final int c_transparent = 2131099923;
    public static final int c_transparent_white = 2131099924;
    public static final int c_very_dark_grey = 2131099925;
    public static final int c_white = 2131099926;
    public static final int c_white_60_transparency = 2131099927;
    /**
     * Four cardview_ constants hold 2131099928 through 2131099931, dark before light and
     * shadow_end before shadow_start in character order.
     */
    public static final int cardview_dark_background = 2131099928;
    public static final int cardview_light_background = 2131099929;
    public static final int cardview_shadow_end_color = 2131099930;
    public static final int cardview_shadow_start_color = 2131099931;
    public static final int category_icon_color_dark = 2131099932;
    /**
     * Five cf_ constants occupy 2131099933 through 2131099937.
     */
    public static final int cf_divider = 2131099933;
    public static final int cf_primary = 2131099934;
    public static final int cf_surface = 2131099935;
    public static final int cf_text_primary = 2131099936;
    public static final int cf_text_secondary = 2131099937;
    /**
     * Seven chapter_ constants hold 2131099938 through 2131099944; each _night variant follows its
     * base name, as chapter_banner_tag_font (2131099939) is followed by
     * chapter_banner_tag_font_night (2131099940).
     */
    public static final int chapter_banner_tag_bg_night = 2131099938;
    public static final int chapter_banner_tag_font = 2131099939;
    public static final int chapter_banner_tag_font_night = 2131099940;
    public static final int chapter_name_text_color = 2131099941;
    public static final int chapter_recommend_background = 2131099942;
    public static final int chapter_recommend_background_night = 2131099943;
    public static final int chapter_recommend_background_white = 2131099944;
    public static final int cinema_background = 2131099945;
    public static final int colorAccent = 2131099946;
    public static final int colorMan = 2131099947;
    public static final int colorMan2 = 2131099948;
    /**
     * The colorPrimary names run colorPrimary, colorPrimary2, colorPrimaryDark, colorPrimary_10,
     * colorPrimary_60 (2131099949 to 2131099953) because '2' (0x32) < 'D' (0x44) < '_' (0x5F).
     */
    public static final int colorPrimary = 2131099949;
    public static final int colorPrimary2 = 2131099950;
    public static final int colorPrimaryDark = 2131099951;
    public static final int colorPrimary_10 = 2131099952;
    public static final int colorPrimary_60 = 2131099953;
    /**
     * colorWomen and colorWomen2 come before color_d8 because 'W' (0x57) is lower than '_' (0x5F).
     * That puts every camel-case color name ahead of the underscore ones.
     */
    public static final int colorWomen = 2131099954;
    public static final int colorWomen2 = 2131099955;
    public static final int color_d8 = 2131099956;
    public static final int color_f5 = 2131099957;
    public static final int color_main = 2131099958;
    public static final int color_name = 2131099959;
    public static final int color_tab = 2131099960;
    public static final int content_text_color = 2131099961;
    public static final int continue_button_background = 2131099962;
    public static final int darkBlack = 2131099963;
    public static final int default_corner_fill_color = 2131099964;
    /**
     * The design_ run has 37 constants, 2131099965 through 2131100001: 2131099965 plus 36 gives
     * 2131100001 on design_tint_password_toggle.
     */
    public static final int design_bottom_navigation_shadow_color = 2131099965;
    /**
     * Thirteen design_dark_default_color_ constants (2131099966 to 2131099978) mirror the thirteen
     * design_default_color_ constants below (2131099979 to 2131099991). Because both sets have the
     * same suffixes, each dark value is exactly 13 below its partner, for example background
     * 2131099966 against 2131099979.
     */
    public static final int design_dark_default_color_background = 2131099966;
    public static final int design_dark_default_color_error = 2131099967;
    public static final int design_dark_default_color_on_background = 2131099968;
    public static final int design_dark_default_color_on_error = 2131099969;
    public static final int design_dark_default_color_on_primary = 2131099970;
    public static final int design_dark_default_color_on_secondary = 2131099971;
    public static final int design_dark_default_color_on_surface = 2131099972;
    public static final int design_dark_default_color_primary = 2131099973;
    public static final int design_dark_default_color_primary_dark = 2131099974;
    public static final int design_dark_default_color_primary_variant = 2131099975;
    public static final int design_dark_default_color_secondary = 2131099976;
    public static final int design_dark_default_color_secondary_variant = 2131099977;
    public static final int design_dark_default_color_surface = 2131099978;
    /**
     * Partners of the design_dark_default_color_ entries above, each 13 higher:
     * design_default_color_surface is 2131099991, and design_dark_default_color_surface is
     * 2131099978.
     */
    public static final int design_default_color_background = 2131099979;
    public static final int design_default_color_error = 2131099980;
    public static final int design_default_color_on_background = 2131099981;
    public static final int design_default_color_on_error = 2131099982;
    public static final int design_default_color_on_primary = 2131099983;
    public static final int design_default_color_on_secondary = 2131099984;
    public static final int design_default_color_on_surface = 2131099985;
    public static final int design_default_color_primary = 2131099986;
    public static final int design_default_color_primary_dark = 2131099987;
    public static final int design_default_color_primary_variant = 2131099988;
    public static final int design_default_color_secondary = 2131099989;
    public static final int design_default_color_secondary_variant = 2131099990;
    public static final int design_default_color_surface = 2131099991;
    public static final int design_error = 2131099992;
    public static final int design_fab_shadow_end_color = 2131099993;
    public static final int design_fab_shadow_mid_color = 2131099994;
    public static final int design_fab_shadow_start_color = 2131099995;
    public static final int design_fab_stroke_end_inner_color = 2131099996;
    public static final int design_fab_stroke_end_outer_color = 2131099997;
    public static final int design_fab_stroke_top_inner_color = 2131099998;
    public static final int design_fab_stroke_top_outer_color = 2131099999;
    /**
     * This value, 2131100000, is exactly one above the 2131099999 of
     * design_fab_stroke_top_outer_color. The change in the trailing digits is ordinary carry, not
     * a break in the sequence.
     */
    public static final int design_snackbar_background_color = 2131100000;
    public static final int design_tint_password_toggle = 2131100001;
    public static final int dialog_bgc = 2131100002;
    public static final int dim_foreground_disabled_material_dark = 2131100003;
    public static final int dim_foreground_disabled_material_light = 2131100004;
    public static final int dim_foreground_material_dark = 2131100005;
    public static final int dim_foreground_material_light = 2131100006;
    public static final int error_color_material_dark = 2131100007;
    public static final int error_color_material_light = 2131100008;
    /**
     * f5f5f5 holds 2131100009; the characters in its name play no part in its value. The next
     * constant, foreground_material_dark, holds 2131100016, so 2131100010 through 2131100015
     * belong to no constant here.
     */
    public static final int f5f5f5 = 2131100009;
    public static final int foreground_material_dark = 2131100016;
    public static final int foreground_material_light = 2131100017;
    /**
     * The gm_ref_palette_ run has 39 constants, 2131100018 through 2131100056. Shade numbers sort
     * as text, so blue400 (2131100022) comes before blue50 (2131100023), which comes before
     * blue500 (2131100024).
     */
    public static final int gm_ref_palette_black = 2131100018;
    public static final int gm_ref_palette_blue100 = 2131100019;
    public static final int gm_ref_palette_blue200 = 2131100020;
    public static final int gm_ref_palette_blue300 = 2131100021;
    public static final int gm_ref_palette_blue400 = 2131100022;
    public static final int gm_ref_palette_blue50 = 2131100023;
    public static final int gm_ref_palette_blue500 = 2131100024;
    public static final int gm_ref_palette_blue600 = 2131100025;
    public static final int gm_ref_palette_blue700 = 2131100026;
    public static final int gm_ref_palette_blue800 = 2131100027;
    public static final int gm_ref_palette_blue900 = 2131100028;
    public static final int gm_ref_palette_green100 = 2131100029;
    public static final int gm_ref_palette_green300 = 2131100030;
    public static final int gm_ref_palette_green50 = 2131100031;
    public static final int gm_ref_palette_green500 = 2131100032;
    public static final int gm_ref_palette_green600 = 2131100033;
    public static final int gm_ref_palette_green700 = 2131100034;
    public static final int gm_ref_palette_green900 = 2131100035;
    public static final int gm_ref_palette_grey100 = 2131100036;
    public static final int gm_ref_palette_grey200 = 2131100037;
    public static final int gm_ref_palette_grey300 = 2131100038;
    public static final int gm_ref_palette_grey400 = 2131100039;
    public static final int gm_ref_palette_grey50 = 2131100040;
    public static final int gm_ref_palette_grey500 = 2131100041;
    public static final int gm_ref_palette_grey600 = 2131100042;
    public static final int gm_ref_palette_grey700 = 2131100043;
    public static final int gm_ref_palette_grey800 = 2131100044;
    public static final int gm_ref_palette_grey900 = 2131100045;
    public static final int gm_ref_palette_red200 = 2131100046;
    public static final int gm_ref_palette_red300 = 2131100047;
    public static final int gm_ref_palette_red50 = 2131100048;
    public static final int gm_ref_palette_red600 = 2131100049;
    public static final int gm_ref_palette_red700 = 2131100050;
    public static final int gm_ref_palette_red900 = 2131100051;
    public static final int gm_ref_palette_white = 2131100052;
    public static final int gm_ref_palette_yellow300 = 2131100053;
    public static final int gm_ref_palette_yellow50 = 2131100054;
    public static final int gm_ref_palette_yellow600 = 2131100055;
    public static final int gm_ref_palette_yellow900 = 2131100056;
    /**
     * Twenty-six gm_sys_color_dark_ constants (2131100057 to 2131100082) match the twenty-six
     * gm_sys_color_light_ constants below suffix for suffix. Each light value is therefore the
     * dark value plus 26, for example background 2131100057 against 2131100083.
     */
    public static final int gm_sys_color_dark_background = 2131100057;
    public static final int gm_sys_color_dark_error = 2131100058;
    public static final int gm_sys_color_dark_error_state_content = 2131100059;
    public static final int gm_sys_color_dark_hairline = 2131100060;
    public static final int gm_sys_color_dark_inverse_on_surface = 2131100061;
    public static final int gm_sys_color_dark_inverse_primary = 2131100062;
    public static final int gm_sys_color_dark_inverse_primary_state_content = 2131100063;
    public static final int gm_sys_color_dark_inverse_surface = 2131100064;
    public static final int gm_sys_color_dark_on_background = 2131100065;
    public static final int gm_sys_color_dark_on_error = 2131100066;
    public static final int gm_sys_color_dark_on_primary = 2131100067;
    public static final int gm_sys_color_dark_on_primary_state_layer = 2131100068;
    public static final int gm_sys_color_dark_on_secondary = 2131100069;
    public static final int gm_sys_color_dark_on_secondary_state_content = 2131100070;
    public static final int gm_sys_color_dark_on_surface = 2131100071;
    public static final int gm_sys_color_dark_on_surface_state_content = 2131100072;
    public static final int gm_sys_color_dark_on_surface_variant = 2131100073;
    public static final int gm_sys_color_dark_primary = 2131100074;
    public static final int gm_sys_color_dark_primary_state_content = 2131100075;
    public static final int gm_sys_color_dark_primary_variant = 2131100076;
    public static final int gm_sys_color_dark_secondary = 2131100077;
    public static final int gm_sys_color_dark_secondary_variant = 2131100078;
    public static final int gm_sys_color_dark_surface = 2131100079;
    public static final int gm_sys_color_dark_textfield_error = 2131100080;
    public static final int gm_sys_color_dark_textfield_hairline = 2131100081;
    public static final int gm_sys_color_dark_textfield_on_surface_variant = 2131100082;
    /**
     * Light partners of the dark entries above: gm_sys_color_light_textfield_on_surface_variant is
     * 2131100108, which is 26 above the 2131100082 of its dark counterpart.
     */
    public static final int gm_sys_color_light_background = 2131100083;
    public static final int gm_sys_color_light_error = 2131100084;
    public static final int gm_sys_color_light_error_state_content = 2131100085;
    public static final int gm_sys_color_light_hairline = 2131100086;
    public static final int gm_sys_color_light_inverse_on_surface = 2131100087;
    public static final int gm_sys_color_light_inverse_primary = 2131100088;
    public static final int gm_sys_color_light_inverse_primary_state_content = 2131100089;
    public static final int gm_sys_color_light_inverse_surface = 2131100090;
    public static final int gm_sys_color_light_on_background = 2131100091;
    public static final int gm_sys_color_light_on_error = 2131100092;
    public static final int gm_sys_color_light_on_primary = 2131100093;
    public static final int gm_sys_color_light_on_primary_state_layer = 2131100094;
    public static final int gm_sys_color_light_on_secondary = 2131100095;
    public static final int gm_sys_color_light_on_secondary_state_content = 2131100096;
    public static final int gm_sys_color_light_on_surface = 2131100097;
    public static final int gm_sys_color_light_on_surface_state_content = 2131100098;
    public static final int gm_sys_color_light_on_surface_variant = 2131100099;
    public static final int gm_sys_color_light_primary = 2131100100;
    public static final int gm_sys_color_light_primary_state_content = 2131100101;
    public static final int gm_sys_color_light_primary_variant = 2131100102;
    public static final int gm_sys_color_light_secondary = 2131100103;
    public static final int gm_sys_color_light_secondary_variant = 2131100104;
    public static final int gm_sys_color_light_surface = 2131100105;
    public static final int gm_sys_color_light_textfield_error = 2131100106;
    public static final int gm_sys_color_light_textfield_hairline = 2131100107;
    public static final int gm_sys_color_light_textfield_on_surface_variant = 2131100108;
    /**
     * The google_ run spans 160 constants, 2131100109 through 2131100268. google_blue (2131100110)
     * precedes google_blue100 (2131100111) because a name that is a prefix of another sorts first.
     */
    public static final int google_black = 2131100109;
    public static final int google_blue = 2131100110;
    public static final int google_blue100 = 2131100111;
    public static final int google_blue200 = 2131100112;
    public static final int google_blue300 = 2131100113;
    public static final int google_blue400 = 2131100114;
    public static final int google_blue50 = 2131100115;
    public static final int google_blue500 = 2131100116;
    public static final int google_blue600 = 2131100117;
    public static final int google_blue700 = 2131100118;
    public static final int google_blue800 = 2131100119;
    public static final int google_blue900 = 2131100120;
    /**
     * google_cyan50 sorts before google_cyan900 because '5' is lower than '9'. As with the other
     * shade names, the numbers compare as text.
     */
    public static final int google_cyan50 = 2131100121;
    public static final int google_cyan900 = 2131100122;
    /**
     * Four google_dark_color_ constants (2131100123 to 2131100126) sort ahead of the
     * google_dark_default_color_ group, because 'c' of color is lower than 'd' of default.
     */
    public static final int google_dark_color_on_secondary_state_content = 2131100123;
    public static final int google_dark_color_on_surface_state_content = 2131100124;
    public static final int google_dark_color_textfield_hairline = 2131100125;
    public static final int google_dark_color_textfield_on_surface_variant = 2131100126;
    /**
     * Forty-nine google_dark_default_color_ constants hold 2131100127 through 2131100175. Unlike
     * the gm_sys_ pair, they have no fixed offset to the google_default_color_ set: background
     * differs by 51 (2131100127 to 2131100178) and timepicker_surface by 55 (2131100175 to
     * 2131100230), because the lighter set has four extra suffixes.
     */
    public static final int google_dark_default_color_background = 2131100127;
    public static final int google_dark_default_color_error = 2131100128;
    public static final int google_dark_default_color_error_state_content = 2131100129;
    public static final int google_dark_default_color_hairline = 2131100130;
    public static final int google_dark_default_color_inverse_on_surface = 2131100131;
    public static final int google_dark_default_color_inverse_primary_google = 2131100132;
    public static final int google_dark_default_color_inverse_primary_state_content_google = 2131100133;
    public static final int google_dark_default_color_inverse_surface = 2131100134;
    public static final int google_dark_default_color_on_background = 2131100135;
    public static final int google_dark_default_color_on_error = 2131100136;
    public static final int google_dark_default_color_on_primary = 2131100137;
    public static final int google_dark_default_color_on_primary_container = 2131100138;
    public static final int google_dark_default_color_on_primary_container_state_content = 2131100139;
    public static final int google_dark_default_color_on_primary_container_state_layer = 2131100140;
    public static final int google_dark_default_color_on_primary_google = 2131100141;
    public static final int google_dark_default_color_on_primary_state_content = 2131100142;
    public static final int google_dark_default_color_on_primary_state_layer = 2131100143;
    public static final int google_dark_default_color_on_primary_state_layer_google = 2131100144;
    public static final int google_dark_default_color_on_secondary = 2131100145;
    public static final int google_dark_default_color_on_secondary_container = 2131100146;
    public static final int google_dark_default_color_on_secondary_container_state_content = 2131100147;
    public static final int google_dark_default_color_on_secondary_container_state_layer = 2131100148;
    public static final int google_dark_default_color_on_surface = 2131100149;
    public static final int google_dark_default_color_on_surface_disabled = 2131100150;
    public static final int google_dark_default_color_on_surface_variant = 2131100151;
    public static final int google_dark_default_color_on_surface_variant_state_content = 2131100152;
    public static final int google_dark_default_color_on_surface_variant_state_layer = 2131100153;
    public static final int google_dark_default_color_on_tertiary_container = 2131100154;
    public static final int google_dark_default_color_on_tertiary_container_state_content = 2131100155;
    public static final int google_dark_default_color_on_tertiary_container_state_layer = 2131100156;
    public static final int google_dark_default_color_outline = 2131100157;
    public static final int google_dark_default_color_primary = 2131100158;
    public static final int google_dark_default_color_primary_container = 2131100159;
    public static final int google_dark_default_color_primary_dark = 2131100160;
    public static final int google_dark_default_color_primary_google = 2131100161;
    public static final int google_dark_default_color_primary_state_content = 2131100162;
    public static final int google_dark_default_color_primary_state_content_google = 2131100163;
    public static final int google_dark_default_color_primary_variant = 2131100164;
    public static final int google_dark_default_color_primary_variant_google = 2131100165;
    public static final int google_dark_default_color_secondary = 2131100166;
    public static final int google_dark_default_color_secondary_container = 2131100167;
    public static final int google_dark_default_color_secondary_state_content = 2131100168;
    public static final int google_dark_default_color_secondary_state_layer = 2131100169;
    public static final int google_dark_default_color_secondary_variant = 2131100170;
    public static final int google_dark_default_color_surface = 2131100171;
    public static final int google_dark_default_color_surface_variant = 2131100172;
    public static final int google_dark_default_color_tertiary_container = 2131100173;
    public static final int google_dark_default_color_textfield_error = 2131100174;
    public static final int google_dark_default_color_timepicker_surface = 2131100175;
    /**
     * The two google_dark_yellow constants, 2131100176 and 2131100177, sit between the dark and
     * default color sets, because "dark_y" sorts after "dark_d". They account for two of the 51
     * steps between the two background values.
     */
    public static final int google_dark_yellow300 = 2131100176;
    public static final int google_dark_yellow600 = 2131100177;
    /**
     * Fifty-three google_default_color_ constants hold 2131100178 through 2131100230. This set has
     * four suffixes the dark set above lacks: on_secondary_state_content,
     * on_surface_state_content, textfield_hairline and textfield_on_surface_variant. Together they
     * widen the offset between partners from 51 to 55 over the run.
     */
    public static final int google_default_color_background = 2131100178;
    public static final int google_default_color_error = 2131100179;
    public static final int google_default_color_error_state_content = 2131100180;
    public static final int google_default_color_hairline = 2131100181;
    public static final int google_default_color_inverse_on_surface = 2131100182;
    public static final int google_default_color_inverse_primary_google = 2131100183;
    public static final int google_default_color_inverse_primary_state_content_google = 2131100184;
    public static final int google_default_color_inverse_surface = 2131100185;
    public static final int google_default_color_on_background = 2131100186;
    public static final int google_default_color_on_error = 2131100187;
    public static final int google_default_color_on_primary = 2131100188;
    public static final int google_default_color_on_primary_container = 2131100189;
    public static final int google_default_color_on_primary_container_state_content = 2131100190;
    public static final int google_default_color_on_primary_container_state_layer = 2131100191;
    public static final int google_default_color_on_primary_google = 2131100192;
    public static final int google_default_color_on_primary_state_content = 2131100193;
    public static final int google_default_color_on_primary_state_layer = 2131100194;
    public static final int google_default_color_on_primary_state_layer_google = 2131100195;
    public static final int google_default_color_on_secondary = 2131100196;
    public static final int google_default_color_on_secondary_container = 2131100197;
    public static final int google_default_color_on_secondary_container_state_content = 2131100198;
    public static final int google_default_color_on_secondary_container_state_layer = 2131100199;
    /**
     * google_default_color_on_secondary_state_content (2131100200) has no
     * google_dark_default_color_ partner. From here on each default value sits one step further
     * from its dark counterpart than before this line.
     */
    public static final int google_default_color_on_secondary_state_content = 2131100200;
    public static final int google_default_color_on_surface = 2131100201;
    public static final int google_default_color_on_surface_disabled = 2131100202;
    public static final int google_default_color_on_surface_state_content = 2131100203;
    public static final int google_default_color_on_surface_variant = 2131100204;
    public static final int google_default_color_on_surface_variant_state_content = 2131100205;
    public static final int google_default_color_on_surface_variant_state_layer = 2131100206;
    public static final int google_default_color_on_tertiary_container = 2131100207;
    public static final int google_default_color_on_tertiary_container_state_content = 2131100208;
    public static final int google_default_color_on_tertiary_container_state_layer = 2131100209;
    public static final int google_default_color_outline = 2131100210;
    public static final int google_default_color_primary = 2131100211;
    public static final int google_default_color_primary_container = 2131100212;
    public static final int google_default_color_primary_dark = 2131100213;
    public static final int google_default_color_primary_google = 2131100214;
    public static final int google_default_color_primary_state_content = 2131100215;
    public static final int google_default_color_primary_state_content_google = 2131100216;
    public static final int google_default_color_primary_variant = 2131100217;
    public static final int google_default_color_primary_variant_google = 2131100218;
    public static final int google_default_color_secondary = 2131100219;
    public static final int google_default_color_secondary_container = 2131100220;
    public static final int google_default_color_secondary_state_content = 2131100221;
    public static final int google_default_color_secondary_state_layer = 2131100222;
    public static final int google_default_color_secondary_variant = 2131100223;
    public static final int google_default_color_surface = 2131100224;
    public static final int google_default_color_surface_variant = 2131100225;
    public static final int google_default_color_tertiary_container = 2131100226;
    public static final int google_default_color_textfield_error = 2131100227;
    public static final int google_default_color_textfield_hairline = 2131100228;
    public static final int google_default_color_textfield_on_surface_variant = 2131100229;
    public static final int google_default_color_timepicker_surface = 2131100230;
    /**
     * The plain google_ palette names, from google_green to google_yellow900, run 2131100231 to
     * 2131100268 with no break; each bare color name comes just before its numbered shades.
     */
    public static final int google_green = 2131100231;
    public static final int google_green100 = 2131100232;
    public static final int google_green300 = 2131100233;
    public static final int google_green50 = 2131100234;
    public static final int google_green500 = 2131100235;
    public static final int google_green600 = 2131100236;
    public static final int google_green700 = 2131100237;
    public static final int google_green900 = 2131100238;
    public static final int google_grey100 = 2131100239;
    public static final int google_grey200 = 2131100240;
    public static final int google_grey300 = 2131100241;
    public static final int google_grey400 = 2131100242;
    public static final int google_grey50 = 2131100243;
    public static final int google_grey500 = 2131100244;
    public static final int google_grey600 = 2131100245;
    public static final int google_grey700 = 2131100246;
    public static final int google_grey800 = 2131100247;
    public static final int google_grey900 = 2131100248;
    public static final int google_orange50 = 2131100249;
    public static final int google_orange600 = 2131100250;
    public static final int google_orange900 = 2131100251;
    public static final int google_pink50 = 2131100252;
    public static final int google_pink700 = 2131100253;
    public static final int google_purple50 = 2131100254;
    public static final int google_purple700 = 2131100255;
    public static final int google_red = 2131100256;
    public static final int google_red300 = 2131100257;
    public static final int google_red50 = 2131100258;
    public static final int google_red600 = 2131100259;
    public static final int google_red700 = 2131100260;
    public static final int google_scrim = 2131100261;
    public static final int google_transparent = 2131100262;
    public static final int google_white = 2131100263;
    public static final int google_yellow = 2131100264;
    public static final int google_yellow300 = 2131100265;
    public static final int google_yellow50 = 2131100266;
    public static final int google_yellow600 = 2131100267;
    public static final int google_yellow900 = 2131100268;
    /**
     * googleapp_incognito_icon_tint (2131100269) follows every google_ name because '_' (0x5F)
     * sorts before 'a' (0x61).
     */
    public static final int googleapp_incognito_icon_tint = 2131100269;
    /**
     * gray is 2131100270 and the next constant, gray_2d_alpha_97, is 2131100281, so the ten
     * numbers 2131100271 through 2131100280 belong to no constant in this table.
     */
    public static final int gray = 2131100270;
    public static final int gray_2d_alpha_97 = 2131100281;
    /**
     * The characters after gray_ are part of each identifier only; gray_33 holds 2131100282 and
     * gray_44 holds 2131100283, differing by one regardless of what the names contain.
     */
    public static final int gray_33 = 2131100282;
    public static final int gray_44 = 2131100283;
    public static final int gray_66 = 2131100284;
    public static final int gray_66_alpha_97 = 2131100285;
    public static final int gray_99 = 2131100286;
    public static final int gray_99_alpha_40 = 2131100287;
    public static final int gray_99_alpha_60 = 2131100288;
    public static final int gray_blue = 2131100289;
    public static final int gray_c8 = 2131100290;
    public static final int gray_e5 = 2131100291;
    public static final int gray_f4 = 2131100292;
    public static final int gray_icon = 2131100293;
    public static final int gray_light = 2131100294;
    public static final int gray_text = 2131100295;
    /**
     * green is 2131100296 and green_main is 2131100301, a step of five, so 2131100297 through
     * 2131100300 are held by no constant here.
     */
    public static final int green = 2131100296;
    public static final int green_main = 2131100301;
    /**
     * grey (2131100302) comes after green_main because, after "gre", 'e' is lower than 'y'.
     */
    public static final int grey = 2131100302;
    public static final int highlighted_text_material_dark = 2131100303;
    public static final int highlighted_text_material_light = 2131100304;
    /**
     * Six hwtxtreader_ constants fill 2131100305 through 2131100310, with the styleclor names
     * numbered 1 to 5 in one-step order.
     */
    public static final int hwtxtreader_bottom_menu_textclor = 2131100305;
    public static final int hwtxtreader_styleclor1 = 2131100306;
    public static final int hwtxtreader_styleclor2 = 2131100307;
    public static final int hwtxtreader_styleclor3 = 2131100308;
    public static final int hwtxtreader_styleclor4 = 2131100309;
    public static final int hwtxtreader_styleclor5 = 2131100310;
    /**
     * lightGray, line and line_e take 2131100311 to 2131100313; lightGray sorts first because 'g'
     * is lower than 'n'.
     */
    public static final int lightGray = 2131100311;
    public static final int line = 2131100312;
    public static final int line_e = 2131100313;
    public static final int live_bgc = 2131100314;
    /**
     * This value is 2131100322, eight above live_bgc's 2131100314, so 2131100315 through
     * 2131100321 belong to no constant here. Twelve material_ constants then run unbroken to
     * 2131100333.
     */
    public static final int material_blue_grey_800 = 2131100322;
    public static final int material_blue_grey_900 = 2131100323;
    public static final int material_blue_grey_950 = 2131100324;
    public static final int material_deep_teal_200 = 2131100325;
    public static final int material_deep_teal_500 = 2131100326;
    public static final int material_grey_100 = 2131100327;
    public static final int material_grey_300 = 2131100328;
    public static final int material_grey_50 = 2131100329;
    public static final int material_grey_600 = 2131100330;
    public static final int material_grey_800 = 2131100331;
    public static final int material_grey_850 = 2131100332;
    public static final int material_grey_900 = 2131100333;
    public static final int msg_name = 2131100334;
    /**
     * Twenty-seven mtrl_ constants fill 2131100335 through 2131100361 without a break.
     */
    public static final int mtrl_bottom_nav_colored_item_tint = 2131100335;
    public static final int mtrl_bottom_nav_item_tint = 2131100336;
    public static final int mtrl_btn_bg_color_disabled = 2131100337;
    public static final int mtrl_btn_bg_color_selector = 2131100338;
    public static final int mtrl_btn_ripple_color = 2131100339;
    public static final int mtrl_btn_stroke_color_selector = 2131100340;
    public static final int mtrl_btn_text_btn_ripple_color = 2131100341;
    public static final int mtrl_btn_text_color_disabled = 2131100342;
    public static final int mtrl_btn_text_color_selector = 2131100343;
    public static final int mtrl_btn_transparent_bg_color = 2131100344;
    public static final int mtrl_chip_background_color = 2131100345;
    public static final int mtrl_chip_close_icon_tint = 2131100346;
    public static final int mtrl_chip_ripple_color = 2131100347;
    public static final int mtrl_chip_text_color = 2131100348;
    public static final int mtrl_fab_ripple_color = 2131100349;
    public static final int mtrl_scrim_color = 2131100350;
    public static final int mtrl_tabs_colored_ripple_color = 2131100351;
    public static final int mtrl_tabs_icon_color_selector = 2131100352;
    public static final int mtrl_tabs_icon_color_selector_colored = 2131100353;
    public static final int mtrl_tabs_legacy_text_color_selector = 2131100354;
    public static final int mtrl_tabs_ripple_color = 2131100355;
    public static final int mtrl_text_btn_text_color_selector = 2131100356;
    public static final int mtrl_textinput_default_box_stroke_color = 2131100357;
    public static final int mtrl_textinput_disabled_color = 2131100358;
    public static final int mtrl_textinput_filled_box_default_background_color = 2131100359;
    public static final int mtrl_textinput_focused_box_stroke_color = 2131100360;
    public static final int mtrl_textinput_hovered_box_stroke_color = 2131100361;
    /**
     * Three notification_ constants hold 2131100362 through 2131100364.
     */
    public static final int notification_action_color_filter = 2131100362;
    public static final int notification_icon_bg_color = 2131100363;
    public static final int notification_material_background_media_default_color = 2131100364;
    public static final int orange_main = 2131100365;
    /**
     * panelColor, panelColor2 and panelColor3 take 2131100366 to 2131100368, with the bare name
     * first because it is a prefix of the others.
     */
    public static final int panelColor = 2131100366;
    public static final int panelColor2 = 2131100367;
    public static final int panelColor3 = 2131100368;
    public static final int pay_ali = 2131100369;
    public static final int pay_wex = 2131100370;
    /**
     * Nine pickerview_ constants fill 2131100371 through 2131100379.
     */
    public static final int pickerview_bgColor_default = 2131100371;
    public static final int pickerview_bgColor_overlay = 2131100372;
    public static final int pickerview_bg_topbar = 2131100373;
    public static final int pickerview_timebtn_nor = 2131100374;
    public static final int pickerview_timebtn_pre = 2131100375;
    public static final int pickerview_topbar_title = 2131100376;
    public static final int pickerview_wheelview_textcolor_center = 2131100377;
    public static final int pickerview_wheelview_textcolor_divider = 2131100378;
    public static final int pickerview_wheelview_textcolor_out = 2131100379;
    /**
     * Thirty-six picture_color_ constants run from 2131100380 to 2131100415. The characters after
     * picture_color_ do not set the value: picture_color_fa632d is 2131100403 and
     * picture_color_ff572e is 2131100404.
     */
    public static final int picture_color_20 = 2131100380;
    public static final int picture_color_20c064 = 2131100381;
    public static final int picture_color_394a3e = 2131100382;
    public static final int picture_color_4d = 2131100383;
    public static final int picture_color_4e4d4e = 2131100384;
    /**
     * picture_color_529BeA mixes cases; it sorts after picture_color_4e4d4e and before
     * picture_color_53575e because '2' is lower than '3' at the first differing character.
     */
    public static final int picture_color_529BeA = 2131100385;
    public static final int picture_color_53575e = 2131100386;
    public static final int picture_color_70 = 2131100387;
    public static final int picture_color_80 = 2131100388;
    public static final int picture_color_9b = 2131100389;
    public static final int picture_color_a83 = 2131100390;
    public static final int picture_color_aab2bd = 2131100391;
    public static final int picture_color_ba3 = 2131100392;
    public static final int picture_color_bfe85d = 2131100393;
    public static final int picture_color_black = 2131100394;
    public static final int picture_color_blue = 2131100395;
    public static final int picture_color_e = 2131100396;
    public static final int picture_color_e0ff6100 = 2131100397;
    public static final int picture_color_eb = 2131100398;
    public static final int picture_color_ec = 2131100399;
    public static final int picture_color_f0 = 2131100400;
    public static final int picture_color_f2 = 2131100401;
    public static final int picture_color_fa = 2131100402;
    public static final int picture_color_fa632d = 2131100403;
    public static final int picture_color_ff572e = 2131100404;
    public static final int picture_color_ffd042 = 2131100405;
    public static final int picture_color_ffe85d = 2131100406;
    public static final int picture_color_grey = 2131100407;
    public static final int picture_color_grey_3e = 2131100408;
    public static final int picture_color_half_grey = 2131100409;
    public static final int picture_color_half_white = 2131100410;
    public static final int picture_color_light_grey = 2131100411;
    public static final int picture_color_transparent = 2131100412;
    public static final int picture_color_transparent_e0db = 2131100413;
    public static final int picture_color_transparent_white = 2131100414;
    public static final int picture_color_white = 2131100415;
    /**
     * Eight primary_ constants fill 2131100416 through 2131100423, with each _dark entry one below
     * its _light partner.
     */
    public static final int primary_dark_material_dark = 2131100416;
    public static final int primary_dark_material_light = 2131100417;
    public static final int primary_material_dark = 2131100418;
    public static final int primary_material_light = 2131100419;
    public static final int primary_text_default_material_dark = 2131100420;
    public static final int primary_text_default_material_light = 2131100421;
    public static final int primary_text_disabled_material_dark = 2131100422;
    public static final int primary_text_disabled_material_light = 2131100423;
    public static final int propertyListBackground = 2131100424;
    public static final int purple_200 = 2131100425;
    public static final int purple_500 = 2131100426;
    public static final int purple_700 = 2131100427;
    /**
     * Twenty-two quantum_ constants take 2131100428 through 2131100449 without a break.
     */
    public static final int quantum_black_divider = 2131100428;
    public static final int quantum_black_hint_text = 2131100429;
    public static final int quantum_black_text = 2131100430;
    public static final int quantum_bluegrey600 = 2131100431;
    public static final int quantum_bluegrey800 = 2131100432;
    public static final int quantum_googblue = 2131100433;
    public static final int quantum_googblue500 = 2131100434;
    public static final int quantum_googgreen = 2131100435;
    public static final int quantum_googgreen500 = 2131100436;
    public static final int quantum_googred = 2131100437;
    public static final int quantum_googred500 = 2131100438;
    public static final int quantum_googyellow = 2131100439;
    public static final int quantum_googyellow500 = 2131100440;
    public static final int quantum_grey100 = 2131100441;
    public static final int quantum_grey300 = 2131100442;
    public static final int quantum_orange500 = 2131100443;
    public static final int quantum_vanillared500 = 2131100444;
    public static final int quantum_vanillared700 = 2131100445;
    public static final int quantum_white_100 = 2131100446;
    public static final int quantum_white_divider = 2131100447;
    public static final int quantum_white_hint_text = 2131100448;
    public static final int quantum_white_text = 2131100449;
    public static final int read_dialog_line = 2131100450;
    /**
     * The reader_0_ to reader_6_ groups each hold three consecutive values in the order bg, main,
     * sub, so reader_k_bg is 2131100451 plus 3 times k. For k = 4 that gives 2131100463, and main
     * and sub are 2131100464 and 2131100465. The stride holds only for this run, so the values
     * should still be read by name.
     */
    public static final int reader_0_bg = 2131100451;
    public static final int reader_0_main = 2131100452;
    public static final int reader_0_sub = 2131100453;
    public static final int reader_1_bg = 2131100454;
    public static final int reader_1_main = 2131100455;
    public static final int reader_1_sub = 2131100456;
    public static final int reader_2_bg = 2131100457;
    public static final int reader_2_main = 2131100458;
    public static final int reader_2_sub = 2131100459;
    public static final int reader_3_bg = 2131100460;
    public static final int reader_3_main = 2131100461;
    public static final int reader_3_sub = 2131100462;
    public static final int reader_4_bg = 2131100463;
    public static final int reader_4_main = 2131100464;
    public static final int reader_4_sub = 2131100465;
    public static final int reader_5_bg = 2131100466;
    public static final int reader_5_main = 2131100467;
    public static final int reader_5_sub = 2131100468;
    public static final int reader_6_bg = 2131100469;
    public static final int reader_6_main = 2131100470;
    public static final int reader_6_sub = 2131100471;
    /**
     * The reader_bg_ names use suffixes 1, 2, 3, 4 and 6, so reader_bg_4 (2131100475) is followed
     * directly by reader_bg_6 (2131100476). A suffix digit cannot be turned into an offset from
     * reader_bg_1.
     */
    public static final int reader_bg_1 = 2131100472;
    public static final int reader_bg_2 = 2131100473;
    public static final int reader_bg_3 = 2131100474;
    public static final int reader_bg_4 = 2131100475;
    public static final int reader_bg_6 = 2131100476;
    public static final int reader_bg_default = 2131100477;
    public static final int reader_bg_night = 2131100478;
    /**
     * reader_colorPrimary, reader_default_bg_black and reader_dialog_bg (2131100479 to 2131100481)
     * fall between the bg and font groups because "reader_c" and "reader_d" sort after "reader_b"
     * and before "reader_f".
     */
    public static final int reader_colorPrimary = 2131100479;
    public static final int reader_default_bg_black = 2131100480;
    public static final int reader_dialog_bg = 2131100481;
    /**
     * Each reader_font_ value is its reader_bg_ partner plus 10, since both groups have the same
     * seven suffixes with three names between them. For example, reader_font_1 is 2131100482 and
     * reader_bg_1 is 2131100472.
     */
    public static final int reader_font_1 = 2131100482;
    public static final int reader_font_2 = 2131100483;
    public static final int reader_font_3 = 2131100484;
    public static final int reader_font_4 = 2131100485;
    public static final int reader_font_6 = 2131100486;
    public static final int reader_font_default = 2131100487;
    public static final int reader_font_night = 2131100488;
    /**
     * Each reader_head_font_ value is its reader_font_ partner plus 7, for example
     * reader_head_font_night at 2131100495 against reader_font_night at 2131100488.
     */
    public static final int reader_head_font_1 = 2131100489;
    public static final int reader_head_font_2 = 2131100490;
    public static final int reader_head_font_3 = 2131100491;
    public static final int reader_head_font_4 = 2131100492;
    public static final int reader_head_font_6 = 2131100493;
    public static final int reader_head_font_default = 2131100494;
    public static final int reader_head_font_night = 2131100495;
    /**
     * red is 2131100496 and red_del is 2131100506, so 2131100497 through 2131100505 are held by no
     * constant in this table.
     */
    public static final int red = 2131100496;
    public static final int red_del = 2131100506;
    public static final int red_dis = 2131100507;
    public static final int red_main = 2131100508;
    public static final int red_sub = 2131100509;
    public static final int ripple_material_dark = 2131100510;
    public static final int ripple_material_light = 2131100511;
    /**
     * Four rsbColor constants hold 2131100512 through 2131100515; rsbColorSeekBarDefault sorts
     * first because 'S' (0x53) is lower than 'T' (0x54).
     */
    public static final int rsbColorSeekBarDefault = 2131100512;
    public static final int rsbColorThumbBorder = 2131100513;
    public static final int rsbColorThumbDefault = 2131100514;
    public static final int rsbColorThumbPressed = 2131100515;
    public static final int secondary_text_default_material_dark = 2131100516;
    public static final int secondary_text_default_material_light = 2131100517;
    public static final int secondary_text_disabled_material_dark = 2131100518;
    public static final int secondary_text_disabled_material_light = 2131100519;
    /**
     * selectedValueBackground is 2131100520 and splash_bgc is 2131100523, so 2131100521 and
     * 2131100522 belong to no constant here.
     */
    public static final int selectedValueBackground = 2131100520;
    public static final int splash_bgc = 2131100523;
    /**
     * Six switch_thumb_ constants fill 2131100524 through 2131100529; the disabled pair sorts
     * before the bare pair, and the bare pair before the normal pair, by character order after
     * switch_thumb_.
     */
    public static final int switch_thumb_disabled_material_dark = 2131100524;
    public static final int switch_thumb_disabled_material_light = 2131100525;
    public static final int switch_thumb_material_dark = 2131100526;
    public static final int switch_thumb_material_light = 2131100527;
    public static final int switch_thumb_normal_material_dark = 2131100528;
    public static final int switch_thumb_normal_material_light = 2131100529;
    public static final int teal_200 = 2131100530;
    public static final int teal_700 = 2131100531;
    public static final int theme = 2131100532;
    public static final int tooltip_background_dark = 2131100533;
    public static final int tooltip_background_light = 2131100534;
    /**
     * tran, trans and transparent take 2131100535 to 2131100537, each a prefix of the next, so
     * they sort shortest first.
     */
    public static final int tran = 2131100535;
    public static final int trans = 2131100536;
    public static final int transparent = 2131100537;
    /**
     * Twenty-six ucrop_ constants fill 2131100538 through 2131100563 in steps of one.
     */
    public static final int ucrop_color_active_aspect_ratio = 2131100538;
    public static final int ucrop_color_active_controls_color = 2131100539;
    public static final int ucrop_color_ba3 = 2131100540;
    public static final int ucrop_color_black = 2131100541;
    public static final int ucrop_color_blaze_orange = 2131100542;
    public static final int ucrop_color_crop_background = 2131100543;
    public static final int ucrop_color_default_crop_frame = 2131100544;
    public static final int ucrop_color_default_crop_grid = 2131100545;
    public static final int ucrop_color_default_dimmed = 2131100546;
    public static final int ucrop_color_default_logo = 2131100547;
    public static final int ucrop_color_ebony_clay = 2131100548;
    public static final int ucrop_color_ec = 2131100549;
    public static final int ucrop_color_heather = 2131100550;
    public static final int ucrop_color_inactive_aspect_ratio = 2131100551;
    public static final int ucrop_color_inactive_controls_color = 2131100552;
    public static final int ucrop_color_progress_wheel_line = 2131100553;
    public static final int ucrop_color_statusbar = 2131100554;
    public static final int ucrop_color_toolbar = 2131100555;
    public static final int ucrop_color_toolbar_widget = 2131100556;
    public static final int ucrop_color_white = 2131100557;
    public static final int ucrop_color_widget = 2131100558;
    public static final int ucrop_color_widget_active = 2131100559;
    public static final int ucrop_color_widget_background = 2131100560;
    public static final int ucrop_color_widget_rotate_angle = 2131100561;
    public static final int ucrop_color_widget_rotate_mid_line = 2131100562;
    public static final int ucrop_color_widget_text = 2131100563;
    /**
     * Because names compare character by character, upsdk_color_gray_10 (2131100565) sorts between
     * upsdk_color_gray_1 (2131100564) and upsdk_color_gray_7 (2131100566).
     */
    public static final int upsdk_color_gray_1 = 2131100564;
    public static final int upsdk_color_gray_10 = 2131100565;
    public static final int upsdk_color_gray_7 = 2131100566;
    /**
     * Fourteen white names run from 2131100567 to 2131100580. Within white_ the suffixes order as
     * 10, 15, 30, 5, 60, 80, 86 because the text "5" sorts after "30".
     */
    public static final int white = 2131100567;
    public static final int white0 = 2131100568;
    public static final int white2 = 2131100569;
    public static final int white3 = 2131100570;
    public static final int white4 = 2131100571;
    public static final int white_10 = 2131100572;
    public static final int white_15 = 2131100573;
    public static final int white_30 = 2131100574;
    public static final int white_5 = 2131100575;
    public static final int white_60 = 2131100576;
    public static final int white_80 = 2131100577;
    public static final int white_86 = 2131100578;
    public static final int white_alpha_60 = 2131100579;
    public static final int white_main = 2131100580;
    /**
     * wifi_colorPrimary (2131100581) precedes windowBackground (2131100582) because 'f' is lower
     * than 'n'.
     */
    public static final int wifi_colorPrimary = 2131100581;
    public static final int windowBackground = 2131100582;
    /**
     * yellow is 2131100583 and yellow_a2 is 2131100586, so 2131100584 and 2131100585 belong to no
     * constant in this table.
     */
    public static final int yellow = 2131100583;
    public static final int yellow_a2 = 2131100586;
    public static final int yellow_f1 = 2131100587;
    public static final int yellow_f7 = 2131100588;
    public static final int yellow_fe = 2131100589;
    public static final int yellow_ff = 2131100590;
    /**
     * Last and highest value, 2131100591, which is 16383056 below Integer.MAX_VALUE (2147483647),
     * so every value in the table is a positive int. The span from 2131099648 covers 944 numbers;
     * 897 are held here and the 47 skipped ones fall in the steps marked above.
     */
    public static final int yellow_ff_pay = 2131100591;
}
