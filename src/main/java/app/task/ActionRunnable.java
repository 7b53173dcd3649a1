/*
 * Runnable base whose run delegates to execute; sendEvent shifts the message id by offset and
 * sends it to all receivers when tag is "all", to that tag otherwise, and nowhere when tag is
 * null.
 */
package app.task;

import app.core.MessageSender;

public abstract class ActionRunnable implements Runnable {

	public String tag;
	public int offset;

	public ActionRunnable(String tag, int offset) {
		this.tag = tag;
		this.offset = offset;
	}

	@Override
	public void run() {
		execute();
	}

	public abstract void execute();

	public void sendEvent(int id, int arg1, int arg2, Object data) {
		if(this.tag != null){
			if (this.tag.equals("all")) {
				MessageSender.sendToAll(id + offset, arg1, arg2, data);
			} else {
				MessageSender.sendByTag(this.tag, id + offset, arg1, arg2,
						data);
			}
		}
	}
}
