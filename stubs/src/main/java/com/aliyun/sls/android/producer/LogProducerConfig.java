package com.aliyun.sls.android.producer;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Aliyun SLS producer's LogProducerConfig (a native library). Keeps what the local
 * client uses: topic, tags and the persistent file; the sending and buffering settings have no
 * effect here.
 */
public class LogProducerConfig {
    final String project, logstore;
    String topic;
    final Map<String, String> tags = new LinkedHashMap<>();
    String persistentFilePath;

    public LogProducerConfig(Context context, String endpoint, String project, String logstore,
                             String accessKeyId, String accessKeySecret, String securityToken) throws LogProducerException {
        // The endpoint, access keys, security token and context are dropped here, while the real
        // config uses them to reach and sign in to Log Service.
        this.project = project;
        this.logstore = logstore;
    }

    public void setTopic(String topic) { this.topic = topic; }
    public void addTag(String key, String value) { tags.put(key, value); }
    public void setPersistentFilePath(String path) { persistentFilePath = path; }

    public void setPacketLogBytes(int v) {}
    public void setPacketLogCount(int v) {}
    public void setPacketTimeout(int v) {}
    public void setMaxBufferLimit(int v) {}
    public void setSendThreadCount(int v) {}
    public void setConnectTimeoutSec(int v) {}
    public void setSendTimeoutSec(int v) {}
    public void setDestroyFlusherWaitSec(int v) {}
    public void setDestroySenderWaitSec(int v) {}
    public void setCompressType(int v) {}
    public void setNtpTimeOffset(int v) {}
    public void setMaxLogDelayTime(int v) {}
    public void setDropDelayLog(int v) {}
    public void setDropUnauthorizedLog(int v) {}
    /**
     * Ignored here: the client writes to the file whenever a persistent path is set, even with
     * persistence switched off, unlike the real producer, which persists only when this is turned
     * on.
     */
    public void setPersistent(int v) {}
    public void setPersistentForceFlush(int v) {}
    public void setPersistentMaxFileCount(int v) {}
    public void setPersistentMaxFileSize(int v) {}
    public void setPersistentMaxLogCount(int v) {}
}
