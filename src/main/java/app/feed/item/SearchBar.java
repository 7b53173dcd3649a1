/*
 * Implements a search bar with four children in a fixed order: an engine button, a text input with
 * optional suggestions, a camera button and a clear button. setStyle supplies that child template
 * when the props lack one, and the constructor casts the children by index, so the order must
 * match. bind installs the current search engine panel. Typed text flows through submitSearch into
 * search, which builds the target URL from the engine's "{input}" template and opens it in one of
 * three ways: through the enclosing section, as an app-install dialog, or as a web app or plain
 * link. Keyboard and button visibility are kept in step with whether the input is empty.
 */
package app.feed.item;

import app.cell.helper.PageView;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.browser.bookmark.SearchHistoryManager;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.config.SiteManager;
import app.feed.FeedItem;
import app.feed.Panel;
import app.json.JsonBuilder;
import app.model.template.ViewItem;
import app.netcache.asset.DrawableUtils;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.ToastUtil;
import app.res2.Colors;
import app.res2.DrawableRes;

public class SearchBar extends ItemListView {
    public GridCoverItemView engineButton;
    public SuggestInput inputView;
    public TemplateImageView cameraButton;
    public TemplateImageView clearButton;
    public ViewItem leftStyle;
    public ViewItem rightStyle;

    public boolean showCamera = true;
    public boolean webApp;
    public Panel engine;

    public SearchBar(Context context, ViewItem props) {
        super(context, props);
        // A rounded bordered background with a 24dp radius is applied only when the template set
        // none.
        if(getBackground()==null){
            setBackground(DrawableUtils.createBorderRect(-1,-13421773,
                ScreenUtils.dp2px(24)));
        }

        showCamera = props.getBoolean("showCamera", true);
        webApp = props.getBoolean("webapp", false);
        // itemStyles is indexed like the children; slots 2 and 3 hold the camera and clear styles
        // that bind later uses to load their icons.
        ViewItem itemStyle = itemStyles[0];
        leftStyle = itemStyles[2];

        rightStyle = itemStyles[3];

        // These casts throw if a template reorders or replaces the children listed in setStyle.
        engineButton = (GridCoverItemView) getChildAt(0);
        inputView = (SuggestInput) getChildAt(1);
        cameraButton = (TemplateImageView) getChildAt(2);
        clearButton = (TemplateImageView) getChildAt(3);

        cameraButton.setDrawTextHolder(false);
        clearButton.setDrawTextHolder(false);
        engineButton.setOnClickListener(clickListener);
        cameraButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);

        if (inputView != null) {
            inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action is consumed; every other action returns
                    // false so default handling continues.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        submitSearch();
                        return true;
                    }
                    return false;
                }
            });

            inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // A non-empty input swaps the camera for the clear button, and an empty input
                    // swaps back. When showCamera is false, the camera's visibility is never
                    // touched here.
                    if (s.length() > 0) {
                        if (cameraButton != null && clearButton != null) {
                            if (showCamera) {
                                cameraButton.setVisibility(View.GONE);
                            }
                            clearButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (cameraButton != null && clearButton != null) {
                            if (showCamera) {
                                cameraButton.setVisibility(View.VISIBLE);
                            }
                            clearButton.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // Suggestions are enabled only when the template names an "auto" source. The dropdown
            // is anchored to the whole bar's id rather than to the input.
            String auto = props.getStringValue("auto",null);
            if(auto!=null){
                inputView.initAdapter(auto);
                inputView.setDropDownAnchor(getId());
                inputView.setDropDownWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                inputView.setAutoItemClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only suggestion rows that are CardItem views carry data; other clicks
                        // are ignored.
                        if(v instanceof CardItem){
                            Panel data= ((CardItem) v).getData();
                            // Posting defers openItem until the current click dispatch has
                            // returned, so the input is cleared after the dropdown has finished
                            // handling the tap.
                            inputView.post(new Runnable() {
                                @Override
                                public void run() {
                                    openItem(data);
                                }
                            });
                        }
                    }
                });
            }
        }

    }

    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are matched by identity, so this listener can be shared by all three
            // buttons.
            if (v == cameraButton) {
                scan();
            } else if (v == clearButton) {
                inputView.setText("");
            } else if (v == engineButton) {
                chooseEngine();
            }
        }
    };

    private Panel getCurrentEngine() {
        return engine;
    }

    /**
     * An http or https URL on the item opens directly as a web app, with the item's JSON passed as
     * a cache. Any other item falls back to submitSearch, which searches whatever text is in the
     * input, not the item's own fields.
     */
    public final void openItem(Panel data) {
        if(data.url!=null && data.url.startsWith("http")){
            ToastUtil.hideKeyboard(getContext(), inputView);
            inputView.setText("");
            inputView.clearFocus();
            String scheme= "appara://webapp?url="+ Uri.encode(data.url);
            try {
                JSONObject options=new JSONObject();
                options.put("cache",data.toJson());
                CellHelper.openSchemeWithCell(getContext(), scheme,options, SearchBar.this);
            }catch (Throwable e){ }
        }else {
            submitSearch();
        }
    }

    @Override
    public void bind(Panel engine, int position, JSONObject action) {
        // A panel without a URL is ignored entirely, and any previously bound engine stays in
        // effect.
        if (engine.url == null || engine.url.length() == 0 ) {
            return;
        }
        this.engine=engine;
        // A missing cover is filled in from the site icon for the engine URL, and this writes into
        // the shared panel object.
        if (this.engine.cover == null) {
            this.engine.cover = SiteManager.getSiteIconUrl(this.engine.url);
        }

        Panel engineItem;
        // The engine button shows the panel's first child when that child is a Panel, inheriting
        // the engine cover if it has none. Otherwise a bare Panel holding only the cover is used.
        FeedItem first = engine.getItem(0);
        if (first instanceof Panel) {
            engineItem = (Panel) first;
            if (engineItem.cover == null) {
                engineItem.cover = this.engine.cover;
            }
            engineButton.bind(engineItem, position, null);
        } else {
            engineItem = new Panel();
            engineItem.cover = this.engine.cover;
            engineButton.bind(engineItem, position, null);
        }
        if (this.engine.title != null) {
            // Setting the title also fires the text watcher, but the explicit visibility reset
            // below decides the final state anyway.
            inputView.setText(this.engine.title);
        }

        inputView.setHint(engine.getExtraStringOrNull("hint"));

        cameraButton.loadImage(leftStyle.getStringValue("src",null),null,leftStyle.getInt("tint",0));
        clearButton.loadImage(rightStyle.getStringValue("src",null),null,rightStyle.getInt("tint",0));

        // Visibility is recomputed from scratch: the camera follows showCamera and clear is
        // hidden. Then any text already in the input hides the camera, even when showCamera is
        // true, and shows the clear button.
        if (showCamera) {
            cameraButton.setVisibility(View.VISIBLE);
        } else {
            cameraButton.setVisibility(View.GONE);
        }
        clearButton.setVisibility(View.GONE);

        String s = inputView.getText().toString();
        if (s != null && s.length() > 0) {
            cameraButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
        }

    }
    public final void recordHistory(FeedItem engine) {
        // In secret mode the search is never added to history.
        boolean secretMode = app.expression.PageController.getConfig().getBoolean("mode_secret", false);
        if (!secretMode) {
            SearchHistoryManager.saveHistory(engine);
        }
    }

    public void search(String text) {
        Panel engine = getCurrentEngine();
        if (engine == null) {
            return;
        }
        // Text matching the web-URL pattern, such as "example.com", is treated as an address, not
        // as a query.
        boolean isUrl = Patterns.WEB_URL.matcher(text).matches();
        String url;
        if (engine.url != null && !isUrl && !text.startsWith("chrome:")) {
            url = engine.url.replace("{input}", Uri.encode(text));
        } else {
            url = text;
        }

        if(isUrl && !url.startsWith("http")){
            url="https://"+url;
        }

        // This stops only when the text itself becomes the URL and is empty, for example an empty
        // input with an engine that has no URL.
        if (url == null || url.length() == 0) {
            return;
        }

        // The enclosing section, if any, is told about every search through its "onSearch"
        // callback, before any navigation.
        PageView section = CellHelper.findSection(SearchBar.this);
        if (section != null) {
            JSONObject json = JsonBuilder.of("title", text);
            JsonBuilder.putInto(json, "url", url);
            String callback = "onSearch";
            section.loadPageWithCallback(callback, json, null);
        }

        FeedItem item = new FeedItem();
        item.title = text;
        item.url = url;
        // A URL ending in "app.json" opens an install dialog instead of the page. This return also
        // skips history recording.
        if (url.startsWith("http") && url.endsWith("app.json")) {
            String scheme = "appara://dialog?auto_dismiss=false&url=%s";
            String appUrl = "https://apps.example/install?app=" + url;
            scheme = String.format(scheme, Uri.encode(appUrl));
            CellHelper.openSchemeWithCell(getContext(), scheme, null, SearchBar.this);
            return;
        }

        if(webApp){
            try {
                JSONObject options=new JSONObject();
                options.put("cache",engine.toJson());
                options.put("input",text);
                // An engine URL without a placeholder is opened as the web app itself, with the
                // raw input passed in the options. A templated engine URL opens the fully built
                // search URL instead.
                String scheme= "appara://webapp?url="+ Uri.encode((engine.url!=null && !engine.url.contains("{input}")) ?engine.url:url);

                CellHelper.openSchemeWithCell(getContext(), scheme,options,SearchBar.this);
            }catch (Throwable e){ }
        }else {
            CellHelper.openSchemeWithCell(getContext(), url, null, SearchBar.this);
        }
        // Only queries are recorded; typed addresses never go into history.
        if (!isUrl) {
            recordHistory(item);
        }
    }

    public void setQuery(String query) {
        inputView.setSources(query);
    }
    public String getText() {
        return inputView.getText().toString();
    }

    /**
     * Hides the keyboard and asks the enclosing section to run its "chooseEngine" callback.
     * Without a section, nothing else happens.
     */
    public final void chooseEngine() {
        ToastUtil.hideKeyboard(getContext(), inputView);
        PageView section = CellHelper.findSection(this);
        if (section != null) {
            section.loadPageWithCallback("chooseEngine", null, null);
        }
    }

    /**
     * Works like chooseEngine but fires the section's "scan" callback.
     */
    public final void scan() {
        ToastUtil.hideKeyboard(getContext(), inputView);
        PageView section = CellHelper.findSection(this);
        if (section != null) {
            section.loadPageWithCallback("scan", null, null);
        }
    }

    public final void submitSearch() {
        ToastUtil.hideKeyboard(getContext(), inputView);
        // The text must be read before the input is cleared. Clearing it also fires the watcher,
        // which brings the camera button back.
        String text = inputView.getText().toString();
        inputView.setText("");
        inputView.clearFocus();
        search(text);
    }

    @Override
    public void setStyle(ViewItem props) {
        try {
            // Each default is written only when absent, so values from the template always win.
            props.putNestedExtraIfAbsent(null, "width", -1);
            props.putNestedExtraIfAbsent(null, "height", 50);
            int h=props.getIntIn(null,"height",50);
            // The icon padding defaults to a quarter of the height, rounded: a height of 50 gives
            // 12.5 + 0.5, truncated to 13, and a height of 40 gives 10.
            int p=props.getIntIn(null,"iconPadding",((int) ((h/4f)+0.5f)));

            JSONArray array=new JSONArray();

            JSONObject gridCoverItemView=new JSONObject();
            gridCoverItemView.put("name","CellFour");
            gridCoverItemView.put("background-image","@id/"+ DrawableRes.selectable);
            JSONObject cover=new JSONObject();
            cover.put("width",-2);
            cover.put("radio",1);
            cover.put("height",-1);
            cover.put("radius",12);
            cover.put("placeholder","first");
            gridCoverItemView.put("cover",cover);
            JSONObject title=new JSONObject();
            title.put("visibility","gone");
            gridCoverItemView.put("title",title);
            gridCoverItemView.put("width",-2);
            gridCoverItemView.put("height",-1);
            gridCoverItemView.put("padding",p);
            gridCoverItemView.put("tint",getResources().getColor(Colors.c_dark_grey));
            array.put(gridCoverItemView);

            JSONObject autoInput=new JSONObject();
            autoInput.put("name","AutoInput");
            autoInput.put("type","text");
            // Larger text and vertical padding are added only for bars at least 50 tall.
            if(h>=50){
                autoInput.put("textSize",16);
                autoInput.put("padding-top",14);
                autoInput.put("padding-bottom",14);
            }
            autoInput.put("background-color",16777216);
            autoInput.put("width",-1);
            autoInput.put("height",-1);
            autoInput.put("imeOptions","search");
            // The weight of 1 lets the input take all width the three icon children leave over.
            autoInput.put("layout-weight",1);
            array.put(autoInput);

            JSONObject camera=new JSONObject();
            camera.put("name","Image");
            camera.put("background-image","@id/"+ DrawableRes.selectable);
            camera.put("src","@drawable/f7_camera_viewfinder");
            camera.put("width",-2);
            camera.put("radio",1);
            camera.put("height",-1);
            camera.put("padding",p);
            camera.put("tint",getResources().getColor(Colors.c_dark_grey));
            array.put(camera);

            JSONObject clear=new JSONObject();
            clear.put("name","Image");
            clear.put("background-image","@id/"+ DrawableRes.selectable);
            clear.put("src","@drawable/f7_multiply");
            clear.put("width",-2);
            clear.put("radio",1);
            clear.put("height",-1);
            clear.put("padding",p);
            clear.put("tint",getResources().getColor(Colors.c_dark_grey));
            array.put(clear);

            // The child array's order here is the order the constructor relies on when it casts
            // children 0 to 3.
            props.putNestedExtraIfAbsent(null,"child",array);

        }catch (JSONException e){}
        super.setStyle(props);
    }
}
