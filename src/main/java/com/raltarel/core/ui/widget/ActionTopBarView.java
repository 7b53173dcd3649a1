/*
 * Builds a two-row app bar in code: a status-bar spacer strip on top, created only in immersive
 * mode, and a horizontal action row. The action row holds, left to right, a home button, a
 * divider, a close button, a weighted title area and a menu row. Every clickable element carries
 * its MenuItem or Menu as its view tag, and the two shared click listeners read that tag and
 * forward it to actionListener or to the hosting Activity. Menus given to setMenu are laid out by
 * setMenuAdapter, which folds extra items into an overflow button once menuCompactLimit is
 * exceeded. Setting a background colour switches a light or dark theme that recolours the title,
 * the text menu items and the icons.
 */
package com.raltarel.core.ui.widget;

import app.res2.ResourceIds;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.core.ui.Activity;

import app.menu.MenuAdapter;
import app.menu.MenuImpl;
import app.menu.MenuItemImpl;
import app.ui.drawable.ArrowDrawable;
import app.netcache.asset.DeviceUtils;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.ToastUtil;
import app.netcache.asset.WindowUtils;
import app.res.ColorIds;
import app.base.res.DimenIds;
import app.res.color.DrawableIds;
import app.res2.LayoutIds;

public class ActionTopBarView extends LinearLayout {
    /**
     * Maximum number of slots in the menu row; above it, the last slot becomes an overflow button.
     * It is read only when setMenuAdapter runs, so a change has no effect until the menu is set
     * again.
     */
    public int menuCompactLimit = 3;
    public LinearLayout menuLayout;
    public Activity.OnMenuItemClickListener actionListener;
    public TextView titleView;
    public View titleBarView;
    public ViewGroup customPanel;
    public IconFontTextView homeButton;
    public IconFontTextView closeButton;
    public View dividerView;
    public View statusBarView;
    public LinearLayout actionBarLayout;
    /**
     * Text colour for text menu buttons created later; 0 means keep the colour from the inflated
     * button layout.
     */
    public int menuTextColor = 0;
    /**
     * Starts true, so setLightTheme(true) before any other theme change does nothing and the
     * initial colours are the ones the builder methods set.
     */
    public boolean lightTheme = true;
    /**
     * Decides in init whether the status-bar strip is created, which is why every constructor
     * assigns it before calling init.
     */
    public boolean immersiveMode;
    public int statusBarHeight = 0;
    public int actionBarHeight = 0;
    /**
     * Shared by the home, close and title views and all plain menu buttons, each carrying its
     * MenuItem as its tag, so one handler serves them all. Clicks are dropped when no
     * actionListener is set or the tag is missing.
     */
    public View.OnClickListener itemClickListener = new OnClickListener() {
        public void onClick(View v) {
            MenuItem item = (MenuItem)v.getTag();
            if (ActionTopBarView.this.actionListener != null && item != null) {
                ActionTopBarView.this.actionListener.onMenuItemClick(item);
            }

        }
    };
    /**
     * Used by overflow buttons, whose tag is the overflow Menu rather than a MenuItem. It acts
     * only when an actionListener is set and the view's context is the framework Activity, and it
     * passes that Activity the Menu and the clicked view.
     */
    public View.OnClickListener compactMenuListener = new OnClickListener() {
        public void onClick(View v) {
            if (ActionTopBarView.this.actionListener != null) {
                Context context = v.getContext();
                if (context instanceof Activity && (v.getTag() instanceof Menu)) {
                    ((Activity)context).onMenuViewCreated((Menu)v.getTag(), v);
                }
            }

        }
    };

    public ActionTopBarView(Context context) {
        super(context, null);
        this.immersiveMode = this.shouldShowStatusBar();
        this.init(context, context.getResources().getDimensionPixelSize(DimenIds.araapp_framework_action_bar_height));
    }

    public ActionTopBarView(Context context, int actualBarHeight) {
        super(context, null);
        this.immersiveMode = this.shouldShowStatusBar();
        this.init(context, actualBarHeight);
    }

    public ActionTopBarView(Context context, int actualBarHeight, boolean immersiveMode) {
        super(context, null);
        this.immersiveMode = immersiveMode;
        this.init(context, actualBarHeight);
    }

    public ActionTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.immersiveMode = this.shouldShowStatusBar();
        this.init(context, context.getResources().getDimensionPixelSize(DimenIds.araapp_framework_action_bar_height));
    }

    /**
     * Passes true to the helper for a light theme and false otherwise. Both fallbacks go through
     * setStatusBarBackgroundColor, which does nothing unless the strip exists and is visible, and
     * a null activity skips everything.
     */
    public void applyStatusBarColor(android.app.Activity activity) {
        // Falls back to a status bar background colour when the helper returns false
        if (this.lightTheme) {
            if (activity != null && !WindowUtils.setStatusBarDarkMode(activity, true)) {
                this.setStatusBarBackgroundColor(2130706432);
            }
        } else if (activity != null && !WindowUtils.setStatusBarDarkMode(activity, false)) {
            this.setStatusBarBackgroundColor(0);
        }
    }

    /**
     * Builds the whole view tree once, adding the action row's children in display order, so
     * reordering these calls reorders the bar. The title goes after the close button and before
     * the menu row, and its weight of 1 makes it absorb the free width, pushing the menu row to
     * the right edge.
     */
    public final void init(Context context, int actualBarHeight) {
        this.actionBarHeight = actualBarHeight;
        this.setId(ResourceIds.actiontopbar);
        this.setOrientation(LinearLayout.VERTICAL);
        if (this.immersiveMode) {
            // The strip is exactly as tall as the system status bar, so the action row starts
            // where the status bar ends.
            this.statusBarHeight = ScreenUtils.getStatusBarHeight(context);
            String s = "statusBarHeight:" + this.statusBarHeight;
            this.statusBarView = new View(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.statusBarHeight);
            this.addView(this.statusBarView, layoutParams);
        }

        String s = "actionBarHeight:" + this.actionBarHeight;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.actionBarHeight);
        this.actionBarLayout = new LinearLayout(context);
        this.actionBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(this.actionBarLayout, layoutParams);
        this.addHomeButton();
        this.addDividerView();
        this.addCloseButton();
        this.setCloseVisibility(View.GONE);
        this.addTitleBar();
        this.addMenuLayout();
    }

    public final void addHomeButton() {
        this.homeButton = new IconFontTextView(this.getContext());
        this.homeButton.setIconSize(24.0F);
        this.homeButton.setTextColor(-14540254);
        this.homeButton.setText("\ue60c");
        // Home, close and title each get a MenuItemImpl built from their own fixed number and the
        // same itemClickListener, so the listener receives a different item for each control.
        MenuItemImpl item = new MenuItemImpl(88880002);
        this.homeButton.setBackgroundResource(DrawableIds.araapp_framework_topbar_item_bg);
        this.homeButton.setTag(item);
        this.homeButton.setOnClickListener(this.itemClickListener);
        // Both dimensions come from the same dimension resource, so the home button is square.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(this.getResources().getDimensionPixelSize(DimenIds.araapp_framework_action_top_bar_height), this.getResources().getDimensionPixelSize(DimenIds.araapp_framework_action_top_bar_height));
        this.homeButton.setVisibility(View.GONE);
        this.actionBarLayout.addView(this.homeButton, lparams);
    }

    public final void addCloseButton() {
        this.closeButton = new IconFontTextView(this.getContext());
        this.closeButton.setIconSize(24.0F);
        this.closeButton.setTextColor(-14540254);
        this.closeButton.setText("\ue60b");
        MenuItemImpl item = new MenuItemImpl(88880003);
        this.closeButton.setBackgroundResource(DrawableIds.araapp_framework_topbar_item_bg);
        this.closeButton.setTag(item);
        this.closeButton.setOnClickListener(this.itemClickListener);
        this.closeButton.setVisibility(View.GONE);
        this.actionBarLayout.addView(this.closeButton);
    }

    public final void addTitleBar() {
        // Passing this with attachToRoot false only inflates the layout; the view is attached to
        // the action row below with its own params.
        this.titleBarView = LayoutInflater.from(this.getContext()).inflate(LayoutIds.araapp_framework_action_bar_title_button, this, false);
        // setTitle, getTitle and setCustomView rely on both of these ids being present in the
        // inflated layout.
        this.titleView = (TextView)this.titleBarView.findViewById(ResourceIds.title_panel);
        this.customPanel = (FrameLayout)this.titleBarView.findViewById(ResourceIds.custom_panel);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lparams.weight = 1;
        MenuItemImpl item = new MenuItemImpl(88880004);
        this.titleView.setTag(item);
        this.titleView.setOnClickListener(this.itemClickListener);
        this.actionBarLayout.addView(this.titleBarView, lparams);
    }

    public final void addDividerView() {
        this.dividerView = new View(this.getContext());
        this.dividerView.setBackgroundColor(-973051709);
        // The divider is 1 dp wide and as tall as the row. It starts GONE and is toggled by
        // setDividerVisibility, which also adjusts the title margins.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ScreenUtils.dp2px(1.0F), -1);
        this.dividerView.setVisibility(8);
        this.actionBarLayout.addView(this.dividerView, lparams);
    }

    public final void addMenuLayout() {
        this.menuLayout = new LinearLayout(this.getContext());
        this.actionBarLayout.addView(this.menuLayout);
    }

    /**
     * A StateListDrawable icon is shown with no background; any other icon sits over the shared
     * item background.
     */
    public final void addIconMenuItem(MenuItem item, boolean needPadding) {
        ImageButton button = (ImageButton)LayoutInflater.from(this.getContext()).inflate(LayoutIds.araapp_framework_action_bar_icon_button, this, false);
        Drawable icon = item.getIcon();
        if (icon instanceof StateListDrawable) {
            button.setBackgroundDrawable(null);
        } else {
            button.setBackgroundResource(DrawableIds.araapp_framework_topbar_item_bg);
        }

        button.setImageDrawable(icon);
        button.setTag(item);
        button.setOnClickListener(this.itemClickListener);
        this.menuLayout.addView(button);
    }

    /**
     * Applies menuTextColor only when it is non-zero, so a colour set through
     * setTextMenuColor(int) also reaches buttons added after that call.
     */
    public final void addTextMenuItem(MenuItem item) {
        Button button = (Button)LayoutInflater.from(this.getContext()).inflate(LayoutIds.araapp_framework_action_bar_text_button, this, false);
        int textColor = this.menuTextColor;
        if (textColor != 0) {
            button.setTextColor(textColor);
        }

        button.setText(item.getTitle());
        button.setTag(item);
        button.setOnClickListener(this.itemClickListener);
        this.menuLayout.addView(button);
    }

    /**
     * Overflow buttons are tagged with the whole overflow Menu and use compactMenuListener as it
     * is at this moment, so setCompactMenuListener affects only buttons added afterwards. A null
     * icon is replaced by an ArrowDrawable tinted with the normal action-bar text colour.
     */
    public final void addOverflowButton(Drawable icon, Menu overflowMenu) {
        ImageButton button = (ImageButton)LayoutInflater.from(this.getContext()).inflate(LayoutIds.araapp_framework_action_bar_icon_button, this, false);
        if (icon == null) {
            ArrowDrawable arrowDrawable = new ArrowDrawable();
            arrowDrawable.setColor(this.getContext().getResources().getColor(ColorIds.araapp_framework_action_bar_text_color_normal));
            icon = arrowDrawable;
        }

        if (icon instanceof StateListDrawable) {
            button.setBackgroundDrawable(null);
        } else {
            button.setBackgroundResource(DrawableIds.araapp_framework_topbar_item_bg);
        }

        button.setImageDrawable(icon);
        button.setTag(overflowMenu);
        button.setOnClickListener(this.compactMenuListener);
        this.menuLayout.addView(button);
    }

    /**
     * Immersive mode is on for KitKat or later, except for one device model matched by its exact
     * Build.MODEL string, where it is always off.
     */
    public final boolean shouldShowStatusBar() {
        if ("SD4930UR".equals(Build.MODEL)) {
            return false;
        } else {
            return DeviceUtils.isKitKatOrLater();
        }
    }

    /**
     * Returns the laid-out height of the whole view, status strip included, and is 0 before the
     * first layout; getDefaultHeight computes from the configured sizes instead.
     */
    public int getActionBarHeight() {
        return this.getHeight();
    }

    public IconFontTextView getCloseButton() {
        return this.closeButton;
    }

    /**
     * For example, a 72 px status bar and a 144 px action row give 216 in immersive mode and 144
     * otherwise. If immersive mode was switched on after a construction without a strip,
     * statusBarHeight is still 0.
     */
    public int getDefaultHeight() {
        return this.immersiveMode ? this.statusBarHeight + this.actionBarHeight : this.actionBarHeight;
    }

    public IconFontTextView getHomeButton() {
        return this.homeButton;
    }

    public int getStatusBarHeight() {
        return this.statusBarHeight;
    }

    public CharSequence getTitle() {
        return this.titleView.getText();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setActionListener(Activity.OnMenuItemClickListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
    }

    /**
     * Besides painting the background, picks the light or dark theme from the colour's lightness,
     * and setLightTheme then recolours the title, the text menu items and the icon buttons.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        boolean light = ToastUtil.isLightColor(color);
        this.setLightTheme(light);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
    }

    /**
     * IconFontTextView sets this id as text, so it is treated as a string resource holding the
     * glyph.
     */
    public void setCloseButtonIcon(int resId) {
        this.closeButton.setImageResource(resId);
    }

    /**
     * The drawable becomes the close button's left compound drawable beside its glyph text; a null
     * icon throws.
     */
    public void setCloseButtonIcon(Drawable icon) {
        this.closeButton.setImageDrawable(icon);
    }

    public void setCloseButtonIconColor(int color) {
        this.closeButton.setTextColor(color);
    }

    public void setCloseButtonVisibility(int visibility) {
        this.closeButton.setVisibility(visibility);
    }

    /**
     * The disabled state is shown by halving the alpha as well as blocking clicks.
     */
    public void setCloseEnabled(boolean enabled) {
        this.closeButton.setEnabled(enabled);
        if (enabled) {
            this.closeButton.setAlpha(1.0F);
        } else {
            this.closeButton.setAlpha(0.5F);
        }

    }

    public void setCloseVisibility(int visibility) {
        this.closeButton.setVisibility(visibility);
    }

    public void setCompactMenuListener(OnClickListener l) {
        this.compactMenuListener = l;
    }

    /**
     * A null view is ignored; otherwise the plain title is hidden. A view without a parent is
     * appended to customPanel and earlier children stay as they were. A view that already has a
     * parent is shown only if it is a child of customPanel, and every other child is set
     * INVISIBLE.
     */
    public void setCustomView(View view) {
        if (view != null) {
            this.titleView.setVisibility(View.GONE);
            if (view.getParent() == null) {
                FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lparams.gravity = Gravity.CENTER_VERTICAL;
                this.customPanel.addView(view, lparams);
            } else {
                // The view is already attached: show it and hide the other custom views
                int count = this.customPanel.getChildCount();
                for(int i = 0; i < count; ++i) {
                    View child = this.customPanel.getChildAt(i);
                    if (view == child) {
                        child.setVisibility(View.VISIBLE);
                    } else {
                        child.setVisibility(View.INVISIBLE);
                    }
                }
            }

            this.customPanel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only resets the home glyph when true; false leaves the button unchanged, and its visibility
     * is controlled separately by setHomeButtonVisibility.
     */
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        if (showHomeAsUp) {
            this.homeButton.setText("\ue60c");
        }

    }

    /**
     * Shows the application icon as the home button's compound drawable; false does nothing.
     */
    public void setDisplayShowHomeEnabled(boolean showHome) {
        if (showHome) {
            Context context = this.getContext();
            PackageManager pm = context.getPackageManager();
            Drawable iconDrawable = context.getApplicationInfo().loadIcon(pm);
            this.homeButton.setImageDrawable(iconDrawable);
        }

    }

    public void setDividerColor(int color) {
        this.dividerView.setBackgroundColor(color);
    }

    /**
     * A visibility of 0 is VISIBLE. The equality check stops a repeated call from applying the
     * margin change twice. Showing the divider widens both title margins by the title padding
     * dimension, and any other change narrows them by the same amount.
     */
    public void setDividerVisibility(int visibility) {
        if (this.dividerView.getVisibility() != visibility) {
            this.dividerView.setVisibility(visibility);
            LinearLayout.LayoutParams lparams;
            int padding;
            if (visibility == 0) {
                padding = this.getContext().getResources().getDimensionPixelSize(DimenIds.araapp_framework_title_padding_left);
                lparams = (LinearLayout.LayoutParams)this.titleBarView.getLayoutParams();
                lparams.leftMargin += padding;
                lparams.rightMargin += padding;
            } else {
                padding = this.getContext().getResources().getDimensionPixelSize(DimenIds.araapp_framework_title_padding_left);
                lparams = (LinearLayout.LayoutParams)this.titleBarView.getLayoutParams();
                lparams.leftMargin -= padding;
                lparams.rightMargin -= padding;
            }

            // Weight is set to 1 again before the params are reapplied, so the title still fills
            // the remaining width.
            lparams.weight = 1;
            this.titleBarView.setLayoutParams(lparams);
        }
    }

    public void setHomeButtonEnabled(boolean enabled) {
        this.homeButton.setEnabled(enabled);
    }

    public void setHomeButtonEnabledAlpha(boolean enabled) {
        this.homeButton.setEnabled(enabled);
        if (enabled) {
            this.homeButton.setAlpha(1.0F);
        } else {
            this.homeButton.setAlpha(0.5F);
        }

    }

    public void setHomeButtonIcon(int resId) {
        this.homeButton.setImageResource(resId);
    }

    public void setHomeButtonIcon(Drawable icon) {
        this.homeButton.setImageDrawable(icon);
    }

    public void setHomeButtonIconColor(int color) {
        this.homeButton.setTextColor(color);
    }

    public void setHomeButtonVisibility(int visibility) {
        this.homeButton.setVisibility(visibility);
    }

    /**
     * Only shows or hides an existing strip. If the view was built without one, turning this on
     * changes just the flag, which getDefaultHeight then reads with statusBarHeight still 0.
     */
    public void setImmersiveMode(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
        if (this.statusBarView != null) {
            this.statusBarView.setVisibility(immersiveMode ? VISIBLE : GONE);
        }

    }

    /**
     * Runs only when the value changes. Title and text menu colours become black or white. Icon
     * colours become the normal action-bar text colour when light and white when dark.
     */
    public void setLightTheme(boolean light) {
        if (light != this.lightTheme) {
            this.lightTheme = light;
            if (light) {
                this.setTitleColor(this.getResources().getColor(ColorIds.araapp_framework_black_color));
                this.setTextMenuColor(this.getResources().getColor(ColorIds.araapp_framework_black_color));
                this.setHomeButtonIconColor(this.getResources().getColor(ColorIds.araapp_framework_action_bar_text_color_normal));
                this.setCloseButtonIconColor(this.getResources().getColor(ColorIds.araapp_framework_action_bar_text_color_normal));
            } else {
                this.setTitleColor(this.getResources().getColor(ColorIds.araapp_framework_white_color));
                this.setTextMenuColor(this.getResources().getColor(ColorIds.araapp_framework_white_color));
                this.setHomeButtonIconColor(this.getResources().getColor(ColorIds.araapp_framework_white_color));
                this.setCloseButtonIconColor(this.getResources().getColor(ColorIds.araapp_framework_white_color));
            }
        }

    }

    public void setMenu(Menu menu) {
        MenuAdapter adapter = new MenuAdapter(this.getContext(), menu);
        this.setMenuAdapter(adapter);
    }

    /**
     * Rebuilds the menu row from scratch. Above the limit, the first limit-1 items become buttons,
     * the item at index limit-1 supplies only the overflow icon, and items from index limit onward
     * are copied into a new overflow Menu. For example, with a limit of 3 and 5 items, items 0 and
     * 1 become buttons, item 2's icon is used for the overflow button (a null icon gives the
     * arrow), and items 3 and 4 go into the overflow menu. At or below the limit every item gets
     * its own button.
     */
    public void setMenuAdapter(MenuAdapter adapter) {
        this.menuLayout.removeAllViews();
        if (adapter != null) {
            int count = adapter.getCount();
            if (count > this.menuCompactLimit) {
                int i;
                for(i = 0; i < this.menuCompactLimit - 1; ++i) {
                    MenuItem item = adapter.getItem(i);
                    boolean needPadding = false;
                    if (item.getIcon() != null) {
                        this.addIconMenuItem(item, needPadding);
                    } else {
                        this.addTextMenuItem(item);
                    }
                }

                MenuItem lastItem = adapter.getItem(this.menuCompactLimit - 1);
                Drawable icon = lastItem.getIcon();
                Menu overflowMenu = new MenuImpl(this.getContext());

                for(i = this.menuCompactLimit; i < count; ++i) {
                    MenuItem item = adapter.getItem(i);
                    // Copies group, id, order, title and icon into a fresh menu item; no other
                    // item property is carried over.
                    overflowMenu.add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle()).setIcon(item.getIcon());
                }

                this.addOverflowButton(icon, overflowMenu);
            } else {
                for(int i = 0; i < count; ++i) {
                    MenuItem item = adapter.getItem(i);
                    boolean needPadding = false;
                    if (item.getIcon() != null) {
                        this.addIconMenuItem(item, needPadding);
                    } else {
                        this.addTextMenuItem(item);
                    }
                }
            }
        }

    }

    public void setMenuCompactLimit(int menuCompactLimit) {
        this.menuCompactLimit = menuCompactLimit;
    }

    /**
     * Colours only the action row, leaving the status strip and the theme untouched, and does
     * nothing while the row is not VISIBLE.
     */
    public void setRealActionBarBackgroundColor(int color) {
        if (this.actionBarLayout != null && this.actionBarLayout.getVisibility() == VISIBLE) {
            this.actionBarLayout.setBackgroundColor(color);
        }

    }

    public void setRealActionBarBackgroundResource(int resid) {
        if (this.actionBarLayout != null && this.actionBarLayout.getVisibility() == VISIBLE) {
            this.actionBarLayout.setBackgroundResource(resid);
        }

    }

    /**
     * Does nothing when there is no strip or the strip is hidden, and a colour passed while hidden
     * is not remembered.
     */
    public void setStatusBarBackgroundColor(int color) {
        if (this.statusBarView != null && this.statusBarView.getVisibility() == VISIBLE) {
            this.statusBarView.setBackgroundColor(color);
        }

    }

    public void setStatusBarBackgroundResource(int resid) {
        if (this.statusBarView != null && this.statusBarView.getVisibility() == VISIBLE) {
            this.statusBarView.setBackgroundResource(resid);
        }

    }

    public void setStatusBarVisibility(int visibility) {
        if (this.statusBarView != null) {
            this.statusBarView.setVisibility(visibility);
        }

    }

    /**
     * Stores the colour for future text buttons and recolours the Button children already in the
     * menu row; icon buttons are skipped.
     */
    public void setTextMenuColor(int color) {
        this.menuTextColor = color;
        int count = this.menuLayout.getChildCount();

        for(int i = 0; i < count; ++i) {
            View view = this.menuLayout.getChildAt(i);
            if (view instanceof Button) {
                String s = "view:" + view;
                ((Button)view).setTextColor(color);
            }
        }

    }

    /**
     * Unlike the int version, this does not store the colour list, so text buttons added by a
     * later setMenu get the stored menuTextColor or the layout default.
     */
    public void setTextMenuColor(ColorStateList color) {
        int count = this.menuLayout.getChildCount();

        for(int i = 0; i < count; ++i) {
            View view = this.menuLayout.getChildAt(i);
            if (view instanceof Button) {
                ((Button)view).setTextColor(color);
            }
        }

    }

    /**
     * Left padding is 30 px when the home button is GONE and 0 otherwise. It is computed only in
     * the setTitle methods, so changing the home button's visibility afterwards keeps the old
     * padding until the next setTitle.
     */
    public void setTitle(int resId) {
        this.titleView.setText(resId);
        if (this.homeButton.getVisibility() == GONE) {
            this.titleView.setPadding(30, 0, 0, 0);
        } else {
            this.titleView.setPadding(0, 0, 0, 0);
        }

    }

    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
        if (this.homeButton.getVisibility() == GONE) {
            this.titleView.setPadding(30, 0, 0, 0);
        } else {
            this.titleView.setPadding(0, 0, 0, 0);
        }

    }

    public void setTitleColor(int color) {
        this.titleView.setTextColor(color);
    }

    public void setTitleColor(ColorStateList colors) {
        this.titleView.setTextColor(colors);
    }

    public void setTitleEnabled(boolean enabled) {
        this.titleView.setEnabled(enabled);
    }
}
