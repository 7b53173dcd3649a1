/*
 * Plain Activity subclass that adds no behaviour of its own.
 */
package com.raltarel.webapp;

import android.app.Activity;

public class MainActivity extends Activity {

}
