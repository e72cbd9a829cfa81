/*
 * These are Robolectric tests for screens that need no web API: Splash routing, the linking of
 * tabs and pages in ActivityTab, and QRScan decoding a frame built in the test. The QR test feeds
 * a frame through the shadow camera, as a real preview would.
 */
package com.zaldavan.edunialsrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void splashOpensDomainSetupThenTheFormOnceLoggedIn() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Splash.class).setup();
        // Splash starts its next screen only later, so the test loops the main looper until an
        // activity start is recorded. peek leaves that start queued, and get then removes it, so
        // the second check sees only the second start.
        WebApi.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(APIDetailsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The saved login flag alone sends Splash to MainActivity instead of the domain setup.
        new SharedPreference(app).putBoolean(Constants.loginVal, true);
        Robolectric.buildActivity(Splash.class).setup();
        WebApi.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsAndPagesFollowEachOther() {
        Activity activity = Robolectric.buildActivity(ActivityTab.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ViewPager pager = activity.findViewById(R.id.pager);
        // The looper is idled to run pending fragment transactions, so the page view is attached
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pageText(pager).startsWith("About Us"));

        // Tapping a tab must turn the pager.
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pageText(pager).startsWith("Contact Us"));

        // Turning the pager must select the matching tab and unselect the old one.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pageText(pager).startsWith("Apply Form"));
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
    }

    private static String pageText(ViewGroup pager) {
        // Exactly one child is expected, because the pager shows only the current page. That
        // page's root must be a TextView whose text begins with the page title.
        assertEquals(1, pager.getChildCount());
        return ((TextView) pager.getChildAt(0)).getText().toString();
    }

    @Test
    public void qrScanReturnsTheTextOfAQrCodeInThePreview() throws Exception {
        QRScan activity = Robolectric.buildActivity(QRScan.class).setup().get();
        // The camera was opened in onResume during setup().
        Camera camera = activity.camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is encoded at exactly the preview size, so each module maps straight onto frame
        // pixels.
        BitMatrix qr = new QRCodeWriter().encode("applicant qr12", BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21 frame holds width*height luminance bytes followed by half as many chroma bytes.
        // For 640x480, that is 307200 + 153600 = 460800. Only the luminance plane is written: 0
        // for a dark module and 255 (byte -1) for a light one.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
        // This calls onPreviewFrame at once with the frame, as the camera would.
        shadowOf(camera).invokePreviewCallback(frame);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("applicant qr12", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }
}
