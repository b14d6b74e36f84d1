package com.aliyun.sls.android.producer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

/** Stand-in for Aliyun SLS producer's LogProducerClient: appends each log as a JSON line to the persistent file. */
public class LogProducerClient {
    private final LogProducerConfig config;
    private final File file;
    private boolean destroyed;

    public LogProducerClient(LogProducerConfig config) throws LogProducerException {
        // Here a client cannot be built without a persistent file path, whereas the real producer
        // treats persistence as optional and uploads logs to Log Service over the network; nothing
        // is ever sent from this class.
        if (config.persistentFilePath == null) throw new LogProducerException("persistent file path not set");
        file = new File(config.persistentFilePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new LogProducerException("cannot create " + dir);
        this.config = config;
    }

    public synchronized void addLog(Log log) {
        if (destroyed) return;
        try (FileWriter out = new FileWriter(file, true)) {
            JSONObject line = new JSONObject();
            line.put("__time__", log.getLogTime());
            line.put("__topic__", config.topic);
            line.put("__project__", config.project);
            line.put("__logstore__", config.logstore);
            for (Map.Entry<String, String> tag : config.tags.entrySet()) line.put("__tag__:" + tag.getKey(), tag.getValue());
            for (Map.Entry<String, String> kv : log.getContent().entrySet()) line.put(kv.getKey(), kv.getValue());
            out.write(line.toString() + "\n");
        } catch (IOException | JSONException e) {
            android.util.Log.e("LogProducerClient", "write failed", e);
        }
    }

    public synchronized void destroyLogProducer() {
        destroyed = true;
    }
}
