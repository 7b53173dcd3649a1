/*
 * Shows a login screen whose background image scrolls slowly down and back up in an endless loop,
 * with a phone-number field, two third-party login buttons and an agreement checkbox. onCreate
 * posts the first downward scroll, and each scroll animator's end listener starts the other.
 * onPause, onResume and onDestroy pause, resume and tear down that pair. Tapping a login button
 * while the agreement is unchecked shakes the agreement row and pops up a hint; the show and hide
 * listeners make it grow, stay for three seconds and shrink away. A text watcher restyles the next
 * button as the number is typed, and tapping that button opens a verify route.
 */
package com.raltarel.account.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hjq.shape.layout.ShapeFrameLayout;

import app.res.ColorIds;
import app.base.res.DrawableIds;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.cell.helper.CellHelper;
import app.theme.ThemeColors;
import app.model.template.ViewItem;
import app.browser.nav.ViewPage;
import app.route.AppRouter;

public class PageLoginOld extends ViewPage {
    public View qqLoginView;
    public ScrollView scrollView;
    public View agreementLayout;
    public View agreementPopup;
    public TextView agreementText;
    public View wxLoginView;
    public CheckBox agreementCheckBox;
    public View phoneDelView;
    public EditText phoneEdit;
    public ShapeFrameLayout nextButton;
    /**
     * Built lazily on the first startScrollDown call and reused for every later down pass;
     * onDestroy cancels and nulls it only while it is running.
     */
    public ValueAnimator scrollDownAnimator;
    /**
     * Holds only the pending or running hide animation of the popup: hideAgreementPopup assigns
     * it, and showAgreementPopup cancels and clears it.
     */
    public AnimatorSet scaleAnimatorSet;
    public ValueAnimator scrollUpAnimator;
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With the box checked, taps on these two buttons take no action in this listener;
            // only the unchecked case reacts.
            if (v == qqLoginView || v == wxLoginView) {
                if (!agreementCheckBox.isChecked()) {
                    shakeAgreementLayout();
                }
            } else if (v == nextButton) {
                // Opens the verify route with type 2 whatever the phone field holds; the typed
                // number is not added as a parameter.
                AppRouter.RouteBuilder routeBuilder = new AppRouter.RouteBuilder("appara://");
                routeBuilder.setModule("page");
                routeBuilder.setPath("verify");
                routeBuilder.addParam("type", "2");
                CellHelper.openScheme(PageLoginOld.this.getContext(), routeBuilder.build(), null);
            } else if (v == phoneDelView) {
                // Clearing the field fires PhoneTextWatcher with empty text, which hides this
                // delete icon again and restores the plain button background.
                phoneEdit.setText("");
            }
        }
    };

    public PageLoginOld(Context context, ViewItem item) {
        super(context, item);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the layout is added to this page and the returned view is the
        // page itself, so the lookups below search the whole inflated tree.
        View loginView = inflater.inflate(LayoutIds.account_login, this, true);
        this.agreementLayout = loginView.findViewById(ResourceIds.llAgreement);
        this.agreementPopup = loginView.findViewById(ResourceIds.ivAgreementPopup);
        this.agreementText = loginView.findViewById(ResourceIds.tvAgreement);
        ScrollView scrollView = loginView.findViewById(ResourceIds.scrollView);
        this.scrollView = scrollView;
        ImageView imageView = scrollView.findViewById(ResourceIds.scrollImage);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // setForeground on a plain View needs API 23, so older devices show the stretched image
        // without the partly transparent dark overlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imageView.setForeground(new ColorDrawable(0x99333333));
        }
        this.qqLoginView = loginView.findViewById(ResourceIds.ivLoginQQ);
        this.wxLoginView = loginView.findViewById(ResourceIds.ivLoginWx);
        this.agreementCheckBox = loginView.findViewById(ResourceIds.cbAgreement);
        this.phoneDelView = loginView.findViewById(ResourceIds.ivPhoneDel);
        this.phoneEdit = loginView.findViewById(ResourceIds.etPhone);
        this.nextButton = loginView.findViewById(ResourceIds.flNext);
        this.phoneEdit.addTextChangedListener(new PhoneTextWatcher());
        this.nextButton.setOnClickListener(clickListener);
        this.phoneDelView.setOnClickListener(clickListener);
        this.qqLoginView.setOnClickListener(clickListener);
        this.wxLoginView.setOnClickListener(clickListener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.agreementText.setHighlightColor(getContext().getResources().getColor(ColorIds.tran));
        // Posted so the scroll range is measured after layout; read right here, both heights could
        // still be zero and the down animation would cover a range of 0.
        this.scrollView.post(new Runnable() {
            @Override
            public void run() {
                startScrollDown();
            }
        });
    }

    @Override
    public void loadUrl(String url) {

    }

    /**
     * Shared by both scroll animators: each frame moves the view to the animator's current integer
     * offset, and a null scrollView makes the frame a no-op.
     */
    public void scrollToAnimatedValue(ValueAnimator animator) {
        int value = (int) animator.getAnimatedValue();
        if (this.scrollView != null) {
            this.scrollView.scrollTo(0, (int) animator.getAnimatedValue());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are removed before cancel because cancel still delivers onAnimationEnd, which
        // would otherwise start the opposite scroll on a destroyed page.
        if (this.scrollDownAnimator != null && this.scrollDownAnimator.isRunning()) {
            this.scrollDownAnimator.removeAllListeners();
            this.scrollDownAnimator.removeAllUpdateListeners();
            this.scrollDownAnimator.cancel();
            this.scrollDownAnimator = null;
        }
        if (this.scrollUpAnimator != null && this.scrollUpAnimator.isRunning()) {
            this.scrollUpAnimator.removeAllListeners();
            this.scrollUpAnimator.removeAllUpdateListeners();
            this.scrollUpAnimator.cancel();
            this.scrollUpAnimator = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing keeps the current scroll position so onResume() can resume from there. Only
        // animators still running are paused.
        if (this.scrollDownAnimator != null && this.scrollDownAnimator.isRunning()) {
            this.scrollDownAnimator.pause();
        }
        if (this.scrollUpAnimator != null && this.scrollUpAnimator.isRunning()) {
            this.scrollUpAnimator.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only animators paused in onPause are resumed; one never started or already ended is left
        // alone.
        if (this.scrollDownAnimator != null && this.scrollDownAnimator.isPaused()) {
            this.scrollDownAnimator.resume();
        }
        if (this.scrollUpAnimator != null && this.scrollUpAnimator.isPaused()) {
            this.scrollUpAnimator.resume();
        }
    }

    public final void shakeAgreementLayout() {
        // Values 0, 30, -30 swing the row right then left; with 3 repeats in REVERSE mode it runs
        // 4 passes of 80 ms, 320 ms after a 300 ms delay, and the last reversed pass ends back at
        // 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(agreementLayout, "translationX", 0, 30, -30);

        animator.setRepeatCount(3);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration(80);
        animator.setStartDelay(300);
        animator.start();
        // Skipping the popup while it is already visible keeps repeated taps from restarting its
        // grow animation.
        if (this.agreementPopup.getVisibility() != View.VISIBLE) {
            this.showAgreementPopup();
        }
    }

    public final void showAgreementPopup() {
        // Cancelling a running hide set delivers its end callback, which sets the popup GONE;
        // PopupShowListener makes it visible again when this new set starts.
        if (this.scaleAnimatorSet != null && this.scaleAnimatorSet.isRunning()) {
            this.scaleAnimatorSet.cancel();
            this.scaleAnimatorSet = null;
        }
        // A pivot at the bottom edge makes the popup grow upward from its base; before the popup
        // is laid out getHeight is 0, which puts the pivot at the top instead.
        this.agreementPopup.setPivotY((float) this.agreementPopup.getHeight());
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(this.agreementPopup, "scaleX", 0.0f, 1.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this.agreementPopup, "scaleY", 0.0f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.setDuration(500);
        animatorSet.setStartDelay(200);
        // Unlike the hide set, this set is not stored in scaleAnimatorSet; its end listener chains
        // straight into hideAgreementPopup.
        animatorSet.addListener(new PopupShowListener());
        animatorSet.start();
    }

    public final void hideAgreementPopup() {
        // isStarted is true from start() on, including the 3000 ms delay, so a hide that is
        // already pending is not scheduled twice.
        if (this.scaleAnimatorSet != null && this.scaleAnimatorSet.isStarted()) {
            return;
        }
        this.agreementPopup.setPivotY((float) this.agreementPopup.getHeight());
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(this.agreementPopup, "scaleX", 1.0f, 0.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this.agreementPopup, "scaleY", 1.0f, 0.0f);
        this.scaleAnimatorSet = new AnimatorSet();
        this.scaleAnimatorSet.playTogether(animatorX, animatorY);
        this.scaleAnimatorSet.setDuration(500);
        // The popup stays fully shown for 3000 ms before the 500 ms shrink, after which
        // PopupHideListener sets it GONE.
        this.scaleAnimatorSet.setStartDelay(3000);
        this.scaleAnimatorSet.addListener(new PopupHideListener());
        this.scaleAnimatorSet.start();
    }

    public final void startScrollUp() {
        if (scrollUpAnimator == null) {
            // Starts at the bottom scroll offset, content height minus viewport height, e.g. 2400
            // - 800 = 1600, and returns to 0 over 20 s.
            int startValue = this.scrollView.getChildAt(0).getHeight() - this.scrollView.getHeight();
            this.scrollUpAnimator = ValueAnimator.ofInt(startValue, 0);
            this.scrollUpAnimator.setDuration(20000);
            this.scrollUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    PageLoginOld.this.scrollToAnimatedValue(animation);
                }
            });

            this.scrollUpAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Chains back into the down pass, closing the endless scroll loop.
                    PageLoginOld.this.startScrollDown();
                }
            });
        }
        if (!this.scrollUpAnimator.isRunning()) {
            this.scrollUpAnimator.start();
        }
    }

    public void startScrollDown() {
        if (this.scrollDownAnimator == null) {
            // Same range as in startScrollUp, measured only when the animator is first built;
            // later size changes do not reach the saved animator.
            int scrollY = this.scrollView.getChildAt(0).getHeight() - this.scrollView.getHeight();
            this.scrollDownAnimator = ValueAnimator.ofInt(0, scrollY);
            this.scrollDownAnimator.setDuration(20000);
            this.scrollDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    PageLoginOld.this.scrollToAnimatedValue(animation);
                }
            });
            this.scrollDownAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    // Each completed down pass starts the up pass, whose end restarts this one.
                    PageLoginOld.this.startScrollUp();
                }
            });
        }
        // This guard keeps repeated onCreate() calls from restarting a scroll midway.
        if (!this.scrollDownAnimator.isRunning()) {
            this.scrollDownAnimator.start();
        }
    }

    public class PhoneTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit and recomputes the style from the whole text, so deleting back
            // below 11 characters restores the plain background.
            if (TextUtils.isEmpty(s)) {
                PageLoginOld.this.phoneDelView.setVisibility(View.GONE);
                PageLoginOld.this.nextButton.setBackground(getResources().getDrawable(
                        DrawableIds.login_edit_bg));
            } else {
                PageLoginOld.this.phoneDelView.setVisibility(View.VISIBLE);
                // A complete 11-digit number switches the next button to the themed style
                if (s.length() >= 11) {
                    int color = ThemeColors.get("PrimaryColor");
                    // The builder calls stage the fill colour and the 80 radius, and
                    // intoBackground applies them to the button, so it has to come last.
                    PageLoginOld.this.nextButton.getShapeDrawableBuilder().setSolidColor(color);
                    PageLoginOld.this.nextButton.getShapeDrawableBuilder().setRadius(80.0f);
                    PageLoginOld.this.nextButton.getShapeDrawableBuilder().intoBackground();
                } else {
                    PageLoginOld.this.nextButton.setBackground(getResources().getDrawable(
                            DrawableIds.login_edit_bg));
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    public class PopupHideListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Runs when the hide ends normally and also when it is cancelled, so a cancelled hide
            // also leaves the popup GONE.
            View v = PageLoginOld.this.agreementPopup;
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    public class PopupShowListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            PageLoginOld.this.hideAgreementPopup();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Scale is reset to 0 before the popup is shown, so it becomes visible at zero size
            // and only grows as the scale animators run.
            PageLoginOld.this.agreementPopup.setScaleX(0.0f);
            PageLoginOld.this.agreementPopup.setScaleY(0.0f);
            PageLoginOld.this.agreementPopup.setVisibility(View.VISIBLE);
        }
    }
}
