package app.res2;

import com.raltarel.app.R;

/**
 * View ids, by name.
 */
public final class ResourceIds {
    public static final int actionbottombar = R.id.actionbottombar;
    public static final int actiontopbar = R.id.actiontopbar;
    public static final int appara_action_bar = R.id.appara_action_bar;
    public static final int appara_list = R.id.appara_list;
    public static final int appara_list_header = R.id.appara_list_header;
    public static final int appara_tab_container = R.id.appara_tab_container;
    public static final int custom_panel = R.id.custom_panel;
    public static final int etComment = R.id.etComment;
    public static final int ghost_view = R.id.ghost_view;
    public static final int ghost_view_holder = R.id.ghost_view_holder;
    public static final int lLayout_content = R.id.lLayout_content;
    public static final int sLayout_content = R.id.sLayout_content;
    public static final int tag_1 = R.id.tag_1;
    public static final int tag_2 = R.id.tag_2;
    public static final int title_panel = R.id.title_panel;
    public static final int txt_cancel = R.id.txt_cancel;
    public static final int txt_title = R.id.txt_title;
}
