/*
 * Reads and writes plain text on the system clipboard, using only the primary clip's first item.
 */
package app.netcache.asset;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads and writes the text on the clipboard.
 */
public class ClipboardUtils {

    public static String getClipText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Null when there is no clipboard service, no primary clip, or a clip with no items.
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
            return null;
        }
        // coerceToText also gives text for items that hold a URI or intent rather than text.
        CharSequence text = cm.getPrimaryClip().getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }

    public static void setClipText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The clip gets a null label.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
