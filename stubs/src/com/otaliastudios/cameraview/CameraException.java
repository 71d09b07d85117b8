// Stand-in for the CameraView 1.x library (not served; only 2.x is): a camera failure.
package com.otaliastudios.cameraview;

/**
 * A failure of the camera, e.g. a capture that could not be taken.
 */
public class CameraException extends RuntimeException {

    /** A failure caused by {@code cause}. */
    public CameraException(Throwable cause) {
        super(cause);
    }
}
