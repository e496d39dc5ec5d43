package com.pribevio.rbloois.spring;

import com.pribevio.rbloois.SystemException;
import com.pribevio.rbloois.model.AuthenticationFailedException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;

/**
 * Central handler exception class.<p>
 * 
 * This class's responsibility is to funnel all exception to the highest 
 * level. At this level we let the user know there was a problem.
 * 
 */
public class HandlerExceptionResolver implements org.springframework.web.servlet.HandlerExceptionResolver {

	
	private final static Logger LOGGER = Logger.getLogger(HandlerExceptionResolver.class);
	
	

	protected Exception getCause(Exception e) {
		
		Throwable t = e.getCause();
		// Only checked causes are unwrapped; a RuntimeException cause stops unwrapping and the
		// wrapper is kept.
		if (t != null && t instanceof Exception && !(t instanceof RuntimeException)) {
			return (Exception) t;
		} else {
			return null;
		}
	}

	
	
	protected Exception unwrapException(Exception exception) {
		LOGGER.debug("Unwrapping exception...");
		// Unwraps while the current exception is a ServletException or SystemException with a
		// checked cause. For example, ServletException(ServletException(X)) yields X when X is
		// checked.
		for (Exception cause; exception instanceof ServletException || exception instanceof SystemException; exception = cause) {
			cause = getCause(exception);
			if (cause == null) {
				break;
			}
			// Logs the wrapper being replaced, not the cause.
			LOGGER.debug("Unwrapped exception [" + exception + "]");
		}
		LOGGER.debug("Result [" + exception + "]");
		return exception;
	}

	
   /**
     * Rudimentary exception handler for the whole application.<p>            
     * 
     * Note that we can get here double wrapped servlet exceptions, hence we unwrap.<br>
     * The switch however is quite simple. 
     * 
     */
    public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {

    	ex = unwrapException(ex);

        if (ex instanceof AuthenticationFailedException) {
            if (!response.isCommitted()) {
                // reset clears buffered output, headers and status. After commit it would throw
                // IllegalStateException, hence the check.
                response.reset();
            }
            
            // The authorization message is shown without exposing the exception.
            return new ModelAndView("error", "message", "You are not authorized for this action");
        }

        
        // all other exceptions
        if (!response.isCommitted()) {
            response.reset();
        }
        
        Map model = new HashMap();
        model.put("message", "An unexpected error has occured:");
        // The view gets the unwrapped exception, not the original wrapper.
        model.put("exception", ex);
        
        return new ModelAndView("error", model); 
    }
}
