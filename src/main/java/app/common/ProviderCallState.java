package app.common;

/**
 * Whether a call into the app's content provider is running.
 */
public class ProviderCallState {

    public static volatile boolean inCall;

    public static void setInCall(boolean value) {
        inCall = value;
    }
}
