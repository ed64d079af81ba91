/*
 * Writes a two-level document with SimpleXMLSerializer into memory and checks it both as text and
 * by parsing it back with the JDK DOM parser. The attribute value holds all five XML special
 * characters, so escaping is checked from both sides: the raw text must show escaped forms, and
 * the parsed attribute must equal the original string. The bytes are read only after endDocument,
 * so that call must leave the whole document in the stream.
 */
package com.zenmeren.commons.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimpleXMLSerializerTest {

    @Test
    public void escapesAttributesNestsNodesAndFlushesOnEndDocument() throws Exception {
        String value = "a<b & \"c\" > 'd'";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SimpleXMLSerializer serializer = new SimpleXMLSerializer(out, "UTF-8");
        serializer.startDocument("UTF-8");
        serializer.startNode("result");
        serializer.addAttribute("text", value);
        serializer.startNode("file");
        // A Long attribute must be written as its decimal text, "12".
        serializer.addAttribute("size", Long.valueOf(12));
        // The first closeNode closes the innermost open node, file; the second closes result.
        serializer.closeNode();
        serializer.closeNode();
        serializer.endDocument();

        String xml = out.toString("UTF-8");
        // Only the escaping of < and & is checked as text; quotes and > are checked through the
        // parsed value. The xml string is the failure message.
        assertTrue(xml, xml.contains("a&lt;b &amp; "));
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();
        assertEquals(value, root.getAttribute("text"));
        assertEquals("12", ((Element) root.getElementsByTagName("file").item(0)).getAttribute("size"));
    }

}
