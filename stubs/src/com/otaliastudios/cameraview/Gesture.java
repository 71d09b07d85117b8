// Stand-in for the CameraView 1.x library (not served; only 2.x is): the gestures a camera view reacts to.
package com.otaliastudios.cameraview;

/**
 * A touch gesture on the camera view.
 */
public enum Gesture {
    /** A vertical scroll. */
    SCROLL_VERTICAL
}
