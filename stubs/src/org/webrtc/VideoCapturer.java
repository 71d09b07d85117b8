// Stand-in for the WebRTC renderer library (not served): the capturer type a published local stream takes.
// The app's utils.CameraCapturer builds on it.
package org.webrtc;

/**
 * A source of camera frames for a local stream.
 */
public interface VideoCapturer {

    /** Stops delivering frames; the capturer may be started again. */
    void stopCapture();

    /** Frees the camera; the capturer is not used again. */
    void dispose();
}
