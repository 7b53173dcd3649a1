/*
 * Goes from the camera button in the home search bar to PageScan, then feeds that page a picture
 * instead of the camera. A QR code for a URL is drawn with ZXing's BarcodeEncoder, saved as a PNG
 * in the cache dir and handed to handleActivityResult as a picker result. The test then waits for
 * a started intent that names WebAppRouteActivity and carries the decoded URL unchanged.
 */
package com.raltarel.scan.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.cell.helper.PageHostView;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.raltarel.browser.component.PageHomeList;
import com.raltarel.webapp.LauncherActivityTest;
import com.raltarel.webapp.MainSceneActivity;
import com.raltarel.webapp.WebAppRouteActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageScanTest {

    @Test
    public void aScannedLinkFromAnAlbumPictureOpensAsAWebAppWithoutTheCamera() throws Exception {
        MainSceneActivity main = Robolectric.buildActivity(MainSceneActivity.class, LauncherActivityTest.agreeOnFirstRun()).setup().get();
        LauncherActivityTest.waitForText("History");
        PageHomeList home = (PageHomeList) ((PageHostView) main.getNavigationScene().getCurrentScene().getView()).page;
        app.feed.item.TemplateImageView camera = com.raltarel.webapp.HomeSiteTest.find(home, app.feed.item.SearchBar.class).cameraButton;
        // Before the click the button must be shown, laid out with a width and holding an image.
        org.junit.Assert.assertTrue(camera.isShown() && camera.getWidth() > 0 && camera.getDrawable() != null);
        camera.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PageScan scan = com.raltarel.webapp.HomeSiteTest.find(main.getNavigationScene().getCurrentScene().getView(), PageScan.class);

        // The URL contains an apostrophe, so the route's data string must match the text exactly,
        // with no escaping.
        Bitmap code = new BarcodeEncoder().encodeBitmap("https://example.org/it's", BarcodeFormat.QR_CODE, 300, 300);
        File picture = new File(main.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scan.handleActivityResult(5172, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent route = null;
        // The route may be started later, so the loop idles, sleeps 100 ms and polls up to fifty
        // times, dropping any intent without a component.
        for (int i = 0; i < 50 && route == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            route = shadowOf(main).getNextStartedActivity();
            // The camera's permission request is no route.
            if (route != null && route.getComponent() == null) route = null;
        }
        assertEquals(WebAppRouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("https://example.org/it's", route.getDataString());
    }
}
