/*
 * A callback that receives player events along with the controller that raised them.
 */
package app.video;

public interface VideoEventListener {
    /**
     * 通知事件
     */
    void onPlayerEvent(VideoController player, int what, int arg1, String arg2, Object extra);
}
