package com.calroria.multitenant.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.calroria.multitenant.config.MainApplication;
import com.calroria.multitenant.entity.bean.ReportPay;
import com.calroria.multitenant.widget.ConfirmDialog;
import com.calroria.multitenant.widget.PayDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 描 述: 视频定损的图片、闪光灯和对话框
 */
public class VideoSystem {

    /**
     * The frame as JPEG bytes; no frame gives no bytes.
     */
    public byte[] encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return out.toByteArray();
    }

    /**
     * Asks before hanging up the video survey.
     */
    public void showHangupConfirm(Context context, ConfirmDialog.Listener listener) {
        new ConfirmDialog(context, "挂断", "确定结束本次视频定损吗？", listener).show();
    }

    /**
     * Torch of the front camera, for cameras that have one. Like CameraHelper.setFlash, off true
     * puts it out and off false lights it. The torch can be set from Android 6.0 on.
     */
    public void setFlashlight(boolean off) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        CameraManager manager = (CameraManager) MainApplication.getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                if (Integer.valueOf(CameraCharacteristics.LENS_FACING_FRONT).equals(characteristics.get(CameraCharacteristics.LENS_FACING))
                        && Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    manager.setTorchMode(id, !off);
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loss payment lines that the agent sent.
     */
    public void showPayDialog(Context context, ArrayList<ReportPay> pays, PayDialog.Listener listener) {
        new PayDialog(context, pays, listener).show();
    }
}
