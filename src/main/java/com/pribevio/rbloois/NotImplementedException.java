package com.pribevio.rbloois;

/**
 * Use this exception when the user has called on a method that is not
 * (yet) implemented.
 */
public class NotImplementedException extends SystemException
{
}
