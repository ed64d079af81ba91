/*
 * Deletes the single file named by the fileName request parameter from the app data directory and
 * answers with a success or error response; a file that does not exist still counts as success.
 */
package com.zenmeren.cointeractiveviewer.syncserver;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;

public class CODeleteFileServerHandler extends COInteractiveBaseSyncServiceRequestHandler {

    private static final Object PARAM_FILE_NAME = "fileName";

    private File baseDir = COInteractiveViewerApplication.getInstance().getAppDataDir();

    @Override
    public NanoHTTPD.Response handleRequest(NanoHTTPD.IHTTPSession session) {

        String fileName = session.getParms().get(PARAM_FILE_NAME);
        File f = new File(baseDir, fileName);

        try {

            // Only files inside the data directory may be deleted
            if (!f.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
                // Canonical paths resolve ".." and links, and the appended separator also rejects
                // the directory itself and siblings such as "data2" next to "data".
                return createErrorResponseWithMessage("Nombre de fichero no valido");
            }

            if (f.exists()) {
                if (!f.delete()) {
                    return createErrorResponseWithMessage("Error al eliminar el fichero anterior");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return createErrorResponseWithMessage(e.getMessage());
        }

        return createSuccessResponseMessage(null);
    }
}
