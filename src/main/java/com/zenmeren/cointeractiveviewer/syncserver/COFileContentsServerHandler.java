/*
 * Streams one file from the app data directory, named by the fileName parameter relative to that
 * directory. Before the file is opened, the resolved path is checked to lie inside the directory.
 * A path outside it, a missing file or an unreadable file is answered with INTERNAL_ERROR and the
 * exception message.
 */
package com.zenmeren.cointeractiveviewer.syncserver;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class COFileContentsServerHandler extends COInteractiveBaseSyncServiceRequestHandler {

    private static final String PARAM_FILE_NAME = "fileName";
    
    @Override
    public Response handleRequest(IHTTPSession session) {
        
        Response response = null;
        
        String fileRelativePath = session.getParms().get(PARAM_FILE_NAME);
        
        File baseDir = COInteractiveViewerApplication.getInstance().getAppDataDir();
        // Components such as .. are kept at this point and are resolved only by the canonical-path
        // check. For example, fileName ../x resolves outside baseDir and is refused.
        File f = new File(baseDir, fileRelativePath);
        
        try {
            
            if (!isInsideDir(baseDir, f)) {
                throw new FileNotFoundException(fileRelativePath);
            }
            
            FileInputStream fis = new FileInputStream(f);
            
            // The response takes the open stream as its body, with no mime type set.
            response = new Response(Status.OK, null, fis);
            
        } catch (FileNotFoundException e) {
            
            e.printStackTrace();
            response = new Response(Status.INTERNAL_ERROR, null, e.getMessage());
            
        }
        
        return response;
    }
    
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // The separator is appended so that a sibling such as data2 does not pass as inside
            // data. The directory itself also fails, because its canonical path lacks the trailing
            // separator.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            // If either path cannot be resolved, the file is treated as outside.
            return false;
        }
    }

}
