/*
 * Concrete CaptureFragment that CaptureActivity shows; it adds no behavior of its own.
 */
package com.raltarel.scan.ui;

import android.os.Bundle;

public class MyCaptureFragment extends CaptureFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
