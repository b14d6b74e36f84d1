package com.mobile.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @Description: simple LRU cache
 */
public class LruMap<K, V> extends LinkedHashMap<K, V> {
	/**
	 * This field is static, so setMaxSize changes the limit for every LruMap.
	 */
	private static int maxSize = 5;

	public LruMap() {
		// Access order is on, so get moves an entry to the newest end and the least recently used
		// entry is evicted first.
		super(maxSize, (float) 0.75, true);
	}

	public void setMaxSize(int maxSize) {
		LruMap.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > maxSize;
	}
}
