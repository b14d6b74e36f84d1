/*
 * Sends key-value log records to Aliyun Log Service through one shared LogProducerClient.
 * initFromCache reads a stored JSON config from MMKV, parses it with Gson and passes it to
 * initProducer, which destroys any current client and builds a new one. log then adds the
 * signed-in user's id to the caller's pairs and queues the record on that client. Until a client
 * exists, records are dropped with a debug message.
 */
package com.mobile.common.util;

import android.content.Context;
import android.util.Log;

import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.mobile.common.BaseApplication;
import com.mobile.common.bean.LogConfigBean;
import com.mobile.common.bean.UserInfoBean;

import java.io.File;

/**
 * @Description: logger for aliyun
 */
public class AliyunLogger {
	private static final String TAG = AliyunLogger.class.getSimpleName();

	/**
	 * The field is volatile, and log takes the same lock as initProducer, so it never sees a client
	 * that is being replaced.
	 */
	private static volatile LogProducerClient producer;

	/**
	 * Returns without building a client when nothing is stored under the key, so log keeps
	 * dropping records until initProducer is called directly.
	 */
	public static void initFromCache() {
		String configStr = BaseApplication.instance.getMmkvInstance().getString("mmkv_log_token", "");
		if (configStr.isEmpty()) {
			return;
		}
		LogConfigBean logConfigBean = BaseApplication.instance.getDefaultGson().fromJson(configStr, LogConfigBean.class);
		initProducer(BaseApplication.context, logConfigBean);
	}

	// init阿里云日志服务
	public static synchronized void initProducer(Context context, LogConfigBean logConfigBean) {
		// The old client is destroyed before the new one is built, so a repeat call replaces it.
		// If building then fails, producer stays null and log drops records.
		if (producer != null) {
			producer.destroyLogProducer();
			producer = null;
		}

		try {
			String host = logConfigBean.getEndPoint();// 接入域名
			String project = logConfigBean.getProject();// project项目名称
			String logstore = logConfigBean.getStore();// logstore库名称
			String accessKeyId = logConfigBean.getAccessKeyID(); // accessKeyId
			String accessKeySecret = logConfigBean.getAccessKeySecret(); // accessKeySecret
			String securityToken = logConfigBean.getSecurityToken();// securityToken
			LogProducerConfig config = new LogProducerConfig(context, host, project, logstore, accessKeyId,
				accessKeySecret, securityToken);
			config.setTopic("test_topic");
			config.addTag("build_type", "release");

			// Packets are capped at 1 MiB or 1024 logs, and the in-memory buffer at 64 MiB, with a
			// single send thread.
			config.setPacketLogBytes(1024 * 1024);
			config.setPacketLogCount(1024);
			config.setPacketTimeout(3000);
			config.setMaxBufferLimit(64 * 1024 * 1024);
			config.setSendThreadCount(1);
			config.setConnectTimeoutSec(10);
			config.setSendTimeoutSec(10);
			config.setDestroyFlusherWaitSec(2);
			config.setDestroySenderWaitSec(2);
			config.setCompressType(1);
			config.setNtpTimeOffset(3);
			// Delayed logs are accepted up to 7 days late (7 * 24 * 3600 = 604800 s).
			config.setMaxLogDelayTime(7 * 24 * 3600);
			config.setDropDelayLog(0);
			config.setDropUnauthorizedLog(0);
			config.setPersistent(1);
			// Persistence keeps queued logs on disk in log_data.dat under the app's private "log"
			// directory, limited to 10 files of 1 MiB and 65536 logs.
			config.setPersistentFilePath(context.getDir("log", Context.MODE_PRIVATE)
				+ String.format("%slog_data.dat", File.separator));
			config.setPersistentForceFlush(0);
			config.setPersistentMaxFileCount(10);
			config.setPersistentMaxFileSize(1024 * 1024);
			config.setPersistentMaxLogCount(65536);
			producer = new LogProducerClient(config);
		} catch (LogProducerException e) {
			// Only LogProducerException is caught; it is logged and producer stays null.
			Log.e(TAG, e.getMessage(), e);
		}
	}

	// log日志
	public static synchronized void log(String... kv) {
		if (producer == null) {
			Log.d(TAG, "Aliyun log service not ready");
			return;
		}

		com.aliyun.sls.android.producer.Log log = new com.aliyun.sls.android.producer.Log();
		int count = kv.length;
		// Arguments alternate key and value. log("a", "1", "b") throws before anything is queued,
		// while log("a", "1", "b", "2") adds two fields.
		if (count % 2 != 0) {
			throw new RuntimeException("not log kv pair");
		}

		for (int i = 0; i < count; i += 2) {
			log.putContent(kv[i], kv[i + 1]);
		}

		// The user id is added only when a user bean exists, after the caller's own fields.
		UserInfoBean bean = BaseApplication.instance.getUserInfoBean();
		if (bean != null) {
			String id = Long.toString(bean.getId());
			log.putContent("id", id);
		}

		producer.addLog(log);
	}
}
