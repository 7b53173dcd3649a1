/*
 * Renders a phone and password form whose labels, button text and visible rows are chosen from the
 * type and phone values passed to bind. Types 0 and 4 ask the user to set a password, 1 recovers a
 * password, 2 asks for the password, and 3 and 5 bind a phone number. The back view returns a
 * hosting ContentScene to its default scene, and the find-password link routes to this same page
 * class with type 1. A checkbox listener, attached in bind, switches the password field between
 * plain and masked text.
 */
package com.raltarel.account.component;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res2.LayoutIds;
import sdk.core.res.StringIds;
import app.res2.ResourceIds;
import app.scene.ContentScene;
import app.cell.helper.CellHelper;
import app.model.template.ViewItem;
import app.browser.nav.ViewPage;
import app.feed.Panel;
import app.route.AppRouter;
import sdk.core.util.view.AssetHelper;

import org.json.JSONObject;

public class PageLoginVerify extends ViewPage {

    public TextView labelText;
    public TextView labelDetailText;
    public Button nextButton;
    public TextView findPasswordButton;
    public CheckBox passwordCheckBox;
    public EditText phoneEdit;
    public EditText passwordEdit;
    public LinearLayout phoneLayout;
    public LinearLayout passwordLayout;
    public LinearLayout codeLayout;
    public View backView;
    /**
     * Phone number from the extra's phone key, or null when it is absent; types 0 and 4 use it to
     * prefill and lock the phone field.
     */
    public String phone;
    /**
     * Read from the extra's type key in bind, defaulting to 0, and selects which labels and rows
     * are shown.
     */
    public int loginType;
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backView) {
                // Outside a ContentScene a back tap does nothing.
                if (scene instanceof ContentScene) {
                    ((ContentScene) scene).pushDefaultScene();
                }
            } else if (view == findPasswordButton) {
                AppRouter.RouteBuilder routeBuilder = new AppRouter.RouteBuilder("page://");
                routeBuilder.setModule("page");
                // The path is this class's fully qualified name and type 1 matches the
                // find-password case in bind, so the route targets this page class in that mode.
                routeBuilder.setPath(PageLoginVerify.class.getName());
                routeBuilder.addParam("type", "1");
                CellHelper.openScheme(PageLoginVerify.this.getContext(), routeBuilder.build(), null);
            }
        }
    };

    public PageLoginVerify(Context context, ViewItem item) {
        super(context, item);
        LayoutInflater inflater = LayoutInflater.from(context);
        View loginView = inflater.inflate(LayoutIds.account_verify, this, true);
        this.findPasswordButton = loginView.findViewById(ResourceIds.btnFind);
        this.nextButton = loginView.findViewById(ResourceIds.btnNext);
        TextView codeButton = loginView.findViewById(ResourceIds.btnSendCode);
        this.passwordCheckBox = loginView.findViewById(ResourceIds.cbPassword);
        EditText codeEdit = loginView.findViewById(ResourceIds.etCode);
        this.passwordEdit = loginView.findViewById(ResourceIds.etPassword);
        this.phoneEdit = loginView.findViewById(ResourceIds.etPhone);
        this.codeLayout = loginView.findViewById(ResourceIds.llCode);
        this.passwordLayout = loginView.findViewById(ResourceIds.llPassword);
        this.phoneLayout = loginView.findViewById(ResourceIds.llPhone);
        this.labelText = loginView.findViewById(ResourceIds.tvLabel);
        this.labelDetailText = loginView.findViewById(ResourceIds.tvLabelDetail);
        this.backView = loginView.findViewById(ResourceIds.vBack);
        this.findPasswordButton.setOnClickListener(clickListener);
        this.nextButton.setOnClickListener(clickListener);
        this.backView.setOnClickListener(clickListener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AssetHelper.apply(this.backView);
    }

    @Override
    public void bind(Panel panel, int position, JSONObject extra) {
        super.bind(panel, position, extra);
        // With a null extra nothing below runs: the layout keeps its inflated defaults and the
        // visibility checkbox gets no listener.
        if (extra != null) {
            this.loginType = extra.optInt("type", 0);
            this.phone = extra.optString("phone", null);
            // Type values not listed leave labels and rows unchanged but still reach the listener
            // attachment below.
            switch (this.loginType) {
                case 0:
                case 4:
                    this.labelText.setText(getStringById(StringIds.login_set_password));
                    this.labelDetailText.setText("密码至少设置6位数");
                    // A given phone is filled in and the field disabled, so the password is set
                    // for that number only; an empty or missing phone leaves the field editable.
                    if (!TextUtils.isEmpty(this.phone)) {
                        this.phoneEdit.setText(this.phone);
                        this.phoneEdit.setEnabled(false);
                    }
                    break;

                case 1:
                    this.labelText.setText("找回密码");
                    this.labelDetailText.setText("放心吧我是不会偷看的");
                    this.nextButton.setText("确定");
                    this.findPasswordButton.setVisibility(View.GONE);
                    this.codeLayout.setVisibility(View.VISIBLE);
                    this.phoneLayout.setVisibility(View.VISIBLE);
                    this.passwordLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    this.labelText.setText("输入密码");
                    this.labelDetailText.setText("放心吧我是不会偷看的");
                    this.nextButton.setText(getStringById(StringIds.login));
                    this.findPasswordButton.setVisibility(View.VISIBLE);
                    // Type 2 hides the code and phone rows and leaves the password row as
                    // inflated.
                    this.codeLayout.setVisibility(View.GONE);
                    this.phoneLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    this.labelText.setText("绑定手机号");
                    this.labelDetailText.setText(getStringById(StringIds.login_bindphone_hint));
                    this.passwordLayout.setVisibility(View.GONE);
                    // Appends (2/2) to the label just set, so 绑定手机号 becomes 绑定手机号(2/2).
                    this.labelText.setText(this.labelText.getText().toString() + "(2/2)");
                    this.nextButton.setText(getStringById(StringIds.login_come));
                    break;
                // Type 5 changes only the detail text and hides the password row; the label and
                // button keep their layout text.
                case 5:
                    this.labelDetailText.setText(getStringById(StringIds.login_bindphone_hint));
                    this.passwordLayout.setVisibility(View.GONE);
            }
            // Each bind installs a new listener, which replaces the previous one because a
            // CompoundButton holds a single checked-change listener.
            this.passwordCheckBox.setOnCheckedChangeListener(new PasswordCheckListener(this));

        }
    }

    public final class PasswordCheckListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * The page whose password field this listener updates, passed in explicitly rather than
         * taken from the outer instance.
         */
        public final PageLoginVerify page;

        public PasswordCheckListener(PageLoginVerify page) {
            this.page = page;
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView,
                                           boolean isChecked) {
            page.onPasswordVisibilityChanged(buttonView, isChecked);
        }
    }

    public void onPasswordVisibilityChanged(CompoundButton buttonView,
                                            boolean isChecked) {
        // Checked shows the password as plain text; unchecked masks it.
        this.passwordEdit
                .setTransformationMethod((isChecked) ? HideReturnsTransformationMethod
                        .getInstance() : PasswordTransformationMethod
                        .getInstance());
        // Swapping the transformation method can move the caret, so it is put back after the last
        // character.
        this.passwordEdit.setSelection(this.passwordEdit
                .getText().length());
    }

    public String getStringById(int stringId) {
        // Resolves the id through this view's Context, so the current locale and configuration
        // apply.
        return getContext().getString(stringId);
    }
}
