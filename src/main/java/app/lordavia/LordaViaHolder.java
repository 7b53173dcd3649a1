/*
 * A FrameLayout in a host ViewGroup's overlay that holds LordaVia ghosts, at most one per host and
 * found through the host's ghost_view_holder tag. Ghosts are kept in the order their views draw in
 * the tree: addGhost collects the new view's ancestor chain from root to view and binary-searches
 * the children for the first ghost the new view does not draw above. When the last ghost is
 * removed the holder clears the tag, leaves the overlay and is marked detached, after which
 * refresh and adding children throw.
 */
package app.lordavia;

import app.res2.ResourceIds;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;


import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class LordaViaHolder extends FrameLayout {

	public ViewGroup host;

	public boolean attached;

	public LordaViaHolder(ViewGroup viewGroup) {
		super(viewGroup.getContext());
		// Lets ghosts draw outside the holder's bounds.
		setClipChildren(false);
		this.host = viewGroup;
		viewGroup.setTag(ResourceIds.ghost_view_holder, this);
		this.host.getOverlay().add(this);
		attached = true;
	}

	public static LordaViaHolder getHolder(ViewGroup viewGroup) {
		return (LordaViaHolder) viewGroup.getTag(ResourceIds.ghost_view_holder);
	}

	/**
	 * Assumes children are LordaVia ghosts already in drawing order; low moves past every child
	 * the new view draws above, so the result is the insert position.
	 */
	public final int findInsertIndex(ArrayList<View>ancestors) {
		int low = 0;
		int high = getChildCount() - 1;

		while (low <= high) {
			int mid = (low + high) / 2;
			LordaVia child = (LordaVia) getChildAt(mid);
			ArrayList<View>candidates = new ArrayList<View>();
			collectAncestors(child.view, candidates);
			if (isOrderConsistent(ancestors, candidates)) {
				low = mid + 1;
			} else {
				high = mid - 1;
			}
			candidates.clear();
		}
		return low;
	}

	/**
	 * Recursion adds the topmost ViewGroup ancestor first and the view last; it stops at the first
	 * parent that is not a ViewGroup.
	 */
	public static void collectAncestors(View view, ArrayList<View> parents) {
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			collectAncestors((View) parent, parents);
		}
		parents.add(view);
	}

	/**
	 * Returns true when the first view should draw above the second. Different roots count as
	 * above; if one chain is a prefix of the other, an ancestor goes below its descendant, e.g.
	 * [root, R] against [root, R, A] gives false.
	 */
	public static boolean isOrderConsistent(ArrayList<View> list1, ArrayList<View> list2) {
		if (list1.isEmpty() || list2.isEmpty()) {
			return true;
		}
		if (list1.get(0) != list2.get(0)) {
			return true;
		}

		int minCount = Math.min(list1.size(), list2.size());
		// skip root level
		for (int i = 1; i < minCount; i++) {
			View view1 = list1.get(i);
			View view2 = list2.get(i);
			if (view1 != view2) {
				// Both views sit at the same depth under equal prefixes, so they share a parent,
				// as isBelow requires.
				return isBelow(view1, view2);
			}
		}

		// list1: [root, R]
		// list2: [root, R, A]
		if (list2.size() != minCount) {
			return false;
		}

		return true;
	}

	/**
	 * Despite the name, returns true when view1 draws above view2: a higher Z wins, otherwise
	 * whichever comes later in the parent's drawing order, and true if neither is found.
	 */
	public static boolean isBelow(View view1, View view2) {
		ViewGroup parent = (ViewGroup) view1.getParent();
		int childCount = parent.getChildCount();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view1.getZ() != view2.getZ()) {
			return view1.getZ() > view2.getZ();
		}

		for (int i = 0; i < childCount; i++) {
			int childIndex = parent.getChildDrawingOrder(i);
			View child = parent.getChildAt(childIndex);
			if (child == view1) {
				return false;
			} else if (child == view2) {
				return true;
			}
		}

		return true;
	}

	public void refresh() {
		if (!attached) {
			throw new IllegalStateException("This LordaViaHolder is detached!");
		}
		host.getOverlay().remove(this);
		host.getOverlay().add(this);
	}

	@Override
	public void onViewAdded(View child) {
		if (!attached) {
			throw new IllegalStateException("This LordaViaHolder is detached!");
		}
		super.onViewAdded(child);
	}

	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
		// Accepts a count of one whose only child is the one being removed as well as zero, so the
		// check holds whether or not that child is still counted here.
		if ((getChildCount() == 1 && getChildAt(0) == child) || getChildCount() == 0) {
			//  This ViewGroupOverlay is empty, time to remove it
			host.setTag(ResourceIds.ghost_view_holder, null);
			host.getOverlay().remove(this);
			attached = false;
		}
	}

	public void addGhost(LordaVia lordaVia) {
		ArrayList<View> ancestors = new ArrayList<View>();
		collectAncestors(lordaVia.view, ancestors);

		int insertIndex = findInsertIndex(ancestors);
		// Falls back to appending when the index is past the last child.
		if (insertIndex >= 0 && insertIndex < getChildCount()) {
			addView(lordaVia, insertIndex);
		} else {
			addView(lordaVia);
		}
	}
}
