package app.common;

/**
 * The channel that the app was started with.
 */
public class ChannelStore {

    public static String channel;

    public static void setChannel(String name) {
        channel = name;
    }
}
