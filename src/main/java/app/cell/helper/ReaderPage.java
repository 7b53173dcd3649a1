package app.cell.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Message;
import android.speech.tts.UtteranceProgressListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.raltarel.browser.R;
import app.ui.widget.SnackbarUtils;

import app.animation.SnackbarAnimations;
import app.browser.bookmark.SiteRecordStore;
import app.browser.nav.ViewPage;
import app.common.ResultCallback;
import app.core.AppContext;
import app.core.MessageSender;
import app.core.ObserverHandler;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.item.ImageRowCard;
import app.feed.item.ItemListView;
import app.feed.item.TopBarView;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.SpeechPlayer;
import app.netcache.asset.WindowUtils;
import app.pageflip.PageFlipLayout;
import app.prefs.ReaderSettings;
import app.reader.layout.ChapterLayout;
import app.reader.layout.PageRenderer;
import app.registry.LoadListener;
import app.common.log.Logger;
import app.tts.text.TtsMessages;
import app.ui.widget.SnackbarUtils;
import app.ui.widget2.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Reader screen that shows chapters in a PageFlipLayout, with a top bar, a five-item bottom bar,
 * slide-up settings and progress panels, and page-by-page text-to-speech. The constructor locks
 * portrait and hides the status bar; onDestroy() undoes both.
 */
public class ReaderPage extends ViewPage {
    /**
     * Full-screen page view created in initPageContext; the methods that use it assume
     * initPageContext has already run.
     */
    public PageFlipLayout bookView;
    /**
     * Created in the constructor; its isReady() result decides both whether back stops speech and
     * whether the menu shows the pause or the play item.
     */
    public SpeechPlayer tts;
    /**
     * topBar and bottomBar are created lazily by ensureBars and are attached or detached rather
     * than hidden, so getParent() == null is how the code tells that a bar is off screen.
     */
    public TopBarView topBar;
    public ImageRowCard bottomBar;
    /**
     * Both panels are built once on their first show and then reused; as with the bars, being
     * attached is their shown state.
     */
    public ItemListView settingsPanel;
    public ItemListView progressPanel;
    /**
     * Created on the first onVisibilityChanged(true) and reused after that.
     */
    public LoadingView loadingView;
    /**
     * Index into ReaderSettings.themes of the theme button shown as checked.
     */
    public int themeIndex = 1;
    /**
     * Kept within 12 to 30 by the changeFontSize branch of loadPageWithCallback.
     */
    public int fontSize = 20; // 默认字号

    /**
     * Chapters in the order bookView received them. bookLoadListener uses bookView's index cur
     * directly as an index here, so replacing and appending must keep both in the same order.
     */
    public ArrayList<Panel> chapters = new ArrayList<>();
    /**
     * Stays -1 until bookView reports its first page. Until then getCurrentChapter returns null,
     * so saving progress and adding to the bookshelf do nothing, and the menu's chapter-list item
     * has no url.
     */
    public int chapterIndex = -1;

    /**
     * Callback for the chapter fetched ahead when the last loaded chapter is reached: it appends
     * to chapters and to bookView, keeping both in step. A null result, or one missing its title
     * or content, is dropped.
     */
    public ResultCallback chapterAppendListener = new ResultCallback() {
        @Override
        public void onResult(int code, String msg, Object extra) {
            if(extra == null) return;
            Panel chapter = (Panel) extra;
            if(chapter.getTitle() != null && chapter.getContent() != null) {
                chapters.add(chapter);
                bookView.applyStyle(chapter.getTitle(), chapter.getContent());
            }
        }
    };

    /**
     * Callback for an explicit loadUrl: it empties chapters so that the new chapter becomes index
     * 0, then passes it to bookView.applyDetails together with its book_title extra.
     */
    public ResultCallback chapterReplaceListener = new ResultCallback() {
        @Override
        public void onResult(int arg1, String arg2, Object arg3) {
            if(arg3 == null) return;
            Panel chapter = (Panel) arg3;
            if(chapter.getTitle() != null && chapter.getContent() != null) {
                chapters.clear();
                String bookName = chapter.getExtraStringOrNull("book_title");
                chapters.add(chapter);
                bookView.applyDetails(bookName, chapter.getTitle(), chapter.getContent());
            }
        }
    };

    public PageFlipLayout.PageLoadListener bookLoadListener = new PageFlipLayout.PageLoadListener() {
        @Override
        public void onPageLoaded(int cur, int total) {
            // A cur of -1 or an empty book is ignored.
            if(cur == -1 || total == 0) return;
            // Example: with three chapters loaded and cur 2, total 3, chapterIndex becomes 2 and
            // the branch below fetches chapter 2's next url in the background, without the loading
            // view.
            chapterIndex = cur;
            Panel chapter = getCurrentChapter();
            showLockNotice(chapter);
            // Only the last entry triggers a prefetch, and the result goes through
            // chapterAppendListener. If a fetch is already running, loadChapterContent drops this
            // one, and nothing retries it until onPageLoaded fires again on the last entry.
            if(cur == total - 1) {
                Panel chapter2 = chapters.get(cur);
                if(chapter2 != null) loadChapterContent(chapter2.getNextUrl(), false, chapterAppendListener);
            }
        }

        @Override
        public void onLoadProgress(int cur, int total) {

        }
    };

    /**
     * Tap handling from bookView: a page turn in either direction animates both bars away and
     * removes any open panel at once, while a center tap calls showBars, which toggles the bars.
     */
    public PageFlipLayout.PageClickListener bookClickListener = new PageFlipLayout.PageClickListener() {
        @Override
        public boolean onEdgeTouch(float x, float y) {
            return false;
        }
        @Override
        public void onPrevPage() {
            hideTopBarAnimated();
            hideBottomBarAnimated();
            removePanelsNow();
        }
        @Override
        public void onNextPage() {
            hideTopBarAnimated();
            hideBottomBarAnimated();
            removePanelsNow();
        }
        @Override
        public void onCenterClick() {
            showBars();
            removePanelsNow();
        }
    };

    /**
     * Bounds-checked lookup; returns null for the initial -1 or for an index beyond the loaded
     * chapters.
     */
    private Panel getCurrentChapter() {
        if(chapterIndex >= 0 && chapterIndex < chapters.size()) return chapters.get(chapterIndex);
        return null;
    }

    // Used by ChapterPostTask to clear the loading flag
    public static boolean setLoading(ReaderPage reader, boolean loading) {
        reader.loading = loading;
        return loading;
    }

    // Used by ChapterLoader to post results to the UI thread
    public static ObserverHandler getUiHandler(ReaderPage reader) {
        return reader.handler;
    }

    public ReaderPage(Context context, ViewItem po) {
        super(context, po);
        new ResultCallback() {
            @Override
            public void onResult(int arg1, String arg2, Object arg3) {
                if(arg3 == null) return;
                Panel chapter = (Panel) arg3;
                if(chapter.getTitle() != null && chapter.getContent() != null) {
                    chapters.add(0, chapter);
                    bookView.applyBookStyle(chapter.getTitle(), chapter.getContent());
                }
            }
        };
        if(context instanceof Activity) {
            Activity act = (Activity)context;
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowUtils.hideStatusBar((Activity)getContext());
        }
        // The stored theme and font size replace the field initializers; 1 and 20 are the
        // fallbacks when nothing is stored.
        this.themeIndex = ReaderSettings.getTheme(AppContext.getContext(), 1);
        this.fontSize = ReaderSettings.getFontSize(AppContext.getContext(), 20);
        // ensureBars reads this actionBar style to build topBar: a non-light bar with the same
        // background colour as the bottom bar and the panels.
        style.putNestedExtra("actionBar", "id", ViewType.ActionBar.getCode());
        style.putNestedExtra("actionBar", "light", false);
        style.putNestedExtra("actionBar", "background-color", 0xf9282828);
        tts = new SpeechPlayer(AppContext.getContext());
    }

    /**
     * Toggles the bars on a center tap. Trace: if both bars are detached, both are added and slide
     * in, and barHide ends false. If both are already attached, neither is added, so barHide stays
     * true and both slide out. Any mixed state also ends with barHide true and both sliding out.
     */
    public final void showBars() {
        ensureBars();
        boolean topMissing = true;
        boolean barHide = true;
        if(topBar != null && topBar.getParent() == null) {
            topMissing = false;
            FrameLayout.LayoutParams lp = LayoutBuilder.frameParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP;
            addView(topBar, lp);
            FeedItem item = getCurrentChapter();
            // The title comes from the current chapter, so it is left unchanged when no chapter
            // has been reported yet.
            if(item != null) topBar.setTitle(item.title);
            if (getContext() instanceof Activity) WindowUtils.resetNavigationBar((Activity) getContext());
            SnackbarAnimations.slideInTop(topBar, null);
        }
        if(bottomBar != null && bottomBar.getParent() == null) {
            addView(bottomBar);
            SnackbarAnimations.snackbarIn(bottomBar, null);
            barHide = topMissing;
        }
        if(barHide) {
           hideTopBarAnimated();
           hideBottomBarAnimated();
        }
    }

    /**
     * Rebuilds the bottom bar's five items so the speech item and the bookshelf title match the
     * current state; does nothing before ensureBars has created the bar.
     */
    public final void addProgressAndTtsMenu() {
        if(bottomBar == null) return;
        Panel menu = new Panel();
        menu.addAllItems(buildMenuItems());
        bottomBar.bind(menu, 1, null);
    }

    /**
     * Toggles the progress panel. A detached panel is inserted at child index 1 rather than
     * appended, so it sits below any children already at index 1 or higher, such as an attached
     * bottom bar, and the top bar slides away while it shows. An attached panel slides out
     * instead.
     */
    public final void showProgressPanel() {
        createProgressPanel();
        boolean hideBars = true;
        if(progressPanel != null && progressPanel.getParent() == null ) {
            hideBars = false;
            addView(progressPanel, 1);
            hideTopBarAnimated();
            SnackbarAnimations.slideUpIn(progressPanel, null);
        }
        if(hideBars) {
            hideProgressAnimated();
        }
    }

    /**
     * Same toggle as showProgressPanel, applied to the settings panel.
     */
    public final void showSettingsPanel() {
        createSettingsPanel();
        boolean hideBars = true;
        if(settingsPanel != null && settingsPanel.getParent() == null ) {
            hideBars = false;
            addView(settingsPanel, 1);
            hideTopBarAnimated();
            SnackbarAnimations.slideUpIn(settingsPanel, null);
        }
        if(hideBars) {
            hideSettingsAnimated();
        }
    }

    /**
     * Adds and slides in only the top bar; the panel-hiding animations call it when the bottom bar
     * is still attached, so the pair shows again.
     */
    public final void showTopBar() {
        ensureBars();
        if(topBar != null && topBar.getParent() == null ) {
            FrameLayout.LayoutParams lp = LayoutBuilder.frameParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP;
            addView(topBar, lp);
            FeedItem item = getCurrentChapter();
            if(item != null) topBar.setTitle(item.title);
            if (getContext() instanceof Activity) WindowUtils.resetNavigationBar((Activity) getContext());
            SnackbarAnimations.slideInTop(topBar, null);
        }
    }

    /**
     * Starts from the chapter and page that bookView currently shows, then rebuilds the menu so it
     * reflects the new tts state; a page that cannot be resolved only shows a message.
     */
    public final void startTts() {
        playTtsChapter(bookView.getBook().getCurrentChapter(), bookView.getBook().getCurrentPage());
        this.addProgressAndTtsMenu();
        SnackbarUtils.show(pageContext.context, "开始朗读");
    }

    /**
     * Ends the speech session, then rebuilds the menu, whose speech item is chosen from
     * tts.isReady().
     */
    public final void stopTts() {
        tts.shutdown();
        this.addProgressAndTtsMenu();
        SnackbarUtils.show(pageContext.context, TtsMessages.getMessage(2131034116));
    }

    /**
     * Runs on the page handler; ttsListener posts the first three codes. A switch body is one
     * scope, so the locals declared under the first case are reassigned, not redeclared, in later
     * cases, and this chapterIndex shadows the field.
     */
    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // Posted from onStart; the page index travels in obj, and refreshLine receives true.
            case 58000800:
                int chapterIndex = msg.arg1;
                int sectionIndex = msg.arg2;
                int pageIndex = (int)msg.obj;
                bookView.getBook().refreshLine(chapterIndex, sectionIndex, pageIndex, true);
                break;
            // Posted from onDone with the same position; refreshLine receives false.
            case 58000801:
                chapterIndex = msg.arg1;
                sectionIndex = msg.arg2;
                pageIndex = (int)msg.obj;
                bookView.getBook().refreshLine(chapterIndex, sectionIndex, pageIndex, false);
                break;
            // Posted when the final utterance of an item finishes. It reads the next item of the
            // same chapter, or item 0 of the following chapter when none is left; for example,
            // chapter 2 section 5 tries item 6 of chapter 2, then item 0 of chapter 3. If neither
            // exists, playTtsChapter receives null, shows a message, and nothing more is queued.
            case 58000802:
                chapterIndex = msg.arg1;
                sectionIndex = msg.arg2;
                ChapterLayout chapterLayout = bookView.getBook().getChapter(chapterIndex);
                PageRenderer pageRenderer = chapterLayout.getItem(sectionIndex + 1);
                if(pageRenderer == null) {
                    chapterLayout = bookView.getBook().getChapter(chapterIndex + 1);
                    if(chapterLayout != null) {
                        pageRenderer = chapterLayout.getItem(0);
                    }
                }
                playTtsChapter(chapterLayout, pageRenderer);
                break;
            // Saves reading progress the same way onDestroy does.
            case 58000803:
                saveProgress();
                break;
            default:
                break;
        }
    }

    /**
     * Builds one row: the previous-chapter button, an empty text cell of weight 1 that fills the
     * width between, and the next-chapter button. The loadPre and loadNext actions only act when a
     * chapter exists on that side of chapterIndex in the chapters list.
     */
    public final void addNavButtons(Panel parent) {
        ViewItem btnStyle = new ViewItem(ViewType.Button.getCode());
        btnStyle.o_id = "next_chapter";
        btnStyle.putValue("background", "#80666666 radius(20)");
        btnStyle.putValue("width", 100);
        btnStyle.putValue("height", 40);
        btnStyle.putValue("gravity", "center");
        btnStyle.putValue("margin-left", 10);
        btnStyle.putValue("margin-right", 10);

        ViewItem btnStyle2 = new ViewItem(ViewType.Button.getCode());
        btnStyle2.o_id = "prev_chapter";
        btnStyle2.putValue("background", "#80666666 radius(20)");
        btnStyle2.putValue("width", 100);
        btnStyle2.putValue("height", 40);
        btnStyle2.putValue("gravity", "center");
        btnStyle2.putValue("margin-left", 10);
        btnStyle2.putValue("margin-right", 10);

        Panel btn = new Panel();
        btn.template = btnStyle;
        btn.title = PageController.localize("@prev_chapter");
        btn.o_id = btnStyle.o_id;
        btn.url = "method://loadPre()";
        parent.addItem(btn);

        Panel text = new Panel();
        text.template = new ViewItem(ViewType.Text.getCode());
        text.template.putValue("width", -1);
        text.template.putValue("margin-left", 10);
        text.template.putValue("margin-right", 10);
        text.template.putValue("layout-weight", 1);
        text.template.putValue("textColor", "#dddddd");
        parent.addItem(text);

        btn = new Panel();
        btn.template = btnStyle2;
        btn.o_id = btnStyle2.o_id;
        btn.title = PageController.localize("@next_chapter");
        btn.url = "method://loadNext()";
        parent.addItem(btn);
    }

    /**
     * Label plus a button whose intent: URI opens the system text-to-speech settings screen.
     */
    public final void addTtsButton(Panel parent) {
        Panel label = new Panel();
        label.template = new ViewItem(ViewType.Text.getCode());
        label.template.putValue("textColor", "#dddddd");
        label.template.putValue("margin-right", 10);
        label.title = PageController.localize("@read_tts");
        parent.addItem(label);

        ViewItem btnStyle = new ViewItem(ViewType.Button.getCode());
        btnStyle.putValue("background", "#80666666 radius(20)");
        btnStyle.putValue("width", 180);
        btnStyle.putValue("height", 40);
        btnStyle.putValue("gravity", "center");
        btnStyle.putValue("margin-left", 10);
        btnStyle.putValue("margin-right", 10);

        Panel btn = new Panel();
        btn.template = btnStyle;
        btn.title = TtsMessages.getMessage(2131034117);
        btn.url = "intent:#Intent;action=com.android.settings.TTS_SETTINGS;end";
        parent.addItem(btn);
    }

    /**
     * Row with A-, the current size label and A+; each tap moves the size by 2. The ids decrease,
     * increase and fontSizeLabel are looked up by name in the changeFontSize branch to enable or
     * disable the buttons and to update the label text.
     */
    public final void addFontButtons(Panel parent) {
        Panel label = new Panel();
        label.template = new ViewItem(ViewType.Text.getCode());
        label.template.putValue("textColor", "#dddddd");
        label.template.putValue("margin-right", 10);
        label.title = PageController.localize("@font_size");
        parent.addItem(label);

        ViewItem btnStyle = new ViewItem(ViewType.Button.getCode());
        btnStyle.putValue("background", "#80666666 radius(20)");
        btnStyle.putValue("width", 80);
        btnStyle.putValue("height", 40);
        btnStyle.putValue("gravity", "center");
        btnStyle.putValue("margin-left", 10);
        btnStyle.putValue("margin-right", 10);
        btnStyle.o_id = "decrease";

        ViewItem btnStyle2 = new ViewItem(ViewType.Button.getCode());
        btnStyle2.o_id = "increase";
        btnStyle2.putValue("background", "#80666666 radius(20)");
        btnStyle2.putValue("width", 80);
        btnStyle2.putValue("height", 40);
        btnStyle2.putValue("gravity", "center");
        btnStyle2.putValue("margin-left", 10);
        btnStyle2.putValue("margin-right", 10);

        Panel btn = new Panel();
        btn.template = btnStyle;
        btn.title = "A-";
        btn.o_id = btnStyle.o_id;
        btn.url = "method://changeFontSize(-2)";
        parent.addItem(btn);

        btn = new Panel();
        ViewItem text = new ViewItem(ViewType.Text.getCode());
        btn.template = text;
        text.o_id = "fontSizeLabel";
        text.putValue("margin-left", 10);
        text.putValue("margin-right", 10);
        text.putValue("textColor", "#dddddd");
        btn.title = "" + fontSize;
        parent.addItem(btn);

        btn = new Panel();
        btn.template = btnStyle2;
        btn.o_id = btnStyle2.o_id;
        btn.title = "A+";
        btn.url = "method://changeFontSize(2)";
        parent.addItem(btn);
    }

    /**
     * One round button per ReaderSettings theme, numbered from 0 in list order; for example, the
     * third theme gets id theme2 and url changeTheme(2). The changeTheme branch finds the old and
     * new buttons by that id. Only the button equal to themeIndex starts checked, and none is
     * checked if themeIndex is past the end of the list.
     */
    public final void addThemeButtons(Panel parent) {
        Panel label = new Panel();
        label.template = new ViewItem(ViewType.Text.getCode());
        label.template.putValue("textColor", "#dddddd");
        label.template.putValue("margin-right", 10);
        label.title = PageController.localize("@theme");
        parent.addItem(label);
        int t = 0;
        for(ReaderSettings.ThemeStyle theme: ReaderSettings.themes) {
            Panel btn = new Panel();
            btn.template = new ViewItem(ViewType.Button.getCode());
            btn.template.putValue("width", 48);
            btn.template.putValue("height", 48);
            btn.template.putValue("margin-left", 10);
            btn.template.putValue("margin-right", 10);
            String color = theme.getColorHex();
            btn.template.putValue("background", String.format("%s radius(24)", color));
            btn.template.putValue("background-active", String.format("%s border(#03A9F4) radius(24)", color));
            btn.template.putValue("border_width", 2);
            btn.o_id = String.format("theme%s", t);
            btn.template.o_id = btn.o_id;
            btn.url = String.format("method://changeTheme(%s)", t);
            if(t == themeIndex) btn.setChecked(true);
            parent.addItem(btn);
            t++;
        }
    }

    @Override
    public void bind(Panel record, int status, JSONObject tag) {
        super.bind(record, status, tag);
    }

    /**
     * Speaks the lines of one page item. Every unresolvable case shows the same message and
     * returns without starting speech: a null layout, item or line list, a chapter bookView does
     * not know, or an item that is not in its chapter. startReading receives the chapter and item
     * positions alongside the lines.
     */
    public final void playTtsChapter(ChapterLayout chapterLayout, PageRenderer pageRenderer) {
        if(chapterLayout == null || pageRenderer == null || pageRenderer.lines == null) {
            String msg = TtsMessages.getMessage(R.bool.mtrl_btn_textappearance_all_caps);
            SnackbarUtils.show(pageContext.context, msg);
            return;
        }
        int cIndex = bookView.getBook().indexOfChapter(chapterLayout);
        if(cIndex == -1) {
            String msg = TtsMessages.getMessage(R.bool.mtrl_btn_textappearance_all_caps);
            SnackbarUtils.show(pageContext.context, msg);
            return;
        }
        int sIndex = chapterLayout.indexOfItem(pageRenderer);
        if(sIndex == -1) {
            String msg = TtsMessages.getMessage(R.bool.mtrl_btn_textappearance_all_caps);
            SnackbarUtils.show(pageContext.context, msg);
            return;
        }
        StringBuilder sb = new StringBuilder();
        for(String p: pageRenderer.lines) {
            sb.append(p);
            sb.append("\n");
        }
        String text = sb.toString();
        tts.startReading(pageRenderer.lines, cIndex, sIndex, ttsListener);
    }

    /**
     * UtteranceProgressListener callbacks are not guaranteed to run on the UI thread, so onStart
     * and onDone only post to handler and leave view work to onMessage.
     */
    public UtteranceProgressListener ttsListener = new UtteranceProgressListener() {
        @Override
        public void onDone(String utteranceId) {
            // Ids handled here start with chapter and split on _ into four parts. Example:
            // chapter2_sect5_page3_4 gives chapter 2, section 5, page 3 of 4, and because 3 equals
            // 4 - 1, onDone also posts the message that moves to the next item. Any other id, or a
            // number that fails to parse, is ignored.
            if(utteranceId.startsWith("chapter")) {
                try {
                    String[] args = utteranceId.split("_");
                    int chapterIndex = Integer.parseInt(args[0].substring("chapter".length()));
                    int sectionIndex = Integer.parseInt(args[1].substring("sect".length()));
                    int pageIndex = Integer.parseInt(args[2].substring("page".length()));
                    int pageCount = Integer.parseInt(args[3]);
                    MessageSender.sendMessage(handler, 58000801, chapterIndex, sectionIndex, pageIndex, 0L);
                    if(pageIndex == pageCount -1) { // 最后一页
                        MessageSender.sendMessage(handler, 58000802, chapterIndex, sectionIndex, pageIndex, 0L);
                    }
                } catch(NumberFormatException e) {
                    // ignore
                }
            }
        }

        @Override
        @Deprecated
        public void onError(String utteranceId) {
        }

        // Logs the error code, device model, SDK level and utterance id under TTS_ERROR. Two
        // specific codes also show a message to the user; any other code is only logged.
        @Override
        public void onError(String utteranceId, int errorCode) {
            HashMap<String, String> map = new HashMap<>();
            map.put("msg", "" + errorCode);
            map.put("model", Build.MODEL);
            map.put("sdk", "" + Build.VERSION.SDK_INT);
            map.put("tid", utteranceId);
            Logger.log("TTS_ERROR", map);
            if(errorCode == 58000900) {
                SnackbarUtils.show(pageContext.context, TtsMessages.getMessage(R.bool.abc_allow_stacked_button_bar));
            } else if(errorCode == 58000901) {
                SnackbarUtils.show(pageContext.context, TtsMessages.getMessage(R.bool.abc_config_actionMenuItemAllCaps));
            }
        }

        @Override
        public void onStart(String utteranceId) {
            // Posts the start code with the parsed position, using the same id format and parse
            // rules as onDone.
            if(utteranceId.startsWith("chapter")) {
                try {
                    String[] args = utteranceId.split("_");
                    int chapterIndex = Integer.parseInt(args[0].substring("chapter".length()));
                    int sectionIndex = Integer.parseInt(args[1].substring("sect".length()));
                    int pageIndex = Integer.parseInt(args[2].substring("page".length()));
                    int pageCount = Integer.parseInt(args[3]);
                    MessageSender.sendMessage(handler, 58000800, chapterIndex, sectionIndex, pageIndex, 0L);
                } catch(NumberFormatException e) {
                    // ignore
                }
            }
        }

        @Override
        public void onRangeStart(String utteranceId, int start, int end, int frame) {

        }
    };

    @Override
    public void loadUrl(final String url) {
        if(url == null) {
            return;
        }

        this.url = url;
        loadChapterContent(url, true, chapterReplaceListener);
    }

    @Override
    public void loadPageWithCallback(final String url, JSONObject extra, LoadListener listener) {
        if("settings".equals(url)) {
            showSettingsPanel();
            return;
        }
        if("progress".equals(url)) {
            showProgressPanel();
            return;
        }
        if("changeTheme".equals(url)) {
            // Unchecks the previously checked theme button and checks the new one, rebinding each
            // so its view redraws; a button not built yet is skipped. The new index is then given
            // to bookView.
            CardItem oldTheme = findComponent(String.format("theme%s", themeIndex));
            if(oldTheme != null) {
                oldTheme.getData().setChecked(false);
                oldTheme.bind(oldTheme.getData(), 1, null);
            }
            // arg0 defaults to 0, so a missing argument selects the first theme.
            int newTheme = extra.optInt("arg0", 0);
            themeIndex = newTheme;
            CardItem curTheme = findComponent(String.format("theme%s", newTheme));
            if(curTheme != null) {
                curTheme.getData().setChecked(true);
                curTheme.bind(curTheme.getData(), 1, null);
            }
            bookView.setMargin(newTheme);
            return;
        }
        if("changeFontSize".equals(url)) {
            // Range check before anything changes: from 20, +2 gives 22 and is applied; from 30,
            // +2 gives 32 and the tap is ignored without touching the buttons.
            int size = extra.optInt("arg0", 0);
            int newFontSize = fontSize + size;
            if(newFontSize <= 30 && newFontSize >= 12) {
                fontSize = newFontSize;
            } else {
                return;
            }
            CardItem btn;
            // Reaching exactly 12 or 30 disables the button that would go further; any size in
            // between re-enables both, which undoes an earlier disable. From the default 20 in
            // steps of 2, four taps reach 12 and five reach 30.
            if(newFontSize == 12) {
                btn = findComponent("decrease");
                if(btn != null) {
                    btn.getData().setEnabled(false);
                    btn.bind(btn.getData(), 1, null);
                }
            } else if(newFontSize == 30) {
                btn = findComponent("increase");
                if(btn != null) {
                    btn.getData().setEnabled(false);
                    btn.bind(btn.getData(), 1, null);
                }
            } else {
                btn = findComponent("decrease");
                if(btn != null) {
                    btn.getData().setEnabled(true);
                    btn.bind(btn.getData(), 1, null);
                }
                btn = findComponent("increase");
                if(btn != null) {
                    btn.getData().setEnabled(true);
                    btn.bind(btn.getData(), 1, null);
                }
            }
            // Refreshes the size label, then passes the new size to bookView.
            btn = findComponent("fontSizeLabel");
            if(btn != null) {
                btn.getData().title = "" + fontSize;
                btn.bind(btn.getData(), 1, null);
            }
            bookView.setCornerRadius(fontSize);
            return;
        }

        // loadPre and loadNext only act when a neighbouring chapter is already in chapters; for
        // example, with 2 chapters and chapterIndex 1, loadNext does nothing. They call bookView
        // directly and start no fetch.
        if("loadPre".equals(url)) {
            if(chapterIndex-1 >= 0) {
                bookView.completeAnimation();
            }
            return;
        }
        if("loadNext".equals(url)) {
            int size = chapters.size();
            if(chapterIndex+1 < size) {
                bookView.cancelAnimation();
            }
            return;
        }
        if("loadChapter".equals(url)) {
            // arg0 is the chapter url; when it is missing it becomes null, and loadUrl ignores it.
            loadUrl(extra.optString("arg0", null));
            return;
        }
        if("showPopup".equals(url)) {
            topBar.showMenuNoDefault();
            return;
        }
        if("addBookShelf".equals(url)) {
            addToBookshelf();
            return;
        }
        if("startTTS".equals(url)) {
            startTts();
            return;
        }
        if("stopTTS".equals(url)) {
            stopTts();
            return;
        }
        if(pageContext != null) pageContext.handleAction(url, extra, listener);
    }

    /**
     * Set before a fetch starts and cleared by ChapterPostTask on the UI thread; while it is true,
     * loadChapterContent returns immediately.
     */
    public boolean loading;
    /**
     * Every guard runs before loading is set, so a rejected call leaves the flag alone; a missing
     * worker pool, handler or page context also returns silently. The flag is set before the task
     * is queued, so any later call is refused until ChapterPostTask clears it. overrideLoading
     * shows the loading view now and tells ChapterPostTask to remove it later.
     */
    public void loadChapterContent(final String url, boolean overrideLoading, final ResultCallback callback) {
        String tag = "load:" + url;
        if(url == null || url.length() == 0) return;
        if(workerPool == null || handler == null) return;
        if(pageContext == null) return;
        if(this.loading) return;
        final PageController page = prepareReader(url);
        this.loading = true;
        if(overrideLoading) this.onVisibilityChanged(true);
        workerPool.execute(new ChapterLoader(ReaderPage.this, page, overrideLoading, callback));
    }

    @Override
    public void initPageContext(String tag, JSONObject extra) {
        super.initPageContext(tag, extra);
        bookView = new PageFlipLayout(getContext());
        bookView.setUIHandler(handler);
        bookView.addLayoutListener(null, "", "", "");
        addView(bookView, LayoutBuilder.frameParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        bookView.setLoadListener(bookLoadListener);
        bookView.setClickListener(bookClickListener);
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
        super.onVisibilityChanged(visibility);
        if (visibility) {
            if(loadingView == null) {
                loadingView = new LoadingView(getContext());
            }
            LayoutBuilder builder = new LayoutBuilder(-2, -2);
            builder.setGravity(Gravity.CENTER);
            addView(loadingView, builder.buildFrameParams());
        } else if (loadingView != null) {
            removeView(loadingView);
        }
    }

    @Override
    public void onDestroy() {
        if(getContext() instanceof Activity) {
            Activity act = (Activity)getContext();
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            WindowUtils.showStatusBar((Activity)getContext());
        }
        saveProgress();
        bookView.clearViews();
        super.onDestroy();
    }

    /**
     * Resets and returns the page's own pageContext rather than a copy, setting url to the chapter
     * url, page to 1 and count to 0. Because ChapterLoader receives this same object, overlapping
     * fetches would share it; the loading flag keeps fetches to one at a time.
     */
    public final PageController prepareReader(String url) {
        pageContext.url = url;
        pageContext.page = 1;
        pageContext.count = 0;
        final PageController page = pageContext;
        return page;
    }

    /**
     * Does nothing when the bar is already detached. Otherwise the view stays attached until the
     * out animation ends and is removed then, so getParent() is still non-null while it animates.
     */
    public final void hideBottomBarAnimated() {
        if(bottomBar != null && bottomBar.getParent() != null) {
            SnackbarAnimations.snackbarOut(bottomBar, new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    ViewParent parent = bottomBar.getParent();
                    if(parent instanceof ViewGroup) ((ViewGroup) parent).removeView(bottomBar);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                }

            });
        }
    }

    /**
     * Once the panel is removed, the top bar comes back only if the bottom bar is still attached,
     * restoring the pair that showing the panel had split.
     */
    public final void hideSettingsAnimated() {
        if(settingsPanel != null && settingsPanel.getParent() != null) {
            SnackbarAnimations.slideDownOut(settingsPanel, new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    ViewParent parent = settingsPanel.getParent();
                    if(parent instanceof ViewGroup) ((ViewGroup) parent).removeView(settingsPanel);
                    if(bottomBar != null && bottomBar.getParent() != null) showTopBar();
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                }

            });
        }
    }

    /**
     * Same as hideSettingsAnimated, applied to the progress panel.
     */
    public final void hideProgressAnimated() {
        if(progressPanel != null && progressPanel.getParent() != null) {
            SnackbarAnimations.slideDownOut(progressPanel, new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    ViewParent parent = progressPanel.getParent();
                    if(parent instanceof ViewGroup) ((ViewGroup) parent).removeView(progressPanel);
                    if(bottomBar != null && bottomBar.getParent() != null) showTopBar();
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                }

            });
        }
    }

    /**
     * Detaches both panels at once, with no animation; called on page turns, on a center tap and
     * from bottom-bar items that hide the bars.
     */
    public final void removePanelsNow() {
        if(settingsPanel != null && settingsPanel.getParent() != null) {
            ViewParent parent = settingsPanel.getParent();
            if(parent instanceof ViewGroup) ((ViewGroup) parent).removeView(settingsPanel);
        }
        if(progressPanel != null && progressPanel.getParent() != null) {
            ViewParent parent = progressPanel.getParent();
            if(parent instanceof ViewGroup) ((ViewGroup) parent).removeView(progressPanel);
        }
    }

    /**
     * The status bar is reset before the top bar starts sliding out; removal waits for the
     * animation to end.
     */
    public final void hideTopBarAnimated() {
        if(topBar != null && topBar.getParent() != null) {
            if (getContext() instanceof Activity) WindowUtils.resetStatusBar((Activity) getContext());
            SnackbarAnimations.slideOutTop(topBar, new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    ViewParent parent = topBar.getParent();
                    if(parent instanceof ViewGroup) ((ViewGroup) parent).removeView(topBar);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                }

            });
        }
    }

    /**
     * Shows a notice when the chapter's lock extra is true (it defaults to false), unless the page
     * context has been destroyed.
     */
    public final void showLockNotice(Panel item) {
        if(item == null) return;
        boolean lock = item.getExtraBoolean("lock", false);
        if(lock && !pageContext.isDestroyed()) {
            SnackbarUtils.show(this.getContext(), PageController.localize("@is_lock_chapter"));
        }
    }

    @Override
    public boolean canGoBack() {
        if(tts.isReady()) {
            stopTts();
            return true;
        }
        return super.canGoBack();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        bookView.setOrientation(newConfig.orientation);
    }

    /**
     * Writes the current chapter's url and title as last_url and last_title onto a Panel built
     * from the chapter's group, then stores it with saveRule. A chapter without a titled group is
     * not saved; a row of 0 or more counts as success and sends the empty message 58000107.
     */
    public final void saveProgress() {
        FeedItem item = getCurrentChapter();
        if(item == null) return;
        new FeedItem(item);
        if(item.group != null && item.group.title != null) {
            Panel site = new Panel(item.group);
            site.putExtra("last_url", item.url);
            site.putExtra("last_title", item.title);
            long row = SiteRecordStore.saveRule(AppContext.getContext(), site);
            if(row >= 0L) {
                MessageSender.sendEmpty(58000107);
            }
        }
    }

    /**
     * Adds the book, taken as the chapter's group, only once: if a record already exists for its
     * url, it returns silently. On success it rebuilds the menu, whose bookshelf title then reads
     * as added, and sends the same empty message as saveProgress. A failed save, or a chapter with
     * no titled group, shows a message instead.
     */
    public final void addToBookshelf() {
        FeedItem item = getCurrentChapter();
        if(item == null) return;
        new FeedItem(item);
        String message;
        if(item.group != null && item.group.title != null) {
            Panel site = new Panel(item.group);
            site.putExtra("last_url", item.url);
            site.putExtra("last_title", item.title);
            if(SiteRecordStore.getRecordIdByUrl(AppContext.getContext(), site.url) >= 0L) return;
            long row = SiteRecordStore.saveSite(AppContext.getContext(), site);
            if(row >= 0L) {
                SnackbarUtils.show(pageContext.context, PageController.localize("@add_bookshelf") + " " + PageController.localize("@success"));
                addProgressAndTtsMenu();
                MessageSender.sendEmpty(58000107);
                return;
            }
            message = PageController.localize("@add_bookshelf") + " " + PageController.localize("@fail");
        } else {
            message = PageController.localize("@add_bookshelf_not_support");
        }
        SnackbarUtils.show(pageContext.context, message);
    }

    /**
     * Five items in a fixed order: chapter list, progress, speak or stop depending on
     * tts.isReady(), settings, and bookshelf. The chapter-list url comes from the current
     * chapter's chapters_url extra. The bookshelf title switches to the added text when the group
     * url already has a record.
     */
    public final ArrayList<FeedItem> buildMenuItems() {
        FeedItem item = getCurrentChapter();
        FeedItem t;
        ArrayList<FeedItem> list = new ArrayList<>();

        t = new Panel();
        t.cover = "@icon/f7_square_list";
        if(item != null) t.url = item.getExtraStringOrNull("chapters_url");
        t.title = PageController.localize("@chapters");
        list.add(t);

        t = new Panel();
        t.cover = "@icon/f7_arrow_left_right_circle";
        t.url = "method://progress()";
        t.title = PageController.localize("@progress");
        list.add(t);

        t = new Panel();
        if(tts.isReady()) {
            t.cover = "@icon/f7_pause_circle";
            t.url = "method://stopTTS()";
        } else {
            t.cover = "@icon/f7_play_circle";
            t.url = "method://startTTS()";
        }
        t.title = PageController.localize("@read_tts");
        list.add(t);

        t = new Panel();
        t.cover = "@icon/f7_gear_alt";
        t.url = "method://settings()";
        t.title = PageController.localize("@settings");
        list.add(t);

        t = new Panel();
        t.cover = "@icon/f7_book_circle";
        t.url = "method://addBookShelf()";
        t.title = PageController.localize("@add_bookshelf");
        if(item != null && item.group != null && SiteRecordStore.getRecordIdByUrl(AppContext.getContext(), item.group.url) >= 0L) {
            t.title = PageController.localize("@book_added");
        }
        list.add(t);

        return list;
    }

    /**
     * Built once, with three rows for font size, theme and speech settings. Its margin-bottom of
     * 75 equals the bottom bar's height of 75, so the panel sits just above the bar.
     */
    public final void createSettingsPanel() {
        if(settingsPanel == null) {
            ViewItem barStyle = new ViewItem(ViewType.Linear.getCode());
            barStyle.putNestedExtra(null, "width", -1);
            barStyle.putNestedExtra(null, "height", -2);
            barStyle.putNestedExtra(null, "padding", 20);
            barStyle.putNestedExtra(null, "margin-bottom", 75);
            barStyle.putNestedExtra(null, "background-color", 0xf9282828);
            barStyle.putNestedExtra(null, "orientation", "vertical");
            barStyle.putNestedExtra(null, "layout-gravity", "bottom");
            settingsPanel = new ItemListView(getContext(), barStyle);
            Panel module = new Panel();
            Panel group;

            group = new Panel();
            group.template = new ViewItem(ViewType.Linear.getCode());
            group.template.putValue("gravity", "center_vertical");
            addFontButtons(group);
            module.addItem(group);

            group = new Panel();
            group.template = new ViewItem(ViewType.Linear.getCode());
            group.template.putValue("gravity", "center_vertical");
            group.template.putValue("margin-top", 20);
            addThemeButtons(group);
            module.addItem(group);

            group = new Panel();
            group.template = new ViewItem(ViewType.Linear.getCode());
            group.template.putValue("gravity", "center_vertical");
            group.template.putValue("margin-top", 20);
            addTtsButton(group);
            module.addItem(group);
            settingsPanel.bind(module, 1, null);
        }
    }

    @Override
    public void setStyle(ViewItem viewItem) {
        viewItem.putNestedExtraIfAbsent("null", "statusbar-light", false);
        super.setStyle(viewItem);
    }

    /**
     * Built once with the same panel style as settings, holding a single row of chapter navigation
     * buttons.
     */
    public final void createProgressPanel() {
        if(progressPanel == null) {
            ViewItem barStyle = new ViewItem(ViewType.Linear.getCode());
            barStyle.putNestedExtra(null, "width", -1);
            barStyle.putNestedExtra(null, "height", -2);
            barStyle.putNestedExtra(null, "padding", 20);
            barStyle.putNestedExtra(null, "margin-bottom", 75);
            barStyle.putNestedExtra(null, "background-color", 0xf9282828);
            barStyle.putNestedExtra(null, "orientation", "vertical");
            barStyle.putNestedExtra(null, "layout-gravity", "bottom");
            progressPanel = new ItemListView(getContext(), barStyle);
            Panel module = new Panel();
            Panel group;

            group = new Panel();
            group.template = new ViewItem(ViewType.Linear.getCode());
            group.template.putValue("width", -1);
            group.template.putValue("gravity", "center_vertical");
            addNavButtons(group);
            module.addItem(group);

            progressPanel.bind(module, 1, null);
        }
    }

    /**
     * Creates each bar only if it is missing. topBar uses the actionBar style set in the
     * constructor and gets a back item. bottomBar lays out buildMenuItems with items of weight 1,
     * so the five items share its width equally; its height of 75 is the space the panels leave
     * with their bottom margin.
     */
    public final void ensureBars() {
        if(topBar == null) {
            ViewItem barStyle = style.parseNested("actionBar");
            topBar = new TopBarView(getContext(), barStyle);
            Panel item = TopBarView.createBackItem(true);
            topBar.bind(item, 1, null);
        }
        if(bottomBar == null) {
            ViewItem barStyle = new ViewItem(ViewType.BottomBar.getCode());
            barStyle.putNestedExtra(null, "width", -1);
            barStyle.putNestedExtra(null, "height", 75);
            barStyle.putNestedExtra(null, "layout-gravity", "bottom");
            barStyle.putNestedExtra(null, "background-color", 0xf9282828);
            barStyle.putNestedExtra("items", "id", ViewType.CellNine.getCode());
            barStyle.putNestedExtra("items", "width", -1);
            barStyle.putNestedExtra("items", "height", -1);
            barStyle.putNestedExtra("items", "layout-weight", 1);
            ViewItem cellStyle = barStyle.parseNested("items");
            cellStyle.putNestedExtra("cover", "margin-top", 5);
            cellStyle.putNestedExtra("cover", "width", 38);
            cellStyle.putNestedExtra("cover", "height", 38);
            cellStyle.putNestedExtra("cover", "padding", 5);
            cellStyle.putNestedExtra("cover", "tint", "#dddddd");
            cellStyle.putNestedExtra("title", "textColor", "#dddddd");
            bottomBar = new ImageRowCard(getContext(), barStyle);
            Panel module = new Panel();
            module.addAllItems(buildMenuItems());

            // Settings and progress keep the bars up so their panels open with the bars still
            // showing; every other item first hides both bars and any panel. All items, these two
            // included, are then passed to CellHelper.openCellItem.
            bottomBar.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view instanceof CardItem) {
                        CardItem iv = (CardItem) view;
                        FeedItem holder = iv.getData();
                        if ("method://settings()".equals(holder.url) || "method://progress()".equals(holder.url)) {

                        } else {
                            hideTopBarAnimated();
                            hideBottomBarAnimated();
                            removePanelsNow();
                        }
                        CellHelper.openCellItem(view);
                    }
                }
            });
            bottomBar.bind(module, 0, null);
        }
    }
}
