/*
 * Single-method callback receiving an int result code and an Intent.
 */
package app.listener;

import android.content.Intent;

public interface ResultListener {
    void onResult(int resultCode, Intent data);
}
