/*
 * Re-exports R.id view ids as constants of the same names, each field holding its R value. An id
 * names a view, not a layout: the same id may appear in several layouts, and which view a lookup
 * finds depends on the tree it searches.
 */
package app.res2;

import com.raltarel.app.R;

/**
 * View ids, by name.
 */
public final class ResourceIds {
    /**
     * Entries run in alphabetical order ignoring case, as llAgreement, lLayout_content, llCode and
     * scrollView, sLayout_content show, so a new id belongs at its sorted place.
     */
    public static final int actionbottombar = R.id.actionbottombar;
    public static final int actiontopbar = R.id.actiontopbar;
    public static final int appara_action_bar = R.id.appara_action_bar;
    public static final int appara_list = R.id.appara_list;
    public static final int appara_list_header = R.id.appara_list_header;
    public static final int appara_tab_container = R.id.appara_tab_container;
    public static final int btnFind = R.id.btnFind;
    public static final int btnNext = R.id.btnNext;
    public static final int btnSendCode = R.id.btnSendCode;
    public static final int cbAgreement = R.id.cbAgreement;
    public static final int cbPassword = R.id.cbPassword;
    /**
     * Generic ids such as cover, desc and title may be shared between layouts; findViewById
     * returns the first match in the subtree it searches, so look up from the nearest parent that
     * holds only one of them.
     */
    public static final int cover = R.id.cover;
    public static final int create_time = R.id.create_time;
    public static final int custom_panel = R.id.custom_panel;
    public static final int desc = R.id.desc;
    public static final int etCode = R.id.etCode;
    public static final int etComment = R.id.etComment;
    public static final int etPassword = R.id.etPassword;
    public static final int etPhone = R.id.etPhone;
    public static final int extras_comments = R.id.extras_comments;
    public static final int extras_likes = R.id.extras_likes;
    public static final int extras_more = R.id.extras_more;
    public static final int flNext = R.id.flNext;
    public static final int from_cover = R.id.from_cover;
    public static final int from_title = R.id.from_title;
    public static final int ghost_view = R.id.ghost_view;
    public static final int ghost_view_holder = R.id.ghost_view_holder;
    public static final int group_cover = R.id.group_cover;
    public static final int group_title = R.id.group_title;
    public static final int items = R.id.items;
    public static final int ivAgreementPopup = R.id.ivAgreementPopup;
    public static final int ivHeader = R.id.ivHeader;
    public static final int ivLoginQQ = R.id.ivLoginQQ;
    public static final int ivLoginWx = R.id.ivLoginWx;
    public static final int ivPhoneDel = R.id.ivPhoneDel;
    public static final int ivSex = R.id.ivSex;
    public static final int llAgreement = R.id.llAgreement;
    public static final int lLayout_content = R.id.lLayout_content;
    public static final int llCode = R.id.llCode;
    public static final int llPassword = R.id.llPassword;
    public static final int llPhone = R.id.llPhone;
    public static final int preview_view_layout = R.id.preview_view_layout;
    public static final int scrollImage = R.id.scrollImage;
    public static final int scrollView = R.id.scrollView;
    public static final int sLayout_content = R.id.sLayout_content;
    public static final int tag_1 = R.id.tag_1;
    public static final int tag_2 = R.id.tag_2;
    public static final int title = R.id.title;
    public static final int title_panel = R.id.title_panel;
    public static final int tvAgreement = R.id.tvAgreement;
    public static final int tvAllContent = R.id.tvAllContent;
    public static final int tvComment = R.id.tvComment;
    public static final int tvContent = R.id.tvContent;
    public static final int tvLabel = R.id.tvLabel;
    public static final int tvLabelDetail = R.id.tvLabelDetail;
    public static final int tvLike = R.id.tvLike;
    public static final int tvTopic = R.id.tvTopic;
    public static final int tvUserName = R.id.tvUserName;
    public static final int txt_cancel = R.id.txt_cancel;
    public static final int txt_title = R.id.txt_title;
    public static final int update_time = R.id.update_time;
    public static final int vBack = R.id.vBack;
    /**
     * Removing a view id from every layout makes its R.id field vanish, so the matching constant
     * here must go too or the class stops compiling.
     */
    public static final int viewfinder_view = R.id.viewfinder_view;
}
