package app.core;

import android.os.Message;

/**
 * A message that MessageCenter keeps and replays to each handler that registers for its what.
 */
public class StickyMessage {
    public int what;

    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = what;
        return msg;
    }
}
