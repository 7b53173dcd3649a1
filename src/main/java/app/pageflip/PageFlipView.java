/*
 * Animates page turns over two page bitmaps in response to drags and taps. It asks a
 * PageFlipListener whether a turn may happen and reports each stage to it. onSizeChanged allocates
 * the bitmaps and their canvases and rebuilds the PageAnimation chosen by pageMode, so the
 * animation always draws the current bitmaps. A drag picks a direction on its first scroll event
 * and follows the finger. On release, handleTouchEnd either commits the turn or rolls it back.
 * Taps in the outer thirds run a full turn at once. The shared Scroller moves the drag point in
 * computeScroll until it stops, and onPageTurnEnd then closes the turn.
 */
package app.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import app.curl.CoverAnimation;
import app.curl.CurlPageView;
import app.curl.PageAnimation;
import app.curl.PageAnimation.Direction;
import app.curl.SlideAnimation;
import app.curl.SlidePageView;
import app.curl.VerticalCurlAnimation;
import app.prefs.AppSettings;
import app.ui.widget.SnackbarUtils;

public class PageFlipView extends View implements GestureDetector.OnGestureListener {
	public interface PageFlipListener {
		boolean canDragAt(float x, float y);
		boolean hasNext();
		boolean hasPrevious();
		boolean isFlipEnabled();
		boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
		void onFlipBegin(Canvas destCanvas, Canvas currentCanvas);
		void onFlipCancel();
		void onFlipEnd(Canvas destCanvas, Canvas currentCanvas);
		void onFlipProgress(Canvas destCanvas, Canvas currentCanvas, boolean auto);
		void onPageTurnEnd(boolean keepCurrent);
		boolean onTouchIntercept(MotionEvent e, boolean lastDown);
	}

	/**
	 * Backs animationCanvas, while nextBitmap backs shownCanvas; both are RGB_565 at the view
	 * size.
	 */
	public Bitmap currentBitmap;
	public Canvas animationCanvas;
	public PageAnimation animation;
	/**
	 * keepShown is true after a released drag rolls back and is passed to onPageTurnEnd;
	 * ignoreNextTouch lets a center tap stop handleTouchEnd from acting on that same ACTION_UP.
	 */
	public boolean keepShown, animating, ignoreNextTouch;
	public GestureDetector gestureDetector;
	public float downX, downY;
	public int viewWidth, viewHeight;
	public PageFlipListener flipListener = null;
	public Bitmap nextBitmap;
	public Scroller scroller;
	public boolean horizontal = true;
	/**
	 * scrollStarted means the current gesture has already chosen a direction, and pageTurning
	 * means that choice started a turn; topAnimationDoing blocks all touch input.
	 */
	public boolean scrollStarted = false, pageTurning = false, topAnimationDoing;
	public Canvas shownCanvas;
	/**
	 * Replaced by width / 10 at each real size change; 100 applies only before the first one.
	 */
	public int swipeThreshold = 100;
	/**
	 * Starting at -1 means the first setPageMode call with any mode from 0 to 6 runs the switch.
	 */
	public int pageMode = -1;
	public int cornerFillColor = Color.BLACK;
	public boolean singleHandMode = false;

	public PageFlipView(Context context) {
		super(context);
		initView(context, null);
	}

	/**
	 * Example: a default of 1080 under AT_MOST 720 gives min(1080, 720) = 720, then min(720,
	 * content); EXACTLY 720 gives 720 directly.
	 */
	public final int measureSize(int defaultSize, int contentSize, int measureSpec) {
		int result = defaultSize;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);

		switch (specMode) {
		// There is no break here: AT_MOST falls through and is also capped by contentSize.
		case View.MeasureSpec.AT_MOST:
			result = Math.min(defaultSize, specSize);
		case View.MeasureSpec.UNSPECIFIED:
			result = Math.min(result, contentSize);
			break;
		case View.MeasureSpec.EXACTLY:
			result = specSize;
			break;
		}
		return result;
	}

	public void stopAnimation() {
		// Called from onDown, so a new touch finishes any running turn and reports its end before
		// the new gesture starts.
		if (scroller != null && !scroller.isFinished()) {
			scroller.abortAnimation();
			animating = false;
			invalidate();
			if (flipListener != null)
				flipListener.onPageTurnEnd(keepShown);
			// Puts the drag at the scroller's end point, where the aborted animation would have
			// stopped.
			animation.updateDrag(scroller.getFinalX(), scroller.getFinalY());
		}
	}

	public void applyPageMode(int mode, boolean force) {
		// force is used after size changes and reattach, when the bitmaps have been replaced even
		// though the mode is the same.
		if (pageMode != mode || force) {
			pageMode = mode;
			switch (mode) {
			case 0:
				animation = new CoverAnimation(currentBitmap, nextBitmap, viewWidth, viewHeight, this);
				horizontal = true;
				break;
			case 1:
				animation = new SlideAnimation(currentBitmap, nextBitmap, viewWidth, viewHeight, this);
				horizontal = true;
				break;
			case 2:
				animation = new CurlPageView(currentBitmap, nextBitmap, viewWidth, viewHeight, this);
				horizontal = true;
				break;
			case 3:
				// Mode 3 gets cornerFillColor at creation; mode 2 builds the same class without
				// it.
				animation = new CurlPageView(currentBitmap, nextBitmap, viewWidth, viewHeight, this);
				((CurlPageView) animation).setBackgroundColor(cornerFillColor);
				horizontal = true;
				break;
			case 4:
				animation = new SlidePageView(currentBitmap, nextBitmap, viewWidth, viewHeight, this);
				horizontal = false;
				break;
			case 5:
				animation = new VerticalCurlAnimation(currentBitmap, nextBitmap, viewWidth, viewHeight, this);
				horizontal = false;
				break;
			case 6:
				// The current animation is kept; it draws the bitmaps of the current size.
				if (animation != null) {
					animation.curBitmap = currentBitmap;
					animation.nextBitmap = nextBitmap;
				}
				break;
			default:
				animation = new CurlPageView(currentBitmap, nextBitmap, viewWidth, viewHeight, this);
				horizontal = true;
			}
			// Every animation shares the one scroller, which computeScroll and stopAnimation also
			// read.
			animation.setScroller(scroller);
		}
	}

	public final void initView(Context context, AttributeSet attrs) {
		if (Build.VERSION.SDK_INT < 16)
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		// The linear interpolator makes animated turns move at constant speed.
		scroller = new Scroller(context, new LinearInterpolator(), true);
		gestureDetector = new GestureDetector(context, this);
		singleHandMode = AppSettings.getInstance().isSingleHandMode();
	}

	public final void handleTouchEnd(MotionEvent event) {
		// Consumes the flag set by a center tap, so the release of that tap starts no turn.
		if (ignoreNextTouch) {
			ignoreNextTouch = false;
			return;
		}

		if (flipListener != null)
			flipListener.onTouchIntercept(event, ignoreNextTouch);
		ignoreNextTouch = false;
		float touchX = event.getX();
		float touchY = event.getY();

		// Only a gesture whose first scroll event started a turn is settled here; taps run their
		// own animation in onSingleTapUp.
		if (scrollStarted && flipListener != null && pageTurning) {
			// Distances are measured from the onDown position.
			float diffX = touchX - downX;
			float diffY = touchY - downY;

            if (animation.getDirection() == Direction.next) {      // left or up side
                animation.updateDrag(touchX, touchY);
                // Commits when the drag reaches the threshold toward the next page. At width 1080
                // the threshold is 108, so a 108 px leftward drag completes the turn. A shorter
                // drag rolls back with setCancelled(true) and keepShown true.
                if ((horizontal && diffX < 0 && -diffX >= swipeThreshold)
                		|| (!horizontal && diffY < 0 && -diffY >= swipeThreshold)) {
                    animation.setCancelled(false);
                    animation.startAnimation();
                    keepShown = false;
                    animating = true;
                } else {
                    animation.setCancelled(true);
                    // A rollback reports onFlipProgress before animating back.
                    flipListener.onFlipProgress(animationCanvas, shownCanvas, true);
                    animation.startAnimation();
                    animating = true;
                    keepShown = true;
                }
                invalidate();
            } else if (animation.getDirection() == Direction.prev) {      // right or down side
            	// A backward turn commits on a drag the other way; at width 1080, a 150 px
            	// rightward drag passes 108 and completes. Unlike the forward branch, the drag
            	// point is not moved to the release position first.
            	if ((horizontal && diffX > 0 && diffX >= swipeThreshold) 
            			|| (!horizontal && diffY > 0 && diffY >= swipeThreshold)) {
            		animation.setCancelled(false);
            		animation.startAnimation();
            		keepShown = false;
            		animating = true;
            	} else {
            		animation.setCancelled(true);
            		flipListener.onFlipProgress(animationCanvas, shownCanvas, true);
            		animation.startAnimation();
            		animating = true;
            		keepShown = true;
            	}
                invalidate();
            }
		}
	}

	public final boolean isInCenterArea(float x, float y) {
		// Zones use integer thirds: at width 1080, center is 360 < x < 720, the previous zone is x
		// <= 360 and the next zone is x >= 720, so each boundary belongs to an outer zone.
		boolean isCenter = true;
		if (horizontal) {
			if (x <= viewWidth / 3 || x >= viewWidth * 2 / 3)
				isCenter = false;
		} else {
			if (y <= viewHeight / 3 || y >= viewHeight * 2 / 3)
				isCenter = false;
		}
		return isCenter;
	}

	public final boolean isInNextArea(float x, float y) {
		if (horizontal) {
			if (x >= viewWidth * 2 / 3)
				return true;
		} else {
			if (y >= viewHeight * 2 / 3)
				return true;
		}
		return false;
	}

	public final boolean isInPrevArea(float x, float y) {
		if (horizontal) {
			if (x <= viewWidth / 3)
				return true;
		} else {
			if (y <= viewHeight / 3)
				return true;
		}
		return false;
	}

	@Override
	public void computeScroll() {
		// The frame that reaches the end still returns true, so the end check below runs for it.
		if (scroller.computeScrollOffset()) {
			float newX = scroller.getCurrX();
			float newY = scroller.getCurrY();

			// Each frame moves the drag point to the scroller's current position.
			animation.updateDrag(newX, newY);
			if (scroller.getFinalX() == newX && scroller.getFinalY() == newY) {
				animating = false;
				if (flipListener != null)
					flipListener.onPageTurnEnd(keepShown);
			}
			invalidate();
		}
	}

	public Canvas getAnimationCanvas() {
		return animationCanvas;
	}

	public Canvas getShownCanvas() {
		return shownCanvas;
	}

	@Override
	public void onDetachedFromWindow() {
		// The canvases are dropped and the bitmaps recycled; onAttachedToWindow rebuilds them when
		// the view returns.
		animationCanvas = null;
		shownCanvas = null;
		if (currentBitmap != null && !currentBitmap.isRecycled())
			currentBitmap.recycle();
		if (nextBitmap != null && !nextBitmap.isRecycled())
			nextBitmap.recycle();
		super.onDetachedFromWindow();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Bitmaps recycled at detach are rebuilt at the last known size.
		if (viewWidth > 0 && viewHeight > 0 && currentBitmap != null && currentBitmap.isRecycled()) {
			currentBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
			animationCanvas = new Canvas(currentBitmap);
			nextBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
			shownCanvas = new Canvas(nextBitmap);
			applyPageMode(pageMode, true);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Without a listener the gesture is not claimed.
		if (flipListener == null)
			return false;
		stopAnimation();
		downX = e.getX();
		downY = e.getY();
		// Resets the per-gesture state that onScroll and handleTouchEnd read.
		scrollStarted = false;
		keepShown = false;
		return true;
	}

	@Override
	public synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// While animating the moving turn is drawn; otherwise the resting page is drawn.
		if (animating)
			animation.drawPage(canvas);
		else animation.drawStatic(canvas);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A parent passing EXACTLY sets the size; otherwise the result is capped by the last known
		// size, which is 0 before the first size change.
		int viewWidth = measureSize(this.viewWidth, this.viewWidth, widthMeasureSpec);
		int viewHeight = measureSize(this.viewHeight, this.viewHeight, heightMeasureSpec);
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2,
			float distanceX, float distanceY) {

		// The listener may claim the scroll, in which case no turn is started.
		if (flipListener == null || flipListener.onScroll(event1, event2, distanceX, distanceY))
			return true;

		if (!scrollStarted) {
			if (horizontal) {
				// distanceX is the previous x minus the current x, so a value below -10 means the
				// finger moved right by more than 10 px, which turns back.
				if (distanceX < -10) {
					if (!flipListener.hasPrevious()) {
						SnackbarUtils.show(getContext(), "已经是第一页了");
						pageTurning = false;
					} else {
						animation.startDrag(event1.getX(), event1.getY());
						animation.setDirection(Direction.prev);
						animation.setCancelled(false);
						// The direction is set before the listener moves the book back.
						flipListener.onFlipEnd(animationCanvas, shownCanvas);
						pageTurning = true;
					}
				} else if (!flipListener.hasNext()) {
					SnackbarUtils.show(getContext(), "已经是最后一页了");
					pageTurning = false;
				} else {
					animation.startDrag(event1.getX(), event1.getY());            
					animation.setDirection(Direction.next);
					flipListener.onFlipBegin(animationCanvas, shownCanvas);
					animation.setCancelled(false);                            
					pageTurning = true;
				}
			} else {
				if (distanceY < -10) {
					if (!flipListener.hasPrevious()) {
						SnackbarUtils.show(getContext(), "已经是第一页了");
						pageTurning = false;
					} else {
						animation.startDrag(event1.getX(), event1.getY());
						animation.setDirection(Direction.prev);
						animation.setCancelled(false);
						flipListener.onFlipEnd(animationCanvas, shownCanvas);
						pageTurning = true;
					}
				} else if (!flipListener.hasNext()) {
					SnackbarUtils.show(getContext(), "已经是最后一页了");
					pageTurning = false;
				} else {
					animation.startDrag(event1.getX(), event1.getY());
					animation.setDirection(Direction.next);
					flipListener.onFlipBegin(animationCanvas, shownCanvas);
					animation.setCancelled(false);
					pageTurning = true;
				}
			}
			// Set even when a boundary blocked the turn, so the rest of this gesture neither
			// retries nor drags.
			scrollStarted = true;
		}
		if (scrollStarted && pageTurning) {
			// The drag point follows the finger on each later scroll event.
			animation.updateDrag(event2.getX(), event2.getY());
			keepShown = false;
			animating = true;
			invalidate();
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		if (flipListener != null) {
			// A true answer consumes the tap.
			if (flipListener.canDragAt(event.getX(), event.getY()))
				return true;

			if (isInCenterArea(event.getX(), event.getY())) {
				if (!flipListener.isFlipEnabled()) {
					ignoreNextTouch = true;
					flipListener.onFlipCancel();
				}
			} else if (isInNextArea(event.getX(), event.getY()) || singleHandMode) {
				// At the last page the tap returns without a message, unlike the previous-page
				// branch.
				if (!flipListener.hasNext()) {
					return true;
				}
				
				// 创建动画
				animation.startDrag(event.getX(), viewHeight);
				// The tap becomes a zero-length drag on the bottom edge at the tap's x, and
				// startAnimation runs the turn from there.
				animation.updateDrag(event.getX(), viewHeight);
				animation.setDirection(Direction.next);

				// The listener moves the book forward before the animation starts.
				flipListener.onFlipBegin(animationCanvas, shownCanvas);
				animation.setCancelled(false);
				animation.startAnimation();
				animating = true;
				keepShown = false;
				invalidate();
			} else if (isInPrevArea(event.getX(), event.getY())) {
				if (!flipListener.hasPrevious()) {
					SnackbarUtils.show(getContext(), "已经是第一页了");
					return true;
				}

			    // 创建动画
			    animation.startDrag(event.getX(), viewHeight);
			    // Same zero-length drag on the bottom edge, here for a backward turn.
			    animation.updateDrag(event.getX(), viewHeight);
			    animation.setDirection(Direction.prev);

			    flipListener.onFlipEnd(animationCanvas, shownCanvas);
				animation.setCancelled(false);
				animation.startAnimation();
				animating = true;
				keepShown = false;
				invalidate();
			}
		}
		return true;
	}

	@Override
	public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);

		// A zero size, or a size already applied, keeps the current bitmaps.
		if ((viewWidth == width && viewHeight == height) || width == 0 || height == 0)
			return;

		viewWidth = width;
		viewHeight = height;
		// Example: a width of 1080 gives a swipe threshold of 108 px.
		swipeThreshold = width / 10;

		Bitmap currBitmap = currentBitmap;
		Bitmap nxtBitmap = nextBitmap;

		currentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		animationCanvas = new Canvas(currentBitmap);
		// Old page content is copied at the origin, so the view shows something until the book
		// redraws.
		if (null != currBitmap && !currBitmap.isRecycled())
			animationCanvas.drawBitmap(currBitmap, 0, 0, null);
		nextBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
		shownCanvas = new Canvas(nextBitmap);
		if (null != nxtBitmap && !nxtBitmap.isRecycled())
			shownCanvas.drawBitmap(nxtBitmap, 0, 0, null);

		// The animation is rebuilt onto the new bitmaps before the old ones are recycled below,
		// since it held references to them.
		applyPageMode(pageMode, true);

		if (currBitmap != null && !currBitmap.isRecycled())
			currBitmap.recycle();
		if (nxtBitmap != null && !nxtBitmap.isRecycled())
			nxtBitmap.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While topAnimationDoing is set, the view takes no touches at all.
		if (topAnimationDoing)
			return false;
		if (gestureDetector.onTouchEvent(event)) {
			// Up and cancel reach handleTouchEnd in both branches, whether or not the detector
			// handled the event.
			if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
				handleTouchEnd(event);
			}
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			handleTouchEnd(event);
		}
		return super.onTouchEvent(event);
	}

	public void setCornerFillColor(int fillColor) {
		// Kept so that a mode 3 animation created later receives the color.
		cornerFillColor = fillColor;

		if (animation != null && animation instanceof CurlPageView)
			((CurlPageView) animation).setBackgroundColor(fillColor);
	}

	public void setHelper(PageFlipListener flipCallback) {
		flipListener = flipCallback;
	}

	public void setPageMode(int mode) {
		// Does nothing when the mode is unchanged; size-driven rebuilds go through applyPageMode
		// with force.
		applyPageMode(mode, false);
	}

	public void setSingleHandMode(boolean singleHand) {
		singleHandMode = singleHand;
	}

	public void setTopAnimationDoing(boolean topAnimationDoing) {
		this.topAnimationDoing = topAnimationDoing;
	}
}
