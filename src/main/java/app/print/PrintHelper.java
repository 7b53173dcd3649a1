/*
 * Hands a print document adapter to the system print manager as a job named "pdf", swallowing any
 * failure, including a missing print service, so callers get no signal.
 */
package app.print;

import android.annotation.SuppressLint;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;

public class PrintHelper {

	@SuppressLint("NewApi")
	public static void printPdf(Context context, PrintDocumentAdapter adapter, PrintAttributes attributes) {
		try {
			PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
			printManager.print("pdf", adapter, attributes);
		} catch (Throwable e) {
		}
	}

}
