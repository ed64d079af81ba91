/*
 * The common base for the sync server's request handlers. It supplies the names used by the XML
 * result envelope, reads a POST body into memory, and builds SUCCESS or ERROR replies. Both reply
 * builders produce a single result element with a code attribute and an optional message
 * attribute, served as application/xml.
 */
package com.zenmeren.cointeractiveviewer.syncserver;

import com.zenmeren.commons.xml.SimpleXMLSerializer;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;

public abstract class COInteractiveBaseSyncServiceRequestHandler implements
        ICOInteractiveSyncServiceRequestHandler {

    /**
     * Replies built with these names use result as the root element and code as SUCCESS or ERROR,
     * so a client can check one attribute whichever handler answered.
     */
    protected static final String NODE_RESULT = "result";
    protected static final String ATTR_RESULT_CODE = "code";
    protected static final String ATTR_RESULT_CODE_SUCCESS = "SUCCESS";
    protected static final String ATTR_RESULT_CODE_ERROR = "ERROR";
    protected static final String ATTR_RESULT_MESSAGE = "message";
    
    /**
     * Copies content-length bytes into memory and returns them as a new stream, so the consumer
     * reaches end of stream after the body instead of reading on into the connection.
     */
    protected InputStream getPOSTBody(IHTTPSession session) throws Exception {
        
        // A missing header gives parseInt a null, which throws NumberFormatException; callers
        // report that as an error.
        Integer contentLength = Integer.parseInt(session.getHeaders().get("content-length"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        InputStream inputStream = session.getInputStream();
        // A single read may return fewer bytes than requested
        int offset = 0;
        while (offset < contentLength) {
            // Each read asks for at most the bytes still owed. For example, with a content-length
            // of 5000, the first read asks for 4096 and the next for 904.
            int read = inputStream.read(buf, 0, Math.min(buf.length, contentLength - offset));
            // If the stream ends before content-length is reached, the loop stops early and the
            // shorter body is returned.
            if (read < 0) {
                break;
            }
            body.write(buf, 0, read);
            offset += read;
        }
        return new ByteArrayInputStream(body.toByteArray());
        
    }
    
    /**
     * A null message leaves out the message attribute, giving just code=ERROR.
     */
    public Response createErrorResponseWithMessage(String message) {

        StringWriter writer = new StringWriter();
        SimpleXMLSerializer serializer = new SimpleXMLSerializer(writer);
        serializer.startDocument("UTF-8");
        serializer.startNode(NODE_RESULT);
        serializer.addAttribute(ATTR_RESULT_CODE, ATTR_RESULT_CODE_ERROR);
        if (message!=null) {
            serializer.addAttribute(ATTR_RESULT_MESSAGE, message);
        }
        serializer.closeNode();
        serializer.endDocument();
        
        Response response = new Response(writer.toString());
        response.setMimeType("application/xml");
        response.addHeader("Content-type", "application/xml");
        return response;
        
    }
    
    /**
     * The same shape as the error reply apart from the SUCCESS code. Passing null gives a bare
     * acknowledgement.
     */
    public Response createSuccessResponseMessage(String message) {
        
        StringWriter writer = new StringWriter();
        SimpleXMLSerializer serializer = new SimpleXMLSerializer(writer);
        serializer.startDocument("UTF-8");
        serializer.startNode(NODE_RESULT);
        serializer.addAttribute(ATTR_RESULT_CODE, ATTR_RESULT_CODE_SUCCESS);
        if (message!=null) {
            serializer.addAttribute(ATTR_RESULT_MESSAGE, message);
        }
        serializer.closeNode();
        serializer.endDocument();
        
        Response response = new Response(writer.toString());
        response.setMimeType("application/xml");
        response.addHeader("Content-type", "application/xml");
        return response;
        
    }

}
