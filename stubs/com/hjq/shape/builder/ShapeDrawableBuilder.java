package com.hjq.shape.builder;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Stand-in for the ShapeView library's drawable builder (not served), under the short member
 * names the app calls: a(int) sets the fill colour, a(float) the corner radius, and c() puts the
 * shape into the view's background.
 */
public class ShapeDrawableBuilder {
    public final View view;
    public int solidColor;
    public float radius;

    public ShapeDrawableBuilder(View view) {
        this.view = view;
    }

    public ShapeDrawableBuilder a(int color) {
        solidColor = color;
        return this;
    }

    public ShapeDrawableBuilder a(float radius) {
        this.radius = radius;
        return this;
    }

    public void c() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(solidColor);
        shape.setCornerRadius(radius);
        view.setBackground(shape);
    }
}
