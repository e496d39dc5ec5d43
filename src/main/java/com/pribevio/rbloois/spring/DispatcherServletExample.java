package com.pribevio.rbloois.spring;

import com.pribevio.rbloois.servlet.HttpUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Example class to replace default application configured dispatcher.
 * 
 * This dispatcher servlet sets the character encoding of incoming
 * requests to utf-8 at the start of the doService() method.
 */
public class DispatcherServletExample extends DispatcherServlet {
	
	
	/**
	 * doService sets utf-8 before logging because the container applies an encoding only if it is
	 * set before parameters are first read.
	 */
	private final static Logger LOGGER = Logger.getLogger(DispatcherServletExample.class);

	
	
	/**
	 * Sets the request encoding to utf-8, logs the request and
	 * delegates to the default dispatching.
	 */
	protected void doService(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// initially set to utf-8
		request.setCharacterEncoding("utf-8");
		
		// show request
		HttpUtil.logRequest(LOGGER, request);
		
		// make super
		super.doService(request, response);
	}

}
