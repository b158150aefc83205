package com.lanmetra.util;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utilities for dealing with XML with DOM.
 */
public class DomXmlUtil
{
// ======= XML Transformation
    /**
     * Gets an XML string representation of the given node.
     * @param node node to serialize.
     * @return XML string of the node.
     */
    public static String getNodeXml(Node node) {
        StringBuffer buffer = new StringBuffer();

        // Text, CDATA and comment nodes are all CharacterData, so their content is appended as-is,
        // without escaping or comment markers.
        if (node instanceof CharacterData)
        {
            buffer.append(node.getNodeValue());
        }
        else
        {
            String nodeXml = String.format( "<%s>%s</%s>", node.getNodeName().replace("#", ""), getChildNodesXml(node), node.getNodeName().replace("#", ""));
            if (nodeXml != null && !nodeXml.equals(""))
            {
                buffer.append(nodeXml);
            }
        }

        return buffer.toString();
    } // end getNodeXml(Node node)

// ======= Internal Helpers
    /**
     * Gets the given node's children XML.
     * @param node node whose children are serialized.
     * @return concatenated XML of the children.
     */
    private static String getChildNodesXml(Node node) {
        StringBuffer buffer = new StringBuffer();

        Node childNode;
        String nodeXml;
        NodeList childNodes = node.getChildNodes();
        for(int i=0; i<childNodes.getLength(); i++)
        {
            childNode = childNodes.item(i);
            nodeXml = getNodeXml(childNode);
            if (nodeXml != null && !nodeXml.equals(""))
            {
                buffer.append(nodeXml);
            }
        }

        return buffer.toString();
    }

    /**
     * Gets a <code>Document</code> from a <code>String<code>.
     * @param xml data in form of string
     * @return <code>Document</code> generated from text.
     */
    public static Document getDocument(String xml) throws ParserConfigurationException, SAXException, IOException
    {
        Document namecardDocument;

        DocumentBuilderFactory dbf      = DocumentBuilderFactory.newInstance();
        // Both features share one try block. If the parser rejects the first, the second is never
        // set, and parsing continues either way.
        try
        {
            // Do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException e)
        {
            // Parser does not support these features
        }
        DocumentBuilder        db       = dbf.newDocumentBuilder();
        InputSource            inputSrc = new InputSource();

        // The string is read as characters, so an encoding declared in the XML prolog does not
        // change decoding.
        inputSrc.setCharacterStream( new StringReader (xml));
        // Malformed or empty input throws SAXException.
        namecardDocument = db.parse(inputSrc);

        return namecardDocument;
    }

}
