/*
 * Download entity that keeps byte counts and request headers in FeedItem extras. It derives its
 * title and save folder from the file path in content.
 */
package d.b.task.db;

import app.core.AppContext;

import java.io.File;

import org.json.JSONObject;

import app.feed.FeedItem;
import app.feed.ItemType;
import app.common.FileUtils;

public class DownloadItem extends FeedItem {

    /** A comic fetched page by page through the site's download rule (DownloadTask). */
    public boolean isStreamed() {
        return type == ItemType.comic.code;
    }

    /** A playlist of segments, HLS or DASH (DownloadTask3). */
    public boolean isSegmented() {
        return type == ItemType.hls.code || type == ItemType.dash.code;
    }
	
    public long getCurrentBytes() {  
        // Stored under the extras key "current", the same key that setCurrentBytes writes.
        return getExtraLongOrZero("current");  
    } 

    public String getDisplayTitle() {
    	return title != null ? title : FileUtils.getFileName(content);
	}

    public JSONObject getHeaders() {  
        return getExtraObject("headers");  
    } 
	
    public String getSaveDir() {  
        // Parent folder of content with a trailing slash: for example "/sdcard/dl/a.mp4" gives
        // "/sdcard/dl/". Without content, it is the app download folder.
        return content != null ? new File(content).getParent() + "/" : AppContext.getInstance().getDownloadDir(null).getAbsolutePath() + "/";  
    } 
	
	public long getTotalBytes() {
        return getExtraLongOrZero("total");  
	}
	
    public void setCurrentBytes(long size) {
    	putExtraLong("current", size);  
    } 
	
	public void setTotalBytes(long size) {  
        putExtraLong("total", size);  
    } 
	
	public void setHeaders(JSONObject headers) {
		// A null argument leaves any stored headers unchanged.
		if (headers != null)
			setExtra("headers", headers);
    } 
	
	public void setTitle(String title) {
		this.title = title;
	}
}
