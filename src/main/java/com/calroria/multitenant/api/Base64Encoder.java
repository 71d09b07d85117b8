package com.calroria.multitenant.api;

import android.os.Process;
import android.util.Base64;

/**
 * 描 述: Base64编码, 退出应用
 */
public class Base64Encoder {

    /**
     * The bytes as Base64 text on one line, to follow a "data:...;base64," prefix.
     */
    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Ends the app's process; called after the last activity has finished.
     */
    public void exit() {
        Process.killProcess(Process.myPid());
    }
}
