/*
 * greenDAO column list for a message entity. Each Property gives the ordinal, Java type, property
 * name, primary-key flag and column name.
 */
package d.b.task.db;

import de.greenrobot.dao.Property;

public class MessageProperties {
	/**
	 * Primary key stored in column "_id"; ordinals run 0 to 14 in declaration order.
	 */
	public final static Property ID = new Property(0, Long.class, "id", true, "_id");

	/**
	 * o_id is a String column, separate from the numeric _id key.
	 */
	public final static Property O_ID = new Property(1, String.class, "o_id", false, "o_id");
	
	/**
	 * Numeric fields use boxed Long, so a column can hold null.
	 */
	public final static Property TYPE = new Property(2, Long.class, "type", false, "type");
	public final static Property TITLE = new Property(3, String.class, "title", false, "title");
	public final static Property DESC = new Property(4, String.class, "desc", false, "_desc");  // desc是sqlite关键字
	public final static Property COVER = new Property(5, String.class, "cover", false, "cover");
	public final static Property CONTENT = new Property(6, String.class, "content", false, "content");
	public final static Property URL = new Property(7, String.class, "url", false, "url");
	
	public final static Property GROUP_ID = new Property(8, Long.class, "group_id", false, "group_id");
	public final static Property FROM_ID = new Property(9, Long.class, "from_id", false, "from_id");
	public final static Property TO_ID = new Property(10, Long.class, "to_id", false, "to_id");
	public final static Property CREATE_TIME = new Property(11, Long.class, "create_time", false, "create_time");
    public final static Property UPDATE_TIME = new Property(12, Long.class, "update_time", false, "update_time");
    public final static Property STATUS = new Property(13, Long.class, "status", false, "status");
    public final static Property EXTRAS = new Property(14, String.class, "extras", false, "extras");
}
