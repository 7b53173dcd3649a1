/*
 * Turns numeric ViewItem ids into card and page views, finds enclosing cards, pages and lists in
 * the view tree, and opens links. createCell handles card ids and hands page ids to createSection,
 * and either may build a class by name through reflection. Both builders replace a missing result
 * with a placeholder and call onCreate() on what they return. The openItemDetail variants gather
 * the params for a link: the site from the nearest page, the item's JSON, the sibling list from
 * the enclosing card and the views marked for transitions. They then send it through
 * openSchemeWithCell, which closes an open dialog scene and resolves the link with LinkTarget.
 */
package app.cell.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.feed.item.ActionButtonsView;
import app.feed.item.CardView;
import app.feed.item.CardView2;
import app.feed.item.CellView;
import app.feed.item.CoverCard;
import app.feed.item.CoverItemView;
import app.feed.item.CoverTextItemView;
import app.feed.item.DetailCellView;
import app.feed.item.DropdownSpinner;
import app.feed.item.DynamicCellView;
import app.feed.item.FeedItemView;
import app.feed.item.FeedItemView2;
import app.feed.item.FullWidthItemView;
import app.feed.item.GridCoverItemView;
import app.feed.item.GroupCard;
import app.feed.item.HeaderCard;
import app.feed.item.HtmlTextView;
import app.feed.item.ImageGridView;
import app.feed.item.ImageRowCard;
import app.feed.item.ItemListView2;
import app.feed.item.ItemView;
import app.feed.item.ListContainerView;
import app.feed.item.ListItemView;
import app.feed.item.MarkedContentView;
import app.feed.item.MarkedTextView;
import app.feed.item.ProgressSlider;
import app.feed.item.ContentTagItemView;
import app.feed.item.CarouselCard;
import app.feed.item.ScrollItemsView;
import app.feed.item.SearchBar;
import app.feed.item.SelectGroup;
import app.feed.item.SelectableItemView;
import app.feed.item.SuggestInput;
import app.feed.item.SwitchItemView;
import app.feed.item.TemplateImageView;
import app.feed.item.TextButton;
import app.feed.item.TextCellView;
import app.feed.item.TextCoverView;
import app.feed.item.TextItemView;
import app.feed.item.TitleCellView;
import app.feed.item.TopBarView;
import app.feed.item.VideoPageView;
import app.feed.Panel;
import app.feed.Site;
import app.feed.FeedItem;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.expression.LinkTarget;
import app.common.DataStore;
import app.common.PerfTimer;
import app.ui.card.ExpandableText;
import app.ui.card.DraggableImage;
import app.ui.card.GridCell;
import app.ui.card.ListSection;
import app.ui.card.PanelSection;
import app.ui.card.CompactSection;
import app.ui.card.ListCell;
import app.ui.card.TitleCell;
import app.ui.card.row.CheckRowView;
import app.ui.card.row.CoverSwitchItemView;
import app.ui.card.row.DialogRowView;
import app.ui.card.row.DividerView;
import app.ui.card.row.HeaderRowView;
import app.ui.card.row.InputRowView;
import app.ui.card.row.PrivacyRowView;
import app.ui.card.row.SwitchRowView;
import app.ui.card.row.TextRowView;
import app.ui.card.row.TitleCoverRowView;
import app.browser.nav.BrowserPage;
import app.browser.nav.ReaderView;
import app.browser.nav.ScenePage;
import app.browser.nav.TemplateContainerPage;
import app.browser.nav.WebPage;
import app.browser.nav.ScrollablePage;
import app.browser.nav.CommentPage;
import app.browser.nav.ScrollWrapperPage;
import app.browser.nav.SettingsPage;
import app.browser.nav.GalleryCell;
import app.browser.nav.UnknownCell;
import app.browser.nav.TabPagerCell;
import app.browser.nav.DragPage;
import com.bytedance.scene.Scene;
import com.bytedance.scene.animation.SharedElementUtility;
import com.bytedance.scene.dialog.DialogScene;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields, so every helper depends only on its arguments and the view tree it is given.
 */
public class CellHelper {
    /**
     * Only an Activity context is searched; any other context, or a null key, returns null without
     * a lookup.
     */
    public static View findViewByHashId(Context context, String id) {
        if (!(context instanceof Activity) || id == null) {
            return null;
        }
        // The view id is the absolute hash of the string key, so a key whose hashCode() is -42
        // finds the view with id 42; Math.abs leaves Integer.MIN_VALUE negative, so such a key
        // maps to that negative id.
        int num = Math.abs(id.hashCode());
        return ((Activity) context).findViewById(num);
    }

    /**
     * Picks the card class from data.getIntId(); the branches below are tested in order and the
     * first equal ViewType code wins.
     */
    public static CardItem createCell(Context context, ViewItem data) {
        CardItem cell = null;
        int type = data.getIntId();
        // Page ids are routed to createSection before any ViewType comparison, so a ViewType code
        // inside 0–99 or 340–1000 never reaches its branch below; for example id 901 becomes a
        // ScrollablePage and id 100 goes on to the chain.
        if ((type >= 0 && type < 100)
                || (type >= 340 && type <= 1000)) {
            return CellHelper.createSection(context, data);
        }
        if (type == ViewType.CellOne.getCode()) {
            // The Cell and Constraint families pass the number in their type name as the third
            // argument; CellNine below passes 3, the same as CellThree, and plain Constraint
            // passes 1.
            cell = new GridCoverItemView(context, data, 1);
        } else if (type == ViewType.ConstraintOne.getCode()) {
            cell = new CoverItemView(context, data, 1);
        } else if (type == ViewType.CellTwo.getCode()) {
            cell = new GridCoverItemView(context, data, 2);
        } else if (type == ViewType.ConstraintTwo.getCode()) {
            cell = new CoverItemView(context, data, 2);
        } else if (type == ViewType.CellThree.getCode()) {
            cell = new GridCoverItemView(context, data, 3);
        } else if (type == ViewType.ConstraintThree.getCode()) {
            cell = new CoverItemView(context, data, 3);
        } else if (type == ViewType.CellFour.getCode()) {
            cell = new GridCoverItemView(context, data, 4);
        } else if (type == ViewType.ConstraintFour.getCode()) {
            cell = new CoverItemView(context, data, 4);
        } else if (type == ViewType.CellFive.getCode()) {
            cell = new GridCoverItemView(context, data, 5);
        } else if (type == ViewType.ConstraintFive.getCode()) {
            cell = new CoverItemView(context, data, 5);
        } else if (type == ViewType.CellSix.getCode()) {
            cell = new GridCoverItemView(context, data, 6);
        } else if (type == ViewType.ConstraintSix.getCode()) {
            cell = new CoverItemView(context, data, 6);
        } else if (type == ViewType.CellNine.getCode()) {
            cell = new GridCoverItemView(context, data, 3);
        } else if (type == ViewType.Header.getCode()) {
            cell = new CoverCard(context, data);
        } else if (type == ViewType.Desc.getCode()) {
            // ExpandableText, DynamicCellView and DetailCellView are built from the context alone,
            // so this method hands them none of the ViewItem's data.
            cell = new ExpandableText(context);
        } else if (type == ViewType.Photo.getCode()) {
            cell = new DraggableImage(context, data);
        } else if (type == ViewType.FlatSectionTitle.getCode()) {
            cell = new TitleCell(context, data);
        } else if (type == ViewType.Empty.getCode()) {
            cell = new TextCellView(context, data);
        } else if (type == ViewType.Weibo.getCode()) {
            cell = new DynamicCellView(context);
        } else if (type == ViewType.WeiboDetail.getCode()) {
            cell = new DetailCellView(context);
        } else if (type == ViewType.Comment.getCode()) {
            cell = new FeedItemView(context, data);
        } else if (type == ViewType.View.getCode()) {
            cell = new CellView(context, data);
        } else if (type == ViewType.Text.getCode()) {
            cell = new HtmlTextView(context, data);
        } else if (type == ViewType.Image.getCode()) {
            cell = new TemplateImageView(context, data);
        } else if (type == ViewType.Progress.getCode()) {
            cell = new HeaderCard(context, data);
        } else if (type == ViewType.Button.getCode()) {
            cell = new TextButton(context, data);
        } else if (type == ViewType.Search.getCode()) {
            cell = new SearchBar(context, data);
        } else if (type == ViewType.HorizontalList.getCode()) {
            cell = new ListSection(context, data);
        } else if (type == ViewType.ActionBar.getCode()) {
            cell = new TopBarView(context, data);
        } else if (type == ViewType.CellSettingsSection.getCode()) {
            cell = new DividerView(context, data);
        } else if (type == ViewType.CellSettingsHeader.getCode()) {
            cell = new HeaderRowView(context, data);
        } else if (type == ViewType.CellSettingsText.getCode()) {
            cell = new TextRowView(context, data);
        } else if (type == ViewType.CellSettingsCheck.getCode()) {
            cell = new CheckRowView(context, data);
        } else if (type == ViewType.CellSettingsNotificationCheck.getCode()) {
            cell = new SwitchRowView(context, data);
        } else if (type == ViewType.CellSettingsPrivacy.getCode()) {
            cell = new PrivacyRowView(context, data);
        } else if (type == ViewType.CellSettingsInput.getCode()) {
            cell = new InputRowView(context, data);
        } else if (type == ViewType.CellSettingsDialog.getCode()) {
            cell = new DialogRowView(context, data);
        } else if (type == ViewType.CellSettingsAvatar.getCode()) {
            cell = new TitleCoverRowView(context, data);
        } else if (type == ViewType.CellSettingsSwitch.getCode()) {
            cell = new CoverSwitchItemView(context, data);
        } else if (type == ViewType.StatusBar.getCode()) {
            cell = new FullWidthItemView(context, data);
        } else if (type == ViewType.ExpandText.getCode()) {
            cell = new TextCoverView(context, data);
        } else if (type == ViewType.BottomBar.getCode()) {
            cell = new ImageRowCard(context, data);
        } else if (type == ViewType.Linear.getCode()) {
            cell = new app.feed.item.ItemListView(context, data);
        } else if (type == ViewType.Frame.getCode()) {
            cell = new ItemListView2(context, data);
        } else if (type == ViewType.FixGrid.getCode()) {
            // FixGrid passes a fixed 12 to GridCell ahead of the data.
            cell = new GridCell(context, 12, data);
        } else if (type == ViewType.SimpleLinear.getCode()) {
            cell = new CoverTextItemView(context, data);
        } else if (type == ViewType.SimpleFrame.getCode()) {
            cell = new CardView(context, data);
        } else if (type == ViewType.List.getCode()) {
            cell = new PanelSection(context, data);
        } else if (type == ViewType.File.getCode()) {
            cell = new ListItemView(context, data);
        } else if (type == ViewType.Section.getCode()) {
            cell = new CompactSection(context, data);
        } else if (type == ViewType.FlexSection.getCode()) {
            cell = new ListCell(context, data);
        } else if (type == ViewType.FlexBox.getCode()) {
            cell = new ListContainerView(context, data);
        } else if (type == ViewType.Input.getCode()) {
            cell = new TextItemView(context, data);
        } else if (type == ViewType.AutoInput.getCode()) {
            cell = new SuggestInput(context, data);
        } else if (type == ViewType.Switch.getCode()) {
            cell = new SwitchItemView(context, data);
        } else if (type == ViewType.Video.getCode()) {
            cell = new VideoPageView(context, data);
        } else if (type == ViewType.Seeker.getCode()) {
            cell = new ProgressSlider(context, data);
        } else if (type == ViewType.Banner.getCode()) {
            cell = new CarouselCard(context, data);
        } else if (type == ViewType.CheckedFrame.getCode()) {
            cell = new MarkedContentView(context, data);
        } else if (type == ViewType.CheckedLinear.getCode()) {
            cell = new MarkedTextView(context, data);
        } else if (type == ViewType.Rss.getCode()) {
            cell = new GroupCard(context, data);
        } else if (type == ViewType.VideoRss.getCode()) {
            cell = new FeedItemView2(context, data);
        } else if (type == ViewType.Attach.getCode()) {
            cell = new ImageGridView(context, data);
        } else if (type == ViewType.Spinner.getCode()) {
            cell = new DropdownSpinner(context, data);
        } else if (type == ViewType.TagFrame.getCode()) {
            cell = new ContentTagItemView(context, data);
        } else if (type == ViewType.Constraint.getCode()) {
            cell = new CoverItemView(context, data, 1);
        } else if (type == ViewType.CheckedFile.getCode()) {
            cell = new SelectableItemView(context, data);
        } else if (type == ViewType.DownloadFile.getCode()) {
            // The class is looked up by name at run time; if it is absent or its constructor
            // fails, the result is null and the fallback below supplies a placeholder.
            cell = CellHelper.createCellByClassName(context,
                    "com.raltarel.filemanager.cell.DownloadFileCell", data);
        } else if (type == ViewType.Category.getCode()) {
            cell = new SelectGroup(context, data);
        } else if (type == ViewType.Check.getCode()) {
            cell = new ItemView(context, data);
        } else if (type == ViewType.HScroll.getCode()) {
            cell = new ScrollItemsView(context, data);
        } else if (type == ViewType.FloatBar.getCode()) {
            cell = new ActionButtonsView(context, data);
        } else if (type == ViewType.Stack.getCode()) {
            cell = CellHelper.createCellByClassName(context,
                    "com.raltarel.browser.cell.StackCell2", data);
        } else {
            // An unmatched id with a title is retried as a page. createSection's default case
            // treats a dotted title as a class name, so id 5000 titled "a.b.C" loads that class,
            // while a dotless title ends as an UnknownCell. An untitled item gets CardView2 only
            // when it has content, and otherwise stays null.
            if (data.title != null) {
                return CellHelper.createSection(context, data);
            }
            if (data.hasContent()) {
                cell = new CardView2(context, data);
            }
        }
        // A null from reflection or from an unmatched id, or a CardItem that is not a View,
        // becomes a TitleCellView over an empty ViewItem, so this method never returns null.
        if (cell == null || !(cell instanceof View)) {
            cell = new TitleCellView(context, new ViewItem());
        }
        // Every returned cell, the fallback included, has onCreate() called once before the caller
        // sees it.
        cell.onCreate();
        return cell;
    }

    /**
     * Loads the class through the context's class loader and calls its public (Context, ViewItem)
     * constructor. A missing class, a missing constructor, a constructor that throws or a result
     * that is not a CardItem all end in the catch and return null. Errors such as a failed class
     * link are not caught. onCreate() is not called here; createCell does that.
     */
    public static CardItem createCellByClassName(Context context, String className, ViewItem data) {
        try {
            Class<?> cls = context.getClassLoader().loadClass(className);
            java.lang.reflect.Constructor<?> ctor = cls.getConstructor(new Class[]{
                    Context.class, ViewItem.class});
            return (CardItem) ctor.newInstance(context, data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 向上遍历 View 的父链，返回最近的父级 CardItem。
     * 若未找到则返回 null。
     */
    public static CardItem findCellAncestor(View view) {
        // The climb starts at the parent, so the view itself is never returned even when it is a
        // CardItem.
        android.view.ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent instanceof CardItem) {
                break;
            }
            parent = parent.getParent();
        }
        // After the loop the parent is either the first CardItem found or null at the top of the
        // tree, so this test only tells those apart.
        if (parent instanceof CardItem) {
            return (CardItem) parent;
        }
        return null;
    }

    /**
     * Times one createCell call under the name "createCell". The ViewGroup only supplies the
     * context, and the new cell is not added to it. If createCell throws, stop() is skipped.
     */
    public static CardItem createCellTraced(ViewGroup viewGroup, ViewItem data) {
        PerfTimer PerfTimer = new PerfTimer("createCell");
        PerfTimer.start();
        CardItem result = createCell(viewGroup.getContext(), data);
        PerfTimer.stop();
        return result;
    }

    /**
     * Returns the scene host from the given context if it's a
     * SceneActivity, otherwise null.
     */
    public static Scene getSceneNavigator(Context ctx) {
        // Returns the scene currently on top of the activity's navigation stack; any other kind of
        // context yields null.
        if (ctx instanceof com.bytedance.scene.ui.SceneActivity) {
            com.bytedance.scene.ui.SceneActivity sa = (com.bytedance.scene.ui.SceneActivity) ctx;
            return sa.getNavigationScene().getCurrentScene();
        }
        return null;
    }

    /**
     * Build the page-param JSON for a scene transition. Adds the site of the enclosing
     * page, collects transition-marked views under the given item view (anim_views,
     * share_elements), and stores the cached item JSON under {@code "cache"}.
     *
     * @param params base params to extend; may be null
     * @param view   the source view (for collecting transition names + locations + site lookup);
     *               may be null
     * @param cache  JSON of the item being opened, stored under "cache"; may be null
     * @return the given params (or a new JSONObject) with the extras merged in
     */
    public static JSONObject buildTransitionParams(JSONObject params,
                                                   View view, JSONObject cache) {
        // A non-null params object is filled in place and returned, so the caller's own object
        // gains the keys too.
        JSONObject json = params != null ? params : new JSONObject();
        if (view != null) {
            // The site is the o_id of the page context of the nearest PageView above the view,
            // PageHostView included; it is skipped if any link in that chain is null.
            PageView section = CellHelper.findSection(view);
            if (section != null && section.getPageContext() != null) {
                Site pageSite = section.getPageContext().site;
                String site = pageSite != null ? pageSite.o_id : null;
                if (site != null) {
                    try {
                        json.put("site", site);
                    } catch (Exception ignored) {
                    }
                }
            }
            // Only views that have a transition name are kept. Each one adds its name to
            // share_elements and an entry such as
            // {"name":"cover","x":0,"y":320,"width":1080,"height":600} to anim_views.
            List<View> list = SharedElementUtility.getTransitionViews(view, view);
            if (list != null && list.size() > 0) {
                JSONArray shareElements = new JSONArray();
                JSONArray animViews = new JSONArray();
                for (View child : list) {
                    if (child.getTransitionName() != null) {
                        shareElements.put(child.getTransitionName());
                        // If reading a location fails, the name is already in share_elements but
                        // gets no anim_views entry, so the two arrays can differ in length.
                        try {
                            int[] location = new int[2];
                            // These are window coordinates, as in openItemDetailWithCell;
                            // openItemDetail uses screen coordinates instead.
                            child.getLocationInWindow(location);
                            JSONObject animView = new JSONObject();
                            animView.put("name", child.getTransitionName());
                            animView.put("x", location[0]);
                            animView.put("y", location[1]);
                            animView.put("width", child.getWidth());
                            animView.put("height", child.getHeight());
                            animViews.put(animView);
                        } catch (Throwable ignored) {
                        }
                    }
                }
                try {
                    // An empty array is left out instead of being stored as [].
                    if (shareElements.length() > 0) {
                        json.put("share_elements", shareElements);
                    }
                    if (animViews.length() > 0) {
                        json.put("anim_views", animViews);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        // The cache is stored whether or not a view was given.
        if (cache != null) {
            try {
                json.put("cache", cache);
            } catch (Exception ignored) {
            }
        }
        return json;
    }

    /**
     * Opens the link without a cell, so the resolved target gets null for it.
     */
    public static boolean openScheme(Context context, String str, JSONObject params) {
        return openSchemeWithCell(context, str, params, null);
    }

    /**
     * Returns false at once for a null link, before any dialog is closed.
     */
    public static boolean openSchemeWithCell(Context context, String str, JSONObject params, CardItem cell) {
        if (str == null) {
            return false;
        }
        // A DialogScene on top is popped before the link is resolved, so the dialog closes even
        // when the link then fails to resolve or open.
        if (context instanceof com.bytedance.scene.ui.SceneActivity) {
            Scene host = ((com.bytedance.scene.ui.SceneActivity) context).getNavigationScene().getCurrentScene();
            if (host instanceof DialogScene) {
                host.getNavigationScene().pop();
            }
        }
        // Defaulting to an empty object means LinkTarget.resolve never gets null params from here.
        if (params == null) {
            params = new JSONObject();
        }
        // Returns true only when resolve yields a target and open() returns normally; any
        // Throwable from either call, errors included, gives false.
        try {
            LinkTarget resolve = LinkTarget.resolve(str, params);
            if (resolve != null) {
                resolve.open(context, cell);
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * The view must be non-null, because the final call reads its context. For paged, slideshow or
     * playlist items the enclosing card's list is sent too, so the opened page can move through
     * siblings.
     */
    public static boolean openItemDetail(Panel item, View view) {
        String site = null;
        PageView section = findSection(view);
        if (section != null && section.getPageContext() != null) {
            Site pageSite = section.getPageContext().site;
            site = pageSite != null ? pageSite.o_id : null;
        }
        JSONObject params = new JSONObject();
        // One try block covers all the puts, so if item.toJson() throws, the list extras are
        // skipped as well, while a site put before it stays.
        try {
            if (site != null) {
                params.put("site", site);
            }
            params.put("cache", item.toJson());
            if (item.isPaged() || item.isSlideshow() || item.isPlaylist()) {
                // The enclosing card is the nearest CardItem above the view. Its whole items list
                // goes under "extra", and "pos" is the item's equals-based index, so the third
                // item gives 2. If the item is not in the list, "pos" is left out but "extra" is
                // still sent.
                CardItem parentCell = findCellAncestor(view);
                if (parentCell != null) {
                    FeedItem feed = parentCell.getData();
                    if (feed != null && feed.items != null) {
                        List list = feed.items;
                        params.put("extra", DataStore.toJson(list));
                        int pos = list.indexOf(item);
                        if (pos >= 0) {
                            params.put("pos", pos);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        if (view != null) {
            List<View> transitionViews = SharedElementUtility.getTransitionViews(view, view);
            if (transitionViews != null && transitionViews.size() > 0) {
                JSONArray shareElements = new JSONArray();
                JSONArray animViews = new JSONArray();
                Iterator<View> iterator = transitionViews.iterator();
                while (iterator.hasNext()) {
                    View child = iterator.next();
                    if (child.getTransitionName() == null) {
                        continue;
                    }
                    shareElements.put(child.getTransitionName());
                    try {
                        int[] location = new int[2];
                        // These are screen coordinates, unlike the window coordinates used by
                        // buildTransitionParams and openItemDetailWithCell; the two differ by the
                        // window's offset on the screen.
                        child.getLocationOnScreen(location);
                        JSONObject animView = new JSONObject();
                        animView.put("name", child.getTransitionName());
                        animView.put("x", location[0]);
                        animView.put("y", location[1]);
                        animView.put("width", child.getWidth());
                        animView.put("height", child.getHeight());
                        animViews.put(animView);
                    } catch (Throwable ignored) {
                    }
                }
                try {
                    if (shareElements.length() > 0) {
                        params.put("share_elements", shareElements);
                    }
                    if (animViews.length() > 0) {
                        params.put("anim_views", animViews);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        // When the view itself is a card it is handed to the link as the cell, otherwise null. The
        // click URL is preferred, with getUrl() as the fallback; if both are null,
        // openSchemeWithCell returns false.
        if (view instanceof CardItem) {
            String clickUrl = item.getClickUrl();
            return openSchemeWithCell(view.getContext(),
                    clickUrl != null ? clickUrl : item.getUrl(), params, (CardItem) view);
        }
        String clickUrl = item.getClickUrl();
        return openSchemeWithCell(view.getContext(), clickUrl != null ? clickUrl : item.getUrl(),
                params, null);
    }

    /**
     * Variant of openItemDetail that hands the given cell to the opened link. Transition
     * views are collected only when a cell is given, using window coordinates.
     */
    public static boolean openItemDetailWithCell(Panel item, View view, CardItem cell) {
        // Builds the site, cache, extra and pos params exactly as openItemDetail does, with the
        // same single try block.
        String site = null;
        PageView section = findSection(view);
        if (section != null && section.getPageContext() != null) {
            Site pageSite = section.getPageContext().site;
            site = pageSite != null ? pageSite.o_id : null;
        }
        JSONObject params = new JSONObject();
        try {
            if (site != null) {
                params.put("site", site);
            }
            params.put("cache", item.toJson());
            if (item.isPaged() || item.isSlideshow() || item.isPlaylist()) {
                CardItem parentCell = findCellAncestor(view);
                if (parentCell != null) {
                    FeedItem feed = parentCell.getData();
                    if (feed != null && feed.items != null) {
                        List list = feed.items;
                        params.put("extra", DataStore.toJson(list));
                        int pos = list.indexOf(item);
                        if (pos >= 0) {
                            params.put("pos", pos);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Transition views are collected only when a cell is given, not just a view; with a null
        // cell no share_elements or anim_views are sent, even if the view has named children.
        if (cell != null) {
            List<View> transitionViews = SharedElementUtility.getTransitionViews(view, view);
            if (transitionViews != null && transitionViews.size() > 0) {
                JSONArray shareElements = new JSONArray();
                JSONArray animViews = new JSONArray();
                Iterator<View> iterator = transitionViews.iterator();
                while (iterator.hasNext()) {
                    View child = iterator.next();
                    if (child.getTransitionName() == null) {
                        continue;
                    }
                    shareElements.put(child.getTransitionName());
                    try {
                        int[] location = new int[2];
                        child.getLocationInWindow(location);
                        JSONObject animView = new JSONObject();
                        animView.put("name", child.getTransitionName());
                        animView.put("x", location[0]);
                        animView.put("y", location[1]);
                        animView.put("width", child.getWidth());
                        animView.put("height", child.getHeight());
                        animViews.put(animView);
                    } catch (Throwable ignored) {
                    }
                }
                try {
                    if (shareElements.length() > 0) {
                        params.put("share_elements", shareElements);
                    }
                    if (animViews.length() > 0) {
                        params.put("anim_views", animViews);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        // Both branches pass the given cell, so the result is the same whether or not the view is
        // a CardItem.
        if (view instanceof CardItem) {
            String clickUrl = item.getClickUrl();
            return openSchemeWithCell(view.getContext(),
                    clickUrl != null ? clickUrl : item.getUrl(), params, cell);
        }
        String clickUrl = item.getClickUrl();
        return openSchemeWithCell(view.getContext(), clickUrl != null ? clickUrl : item.getUrl(),
                params, cell);
    }

    /**
     * 向上遍历 View 的父链，返回最近的父级 ItemListView；未找到返回 null。
     */
    public static ItemListView findContainerAncestor(View view) {
        // The climb starts at the parent, so the view itself is never returned.
        android.view.ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent instanceof ItemListView) {
                return (ItemListView) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Ids not listed below, such as 4, 14 or 100, go to the default case.
     */
    public static PageView createSection(Context context, ViewItem data) {
        PageView section = null;
        switch (data.getIntId()) {
            case 0:
                section = new PageHostView(context, data);
                break;
            case 1:
                section = new BookshelfPage(context, data);
                break;
            case 2:
            // Ids 2, 3 and 340 share PageListView, just as 5 and 11 both build BrowserPage.
            case 3:
            case 340:
                section = new PageListView(context, data);
                break;
            case 5:
                section = new BrowserPage(context, data);
                break;
            case 6:
                section = new TabPageView(context, data);
                break;
            case 7:
                section = new TopBarPage(context, data);
                break;
            case 8:
                section = new PageWeb(context, data);
                break;
            case 9:
                section = new DragPage(context, data);
                break;
            case 10:
                section = new TabPagerCell(context, data);
                break;
            case 11:
                section = new BrowserPage(context, data);
                break;
            case 12:
                section = new CommentPage(context, data);
                break;
            case 13:
                section = new SettingsPage(context, data);
                break;
            case 15:
                // The video pager is the fullest of the media pagers, which also pages a list.
                section = new PhotoBrowserView(context, data);
                break;
            case 350:
                section = new PhotoBrowserView(context, data);
                break;
            case 360:
            case 361:
                section = new ReaderView(context, data);
                break;
            case 370:
                section = new ReaderPage(context, data);
                break;
            case 801:
                section = new WebPage(context, data);
                break;
            // The inner ScrollablePage is built first and then wrapped with the same data. scrollV
            // is tested first, so when both flags are set the vertical wrap (last argument false)
            // wins. With neither flag set, the plain page is kept.
            case 901:
                section = new ScrollablePage(context, data);
                if (data.getBoolean("scrollV", false)) {
                    section = new ScrollWrapperPage(context, data, section, false);
                } else if (data.getBoolean("scrollH", false)) {
                    section = new ScrollWrapperPage(context, data, section, true);
                }
                break;
            case 902:
                section = new TemplateContainerPage(context, data);
                break;
            default:
                // A title containing a dot is taken as a fully qualified class name; a null or
                // dotless title leaves the section null.
                String clsName = data.title != null && data.title.contains(".") ? data.title : null;
                if (clsName != null) {
                    section = CellHelper.createSectionByClassName(context, clsName, data);
                    // Pages built by name get the same scroll wrapping as id 901 when they are
                    // ScrollablePages.
                    if (section instanceof ScrollablePage) {
                        if (data.getBoolean("scrollV", false)) {
                            section = new ScrollWrapperPage(context, data, section, false);
                        } else if (data.getBoolean("scrollH", false)) {
                            section = new ScrollWrapperPage(context, data, section, true);
                        }
                    }
                }
                break;
        }
        // As in createCell, a null or non-View result is replaced by an UnknownCell over an empty
        // ViewItem, and onCreate() runs on whatever is returned.
        if (section == null || !(section instanceof View)) {
            section = new UnknownCell(context, new ViewItem());
        }
        // onCreate() runs only on the outermost object, so an inner page wrapped above gets no
        // onCreate() call from this method.
        section.onCreate();
        return section;
    }

    /**
     * Same contract as createCellByClassName, but the result must be a PageView. Any failure
     * returns null, which createSection replaces with an UnknownCell.
     */
    public static PageView createSectionByClassName(Context context, String className, ViewItem data) {
        try {
            Class<?> cls = context.getClassLoader().loadClass(className);
            java.lang.reflect.Constructor<?> ctor = cls.getConstructor(new Class[]{
                    Context.class, ViewItem.class});
            // A constructor that builds something other than a PageView fails this cast, which the
            // catch turns into null.
            return (PageView) ctor.newInstance(context, data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens a URL in the built-in page viewer by navigating to
     * appara://page.
     *
     * @param context caller context
     * @param url     the URL to display
     * @return true unless the URL is empty or could not be encoded
     */
    public static boolean openPageViewer(Context context, String url) {
        // A null or empty URL returns false without navigating.
        if (url == null || url.length() == 0) return false;
        try {
            // URLEncoder uses form encoding, so spaces become "+" and "&" and "=" are escaped,
            // keeping the whole URL a single query value.
            String encoded = java.net.URLEncoder.encode(url, "UTF-8");
            String schemeURL = "appara://page?page_name=PageViewer&url=" + encoded;
            // The result of openScheme is ignored, so true is returned once the link is
            // dispatched, even if no target was resolved.
            openScheme(context, schemeURL, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null when every PageView above the view is a PageHostView; the view itself is not
     * tested.
     */
    public static PageView findSectionAncestorExcludingEmpty(View view) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            // PageHostView ancestors, the sections built for id 0, are passed over and the climb
            // continues to the next PageView above them.
            if (parent instanceof PageView
                    && !(parent instanceof PageHostView)) {
                return (PageView) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Works like openPageViewer with page_name PageBrowser: false for a null or empty string or a
     * failed encoding, otherwise true whatever openScheme reports.
     */
    public static boolean openPageBrowser(Context context, String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        try {
            String encode = URLEncoder.encode(str, "UTF-8");
            openScheme(context, "appara://page?page_name=PageBrowser&url=" + encode, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null view gives null, so callers such as openItemDetail can pass their view straight
     * through.
     */
    public static PageView findSection(View view) {
        if (view == null) {
            return null;
        }
        ViewParent parent = view.getParent();
        // The nearest PageView ancestor wins, PageHostView included. Unlike the
        // ExcludingEmpty variant, nothing is skipped.
        while (parent != null && !(parent instanceof PageView)) {
            parent = parent.getParent();
        }
        if (parent instanceof PageView) {
            return (PageView) parent;
        }
        return null;
    }

    /**
     * 从 CardItem 取出 Panel 数据并调用 openItemDetail。
     * 非 CardItem 或无数据时返回 false。
     */
    public static boolean openCellItem(View view) {
        if (!(view instanceof CardItem)) {
            return false;
        }
        // A card with no data returns false without opening anything; otherwise openItemDetail
        // receives the view as a CardItem and passes it on as the link's cell.
        Panel data = ((CardItem) view).getData();
        if (data == null) {
            return false;
        }
        return CellHelper.openItemDetail(data, view);
    }
}
