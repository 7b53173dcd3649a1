/*
 * Shows the items of a MenuAdapter as buttons along a bottom bar and reports taps on them as menu
 * item clicks. When editMode is set, the first two items become text buttons pinned to the left
 * and right edges and any others fill the container between them; otherwise every item goes into
 * that container. Each button stores its MenuItem as its tag, and one shared click listener passes
 * that tag to actionListener. From JellyBean on, container children slide in and out vertically,
 * and the edge buttons scale in and out. setEditMode must be called before setMenuAdapter, because
 * the mode is read only while the adapter is applied.
 */
package com.raltarel.core.ui.widget;

import app.base.res.DimenIds;

import app.res.ColorIds;

import app.res2.ResourceIds;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raltarel.core.ui.Activity;

import app.menu.MenuAdapter;
import app.netcache.asset.DeviceUtils;

public class ActionBottomBarView extends RelativeLayout {
    /**
     * Receives item clicks; while it is null, taps do nothing.
     */
    public Activity.OnMenuItemClickListener actionListener;
    public Button firstButton;
    public Button secondButton;
    public LinearLayout actionContainer;
    /**
     * Replaced in setupLayoutTransition by the platform check, and every animation here is gated
     * on it.
     */
    public boolean animationEnabled = true;
    /**
     * Read only by setMenuAdapter, so changing it has no effect until the adapter is set again.
     */
    public boolean editMode;
    public View.OnClickListener itemClickListener;

    public ActionBottomBarView(Context context) {
        this(context, null);
    }

    public ActionBottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The buttons' click listener, attached in initListeners and addMenuItem.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here a tag is either a MenuItem set by setMenuAdapter or addMenuItem, or null on
                // an edge button that has not been filled yet, which the null check then ignores.
                Object tag = v.getTag();
                MenuItem item = (MenuItem) tag;
                if (actionListener != null && item != null) {
                    actionListener.onMenuItemClick(item);
                }
            }
        };
        setId(ResourceIds.actionbottombar);
        setBackgroundColor(context.getResources().getColor(ColorIds.araapp_framework_window_background));
        // initViews must run first, since setupLayoutTransition needs actionContainer and
        // initListeners needs both buttons.
        initViews();
        setupLayoutTransition();
        initListeners();
    }

    /**
     * The two edit-mode buttons at the ends and the container of the other items between them.
     */
    public final void initViews() {
        firstButton = new Button(getContext());
        firstButton.setVisibility(GONE);
        LayoutParams first = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        first.addRule(ALIGN_PARENT_LEFT);
        // The generated ids let the container's RIGHT_OF and LEFT_OF rules below refer to the two
        // buttons.
        firstButton.setId(View.generateViewId());
        addView(firstButton, first);
        secondButton = new Button(getContext());
        secondButton.setVisibility(GONE);
        LayoutParams second = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        second.addRule(ALIGN_PARENT_RIGHT);
        secondButton.setId(View.generateViewId());
        addView(secondButton, second);
        actionContainer = new LinearLayout(getContext());
        actionContainer.setGravity(Gravity.CENTER);
        LayoutParams middle = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        middle.addRule(CENTER_IN_PARENT);
        middle.addRule(RIGHT_OF, firstButton.getId());
        middle.addRule(LEFT_OF, secondButton.getId());
        addView(actionContainer, middle);
    }

    public final void setupLayoutTransition() {
        // Below JellyBean no LayoutTransition is installed and setMenuAdapter starts no scale
        // animators.
        animationEnabled = DeviceUtils.isJellyBeanOrLater();
        if (animationEnabled) {
            LayoutTransition transition = new LayoutTransition();
            configureAnimations(transition);
            actionContainer.setLayoutTransition(transition);
        }
    }

    public final void configureAnimations(LayoutTransition transition) {
        // The bar height in pixels, so a child slides up from one full bar height below its place
        // when shown and back down by the same distance when hidden.
        float height = getContext().getResources().getDimension(DimenIds.araapp_framework_action_bottom_bar_height);
        // The null target is left for the LayoutTransition to fill with the child it animates, and
        // each duration is taken from that transition's own default for the phase.
        showAnimator = ObjectAnimator.ofFloat(null, "translationY", height, 0f)
                .setDuration(transition.getDuration(LayoutTransition.APPEARING));
        hideAnimator = ObjectAnimator.ofFloat(null, "translationY", 0f, height)
                .setDuration(transition.getDuration(LayoutTransition.DISAPPEARING));
        transition.setAnimator(LayoutTransition.APPEARING, showAnimator);
        transition.setAnimator(LayoutTransition.DISAPPEARING, hideAnimator);
    }

    public ObjectAnimator showAnimator;

    public ObjectAnimator hideAnimator;

    public final void initListeners() {
        firstButton.setOnClickListener(itemClickListener);
        secondButton.setOnClickListener(itemClickListener);
    }

    public void setActionListener(Activity.OnMenuItemClickListener listener) {
        this.actionListener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Each call rebuilds the bar from scratch: both edge buttons are hidden and the container is
     * emptied before the new items are placed. A null adapter therefore leaves the bar empty.
     */
    public void setMenuAdapter(MenuAdapter adapter) {
        firstButton.setVisibility(GONE);
        if (animationEnabled) {
            ObjectAnimator objectAnimator = createScaleOutAnimator(firstButton);
            objectAnimator.start();
        }
        secondButton.setVisibility(GONE);
        if (animationEnabled) {
            ObjectAnimator objectAnimator = createScaleOutAnimator(secondButton);
            objectAnimator.start();
        }
        actionContainer.removeAllViews();;
        if (adapter != null) {
            if (editMode) {
                // With five items, item 0 fills firstButton, item 1 fills secondButton and items 2
                // to 4 go into the container. With only one item, secondButton stays hidden.
                int count = adapter.getCount();
                if (count > 0) {
                    MenuItem firstItem = adapter.getItem(0);
                    firstButton.setText(firstItem.getTitle());
                    firstButton.setTag(firstItem);
                    // A disabled item still shows, but its button cannot be clicked, so the
                    // listener never sees it.
                    firstButton.setEnabled(firstItem.isEnabled());
                    firstButton.setVisibility(VISIBLE);
                    if (animationEnabled) {
                        ObjectAnimator objectAnimator = createScaleInAnimator(firstButton);
                        objectAnimator.start();
                    }
                }
                if (count > 1) {
                    MenuItem secondItem = adapter.getItem(1);
                    secondButton.setText(secondItem.getTitle());
                    secondButton.setTag(secondItem);
                    secondButton.setEnabled(secondItem.isEnabled());
                    secondButton.setVisibility(VISIBLE);
                    if (animationEnabled) {
                        ObjectAnimator objectAnimator = createScaleInAnimator(secondButton);
                        objectAnimator.start();
                    }
                }
                if (count > 2) {
                    for (int i = 2; i < count; i++) {
                        MenuItem triItem = adapter.getItem(i);
                        addMenuItem(triItem, true);
                    }
                }
            } else {
                // Outside edit mode the edge buttons stay hidden and every item, including the
                // first two, goes into the container.
                int count = adapter.getCount();
                for (int i = 0; i < count; i++) {
                    MenuItem item = adapter.getItem(i);
                    addMenuItem(item, false);
                }
            }
        }
    }

    /**
     * One button per item, sharing the container's width; an item with an icon shows the icon.
     */
    public final void addMenuItem(MenuItem menuItem, boolean editing) {
        View button;
        // An icon takes precedence, and the title is then not shown at all.
        if (menuItem.getIcon() != null) {
            ImageButton imageButton = new ImageButton(getContext());
            imageButton.setImageDrawable(menuItem.getIcon());
            // A colour of 0 is fully transparent, which removes the ImageButton's default
            // background behind the icon.
            imageButton.setBackgroundColor(0);
            button = imageButton;
        } else {
            Button textButton = new Button(getContext());
            textButton.setText(menuItem.getTitle());
            button = textButton;
        }
        button.setTag(menuItem);
        button.setEnabled(menuItem.isEnabled());
        button.setOnClickListener(itemClickListener);
        // A width of 0 with weight 1 splits the container equally, so three items each get a third
        // of its width.
        actionContainer.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Grows the view on both axes from 0 to full size over 300 ms. The caller must start the
     * returned animator.
     */
    public final ObjectAnimator createScaleInAnimator(View button) {

        PropertyValuesHolder scaleXPropertyHolder = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder scaleYPropertyHolder = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        ObjectAnimator animX = ObjectAnimator.ofPropertyValuesHolder(button, scaleXPropertyHolder, scaleYPropertyHolder).setDuration(300);
        return animX;
    }

    /**
     * The mirror of createScaleInAnimator: it shrinks the view from full size to 0 over 300 ms,
     * and the caller must start it.
     */
    public final ObjectAnimator createScaleOutAnimator(View button) {
        PropertyValuesHolder scaleXPropertyHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
        PropertyValuesHolder scaleYPropertyHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);
        ObjectAnimator animX = ObjectAnimator.ofPropertyValuesHolder(button, scaleXPropertyHolder, scaleYPropertyHolder).setDuration(300);
        return animX;
    }
}
