package com.calroria.multitenant.utils;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import org.webrtc.VideoCapturer;

import java.io.IOException;

/**
 * The camera video of the published local stream, on the framework camera. The preview runs into
 * a texture of its own; {@link #getCameraController()} gives the open camera to photo, focus and
 * torch.
 */
public class CameraCapturer implements VideoCapturer {

    private final int width;
    private final int height;
    private final int fps;
    private boolean backFacing;
    private Camera camera;
    private final SurfaceTexture texture = new SurfaceTexture(0);
    private final CameraController cameraController = new CameraController(this);

    private CameraCapturer(int width, int height, int fps, boolean backFacing) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.backFacing = backFacing;
    }

    /**
     * Opens the back camera (backFacing true) or the front one and starts capturing width x height
     * at fps frames a second.
     */
    public static CameraCapturer create(int width, int height, int fps, boolean backFacing) {
        CameraCapturer capturer = new CameraCapturer(width, height, fps, backFacing);
        capturer.startCapture();
        return capturer;
    }

    public Camera getCamera() {
        return camera;
    }

    public CameraController getCameraController() {
        return cameraController;
    }

    private void startCapture() {
        camera = Camera.open(findCamera(backFacing));
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(width, height);
        parameters.setPreviewFrameRate(fps);
        camera.setParameters(parameters);
        try {
            camera.setPreviewTexture(texture);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        camera.startPreview();
    }

    /**
     * The first camera facing the wanted way; camera 0 when none says so.
     */
    private static int findCamera(boolean backFacing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) == backFacing) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Closes this camera and captures from the one facing the other way.
     */
    public void switchCamera() {
        dispose();
        backFacing = !backFacing;
        startCapture();
    }

    @Override
    public void stopCapture() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void dispose() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
