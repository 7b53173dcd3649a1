/*
 * Shows a list of feed cards in a zoomable RecyclerView, lays them out as a linear list, a grid or
 * a staggered grid, and passes scroll, paging, click and lifecycle events on to listeners. The
 * constructors choose the layout manager and spacing decoration, then attach an ItemAdapter that
 * holds the FeedItem list and creates cards through a CardFactory or CellHelper. Paged loading
 * runs in a loop: notifyLoadMore sets the loading flag and asks the load listener for more, the
 * caller feeds results back through loadItems and onPageLoaded, and that clears the flag and
 * records the page number. The empty and progress states work by swapping the whole adapter list
 * for a single placeholder Panel.
 */
package app.cell.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;

import app.common.JsonBundleUtils;
import app.common.PerfTimer;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.item.GridCoverItemView;
import app.feed.item.VideoPageView;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.ui.widget2.ZoomLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view is its own RecyclerView, since ZoomLayout is assigned to a RecyclerView reference in
 * initLayout. Every list change is routed through the inner adapter. Every FeedItem stored here
 * must be a Panel, because both binding and view-type lookup cast to Panel.
 */
public class ItemListView extends ZoomLayout {

	private View customInfoView;
	
	/**
	 * Cached by setBackgroundColor so that getBackgroundColor can return it, because the platform
	 * View offers no getter for a plain color background.
	 */
	private int backgroundColor = Color.WHITE;
	
	private PagerSnapHelper snapHelper;
	private RecyclerView recyclerView;
	private RecyclerView.OnScrollListener scrollListener;	
	/**
	 * Guards against duplicate load requests. It is set by notifyLoadMore and cleared only by
	 * onPageLoaded with a non-empty page, finishLoading or reloadPage.
	 */
	private boolean loading;	
	private ItemAdapter adapter;
	private CardEventListener loadListener;
	/**
	 * Coordinates of the most recent touch event seen by the item touch listener, in this view's
	 * own pixels. Click handlers can read them later through getTouchX and getTouchY.
	 */
	private int touchX, touchY;
	/**
	 * Page number last reported through onPageLoaded. It is passed to the load listener on the
	 * next notifyLoadMore, and reloadPage resets it to 0.
	 */
	private int currentPage = 0;
	
	private ItemEventListener pageListener;
	private CardFactory itemCreateListener;
	private OnClickListener itemClickListener;
	/**
	 * When true, the item click listener replaces any click listener a card set for itself. When
	 * false, only cards without their own click listener receive it.
	 */
	private boolean clickWhenEditing;
	private OnLongClickListener itemLongClickListener;
	/**
	 * Placeholder panels created lazily. They are shown as the only list entry while the list is
	 * empty or loading, and their template ids select the Empty and Progress view types.
	 */
	private Panel emptyInfo, progressInfo;
	/**
	 * True while the adapter list holds only the empty placeholder. Adding or inserting items
	 * first clears the placeholder when this is set.
	 */
	private boolean showingEmpty = false;
	private boolean showingProgress = false;
	/**
	 * Set only by initLayout in staggered mode. onCreateViewHolder uses it to decide whether new
	 * cards need full-span staggered layout params.
	 */
	private boolean staggered = false;

	/**
	 * Cell descriptions keyed by ViewItem.getIntId(). onCreateViewHolder looks them up by view
	 * type, which is the item's template id, so a registered id must match the template id it is
	 * meant to describe.
	 */
	private HashMap<Integer, ViewItem> cellTypeMap = new HashMap<Integer, ViewItem>();
	
    /**
     * Single-column list with spacing -1. Because initLayout adds a linear decoration only for
     * spacing of 0 or more, this list starts with no spacing decoration.
     */
    public ItemListView(Context context, int orientation) {
		super(context);
        this.initLayout(context, orientation, 1, -1, false, false);
	}    
    
    /**
     * Non-staggered list. A spanCount of 1 gives a linear list, and any other value gives a
     * GridLayoutManager with grid spacing.
     */
    public ItemListView(Context context, int orientation, int spanCount, int spacing, boolean includeEdge) {
		super(context);
        this.initLayout(context, orientation, spanCount, spacing, includeEdge, false);
	}    
    
    public ItemListView(Context context, int orientation, int spanCount, int spacing, boolean includeEdge, boolean staggered) {
		super(context);
        this.initLayout(context, orientation, spanCount, spacing, includeEdge, staggered);
	}    
    
    /**
     * Creates the scroll listener once and registers it with the view. It reports every
     * scroll-state change and every scroll delta to the page listener, plus the last visible
     * position when scrolling settles. The listener reads pageListener on each event, so a later
     * change of page listener takes effect without rebuilding it.
     */
    private void setupScrollListener() {
    	if(scrollListener == null) {
    		scrollListener = new RecyclerView.OnScrollListener() {
    			// Last position reported through onItemChanged. It starts at -1, so the first
    			// settled scroll always reports.
    			int lastPosition = -1;
    			@Override
    			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    				if(pageListener != null) {
    					pageListener.onItemRemoved(ItemListView.this, newState);
    				}    				
    				// 0: scrolling stopped
    				if (newState == 0) {
    					// Repeated stops on the same last visible item are reported only once. For
    					// example, settling at position 5 twice in a row calls onItemChanged a
    					// single time.
    					int position = findLastVisiblePosition();
    					if(pageListener != null) {
    						if(lastPosition != position) {
    							lastPosition = position;
    							pageListener.onItemChanged(recyclerView, position);
    						}
    					}
    				}
    			}
    			
    			@Override
    			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    				recyclerView.getScrollState();
    				    if(pageListener != null) {
    				      pageListener.onItemMoved(ItemListView.this, dx, dy);
    				    }				
    			}
    		};
    	}
        addOnScrollListener(scrollListener);    	
    }
    
    /**
     * Returns the first visible adapter position for the linear and grid managers. For a staggered
     * grid it asks each span for its first visible position and returns the largest of those
     * values.
     */
    public int findFirstVisiblePosition() {
  		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
  		if (layoutManager instanceof LinearLayoutManager) {
  			return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
  		} else if (layoutManager instanceof GridLayoutManager) {
  			return ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
  		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
  			// The array needs one slot per span, because findFirstVisibleItemPositions writes one
  			// position into each span's slot.
  			StaggeredGridLayoutManager colStggeredLayoutManager = (StaggeredGridLayoutManager) layoutManager;
  			int[] lastCompletelyVisibleItemPositions = new int[colStggeredLayoutManager
  					.getSpanCount()];
  			colStggeredLayoutManager
  					.findFirstVisibleItemPositions(lastCompletelyVisibleItemPositions);
  			int maxSize = maxValue(lastCompletelyVisibleItemPositions);
  			return maxSize;
  		}
  		// Any layout manager that is not linear or staggered ends up here, including one set later
  		// through setLayoutManager.
  		throw new RuntimeException("Unsupported LayoutManager used");
  	}
  	
    /**
     * Returns the last visible adapter position, in the same way as findFirstVisiblePosition. For
     * a staggered grid it is the largest of the per-span last visible positions. The scroll
     * listener uses it to report where scrolling stopped.
     */
    public int findLastVisiblePosition() {  
  		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
  		if (layoutManager instanceof LinearLayoutManager) {
  			return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
  		} else if (layoutManager instanceof GridLayoutManager) {
  			return ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
  		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
  			StaggeredGridLayoutManager colStggeredLayoutManager = (StaggeredGridLayoutManager) layoutManager;
  			int[] lastCompletelyVisibleItemPositions = new int[colStggeredLayoutManager
  					.getSpanCount()];
  			colStggeredLayoutManager
  					.findLastVisibleItemPositions(lastCompletelyVisibleItemPositions);
  			int maxSize = maxValue(lastCompletelyVisibleItemPositions);
  			return maxSize;
  		}
  		throw new RuntimeException("Unsupported LayoutManager used");  	
    }  
    
    /**
     * Index of the first item whose isSelected() is true, or -1 if there is none. This is separate
     * from the checked state used in edit mode.
     */
    public int findFirstSelectedPosition() {
    	return adapter.findFirstSelectedIndex();
    }
  	
  	/**
  	 * Largest element of the array. The array must have at least one element, because array[0] is
  	 * read before the length is checked. For example, {3, 7, 5} returns 7.
  	 */
  	public static int maxValue(int[] array) {
  		int deepth = array[0];
  		int length = array.length;
  		if (length > 1) {
  			for (int j = 0; j < length; j++) {
  				if (deepth < array[j]) {
  					deepth = array[j];
  				}
  			}
  		}
  		return deepth;
  	}

	private void initEmptyInfo() {
		emptyInfo = new Panel();
		emptyInfo.setTemplateId(ViewType.Empty.getCode());
		emptyInfo.title = PageController.localize("@list_empty");
	}

	/**
	 * Builds the progress placeholder, with only the Progress template id set.
	 */
	private void initProgressInfo() {
		progressInfo = new Panel();
		progressInfo.setTemplateId(ViewType.Progress.getCode());
	}
	
	public boolean isEditMode() {
		return adapter.isEditing();
	}

	public boolean isShowingProgress() {
		return showingProgress;
	}

	/**
	 * Requests the next page at most once until loading is cleared. The load listener receives
	 * currentPage, the page last confirmed by onPageLoaded, and it is expected to fetch the page
	 * after it.
	 */
	public void notifyLoadMore() {
		if (loading) {
			return;
		}
		loading = true;
		if (loadListener != null) {
			loadListener.onCardPressed(this, currentPage);
		}
	}

	/**
	 * Rebinds the item with this id using arg as the payload. The stored item is not replaced, and
	 * nothing happens when execute is false.
	 */
	public void updateItemById(long itemId, Object arg, boolean execute) {
		adapter.updateItemById(itemId, arg, execute);	
	}

	public void removeItemById(long itemId, boolean execute) {
		adapter.removeItemById(itemId, null, execute);				
	}

	/**
	 * Sets up the single view once at construction. It picks and installs the layout manager and
	 * its matching spacing decoration first, then creates the adapter. This order matters:
	 * setAdapter triggers onAttachedToRecyclerView, which installs the span lookup only if a
	 * GridLayoutManager is already in place.
	 */
	private void initLayout(Context context, int orientation, int spanCount, int spacing, boolean includeEdge, boolean staggered) {
		// The view itself is the RecyclerView. The field exists so that the code can refer to the
		// recycler view explicitly.
		recyclerView  = this;
		recyclerView.setVerticalScrollBarEnabled(true);
		// Tints the overscroll glow at every edge red, keeping the platform's default edge effect
		// otherwise.
		recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
			@Override
		    public EdgeEffect createEdgeEffect(RecyclerView recyclerView, int direction) {
				EdgeEffect effect = super.createEdgeEffect(recyclerView, direction);
				effect.setColor(Color.RED);
				return effect;
			}
		});
		// Staggered mode always gets a StaggeredSpacingDecoration, even with negative spacing.
		if(staggered) {
			this.staggered = true;
			StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, orientation);
	        recyclerView.setLayoutManager(staggeredGridLayoutManager);
	        recyclerView.addItemDecoration(new StaggeredSpacingDecoration(spanCount, spacing, includeEdge));
		} else {
	        // A single column uses a LinearLayoutManager in the given orientation. A spacing below
	        // 0 means no decoration, which is why setItemSpacing checks the decoration count
	        // before removing one.
	        if (spanCount == 1) {
	        	recyclerView.setLayoutManager(new LinearLayoutManager(context, orientation, false));
	        	if(spacing >= 0) {
			        recyclerView.addItemDecoration(new LinearSpacingDecoration(spacing, includeEdge));
	        	}
	        } else {
		        // The grid always scrolls vertically, because the orientation argument is not
		        // passed to GridLayoutManager.
		        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
		        recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, spacing, includeEdge));
	        }
		}
        // The adapter is created after the layout manager is set, as explained above.
        adapter = new ItemAdapter(context); 
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusable(true);        
        recyclerView.setFocusableInTouchMode(true);
        // The list takes focus before its children, so key focus lands on the list rather than on
        // a card inside it.
        recyclerView.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        // Records each touch position before children handle it, so click listeners can read where
        // the user pressed.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

			@Override
			public void onTouchEvent(RecyclerView view, MotionEvent event) {				
			}

			@Override
			public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
				// remember the last touch position
				touchX = (int)event.getX();
				touchY = (int)event.getY();
				// Returning false means this listener never takes over a gesture. Scrolling and
				// child clicks go on working as usual.
				return false;
			}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
			}
        	
        });
	}
	
	/**
	 * Replaces the decoration at index 0 with a SectionSpacingDecoration. Items that fill a whole
	 * row then take their insets from rect, while other items share spacing as in a grid.
	 */
	public void setItemSpacing(Rect rect, int spanCount, int spacing, boolean includeEdge) {
        // A single-column list built with spacing -1 has no decoration to replace.
        if (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        recyclerView.addItemDecoration(new SectionSpacingDecoration(spanCount, spacing, includeEdge, rect));		
	}
	
	/**
	 * Takes effect only for cards created after this call, because onCreateViewHolder attaches the
	 * listener when a card is built.
	 */
	public void setItemClickListener(OnClickListener listener, boolean clickWhenEditing) {
		this.itemClickListener = listener;
		this.clickWhenEditing = clickWhenEditing;
	}

	/**
	 * Appends an item. If the empty placeholder is showing, it is cleared first, so the item
	 * becomes the only entry and not the second one.
	 */
	@Deprecated
	public void addItemInfo(Panel itemInfo, boolean executeChanged) {
		if (itemInfo == null) {
			return;
		}
		if (showingEmpty) {
			setEmptyVisible(false);
		}
		adapter.addItem(itemInfo, executeChanged);
	}

	/**
	 * While the empty placeholder is showing, the position is ignored: the placeholder is cleared
	 * and the item appended as the only entry. Otherwise the adapter's range check applies.
	 */
	public void insertItem(FeedItem item, int position,
			boolean executeChanged) {
		if (showingEmpty) {
			setEmptyVisible(false);
			adapter.addItem(item, executeChanged);
		} else {
			adapter.insertItem(item, position, executeChanged);
		}
	}

	public void updateItem(FeedItem item, Object arg, boolean executed) {
		adapter.updateItem(item, arg, executed);
	}
	
	public void removeItem(FeedItem item, boolean executed) {
		adapter.removeItem(item, null, executed);
	}

	/**
	 * Registers a cell description for onCreateViewHolder. A second value with the same int id
	 * replaces the first, and null is ignored.
	 */
	public void addCellType(ViewItem value) {
		if(value != null) {
			cellTypeMap.put(value.getIntId(), value);
		}
	}

	public void updateItemByKey(String objectId, Object arg, boolean executed) {
		adapter.updateItemByKey(objectId, arg, executed);
	}

	public void removeItemByKey(String objectId, boolean executed) {
		adapter.removeItemByKey(objectId, null, executed);
	}

	/**
	 * Applies a loaded page according to what: 0 or 1 replaces the list, -1 or any lower value
	 * prepends, and any value above 1 appends. A null or empty list changes nothing, except that
	 * with what == 1 on a list with no entries the empty placeholder is shown.
	 */
	public void loadItems(ArrayList<FeedItem> itemList, int what) {
		if(itemList == null) {
			// getItemCount is 1 while the placeholder is shown, so a second empty first page does
			// not rebuild it.
			if (what == 1 && getItemCount() == 0) {
				setEmptyVisible(true);
			}			

			return;				
		} else if (itemList.size() == 0) {
			if (what == 1 && getItemCount() == 0) {
				setEmptyVisible(true);
			}			

			return;
		}		
		// Clears the empty placeholder before real items go in, so it does not stay in the list
		// when items are appended or prepended.
		setEmptyVisible(false);
		// Replacement keeps a reference to the caller's list, so the caller should not change
		// itemList afterwards. Appending and prepending copy its elements instead.
		switch(what) {
		case 0:
		case 1:
			adapter.replaceItems(itemList, true);			
			break;
		case -1:
			adapter.prependItems(itemList, true);						
			break;
		default:
			if(what > 1) {
				adapter.appendItems(itemList, true);				
			} else if(what < 0) {
				adapter.prependItems(itemList, true);								
			}
		}
	}

	/**
	 * Checks only the child views currently laid out, not every item in the adapter. Cards that
	 * are scrolled away or recycled are not counted.
	 */
	public boolean isAnyChildPlaying() {
		int count = this.getChildCount();
		for(int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if(child instanceof VideoPageView) {
				if(((VideoPageView)child).isPlaying()) {
					return true;
				}
			}
		}
		return false;
	}

	public FeedItem getItemById(long viewId) {
		return adapter.findItemById(viewId);
	}

	public FeedItem getItemByKey(String objectId) {
		return adapter.findItemByKey(objectId);
	}

	public void removeCellType(ViewItem value) {
		if(value != null) {
			cellTypeMap.remove(value.getIntId());
		}
	}

	/**
	 * A null or empty page leaves loading set and currentPage unchanged. Further notifyLoadMore
	 * calls then do nothing until finishLoading or reloadPage is called.
	 */
	public void onPageLoaded(ArrayList<FeedItem> itemList, int pageNo) {
		if(itemList == null) {
			return;
		}
		if(itemList.size() == 0) {
			return;
		}		
		loading = false;
		currentPage = pageNo;
	}

	/**
	 * Forwards the destroy callback only to CardItem children that are currently attached.
	 * pauseChildren and resumeChildren below work the same way for pause and resume.
	 */
	public void destroyChildren() {
		int count = this.getChildCount();
		for(int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if(child instanceof CardItem) {
				((CardItem) child).onDestroy();
			}
		}
	}

	public void pauseChildren() {
		int count = this.getChildCount();
		for(int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if(child instanceof CardItem) {
				((CardItem) child).onPause();
			}
		}
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		return super.canScrollHorizontally(direction);
	}

	@Override
	public boolean canScrollVertically(int direction) {
		return super.canScrollVertically(direction);
	}
	
	/**
	 * Sets the checked state on every item, placeholders included, then rebinds the whole list.
	 */
	public void setAllChecked(boolean selected) {
		adapter.setAllChecked(selected);		
	}

	public void resumeChildren() {
		int count = this.getChildCount();
		for(int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if(child instanceof CardItem) {
				((CardItem) child).onResume();
			}
		}		
	}
	
	/**
	 * Installs a new empty list rather than clearing the current one in place. Any list obtained
	 * earlier from getList is no longer the one the adapter uses.
	 */
	public void clearItems(boolean executeChanged) {
		adapter.replaceItems(new ArrayList<FeedItem>(), executeChanged);
	}

	/**
	 * Resets paging to the start and clears the loading guard before calling the load listener's
	 * onCardReleased with 1. A load request then made by the listener is not blocked.
	 */
	public void reloadPage() {
		currentPage = 0;
		loading = false;
		if(loadListener != null) {
			loadListener.onCardReleased(this, 1);
		}
	}

	/**
	 * Clears the current list in place and, when executeChanged is true, reports the removal of
	 * the old number of items, so removal animations can run. Otherwise it falls back to a full
	 * refresh.
	 */
	public void resetItems(boolean executeChanged) {
		int count = adapter.getItemCount();
		adapter.items.clear();
		if(executeChanged) {
			adapter.notifyItemRangeRemoved(0, count);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public void finishLoading() {
		loading = false;
	}

	/**
	 * Showing the placeholder replaces the whole list with one Panel, and any earlier items are
	 * dropped. Hiding it clears the list only if the placeholder is currently shown, so calling
	 * setEmptyVisible(false) on a normal list leaves its items alone.
	 */
	public void setEmptyVisible(boolean visible) {
		if (visible) {
			if (emptyInfo == null) {
				initEmptyInfo();
			}
			ArrayList<FeedItem> list = new ArrayList<FeedItem>();
			list.add(emptyInfo);
			// The one-element list is freshly built here, so later appends go into a list that no
			// caller holds.
			adapter.replaceItems(list, true);
			showingEmpty  = true;
		} else if (showingEmpty) {
			clearItems(true);
			showingEmpty = false;
		}
	}
	
	public int getBackgroundColor() {
		return backgroundColor;
	}

	public ArrayList<FeedItem> getCheckedList() {
		return adapter.getCheckedItems();
	}

	public int getCurrentPageNo() {
		return currentPage;
	}

	public int getItemCount() {
		return adapter.getItemCount();
	}

	public ArrayList<FeedItem> getList() {
		return adapter.getItemList();
	}

	public RecyclerView getRecylcerView() {
		return recyclerView;
	}

	/**
	 * Returns the top edge of the first attached child in pixels, which is 0 or negative after
	 * scrolling, or 0 when no child is attached. This is an offset within the first visible row,
	 * not the total scroll distance.
	 */
	public int getScrollOffset() {
		 View child = getChildAt(0);  
		 return child == null ? 0 : child.getTop();  		 
	}

	public int getTouchX() {
		return touchX;
	}

	public int getTouchY() {
		return touchY;
	}

	/**
	 * Works like setEmptyVisible, but with the progress panel. The progress and empty flags are
	 * separate, and showing one replaces the list that held the other.
	 */
	public void setProgressVisible(boolean visible) {
		if(visible) {
			if(progressInfo == null) {
				initProgressInfo();
			}
			ArrayList<FeedItem> list = new ArrayList<FeedItem>();
			list.add(progressInfo);
			adapter.replaceItems(list, true);
			showingProgress = true;
		} else if(showingProgress) {
			clearItems(true);
			showingProgress = false;
		}
	}

	/**
	 * Requires a LinearLayoutManager; a staggered layout manager fails the cast. Enabling it
	 * switches to vertical orientation and attaches a single reused PagerSnapHelper, so a fling
	 * stops on one item at a time.
	 */
	public void setSnapVertical(boolean snapVertical) {	
		if(snapVertical) {
			LinearLayoutManager manager = ((LinearLayoutManager) getLayoutManager());
			manager.setOrientation(LinearLayoutManager.VERTICAL);
			if(snapHelper == null) {
				snapHelper = new PagerSnapHelper();
			}		
			snapHelper.attachToRecyclerView(this);			
		} else {
			LinearLayoutManager manager = ((LinearLayoutManager) recyclerView.getLayoutManager());
			manager.setOrientation(LinearLayoutManager.VERTICAL);
			if(snapHelper != null) {
				// Detaching by passing null removes the snap behaviour while the helper is kept
				// for later reuse.
				snapHelper.attachToRecyclerView((RecyclerView)null);
			}			
		}		
	}

	/**
	 * Same as setSnapVertical, but enabling it switches the list to horizontal paging. Disabling
	 * it sets the orientation to vertical.
	 */
	public void setSnapHorizontal(boolean snapHorizontal) {
		if(snapHorizontal) {
			LinearLayoutManager manager = ((LinearLayoutManager) getLayoutManager());
			manager.setOrientation(LinearLayoutManager.HORIZONTAL);
			if(snapHelper == null) {
				snapHelper = new PagerSnapHelper();
			}		
			snapHelper.attachToRecyclerView(this);			
		} else {
			LinearLayoutManager manager = ((LinearLayoutManager) recyclerView.getLayoutManager());
			manager.setOrientation(LinearLayoutManager.VERTICAL);
			if(snapHelper != null) {
				snapHelper.attachToRecyclerView((RecyclerView)null);
			}			
		}	
	}

	/**
	 * Requires a LinearLayoutManager. The offset is measured in pixels from the start edge of the
	 * list.
	 */
	public void scrollToPositionWithOffset(int position, int offset) {
		((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, offset);
	}

	@Override
	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
		super.setBackgroundColor(color);
	}

	@Deprecated
	public void setCustomInfoCell(View value) {
		if(value == null) {
			return;
		}
		if(customInfoView == value) {
			return;
		}
		customInfoView = value;
	}

	/**
	 * Replaces the empty placeholder panel for the next time the empty state is shown. An empty
	 * state already on screen keeps the old panel until it is shown again.
	 */
	public void setCustomInfoCell(Panel value) {
		if(value == null) {
			return;
		}
		emptyInfo = value;
	}
	
	/**
	 * Leaving edit mode unchecks every item. Either way the full rebind delivers the edit_mode
	 * argument, or its absence, to every visible card.
	 */
	public void setEditMode(boolean bSet) {
		adapter.setEditMode2(bSet);
		adapter.notifyDataSetChanged();
	}

	public void setEnableZoom(boolean flag) {
		((ZoomLayout)recyclerView).setEnableScale(flag);
	}

	@Override
	public void setHasFixedSize(boolean hasFixedSize) {
		super.setHasFixedSize(hasFixedSize);
	}


	@Override
	public void setLayoutManager(RecyclerView.LayoutManager layout) {
		super.setLayoutManager(layout);
	}
	@Deprecated
	@Override
	public void setOnClickListener(OnClickListener l) {
		this.itemClickListener = l;
	}
	@Deprecated
	public void setOnItemClickListener(OnClickListener l) {
		this.setItemClickListener(l, false);
	}

	public void setOnItemCreateListener(CardFactory listener) {
		itemCreateListener = listener;
	}
	public void setOnItemLongClickListener(OnLongClickListener l) {
		this.itemLongClickListener = l;
	}
	public void setOnLoadListener(CardEventListener l) {
		this.loadListener = l;
	}
	/**
	 * Each call goes through setupScrollListener, which adds the one shared scroll listener to the
	 * view.
	 */
	public void setOnPageListener(ItemEventListener l) {
		this.pageListener = l;
		setupScrollListener();
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
		super.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
	}	

	/**
	 * Holds the item list and turns items into CardItem views. Binding goes through the payload
	 * overload of onBindViewHolder, which turns update payloads into JSON arguments for the card.
	 * Lookup by id compares FeedItem.id, lookup by key compares o_id, and in both cases the first
	 * match wins.
	 */
	public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * Package-visible so that resetItems can clear it in place. replaceItems swaps in the
		 * caller's list object itself.
		 */
		ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		private boolean editMode;

		public ItemAdapter(Context context) {
		}
		
		@Override
		public int getItemCount() {
			return items.size();
		}

		/**
		 * Linear scan of all items. Returns the first item whose id matches, or null if none does.
		 */
		public FeedItem findItemById(long viewId) {
			for (FeedItem item : items) {
				if (viewId == item.id) {
					return item;
				}
			}
			return null;
		}
		/**
		 * A null or zero-length key never matches and returns null without a scan.
		 */
		public FeedItem findItemByKey(String objectId) {
			if(objectId != null) {
				if(objectId.length() > 0) {
					for (FeedItem item : items) {
						if (objectId.equals(item.o_id)) {
							return item;
						}
					}
				}
			}
			return null;
		}


		@Override
		public long getItemId(int position) {
			// Ids are the positions themselves, so an id follows the slot and not the item once
			// items move.
			return position;
		}

		/**
		 * Removes only the first item whose id matches. The removal is animated only when execute
		 * is true; otherwise the caller must refresh the list itself.
		 */
		public void removeItemById(long viewId, Object arg, boolean execute) {
			int size = items.size();
			int position = -1;
			int i = 0;
			for(FeedItem item : items) {
				if(viewId == item.id) {
					position = i;
					break;
				}
				i++;
			}
			size = items.size();
			if(position >= 0) {
				items.remove(position);
				if(execute) {
					notifyItemRemoved(position);
				}
			}
		}

		/**
		 * RecyclerView calls this overload for every bind. The payload list is empty for a full
		 * bind and holds the arg values from update calls for a partial one. Each bind is timed
		 * with PerfTimer.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
				List<Object> payloads) {
			String msg = "position:" + position + " " + holder.itemView
					+ " payloads:" + payloads;
			PerfTimer timer = new PerfTimer("Update View:" + position);
			timer.start();
			bindItemView(holder.itemView, position, payloads);
			timer.stop();
		}

		/**
		 * For a grid with exactly 60 spans, each item takes the span width that ViewType.spanWidth
		 * gives for its view type, so different card types can share a row. Any other span count
		 * keeps the default of one span per item.
		 */
		@Override
		public void onAttachedToRecyclerView(
				RecyclerView recyclerView) {
			super.onAttachedToRecyclerView(recyclerView);
			RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
			if(lm instanceof GridLayoutManager) {
				final GridLayoutManager manager = (GridLayoutManager)lm;
				if(manager.getSpanCount() == 60) {
					manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {					
						@Override
						public int getSpanSize(int position) {
							return ViewType.spanWidth(ItemAdapter.this.getItemViewType(position), 60);
						}
					});
				}
			}
		}
		
		/**
		 * Only CardItem views are bound; any other view is left as it was created. The list entry
		 * is cast to Panel, so every item must be a Panel.
		 */
		private void bindItemView(View holder, int position, List<Object> payloads) {			
			View itemView = holder;
			FeedItem item = items.get(position);
			if(itemView instanceof CardItem) {				
				CardItem cardView = (CardItem)itemView;
				JSONObject args = JsonBundleUtils.argsToJson(payloads);
				if(editMode) {
					// The identity check matters because argsToJson can return the shared
					// EMPTY_JSON object. Writing edit_mode into it would change it for every later
					// bind, so a fresh object is made first.
					if(args == JsonBundleUtils.EMPTY_JSON) {
						args = new JSONObject();
					}
					try {
						args.put("edit_mode", true);
					} catch (JSONException e) {
					}
				}
				// After the card binds itself, the factory gets a chance to adjust it for this
				// position.
				cardView.bind((Panel)item, position, args);
				if(itemCreateListener != null) {
					itemCreateListener.updateCard(cardView, position);
				}
			}			
		}
		
		/**
		 * Only indices from 0 to size - 1 are accepted; any other index, including size, is
		 * ignored. Appending goes through addItem instead.
		 */
		public void insertItem(FeedItem item, int index,
				boolean executed) {
			if(item == null) {
				return;
			}
			if(index < 0 || index >= items.size()) {
				return;
			}
			items.add(index, item);		
			if(executed) {
				notifyItemInserted(index);
			}
		}

		public void removeItem(FeedItem item, Object arg, boolean executed) {
			if(item == null) {
				return;
			}
			// indexOf finds the item through equals, so the first equal item is removed.
			int index = items.indexOf(item);
			if(index < 0) {
				return;
			}
			items.remove(index);		
			if(executed) {
				notifyItemRemoved(index);
			}
		}

		/**
		 * Appends to the end. When executed is true it reports the new last index, which is the
		 * old size.
		 */
		public void addItem(FeedItem item, boolean executed) {
			if(item == null) {
				return;
			}
			items.add(item);		
			if(executed) {
				notifyItemInserted(items.size() - 1);
			}
		}

		public void removeItemByKey(String objectId, Object arg, boolean executed) {
			if(objectId == null) {
				return;
			}
			if(objectId.length() <= 0) {
				return;
			}
			int position = -1;
			int index = 0;
			for(FeedItem item : items) {
				if(objectId.equals(item.o_id)) {
					position = index;
					break;
				}
				index++;
			}
			int count = items.size();
			if(position >= 0) {
				items.remove(position);		
				if(executed) {
					notifyItemRemoved(position);
				}
			}
		}

		/**
		 * The insert range starts at the old size. For example, 10 items plus 5 new ones reports
		 * positions 10 to 14.
		 */
		public void appendItems(ArrayList<FeedItem> itemList, boolean executed) {
			if(itemList == null) {
				return;
			}
			int position = items.size();
			items.addAll(itemList);		
			if(executed) {
				notifyItemRangeInserted(position, itemList.size());
			}
		}
		
		void setAllChecked(boolean selected) {
			for(FeedItem item : items) {
				item.setChecked(selected);
			}
			notifyDataSetChanged();
		}

		/**
		 * View types are the Panel template ids. Any position outside the list returns -1, which
		 * onCreateViewHolder would then treat as a template id.
		 */
		@Override
		public int getItemViewType(int position) {
			int size = items.size();
			if(position < 0) {
				return -1;
			}
			if(position >= size) {
				return -1;
			}
			Panel item = (Panel)items.get(position);			
			return item.getTemplateId();
		}

		/**
		 * Builds a card for a view type. It uses the registered ViewItem if there is one, or a
		 * bare ViewItem built from the type, creates the card through the factory if one is set or
		 * through CellHelper otherwise, then wraps it in a holder.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int type) {
			// Keys in cellTypeMap are ViewItem int ids, compared here against the template id used
			// as the view type.
			ViewItem cellInfo = cellTypeMap.get(type);
			if(cellInfo == null) {
				cellInfo = new ViewItem(type);
			}
			CardItem cellView;	
			if(itemCreateListener != null) {
				cellView = itemCreateListener.createCard(parent, cellInfo);
			} else {
				cellView = CellHelper.createCellTraced(parent, cellInfo);
			}
			// In staggered mode every card except GridCoverItemView takes the full row width. Only
			// cover cards flow into the columns.
			if(staggered && !(cellView instanceof GridCoverItemView)) {
				StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(((View)cellView).getLayoutParams());                  
				lp.setFullSpan(true);
				((View)cellView).setLayoutParams(lp);
			}
			View holder = (View)cellView;
			if(holder.hasOnClickListeners()) {
			}
			// A card's own click listener is kept unless clickWhenEditing is set. This check must
			// come before setOnClickListener, because after that call hasOnClickListeners is
			// always true.
			if((itemClickListener != null) && (!holder.hasOnClickListeners() || clickWhenEditing)) {
				holder.setOnClickListener(itemClickListener);
			}
			if(itemLongClickListener != null) {
				holder.setOnLongClickListener(itemLongClickListener);
			}
			return new ItemViewHolder(holder);
		}
		
		/**
		 * Only rebinds the matching position with arg as payload. Negative ids are ignored, and
		 * nothing happens at all when execute is false.
		 */
		public void updateItemById(long itemId, Object arg, boolean execute) {
			if(itemId >= 0) {
				int position = -1;
				int index = 0;
				for(FeedItem item1 : items) {
					if(itemId == item1.id) {
						position = index;
						break;
					}
					index++;
				} 
				if(position >= 0) {
					if(execute) {
						notifyItemRangeChanged(position, 1, arg);
					}
				}
			}			
		}
		
		/**
		 * Required by the adapter base class. Because the payload overload above is overridden,
		 * RecyclerView binds through that one and this method is left empty.
		 */
		@Override
		public void onBindViewHolder(
				RecyclerView.ViewHolder holder, int position) {
		}
		
		@Override
		public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
			super.onDetachedFromRecyclerView(recyclerView);
		}

		/**
		 * Matches the item through indexOf and rebinds that one position with arg as payload. The
		 * list itself is not changed.
		 */
		public void updateItem(FeedItem item, Object arg, boolean executed) {
			if(item == null) {
				return;
			}
			int position = items.indexOf(item);
			if(position >= 0) {		
				if(executed) {
					notifyItemRangeChanged(position, 1, arg);
				}
			}
		}

		public void updateItemByKey(String objectId, Object arg, boolean executed) {
			if(objectId == null) {
				return;
			}
			if(objectId.length() > 0) {
				int position = -1;
				int index = 0;
				for(FeedItem item : items) {
					if(objectId.equals(item.o_id)) {
						position = index;
						break;
					}
					index++;
				}
				if(position >= 0) {
					if(executed) {
						notifyItemRangeChanged(position, 1, arg);
					}
				}
			}
		}

		/**
		 * Uses a full refresh rather than a range insert, so the visible rows are rebound rather
		 * than shifted.
		 */
		public void prependItems(ArrayList<FeedItem> itemList, boolean executed) {
			if(itemList != null) {
				items.addAll(0, itemList);
				if(executed) {
					notifyDataSetChanged();
				}
			}
		}
		
		/**
		 * Switching edit mode off unchecks every item. The caller must refresh the list
		 * afterwards, as setEditMode does.
		 */
		void setEditMode2(boolean bSet) {
			editMode = bSet;
			if(!bSet) {
				for (FeedItem item : items) {
					item.setChecked(false);
				}
			}
		}
		/**
		 * A null list is ignored. Otherwise the given list object becomes the adapter's storage.
		 */
		public void replaceItems(ArrayList<FeedItem> list, boolean executed) {
			if(list != null) {
				items = list;
				if(executed) {
					notifyDataSetChanged();
				}
			}
		}
		/**
		 * Linear scan from the start, returning the first index whose item reports isSelected().
		 */
		public int findFirstSelectedIndex() {
			int count = items.size();
			for(int index = 0; index < count; index++) {
				if(items.get(index).isSelected()) {
					return index;
				}
			}
			return -1;
		}
		
		public ArrayList<FeedItem> getCheckedItems() {
			ArrayList<FeedItem> list = new ArrayList<FeedItem>();
			for(FeedItem item : items) {
				if(item.isChecked()) {
					list.add(item);
				}
			}
			return list;
		}

		public ArrayList<FeedItem> getItemList() {
			return items ;			
		}

		public boolean isEditing() {
			return editMode;
		}
	}	

	/**
	 * Spacing decoration that setItemSpacing puts in place. It works like GridSpacingDecoration,
	 * but items that fill a whole row of a 60-span grid use the left, right and top or bottom
	 * insets of edgeRect instead of the shared spacing.
	 */
	public class SectionSpacingDecoration extends RecyclerView.ItemDecoration {
		private int spanCount;
		private int spacing;
		private boolean includeEdge;
		private Rect edgeRect;

		public SectionSpacingDecoration(int spanCount, int spacing, boolean includeEdge, Rect edgeRect) {
			this.spanCount = spanCount;
			this.spacing = spacing;
			this.includeEdge = includeEdge;
			this.edgeRect = edgeRect;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Position of this view in the adapter, used both to find the item's view type and to
			// count the spans taken by earlier items.
			int position = parent.getChildAdapterPosition(view); // item position
			// With 60 spans, item widths vary, so the row and the place within the row come from
			// the summed span widths of all earlier items. This assumes items pack without gaps,
			// and each call costs time in proportion to the position.
			if(this.spanCount == 60) {
				int size = ViewType.spanWidth(parent.getAdapter().getItemViewType(position), spanCount);
				int offset = 0;
				for(int i = 0; i < position; i++) {
					offset += ViewType.spanWidth(parent.getAdapter().getItemViewType(i), spanCount);
				}
				// Example: earlier items taking 90 spans in total put this item at row 1, starting
				// 30 spans into the row.
				int row = offset / spanCount;
				int offsetRow = offset % spanCount;
				if(includeEdge) {
					// A full-row item takes its side insets and top inset from edgeRect, and the
					// bottom still gets spacing.
					if(size == spanCount) {
						outRect.left = edgeRect.left;
						outRect.right = edgeRect.right;
						outRect.top = edgeRect.top;
					} else {
						// Example: 60 spans, size 30 and spacing 20 give itemCount 2. At an in-row
						// start of 30 the index is 1, so left is 20 - 10 = 10 and right is 2 * 20
						// / 2 = 20.
						int itemCount = spanCount / size;
						int widthPx = spacing / itemCount;
						int index = offsetRow / size;
						outRect.left = spacing - index * spacing / itemCount;
						outRect.right = (index + 1) * spacing / itemCount;
						if (row == 0) {// top edge
							outRect.top = spacing;
						}						
					}
					outRect.bottom = spacing; // item bottom										
				} else {
					// Without edges, a full-row item takes its side and bottom insets from
					// edgeRect, and rows after the first get spacing above them.
					if(size == spanCount) {
						outRect.left = edgeRect.left;
						outRect.right = edgeRect.right;
						outRect.bottom = edgeRect.bottom;
						if (row > 0) {
							outRect.top = spacing;														
						}
					} else {
						int itemCount = spanCount / size;
						int widthPx = spacing / itemCount;
						int index = offsetRow / size;
						outRect.left = index * spacing / itemCount;
						outRect.right = spacing - (index + 1) * spacing / itemCount;
						if (row > 0) {
							outRect.top = spacing;														
						}
					}	
				}
			} else {			
				// Uniform grid: the column is the position modulo the span count. Splitting
				// spacing this way keeps every cell the same width.
				int column = position % spanCount; // item column			
				if(includeEdge) {
					outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
					outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
					if (position < spanCount) { // top edge
						outRect.top = spacing;
					}
					outRect.bottom = spacing; // item bottom					
				} else {
					outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
					outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
					if (position >= spanCount) {
						outRect.top = spacing; // item top
					}					
				}
			}
		}
	}

	/**
	 * Grid decoration that initLayout installs. With includeEdge, the outer edges get the full
	 * spacing; without it, spacing appears only between cells. Example for 3 columns and spacing
	 * 30 with edges: the columns get left/right insets of 30/10, 20/20 and 10/30. Without edges
	 * they get 0/20, 10/10 and 20/0.
	 */
	private class GridSpacingDecoration extends RecyclerView.ItemDecoration {
		private int spanCount;
		private int spacing;
		private boolean includeEdge;

		public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
			this.spanCount = spanCount;
			this.spacing = spacing;
			this.includeEdge = includeEdge;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			int position = parent.getChildAdapterPosition(view); // item position
			// Same 60-span handling as the section decoration, except that full-row items have no
			// edgeRect. With size equal to spanCount, itemCount is 1 and index is 0, so such an
			// item gets the full spacing on both sides when edges are included, and none without.
			if(this.spanCount == 60) {
				int size = ViewType.spanWidth(parent.getAdapter().getItemViewType(position), spanCount);
				int offset = 0;
				for(int i = 0; i < position; i++) {
					offset += ViewType.spanWidth(parent.getAdapter().getItemViewType(i), spanCount);
				}
				int row = offset / spanCount;
				int offsetRow = offset % spanCount;
				if(includeEdge) {
					int itemCount = spanCount / size;
					int widthPx = spacing / itemCount;
					int index = offsetRow / size;
					outRect.left = spacing - index * spacing / itemCount;
					outRect.right = (index + 1) * spacing / itemCount;
					if (row == 0) {// top edge
						outRect.top = spacing;
					}
					outRect.bottom = spacing; // item bottom										
				} else {
					int itemCount = spanCount / size;
					int widthPx = spacing / itemCount;
					int index = offsetRow / size;
					outRect.left = index * spacing / itemCount;
					outRect.right = spacing - (index + 1) * spacing / itemCount;
					if (row > 0) {
						outRect.top = spacing;														
					}
				}
			} else {			
				int column = position % spanCount; // item column			
				if(includeEdge) {
					outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
					outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
					if (position < spanCount) { // top edge
						outRect.top = spacing;
					}
					outRect.bottom = spacing; // item bottom					
				} else {
					outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
					outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
					if (position >= spanCount) {
						outRect.top = spacing; // item top
					}					
				}
			}
		}
	}
	
	/**
	 * Spacing for a staggered grid. The column comes from the span index the layout manager
	 * assigned, rather than from position arithmetic, because staggered items do not fill columns
	 * in order.
	 */
	public class StaggeredSpacingDecoration extends RecyclerView.ItemDecoration {
	    private int spanCount;  
	    private int spacing;
	    private boolean includeEdge; 
	  
	    public StaggeredSpacingDecoration(int spanCount, int spacing, boolean includeEdge) { 
	        this.spanCount = spanCount;  
	        this.spacing = spacing;
	        this.includeEdge = includeEdge;
	    }  
	  
	    @Override  
	    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {  
	        int position = parent.getChildAdapterPosition(view);
	  
	        // The cast holds only under a StaggeredGridLayoutManager, which is the only manager
	        // initLayout pairs with this decoration.
	        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();  
	  
	        boolean isFullSpan = layoutParams.isFullSpan();
	        
	        int spanIndex = layoutParams.getSpanIndex();	    
	        
		    if(includeEdge) {
		        // Full-span cards get no side insets, so they run edge to edge. Only span cards
		        // share spacing as in a grid.
		        if (isFullSpan) {  
		            outRect.left = 0;  
		            outRect.right = 0;
		        } else { 
		            outRect.left = spacing - spanIndex * spacing / spanCount;
		            outRect.right = (spanIndex + 1) * spacing / spanCount;
		            if (position < spanCount) {// top edge              		            	
		                outRect.top = spacing;  
		            }   
		        }
		        outRect.bottom = spacing; // item bottom	            	
		    } else {
		        if (isFullSpan) {  
		            outRect.left = 0;  
		            outRect.right = 0;
		            if(position > 0) {
		            	outRect.top = spacing;
		            }
		        } else { 
		            outRect.left = spanIndex * spacing / spanCount;
		            outRect.right = spacing - (spanIndex + 1) * spacing / spanCount;   
		            if (position >= spanCount) {
		                outRect.top = spacing; // item top	                
		            }
		        }
		    }
	    }
	}  

	/**
	 * Spacing for a single-column list along its scroll axis. With includeEdge, every item gets
	 * spacing before it and the last item also gets spacing after it. Without it, spacing goes
	 * only between items. It reads the orientation on each call, so it follows the orientation
	 * changes made by setSnapHorizontal.
	 */
	private class LinearSpacingDecoration extends RecyclerView.ItemDecoration {
		private int spacing;
		private boolean includeEdge;

		public LinearSpacingDecoration(int spacing, boolean includeEdge) {
			this.spacing = spacing;
			this.includeEdge = includeEdge;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			int position = parent.getChildAdapterPosition(view); // item position
			if(parent.getLayoutManager() instanceof LinearLayoutManager) {
				LinearLayoutManager manager = (LinearLayoutManager)parent.getLayoutManager();
				int orientation = manager.getOrientation();
				// The horizontal case puts the spacing on the left and right; the vertical branch
				// puts the same amounts on the top and bottom.
				if(orientation == LinearLayoutManager.HORIZONTAL) {
					if(includeEdge) {
						outRect.left = spacing;
						if(position == parent.getAdapter().getItemCount() - 1) {
							outRect.right = spacing;
						} else {
							outRect.right = 0;
						}
					} else {
						outRect.left = 0;
						if(position == parent.getAdapter().getItemCount() - 1) {
							outRect.right = 0;
						} else {
							outRect.right = spacing;
						}
					}
				} else {
					if(includeEdge) {
						outRect.top = spacing;
						if(position == parent.getAdapter().getItemCount() - 1) {
							outRect.bottom = spacing;
						} else {
							outRect.bottom = 0;
						}
					} else {
						outRect.top = 0;
						if(position == parent.getAdapter().getItemCount() - 1) {
							outRect.bottom = 0;
						} else {
							outRect.bottom = spacing;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Plain holder around a card view. All card state lives in the view itself, which bindItemView
	 * reaches through holder.itemView.
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		public ItemViewHolder(View v) {
			super(v);
		}
	}
}
