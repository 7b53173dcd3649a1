package com.hjq.shape.builder;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Stand-in for the ShapeView library's drawable builder (not served): the fill colour and corner
 * radius of a shape that is then put into the view's background.
 */
public class ShapeDrawableBuilder {
    public final View view;
    public int solidColor;
    public float radius;

    public ShapeDrawableBuilder(View view) {
        this.view = view;
    }

    public ShapeDrawableBuilder setSolidColor(int color) {
        solidColor = color;
        return this;
    }

    public ShapeDrawableBuilder setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public void intoBackground() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(solidColor);
        shape.setCornerRadius(radius);
        view.setBackground(shape);
    }
}
