/*
 * Fixed-size map that evicts the least recently used entry once a put takes it over cacheSize.
 */
package com.elnoren.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 最近最少使用缓存，超过容量时移除最久未使用的项
 */
public class LRUCache<K, V> {

	private final int cacheSize;
	private final LinkedHashMap<K, V> map;

	public LRUCache(int cacheSize) {
		this.cacheSize = cacheSize;
		// The true flag orders entries by access, so get also refreshes an entry: with size 2, put
		// a, put b, get a, put c evicts b.
		this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > LRUCache.this.cacheSize;
			}
		};
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized V put(K key, V value) {
		return map.put(key, value);
	}
}
