package com.pribevio.rbloois.servlet;

import com.pribevio.rbloois.util.Assert;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Cache where clients can temporarily store data while processing.<p>
 * 
 * The SessionCache has room for 10 entries. Newer entries replace older entries.  
 * 
 * Note that this class is not synchronized.
 */
class SessionCache {

	
	ArrayList cache;

	SessionCache() {
		cache = new ArrayList();
	}

	void store(String key, Object value) {
		Assert.notNull(key);
		Assert.notNull(value);

		// place at top
		cache.add(0, new CacheEntry(key, value));

		// enforce limit
		while (cache.size() > SessionSupport.MAX_CACHE_SIZE) {
			// New entries go in at index 0, so the entry at MAX_CACHE_SIZE is the oldest. Each
			// store removes at most one.
			cache.remove(SessionSupport.MAX_CACHE_SIZE);
		}
	}

	Object retrieve(String key) throws CacheEntryNotFoundException {
		
		Iterator iter = cache.iterator();
		while(iter.hasNext()) {
			CacheEntry entry = (CacheEntry) iter.next();
			// Entries are scanned newest first, so a duplicate key returns the latest value. A
			// null key matches nothing and ends in CacheEntryNotFoundException.
			if (entry.key.equals(key)) {
				return entry.value;
			}
		}
		
		throw new CacheEntryNotFoundException();
	}
}
