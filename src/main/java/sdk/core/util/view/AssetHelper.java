package sdk.core.util.view;

import android.view.View;

import com.raltarel.core.ui.widget.AspectRatioImageView;

/**
 * Puts the app's back arrow on a back view.
 */
public class AssetHelper {
    public static void apply(View view) {
        if (view instanceof AspectRatioImageView) {
            ((AspectRatioImageView) view).loadImage("@icon/f7_chevron_left", null, -1);
        }
    }
}
