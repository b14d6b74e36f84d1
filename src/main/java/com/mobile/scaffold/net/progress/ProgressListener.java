package com.mobile.scaffold.net.progress;

public interface ProgressListener {
    void onProgress(long process, long bytes, boolean isCompleted);
}
