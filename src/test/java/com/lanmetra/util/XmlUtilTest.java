/*
 * Checks XmlUtil's tag-lowering, node extraction and pretty-printing, and how DecodeUtil treats
 * percent escapes and plus signs in a node string.
 */
package com.lanmetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class XmlUtilTest {
    @Test
    public void lowersTagNamesOnly() {
        // The sample mixes upper-case and namespaced names, an escaped ampersand, an xmlns
        // attribute and CDATA holding upper-case markup; in the expected output only the element
        // names change, prefix included, and the CDATA's <B> stays.
        String xml = "<Data><Header><tableTitle>Our Team</tableTitle></Header>"
                + "<Table><Row><nameAndroid>A &amp; B</nameAndroid><double:Image xmlns:double=\"x\">u</double:Image>"
                + "<Body><![CDATA[<B>Keep</B>]]></Body></Row></Table></Data>";
        assertEquals("<data><header><tabletitle>Our Team</tabletitle></header>"
                + "<table><row><nameandroid>A &amp; B</nameandroid><double:image xmlns:double=\"x\">u</double:image>"
                + "<body><![CDATA[<B>Keep</B>]]></body></row></table></data>", XmlUtil.getXmlWithLowercaseTags(xml));
    }

    @Test
    public void cutsNodesOutOfADocumentForTheirOwnParsers() throws Exception {
        Document document = XmlUtil.parseDocument("<data><title>Places</title><location><name>Main+Campus</name>"
                + "<phone>+1 555 0100</phone></location></data>");
        String location = XmlUtil.nodeToString(document.getElementsByTagName("location").item(0));
        assertEquals("<location><name>Main+Campus</name><phone>+1 555 0100</phone></location>", location);
        // the locations feed decodes each node; '+' stays a plus
        assertEquals("<location><name>Main Campus</name></location>",
                DecodeUtil.decode("<location><name>Main%20Campus</name></location>", false));
        // A %20 escape is decoded, but a % not followed by two hex digits is left as it is.
        assertEquals("+1 555", DecodeUtil.decode("+1 555", false));
        assertEquals("100% sure", DecodeUtil.decode("100% sure", false));
    }

    @Test
    public void indentsXmlForReading() {
        String formatted = XmlUtil.formatXml("<log><app>a</app><uid>u</uid></log>");
        // Only the layout is checked, each child starting on its own indented line after <log>;
        // input that is not XML comes back unchanged.
        assertTrue(formatted, formatted.matches("(?s).*<log>\\s*\\n\\s+<app>a</app>\\s*\\n\\s+<uid>u</uid>.*"));
        assertEquals("not xml", XmlUtil.formatXml("not xml"));
    }
}
