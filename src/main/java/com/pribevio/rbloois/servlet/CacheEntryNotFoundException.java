package com.pribevio.rbloois.servlet;

/**
 * Thrown when the session cache holds no entry for a key.
 */
public class CacheEntryNotFoundException extends Exception {
}
