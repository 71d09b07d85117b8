package com.calroria.multitenant.utils;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.Collections;

/**
 * Tap focus, refocus and torch on the camera that a CameraController holds. Calls with a null
 * controller do nothing.
 */
public class CameraHelper {

    /**
     * Focuses and meters on a 200 x 200 area around the touched point. The point is in screen
     * pixels and is mapped onto the camera's -1000..1000 coordinates.
     */
    public void focusAtPoint(CameraController controller, Point point, Camera.AutoFocusCallback callback) {
        if (controller == null) {
            return;
        }
        Camera camera = controller.getCamera();
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int x = point.x * 2000 / dm.widthPixels - 1000;
        int y = point.y * 2000 / dm.heightPixels - 1000;
        Rect rect = new Rect(clamp(x - 100), clamp(y - 100), clamp(x + 100), clamp(y + 100));
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
        }
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.cancelAutoFocus();
        camera.setParameters(parameters);
        camera.autoFocus(callback);
    }

    public void autoFocus(CameraController controller, Camera.AutoFocusCallback callback) {
        if (controller == null) {
            return;
        }
        controller.getCamera().autoFocus(callback);
    }

    /**
     * off false lights the torch, off true puts it out (VideoFragment sends the negation of its
     * torchOff flag, which is true while the torch is out).
     */
    public static void setFlash(CameraController controller, boolean off) {
        if (controller == null) {
            return;
        }
        Camera camera = controller.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(off ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }
}
