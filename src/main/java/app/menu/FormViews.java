/*
 * Builds centered dialog cards out of scheme-driven views and reports the user's choice through a
 * ResultCallback. Each view is made by filling a ViewItem with style keys and passing it to a view
 * constructor. The factory methods at the top (label, frame, card, inputs, spinner, button pair,
 * check row) are reused by several show methods, while others repeat the same scheme keys inline.
 * Most show methods follow one order: build a frame, add a card, fill the card, wrap the frame in
 * a DialogController, attach click listeners that dismiss before calling back, then set the dialog
 * options and show it.
 */
package app.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.browser.bookmark.BookmarkUtils;
import app.common.ResultCallback;
import app.core.AppContext;
import app.dialog.DialogController;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.item.DropdownSpinner;
import app.feed.item.HtmlTextView;
import app.feed.item.ItemListView;
import app.feed.item.ItemListView2;
import app.feed.item.MarkedTextView;
import app.feed.item.ProgressSlider;
import app.feed.item.StyledLinearView;
import app.feed.item.TextButton;
import app.feed.item.TextItemView;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.netcache.asset.DrawableUtils;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ToastUtil;

/**
 * Holds only static methods and no fields, so each call builds a fresh view tree and dialog, and
 * nothing is shared between dialogs except what the caller passes in.
 */
public class FormViews {

    /**
     * Returns a bold HtmlTextView at text size 16, used as the heading of a dialog card. The
     * scheme carries only style keys; the text is set after the view is built.
     */
    public static View createBoldLabel(Context context, String text)
    {
        ViewItem scheme = new ViewItem("Text");
        scheme.putNestedExtra((String)null, "textStyle", (Object) "bold");
        scheme.putNestedExtra((String)null, "textSize",  (Object) 16);
        TextView label = new HtmlTextView(context, scheme);
        label.setText(text);
        return label;
    }

    /**
     * Outer view of a dialog. The card is added to this frame and DialogController.create receives
     * the frame, so the frame, not the card, is the dialog's content.
     */
    public static ViewGroup createFrame(Context context)
    {
        ViewItem frame = new ViewItem("Frame");
        frame.putNestedExtra((String)null, "width",  (Object) (-1));
        frame.putNestedExtra((String)null, "height", (Object) 2);
        return new ItemListView2(context, frame);
    }

    /**
     * White vertical card with radius 20, padding 20 and margin 30 that holds a dialog's content.
     * Several show methods build the same card inline with radius 10 instead.
     */
    public static ViewGroup createCardContainer(Context context)
    {
        ViewItem scheme = new ViewItem("Linear");
        scheme.putNestedExtra((String)null, "width",       (Object) (-1));
        scheme.putNestedExtra((String)null, "margin",      (Object) 30);
        scheme.putNestedExtra((String)null, "background-color", (Object) "#ffffff");
        scheme.putNestedExtra((String)null, "orientation", (Object) "vertical");
        scheme.putNestedExtra((String)null, "gravity",     (Object) "center_horizontal");
        scheme.putNestedExtra((String)null, "radius",      (Object) 20);
        scheme.putNestedExtra((String)null, "padding",     (Object) 20);
        return new ItemListView(context, scheme);
    }

    /**
     * Same input as createInputField but without the margin-top of 25. showBookmarkDialog places
     * it right under the title input, so only the title field's bottom margin of 25 separates them
     * rather than 50.
     */
    public static TextItemView createCompactInputField(Context context, String text, boolean singleLine)
    {
        ViewItem scheme = new ViewItem("Input");
        scheme.putValue("width",          (Object) (-1));
        // A single-line field has a fixed height of 50, while a multi-line field gets height -2
        // with a minimum of 50 and at most 6 lines.
        if (singleLine) {
            scheme.putValue("height",     (Object) 50);
            scheme.putValue("singleLine", (Object) true);
        } else {
            scheme.putValue("height",     (Object) (-2));
            scheme.putValue("minHeight",  (Object) 50);
            scheme.putValue("maxLines",   (Object) 6);
        }
        scheme.putValue("margin-bottom",  (Object) 25);
        scheme.putValue("textSize",       (Object) 16);
        scheme.putValue("padding",        (Object) 14);
        scheme.putValue("background",     (Object) "#eeeeee radius(25)");

        // The text passed in becomes the field's initial content, and the confirm handlers read it
        // back with getText.
        TextItemView input = new TextItemView(context, scheme);
        input.setText(text);

        return input;
    }

    /**
     * Input for the main editable value of a dialog, with a margin of 25 above and below.
     * showInputDialog and showInputWithCheckDialog call it with singleLine false;
     * showBookmarkDialog uses it for the single-line title.
     */
    public static TextItemView createInputField(Context context, String text, boolean singleLine)
    {
        ViewItem scheme = new ViewItem("Input");
        scheme.putValue("width",       (Object) (-1));
        if (singleLine) {
            scheme.putValue("height",    (Object) 50);
            scheme.putValue("singleLine", (Object) true);
        } else {
            scheme.putValue("height",    (Object) (-2));
            scheme.putValue("minHeight", (Object) 50);
            scheme.putValue("maxLines",  (Object) 6);
        }
        scheme.putValue("margin-top",     (Object) 25);
        scheme.putValue("margin-bottom",  (Object) 25);
        scheme.putValue("textSize",       (Object) 16);
        scheme.putValue("padding",        (Object) 14);
        scheme.putValue("background",     (Object) "#eeeeee radius(25)");

        TextItemView input = new TextItemView(context, scheme);
        input.setText(text);

        return input;
    }

    /**
     * Folder picker for showBookmarkDialog. The scheme sets only layout, padding, background and
     * the normal and active colors. The items are supplied later through bind, and the chosen
     * value is read on confirm through getValue.
     */
    public static DropdownSpinner createSpinner(Context context)
    {
        ViewItem scheme = new ViewItem("Spinner");
        scheme.putValue("width",            (Object) (-1));
        scheme.putValue("height",           (Object) 50);
        scheme.putValue("margin-bottom",    (Object) 25);
        scheme.putValue("textSize",         (Object) 16);
        scheme.putValue("padding-top",      (Object) 14);
        scheme.putValue("padding-bottom",   (Object) 14);
        scheme.putValue("verticalOffset",   (Object) 53);
        scheme.putValue("background",       (Object) "#eeeeee radius(25)");
        scheme.putValue("normal-color",     (Object) "#ff1a1a1a");
        scheme.putValue("active-color",     (Object) "#ff03A9F4");

        return new DropdownSpinner(context, scheme);
    }

    /**
     * Builds a row of two TextButtons. The first uses default button styling; the second gets a
     * white bordered background and dark text. Callers find them with findViewByName("button1")
     * and findViewByName("button2"), so the o_id values set here must stay in step with those
     * lookups.
     */
    public static ItemListView createButtonPair(Context context, String title1, String title2)
    {
        ViewItem scheme = new ViewItem("Linear");
        ItemListView container = new ItemListView(context, scheme);

        scheme = new ViewItem("Button");
        scheme.o_id = "button1";
        scheme.putNestedExtra((String)null, "width",        (Object) (-1));
        scheme.putNestedExtra((String)null, "height",       (Object) 45);
        scheme.putNestedExtra((String)null, "textSize",     (Object) 16);
        // Both buttons get the same layout-weight of 1.0 and a margin of 8 on the side facing the
        // other button.
        scheme.putNestedExtra((String)null, "layout-weight",(Object) 1.0);
        scheme.putNestedExtra((String)null, "margin-right", (Object) 8);

        TextView button1 = new TextButton(context, scheme);
        button1.setText(title1);
        container.addView(button1);

        scheme = new ViewItem("Button");
        scheme.o_id = "button2";
        scheme.putNestedExtra((String)null, "width",       (Object) (-1));
        scheme.putNestedExtra((String)null, "height",      (Object) 45);
        scheme.putNestedExtra((String)null, "layout-weight", (Object) 1.0);
        scheme.putNestedExtra((String)null, "margin-left", (Object) 8);
        scheme.putNestedExtra((String)null, "textColor",   (Object) 0xff333333);
        scheme.putNestedExtra((String)null, "textSize",    (Object) 16);
        scheme.putNestedExtra((String)null, "background",  (Object) "#ffffff border(#f5f7fb) radius(20)");

        TextView button2 = new TextButton(context, scheme);
        button2.setText(title2);
        container.addView(button2);

        // The row's layout params use -1 for width and -2 for height, which are the values of
        // Android's MATCH_PARENT and WRAP_CONTENT.
        container.setLayoutParams(new LayoutBuilder(-1, -2).buildLinearParams());

        return container;
    }

    /**
     * Check row whose label comes from a short-lived Panel bound to the view. Callers read the
     * user's choice later through isSelected. No checked state is set on the Panel, unlike the row
     * in showCheckDialog.
     */
    public static MarkedTextView createCheckRow(Context context, String title)
    {
        ViewItem scheme = new ViewItem(ViewType.CheckedLinear.getCode());
        scheme.putValue("width",         (Object) (-1));
        scheme.putValue("height",        (Object) 30);
        scheme.putValue("margin-bottom", (Object) 25);

        MarkedTextView check = new MarkedTextView(context, scheme);
        Panel panel = new Panel();
        panel.title = title;
        check.bind(panel, 1, null);

        return check;
    }

    /**
     * Shows the add-bookmark form for an existing Panel. It has title and URL inputs prefilled
     * from panel.title and panel.url, a folder spinner and an add-to-home check row. On confirm
     * the same panel object is edited in place and passed back, so the caller sees the new title,
     * url and group on the instance it passed in.
     */
    public static void showBookmarkDialog(Context context, final Panel panel, String titleHint, String urlHint, final ResultCallback callback)
    {
        ViewGroup container = createFrame(context);
        ViewGroup card      = createCardContainer(context);
        container.addView(card);

        card.addView(createBoldLabel(context, PageController.localize("@add_bookmark")));
        final TextItemView inputTitle = createInputField(context, panel.title, true);
        // A null hint leaves each field's hint as its scheme produced it; only a non-null hint
        // replaces it.
        if (titleHint != null)
            inputTitle.setHint(titleHint);
        final TextItemView   inputUrl = createCompactInputField(context, panel.url, true);
        if (urlHint != null)
            inputUrl.setHint(urlHint);

        card.addView(inputTitle);
        card.addView(inputUrl);

        final DropdownSpinner spinner = createSpinner(context);
        // The spinner is filled from BookmarkUtils.getFolders(false) when the dialog is built. A
        // folder added while the dialog is open does not appear until the dialog is built again.
        spinner.bind(BookmarkUtils.getFolders(false), 1, null);
        card.addView(spinner);

        final MarkedTextView check = createCheckRow(context, PageController.localize("@add_home_screen"));
        card.addView(check);

        final StyledLinearView  buttons = createButtonPair(context, PageController.localize("@confirm"), PageController.localize("@cancel"));
        card.addView(buttons);

        // The dialog is created only after the card is complete. The button lookups below depend
        // on the names set in createButtonPair.
        final DialogController  dialog = DialogController.create(context, container);
        View button_r1 = buttons.findViewByName("button1");
        View button_r2 = buttons.findViewByName("button2");

        // Listeners are attached only when a callback is given; with a null callback the two
        // buttons get no click handlers here.
        if (callback != null) {
            button_r1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = inputTitle.getText().toString();
                    // Both fields hide the keyboard before the URL check, so the keyboard is
                    // closed even when the check rejects the input and the dialog stays open.
                    ToastUtil.hideKeyboard(AppContext.getContext(), inputTitle);
                    if (title == null)
                        title = "";
                    // Leading and trailing spaces are dropped, so a typed " News " is stored as
                    // "News".
                    title = title.trim();

                    String url = inputUrl.getText().toString();
                    ToastUtil.hideKeyboard(AppContext.getContext(), inputUrl);
                    if (url == null)
                        url = "";
                    url = url.trim();

                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    String path   = uri.getScheme();
                    // Only the presence of a scheme is checked. Text without one, such as a bare
                    // host name with no colon, makes getScheme return null: the invalid-URI toast
                    // is shown and the handler returns without dismissing, so the user can correct
                    // it. Any text that has a scheme passes, whatever follows it.
                    if (scheme == null || scheme.length() == 0) {
                        ToastUtil.show(AppContext.getContext(), PageController.localize("@invalid_uri"));
                        return;
                    }

                    // The dialog closes only after the URL passes, and before the panel is edited
                    // and the callback runs.
                    dialog.dismiss();
                    // The add-to-home choice is sent as the string "true" or "false" in the
                    // callback's second argument.
                    String addHome = check.isSelected() + "";
                    String group   = spinner.getValue();
                    // panel.group is replaced with a new FeedItem before parsing, so the earlier
                    // group is dropped in every case. If the spinner value is null or not a
                    // decimal number, Long.parseLong throws. The empty catch swallows that, and
                    // the panel keeps the new FeedItem with its id never assigned.
                    try {
                        panel.group = new FeedItem();
                        panel.group.id = Long.parseLong(group);
                    } catch(Exception e) {}
                    panel.title = title;
                    panel.url   = url;
                    // Confirm reports code 10001 with the add-to-home string and the edited panel.
                    // Cancel below reports 10002 with a null second argument and an empty string.
                    callback.onResult(10001, addHome, panel);
                }
            });

            button_r2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.onResult(10002, null, "");
                }
            });
        }

        // Every show method except two ends with these same four calls. The percent dialog allows
        // closing on an outside touch. The HTML dialog also calls setCancelable(false).
        dialog.setCanceledOnTouchOutside(false);
        dialog.setHeight(-1, false);
        dialog.setBackground(DrawableUtils.createRoundRect(0, 0));
        dialog.showAt(DialogController.GRAVITY_CENTER);
    }

    /**
     * Passes a null hint to showInputDialog, so the user gets an editable multi-line field
     * prefilled with message, and confirm returns the trimmed, possibly edited text.
     */
    public static void showSimpleDialog(Context context, String subject, String message, ResultCallback callback) {
        showInputDialog(context, subject, message, null, callback);
    }

    /**
     * Shows a heading and one multi-line input prefilled with message. Confirm returns the trimmed
     * text as the third callback argument with code 10001; cancel returns 10002 with an empty
     * string.
     */
    public static void showInputDialog(Context context, String subject, String message, String hint, final ResultCallback c) {
        ViewGroup container = createFrame(context);
        ViewGroup card      = createCardContainer(context);
        container.addView(card);

        View   title   = createBoldLabel(context, subject);
        final TextItemView input = createInputField(context, message, false);
        if (hint != null)
            input.setHint(hint);

        card.addView(title);
        card.addView(input);

        final StyledLinearView  buttons = createButtonPair(context, PageController.localize("@confirm"), PageController.localize("@cancel"));
        card.addView(buttons);

        // As in the other dialogs, the container given to the DialogController is the outer frame.
        // The buttons are found by the names createButtonPair assigned.
        final DialogController  dialog = DialogController.create(context, container);
        View button_r1 = buttons.findViewByName("button1");
        View button_r2 = buttons.findViewByName("button2");

        if (c != null) {
            button_r1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String word = input.getText().toString();
                    // The keyboard is hidden before the empty check, so it closes even when the
                    // input is rejected below.
                    ToastUtil.hideKeyboard(AppContext.getContext(), input);
                    if (word == null)
                        word = "";

                    word = word.trim();
                    // Empty or whitespace-only input is ignored: the handler returns before
                    // dismiss, so the dialog stays open and no callback is made. For example, "
                    // " trims to "" and is rejected.
                    if (word.length() == 0)
                        return;
                    dialog.dismiss();
                    c.onResult(10001, null, word);
                }
            });

            button_r2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    c.onResult(10002, null, "");
                }
            });
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setHeight(-1, false);
        dialog.setBackground(DrawableUtils.createRoundRect(0, 0));
        dialog.showAt(DialogController.GRAVITY_CENTER);
    }

    /**
     * Builds its card inline with radius 10 and shows a bold subject above a message text of up to
     * 8 lines. Confirm sends 10001 with the message view's text; cancel sends 10002 with an empty
     * string.
     */
    public static void showOptionalButtonsDialog(Context context, String subject, String message, String confirm, String cancel, final ResultCallback b)
    {
        ViewItem scheme = new ViewItem("Frame");
        scheme.putNestedExtra((String) null, "width", (Object) (-1));
        scheme.putNestedExtra((String) null, "height", (Object) 2);
        ViewGroup container = new ItemListView2(context, scheme);

        scheme = new ViewItem("Linear");
        scheme.putNestedExtra((String) null, "width", (Object) (-1));
        scheme.putNestedExtra((String) null, "margin", (Object) 30);
        scheme.putNestedExtra((String) null, "background-color", (Object) "#ffffff");
        scheme.putNestedExtra((String) null, "orientation", (Object) "vertical");
        scheme.putNestedExtra((String) null, "gravity", (Object) "center_horizontal");
        scheme.putNestedExtra((String) null, "radius", (Object) 10);
        scheme.putNestedExtra((String) null, "padding", (Object) 20);
        ViewGroup card = new ItemListView(context, scheme);
        container.addView(card);

        scheme = new ViewItem("Text");
        scheme.putNestedExtra((String) null, "textStyle", (Object) "bold");
        scheme.putNestedExtra((String) null, "textSize", (Object) 16);
        TextView _subject = new HtmlTextView(context, scheme);
        _subject.setText(subject);
        card.addView(_subject);

        scheme = new ViewItem("Text");
        scheme.putValue("width", (Object) (-1));
        scheme.putValue("height", (Object) (-2));
        scheme.putValue("minHeight", (Object) 50);
        scheme.putValue("maxLines", (Object) 8);
        scheme.putValue("margin-top", (Object) 25);
        scheme.putValue("margin-bottom", (Object) 25);
        scheme.putValue("textSize", (Object) 16);
        scheme.putValue("padding", (Object) 14);
        final HtmlTextView messageView = new HtmlTextView(context, scheme);
        messageView.setText(message);
        card.addView(messageView);

        scheme = new ViewItem("Linear");
        // Button row with no scheme keys beyond its type; only the buttons created below are added
        // to it.
        final LinearLayout container2 = new ItemListView(context, scheme);
        card.addView(container2);

        // each button is only shown when it has a title
        final TextView button_r1;
        if (confirm != null && confirm.length() > 0) {
            scheme = new ViewItem("Button");
            scheme.putNestedExtra((String) null, "margin-right", (Object) 15);
            button_r1 = new TextButton(context, scheme);
            button_r1.setText(confirm);
            container2.addView(button_r1);
        } else {
            button_r1 = null;
        }

        final TextView button_r2;
        if (cancel != null && cancel.length() > 0) {
            scheme = new ViewItem("Button");
            scheme.putNestedExtra((String) null, "textColor", (Object) 0xff333333);
            scheme.putNestedExtra((String) null, "background", (Object) "#ffffff border(#f5f7fb) radius(15)");
            button_r2 = new TextButton(context, scheme);
            button_r2.setText(cancel);
            container2.addView(button_r2);
        } else {
            button_r2 = null;
        }

        // The dialog is created after both button branches have run, so button_r1 and button_r2
        // are final and can be used in the listeners below.
        final DialogController dialog = DialogController.create(context, container);
        if (b != null) {
            // The null checks match the creation branches above: a button that was not created
            // gets no listener.
            if (button_r1 != null) {
                button_r1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The callback receives the text read back from messageView, which was set
                        // from message above.
                        b.onResult(10001, null, messageView.getText().toString());
                    }
                });
            }

            if (button_r2 != null) {
                button_r2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        b.onResult(10002, null, "");
                    }
                });
            }
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setHeight(-1, false);
        dialog.setBackground(DrawableUtils.createRoundRect(0, 0));
        dialog.showAt(DialogController.GRAVITY_CENTER);
    }

    /**
     * Like showOptionalButtonsDialog, but the message is limited to 3 lines and both buttons are
     * always created, even when confirm or cancel is null or empty. The gap sits on the second
     * button as margin-left 15 rather than as margin-right on the first.
     */
    public static void showDetailDialog(Context context, String subject, String message, String confirm, String cancel, final ResultCallback b)
    {
        ViewItem scheme = new ViewItem("Frame");
        scheme.putNestedExtra((String) null, "width", (Object) (-1));
        scheme.putNestedExtra((String) null, "height", (Object) 2);
        ViewGroup container = new ItemListView2(context, scheme);

        scheme = new ViewItem("Linear");
        scheme.putNestedExtra((String) null, "width", (Object) (-1));
        scheme.putNestedExtra((String) null, "margin", (Object) 30);
        scheme.putNestedExtra((String) null, "background-color", (Object) "#ffffff");
        scheme.putNestedExtra((String) null, "orientation", (Object) "vertical");
        scheme.putNestedExtra((String) null, "gravity", (Object) "center_horizontal");
        scheme.putNestedExtra((String) null, "radius", (Object) 10);
        scheme.putNestedExtra((String) null, "padding", (Object) 20);
        ViewGroup card = new ItemListView(context, scheme);
        container.addView(card);

        scheme = new ViewItem("Text");
        scheme.putNestedExtra((String) null, "textStyle", (Object) "bold");
        scheme.putNestedExtra((String) null, "textSize", (Object) 16);
        TextView _subject = new HtmlTextView(context, scheme);
        _subject.setText(subject);
        card.addView(_subject);

        scheme = new ViewItem("Text");
        scheme.putValue("width", (Object) (-1));
        scheme.putValue("height", (Object) (-2));
        scheme.putValue("minHeight", (Object) 50);
        scheme.putValue("maxLines", (Object) 3);
        scheme.putValue("margin-top", (Object) 25);
        scheme.putValue("margin-bottom", (Object) 25);
        scheme.putValue("textSize", (Object) 16);
        scheme.putValue("padding", (Object) 14);
        final HtmlTextView messageView = new HtmlTextView(context, scheme);
        messageView.setText(message);
        card.addView(messageView);

        scheme = new ViewItem("Linear");
        final LinearLayout container2 = new ItemListView(context, scheme);
        card.addView(container2);

        // The first button uses a scheme with no extra keys, so it keeps the default button
        // styling.
        scheme = new ViewItem("Button");
        final TextView button_r1 = new TextButton(context, scheme);
        button_r1.setText(confirm);
        container2.addView(button_r1);

        scheme = new ViewItem("Button");
        scheme.putNestedExtra((String) null, "margin-left", (Object) 15);
        scheme.putNestedExtra((String) null, "textColor", (Object) 0xff333333);
        scheme.putNestedExtra((String) null, "background", (Object) "#ffffff border(#f5f7fb) radius(15)");
        final TextView button_r2 = new TextButton(context, scheme);
        button_r2.setText(cancel);
        container2.addView(button_r2);

        final DialogController dialog = DialogController.create(context, container);
        if (b != null) {
            button_r1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Confirm returns the message text with 10001, matching
                    // showOptionalButtonsDialog and showMessageDialog.
                    b.onResult(10001, null, messageView.getText().toString());
                }
            });

            button_r2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    b.onResult(10002, null, "");
                }
            });
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setHeight(-1, false);
        dialog.setBackground(DrawableUtils.createRoundRect(0, 0));
        dialog.showAt(DialogController.GRAVITY_CENTER);
    }

    public static void showMessageDialog(Context context, String subject, String message, final ResultCallback b)
    {
        ViewItem scheme = new ViewItem("Frame");
        scheme.putNestedExtra((String) null, "width", (Object) (-1));
        scheme.putNestedExtra((String) null, "height", (Object) 2);
        ViewGroup container = new ItemListView2(context, scheme);

        scheme = new ViewItem("Linear");
        scheme.putNestedExtra((String) null, "width", (Object) (-1));
        scheme.putNestedExtra((String) null, "margin", (Object) 30);
        scheme.putNestedExtra((String) null, "background-color", (Object) "#ffffff");
        scheme.putNestedExtra((String) null, "orientation", (Object) "vertical");
        scheme.putNestedExtra((String) null, "gravity", (Object) "center_horizontal");
        scheme.putNestedExtra((String) null, "radius", (Object) 20);
        scheme.putNestedExtra((String) null, "padding", (Object) 20);
        ViewGroup card = new ItemListView(context, scheme);
        container.addView(card);

        scheme = new ViewItem("Text");
        scheme.putNestedExtra((String) null, "textStyle", (Object) "bold");
        scheme.putNestedExtra((String) null, "textSize", (Object) 16);
        TextView _subject = new HtmlTextView(context, scheme);
        _subject.setText(subject);
        card.addView(_subject);

        scheme = new ViewItem("Text");
        scheme.putValue("width", (Object) (-1));
        scheme.putValue("height", (Object) (-2));
        scheme.putValue("minHeight", (Object) 50);
        scheme.putValue("maxLines", (Object) 6);
        scheme.putValue("margin-top", (Object) 25);
        scheme.putValue("margin-bottom", (Object) 25);
        scheme.putValue("textSize", (Object) 16);
        scheme.putValue("padding", (Object) 14);
        final HtmlTextView messageView = new HtmlTextView(context, scheme);
        messageView.setText(message);
        card.addView(messageView);

        final StyledLinearView  buttons = createButtonPair(context, PageController.localize("@confirm"), PageController.localize("@cancel"));
        card.addView(buttons);

        final DialogController dialog = DialogController.create(context, container);
        View button_r1 = buttons.findViewByName("button1");
        View button_r2 = buttons.findViewByName("button2");

        if (b != null) {
            button_r1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    b.onResult(10001, null, messageView.getText().toString());
                }
            });

            button_r2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    b.onResult(10002, null, "");
                }
            });
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setHeight(-1, false);
        dialog.setBackground(DrawableUtils.createRoundRect(0, 0));
        dialog.showAt(DialogController.GRAVITY_CENTER);
    }

    /**
     * Shows a message and a check row whose first state comes from checkValue. Both buttons report
     * the row's state, confirm with 10001 and cancel with 10002, so the caller gets the check
     * choice even on cancel.
     */
    public static void showCheckDialog(Context context, String title, String message, String checkTitle, boolean checkValue, final ResultCallback b)
    {
        ViewItem scheme = new ViewItem("Frame");
        scheme.putNestedExtra((String) null, "width", (Object) (-1));
        scheme.putNestedExtra((String) null, "height", (Object) 2);
        ViewGroup container = new ItemListView2(context, scheme);

        scheme = new ViewItem("Linear");
        scheme.putNestedExtra((String) null, "width", (Object) (-1));
        scheme.putNestedExtra((String) null, "margin", (Object) 30);
        scheme.putNestedExtra((String) null, "background-color", (Object) "#ffffff");
        scheme.putNestedExtra((String) null, "orientation", (Object) "vertical");
        scheme.putNestedExtra((String) null, "gravity", (Object) "center_horizontal");
        scheme.putNestedExtra((String) null, "radius", (Object) 10);
        scheme.putNestedExtra((String) null, "padding", (Object) 20);
        ViewGroup card = new ItemListView(context, scheme);
        container.addView(card);

        scheme = new ViewItem("Text");
        scheme.putNestedExtra((String) null, "textStyle", (Object) "bold");
        scheme.putNestedExtra((String) null, "textSize", (Object) 16);
        TextView _title = new HtmlTextView(context, scheme);
        _title.setText(title);
        card.addView(_title);

        scheme = new ViewItem("Text");
        scheme.putValue("width", (Object) (-1));
        scheme.putValue("height", (Object) (-2));
        scheme.putValue("minHeight", (Object) 50);
        scheme.putValue("maxLines", (Object) 6);
        scheme.putValue("margin-top", (Object) 25);
        scheme.putValue("textSize", (Object) 16);
        // The message keeps only 10 below it, because the check row that follows carries its own
        // bottom margin of 25.
        scheme.putValue("margin-bottom", (Object) 10);
        final HtmlTextView messageView = new HtmlTextView(context, scheme);
        messageView.setText(message);
        card.addView(messageView);

        scheme = new ViewItem(ViewType.CheckedLinear.getCode());
        scheme.putValue("width",         (Object) (-1));
        scheme.putValue("height",        (Object) 30);
        scheme.putValue("margin-bottom", (Object) 25);

        final MarkedTextView check = new MarkedTextView(context, scheme);
        Panel panel = new Panel();
        panel.title = checkTitle;
        // Unlike createCheckRow, whose Panel never has a checked state set, this Panel is marked
        // from checkValue before bind hands it to the row.
        panel.setChecked(checkValue);
        check.bind(panel, 1, null);
        card.addView(check);

        scheme = new ViewItem("Linear");
        final LinearLayout container2 = new ItemListView(context, scheme);
        card.addView(container2);

        // The button labels here are always the localized confirm and cancel strings; this method
        // has no parameters for them.
        scheme = new ViewItem("Button");
        final TextView button_r1 = new TextButton(context, scheme);
        button_r1.setText(PageController.localize("@confirm"));
        container2.addView(button_r1);

        scheme = new ViewItem("Button");
        scheme.putNestedExtra((String) null, "margin-left", (Object) 15);
        scheme.putNestedExtra((String) null, "textColor", (Object) 0xff333333);
        scheme.putNestedExtra((String) null, "background", (Object) "#ffffff border(#f5f7fb) radius(15)");
        final TextView button_r2 = new TextButton(context, scheme);
        button_r2.setText(PageController.localize("@cancel"));
        container2.addView(button_r2);

        final DialogController dialog = DialogController.create(context, container);
        if (b != null) {
            button_r1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // isSelected() is boxed to a Boolean and passed as the callback's third
                    // argument.
                    b.onResult(10001, null, check.isSelected());
                }
            });

            button_r2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    b.onResult(10002, null, check.isSelected());
                }
            });
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.setHeight(-1, false);
        dialog.setBackground(DrawableUtils.createRoundRect(0, 0));
        dialog.showAt(DialogController.GRAVITY_CENTER);
    }

    /**
     * Shows message as HTML in a text view whose scheme sets "html" true and a maxHeight of 300.
     * The message is passed in as a bound Panel's title rather than through setText. This is the
     * only dialog that also calls setCancelable(false), and its outer frame uses height -2 where
     * the others use 2.
     */
    public static void showHtmlDialog(Context context, String subject, String message, String confirm, String cancel, final ResultCallback b)
    {
        ViewItem scheme = new ViewItem("Frame");
        scheme.putNestedExtra((String) null, "width", (Object) (-1));
        scheme.putNestedExtra((String) null, "height", (Object) (-2));
        ViewGroup container = new ItemListView2(context, scheme);

        scheme = new ViewItem("Linear");
        scheme.putNestedExtra((String) null, "width", (Object) (-1));
        scheme.putNestedExtra((String) null, "margin", (Object) 30);
        scheme.putNestedExtra((String) null, "background-color", (Object) "#ffffff");
        scheme.putNestedExtra((String) null, "orientation", (Object) "vertical");
        scheme.putNestedExtra((String) null, "gravity", (Object) "center_horizontal");
        scheme.putNestedExtra((String) null, "radius", (Object) 10);
        scheme.putNestedExtra((String) null, "padding", (Object) 20);
        ViewGroup card = new ItemListView(context, scheme);
        container.addView(card);

        scheme = new ViewItem("Text");
        scheme.putNestedExtra((String) null, "textStyle", (Object) "bold");
        scheme.putNestedExtra((String) null, "textSize", (Object) 16);
        TextView _subject = new HtmlTextView(context, scheme);
        _subject.setText(subject);
        card.addView(_subject);

        scheme = new ViewItem("Text");
        scheme.putValue("width", (Object) (-1));
        scheme.putValue("height", (Object) (-2));
        scheme.putValue("minHeight", (Object) 50);
        scheme.putValue("maxHeight", (Object) 300);
        scheme.putValue("margin-top", (Object) 15);
        scheme.putValue("margin-bottom", (Object) 15);
        scheme.putValue("html", (Object) true);
        scheme.putValue("textSize", (Object) 16);
        scheme.putValue("padding", (Object) 10);
        final HtmlTextView html = new HtmlTextView(context, scheme);
        // setText is not used here. The message goes in as panel.title through bind, the same
        // route the check rows use for their labels.
        Panel panel = new Panel();
        panel.title = message;
        html.bind(panel, 1, null);
        card.addView(html);

        // The button row gets width -2 and a height of 60, unlike the bare Linear rows of the
        // other dialogs.
        scheme = new ViewItem("Linear");
        scheme.putValue("width",        (Object)(-2));
        scheme.putValue("height",       (Object)60);
        final LinearLayout container2 = new ItemListView(context, scheme);
        card.addView(container2);

        scheme = new ViewItem("Button");
        final TextView button_r1 = new TextButton(context, scheme);
        button_r1.setText(confirm);
        container2.addView(button_r1);

        scheme = new ViewItem("Button");
        scheme.putNestedExtra((String) null, "margin-left", (Object) 15);
        scheme.putNestedExtra((String) null, "textColor", (Object) 0xff333333);
        scheme.putNestedExtra((String) null, "background", (Object) "#ffffff border(#f5f7fb) radius(20)");
        final TextView button_r2 = new TextButton(context, scheme);
        button_r2.setText(cancel);
        container2.addView(button_r2);

        final DialogController dialog = DialogController.create(context, container);
        if (b != null) {
            button_r1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Confirm returns the view's current text, read back from html rather than
                    // taken from the message argument.
                    b.onResult(10001, null, html.getText().toString());
                }
            });

            button_r2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    b.onResult(10002, null, "");
                }
            });
        }

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setHeight(-1, false);
        dialog.setBackground(DrawableUtils.createRoundRect(0, 0));
        dialog.showAt(DialogController.GRAVITY_CENTER);
    }

    /**
     * Shows a slider for a percentage from 50 to 150 in steps of 5. The callback gets code 3 with
     * the new percent on every slider change, and code 1 with the final percent when the dialog is
     * dismissed. There are no buttons, and touching outside is allowed to close the dialog.
     */
    public static void showPercentDialog(Context context, int percent, final ResultCallback callback)
    {
        ViewGroup container = createFrame(context);
        ViewItem cardScheme = new ViewItem("Linear");
        cardScheme.putNestedExtra((String) null, "width", (Object) (-1));
        cardScheme.putNestedExtra((String) null, "margin", (Object) 30);
        cardScheme.putNestedExtra((String) null, "background-color", (Object) "#ffffff");
        cardScheme.putNestedExtra((String) null, "orientation", (Object) "vertical");
        cardScheme.putNestedExtra((String) null, "gravity", (Object) "center_horizontal");
        cardScheme.putNestedExtra((String) null, "radius", (Object) 10);
        cardScheme.putNestedExtra((String) null, "padding", (Object) 20);
        ViewGroup card = new ItemListView(context, cardScheme);
        container.addView(card);

        // The input is clamped to 50..150 before it sets the label and the slider. For example, 30
        // becomes 50 and 200 becomes 150.
        if (percent < 50)
            percent = 50;
        else if (percent > 150)
            percent = 150;

        final ViewItem scheme = new ViewItem("Text");
        scheme.putValue("margin-top",                    (Object)25);
        scheme.putNestedExtra((String)null, "textSize",        (Object)14);
        final HtmlTextView percentText = new HtmlTextView(context, scheme);
        percentText.setText(percent + "%");
        card.addView(percentText);

        ViewItem seeker = new ViewItem("Seeker");
        seeker.putValue("width",         (Object) (-1));
        seeker.putValue("height",        (Object) (-2));
        seeker.putValue("margin-top",    (Object) 10);
        seeker.putValue("margin-bottom", (Object) 25);

        // slider steps of 5% from 50% to 150%
        final ProgressSlider slider = new ProgressSlider(context, seeker);
        // A max of 20 gives 21 positions: progress p maps to p*5+50, so 0 is 50% and 20 is 150%.
        // The reverse mapping uses integer division: 87 gives (87-50)/5 = 7, which maps back to
        // 85%.
        slider.setMax(20);
        slider.setProgress((percent - 50) / 5);
        // The listener is set after setProgress, so the starting position does not send a code 3
        // callback.
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change updates the label and, when a callback exists, reports the percent
                // at once. For example, progress 12 gives 12*5+50 = 110.
                percentText.setText((progress * 5 + 50) + "%");
                if (callback != null) {
                    callback.onResult(3, null, (progress * 5 + 50));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        card.addView(slider);

        seeker = new ViewItem(ViewType.CheckedLinear.getCode());
        seeker.putValue("width",         (Object) (-1));
        seeker.putValue("height",        (Object) 30);
        seeker.putValue("margin-bottom", (Object) 25);

        final DialogController dialog = DialogController.create(context, container);
        // The dismiss listener reads the slider's last position and sends it with code 1. This
        // runs on any dismissal, including the outside touch allowed below, so the caller always
        // gets the final value.
        dialog.setDismissListener(new DialogController.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    int p0 = slider.getProgress();
                    // The same mapping as the change listener: progress 0 gives 50 and progress 20
                    // gives 150.
                    p0 = (p0 * 5 + 50);
                    callback.onResult(1, null, p0);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setHeight(-1, false);
        dialog.setBackground(DrawableUtils.createRoundRect(0, 0));
        dialog.showAt(DialogController.GRAVITY_CENTER);
    }

    /**
     * Combines a multi-line input with a check row. Confirm sends 10001 with the check state as
     * the string "true" or "false" and the trimmed input text. Cancel sends 10002 with a null
     * second argument and an empty string.
     */
    public static void showInputWithCheckDialog(Context context, String subject, String message, String hint, String title, final ResultCallback callback)
    {
        ViewGroup container = createFrame(context);
        ViewItem scheme = new ViewItem("Linear");
        scheme.putNestedExtra((String) null, "width", (Object) (-1));
        scheme.putNestedExtra((String) null, "margin", (Object) 30);
        scheme.putNestedExtra((String) null, "background-color", (Object) "#ffffff");
        scheme.putNestedExtra((String) null, "orientation", (Object) "vertical");
        scheme.putNestedExtra((String) null, "gravity", (Object) "center_horizontal");
        scheme.putNestedExtra((String) null, "radius", (Object) 10);
        scheme.putNestedExtra((String) null, "padding", (Object) 20);
        ViewGroup card = new ItemListView(context, scheme);
        container.addView(card);

        View   title0   = createBoldLabel(context, subject);
        final TextItemView input = createInputField(context, message, false);
        if (hint != null)
            input.setHint(hint);

        card.addView(title0);
        card.addView(input);

        scheme = new ViewItem(ViewType.CheckedLinear.getCode());
        scheme.putValue("width",         (Object) (-1));
        scheme.putValue("height",        (Object) 30);
        scheme.putValue("margin-bottom", (Object) 25);

        final MarkedTextView check = new MarkedTextView(context, scheme);
        Panel panel = new Panel();
        panel.title = title;
        // The label comes from the title parameter; no checked state is set on the Panel, so the
        // row starts as the view sets it by default.
        check.bind(panel, 1, null);
        card.addView(check);

        scheme = new ViewItem("Linear");
        final LinearLayout container2 = new ItemListView(context, scheme);
        card.addView(container2);

        scheme = new ViewItem("Button");
        final TextView button_r1 = new TextButton(context, scheme);
        button_r1.setText(PageController.localize("@confirm"));
        container2.addView(button_r1);

        scheme = new ViewItem("Button");
        scheme.putNestedExtra((String) null, "margin-left", (Object) 15);
        scheme.putNestedExtra((String) null, "textColor", (Object) 0xff333333);
        scheme.putNestedExtra((String) null, "background", (Object) "#ffffff border(#f5f7fb) radius(15)");
        final TextView button_r2 = new TextButton(context, scheme);
        button_r2.setText(PageController.localize("@cancel"));
        container2.addView(button_r2);

        final DialogController dialog = DialogController.create(context, container);
        if (callback != null) {
            button_r1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String word = input.getText().toString();
                    // The keyboard is hidden before dismiss, so it closes together with the
                    // dialog.
                    ToastUtil.hideKeyboard(AppContext.getContext(), input);
                    if (word == null)
                        word = "";
                    word = word.trim();
                    // There is no empty check before dismiss, unlike showInputDialog, so an empty
                    // trimmed string is passed on to the callback.
                    dialog.dismiss();
                    String ret = "" + check.isSelected();
                    callback.onResult(10001, ret, word);
                }
            });

            button_r2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.onResult(10002, null, "");
                }
            });
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setHeight(-1, false);
        dialog.setBackground(DrawableUtils.createRoundRect(0, 0));
        dialog.showAt(DialogController.GRAVITY_CENTER);
    }
}
