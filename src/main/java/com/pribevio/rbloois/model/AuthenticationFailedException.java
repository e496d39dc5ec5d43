package com.pribevio.rbloois.model;

/**
 * Thrown when the user is not authorized; checked, so that
 * HandlerExceptionResolver finds it inside a ServletException.
 */
public class AuthenticationFailedException extends Exception
{
}
