package com.pribevio.rbloois.servlet;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.tiles.ComponentContext;

/**
 * Utility class for retrieving attributes from ComponentContext.<p>
 * 
 * Tiles has no provisions to do this.
 */
public class TagUtil {

	ComponentContext context;
	
	public TagUtil(HttpServletRequest request) {
		// Null outside a Tiles request, and hasContent then throws NullPointerException.
		context = (ComponentContext) request.getAttribute("org.apache.struts.taglib.tiles.CompContext");
	}
	
	/** 
	 * todo: rename to hasContext.
	 */
	public boolean hasContent(String role) {

		Object attribute = context.getAttribute(role);
		// Any non-null attribute counts as content, whatever its value.
		if (attribute == null) {
			return false;
		} 

		return true;
	}
}
