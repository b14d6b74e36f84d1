package com.qiniu.android.storage;

/** Stand-in for Qiniu's UploadOptions (the callers pass null: default options). */
public final class UploadOptions {
}
