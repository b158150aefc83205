/*
 * Replaces the three parse entry points of android.util.Xml, for string, Reader and byte-stream
 * input, with one private path. That path builds a namespace-aware SAX parser from
 * SAXParserFactory and passes the caller's ContentHandler to it. Each call makes a new factory and
 * parser, so no parser state carries from one parse to the next.
 */
package com.lanmetra.thechurchapp.host;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Robolectric has no native Expat, which android.util.Xml.parse uses: the JVM's SAX parser parses in its
 * place, namespace-aware as Expat is.
 */
@Implements(Xml.class)
public class ShadowXml {
    @Implementation
    protected static void parse(String xml, ContentHandler contentHandler) throws SAXException {
        try {
            // A StringReader has no I/O to fail, so an IOException here is turned into an
            // AssertionError rather than widening the declared exceptions of the String overload.
            parse(new InputSource(new StringReader(xml)), contentHandler);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Implementation
    protected static void parse(Reader in, ContentHandler contentHandler) throws IOException, SAXException {
        parse(new InputSource(in), contentHandler);
    }

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws IOException, SAXException {
        InputSource source = new InputSource(in);
        // Xml.Encoding names use underscores where charset names use hyphens, so UTF_8 becomes
        // UTF-8 and ISO_8859_1 becomes ISO-8859-1, the form InputSource expects.
        source.setEncoding(encoding.name().replace('_', '-'));
        parse(source, contentHandler);
    }

    private static void parse(InputSource source, ContentHandler contentHandler) throws IOException, SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(contentHandler);
            reader.parse(source);
        } catch (ParserConfigurationException e) {
            // The configuration failure is rewrapped as SAXException, so callers see only the
            // exceptions the Android signatures declare.
            throw new SAXException(e);
        }
    }
}
