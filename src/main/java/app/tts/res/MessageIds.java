package app.tts.res;

/**
 * Message ids that the scanner's handler tells apart.
 */
public final class MessageIds {
    public static final int decode_succeeded = 1;
}
