/*
 * Content provider that serves as a process entry point. onCreate initialises the shared
 * AppContext with "appara", and call reads a Message from the "msg" extra while ProviderCallState
 * marks it as being inside a call. The query, insert, update, delete and type operations return
 * null or 0.
 */
package com.raltarel.core.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import app.common.ProviderCallState;
import app.core.AppContext;

public class BLMsgProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        AppContext.getInstance().init(getContext(), "appara");
        // Returns false even though the init call above has already run.
        return false;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The in-call flag is set only for the time the message is being unpacked, and cleared
        // before returning.
        ProviderCallState.setInCall(true);

        final Message msg = extras.getParcelable("msg");
        int what = msg.what;
        int arg1 = msg.arg1;
        int arg2 = msg.arg2;
        Bundle data = msg.getData();

        ProviderCallState.setInCall(false);
        // Returns whatever the base ContentProvider.call returns, which by default is null.
        return super.call(method, arg, extras);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
