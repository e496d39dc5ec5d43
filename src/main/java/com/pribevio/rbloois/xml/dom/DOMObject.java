/*
 * Abstract base class with no members, extended by Element.
 */
package com.pribevio.rbloois.xml.dom;

public abstract class DOMObject {
}
