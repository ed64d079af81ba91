/*
 * Answers a status request with an XML document describing which screen the viewer is showing at
 * that moment. handleRequest opens a result node, marks it SUCCESS, and lets addCurrentStatus
 * append a currentStatus child whose attributes come from the application-wide status object, read
 * at the time of the call. Any exception raised while building the document is caught, and the
 * reply is rebuilt as a result node carrying ERROR and, when there is one, the exception message,
 * so a failure still gets XML of the same shape. The addAttribute overloads drop null values
 * instead of writing them.
 */
package com.zenmeren.cointeractiveviewer.syncserver;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerStatus;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerStatus.COInteractiveViewerStatusType;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.xml.SimpleXMLSerializer;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.StringWriter;

public class CODeviceStatusServerHandler extends COInteractiveBaseSyncServiceRequestHandler {
    
    /**
     * These element and attribute names form the XML the client reads. The LIBRARY_MENU and
     * CATALOG_VIEWER constants share the strings libraryId and libraryTitle, so renaming one
     * constant changes the output of only one screen.
     */
    public static final String NODE_CURRENT_STATUS = "currentStatus";
    public static final String ATTR_CURRENT_STATUS_SCREEN = "screen";
    
    /**
     * These are the values written to the screen attribute. Each one pairs with one viewer status
     * type checked in addCurrentStatus.
     */
    public static final String ATTR_CURRENT_STATUS_SCREEN_LIBRARIES_MENU = "LIBRARIES_MENU";
    
    public static final String ATTR_CURRENT_STATUS_SCREEN_LIBRARY_MENU = "LIBRARY_MENU";
    public static final String ATTR_CURRENT_STATUS_SCREEN_LIBRARY_MENU_LIBRARY_ID = "libraryId";
    public static final String ATTR_CURRENT_STATUS_SCREEN_LIBRARY_MENU_LIBRARY_TITLE = "libraryTitle";
    
    public static final String ATTR_CURRENT_STATUS_SCREEN_CATALOG_VIEWER = "CATALOG_VIEWER";
    public static final String ATTR_CURRENT_STATUS_SCREEN_CATALOG_VIEWER_LIBRARY_ID = "libraryId";
    public static final String ATTR_CURRENT_STATUS_SCREEN_CATALOG_VIEWER_LIBRARY_TITLE = "libraryTitle";
    public static final String ATTR_CURRENT_STATUS_SCREEN_CATALOG_VIEWER_CATALOG_ID = "catalogId";
    public static final String ATTR_CURRENT_STATUS_SCREEN_CATALOG_VIEWER_CATALOG_TITLE = "catalogTitle";
    public static final String ATTR_CURRENT_STATUS_SCREEN_CATALOG_VIEWER_CATALOG_PAGE_ID = "catalogPageId";
    public static final String ATTR_CURRENT_STATUS_SCREEN_CATALOG_VIEWER_CATALOG_PAGE_NUMBER = "catalogPageNumber";
    public static final String ATTR_CURRENT_STATUS_SCREEN_CATALOG_VIEWER_CATALOG_PAGE_TITLE = "catalogPageTitle";
    
    /**
     * Kept from construction and used to look up this package's application info on each request.
     */
    private Context context;
    
    public CODeviceStatusServerHandler(Context context) {
        this.context=context;
    }

    @Override
    public Response handleRequest(IHTTPSession session) {
        Response response = null;

        try {
            
            // The serializer writes into an in-memory buffer, so nothing reaches the client until
            // the whole document is built and wrapped in the response.
            StringWriter writer = new StringWriter();
            SimpleXMLSerializer serializer = new SimpleXMLSerializer(writer);
            serializer.startDocument("UTF-8");
            serializer.startNode(NODE_RESULT);
            // getApplicationInfo can throw NameNotFoundException, which lands in the error branch
            // below.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metadata = appInfo.metaData;
            
            // The code attribute is added to the result node before the currentStatus child is
            // opened.
            addAttribute(serializer, ATTR_RESULT_CODE, ATTR_RESULT_CODE_SUCCESS);
            
            addCurrentStatus(serializer); 
            
            serializer.closeNode();
            serializer.endDocument();
            
            // The finished text becomes the whole body, and both the mime type and the
            // Content-type header mark it as XML.
            response = new Response(writer.toString());
            response.setMimeType("application/xml");
            response.addHeader("Content-type", "application/xml");
            
        } catch (Exception e) {
        
            // The catch starts over with a new writer rather than continuing the document from the
            // try block, which may have been left half written with nodes still open.
            StringWriter writer = new StringWriter();
            SimpleXMLSerializer serializer = new SimpleXMLSerializer(writer);
            serializer.startDocument("UTF-8");
            serializer.startNode(NODE_RESULT);
            
            LogUtils.e(e);
            
            addAttribute(serializer, ATTR_RESULT_CODE, ATTR_RESULT_CODE_ERROR);
            
            // Some exceptions carry no message. In that case the attribute is left out rather than
            // written empty.
            if (e.getMessage()!=null) {
                addAttribute(serializer, ATTR_RESULT_MESSAGE, e.getMessage());
            }
            
            serializer.closeNode();
            serializer.endDocument();
            
            response = new Response(writer.toString());
            response.setMimeType("application/xml");
            response.addHeader("Content-type", "application/xml");
            
        }
    
        return response;
        
    }
    
    /**
     * Reads the viewer status once and writes the currentStatus node. All three checks test the
     * same status type against different constants, so at most one branch adds attributes, and any
     * other status yields an empty currentStatus node.
     */
    private void addCurrentStatus(SimpleXMLSerializer serializer) {
        
        serializer.startNode(NODE_CURRENT_STATUS);
        
        COInteractiveViewerStatus status = COInteractiveViewerApplication.getInstance().getCurrentViewerStatus();
        
        // The constant is the receiver of equals, so a null status type matches no branch instead
        // of throwing.
        if (COInteractiveViewerStatusType.LIBRARIES_MENU.equals(status.getCurrentStatus())) {
            addAttribute(serializer, ATTR_CURRENT_STATUS_SCREEN, ATTR_CURRENT_STATUS_SCREEN_LIBRARIES_MENU);
        }
        
        if (COInteractiveViewerStatusType.LIBRARY_MENU.equals(status.getCurrentStatus())) {
            addAttribute(serializer, ATTR_CURRENT_STATUS_SCREEN, ATTR_CURRENT_STATUS_SCREEN_LIBRARY_MENU);
            // The current library is dereferenced here, so it must be set in this state. A null id
            // or title is simply left out.
            addAttribute(serializer, ATTR_CURRENT_STATUS_SCREEN_LIBRARY_MENU_LIBRARY_ID, status.getCurrentLibrary().getLibraryId());
            addAttribute(serializer, ATTR_CURRENT_STATUS_SCREEN_LIBRARY_MENU_LIBRARY_TITLE, status.getCurrentLibrary().getTitle());
        }
        
        if (COInteractiveViewerStatusType.VIEWER.equals(status.getCurrentStatus())) {
            // The current library, catalog and page are each dereferenced. If any of them is null,
            // the exception reaches handleRequest's catch and the whole reply becomes ERROR.
            addAttribute(serializer, ATTR_CURRENT_STATUS_SCREEN, ATTR_CURRENT_STATUS_SCREEN_CATALOG_VIEWER);
            addAttribute(serializer, ATTR_CURRENT_STATUS_SCREEN_CATALOG_VIEWER_LIBRARY_ID, status.getCurrentLibrary().getLibraryId());
            addAttribute(serializer, ATTR_CURRENT_STATUS_SCREEN_CATALOG_VIEWER_LIBRARY_TITLE, status.getCurrentLibrary().getTitle());
            addAttribute(serializer, ATTR_CURRENT_STATUS_SCREEN_CATALOG_VIEWER_CATALOG_ID, status.getCurrentCatalog().getCatalogId());
            addAttribute(serializer, ATTR_CURRENT_STATUS_SCREEN_CATALOG_VIEWER_CATALOG_TITLE, status.getCurrentCatalog().getTitle());
            addAttribute(serializer, ATTR_CURRENT_STATUS_SCREEN_CATALOG_VIEWER_CATALOG_PAGE_ID, status.getCurrentCatalogPage().getPageId());
            // The page number goes to whichever addAttribute overload matches the getter's
            // declared type.
            addAttribute(serializer, ATTR_CURRENT_STATUS_SCREEN_CATALOG_VIEWER_CATALOG_PAGE_NUMBER, status.getCurrentCatalogPage().getPageNumber());
            addAttribute(serializer, ATTR_CURRENT_STATUS_SCREEN_CATALOG_VIEWER_CATALOG_PAGE_TITLE, status.getCurrentCatalogPage().getTitle());
        }
        
        serializer.closeNode();
        
    }
    
    /**
     * Skipping null keeps an unset field out of the output. For example, a library with no title
     * yields only libraryId.
     */
    private void addAttribute(SimpleXMLSerializer serializer, String attrName, String attrValue) {
        if (attrValue!=null) {
            serializer.addAttribute(attrName, attrValue);
        }
    }
    
    private void addAttribute(SimpleXMLSerializer serializer, String attrName, Integer attrValue) {
        if (attrValue!=null) {
            serializer.addAttribute(attrName, attrValue);
        }
    }

    private void addAttribute(SimpleXMLSerializer serializer, String attrName, Long attrValue) {
        if (attrValue!=null) {
            serializer.addAttribute(attrName, attrValue);
        }
    }
    
}
