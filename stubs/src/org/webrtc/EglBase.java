// Stand-in for the WebRTC renderer library (not served): the shared drawing context renderers are set up with.
package org.webrtc;

/**
 * Holds the drawing context that all renderers of the app share.
 */
public class EglBase {
    private final Context context = new Context();

    /** Makes a new drawing context. */
    public static EglBase create() {
        return new EglBase();
    }

    /** The context handed to {@link SurfaceViewRenderer#init}. */
    public Context getEglBaseContext() {
        return context;
    }

    /**
     * The handle of a drawing context.
     */
    public static class Context {
    }
}
