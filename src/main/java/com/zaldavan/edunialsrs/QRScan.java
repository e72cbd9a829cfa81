/*
 * An activity that fills the screen with the camera preview and tries to read a QR code from every
 * preview frame. It returns the first text decoded under the "result" extra with RESULT_OK, and
 * then it finishes. The camera is opened in onResume and released in onPause. The preview can only
 * start once the camera is open and the surface is valid, and the two become ready in no fixed
 * order. So onResume and surfaceCreated both call startPreview, and only the later call gets past
 * its guard.
 */
package com.zaldavan.edunialsrs;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

public class QRScan extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    SurfaceView preview;
    Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is cleared before the camera is released, so no further frame reaches
        // onPreviewFrame.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void startPreview() {
        // This returns quietly if either the camera or the surface is not ready yet. The other
        // lifecycle call will try again.
        if (camera == null || preview.getHolder().getSurface() == null
                || !preview.getHolder().getSurface().isValid()) return;
        try {
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        // The source reads only the first width*height bytes of the frame, which is the luminance
        // plane of the default NV21 preview format. It crops nothing and does not mirror the image
        // (false).
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // The caller reads the decoded text under the "result" key.
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        } catch (ReaderException e) {
            // no QR code in this frame: wait for the next one
        }
    }
}
