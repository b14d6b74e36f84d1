package com.mobile.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @Description: simple LRU cache
 */
public class LruMap<K, V> extends LinkedHashMap<K, V> {
	/**
	 * Each LruMap has its own limit, 5 until setMaxSize changes it.
	 */
	private int maxSize = 5;

	public LruMap() {
		// Access order is on, so get moves an entry to the newest end and the least recently used
		// entry is evicted first.
		super(5, (float) 0.75, true);
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > maxSize;
	}
}
