/*
 * Pairs a session-cache key with its stored value; both fields are package-visible and mutable.
 */
package com.pribevio.rbloois.servlet;

/**
 * One keyed value in a SessionCache.
 */
class CacheEntry {

	String key;
	Object value;

	CacheEntry(String key, Object value) {
		this.key = key;
		this.value = value;
	}
}
