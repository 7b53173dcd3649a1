/*
 * Displays a list of media cards on a black, full-screen view that snaps vertically from card to
 * card, with a page counter in the bottom-left corner. applyConfig fills list defaults and forces
 * refresh off. It also installs the page listener that keeps the counter current and asks for more
 * items once the last one is reached. If the first created card is a DraggableImage, it is laid
 * out from transition info taken from the hosting scene's arguments and linked to a parent
 * DragDismissLayout. canGoBack later replays that transition in reverse and pops the scene.
 */
package app.browser.nav;

import android.support.v7.widget.RecyclerView;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import app.anim.SceneTransitions;
import app.cell.helper.CardEventListener;
import app.cell.helper.CardItem;
import app.cell.helper.ItemEventListener;
import app.cell.helper.ItemListView;
import app.cell.helper.PageListView;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.menu.swipe.DragDismissLayout;
import app.model.template.ViewItem;
import app.netcache.asset.ScreenUtils;
import com.bytedance.scene.Scene;
import app.ui.card.DraggableImage;

import app.ui.widget.SnackbarUtils;
import com.bytedance.scene.ui.SceneActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryCell extends PageListView {
    private long downloadId = -1;
	private ViewItem imageStyle;
	private ViewItem videoStyle;
	private ViewItem audioStyle;
	private boolean animPlayed = false;
	private JSONObject animViewInfo;
	private int currentPage;
    private TextView pageCounter;

    public GalleryCell(Context context, ViewItem item) {
		super(context, item);
	}

	/**
	 * Takes the first object of the current scene's "anim_views" argument array. When the context
	 * is not a SceneActivity, or the scene, its args or the array is missing or empty,
	 * animViewInfo keeps its previous value, which starts as null.
	 */
	private void loadAnimView(Context context){
		if (context instanceof SceneActivity) {
			Scene host = ((SceneActivity) context).getCurrentScene();
			if (host != null) {
				JSONObject args = host.getArgs();
				if (args != null) {
					JSONArray views = args.optJSONArray("anim_views");
					if (views != null && views.length() > 0) {
						animViewInfo = views.optJSONObject(0);
					}
				}
			}
		}
	}

    /**
     * pageCounter is only created in applyConfig, so this must not run before it; the values print
     * as "current/total", e.g. 3 and 12 give "3/12".
     */
    protected void setCounterText(int current, int total) {
        this.pageCounter.setText(String.format("%s/%s", Integer.valueOf(current), Integer.valueOf(total)));
    }

    @Override
    public void applyConfig(Context context, ViewItem item) {
		// A null config is replaced by an empty ViewItem so the defaults below can still be
		// written into it.
		if (item == null) {
		    item = new ViewItem();
		}
		// column, space and orientation are filled only when the config lacks them, while
		// enable_refresh below is forced off whatever the config says.
		if (!item.hasKey("column")) {
            item.putValue("column", 1);
        }
		if (!item.hasKey("space")) {
            item.putValue("space", 0);
        }
		if (!item.hasKey("orientation")) {
		    item.putValue("orientation", 1);
		}

		item.putValue("enable_refresh", false);

		item.putNestedExtra("image", "name", "Photo");
		item.putNestedExtra("video", "name", "Video");
		item.putNestedExtra("audio", "name", "Video");

		imageStyle = item.parseNested("image");
		videoStyle = item.parseNested("video");
		audioStyle = item.parseNested("audio");

        // Card callbacks are ignored here
        loadListener = new CardEventListener() {
            @Override
            public void onCardPressed(ItemListView view, int position) {
            }

            @Override
            public void onCardReleased(ItemListView view, int position) {
            }
        };

		super.applyConfig(context, item);

		setBackgroundColor(Color.BLACK);

		// 注册卡片动效与回调
		listView.setOnPageListener(new ItemEventListener() {
		    @Override
            public void onItemChanged(RecyclerView adapter, int position) {
                // When the item at the last position becomes current, the list is asked to load
                // more; with 10 items that happens at position 9.
                if (position == listView.getItemCount() - 1) {
                    listView.notifyLoadMore();
                }
            }

            @Override
            public void onItemMoved(RecyclerView adapter, int fromPosition, int toPosition) {
                // The counter follows the last visible position, and -1 (nothing visible) is
                // treated as the first page, so position 4 of 10 items shows "5/10".
                currentPage = listView.findLastVisiblePosition();
                if (currentPage == -1) {
                    currentPage = 0;
                }
                setCounterText(currentPage + 1, listView.getItemCount());
            }

            @Override
            public void onItemRemoved(RecyclerView adapter, int position) {
            }
        });
		listView.setSnapVertical(true);

		int padding = ScreenUtils.dp2px(15);
        this.pageCounter = new TextView(context);
        this.pageCounter.setPadding(padding, padding, padding, padding);
        // 17 is Gravity.CENTER; the text size below is given in raw pixels (unit 0) because sp2px
        // has already converted it.
        this.pageCounter.setGravity(17);
        this.pageCounter.setTextColor(-1118482);
        this.pageCounter.setTextSize(0, ScreenUtils.sp2px(14.0f));

        // The counter wraps its content (-2), and 83 is Gravity.BOTTOM | Gravity.LEFT, placing it
        // in the bottom-left corner of this layout.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(-2, -2);
        params.gravity = 83;
        addView(pageCounter, params);
	}

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 58000502:
                // 显示 toast
                Object object = msg.obj;
                if (object instanceof FeedItem) {
                    FeedItem  item = (FeedItem) object;
                    // -1 means no download is pending. The toast shows once, then the id is reset
                    // and the handler stops listening for this what, so it does not repeat.
                    if (downloadId != -1 && downloadId == item.id) {
                        SnackbarUtils.show(this.getContext(), PageController.localize("@download_success"));
                        downloadId = -1;
                        handler.removeWhat(58000502);
                    }
                }
                break;
            default:
                break;
        }
    }

	@Override
	public void bind(Panel data, int page, JSONObject ext) {
		super.bind(data, page, ext);
	}

	@Override
	public void loadPage(int refreshState) {
		
	}

	@Override
	public void onItemCreated(CardItem item) {
		super.onItemCreated(item);
		// 处理转场动效
		if (!animPlayed) {
			animPlayed = true;
			if (item instanceof DraggableImage) {
				loadAnimView(getContext());
				// The background fades in from transparent only when transition info was found;
				// applyLayout still receives animViewInfo, which is null in that case.
				if (animViewInfo != null) {
					// 设置窗口透明色
					SceneTransitions.animateBackgroundAlpha(this, 0f, 1f, null, null);
				}
				DraggableImage imageCell = (DraggableImage)item;
				imageCell.applyLayout(animViewInfo);
				attachDragView(imageCell);
			}
		}
	}

	@Override
	public void onItemBound(CardItem item, int position) {
		super.onItemBound(item, position);
	}
	
	@Override
	public void onWindowFocus(boolean hasFocus) {
		// Focus changes reach the base class only while there is no page context or it has no
		// cache.
		if (pageContext == null || pageContext.cache == null) {
			super.onWindowFocus(hasFocus);
		}
	}
	
	public void attachDragView(View header) {
		// The drag view is handed over only when this view sits directly inside a
		// DragDismissLayout and the header is a DraggableImage; otherwise nothing happens.
		ViewParent parent = getParent();
		if (parent instanceof DragDismissLayout
				&& header instanceof DraggableImage) {
			((DragDismissLayout)parent).setDragContentView(((DraggableImage)header).getDragView());
		}
	}

	@Override
	public boolean canGoBack() {
		// Without transition info, returning false leaves the back press to default handling.
		if (animViewInfo == null) {
			return false;
		}

		// Returning true reports the back press as handled. The background fades from opaque to
		// transparent, and the scene is popped only once the reverse layout animation ends.
		View itemView = getItemView(0);
		if (itemView instanceof DraggableImage) {
			// 设置窗口透明色
			SceneTransitions.animateBackgroundAlpha(this, 1f, 0f, null, null);
			DraggableImage imageCell = (DraggableImage)itemView;
			imageCell.animateLayout(animViewInfo, new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					popScene();
				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
			return true;
		}
		return false;
	}
	
	@Override
    public void setStyle(ViewItem item) {
		// Full-screen mode is requested at the top level unless the style already sets "screen".
		item.putNestedExtraIfAbsent(null, "screen", "full");
		super.setStyle(item);
	}
}
