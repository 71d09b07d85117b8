// Stand-in for the WebRTC renderer library (not served): the view a stream is shown in. It draws no video;
// a frame listener gets a bitmap of the view's size.
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A surface that shows a stream once {@link #init} has set it up.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    /** The render thread: frame listeners are told there, as a real renderer does. */
    private static final ExecutorService RENDER_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "renderer");
        t.setDaemon(true);
        return t;
    });

    private final List<EglRenderer.FrameListener> frameListeners = new ArrayList<>();
    private boolean initialized;
    private RendererCommon.ScalingType scalingType;
    private boolean hardwareScaler;

    public SurfaceViewRenderer(Context context) {
        super(context);
        ContextUtils.initialize(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        ContextUtils.initialize(context);
    }

    /** Sets the renderer up on the shared drawing context; events are not reported here. */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
        synchronized (frameListeners) {
            initialized = true;
        }
    }

    /** Chooses how frames are fitted into the view. */
    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    /** Lets the surface scale frames itself. */
    public void setEnableHardwareScaler(boolean enabled) {
        hardwareScaler = enabled;
    }

    /**
     * Hands {@code listener}, once and on the render thread, the next frame as a bitmap of the view's
     * size times {@code scale}; nothing is drawn before {@link #init} or after {@link #release}.
     */
    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        synchronized (frameListeners) {
            frameListeners.add(listener);
        }
        final int width = Math.max(1, Math.round(getWidth() * scale));
        final int height = Math.max(1, Math.round(getHeight() * scale));
        RENDER_THREAD.execute(() -> {
            synchronized (frameListeners) {
                if (!initialized || !frameListeners.remove(listener)) {
                    return;
                }
            }
            listener.onFrame(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        });
    }

    /** Drops a listener that has not had its frame yet. */
    public void removeFrameListener(EglRenderer.FrameListener listener) {
        synchronized (frameListeners) {
            frameListeners.remove(listener);
        }
    }

    /** Frees the renderer; pending frame listeners get nothing. */
    public void release() {
        synchronized (frameListeners) {
            initialized = false;
            frameListeners.clear();
        }
    }
}
