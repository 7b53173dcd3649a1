/*
 * Passes the result of the file-picker activity back to the chrome client's FileChooserHelper
 * under request code 5172, the code onShowFileChooser starts the picker with.
 */
package app.cell.helper;

import android.content.Intent;

import app.listener.ResultListener;

public class FileChooserResultListener implements ResultListener {
    private final PageChromeClient chromeClient;
    public FileChooserResultListener(PageChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public void onResult(int resultCode, Intent intent) {
        this.chromeClient.getFileChooserHelper().onActivityResult(5172, resultCode, intent);
    }
}
