/*
 * Reports progress as current against total, plus a completion flag.
 */
package com.calroria.multitenant.http.api;

/**
 * 描 述: 进度的回调
 */

public interface ProgressListener {
    void onProgress(long current, long total, boolean isFinished);
}
