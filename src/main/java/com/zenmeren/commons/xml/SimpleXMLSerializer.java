/*
 * Calls go startDocument, then nested startNode, addAttribute and closeNode, then endDocument;
 * each method wraps one XmlSerializer call and turns its IOException into a RuntimeException.
 */
package com.zenmeren.commons.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Writes an XML document of nested nodes with attributes, over the platform XmlSerializer (which
 * escapes attribute values). closeNode closes the innermost open node; endDocument closes any still
 * open and flushes the output. Write errors are rethrown unchecked.
 */
public class SimpleXMLSerializer {

    private XmlSerializer serializer;

    public SimpleXMLSerializer(Writer writer) {
        serializer = Xml.newSerializer();
        try {
            // Output must be set before any other serializer call, so both constructors do it
            // first.
            serializer.setOutput(writer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public SimpleXMLSerializer(OutputStream outputStream, String encoding) {
        serializer = Xml.newSerializer();
        try {
            serializer.setOutput(outputStream, encoding);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void startDocument(String encoding) {
        try {
            // The true marks the document as standalone in its XML declaration.
            serializer.startDocument(encoding, true);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void startNode(String name) {
        try {
            serializer.startTag(null, name);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds an attribute to the node just started; a number is written in decimal.
     */
    public void addAttribute(String name, Object value) {
        try {
            // XmlSerializer accepts attributes only right after startTag, before any child or
            // text; a null value becomes the text "null".
            serializer.attribute(null, name, String.valueOf(value));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void closeNode() {
        try {
            // getName is the name of the innermost open tag, so callers need not repeat the name.
            serializer.endTag(null, serializer.getName());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void endDocument() {
        try {
            serializer.endDocument();
            // flush pushes buffered text to the writer or stream; neither is closed here.
            serializer.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
