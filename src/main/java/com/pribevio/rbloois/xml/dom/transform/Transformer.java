/*
 * Applies an XSLT stylesheet, held as an Element tree, to another Element tree and returns the
 * output as a new tree. Both trees reach the JAXP transformer through SAXSource objects that pair
 * a DOMReader with an InputSource wrapper. Output events go through a SAXResult into a Reader,
 * which builds the result tree.
 */
package com.pribevio.rbloois.xml.dom.transform;

import com.pribevio.rbloois.SystemException;
import com.pribevio.rbloois.xml.dom.DOMReader;
import com.pribevio.rbloois.xml.dom.Element;
import com.pribevio.rbloois.xml.dom.Reader;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;

public class Transformer
    {
    public static Element transform( Element source, Element transform )
        {
        TransformerFactory factory = TransformerFactory.newInstance();

        javax.xml.transform.Transformer t;
        try
            {
            t = factory.newTransformer( new SAXSource(
                    new DOMReader( true ), new InputSource( transform ) ) );

            t.setOutputProperty( "method", "xml" );

            }
        catch ( TransformerConfigurationException e )
            {
            throw new SystemException( e );
            }

        // The Reader acts only as the content handler for the output, so its read() never runs and
        // the tree is fetched with getRoot.
        Reader reader = new Reader();

        try
            {
            t.transform( new SAXSource(
                    new DOMReader( false ), new InputSource( source ) ),
                         new SAXResult( reader ) );
            }
        catch ( TransformerException e )
            {
            throw new SystemException( e );
            }

        // This is null when the transformation emits no element.
        return reader.getRoot();
        }
    }
