/*
 * Requests runtime permissions through a headless platform Fragment added to the given activity.
 * start commits the fragment, onAttach issues the request on API 23 and up, and the grant results
 * go to the callback before the fragment removes itself. Below API 23 no request is made, so the
 * callback is not called and the fragment stays attached.
 */
package com.raltarel.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;

import core.nav.ability.PermissionCallback;

@SuppressLint("ValidFragment")
public class RequestPermissionsResultFragment extends Fragment {
    public int requestCode;
    public PermissionCallback callback;
    public String[] permissions;

    /**
     * The platform uses this constructor when it recreates the fragment; that instance has null
     * permissions and callback, so it makes no request and reports nothing.
     */
    public RequestPermissionsResultFragment() {
    }

    public RequestPermissionsResultFragment(String[] permissions, int requestCode, PermissionCallback callback) {
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    public static void start(String[] permissions, int requestCode, Activity activity, PermissionCallback callback) {
        RequestPermissionsResultFragment fragment = new RequestPermissionsResultFragment(permissions, requestCode, callback);
        activity.getFragmentManager().beginTransaction()
                .add(fragment, "RequestPermissions")
                .commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the grant results reach the callback; the request code and permission names are not
        // passed on.
        if(callback != null){
            callback.onResult(grantResults);
        }
        // Removal is skipped when the fragment is no longer attached to an activity.
        if(getActivity() != null){
            getActivity().getFragmentManager().beginTransaction()
                    .remove(this)
                    .commit();
        }
    }
}
