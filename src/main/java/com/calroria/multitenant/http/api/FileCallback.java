package com.calroria.multitenant.http.api;

/**
 * 描 述: 文件回调
 */

public interface FileCallback<File> {
    /**
     * The type parameter named File hides java.io.File inside this interface.
     */
    void onStart();

    void onSuccess(final File file);
}
