/*
 * Draws one file row: a 38dp type icon, then a column with the file name above a formatted size
 * and time, then a trailing arrow that shows only for non-files. setAppItem fills these from a
 * File and keeps it for getItem.
 */
package app.ui;

import app.netcache.asset.ScreenUtils;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.files.R;
import app.file.util.FileFormat;
import app.file.util.FileTypeIcons;

import java.io.File;

public class FileItemView extends LinearLayout {

    public File file;

    public TextView nameView;

    public TextView detailView;

    public ImageView icon;

    public ImageView arrow;

    public FileItemView(Context context) {
        super(context);

        initViews(context);
    }

    public final void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        final int minHeight = ScreenUtils.dp2px(50);
        int padding = ScreenUtils.dp2px(10);

        // Only horizontal padding is set; the 50dp minimum height and vertical centering give the
        // row its height.
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(minHeight);

        icon = new ImageView(context);
        int iconSize = ScreenUtils.dp2px(38);
        LayoutParams lp = new LayoutParams(iconSize, iconSize);
        addView(icon, lp);

        LinearLayout contentWrapper = new LinearLayout(context);
        contentWrapper.setOrientation(VERTICAL);

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        nameView.setTextColor(context.getResources().getColor(R.color.araapp_framework_preference_primary_text));
        nameView.setSingleLine();

        contentWrapper.addView(nameView);

        detailView = new TextView(context);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        detailView.setTextColor(context.getResources().getColor(R.color.araapp_framework_preference_secondary_text));
        detailView.setSingleLine();
        contentWrapper.addView(detailView);

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = ScreenUtils.dp2px(10);
        lp.gravity = Gravity.CENTER_VERTICAL;
        // Weight 1 lets the text column take the width left after the icon and the arrow.
        lp.weight = 1.0f;

        addView(contentWrapper, lp);

        arrow = new ImageView(context);
        addView(arrow);
    }

    public File getItem(){
        return file;
    }

    public void setAppItem(File file){
        // Dereferences file first, so a null argument throws before any field or view changes.
        file.toString();
        this.file = file;
        this.nameView.setText(file.getName());
        // Size and time are joined by four spaces on a single line.
        this.detailView.setText(String.format("%s    %s", FileFormat.formatFileSize(file), FileFormat.formatFileTime
                (file)));

        this.icon.setImageResource(FileTypeIcons.iconForFile(file));
        // INVISIBLE rather than GONE keeps the arrow's space, so the text column has the same
        // width for files and directories. Anything that is not a plain file, including a missing
        // path, shows the arrow.
        if (file.isFile()) {
            this.arrow.setVisibility(INVISIBLE);
        } else {
            this.arrow.setVisibility(VISIBLE);
        }
    }
}
