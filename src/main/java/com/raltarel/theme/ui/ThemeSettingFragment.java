/*
 * Builds a theme page with a grid of solid-color themes and a grid of gradient themes, then fills
 * both from a remote JSON file. The file is fetched and parsed on a background executor, and each
 * grid's list is handed over by posting to the main handler. Both grids share one view creator,
 * which makes each cell a 60dp oval painted from its color array.
 */
package com.raltarel.theme.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.ResourceRequest;
import app.core.AppContext;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ScreenUtils;
import app.ui.list.ItemListView;
import app.ui.list.TextLabel;

import com.raltarel.core.ui.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主题设置页面
 */
public class ThemeSettingFragment extends Fragment {

	/**
	 * Both grids are created in onCreateView, which runs before onViewCreated schedules the fetch,
	 * and they are read later on the main thread when the parsed lists arrive.
	 */
	public ItemListView pureColorGrid;
	public ItemListView gradientGrid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout contentView = new LinearLayout(context);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setBackgroundColor(0xffffffff);
		contentView.setPadding(ScreenUtils.dp2px(10), ScreenUtils.dp2px(10), ScreenUtils.dp2px(10), ScreenUtils.dp2px(10));

		TextView pureColorLabel = TextLabel.create(context, "纯色主题", 15, Color.BLACK);
		contentView.addView(pureColorLabel);

		pureColorGrid = new ItemListView(context, 1, 4);
		contentView.addView(pureColorGrid);

		TextView gradientLabel = TextLabel.create(context, "渐变主题", 15, Color.BLACK);
		contentView.addView(gradientLabel);

		gradientGrid = new ItemListView(context, 1, 4);
		contentView.addView(gradientGrid);

		// The grids share one click listener and one view creator, so a change to either affects
		// solid and gradient themes alike.
		pureColorGrid.setOnItemClickListener(themeClickListener);
		pureColorGrid.setOnItemCreateListener(themeCreateListener);

		gradientGrid.setOnItemClickListener(themeClickListener);
		gradientGrid.setOnItemCreateListener(themeCreateListener);

		return wrapView(wrapWithBars(contentView));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		AppContext.getSingleThreadExecutor().execute(new Runnable() {
															 @Override
															 public void run() {
																 try {
																	 // Any failure in the fetch, the JSON parse or a key
																	 // lookup ends the whole run in the catch below,
																	 // leaving one or both grids without items.
																	 String content = ResourceRequest.loadText("http://203.0.113.10/demo/sites/theme.json");
																	 JSONObject jsonObject = new JSONObject(content);
																	 final ArrayList<JSONObject> themes = new ArrayList<>();
																	 // getJSONArray throws if the key is missing, so
																	 // "theme" must be present for either grid to be
																	 // filled.
																	 JSONArray jsonArray = jsonObject.getJSONArray("theme");
																	 for (int i = 0; i < jsonArray.length(); i++) {
																		 themes.add(jsonArray.getJSONObject(i));
																	 }
																	 // setItems is posted to the main handler because the
																	 // grids are views; the list is final so the posted
																	 // Runnable can capture it.
																	 AppContext.getMainHandler().post(new Runnable() {
																		 @Override
																		 public void run() {
																			 pureColorGrid.setItems(themes);
																		 }
																	 });

																	 // This array is parsed only after the first post is
																	 // queued, so if "themesGradient" is missing the
																	 // solid grid is still filled and only the gradient
																	 // grid stays empty.
																	 final ArrayList<JSONObject> themesGradient = new ArrayList<>();
																	 jsonArray = jsonObject.getJSONArray("themesGradient");
																	 for (int i = 0; i < jsonArray.length(); i++) {
																		 themesGradient.add(jsonArray.getJSONObject(i));
																	 }

																	 AppContext.getMainHandler().post(new Runnable() {
																		 @Override
																		 public void run() {
																			 gradientGrid.setItems(themesGradient);
																		 }
																	 });
																 } catch (Exception e) {
																 }
															 }
														 }

		);
	}

	public ItemListView.ItemClickListener themeClickListener = new ItemListView.ItemClickListener() {
		@Override
		public void onItemClick(ItemListView adapterView, View itemView) {
		}
	};

	/**
	 * Creates every cell in both grids; each cell is a 60dp square whose background is replaced
	 * only when bind finds a usable color array.
	 */
	public ItemListView.ViewCreator themeCreateListener = new ItemListView.ViewCreator() {
		@Override
		public ItemListView.AbstractItemView createView(ItemListView itemList, ViewGroup parent, int viewType) {
			return new ItemListView.AbstractItemView(parent.getContext()) {
				@Override
				public void initView(Context context) {
					int dimen = ScreenUtils.dp2px(60);
					setLayoutParams(LayoutBuilder.viewParams(dimen, dimen));
				}

				@Override
				public void bind(JSONObject data) {
					// optJSONArray returns null when "color" is absent or is not an array, and the
					// cell then keeps its current background.
					JSONArray colorArray = data.optJSONArray("color");
					if (colorArray == null) {
						return;
					}
					// Two or more colors give an oval gradient through all entries in order, so
					// ["#ff0000","#0000ff"] fades red to blue; exactly one gives a solid oval, and
					// an empty array changes nothing.
					if (colorArray.length() > 1) {
						GradientDrawable gradientDrawable = new GradientDrawable();
						gradientDrawable.setShape(GradientDrawable.OVAL);
						int[] colors = new int[colorArray.length()];
						for (int i = 0; i < colorArray.length(); i++) {
							colors[i] = Color.parseColor(colorArray.optString(i));
						}
						gradientDrawable.setColors(colors);
						setBackground(gradientDrawable);
					} else if (colorArray.length() == 1) {
						GradientDrawable gradientDrawable = new GradientDrawable();
						gradientDrawable.setShape(GradientDrawable.OVAL);
						gradientDrawable.setColor(Color.parseColor(colorArray.optString(0)));
						setBackground(gradientDrawable);
					}
				}
			};
		}
	};
}
