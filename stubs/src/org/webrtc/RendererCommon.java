// Stand-in for the WebRTC renderer library (not served): types shared by the renderers.
package org.webrtc;

/**
 * Types shared by the renderers.
 */
public class RendererCommon {

    /**
     * How a frame is fitted into the view.
     */
    public enum ScalingType {
        /** The whole frame is shown, keeping its aspect ratio. */
        SCALE_ASPECT_FIT
    }

    /**
     * Told about rendering events (the app passes none).
     */
    public interface RendererEvents {
    }
}
