/*
 * Returns the part of a qualified name before its first colon, or null when there is no colon.
 */
package com.pribevio.rbloois.xml.dom;

public class Util
    {
    public static String getPrefix( String qName )
        {
        int pos = qName.indexOf(':');
        if ( pos >= 0 )
            return qName.substring( 0, pos );
        else
            return null;
        }
    }
