/*
 * A Panel that also carries a Bitmap in a public field.
 */
package app.pagemodel;

import android.graphics.Bitmap;

import app.feed.Panel;

public class BitmapPage extends Panel {

    public Bitmap bitmap;
}
