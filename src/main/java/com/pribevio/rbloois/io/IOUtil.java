/*
 * Converts a URL to a URI, rethrowing the checked URISyntaxException as an unchecked
 * SystemException so callers need no catch.
 */
package com.pribevio.rbloois.io;

import com.pribevio.rbloois.SystemException;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class IOUtil {
    static public URI URLToURI(URL u) {
        try {
            return u.toURI();
        } catch (URISyntaxException e) {
            throw new SystemException(e);
        }
    }
}
