/*
 * Fixed Android resource ids for fragment transitions, state-list animators and motion specs, all
 * in type 0x02 and numbered consecutively from entry 0.
 */
package app.res.anim;

public final class TransitionResources {
    /**
     * 2130837504 is 0x7F020000, entry 0 of type 0x02; each following name adds one.
     */
    public static final int araapp_framework_fragment_enter_alpha = 2130837504;

    public static final int araapp_framework_fragment_exit_alpha = 2130837505;

    public static final int araapp_framework_fragment_no_anim = 2130837506;



    public static final int araapp_framework_fragment_slide_bottom_enter_no_alpha = 2130837507;



    public static final int araapp_framework_fragment_slide_bottom_exit_no_alpha = 2130837508;

    public static final int araapp_framework_fragment_slide_left_enter_no_alpha = 2130837509;

    public static final int araapp_framework_fragment_slide_left_exit_no_alpha = 2130837510;

    public static final int araapp_framework_fragment_slide_right_enter_no_alpha = 2130837511;

    public static final int araapp_framework_fragment_slide_right_exit_no_alpha = 2130837512;

    /**
     * From here the names change from fragment transitions to design and mtrl animators and specs,
     * while the same sequence continues.
     */
    public static final int design_appbar_state_list_animator = 2130837513;

    public static final int design_fab_hide_motion_spec = 2130837514;

    public static final int design_fab_show_motion_spec = 2130837515;

    public static final int mtrl_btn_state_list_anim = 2130837516;

    public static final int mtrl_btn_unelevated_state_list_anim = 2130837517;

    public static final int mtrl_chip_state_list_anim = 2130837518;

    public static final int mtrl_fab_hide_motion_spec = 2130837519;

    public static final int mtrl_fab_show_motion_spec = 2130837520;

    public static final int mtrl_fab_transformation_sheet_collapse_spec = 2130837521;

    /**
     * 2130837522 is 0x7F020012, entry 18 and the last one; any id changed here must still equal
     * the one that the packaged resource table gives that name.
     */
    public static final int mtrl_fab_transformation_sheet_expand_spec = 2130837522;
}
