/*
 * Deprecated page that adds nothing to TemplateContainerPage and only forwards its constructor
 * arguments.
 */
package com.raltarel.browser.component;

import android.content.Context;

import app.browser.nav.TemplateContainerPage;
import app.model.template.ViewItem;

/**
 * 首页
 */
@Deprecated
public class PageHome extends TemplateContainerPage {
	public PageHome(Context context, ViewItem model) {
		super(context, model);
	}
}
