// Stand-in for the WebRTC renderer library (not served): what a stream can be shown on.
package org.webrtc;

/**
 * A target that a stream's frames are drawn on (SurfaceViewRenderer is one).
 */
public interface VideoSink {
}
