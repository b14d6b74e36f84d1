package com.qiniu.android.storage;

/** Stand-in for Qiniu's upload Configuration. */
public final class Configuration {
    final int connectTimeout, responseTimeout, concurrentTaskCount;
    final boolean useHttps;

    private Configuration(Builder b) {
        connectTimeout = b.connectTimeout;
        responseTimeout = b.responseTimeout;
        concurrentTaskCount = b.concurrentTaskCount;
        useHttps = b.useHttps;
    }

    public static class Builder {
        private int connectTimeout = 10, responseTimeout = 60, concurrentTaskCount = 3;
        private boolean useHttps = true;

        public Builder connectTimeout(int seconds) { connectTimeout = seconds; return this; }
        public Builder responseTimeout(int seconds) { responseTimeout = seconds; return this; }
        public Builder concurrentTaskCount(int count) { concurrentTaskCount = count; return this; }
        /** The local upload host's scheme comes with its origin, so this is only kept. */
        public Builder useHttps(boolean useHttps) { this.useHttps = useHttps; return this; }
        public Configuration build() { return new Configuration(this); }
    }
}
