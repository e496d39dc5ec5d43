/*
 * Logs, at debug level through the given logger, each request attribute name with its value's
 * class, then a separator line, then each attribute name of the Tiles component context held in
 * the request.
 */
package com.pribevio.rbloois.servlet;

import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts.tiles.ComponentContext;

public class ServletUtil {

	/**
	 * Logs the request attributes and the attribute names of the Tiles component context.
	 */
	public static void logRequestAttributes(Logger logger, HttpServletRequest request) {
		// request
		Enumeration e = request.getAttributeNames();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			// Only the value's runtime class name is logged, not the value itself.
			logger.debug(name + " is a " + request.getAttribute(name).getClass().getName());
		}

		// context
		logger.debug("--------");
		ComponentContext context = (ComponentContext) request.getAttribute("org.apache.struts.taglib.tiles.CompContext");
		Iterator iter = context.getAttributeNames();
		while (iter.hasNext()) {
			// Context attributes are logged by name alone; their values are never read.
			logger.debug(iter.next());
		}
	}
}
