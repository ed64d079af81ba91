/*
 * Describes a directory tree as XML so a client can compare the files against its own copies.
 * handleRequest reads an optional filterPath parameter, and getFilesInfoString wraps the listing
 * in a SUCCESS result node. addDirectoryNodes recurses through the tree, writing a dir node for
 * each directory and a file node for each file with its name, MD5, modification time in seconds
 * and size in bytes. The tree's root is rootDir when it has been set, otherwise the application
 * data directory, which is looked up on every call.
 */
package com.zenmeren.cointeractiveviewer.syncserver;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.commons.utils.MD5Utils;
import com.zenmeren.commons.xml.SimpleXMLSerializer;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.File;
import java.io.StringWriter;

public class COFilesInfoServerHandler extends COInteractiveBaseSyncServiceRequestHandler {
    
    private static final String NODE_DIR = "dir";
    private static final String NODE_FILE = "file";
    private static final String ATTR_DIR_NAME = "name";
    private static final String ATTR_FILE_NAME = "name";
    private static final String ATTR_FILE_MD5 = "md5";
    private static final String ATTR_FILE_CREATION_DATE = "modifiedDate";
    private static final String ATTR_FILE_SIZE = "size";
    
    /**
     * Null means the application data directory is used. Set it before requests arrive to describe
     * a different tree.
     */
    private File rootDir = null;
    
    @Override
    public Response handleRequest(IHTTPSession session) {
        
        Response response = null;
        
        String filterPath = session.getParms().get("filterPath");
        String filesInfoString = getFilesInfoString(filterPath);
        
        // A null string means the listing did not complete, and the client gets the generic error
        // reply.
        if (filesInfoString!=null) {
            response = new Response(filesInfoString);
            response.setMimeType("application/xml");
            response.addHeader("Content-type", "application/xml");
        } else {
            response = createErrorResponseWithMessage("Error inesperado");
        }
        
        return response;
        
    }
    
    public String getFilesInfoString(String filterPath) {
        
        String result = null;

        StringWriter writer = new StringWriter();
        SimpleXMLSerializer serializer = new SimpleXMLSerializer(writer);
        serializer.startDocument("UTF-8");
        serializer.startNode(NODE_RESULT);
        serializer.addAttribute(ATTR_RESULT_CODE, ATTR_RESULT_CODE_SUCCESS);
        // The result node is closed and the text taken only when addDirectoryNodes returns true;
        // otherwise null is returned and the buffer is discarded.
        if (addDirectoryNodes(serializer, rootDir==null ? COInteractiveViewerApplication.getInstance().getAppDataDir() : rootDir, filterPath)) {
            serializer.closeNode();
            serializer.endDocument();
            result = writer.toString();
        }
        
        return result;
        
    }
    
    private boolean addDirectoryNodes(SimpleXMLSerializer serializer, File dir, String filterPath) {
        
        // Entries come in whatever order listFiles returns them.
        for (File file : dir.listFiles()) {
            
            // filterPath matches an entry's name, and only at the top level, because the recursive
            // call passes null. For example, filterPath=catalogs lists catalogs and everything
            // beneath it, but none of its siblings.
            if (filterPath!=null && !file.getName().equals(filterPath)) {
                continue;
            }
            
            if (file.isDirectory()) {
                
                serializer.startNode(NODE_DIR);
                
                serializer.addAttribute(ATTR_DIR_NAME, file.getName());
                
                addDirectoryNodes(serializer, file, null);
                
                serializer.closeNode();
                
            } else {
                

                // The hash is computed from each file's full contents before its node is opened.
                String md5 = MD5Utils.calculateMD5(file);
                
                serializer.startNode(NODE_FILE);
                
                serializer.addAttribute(ATTR_FILE_NAME, file.getName());
                serializer.addAttribute(ATTR_FILE_MD5, md5);

                // modifiedDate holds lastModified in whole seconds. For example, 1234567 ms
                // becomes 1234.
                serializer.addAttribute(ATTR_FILE_CREATION_DATE, String.format("%d", file.lastModified()/1000));
                serializer.addAttribute(ATTR_FILE_SIZE, String.format("%d", file.length()));
                serializer.closeNode();
                
            }
            
            
        }
        
        return true;
        
    }

    public File getRootDir() {
        return rootDir;
    }

    public void setRootDir(File rootDir) {
        this.rootDir = rootDir;
    }
    
}
