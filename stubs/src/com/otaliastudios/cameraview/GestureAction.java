// Stand-in for the CameraView 1.x library (not served; only 2.x is): what a gesture does.
package com.otaliastudios.cameraview;

/**
 * What the camera does on a gesture.
 */
public enum GestureAction {
    /** Focuses and shows a focus marker. */
    FOCUS_WITH_MARKER
}
