/*
 * Receives a POSTed XML list of device commands and relays each one inside the app as a local
 * broadcast. handleRequest buffers the body through getPOSTBody and feeds it to a SAX reader
 * driven by COExecuteCommandsServerXMLParser. It then walks the parsed commands in document order,
 * mapping each command class to an intent action plus extras. Broadcasting starts only after the
 * whole body has parsed, so a malformed document sends none. Any exception yields an ERROR reply
 * carrying its message; otherwise the reply is SUCCESS with no message.
 */
package com.zenmeren.cointeractiveviewer.syncserver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zenmeren.cointeractiveviewer.syncserver.command.DeleteCatalogCommand;
import com.zenmeren.cointeractiveviewer.syncserver.command.DeviceCommand;
import com.zenmeren.cointeractiveviewer.syncserver.command.DownloadCatalogCommand;
import com.zenmeren.cointeractiveviewer.syncserver.command.OpenCatalogCommand;
import com.zenmeren.cointeractiveviewer.syncserver.command.OpenCatalogPageCommand;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class COExecuteCommandsServerHandler extends COInteractiveBaseSyncServiceRequestHandler {

    /**
     * Needed to get the LocalBroadcastManager, whose broadcasts reach only receivers registered in
     * this app process.
     */
    private Context context;
    
    public COExecuteCommandsServerHandler(Context context) {
        this.context = context;
    }
    
    @Override
    public Response handleRequest(IHTTPSession session) {
        Response response;

        SAXParserFactory spf = SAXParserFactory.newInstance();
        // With namespace awareness off, the content handler matches elements by their plain
        // qualified names, such as command.
        spf.setNamespaceAware(false);
        
        try {
            
            SAXParser saxParser = spf.newSAXParser();
            
            XMLReader xmlReader = saxParser.getXMLReader();
            
            // External entities in the request body are never resolved
            xmlReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            
            COExecuteCommandsServerXMLParser commandsXMLParser = new COExecuteCommandsServerXMLParser();
            xmlReader.setContentHandler(commandsXMLParser);
            
            // The body is read fully into memory before parsing. Parsing fires the content
            // handler's callbacks, which fill its command list.
            xmlReader.parse(new InputSource(getPOSTBody(session)));
            
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
            
            // This list was created in the parser's startDocument during the parse just finished,
            // so it holds only this body's commands.
            ArrayList<DeviceCommand> commands = commandsXMLParser.getDeviceCommands();
            
            // Commands are broadcast in the order they appear in the XML. A command of any other
            // class matches no branch and is skipped without changing the reply.
            for (DeviceCommand c : commands) {
                
                // Each branch ends with continue, so a command produces exactly one broadcast even
                // if a later instanceof check would also match.
                if (c instanceof DeleteCatalogCommand) {
                    
                    Intent i = new Intent();
                    i.setAction("NOTIFICATION_SYNC_SERVER_COMMAND_DELETE_CATALOG");
                    // These extra keys are what the receivers read: the library id goes under
                    // LIBRARY_ID and the catalog id under EXTRA_CATALOG_ID, and the same keys
                    // repeat in every branch.
                    i.putExtra("LIBRARY_ID", ((DeleteCatalogCommand) c).getLibraryId());
                    i.putExtra("EXTRA_CATALOG_ID", ((DeleteCatalogCommand) c).getCatalogId());
                    
                    lbm.sendBroadcast(i);
                    
                    continue;
                    
                }
                
                if (c instanceof DownloadCatalogCommand) {
                    
                    Intent i = new Intent();
                    i.setAction("NOTIFICATION_SYNC_SERVER_COMMAND_DOWNLOAD_CATALOG");
                    i.putExtra("LIBRARY_ID", ((DownloadCatalogCommand) c).getLibraryId());
                    i.putExtra("EXTRA_CATALOG_ID", ((DownloadCatalogCommand) c).getCatalogId());
                    
                    lbm.sendBroadcast(i);
                    
                    continue;
                    
                }
                
                if (c instanceof OpenCatalogCommand) {
                    
                    Intent i = new Intent();
                    i.setAction("NOTIFICATION_SYNC_SERVER_COMMAND_OPEN_CATALOG");
                    i.putExtra("LIBRARY_ID", ((OpenCatalogCommand) c).getLibraryId());
                    i.putExtra("EXTRA_CATALOG_ID", ((OpenCatalogCommand) c).getCatalogId());
                    
                    lbm.sendBroadcast(i);
                    
                    continue;
                    
                }
                
                if (c instanceof OpenCatalogPageCommand) {
                    
                    Intent i = new Intent();
                    i.setAction("NOTIFICATION_SYNC_SERVER_COMMAND_OPEN_CATALOG_PAGE");
                    i.putExtra("LIBRARY_ID", ((OpenCatalogPageCommand) c).getLibraryId());
                    i.putExtra("EXTRA_CATALOG_ID", ((OpenCatalogPageCommand) c).getCatalogId());
                    // Only this action carries a page number; receivers of the other three actions
                    // get just the two ids.
                    i.putExtra("EXTRA_CATALOG_PAGE_NUMBER", ((OpenCatalogPageCommand) c).getPageNumber());
                    
                    lbm.sendBroadcast(i);
                    
                }
                
            }
            
            // Reaching here means every command was handed to sendBroadcast. That call only queues
            // delivery, so the reply does not wait for the receivers.
            response = createSuccessResponseMessage(null);
            
        } catch (Exception e) {
            
            e.printStackTrace();
            // A parse error, a missing or non-numeric content-length, or a bad page number all end
            // up here. A null message gives an ERROR reply with no message attribute.
            response = createErrorResponseWithMessage(e.getMessage());
            
        }
        
        return response;
        
    }

}
