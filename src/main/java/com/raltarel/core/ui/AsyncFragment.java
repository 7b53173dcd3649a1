package com.raltarel.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.core.AppContext;
import app.core.ObserverHandler;

/**
 * AsyncFragment preloading data in a background thread, then update in
 * UI thread.
 */
public abstract class AsyncFragment extends Fragment {
   /**
    * Only this what value is handled by onMessageReceived. Results from loadAsync with any other
    * source are dropped unless a subclass overrides onMessageReceived.
    */
   private static final int MSG_START_LOADING = 1200;
   
   public ObserverHandler handler = new ObserverHandler() {

      public void handleMessage(Message msg) {
         AsyncFragment.this.onMessageReceived(msg);
      }
   };

   public void loadAsync(final int source) {
      // loadData runs on the AppContext executor, not the caller's thread, and its result comes
      // back through handler.
      execute2(new Runnable() {

         public void run() {
            Handler target = handler;
            // The source doubles as the message what, so it must be a value onMessageReceived
            // handles.
            target.obtainMessage(source, loadData(AsyncFragment.this.context, source)).sendToTarget();
         }
      });
   }

   /**
    * handle {@link android.os.Message} system callback.
    * @param msg message
    */
   public void onMessageReceived(Message msg) {
      switch (msg.what) {
         case MSG_START_LOADING:
            final String message = "updateUI source:" + msg.what;
            updateUI(msg.obj, msg.what);
            break;
      }
   }

   /**
    * load data from the source.
    * @param source source of loading data.
    * @return data should display after loading.
    */
   public abstract Object loadData(Context context, int source);

   /**
    * update views of the Fragment after loading complete.
    * @param data loaded data
    * @param source source of loading data
    */
   public abstract void updateUI(Object data, int source);
   
   public void execute2(Runnable runnable) {
      AppContext.getSingleThreadExecutor().execute(runnable);
   }

   public void startLoading() {
      loadAsync(MSG_START_LOADING);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Runs on every view creation, so a recreated view loads its data again.
      startLoading();
   }
}
