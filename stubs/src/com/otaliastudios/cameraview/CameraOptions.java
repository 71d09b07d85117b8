// Stand-in for the CameraView 1.x library (not served; only 2.x is): what the opened camera supports.
package com.otaliastudios.cameraview;

/**
 * What the opened camera supports (nothing of it is read by the app).
 */
public class CameraOptions {
}
