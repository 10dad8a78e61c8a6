/*
 * Shows the camera preview on this surface and decodes a QR code from each preview frame with
 * zxing. The inner CameraManager opens the camera and starts the preview when the view is attached
 * to a window. The surface callbacks give it a display or stop the preview, and detaching releases
 * the camera. Frames reach onPreviewFrame, which decodes the luminance plane and reports either
 * text with corner points or a failure. The view and CameraManager share the listener, which a
 * failed camera start also notifies.
 */
package com.dradavel.haoyunlai;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Camera preview that decodes QR codes from the preview frames with zxing. Each decoded text goes
 * to the listener's onPointsReceived with the code's corner points; a frame without a code or a
 * missing camera calls onFailure.
 */
public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Read on every frame; while it is null, frames are dropped before any decoding.
     */
    private ResultCallback listener = null;
    private final CameraManager cameraManager = new CameraManager();
    /**
     * One reader serves every frame and is reset after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this registration, surfaceCreated and surfaceDestroyed never run and the camera
        // gets no display.
        getHolder().addCallback(this);
    }

    /**
     * Null stops delivering results; the preview keeps running.
     */
    public void setOnQRCodeReadListener(ResultCallback listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If the surface does not exist yet, the camera opens without a display and surfaceCreated
        // attaches one later.
        cameraManager.startPreview();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Released before super, so no more frames reach this view once it leaves the window.
        cameraManager.release();
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        cameraManager.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraManager.stopPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (listener == null || data == null) {
            return;
        }
        // The size is read from the camera each frame, so the buffer is read with the dimensions
        // it was captured at.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The crop is the whole frame and the image is not mirrored. In the default NV21
            // preview format, the first width*height bytes are the luminance plane that the
            // decoder reads.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            // decode throws when the frame holds no readable code, so the listener gets exactly
            // one callback per frame, success or failure.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            ResultPoint[] resultPoints = result.getResultPoints();
            // The points are in preview-frame pixels, not in this view's coordinates.
            PointF[] points = new PointF[resultPoints.length];
            for (int i = 0; i < resultPoints.length; i++) {
                points[i] = new PointF(resultPoints[i].getX(), resultPoints[i].getY());
            }
            listener.onPointsReceived(result.getText(), points);
        } catch (Exception e) {
            listener.onFailure();
        } finally {
            // Runs after both outcomes, so nothing from one frame carries into the next.
            reader.reset();
        }
    }

    /**
     * Opens the back camera on the first start and hands its preview frames to the view.
     */
    public class CameraManager {
        private Camera camera = null;
        private SurfaceHolder display = null;

        public void startPreview() {
            try {
                // The camera is opened only once; later starts reuse it and only set the callback
                // and restart the preview.
                if (camera == null) {
                    // Camera.open() returns null when there is no back camera; the next call then
                    // throws and lands in the catch below.
                    camera = Camera.open();
                    if (display != null) {
                        camera.setPreviewDisplay(display);
                    }
                }
                // Set on every start because stopPreview clears it.
                camera.setPreviewCallback(QRCodeReaderView.this);
                camera.startPreview();
            } catch (Exception e) {
                // Cleared so that the next startPreview tries to open the camera again.
                camera = null;
                if (listener != null) {
                    listener.onFailure();
                }
            }
        }

        public void stopPreview() {
            if (camera != null) {
                // The callback is removed first so no frame arrives while the preview stops.
                camera.setPreviewCallback(null);
                camera.stopPreview();
            }
        }

        void setDisplay(SurfaceHolder holder) {
            display = holder;
            try {
                if (camera != null) {
                    camera.setPreviewDisplay(holder);
                }
            } catch (Exception e) {
                // Dropped so that a later startPreview does not attach the holder that failed.
                display = null;
            }
        }

        void release() {
            stopPreview();
            if (camera != null) {
                camera.release();
                // Nulled so that a view attached again opens a fresh camera.
                camera = null;
            }
        }
    }
}
