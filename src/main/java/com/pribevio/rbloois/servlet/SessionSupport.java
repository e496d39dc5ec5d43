package com.pribevio.rbloois.servlet;

import com.pribevio.rbloois.util.Assert;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Utility class for handling interaction with HttpServletRequest/HttpSession.
 */
public class SessionSupport {

	public static final String SESSION_ATTR_USER = "user";

	// private attr to keep cache
	protected static final String SESSION_ATTR_CACHE = "SessionSupport.cache";

	public static final long    MILLISECONDS_PER_DAY = 86400000L;
	/**
	 * SessionCache uses this as its limit, so it keeps the 10 newest entries.
	 */
	public static final int     MAX_CACHE_SIZE       = 10;

	/**
	 * Clear ALL session attributes.
	 */
	public static void clearAllAttributes(HttpSession session) {
		Assert.notNull(session);

		Enumeration attributeNames = session.getAttributeNames();
		while (attributeNames.hasMoreElements()) {
			String name = (String) attributeNames.nextElement();
			session.removeAttribute(name);
		}
	}

	/**
	 * Store user information in the session.<p>
	 * 
	 * Session may not be null.
	 */
	public static void storeUser(HttpServletRequest request, SessionUser user) {

		// getSession(false) never creates a session; one must already exist or the assertion
		// fails.
		HttpSession session = request.getSession(false);
		Assert.notNull(session);

		session.setAttribute(SESSION_ATTR_USER, user);
	}

	/**
	 * Retrieve user information from the session.<p>
	 * 
	 * The method may return null in case the user has not yet logged in.<br>
	 * A missing session causes an assertion failure.
	 */
	public static SessionUser getUser(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		
		Assert.notNull(session);
		
		return (SessionUser) session.getAttribute(SESSION_ATTR_USER);
	}

	/**
	 * Logout: remove all session information and invalidate the session.<p>
	 */
	public static void logout(HttpServletRequest request) {

		// Logout tolerates a missing or already invalidated session.
		HttpSession session = request.getSession(false); // may be null
		if (session != null) {
			clearAllAttributes(session);
			session.invalidate();
		}
	}

	// SessionCache -------------------
	
	protected static SessionCache getSessionCache(HttpServletRequest request) {

		HttpSession session = request.getSession(false);
		Assert.notNull(session);

		// The cache is created lazily on first use, including on a retrieve. The cast needs
		// nothing else stored under this name.
		SessionCache cache = (SessionCache) session.getAttribute(SESSION_ATTR_CACHE);
		if (cache == null) {
			cache = new SessionCache();
			session.setAttribute(SESSION_ATTR_CACHE, cache);
		} 

		return cache;
	}

	public static String storeInSessionCache(HttpServletRequest request, Object object) {

		SessionCache cache = getSessionCache(request);			

		// key is the millisecond of the current day
		long currentTime = System.currentTimeMillis();
		// The key is the millisecond within the current UTC day, 0 to 86399999. For example,
		// 90000123 % 86400000 = 3600123. Two stores in the same millisecond share a key and
		// retrieve returns the newer one. Keys also repeat on later days.
		currentTime = currentTime % MILLISECONDS_PER_DAY;
		String currentTimeString = Long.toString(currentTime);

		cache.store(currentTimeString, object);

		return currentTimeString;
	}
	
	public static Object retrieveFromSessionCache(HttpServletRequest request, String key) throws CacheEntryNotFoundException {
		SessionCache cache = getSessionCache(request);			
		
		return cache.retrieve(key);
	}
}
