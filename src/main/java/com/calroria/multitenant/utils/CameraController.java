package com.calroria.multitenant.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import org.webrtc.SurfaceViewRenderer;

/**
 * The camera a CameraCapturer has open: tap focus and the torch act on it, and it takes the
 * photos of the video survey.
 */
public class CameraController {

    /**
     * Gets the photo; it may be called on the camera's or on the renderer's thread.
     */
    public interface CaptureCallback {
        void onCapture(Bitmap b);
    }

    private final CameraCapturer capturer;
    private SurfaceViewRenderer preview;

    CameraController(CameraCapturer capturer) {
        this.capturer = capturer;
    }

    public Camera getCamera() {
        return capturer.getCamera();
    }

    /**
     * The view the local video is shown in; its frame stands in for a photo the camera did not
     * give.
     */
    public void setPreview(SurfaceViewRenderer preview) {
        this.preview = preview;
    }

    /**
     * Takes a JPEG photo and hands it on decoded. When the camera gives no picture it can decode,
     * the next frame of the preview view is handed on instead.
     */
    public void takePicture(final CaptureCallback callback) {
        getCamera().takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // the preview stops for a photo
                camera.startPreview();
                Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null && preview != null) {
                    preview.addFrameListener(callback::onCapture, 1.0f);
                } else {
                    callback.onCapture(bitmap);
                }
            }
        });
    }
}
