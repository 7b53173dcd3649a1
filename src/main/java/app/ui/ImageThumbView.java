/*
 * Shows one file as an 80dp square, center-cropped thumbnail with a 5dp margin on every side. The
 * image is loaded through Glide, and the file is kept for getItem.
 */
package app.ui;

import app.netcache.asset.ScreenUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public class ImageThumbView extends FrameLayout {

    public ImageView imageView;

    public File file;

    public ImageThumbView(final Context context) {
        super(context);

        initViews(context);
    }

    public final void initViews(Context context) {
        int margin = ScreenUtils.dp2px(5);
        int padding = ScreenUtils.dp2px(10);

        imageView = new ImageView(context);
        int size = ScreenUtils.dp2px(80);
        LayoutParams lp = new LayoutParams(size, size);

        lp.leftMargin = margin;
        lp.bottomMargin = margin;
        lp.rightMargin = margin;
        lp.topMargin = margin;

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, lp);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public File getItem() {
        return file;
    }

    public void setAppItem(File file) {
        // Throws on a null file before the stored file or the image changes.
        file.toString();

        this.file = file;
        imageView.setTransitionName("file://" + file.getAbsolutePath());
        Glide.with(getContext()).load(file).into(imageView);
    }

    /**
     * Sets the bitmap directly, bypassing Glide.
     */
    public void setImage(Bitmap bitmap) {
        String log = "" + bitmap;
        imageView.setImageBitmap(bitmap);
    }
}
