// Stand-in for the CameraView 1.x library (not served; only 2.x is) and the camera device behind it.
// The camera "sees" the JPEG file named by the system property cameraview.picture: a capture hands its
// bytes to the listeners on the main thread; with no such property the capture is empty (no bytes).
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera preview and its controls.
 */
public class CameraView extends FrameLayout {
    /** System property naming the JPEG file the camera is pointed at. */
    public static final String PICTURE_PROPERTY = "cameraview.picture";

    private final List<CameraListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Gesture, GestureAction> gestures = new EnumMap<>(Gesture.class);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean cropOutput;
    private int jpegQuality = 100;
    private boolean opened;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes {@code gesture} do {@code action}; true when it was assigned. */
    public boolean mapGesture(Gesture gesture, GestureAction action) {
        gestures.put(gesture, action);
        return true;
    }

    /** Whether pictures are cropped to the view's shape (the stand-in hands the picture as it is). */
    public void setCropOutput(boolean cropOutput) {
        this.cropOutput = cropOutput;
    }

    /** JPEG quality 0-100 of pictures (the stand-in hands the picture as it is). */
    public void setJpegQuality(int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    /** The size of the pictures taken, or null while the camera is closed or points at nothing. */
    public Size getPictureSize() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (!opened || path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        return bounds.outWidth > 0 ? new Size(bounds.outWidth, bounds.outHeight) : null;
    }

    /**
     * ≈ capturePicture: takes a picture while the camera is open; listeners get its JPEG bytes (none
     * when the camera points at nothing) or, when the picture cannot be read, an error.
     */
    public void i() {
        if (!opened) {
            return;
        }
        byte[] jpeg;
        try {
            jpeg = readPicture();
        } catch (IOException e) {
            CameraException error = new CameraException(e);
            mainHandler.post(() -> {
                for (CameraListener listener : listeners) {
                    listener.onCameraError(error);
                }
            });
            return;
        }
        mainHandler.post(() -> {
            for (CameraListener listener : listeners) {
                listener.onPictureTaken(jpeg);
            }
        });
    }

    /** The bytes of the picture the camera points at; none when it points at nothing. */
    private static byte[] readPicture() throws IOException {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null) {
            return new byte[0];
        }
        File file = new File(path);
        byte[] jpeg = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(jpeg);
        }
        return jpeg;
    }

    /** ≈ addCameraListener: {@code listener} is told about the camera. */
    public void a(CameraListener listener) {
        listeners.add(listener);
    }

    /** ≈ start: opens the camera; listeners are told it opened. */
    public void c() {
        if (opened) {
            return;
        }
        opened = true;
        mainHandler.post(() -> {
            for (CameraListener listener : listeners) {
                listener.onCameraOpened(new CameraOptions());
            }
        });
    }

    /** ≈ stop: closes the camera. */
    public void d() {
        opened = false;
    }

    /** ≈ destroy: closes the camera for good and forgets the listeners. */
    public void e() {
        d();
        listeners.clear();
    }
}
