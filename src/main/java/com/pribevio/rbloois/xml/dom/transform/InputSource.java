/*
 * Wraps an Element in a SAX input source so that an in-memory tree, rather than a stream or system
 * id, can be paired with a reader in a SAXSource.
 */
package com.pribevio.rbloois.xml.dom.transform;

import com.pribevio.rbloois.xml.dom.Element;

public class InputSource extends org.xml.sax.InputSource
    {
    protected Element element;

    public InputSource( Element element )
        {
        this.element = element;
        }

    public Element getElement()
        {
        return element;
        }
    }
