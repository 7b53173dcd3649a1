/*
 * Defines a View property for translation alpha that passes its reads and writes to ViewUtils, so
 * tweens such as PropertyTween can drive it.
 */
package app.anim.transition;

import android.support.v4.view.ViewCompat;

import android.graphics.Rect;
import android.util.Property;
import android.view.View;

import app.anim.transition.util.ViewUtils;

public class TranslationProperties {
    /**
     * get calls ViewUtils.getTranslationAlpha and set calls ViewUtils.setTranslationAlpha; the
     * string given to Property is only its name.
     */
    public static final Property<View, Float> TRANSLATION_ALPHA = new Property<View, Float>(Float.class, "translationAlpha") {
        @Override
        public Float get(View view) {
            return ViewUtils.getTranslationAlpha(view);
        }

        @Override
        public void set(View view, Float alpha) {
            ViewUtils.setTranslationAlpha(view, alpha);
        }
    };

    static {
        new Property<View, Rect>(Rect.class, "clipBounds") {
            @Override
            public Rect get(View view) {
                return ViewCompat.getClipBounds(view);
            }

            @Override
            public void set(View view, Rect clipBounds) {
                ViewCompat.setClipBounds(view, clipBounds);
            }
        };
    }
}
