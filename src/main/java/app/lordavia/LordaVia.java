/*
 * Draws a view a second time inside another ViewGroup's overlay and hides the real view through
 * transition visibility, so the view shows at its current on-screen place over that container.
 * addGhost finds or creates the LordaViaHolder for the target group, builds a matrix from the
 * view's parent coordinates into the target group, and counts repeated requests; removeGhost
 * lowers the count and removes the ghost at zero. The view's ghost_view tag points at its ghost
 * while the ghost is attached to a window. While attached, a pre-draw listener on the view redraws
 * the ghost each frame and ends a recorded pending transition on originalParent.
 */
package app.lordavia;

import app.res2.ResourceIds;

import android.support.v4.view.ViewCompat;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;


@SuppressLint("ViewConstructor")
public class LordaVia extends ViewGroup {

	/**
	 * The mirrored view; onDraw draws it with drawChild even though it stays in its own parent.
	 */
	public final View view;
	/**
	 * Transform set on the canvas in onDraw, mapping the view's parent content coordinates into
	 * the host group's coordinates.
	 */
	public Matrix matrix;
	/**
	 * Together with placeholder, when both are set the next pre-draw calls endViewTransition on
	 * this parent and then clears both fields.
	 */
	public ViewGroup originalParent;
	public View placeholder;

	/**
	 * Number of outstanding addGhost calls; carried over when the ghost is rebuilt in a different
	 * holder.
	 */
	public int refCount;

	public static LordaVia getGhost(View view) {
		return (LordaVia) view.getTag(ResourceIds.ghost_view);
	}

	/**
	 * If the view already has a ghost in another holder, that ghost is removed and a new one built
	 * here with the old count. For example, a ghost with count 2 in holder A, requested for B's
	 * group, becomes a new ghost in B with count 3. With a ghost already in this holder, only a
	 * passed matrix replaces the old one. The parent must be a ViewGroup because calculateMatrix
	 * casts it.
	 */
	public static LordaVia addGhost(View view, ViewGroup viewGroup, Matrix matrix) {

		if (!(view.getParent() instanceof ViewGroup)) {
			throw new IllegalArgumentException("Ghosted views must be parented by a ViewGroup");
		}
		LordaViaHolder lordaViaHolder = LordaViaHolder.getHolder(viewGroup);
		LordaVia lordaVia = getGhost(view);
		int previousRefCount = 0;
		if (lordaVia != null) {
			LordaViaHolder parent = (LordaViaHolder) lordaVia.getParent();
			if (parent != lordaViaHolder) {
				previousRefCount = lordaVia.refCount;
				parent.removeView(lordaVia);
				lordaVia = null;
			}
		}

		if (lordaVia == null) {
			// Without a caller matrix one is computed from current positions; a caller matrix is
			// stored by reference through setMatrix.
			if (matrix == null) {
				matrix = new Matrix();
				calculateMatrix(view, viewGroup, matrix);
			}

			lordaVia = new LordaVia(view);
			lordaVia.setMatrix(matrix);

			if (lordaViaHolder == null) {
				lordaViaHolder = new LordaViaHolder(viewGroup);
			} else {
				// Removing and re-adding moves the holder to the end of the host's overlay.
				lordaViaHolder.refresh();
			}
			// Holder and ghost both take the host's size; onLayout of the ghost does nothing, so
			// this size stays.
			copySize(viewGroup, lordaViaHolder);
			copySize(viewGroup, lordaVia);
			lordaViaHolder.addGhost(lordaVia);
			// Restores the carried count before the shared increment below.
			lordaVia.refCount = previousRefCount;
		} else if (matrix != null) {
			lordaVia.setMatrix(matrix);
		}
		lordaVia.refCount++;
		return lordaVia;
	}

	/**
	 * Keeps the target's left and top and sets right and bottom so its size matches the source,
	 * e.g. target at (10, 20) and a 300x400 source give bounds (10, 20, 310, 420).
	 */
	public static void copySize(View source, View target) {
		target.setLeftTopRightBottom(target.getLeft(), target.getTop(),
				target.getLeft() + source.getWidth(), target.getTop() + source.getHeight());
	}

	public static void setGhost(View view, LordaVia lordaVia) {
		view.setTag(ResourceIds.ghost_view, lordaVia);
	}

	public static void removeGhost(View view) {
		LordaVia lordaVia = getGhost(view);
		if (lordaVia != null) {
			// Pre-decrement: the ghost leaves its holder once the count reaches zero or below,
			// which can also detach the holder if it was the last child.
			if (--lordaVia.refCount <= 0) {
				LordaViaHolder lordaViaHolder = (LordaViaHolder) lordaVia.getParent();
				lordaViaHolder.removeView(lordaVia);
			}
		}
	}

	/**
	 * Starts from the parent's global transform, shifts by the parent's negative scroll so
	 * scrolled children line up, then maps into viewGroup's local space. Example: parent and group
	 * both at the global origin and parent scrolled 100 down gives a translate of -100 in y, so a
	 * child at top 150 is drawn at 50.
	 */
	public static void calculateMatrix(View view, ViewGroup viewGroup, Matrix matrix) {
		ViewGroup parent = (ViewGroup) view.getParent();
		matrix.reset();
		parent.transformMatrixToGlobal(matrix);
		matrix.preTranslate(-parent.getScrollX(), -parent.getScrollY());
		viewGroup.transformMatrixToLocal(matrix);
	}

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}

	public LordaVia(View view) {
		super(view.getContext());
		this.view = view;
		// ViewGroup skips onDraw unless this is cleared.
		setWillNotDraw(false);
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers this ghost on the view, hides the real view and invalidates its parent so it
		// redraws without it.
		setGhost(view, this);
		final ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnPreDrawListener(preDrawListener);
		view.setTransitionVisibility(View.INVISIBLE);

		if (view.getParent() != null) {
			((View) view.getParent()).invalidate();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// Reverses every step of onAttachedToWindow.
		view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
		view.setTransitionVisibility(View.VISIBLE);
		setGhost(view, null);
		if (view.getParent() != null) {
			((View) view.getParent()).invalidate();
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.enableZ();
		// Replaces the canvas transform so the view is drawn at its mapped position.
		canvas.setMatrix(matrix);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			view.setTransitionVisibility(View.VISIBLE);
		}
		view.invalidate();
		// The view is hidden again before drawChild, so it stays invisible in its own parent while
		// the ghost draws it.
		view.setTransitionVisibility(View.INVISIBLE);

		drawChild(canvas, view, getDrawingTime());
		canvas.disableZ();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Only the registered ghost touches the view: a visible ghost hides the real view and a
		// hidden or gone ghost shows it.
		if (getGhost(view) == this) {
			view.setTransitionVisibility(visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		}
	}

	public final ViewTreeObserver.OnPreDrawListener preDrawListener =
			new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Schedules a ghost redraw whenever the real view is about to draw; returning
					// true lets that draw continue.
					ViewCompat.postInvalidateOnAnimation(LordaVia.this);
					if (originalParent != null && placeholder != null) {
						// Finish the pending transition of the view on its original parent.
						originalParent.endViewTransition(placeholder);
						ViewCompat.postInvalidateOnAnimation(originalParent);
						originalParent = null;
						placeholder = null;
					}
					return true;
				}
			};

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// Do nothing as we want the size to remain exactly as it was left by copySize
	}
}
