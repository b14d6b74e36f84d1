/*
 * Wraps another request body so that uploads report progress. Content type and length come from
 * the wrapped body, and its bytes pass through a counting ForwardingSink on their way to the real
 * sink. After each chunk the listener receives the bytes written so far, the total, and whether
 * the two are equal.
 */
package com.mobile.scaffold.net.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 带上传进度的请求体
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody delegate;
    private final ProgressListener listener;

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // OkHttp uses -1 for an unknown length; in that case the equality never holds and
        // completion is never signalled as true.
        final long total = contentLength();
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
            long written = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                listener.onProgress(written, total, written == total);
            }
        });
        delegate.writeTo(progressSink);
        // The buffered wrapper holds the tail of the body until it is flushed, so without this the
        // last chunk and its progress call may never reach the sink.
        progressSink.flush();
    }
}
