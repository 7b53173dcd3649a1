/*
 * Shows a blank white page and, once its view exists, starts a bookmark import on the shared
 * single-thread executor, handing the task this fragment's handler tag and the code 1001. The
 * handler is registered with MessageSender in onCreate and unregistered in onDestroy, and it turns
 * messages with that code into toasts.
 */
package com.raltarel.sync.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.bookmark.transfer.ImportTask;
import app.core.AppContext;
import app.core.MessageSender;
import app.core.ObserverHandler;
import app.netcache.asset.ToastUtil;

import com.raltarel.core.ui.Fragment;

public class ImportContentFragment extends Fragment {

    public ObserverHandler messageHandler = new ObserverHandler() {
        @Override
        public void dispatchMessage(Message msg) {

            // Only code 1001 is handled and other codes are ignored; String.valueOf turns a null
            // payload into the text "null" instead of failing.
            switch (msg.what) {
                case 1001:
                    ToastUtil.show(context,String.valueOf(msg.obj));
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageSender.registerHandler(messageHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout contentView = new LinearLayout(context);
        contentView.setBackgroundColor(Color.WHITE);
        return contentView;
    }

    @Override
    public void onDestroy() {
        MessageSender.unregisterHandler(messageHandler);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs each time the view is created, so a recreated view starts another import.
        AppContext.getSingleThreadExecutor().execute(new ImportTask(messageHandler.getTag(), 1001, "/sdcard/bookmarks"));
    }
}
