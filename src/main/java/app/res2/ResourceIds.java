package app.res2;

import com.raltarel.app.R;

/**
 * View ids, by name.
 */
public final class ResourceIds {
    public static final int appara_list_header = R.id.appara_list_header;
    public static final int etComment = R.id.etComment;
    public static final int lLayout_content = R.id.lLayout_content;
    public static final int sLayout_content = R.id.sLayout_content;
    public static final int txt_cancel = R.id.txt_cancel;
    public static final int txt_title = R.id.txt_title;
}
