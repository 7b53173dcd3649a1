/*
 * Collects start values and deltas per property for one View and builds an AnimState that writes
 * start + delta * progress to each property. Integer flags pick View properties through
 * PROPERTY_FLAGS. The Z properties are registered and accepted only on API 21 and above. Build one
 * with forView, chain setters such as translateX, then call createState.
 */
package app.anim.state;

import android.support.v4.util.Pair;
import android.support.v4.util.SparseArrayCompat;

import android.os.Build;
import android.util.Property;
import android.view.View;

import app.debug.DebugView;

import java.util.HashMap;
import java.util.Set;

public class ViewPropsState {

    /**
     * Each key is a single bit, and each bit stands for one View property.
     */
    public static SparseArrayCompat<Property<View,Float>> PROPERTY_FLAGS = new SparseArrayCompat<>();
    static {
        PROPERTY_FLAGS.put(1, View.TRANSLATION_X);
        PROPERTY_FLAGS.put(2, View.TRANSLATION_Y);
        if(Build.VERSION.SDK_INT >= 21) {
            PROPERTY_FLAGS.put(4, View.TRANSLATION_Z);
        }
        PROPERTY_FLAGS.put(8, View.SCALE_X);
        PROPERTY_FLAGS.put(16, View.SCALE_Y);
        PROPERTY_FLAGS.put(32, View.ROTATION);
        PROPERTY_FLAGS.put(64, View.ROTATION_X);
        PROPERTY_FLAGS.put(128, View.ROTATION_Y);
        PROPERTY_FLAGS.put(256, View.X);
        PROPERTY_FLAGS.put(512, View.Y);
        if(Build.VERSION.SDK_INT >= 21)
            PROPERTY_FLAGS.put(1024, View.Z);
        PROPERTY_FLAGS.put(2048, View.ALPHA);
    }

    /**
     * Passed to the created state, which divides the raw progress by it.
     */
    public float duration = 1;
    public View view;

    public ViewPropsState(View view) {
        this.view = view;
    }

    public static ViewPropsState forView(View view) {
        return new ViewPropsState(view);
    }

    public AnimState createState() {
        return new AnimState(duration) {
            @Override
            public void onProgress(float progress) {
                // The values map is read on every frame, so entries added after createState still
                // take effect.
                Set<Property<View, Float>> properties = values.keySet();
                for (Property<View, Float> property : properties) {
                    Pair<Float, Float> pair = values.get(property);
                    property.set(view, pair.first + pair.second *progress);

                    String message = "mView:"+view+" progress:"+progress;
                    if(view instanceof DebugView) {
                        String translationMessage = "mView getTranslationX:"+view.getTranslationX();
                    }
                }

            }
        };
    }

    /**
     * Each pair holds a start value and a delta, not an end value.
     */
    public HashMap<Property<View, Float>, Pair<Float, Float>> values = new HashMap<>();

    public ViewPropsState translateX(float from, float to) {
        // Stores the delta. For example, from 10 to 30 gives (10, 20), so progress 0.5 writes 10 +
        // 20 * 0.5 = 20.
        putValue(1, from, to - from);

        return this;
    }

    public final void putValue(int flag, float from, float to) {
        // translationZ (4) and z (1024) need API 21
        if(Build.VERSION.SDK_INT < 21 &&
                (flag == 4 || flag == 1024)) {
            return;
        }
        values.put(PROPERTY_FLAGS.get(flag), new Pair<>(from, to));
    }
}
