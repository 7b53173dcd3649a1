/*
 * Shows the photos in the DCIM/Camera folder of external storage in a two-column grid drawn by a
 * GL root view. onCreateView only creates that root view. onViewCreated then builds an
 * AlbumPresenter over the folder, a MediaLoader bound to the root view and presenter, and a
 * GridPane fed by the loader. It connects the loader and root view to the presenter, installs the
 * pane and starts the presenter last.
 */
package com.raltarel.glgallery;

import app.netcache.asset.ScreenUtils;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.album.AlbumPresenter;
import app.base.gallery.GalleryPresenter;
import app.base.gallery.GridPane;
import app.base.gallery.MediaLoader;
import app.gl.data.MediaSource;
import app.gl.ui.root.GLRootView;

import com.raltarel.core.ui.Fragment;

import java.io.File;

public class MainFragment extends Fragment {

    /**
     * Created in onCreateView and returned as the fragment's view; onViewCreated hands this same
     * instance to the loader, the presenter and the pane, so it depends on onCreateView having run
     * first.
     */
    public GLRootView gridView;
    public GalleryPresenter presenter;
    public MediaLoader mediaLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gridView = new GLRootView(context);
        return gridView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AlbumPresenter albumPresenter = new AlbumPresenter(getResources(),
                MediaSource.fromDirectory(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera")));
        presenter = albumPresenter;

        mediaLoader = new MediaLoader(gridView, albumPresenter);
        mediaLoader.setAutoLoad(false);

        GridPane.Builder builder = new GridPane.Builder(getContext(), mediaLoader);
        builder.setSpanCount(2);
        builder.setSpacing(ScreenUtils.dp2px(5.0f));
        builder.setItemHeight(ScreenUtils.dp2px(500.0f));
        builder.setPadding(0);
        GridPane contentPane = builder.build();

        presenter.setLoader(mediaLoader);
        presenter.setRootView(gridView);

        gridView.setContentPane(contentPane);

        presenter.start();
    }
}
