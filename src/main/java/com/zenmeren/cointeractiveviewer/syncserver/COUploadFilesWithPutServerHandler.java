/*
 * Stores a PUT request body as a file under the app data dir, at the path given by the fileName
 * parameter. The target path is checked before the body is read. NanoHTTPD then saves the body to
 * a temp file listed under "content". An existing target is deleted or missing parent folders are
 * created, and finally the temp file is renamed into place.
 */
package com.zenmeren.cointeractiveviewer.syncserver;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class COUploadFilesWithPutServerHandler extends COInteractiveBaseSyncServiceRequestHandler {
	/**
	 * Read when the handler is built, which the server does once per request.
	 */
	private File baseDir = COInteractiveViewerApplication.getInstance().getAppDataDir();
	private static final Object PARAM_FILE_NAME = "fileName";

	@Override
	public NanoHTTPD.Response handleRequest(NanoHTTPD.IHTTPSession session) {
		NanoHTTPD.Response response;
		
		// Outside the try: a missing fileName makes this constructor throw NullPointerException,
		// which escapes this method.
		File dstFile = new File(baseDir, session.getParms().get(PARAM_FILE_NAME));
		try {
			if (!isInsideBaseDir(dstFile)) {
				return createErrorResponseWithMessage("Nombre de fichero no válido");
			}
            HashMap<String, String> files = new HashMap<String, String>();
            session.parseBody(files);
            
			// If the body produced no "content" entry, new File(null) throws and the catch answers
			// with an error.
			File srcFile = new File(files.get("content"));
			
			// The old file is removed first, so a failed rename leaves no file at the target.
			if (dstFile.exists()) {
				boolean deleted = dstFile.delete();
				if (!deleted) {
					return createErrorResponseWithMessage("Error al eliminar el fichero anterior");	
				}				
			}
			else if (!dstFile.getParentFile().exists()){
				boolean created = dstFile.getParentFile().mkdirs();
				// mkdirs also returns false when the folder already exists, so failure counts only
				// if the folder is still missing.
				if (!created && !dstFile.getParentFile().exists()) {
					return createErrorResponseWithMessage("Error al crear la carpeta " + dstFile.getParentFile().getName());					
				}
			}
			
			// A rename moves without copying and returns false when the temp file and target are
			// on different filesystems.
			boolean moved = srcFile.renameTo(dstFile);
			if (!moved) {
				return createErrorResponseWithMessage("Error al copiar el fichero");
			}
            response = this.createSuccessResponseMessage(null);
        }
        catch(Exception e) {
        	e.printStackTrace();
            response = this.createErrorResponseWithMessage(e.getMessage());
        }
		
		return response;
	}

	private boolean isInsideBaseDir(File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
}
