// Stand-in for the WebRTC renderer library (not served): the renderer's frame callback.
package org.webrtc;

import android.graphics.Bitmap;

/**
 * Draws frames; here it only carries the frame listener type.
 */
public class EglRenderer {

    /**
     * Told once about the next frame drawn, as a bitmap; it is then removed.
     */
    public interface FrameListener {
        /** Receives the frame as a bitmap. */
        void onFrame(Bitmap frame);
    }
}
