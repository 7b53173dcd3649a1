/*
 * Checked error that ends a download task, passing a numeric code and message to ApiException.
 */
package app.download.task;

import app.error.ApiException;

public class TaskAbortException extends ApiException {

	public TaskAbortException(int code, String detailsMessage) {
		super(code, detailsMessage);
	}
}
