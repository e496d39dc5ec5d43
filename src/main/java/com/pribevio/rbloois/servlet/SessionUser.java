package com.pribevio.rbloois.servlet;

/**
 * The user that SessionSupport keeps in the session; the application
 * provides the implementation.
 */
public interface SessionUser {
}
