/*
 * Turns a WebView download request into a centred confirmation dialog built from ViewItem
 * templates. onDownloadStart chooses a file name and hands off to showDownloadDialog. The dialog
 * lets the user edit that name, copy the URL by tapping the size line, and then confirm or cancel.
 * Confirming submits the download to NetClient and reports the result with a snackbar or a toast.
 * Nothing is shown unless the listener's context is an Activity.
 */
package app.cell.helper;

import android.webkit.URLUtil;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.widget.TextView;

import app.bridge.system.SystemApi;
import app.common.FileUtils;
import app.core.AppContext;
import app.dialog.DialogController;
import app.expression.PageController;
import app.feed.Panel;
import app.feed.item.HtmlTextView;
import app.feed.item.ItemListView;
import app.feed.item.ItemListView2;
import app.feed.item.TextButton;
import app.feed.item.TextItemView;
import app.model.template.ViewItem;
import app.net2.NetClient;
import app.netcache.asset.DrawableUtils;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.ToastUtil;
import app.res2.StringRes;
import app.ui.widget.SnackbarUtils;

import org.json.JSONObject;

public class DownloadDialogListener implements DownloadListener {
    /**
     * Must be an Activity for downloads to produce a dialog; any other context makes
     * onDownloadStart return without doing anything.
     */
    public Context context;

    public DownloadDialogListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // The dialog needs an Activity window, so with any other context the download request is
        // dropped silently.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity == null) {
            return;
        }

        String fileName = FileUtils.getFileName(url);
        String extension = FileUtils.getExtension(fileName);
        // When the name taken from the URL has no extension, the platform's guess from the URL,
        // Content-Disposition and MIME type replaces it entirely.
        if (TextUtils.isEmpty(extension)) {
            fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        }

        showDownloadDialog(context, fileName, contentLength, url);
    }

    /**
     * Static so it can be called without a listener instance. A contentLength of zero or less is
     * shown as an unknown size rather than as a number.
     */
    public static void showDownloadDialog(final Context context, String filename, long contentLength, final String url) {
        ViewItem line = new ViewItem("Frame");
        line.putNestedExtra(null, "width", ViewGroup.LayoutParams.MATCH_PARENT);
        line.putNestedExtra(null, "height", 2);
        // This Frame is the root view later handed to DialogController.create; the visible card
        // and every other widget nest inside linearLayout.
        ItemListView2 dividerLine = new ItemListView2(context, line);

        ViewItem linear = new ViewItem("Linear");
        linear.putNestedExtra(null, "width", ViewGroup.LayoutParams.MATCH_PARENT);
        linear.putNestedExtra(null, "margin", 30);
        linear.putNestedExtra((String) null, "background-color", (Object) "#ffffff");
        linear.putNestedExtra((String) null, "orientation", (Object) "vertical");
        linear.putNestedExtra((String) null, "gravity", (Object) "center_horizontal");
        linear.putNestedExtra(null, "radius", 10);
        linear.putNestedExtra(null, "padding", 20);
        // White rounded card with 30 margin and 20 padding that stacks the title, name field, size
        // line and button row vertically.
        final ItemListView linearLayout = new ItemListView(context, linear);
        dividerLine.addView(linearLayout);

        ViewItem tips = new ViewItem("Text");
        tips.putNestedExtra((String) null, "textStyle", (Object) "bold");
        tips.putNestedExtra(null, "textSize", 16);
        final TextView titleTv = new HtmlTextView(context, tips);
        titleTv.setText(PageController.localize("@download"));
        linearLayout.addView(titleTv);

        ViewItem inputView = new ViewItem("Input");
        inputView.putValue("width", ViewGroup.LayoutParams.MATCH_PARENT);
        inputView.putValue("height", ViewGroup.LayoutParams.WRAP_CONTENT);
        inputView.putValue("minHeight", 50);
        inputView.putValue("maxLines", 3);
        inputView.putValue("margin-top", 25);
        inputView.putValue("margin-bottom", 25);
        inputView.putValue("textSize", 16);
        inputView.putValue("padding", 14);
        inputView.putValue("background", (Object) "#eeeeee radius(25)");

        // Editable field prefilled with the chosen name; the confirm handler reads back whatever
        // text it holds at click time.
        final TextItemView fileNameEdt = new TextItemView(context, inputView);
        fileNameEdt.setText(filename);
        linearLayout.addView(fileNameEdt);

        ViewItem tv2 = new ViewItem("Text");
        tv2.putNestedExtra(null, "width", ViewGroup.LayoutParams.MATCH_PARENT);
        tv2.putNestedExtra(null, "margin-bottom", 25);
        tv2.putNestedExtra(null, "textSize", 14);
        tv2.putNestedExtra((String) null, "textColor", (Object) "#999999");
        tv2.putNestedExtra(null, "html", true);
        final HtmlTextView urlTv = new HtmlTextView(context, tv2);
        Panel data = new Panel();
        // With contentLength -1, the line is the unknown-size label followed by a separator; with
        // a positive length, the formatBinarySize text replaces that label. The font tag opened
        // here is closed after the copy-URL label on the next line, and the html flag on tv2 makes
        // the markup render.
        data.title = contentLength <= 0 ? "&nbsp;未知大小&nbsp;&nbsp;&nbsp;|&nbsp;&nbsp;&nbsp;<font color='#333333'>"
                : "&nbsp;" + FileUtils.formatBinarySize(contentLength) + "&nbsp;&nbsp;&nbsp;|&nbsp;&nbsp;&nbsp;<font color='#333333'>";
        data.title += PageController.localize("@copy_url") + "</font>";

        // The text view takes its content from the Panel title, so the HTML string is passed in
        // through a throwaway Panel.
        urlTv.bind(data, 1, null);
        urlTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the original url, not the edited file name, using the application context
                // so the dialog's context is not needed here.
                SystemApi.Clipboard.setClipboardText(AppContext.getContext(), url);
            }
        });
        linearLayout.addView(urlTv);

        ViewItem linear1 = new ViewItem("Linear");
        final ItemListView linearLayout1 = new ItemListView(context, linear1);
        linearLayout.addView(linearLayout1);

        ViewItem conform = new ViewItem("Button");
        // Confirm uses the plain Button template; cancel below gets its own margin, text colour
        // and bordered white background, which makes confirm the more prominent choice.
        final TextView confirmTv = new TextButton(context, conform);
        confirmTv.setText(PageController.localize("@confirm"));
        linearLayout1.addView(confirmTv);

        ViewItem button1 = new ViewItem("Button");
        button1.putNestedExtra(null, "margin-left", 15);
        button1.putNestedExtra(null, "textColor", 0xFF333333);
        button1.putNestedExtra((String) null, "background", (Object) "#ffffff border(#f5f7fb) radius(15)");
        final TextView cancelTv = new TextButton(context, button1);
        cancelTv.setText(PageController.localize("@cancel"));
        linearLayout1.addView(cancelTv);

        //设置“确定”Listener
        final DialogController dialogUtil = DialogController.create(context, dividerLine);
        // Dialog controller must exist before this listener is set, because both button handlers
        // close over dialogUtil.
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = fileNameEdt.getText().toString();
                // Keyboard is hidden while the field still exists on screen, before the dialog is
                // dismissed.
                ToastUtil.hideKeyboard(AppContext.getContext(), fileNameEdt);
                // A null name becomes an empty string and any other name is trimmed, so " a.zip "
                // is submitted as "a.zip".
                if (fileName == null) {
                    fileName = "";
                } else {
                    fileName = fileName.trim();
                }
                // The dialog closes before the submit call, so it disappears whether or not the
                // download starts.
                dialogUtil.dismiss();

                // A non-negative id means the download was accepted and triggers the snackbar; any
                // negative id leads to the error toast.
                long downloadId = NetClient.getInstance().submit(url, null, fileName, null);
                if (downloadId >= 0) {
                    SnackbarUtils.showWithAction(context,
                            context.getString(StringRes.araapp_browser_download_start), PageController.localize("@view"), ScreenUtils.dp2px(50.0F),
                            new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The View action opens the /dm/ page on the current channel host
                            // through CellHelper.openScheme, with no extra parameters.
                            String url = String.format("https://%s/dm/", AppContext.getChannel());
                            CellHelper.openScheme(context, url, (JSONObject) null);
                        }
                    });
                } else {
                    // For example, -2 shows the bad-URL message, while -1 or any other negative
                    // value shows the app failure message.
                    int err = downloadId == -2 ? StringRes.araapp_browser_download_fail_url
                            : StringRes.araapp_browser_download_fail_app;
                    ToastUtil.show(context, err);
                }
            }
        });

        //设置按钮cancel的Listener
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消Dialog
                dialogUtil.dismiss();
            }
        });

        // Tapping outside the card cancels the download just like the cancel button.
        dialogUtil.setCanceledOnTouchOutside(true);
        dialogUtil.setHeight(-1, false);
        dialogUtil.setBackground(DrawableUtils.createRoundRect(0, 0.0F));
        // Shown centred; the dialog is built and displayed anew on each call, so no state carries
        // over between downloads.
        dialogUtil.showAt(DialogController.GRAVITY_CENTER);
    }
}
