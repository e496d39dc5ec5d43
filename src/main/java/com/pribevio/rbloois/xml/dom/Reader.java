/*
 * Builds an Element tree from XML by acting as a namespace-aware SAX content handler. read() sets
 * up the parser and registers this object, and the callbacks then grow the tree. Prefix
 * declarations collected in mappings are attached to the next element that starts. Character
 * chunks gather in builder until the next element boundary adds them as one text node. current
 * tracks the open element and root keeps the first element seen. The same callbacks can be driven
 * by another event source, such as a transformer's SAXResult, with getRoot returning the result.
 */
package com.pribevio.rbloois.xml.dom;

import com.pribevio.rbloois.NotImplementedException;
import com.pribevio.rbloois.SystemException;
import com.pribevio.rbloois.util.AssertionFailure;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Reader extends DefaultHandler
    {
    protected Element current;
    protected Element root;
    protected HashMap mappings;
    protected StringBuilder builder;

    public Element read( InputStream stream )
        {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser fill in each element's uri and deliver
        // startPrefixMapping events, which the namespace checks in startElement depend on.
        factory.setNamespaceAware(true);

        try
            {
            // keep external entities out of the parsed document
            factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );

            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // Only content callbacks are wired to this object; the error, DTD and entity-resolver
            // hooks stay at the reader's defaults.
            reader.setContentHandler(this);
            reader.parse( new InputSource( stream ) );
            }
        catch ( ParserConfigurationException e )
            {
            // All three checked failures are rethrown unchecked as SystemException, so callers of
            // read() declare nothing for parse errors.
            throw new SystemException( e );
            }
        catch ( SAXException e )
            {
            throw new SystemException( e );
            }
        catch ( IOException e )
            {
            throw new SystemException( e );
            }

        // root is assigned by the first startElement, so it stays null if no element event
        // arrives.
        return root;
        }

    public Element read( File file ) throws FileNotFoundException
        {
        // A missing file fails here with FileNotFoundException before any parsing starts.
        return read( new FileInputStream( file ) );
        }

    public void startDocument()
        {
        // Creating an empty map here means the root element receives a mappings map even when it
        // declares no prefixes.
        if (mappings == null)
            mappings = new HashMap();
        }

    public void startPrefixMapping ( String prefix, String uri )
        {
        if (mappings == null)
            mappings = new HashMap();

        // An empty prefix marks the default namespace and is stored under the null key, the same
        // value Util.getPrefix returns for an unprefixed name.
        if (prefix.length() == 0)
            prefix = null;

        mappings.put( prefix, new Mapping( prefix, uri ));
        }

    public void startElement( String uri, String localName, String qName,
                              org.xml.sax.Attributes attributes )
        {
        // Text read so far belongs to the still-open parent, so it must be flushed before current
        // moves to the new element.
        consolidateCharacters();

        NameSpace nameSpace = NameSpace.getNameSpace(uri);

        // The element is named by its qualified name, prefix included, not by localName.
        Element element = new Element( nameSpace, qName );

        if ( mappings != null )
            {
            element.setMappings( mappings );
            // Clearing the map ensures declarations apply only to the element they arrived with;
            // later elements without declarations get no setMappings call.
            mappings = null;
            }

        if (current != null)
            {
            current.addChild( element );
            element.setParent( current );
            }
        else
            root = element;

        current = element;

        // current is already the new element here, so the lookup sees the declarations just
        // attached. For example, <x:a xmlns:x="urn:u"> yields prefix "x", and the check passes
        // when its mapping's URI equals "urn:u".
        if ( uri != null && uri.length() > 0 )
            {
            String prefix = Util.getPrefix( qName );

            // Mapping should exist because startPrefixMapping should be
            // invoked before this method.
            Mapping mapping = current.getMapping( prefix );

            if ( mapping == null )
                throw new AssertionFailure( "no mapping found for prefix [" + prefix + "]");
            else
                {
                if ( !uri.equals( mapping.getURI() ) )
                    throw new AssertionFailure( "prefix [" + prefix +
                            "] points to uri [" + mapping.getURI() +
                            "], but uri should be [" + uri + "]");
                }
            }

        for ( int i = 0; i < attributes.getLength(); i++)
            {
            uri = attributes.getURI( i );
            qName = attributes.getQName( i );
            localName = attributes.getLocalName( i );

            // Namespace declarations passed as attributes (as the JDK's XSLT does) are skipped;
            // their mappings arrived through startPrefixMapping already.
            if ( XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals( uri ) )
                continue;

            // Unprefixed attributes carry an empty uri, so only prefixed ones such as "x:id" go
            // through the prefix check.
            if ( uri != null && uri.length() > 0 )
                {
                String prefix = Util.getPrefix( qName );

                // Mapping should exist because startPrefixMapping should be
                // invoked before this method.
                Mapping mapping = current.getMapping( prefix );

                if ( mapping == null )
                    throw new AssertionFailure( "no mapping found for prefix [" + prefix + "]");
                else
                    {
                    if ( !uri.equals( mapping.getURI() ) )
                        throw new AssertionFailure( "prefix [" + prefix +
                                "] points to uri [" + mapping.getURI() +
                                "], but uri should be [" + uri + "]");
                    }
                }

            nameSpace = NameSpace.getNameSpace(uri);
            element.addAttribute( nameSpace, qName, attributes.getValue(i) );
            }
        }

    public void characters( char[] ch, int start, int length )
        {
        if (builder == null)
            builder = new StringBuilder();

        // A parser may split one run of text over several calls, so chunks are joined here rather
        // than added separately.
        builder.append( ch, start, length );
        }

    public void ignorableWhitespace( char[] ch, int start, int length )
        {
        throw new NotImplementedException();
        }

    public void endElement( String uri, String localName, String qName )
        {
        consolidateCharacters();

        // Flushing before this step keeps trailing text, such as "y" in <a>x<b/>y</a>, on the
        // closing element rather than its parent.
        current = current.getParent();
        }

    public void endPrefixMapping ( String prefix )
        {
        }

    public void endDocument()
        {
        }

    /**
     * Adds the gathered text to current as one node and resets builder, so the next chunk starts a
     * new node.
     */
    protected void consolidateCharacters()
        {
        if ( builder != null )
            {
            String text = builder.toString();
            current.addText( text );
            builder = null;
            }
        }

    public void notationDecl( String name, String publicId, String systemId )
        {
        throw new NotImplementedException();
        }

    public void unparsedEntityDecl( String name, String publicId,
                                    String systemId, String notationName )
        {
        throw new NotImplementedException();
        }

    public void processingInstruction( String target, String data )
        {
        throw new NotImplementedException();
        }

    public InputSource resolveEntity( String publicId, String systemId )
        {
        throw new NotImplementedException();
        }

    public void skippedEntity( String name )
        {
        throw new NotImplementedException();
        }

    /**
     * Gives access to the tree when events come from another source, such as a SAXResult, and
     * read() was never called.
     */
    public Element getRoot()
        {
        return root;
        }
    }
