/*
 * Callback reporting progress against a total, plus whether it completed.
 */
package com.mobile.scaffold.net.progress;

public interface ProgressListener {
    void onProgress(long progress, long total, boolean isCompleted);
}
