/*
 * Loads XML text from a path or asset and builds it. inflateFromContent walks the parser events
 * with a stack of open parents. create instantiates each tag by reflection, and apply writes each
 * attribute onto the view or its layout params. apply only records onClick values in clicks. The
 * caller then runs applyBindings on the built root to turn those values into listeners that call
 * the delegate.
 */
package app.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.ImageLoader;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * The app's drawables looked up by name, and layouts built at run time from XML text: views by
 * class name with their common attributes. Names come from android:id, and "@{...}" values and
 * onClick are handed to a delegate object's addBind(View, String, String) and click(View, String).
 */
public class AppDrawables {
    /**
     * Used only for "src" values that are not resource references; while it is null those images
     * are skipped.
     */
    public static ImageLoader imageLoader;
    /**
     * The onClick value of each built view that has one.
     */
    public static final WeakHashMap<View, String> clicks = new WeakHashMap<View, String>();

    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public static Drawable getDrawable(String name) {
        return byName(name, "drawable");
    }

    public static Drawable getMipmap(String name) {
        return byName(name, "mipmap");
    }

    public static Drawable byName(String name, String type) {
        Context context = app.core.AppContext.getContext();
        // getIdentifier returns 0 when the app package has no resource of that name and type, and
        // that case gives null instead of an exception.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }

    /**
     * A view of the root or below that android:id named so, or null.
     */
    public static View findViewByName(View root, String name) {
        // Matches on tag because apply stores the id's name as the view's tag, so
        // android:id="@+id/title" is found with "title".
        return root == null ? null : root.findViewWithTag(name);
    }

    /**
     * Reads the layout from a file path, "file://" url or asset path ("asset://..."), then builds it.
     */
    public static View inflateFromUrl(Context context, String url, Object delegate) {
        try {
            InputStream in;
            if (url.startsWith("asset://")) {
                in = context.getAssets().open(url.substring(8));
            } else {
                in = new java.io.FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Any failure while opening, reading or building ends in the catch below and returns
            // null.
            return inflateFromContent(context, out.toString("UTF-8"), delegate);
        } catch (Exception e) {
            return null;
        }
    }

    public static View inflateFromContent(Context context, String xml, Object delegate) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // A stack with one entry per open tag. A view that is not a ViewGroup pushes null so
            // that each END_TAG pop still matches its START_TAG.
            ArrayList<ViewGroup> parents = new ArrayList<ViewGroup>();
            View root = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    View view = create(context, parser.getName());
                    // The params type follows the parent. A LinearLayout parent gets
                    // LinearLayout.LayoutParams so layout_weight can apply; the root and other
                    // parents get MarginLayoutParams. Both start as wrap_content (-2).
                    ViewGroup.LayoutParams lp = parents.isEmpty() ? new ViewGroup.MarginLayoutParams(-2, -2)
                            : parents.get(parents.size() - 1) instanceof LinearLayout ? new LinearLayout.LayoutParams(-2, -2)
                            : new ViewGroup.MarginLayoutParams(-2, -2);
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        // A bad attribute value, such as an unparsable number or colour, is logged
                        // and skipped, and the rest of the view is still built.
                        try {
                            apply(view, lp, parser.getAttributeName(i), parser.getAttributeValue(i), delegate);
                        } catch (RuntimeException e) {
                            Log.w("AppDrawables", "Attribute " + parser.getAttributeName(i) + " not applied", e);
                        }
                    }
                    // Set after every attribute, so width, height, weight and margins are already
                    // filled in.
                    view.setLayoutParams(lp);
                    if (parents.isEmpty()) {
                        root = view;
                    } else {
                        // If the open parent's entry is null, addView throws; the catch below then
                        // logs it and the whole layout returns null.
                        parents.get(parents.size() - 1).addView(view);
                    }
                    parents.add(view instanceof ViewGroup ? (ViewGroup) view : null);
                } else if (event == XmlPullParser.END_TAG) {
                    parents.remove(parents.size() - 1);
                }
            }
            return root;
        } catch (Exception e) {
            Log.w("AppDrawables", "Layout not built", e);
            return null;
        }
    }

    public static View create(Context context, String tag) throws Exception {
        // A tag with a dot is taken as a full class name. Otherwise android.widget is tried first
        // and android.view second, so "View" resolves to android.view.View once
        // android.widget.View is not found.
        String[] prefixes = tag.contains(".") ? new String[]{""} : new String[]{"android.widget.", "android.view."};
        for (String prefix : prefixes) {
            try {
                // Needs a public constructor that takes only a Context; reflection errors other
                // than ClassNotFoundException propagate to the caller.
                return (View) Class.forName(prefix + tag).getConstructor(Context.class).newInstance(context);
            } catch (ClassNotFoundException e) {
            }
        }
        // Reached only when every prefix gave ClassNotFoundException.
        throw new ClassNotFoundException(tag);
    }

    public static int dimension(Context context, String value) {
        if ("match_parent".equals(value) || "fill_parent".equals(value)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if ("wrap_content".equals(value)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // The suffix picks the unit: "sp", "px", and otherwise dp, which covers "dp", "dip" and a
        // bare number.
        int unit = value.endsWith("sp") ? TypedValue.COMPLEX_UNIT_SP : value.endsWith("px") ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_DIP;
        // Strips the trailing lowercase letters, so "16dp" on density 2.0 gives 32 px. The cast
        // truncates, so "1.5px" gives 1.
        float number = Float.parseFloat(value.replaceAll("[a-z]+$", ""));
        return (int) TypedValue.applyDimension(unit, number, context.getResources().getDisplayMetrics());
    }

    public static void apply(View view, ViewGroup.LayoutParams lp, String name, String value, Object delegate) {
        Context context = view.getContext();
        // Order matters: onClick is checked before the "@{...}" form, so its value is stored as
        // written. Any other attribute with a bound value goes to the delegate and is not applied
        // directly. Names that are not listed below are ignored.
        if ("onClick".equals(name)) {
            clicks.put(view, value);
        } else if (value.startsWith("@{") && value.endsWith("}")) {
            // Passes the attribute name and the text inside the braces, so text="@{user.name}"
            // becomes addBind(view, "text", "user.name"). If the delegate has no such method, call
            // returns null and nothing happens.
            call(delegate, "addBind", new Class[]{View.class, String.class, String.class}, view, name, value.substring(2, value.length() - 1));
        } else if ("id".equals(name)) {
            // Keeps the text after the first "/", so "@+id/name" becomes the tag "name"; a value
            // without "/" is used whole.
            view.setTag(value.substring(value.indexOf('/') + 1));
        } else if ("layout_width".equals(name)) {
            lp.width = dimension(context, value);
        } else if ("layout_height".equals(name)) {
            lp.height = dimension(context, value);
        } else if ("layout_weight".equals(name) && lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).weight = Float.parseFloat(value);
        } else if ("layout_margin".equals(name) && lp instanceof ViewGroup.MarginLayoutParams) {
            int m = dimension(context, value);
            ((ViewGroup.MarginLayoutParams) lp).setMargins(m, m, m, m);
        } else if ("padding".equals(name)) {
            int p = dimension(context, value);
            view.setPadding(p, p, p, p);
        } else if ("orientation".equals(name) && view instanceof LinearLayout) {
            ((LinearLayout) view).setOrientation("vertical".equals(value) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        } else if ("gravity".equals(name) && view instanceof TextView) {
            ((TextView) view).setGravity("center".equals(value) ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
        } else if ("text".equals(name) && view instanceof TextView) {
            ((TextView) view).setText(value);
        } else if ("textSize".equals(name) && view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension(context, value));
        } else if ("textColor".equals(name) && view instanceof TextView) {
            ((TextView) view).setTextColor(Color.parseColor(value));
        } else if ("background".equals(name)) {
            // A "#" value is parsed as a colour. Anything else is looked up as a drawable by the
            // name after "/", so "@drawable/bg" uses "bg", and a missing resource gives a null
            // background.
            view.setBackground(value.startsWith("#") ? new ColorDrawable(Color.parseColor(value)) : getDrawable(value.substring(value.indexOf('/') + 1)));
        } else if ("src".equals(name) && view instanceof ImageView) {
            // An "@" value is a drawable resource; any other value is treated as a url for the
            // image loader.
            if (value.startsWith("@")) {
                ((ImageView) view).setImageDrawable(getDrawable(value.substring(value.indexOf('/') + 1)));
            } else if (imageLoader != null) {
                imageLoader.displayUrl(value, (ImageView) view);
            }
        } else if ("visibility".equals(name)) {
            // Any value other than "gone" or "invisible" makes the view visible.
            view.setVisibility("gone".equals(value) ? View.GONE : "invisible".equals(value) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Views with an onClick value call the delegate's click(View, String) when tapped.
     */
    public static void applyBindings(View view, final Object delegate) {
        // Only views that apply saw with an onClick attribute have an entry here.
        final String expression = clicks.get(view);
        if (expression != null) {
            // Replaces any click listener the view already had.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The expression is captured when the bindings are applied; if the call fails,
                    // the tap does nothing.
                    call(delegate, "click", new Class[]{View.class, String.class}, v, expression);
                }
            });
        }
        // Recurses through the whole tree, so one call on the built root covers every view in it.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyBindings(group.getChildAt(i), delegate);
            }
        }
    }

    /**
     * Finds only public methods with exactly these parameter types. Any failure returns null,
     * including a missing method, a null target or an exception thrown by the method.
     */
    public static Object call(Object target, String name, Class<?>[] types, Object... args) {
        try {
            Method method = target.getClass().getMethod(name, types);
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
