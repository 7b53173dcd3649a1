/*
 * Holds one menu entry's id, title, icon, intent and visible/enabled flags in public fields, read
 * through the MenuItem getters and changed by chainable setters. Items start visible and enabled
 * with group id 0. Resource-id setters resolve through the stored context and ignore ids of zero
 * or below. Title and condensed title share one field, and toString renders id and title as JSON.
 */
package app.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuItemImpl implements MenuItem {
	public int itemId;
	public int groupId;
	public CharSequence title;
	public Drawable icon;
	public boolean visible;
	public boolean enabled;
	public Intent intent;
	/**
	 * Must be non-null before setIcon(int) or setTitle(int) gets a positive id; the id-only
	 * constructor leaves it null.
	 */
	public Context context;

	public MenuItemImpl(int itemId) {
		this.itemId = itemId;
		this.visible = true;
		this.enabled = true;
	}
	
    public MenuItemImpl(Context context, int itemId) {
        this.context = context;
        this.itemId = itemId;
        this.visible = true;
        this.enabled = true;
    }
    
	@Override
	public boolean collapseActionView() {
		return false;
	}

	@Override
	public boolean expandActionView() {
		return false;
	}

	@Override
	public ActionProvider getActionProvider() {
		return null;
	}

	@Override
	public View getActionView() {
		return null;
	}

	@Override
	public char getAlphabeticShortcut() {
		return 0;
	}

	@Override
	public int getGroupId() {
		// Stays 0 unless the public field is assigned directly, since no setter writes it.
		return groupId;
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

	@Override
	public Intent getIntent() {
		return this.intent;
	}

	@Override
	public int getItemId() {
		return itemId;
	}

	@Override
	public ContextMenu.ContextMenuInfo getMenuInfo() {
		return null;
	}

	@Override
	public char getNumericShortcut() {
		return 0;
	}

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public SubMenu getSubMenu() {
		return null;
	}

	@Override
	public CharSequence getTitle() {
		return title;
	}

	@Override
	public CharSequence getTitleCondensed() {
		// Returns the same field as getTitle, because both title setters write to it.
		return title;
	}

	@Override
	public boolean hasSubMenu() {
		return false;
	}

	@Override
	public boolean isActionViewExpanded() {
		return false;
	}

	@Override
	public boolean isCheckable() {
		return false;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public boolean isVisible() {
		return this.visible;
	}

	@Override
	public MenuItem setActionProvider(ActionProvider arg0) {
		return null;
	}

	@Override
	public MenuItem setActionView(int arg0) {
		return null;
	}

	@Override
	public MenuItem setActionView(View arg0) {
		return null;
	}

	@Override
	public MenuItem setAlphabeticShortcut(char arg0) {
		return null;
	}

	@Override
	public MenuItem setCheckable(boolean arg0) {
		return null;
	}

	@Override
	public MenuItem setChecked(boolean arg0) {
		return null;
	}

	@Override
	public MenuItem setEnabled(boolean arg0) {
		this.enabled = arg0;
		return this;
	}

	@Override
	public MenuItem setIcon(int arg0) {
		// Ids of zero or below leave the current icon unchanged, yet the item is still returned
		// for chaining.
		if (arg0 > 0) {
			icon = context.getResources().getDrawable(arg0);
		}
		return this;
	}

	@Override
	public MenuItem setIcon(Drawable arg0) {
		this.icon = arg0;
		return this;
	}

	@Override
	public MenuItem setIntent(Intent arg0) {
		this.intent = arg0;
		return this;
	}

	@Override
	public MenuItem setNumericShortcut(char arg0) {
		return null;
	}

	@Override
	public MenuItem setOnActionExpandListener(OnActionExpandListener arg0) {
		return null;
	}

	@Override
	public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener arg0) {
		return null;
	}

	@Override
	public MenuItem setShortcut(char arg0, char arg1) {
		return null;
	}

	@Override
	public void setShowAsAction(int arg0) {
	}

	@Override
	public MenuItem setShowAsActionFlags(int arg0) {
		return null;
	}

	@Override
	public MenuItem setTitle(int arg0) {
		// A non-positive id is ignored and the previous title is kept.
		if (arg0 > 0) {
			title = context.getString(arg0);
		}
		return this;
	}

	@Override
	public MenuItem setTitle(CharSequence arg0) {
		this.title = arg0;
		return this;
	}

	@Override
	public MenuItem setTitleCondensed(CharSequence arg0) {
		// Overwrites the full title as well, so getTitle and getTitleCondensed always agree.
		this.title = arg0;
		return this;
	}

	@Override
	public MenuItem setVisible(boolean arg0) {
		this.visible = arg0;
		return this;
	}

	@Override
	public String toString() {
		// Produces e.g. {"id":3,"title":"Open"}; a null title leaves the key out, and a
		// JSONException keeps whatever keys were already added.
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", itemId);
			jo.put("title", title);
		} catch (JSONException e) {
		}
		return jo.toString();
	}
}
