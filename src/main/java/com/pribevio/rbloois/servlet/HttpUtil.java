/*
 * Debug helper that writes a request's method, its full URL and every parameter with all of its
 * values to a given log4j logger.
 */
package com.pribevio.rbloois.servlet;

import java.util.Arrays;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class HttpUtil {

	/**
	 * Logs at debug the method, the URL and each parameter with its values.
	 * This reads the parameters, so any request encoding must be set first.
	 */
	public static void logRequest(Logger logger, HttpServletRequest request) {
		logger.debug(request.getMethod() + " " + request.getRequestURL());
		Enumeration names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			// Arrays.toString shows every value of a multi-valued parameter, so name=a&name=b logs
			// as "name = [a, b]".
			logger.debug(name + " = " + Arrays.toString(request.getParameterValues(name)));
		}
	}
}
