// Stand-in for the CameraView 1.x library (not served; only 2.x is): the listener of a camera view.
package com.otaliastudios.cameraview;

/**
 * Told about the camera on the main thread; override what is needed.
 */
public abstract class CameraListener {

    /** The camera opened, supporting {@code options}. */
    public void onCameraOpened(CameraOptions options) {
    }

    /** A capture gave the JPEG bytes {@code jpeg}. */
    public void onPictureTaken(byte[] jpeg) {
    }

    /** The camera failed. */
    public void onCameraError(CameraException exception) {
    }

    /** The device turned to {@code orientation} degrees (the stand-in has no sensor and never tells). */
    public void onOrientationChanged(int orientation) {
    }
}
