package com.lanmetra.util;

import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;

/**
 * XML helpers of the feed parsers; the DOM work is done by {@link DomXmlUtil}.
 */
public class XmlUtil
{
    private static final String TAG = "XmlUtil";

    /** A CDATA section, a comment, or the name of an opening or closing tag. */
    private static final Pattern TAG_NAME = Pattern.compile("<!\\[CDATA\\[.*?\\]\\]>|<!--.*?-->|<(/?)([A-Za-z_][^\\s/>]*)", Pattern.DOTALL);

    public static Document parseDocument(String xml) throws ParserConfigurationException, SAXException, IOException
    {
        return DomXmlUtil.getDocument(xml);
    }

    public static String nodeToString(Node node)
    {
        return DomXmlUtil.getNodeXml(node);
    }

    /**
     * Returns the XML with every element name (and its prefix) in lower case; text, attributes, comments
     * and CDATA sections are left as they are.
     */
    public static String getXmlWithLowercaseTags(String xml)
    {
        if (xml == null) {
            return null;
        }
        Matcher matcher = TAG_NAME.matcher(xml);
        StringBuffer result = new StringBuffer(xml.length());
        while (matcher.find()) {
            String replacement = matcher.group(2) != null
                    ? "<" + matcher.group(1) + matcher.group(2).toLowerCase(Locale.US)
                    : matcher.group();
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Returns the XML indented for reading, or the XML itself when it cannot be parsed.
     */
    public static String formatXml(String xml)
    {
        if (xml == null) {
            return null;
        }
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter writer = new StringWriter();
            transformer.transform(new SAXSource(new InputSource(new StringReader(xml))), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            Log.e(TAG, "Could not format XML: " + e);
            return xml;
        }
    }
}
