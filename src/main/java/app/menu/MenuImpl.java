/*
 * Keeps a minimal in-memory Menu: items are stored in the order added, looked up by id or
 * position, and counted. Every add overload resolves string resources and forwards to the
 * four-argument CharSequence version, which builds the MenuItemImpl with this menu's context.
 * Group and order arguments are not stored, and the remaining Menu operations return fixed values
 * or do nothing.
 */
package app.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;

public class MenuImpl implements Menu {
	public final Resources resources;
	public final Context context;
	/**
	 * Holds items in insertion order; several items may share one id.
	 */
	public ArrayList<MenuItemImpl> items;

	public MenuImpl(Context context) {
		this.context = context;
		this.resources = context.getResources();
		this.items = new ArrayList<MenuItemImpl>();
	}

	@Override
	public MenuItem add(int arg0) {
		// Items added by title alone all get id 0, so findItem(0) returns the first of them.
		return add(0, 0, 0, resources.getString(arg0));
	}

	@Override
	public MenuItem add(int arg0, int arg1, int arg2, int arg3) {
		return add(arg0, arg1, arg2, resources.getString(arg3));
	}

	@Override
	public MenuItem add(int arg0, int arg1, int arg2, CharSequence arg3) {
		// Only the item id argument is kept; group id and order are dropped, so the item's
		// getGroupId stays 0.
		MenuItemImpl item = new MenuItemImpl(context, arg1);
	    item.setTitle(arg3);
		items.add(item);
		return item;
	}

	@Override
	public MenuItem add(CharSequence arg0) {
		return add(0, 0, 0, arg0);
	}

	@Override
	public int addIntentOptions(int arg0, int arg1, int arg2,
			ComponentName arg3, Intent[] arg4, Intent arg5, int arg6,
			MenuItem[] arg7) {
		return 0;
	}

	@Override
	public SubMenu addSubMenu(int arg0) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(int arg0, int arg1, int arg2, int arg3) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(int arg0, int arg1, int arg2, CharSequence arg3) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(CharSequence arg0) {
		return null;
	}

	@Override
	public void clear() {
	}

	@Override
	public void close() {
	}

	@Override
	public MenuItem findItem(int arg0) {
		// Linear scan returning the first item whose id matches, or null when none does or the
		// menu is empty.
		MenuItem item = null;
		int size = size();
		for (int i = 0; i < size; i++) {
			MenuItemImpl itemImpl = items.get(i);
			if (itemImpl.getItemId() == arg0) {
				item = itemImpl;
				break;
			}
		}
		return item;
	}

	@Override
	public MenuItem getItem(int arg0) {
		// The argument is a list position, not an item id; out-of-range values make ArrayList
		// throw.
		return items.get(arg0);
	}

	@Override
	public boolean hasVisibleItems() {
		return false;
	}

	@Override
	public boolean isShortcutKey(int arg0, KeyEvent arg1) {
		return false;
	}

	@Override
	public boolean performIdentifierAction(int arg0, int arg1) {
		return false;
	}

	@Override
	public boolean performShortcut(int arg0, KeyEvent arg1, int arg2) {
		return false;
	}

	@Override
	public void removeGroup(int arg0) {
	}

	@Override
	public void removeItem(int arg0) {
	}

	@Override
	public void setGroupCheckable(int arg0, boolean arg1, boolean arg2) {
	}

	@Override
	public void setGroupEnabled(int arg0, boolean arg1) {
	}

	@Override
	public void setGroupVisible(int arg0, boolean arg1) {
	}

	@Override
	public void setQwertyMode(boolean arg0) {
	}

	@Override
	public int size() {
		return items.size();
	}
}
