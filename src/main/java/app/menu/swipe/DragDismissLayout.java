/*
 * Lets a single-finger vertical drag move a content view, then dismiss it or send it back.
 * onInterceptTouchEvent picks the content view, records the down point and takes over once
 * movement is mostly vertical and the content cannot scroll further that way. dispatchTouchEvent
 * then consumes the rest of the gesture, feeding the velocity tracker and translating, scaling and
 * reporting progress via moveDragContent. On release or cancel, downward distance and speed choose
 * between the listener's onExit and onMove.
 */
package app.menu.swipe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.netcache.asset.ScreenUtils;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public class DragDismissLayout extends FrameLayout {

	public View dragContentView;
	public PointF startPoint = new PointF();
	public boolean dragging = false;
	public VelocityTracker velocityTracker;
	public float downX;
	public float downY;
	public OnMoveExitListener moveExitListener;
	// Screen height in pixels; scale and alpha are measured against it, and a quarter of it is the
	// dismiss distance.
	public float threshold = ScreenUtils.getScreenHeight();
	public int touchSlop = ViewConfiguration.get(getContext())
			.getScaledTouchSlop();

	public DragDismissLayout(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Multi-touch gestures are never dragged.
		if (event.getPointerCount() > 1) {
			return super.dispatchTouchEvent(event);
		}
		if (dragContentView == null) {
			return super.dispatchTouchEvent(event);
		}
		int l = dragContentView.getLeft();
		int t = dragContentView.getTop();
		int r = dragContentView.getRight();
		int b = dragContentView.getBottom();
		if (dragging) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				trackMovement(event);
				return true;
			case MotionEvent.ACTION_MOVE:
				trackMovement(event);
				moveDragContent(event.getRawX(), event.getRawY());
				return true;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				dragging = false;
				float yVelocity = getYVelocity();
				// Velocity is in pixels per second, so a downward fling of 3000 or more exits;
				// otherwise, with a 2000-pixel screen, the finger must end more than 500 pixels
				// below the down point.
				boolean pastSwipeOutThreshold = yVelocity >= 3000
						|| (event.getRawY() - downY > (threshold / 4));
				if (pastSwipeOutThreshold) {
					if (moveExitListener != null)
						moveExitListener.onExit();
				} else {
					// The layout does not reset translation or scale itself; returning to
					// startPoint is left to the listener.
					if (moveExitListener != null)
						moveExitListener.onMove(startPoint.x, startPoint.y);
				}
				return true;
			}
			// While dragging, every other action is swallowed so children receive nothing.
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	public View getDragContentView() {
		return dragContentView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getPointerCount() > 1) {
			return super.onInterceptTouchEvent(event);
		}
		if (dragContentView == null) {
			// Tries a child with a fixed id first and falls back to the first child.
			dragContentView = findViewById(Math.abs(1272943726));
			if (dragContentView == null) {
				dragContentView = getChildAt(0);
			}
		}
		if (dragContentView == null) {
			return super.onInterceptTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startPoint.x = dragContentView.getX();
			startPoint.y = dragContentView.getY();
			downX = event.getRawX();
			downY = event.getRawY();
			return super.onInterceptTouchEvent(event);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = event.getRawY() - downY;
			float dx = event.getRawX() - downX;
			if (dy > 0) {
				// Finger moving down while the content can still scroll up leaves the gesture to
				// the child; the branch below mirrors this for upward moves.
				boolean canScrollUp = dragContentView.canScrollVertically(-1);
				if (canScrollUp) {
					return super.onInterceptTouchEvent(event);
				}
			} else if (dy < 0) {
				boolean canScrollDown = dragContentView.canScrollVertically(1);
				if (canScrollDown) {
					return super.onInterceptTouchEvent(event);
				}
			}
			// A drag starts only when vertical travel reaches the slop while horizontal stays
			// under it, so sideways swipes still reach children.
			if (Math.abs(dy) >= touchSlop && Math.abs(dx) < touchSlop) {
				dragging = true;
				return true;
			}
			return super.onInterceptTouchEvent(event);
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setDragContentView(View dragContentView) {
		this.dragContentView = dragContentView;
	}

	// onMove: 未达到退出条件，回到起始位置
	// onScale: 拖动过程中的进度值
	// onExit: 达到退出条件
	public interface OnMoveExitListener {
		void onMove(float toX, float toY);

		void onScale(float position);

		void onExit();
	}

	public void setMoveExitListener(OnMoveExitListener moveExitListener) {
		this.moveExitListener = moveExitListener;
	}

	private void setupDownScale(float factor) {
		float scale = Math.min(factor, 1f);
		scale = Math.max(scale, 0.25f);
		dragContentView.setScaleX(scale);
		dragContentView.setScaleY(scale);
	}

	private void setupUpScale(float factor) {
		float scale = Math.min(factor, 1.25f);
		scale = Math.max(scale, 1f);
		dragContentView.setScaleX(scale);
		dragContentView.setScaleY(scale);
	}

	public final float getYVelocity() {
		final VelocityTracker velocityTracker = this.velocityTracker;
		float velocityY = 0;
		if (velocityTracker != null) {
			velocityTracker.computeCurrentVelocity(1000);
			velocityY = velocityTracker.getYVelocity();
			// Clearing after the read gives the next gesture a fresh tracker; with no tracked
			// moves the result is 0.
			resetVelocityTracker();
		}
		return velocityY;
	}

	public final void moveDragContent(float toX, float toY) {
		float dx = toX - downX;
		float dy = toY - downY;
		float scale = 1;
		float alpha = 1;
		// With threshold 2000, dy 500 gives scale 0.75 and alpha 0.5, while dy -400 gives scale
		// 1.2 and alpha 1; alpha is not clamped and goes negative past half the threshold.
		if (dy > 0) {
			scale = 1 - Math.abs(dy) / threshold;
			alpha = 1 - Math.abs(dy) / (threshold / 2);
		} else if (dy < 0) {
			scale = 1 + Math.abs(dy) / threshold;
		}
		translateContent(dx, dy);
		if (dy > 0) {
			setupDownScale(scale);
		} else {
			setupUpScale(scale);
		}
		if (moveExitListener != null)
			moveExitListener.onScale(alpha);
	}

	public final void trackMovement(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	public final void resetVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.clear();
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	public final void translateContent(float dx, float dy) {
		dragContentView.setTranslationX(dx);
		dragContentView.setTranslationY(dy);
	}

}
