/*
 * Holds a flat table of named int constants that other code reads by field name. The class has no
 * methods and no state beyond these values. Most fields get their number written inline, while
 * seven are blank finals that the static block at the end assigns once, when the class is
 * initialized. Values rise strictly in declaration order, and declaration order follows the names
 * sorted by character code, so no two fields share a value.
 */
package app.resources2;

/**
 * Declared final, so no subclass can exist. It declares no constructor, so Java supplies a public
 * no-argument one, but every member is static, so an instance carries no data.
 */
public final class ColorRes {
    /**
     * Lowest value in the table, 2131099648. The next field is 2131099656, which is 8 higher, so
     * values are not consecutive and a neighbour's value cannot be found by adding one. Its
     * capital first letter sorts before every lowercase name, which is why it comes first.
     */
    public static final int Category_color = 2131099648;
    /**
     * Fields like this one, given a literal in their declaration, are constant variables. javac
     * copies the number into every class that reads them, so editing a value here changes nothing
     * in those classes until they are recompiled too. The same property lets them serve as switch
     * case labels and annotation values.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099656;
    public static final int abc_background_cache_hint_selector_material_light = 2131099657;
    public static final int abc_btn_colored_borderless_text_material = 2131099658;
    public static final int abc_btn_colored_text_material = 2131099659;
    public static final int abc_color_highlight_material = 2131099660;
    /**
     * Rises by 3 from the field above, from 2131099660 to 2131099663, which is another skip in the
     * numbering.
     */
    public static final int abc_hint_foreground_material_dark = 2131099663;
    public static final int abc_hint_foreground_material_light = 2131099664;
    public static final int abc_input_method_navigation_guard = 2131099665;
    public static final int abc_primary_text_disable_only_material_dark = 2131099666;
    public static final int abc_primary_text_disable_only_material_light = 2131099667;
    public static final int abc_primary_text_material_dark = 2131099668;
    public static final int abc_primary_text_material_light = 2131099669;
    public static final int abc_search_url_text = 2131099670;
    /**
     * abc_search_url_text sorts before abc_search_url_text_normal because a name that is a prefix
     * of another sorts first. Their values, 2131099670 and 2131099671, follow the same order.
     */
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
    public static final int accent_material_dark = 2131099682;
    public static final int accent_material_light = 2131099683;
    public static final int ad_bg_color = 2131099688;
    public static final int ad_bg_stroke_color = 2131099689;
    public static final int ad_text_color = 2131099690;
    /**
     * Values jump here from 2131099690 to 2131099765, which is 75 higher. They then run without a
     * break for the next 100 fields, through 2131099864, so within this run a field's value is
     * 2131099765 plus its position in the run.
     */
    public static final int araapp_framework_action_bar_text = 2131099765;
    public static final int araapp_framework_action_bar_text_color_disabled = 2131099766;
    public static final int araapp_framework_action_bar_text_color_normal = 2131099767;
    public static final int araapp_framework_action_bar_text_color_pressed = 2131099768;
    public static final int araapp_framework_action_bar_text_color_selected = 2131099769;
    public static final int araapp_framework_alert_dialog_item_color = 2131099770;
    public static final int araapp_framework_black_color = 2131099771;
    public static final int araapp_framework_bottom_bar_text = 2131099772;
    public static final int araapp_framework_bottom_bar_text_color_disabled = 2131099773;
    public static final int araapp_framework_bottom_bar_text_color_normal = 2131099774;
    public static final int araapp_framework_bottom_bar_text_color_pressed = 2131099775;
    public static final int araapp_framework_bottom_bar_text_color_selected = 2131099776;
    /**
     * button_negative_warn_normal_solid_color sorts before button_normal_solid_color because 'e'
     * precedes 'o'. Placement follows characters, not any grouping by meaning.
     */
    public static final int araapp_framework_button_negative_warn_normal_solid_color = 2131099777;
    public static final int araapp_framework_button_negative_warn_pressed_solid_color = 2131099778;
    public static final int araapp_framework_button_normal_solid_color = 2131099779;
    public static final int araapp_framework_button_positive_warn_normal_solid_color = 2131099780;
    public static final int araapp_framework_button_positive_warn_pressed_solid_color = 2131099781;
    public static final int araapp_framework_button_pressed_solid_color = 2131099782;
    public static final int araapp_framework_button_stroke_color = 2131099783;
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
    public static final int araapp_framework_preference_primary_text = 2131099824;
    public static final int araapp_framework_preference_primary_text_color_disabled = 2131099825;
    public static final int araapp_framework_preference_primary_text_color_normal = 2131099826;
    public static final int araapp_framework_preference_primary_text_color_pressed = 2131099827;
    public static final int araapp_framework_preference_secondary_text = 2131099828;
    public static final int araapp_framework_preference_secondary_text_color_disabled = 2131099829;
    public static final int araapp_framework_preference_secondary_text_color_normal = 2131099830;
    public static final int araapp_framework_preference_secondary_text_color_pressed = 2131099831;
    public static final int araapp_framework_primary_color = 2131099832;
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
     * translucent precedes transparent because 'l' comes before 'p'. transparent_title_bar_color
     * follows transparent because the shorter prefix sorts first. The values 2131099860 to
     * 2131099862 follow the same order.
     */
    public static final int araapp_framework_translucent = 2131099860;
    public static final int araapp_framework_transparent = 2131099861;
    public static final int araapp_framework_transparent_title_bar_color = 2131099862;
    public static final int araapp_framework_white_color = 2131099863;
    public static final int araapp_framework_window_background = 2131099864;
    /**
     * Jumps from 2131099864 to 2131099872, a rise of 8. back_gray sorts before background because
     * the underscore character sorts below 'g'.
     */
    public static final int back_gray = 2131099872;
    public static final int background_floating_material_dark = 2131099873;
    public static final int background_floating_material_light = 2131099874;
    public static final int background_material_dark = 2131099875;
    public static final int background_material_light = 2131099876;
    public static final int black_alpha_50 = 2131099891;
    public static final int black_main = 2131099892;
    public static final int black_overlay = 2131099893;
    public static final int blue = 2131099894;
    /**
     * blue_2a is 2131099896, two above blue at 2131099894, and no field here holds 2131099895.
     */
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
    public static final int cardview_dark_background = 2131099928;
    public static final int cardview_light_background = 2131099929;
    public static final int cardview_shadow_end_color = 2131099930;
    public static final int cardview_shadow_start_color = 2131099931;
    public static final int chapter_banner_tag_bg_night = 2131099938;
    public static final int chapter_banner_tag_font = 2131099939;
    public static final int chapter_banner_tag_font_night = 2131099940;
    public static final int chapter_name_text_color = 2131099941;
    public static final int chapter_recommend_background = 2131099942;
    public static final int chapter_recommend_background_night = 2131099943;
    public static final int chapter_recommend_background_white = 2131099944;
    /**
     * This mixed-case name sorts by character code like the rest. It comes after the chapter_
     * names and before default_corner_fill_color because 'a' precedes 'e'. Its value, 2131099963,
     * is 19 above chapter_recommend_background_white.
     */
    public static final int darkBlack = 2131099963;
    public static final int default_corner_fill_color = 2131099964;
    public static final int design_bottom_navigation_shadow_color = 2131099965;
    public static final int design_default_color_primary = 2131099986;
    public static final int design_default_color_primary_dark = 2131099987;
    public static final int design_error = 2131099992;
    public static final int design_fab_shadow_end_color = 2131099993;
    public static final int design_fab_shadow_mid_color = 2131099994;
    public static final int design_fab_shadow_start_color = 2131099995;
    public static final int design_fab_stroke_end_inner_color = 2131099996;
    public static final int design_fab_stroke_end_outer_color = 2131099997;
    public static final int design_fab_stroke_top_inner_color = 2131099998;
    public static final int design_fab_stroke_top_outer_color = 2131099999;
    /**
     * Holds 2131100000, and the next field holds 2131100001. Every value in the table stays below
     * Integer.MAX_VALUE (2147483647), so all of them are positive ints with no overflow.
     */
    public static final int design_snackbar_background_color = 2131100000;
    public static final int design_tint_password_toggle = 2131100001;
    public static final int dim_foreground_disabled_material_dark = 2131100003;
    public static final int dim_foreground_disabled_material_light = 2131100004;
    public static final int dim_foreground_material_dark = 2131100005;
    public static final int dim_foreground_material_light = 2131100006;
    public static final int error_color_material_dark = 2131100007;
    public static final int error_color_material_light = 2131100008;
    public static final int foreground_material_dark = 2131100016;
    public static final int foreground_material_light = 2131100017;
    /**
     * Largest single jump in the table: from 2131100017 on the line above to 2131100270, a rise of
     * 253.
     */
    public static final int gray = 2131100270;
    public static final int gray_2d_alpha_97 = 2131100281;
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
    public static final int green_main = 2131100301;
    public static final int grey = 2131100302;
    public static final int highlighted_text_material_dark = 2131100303;
    public static final int highlighted_text_material_light = 2131100304;
    public static final int hwtxtreader_bottom_menu_textclor = 2131100305;
    /**
     * First of five blank finals. With no initializer here it is not a constant variable, so its
     * value comes from the static block. Readers fetch it at run time instead of inlining it, and
     * the first such read triggers initialization of ColorRes. It cannot be used as a switch case
     * label or as an annotation value.
     */
    public static final int hwtxtreader_styleclor1;
    public static final int hwtxtreader_styleclor2;
    public static final int hwtxtreader_styleclor3;
    public static final int hwtxtreader_styleclor4;
    public static final int hwtxtreader_styleclor5;
    /**
     * Resumes at 2131100311, just after 2131100306 to 2131100310, which the static block gives to
     * the five blank finals above. The sequence therefore has no hole there.
     */
    public static final int lightGray = 2131100311;
    public static final int material_blue_grey_800 = 2131100322;
    public static final int material_blue_grey_900 = 2131100323;
    public static final int material_blue_grey_950 = 2131100324;
    public static final int material_deep_teal_200 = 2131100325;
    public static final int material_deep_teal_500 = 2131100326;
    public static final int material_grey_100 = 2131100327;
    public static final int material_grey_300 = 2131100328;
    /**
     * material_grey_50 sits between material_grey_300 and material_grey_600 because names sort by
     * character, not by number. Its value, 2131100329, follows that same textual order.
     */
    public static final int material_grey_50 = 2131100329;
    public static final int material_grey_600 = 2131100330;
    public static final int material_grey_800 = 2131100331;
    public static final int material_grey_850 = 2131100332;
    public static final int material_grey_900 = 2131100333;
    /**
     * Starts a run from 2131100335 to 2131100359 that rises by one per field. It comes after a
     * skip of one from material_grey_900 at 2131100333.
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
    /**
     * 2131100361 is two above the previous field, and no field here holds 2131100360.
     */
    public static final int mtrl_textinput_hovered_box_stroke_color = 2131100361;
    public static final int notification_action_color_filter = 2131100362;
    public static final int notification_icon_bg_color = 2131100363;
    public static final int notification_material_background_media_default_color = 2131100364;
    public static final int orange_main = 2131100365;
    /**
     * Jumps 51, from orange_main at 2131100365 to 2131100416.
     */
    public static final int primary_dark_material_dark = 2131100416;
    public static final int primary_dark_material_light = 2131100417;
    public static final int primary_material_dark = 2131100418;
    public static final int primary_material_light = 2131100419;
    public static final int primary_text_default_material_dark = 2131100420;
    public static final int primary_text_default_material_light = 2131100421;
    public static final int primary_text_disabled_material_dark = 2131100422;
    public static final int primary_text_disabled_material_light = 2131100423;
    /**
     * read_dialog_line precedes reader_0_bg because '_' sorts below 'e'. Its value, 2131100450, is
     * 27 above the field before it.
     */
    public static final int read_dialog_line = 2131100450;
    /**
     * The reader_N_bg, reader_N_main and reader_N_sub triples for N from 0 to 6 are consecutive,
     * so within this table reader_N_bg equals 2131100451 plus 3N. For N = 4 that gives 2131100463,
     * which matches reader_4_bg. The formula holds only while no field is inserted among them.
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
     * Suffixes run 1, 2, 3, 4, 6 while the values stay consecutive, from 2131100472 to 2131100476,
     * so a value cannot be derived from its suffix. For example, 2131100472 plus 5 is 2131100477,
     * which is reader_bg_default, not reader_bg_6. The reader_font_ and reader_head_font_ groups
     * below follow the same pattern.
     */
    public static final int reader_bg_1 = 2131100472;
    public static final int reader_bg_2 = 2131100473;
    public static final int reader_bg_3 = 2131100474;
    public static final int reader_bg_4 = 2131100475;
    public static final int reader_bg_6 = 2131100476;
    public static final int reader_bg_default = 2131100477;
    public static final int reader_bg_night = 2131100478;
    /**
     * Blank final like the hwtxtreader_styleclor fields. The static block sets it to 2131100479,
     * which fills the slot between reader_bg_night and reader_default_bg_black.
     */
    public static final int reader_colorPrimary;
    public static final int reader_default_bg_black = 2131100480;
    public static final int reader_dialog_bg = 2131100481;
    public static final int reader_font_1 = 2131100482;
    public static final int reader_font_2 = 2131100483;
    public static final int reader_font_3 = 2131100484;
    public static final int reader_font_4 = 2131100485;
    public static final int reader_font_6 = 2131100486;
    public static final int reader_font_default = 2131100487;
    public static final int reader_font_night = 2131100488;
    public static final int reader_head_font_1 = 2131100489;
    public static final int reader_head_font_2 = 2131100490;
    public static final int reader_head_font_3 = 2131100491;
    public static final int reader_head_font_4 = 2131100492;
    public static final int reader_head_font_6 = 2131100493;
    public static final int reader_head_font_default = 2131100494;
    public static final int reader_head_font_night = 2131100495;
    /**
     * Jumps 11 from reader_head_font_night at 2131100495.
     */
    public static final int red_del = 2131100506;
    /**
     * Blank final assigned 2131100507 in the static block. That places it between red_del at
     * 2131100506 and red_main at 2131100508, in line with its alphabetical position.
     */
    public static final int red_dis;
    public static final int red_main = 2131100508;
    public static final int red_sub = 2131100509;
    public static final int ripple_material_dark = 2131100510;
    public static final int ripple_material_light = 2131100511;
    public static final int secondary_text_default_material_dark = 2131100516;
    public static final int secondary_text_default_material_light = 2131100517;
    public static final int secondary_text_disabled_material_dark = 2131100518;
    public static final int secondary_text_disabled_material_light = 2131100519;
    public static final int switch_thumb_disabled_material_dark = 2131100524;
    public static final int switch_thumb_disabled_material_light = 2131100525;
    public static final int switch_thumb_material_dark = 2131100526;
    public static final int switch_thumb_material_light = 2131100527;
    public static final int switch_thumb_normal_material_dark = 2131100528;
    public static final int switch_thumb_normal_material_light = 2131100529;
    public static final int tooltip_background_dark = 2131100533;
    public static final int tooltip_background_light = 2131100534;
    public static final int transparent = 2131100537;
    /**
     * Jumps 42, from transparent at 2131100537 to 2131100579. After this come the three white/wifi
     * values in a row and then six yellow values in a row.
     */
    public static final int white_alpha_60 = 2131100579;
    public static final int white_main = 2131100580;
    public static final int wifi_colorPrimary = 2131100581;
    public static final int yellow_a2 = 2131100586;
    public static final int yellow_f1 = 2131100587;
    public static final int yellow_f7 = 2131100588;
    public static final int yellow_fe = 2131100589;
    public static final int yellow_ff = 2131100590;
    /**
     * Highest value in the table, 2131100591. The 335 fields declared here span 943 numbers from
     * Category_color, so the values are sparse overall.
     */
    public static final int yellow_ff_pay = 2131100591;

    static {
        // Runs once, when the class is initialized, and must assign each of the seven blank finals
        // exactly once. The compiler rejects the class if any is left unassigned or assigned
        // twice. Order inside the block does not matter, since nothing here reads these fields.
        hwtxtreader_styleclor1 = 2131100306;
        hwtxtreader_styleclor2 = 2131100307;
        hwtxtreader_styleclor3 = 2131100308;
        hwtxtreader_styleclor4 = 2131100309;
        hwtxtreader_styleclor5 = 2131100310;
        // reader_colorPrimary gets 2131100479, one above reader_bg_night. Its value lives here
        // rather than at its declaration, so a search for the declaration alone will not show it.
        reader_colorPrimary = 2131100479;
        // red_dis gets 2131100507. Unlike the literal-initialized fields, a change here reaches
        // readers without recompiling them, because they read the field at run time.
        red_dis = 2131100507;
    }
}
