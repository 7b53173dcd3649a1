package d.b.task.db;

import app.web.common.dao.SortField;

/**
 * Same layout as MessageProperties, except that UPLOAD_ID takes index 11. This moves CREATE_TIME
 * through EXTRAS one index higher, to 12 through 15.
 */
public class UploadProperties {
	/**
	 * Only ID passes true and maps to the _id column.
	 */
	public final static SortField ID = new SortField(0, Long.class, "id", true, "_id");

	public final static SortField O_ID = new SortField(1, String.class, "o_id", false, "o_id");
	
	public final static SortField TYPE = new SortField(2, Long.class, "type", false, "type");
	public final static SortField TITLE = new SortField(3, String.class, "title", false, "title");
	public final static SortField DESC = new SortField(4, String.class, "desc", false, "_desc");  // desc是sqlite关键字
	public final static SortField COVER = new SortField(5, String.class, "cover", false, "cover");
	public final static SortField CONTENT = new SortField(6, String.class, "content", false, "content");
	public final static SortField URL = new SortField(7, String.class, "url", false, "url");
	
	public final static SortField GROUP_ID = new SortField(8, Long.class, "group_id", false, "group_id");
	public final static SortField FROM_ID = new SortField(9, Long.class, "from_id", false, "from_id");
	public final static SortField TO_ID = new SortField(10, Long.class, "to_id", false, "to_id");
	public final static SortField UPLOAD_ID = new SortField(11, Long.class, "upload_id", false, "upload_id");	
	public final static SortField CREATE_TIME = new SortField(12, Long.class, "create_time", false, "create_time");
	
    public final static SortField UPDATE_TIME = new SortField(13, Long.class, "update_time", false, "update_time");
    public final static SortField STATUS = new SortField(14, Long.class, "status", false, "status");
    public final static SortField EXTRAS = new SortField(15, String.class, "extras", false, "extras");
}
