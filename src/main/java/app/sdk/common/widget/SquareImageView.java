package app.sdk.common.widget;

import android.content.Context;

import app.ui.widget2.RatioImageView;

/**
 * An image view held at the width:height ratio it is created with; equal sides make it square.
 */
public class SquareImageView extends RatioImageView {

    public SquareImageView(Context context, int width, int height) {
        super(context);
        setRatio((float) width / height);
    }
}
