/*
 * Hosts one PageFlipView and connects it to a PageLayout book that renders pages and tracks
 * position. The book is built only after addLayoutListener has been called and a later layout pass
 * gives the flip view a positive measured size. Until then, the forwarding methods that check book
 * do nothing. pageCallback lets the book draw into the view's two canvases, read its size and
 * request redraws. flipCallback answers the view's next and previous questions, and turns its turn
 * events into book page moves and clickListener notifications. Set loadListener and uiHandler
 * before that layout pass, because the book captures them when it is created.
 */
package app.pageflip;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.core.AppContext;
import app.netcache.asset.ScreenUtils;
import app.prefs.AppSettings;
import app.prefs.ReaderSettings;
import app.reader.layout.PageLayout;

public class PageFlipLayout extends FrameLayout {
	/**
	 * Passed to the PageLayout constructor, so assigning it after the book exists does not reach
	 * that book.
	 */
	public PageLoadListener loadListener;
	public PageClickListener clickListener;
	/**
	 * Read when the book is built and again on each invalidate request made off the main thread.
	 */
	public app.core.ObserverHandler uiHandler;
	public int orientation = 0;
	/**
	 * Written by the book through setRedrawNeeded.
	 */
	public boolean ready;
	public PageLayout book;
	public PageFlipView flipView;

	public interface PageLoadListener {
		void onLoadProgress(int cur, int total);
		void onPageLoaded(int fetched, int total);
	}

	public interface PageClickListener {		
		boolean onEdgeTouch(float x, float y);
		void onCenterClick();
		void onPrevPage();
		void onNextPage();
	}

	public PageFlipLayout(Context context) {
		super(context);
		this.orientation = getResources().getConfiguration().orientation;
		flipView = new PageFlipView(context);
		flipView.setHelper(flipCallback);
		flipView.setPageMode(AppSettings.getInstance().getPageMode());
		this.addView(flipView);
	}

	public void cancelAnimation() {
		if (book != null)
			book.nextChapter();
	}

	/**
	 * Only stores the value; nothing is laid out or redrawn again.
	 */
	public void setOrientation(int orientation) {
		if (orientation != this.orientation) {
			this.orientation = orientation;
		}
	}

	public void applyStyle(String backgroundColor, String fillColor) {
		if (book != null) {
			book.addChapter(backgroundColor, fillColor);
		}
	}

	public void applyBookStyle(String title, String content) {
		if (book != null) {
			book.insertChapterFirst(title, content);
		}
	}

	public void applyDetails(String filePath, String textColor, String currentChapter) {
		if (book != null)
			book.openBook(textColor, currentChapter);
	}

	public void addLayoutListener(String filePath, String frontColor, String chapterList, String textColor) {
		// The listener stays registered across layout passes until one of them reports a positive
		// measured size.
		flipView.addOnLayoutChangeListener(layoutListener);
	}

	public View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
		public void onLayoutChange(View v, int left, int top, int right, int bottom,
								   int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// A layout pass can report zero size, and the book reads its dimensions back through
			// pageCallback, so it waits for real ones.
			if (v.getMeasuredWidth() > 0 && v.getMeasuredHeight() > 0) {
				// Removed first so that each registration builds exactly one PageLayout, which
				// replaces any earlier book.
				flipView.removeOnLayoutChangeListener(this);
				book = new PageLayout("", "", pageCallback, loadListener);
				book.setEventSink(uiHandler);
				book.drawPageBitmap("");
			}
		}
	};

	public void completeAnimation() {
		if (book != null)
			book.prevChapter();
	}

	public void setCornerRadius(int color) {
		// Saves the value as the font size setting and gives the book its dp-to-px conversion;
		// book must already exist, since it is used without a null check.
		ReaderSettings.setFontSize(AppContext.getContext(), color);
		book.setFontSize(ScreenUtils.dp2px(color));
	}

	public void clearViews() {
		removeAllViews();
	}

	public void setMargin(int margin) {
		// Saves the value as the theme setting, then has the book rebuild its page bitmap; book
		// must already exist.
		ReaderSettings.setTheme(AppContext.getContext(), margin);
		book.initPageBitmap(true);
	}

	public PageLayout.LayoutHost pageCallback = new PageLayout.LayoutHost() {
		@Override
		public void invalidateView() {
			// A View may only be invalidated on the main thread, so other threads post through
			// uiHandler; with no handler set, the request is dropped.
			if (Looper.myLooper() == Looper.getMainLooper())
				flipView.invalidate();
			else if (uiHandler != null) {
				uiHandler.post(new Runnable() {
					public void run() {
						flipView.invalidate();
					}
				});
			}
		}

		@Override
		public int getViewWidth() {
			return flipView.getMeasuredWidth();
		}

		@Override
		public Canvas getBackCanvas() {
			// Both canvases are null before the flip view's first real size change and after it
			// detaches.
			return flipView.getAnimationCanvas();
		}

		@Override
		public void setRedrawNeeded(boolean hasContent) {
			ready = hasContent;
		}

		@Override
		public void setStatusBarColor(int color) {
			flipView.setCornerFillColor(color);
		}

		@Override
		public int getViewHeight() {
			return flipView.getMeasuredHeight();
		}

		@Override
		public Canvas getPageCanvas() {
			return flipView.getShownCanvas();
		}

		@Override
		public String onPageDrawn() {
			return null;
		}

		@Override
		public void beginUpdate() {
		}

		@Override
		public void commitUpdate() {
		}
	};

	public PageFlipView.PageFlipListener flipCallback = new PageFlipView.PageFlipListener() {
		@Override
		public boolean hasNext() {
			// With no book, both checks report no page, so the view never starts a turn before the
			// book exists.
			if (book != null)
				return book.hasNextPage();
			else
				return false;
		}

		@Override
		public boolean hasPrevious() {
			if (book != null)
				return book.hasPrevPage();
			else
				return false;
		}

		@Override
		public void onFlipBegin(Canvas destCanvas, Canvas currentCanvas) {
			// The view calls this when a forward turn starts, by drag or by tap, before the
			// animation begins.
			if (book != null)
				book.nextPage();
			if (clickListener != null)
				clickListener.onNextPage();
		}

		@Override
		public void onFlipEnd(Canvas destCanvas, Canvas currentCanvas) {
			// The view calls this when a backward turn starts, by drag or by tap, before the
			// animation begins.
			if (book != null)
				book.prevPage();
			if (clickListener != null)
				clickListener.onPrevPage();
		}

		@Override
		public void onFlipProgress(Canvas destCanvas, Canvas currentCanvas, boolean auto) {
			// The view calls this only when a released drag falls short of the threshold and the
			// turn is about to roll back.
			if (book != null)
				book.onPageChanged();
		}

		@Override
		public void onFlipCancel() {
			if (clickListener != null)
				clickListener.onCenterClick();
		}

		@Override
		public void onPageTurnEnd(boolean keepCurrent) {
			// keepCurrent is true when the animation that just ended was a rollback.
			if (book != null)
				book.notifyPageChange(keepCurrent);
		}

		@Override
		public boolean onTouchIntercept(MotionEvent e, boolean lastDown) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean isFlipEnabled() {
			// Returning false makes every center tap reach onFlipCancel and therefore
			// onCenterClick.
			return false;
		}

		@Override
		public boolean canDragAt(float x, float y) {
			// A true answer consumes the tap before the view checks its tap zones.
			if (clickListener != null)
				return clickListener.onEdgeTouch(x, y);

			return false;
		}
	};

	public PageLayout getBook() {
		return book;
	}

	public void setClickListener(PageClickListener listener) {
		clickListener = listener;
	}

	public void setLoadListener(PageLoadListener listener) {
		loadListener = listener;
	}

	public void setUIHandler(app.core.ObserverHandler handler) {
		uiHandler = handler;
	}
}
