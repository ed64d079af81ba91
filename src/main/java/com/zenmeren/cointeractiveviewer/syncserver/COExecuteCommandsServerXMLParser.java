/*
 * A SAX content handler that turns a command document into a list of command objects. Each command
 * element seen by startElement becomes one object, chosen by its type attribute and built from
 * library_id, catalog_id and, for page commands, catalog_page_number. startDocument must run
 * before any element, because it creates the list that startElement fills and getDeviceCommands
 * returns. Parsing again with the same instance replaces that list.
 */
package com.zenmeren.cointeractiveviewer.syncserver;

import com.zenmeren.cointeractiveviewer.syncserver.command.DeleteCatalogCommand;
import com.zenmeren.cointeractiveviewer.syncserver.command.DeviceCommand;
import com.zenmeren.cointeractiveviewer.syncserver.command.DownloadCatalogCommand;
import com.zenmeren.cointeractiveviewer.syncserver.command.OpenCatalogCommand;
import com.zenmeren.cointeractiveviewer.syncserver.command.OpenCatalogPageCommand;
import com.zenmeren.commons.webservice.BaseServiceHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class COExecuteCommandsServerXMLParser extends BaseServiceHandler {

    private static final String NODE_DEVICE_COMMANDS = "deviceCommands";
    
    private static final String NODE_COMMAND = "command";
    private static final String ATTR_COMMAND_TYPE = "type";
    private static final String ATTR_COMMAND_TYPE_OPEN_CATALOG_PAGE_COMMAND = "OpenCatalogPageCommand";
    private static final String ATTR_COMMAND_TYPE_OPEN_CATALOG_COMMAND = "OpenCatalogCommand";
    private static final String ATTR_COMMAND_TYPE_DOWNLOAD_CATALOG_COMMAND = "DownloadCatalogCommand";
    private static final String ATTR_COMMAND_TYPE_DELETE_CATALOG_COMMAND = "DeleteCatalogCommand";
    
    private static final String ATTR_LIBRARY_ID = "library_id";
    private static final String ATTR_CATALOG_ID = "catalog_id";
    private static final String ATTR_CATALOG_PAGE_NUMBER = "catalog_page_number";
        
    /**
     * Collects the current element's character data, trimmed piece by piece. endElement resets it.
     */
    private StringBuilder text;
    
    /**
     * Stays null until startDocument runs, so getDeviceCommands returns null on an instance that
     * has not parsed anything.
     */
    private ArrayList<DeviceCommand> deviceCommands;
    
    public COExecuteCommandsServerXMLParser() {
        text = new StringBuilder();
    }

    @Override
    public void startDocument() throws SAXException {
        deviceCommands = new ArrayList<DeviceCommand>();
    }

    @Override
    public void endDocument() throws SAXException {}

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        
        // qName is compared because the reader is not namespace aware. Any element other than
        // command, including the root, adds nothing.
        if (qName.equals(NODE_COMMAND)) {
            
            // A command element without a type attribute gives null here, and the equals call
            // below then throws, aborting the whole parse.
            String commandType = atts.getValue(ATTR_COMMAND_TYPE);
            
            // Type names are matched case-sensitively, and a type that matches none of the four is
            // skipped.
            if (commandType.equals(ATTR_COMMAND_TYPE_OPEN_CATALOG_PAGE_COMMAND)) {
                // parseInt throws NumberFormatException on a missing or non-numeric page number,
                // such as catalog_page_number="abc". That ends the parse, and the request fails
                // with an error.
                OpenCatalogPageCommand command = new OpenCatalogPageCommand(
                        atts.getValue(ATTR_LIBRARY_ID), 
                        atts.getValue(ATTR_CATALOG_ID), 
                        Integer.parseInt(atts.getValue(ATTR_CATALOG_PAGE_NUMBER)));
                deviceCommands.add(command);
            } else if (commandType.equals(ATTR_COMMAND_TYPE_OPEN_CATALOG_COMMAND)) {
                // A missing library_id or catalog_id passes into the command as null.
                OpenCatalogCommand command = new OpenCatalogCommand(
                        atts.getValue(ATTR_LIBRARY_ID), 
                        atts.getValue(ATTR_CATALOG_ID));
                deviceCommands.add(command);
            } else if (commandType.equals(ATTR_COMMAND_TYPE_DOWNLOAD_CATALOG_COMMAND)) {
                DownloadCatalogCommand command = new DownloadCatalogCommand(
                        atts.getValue(ATTR_LIBRARY_ID), 
                        atts.getValue(ATTR_CATALOG_ID));
                deviceCommands.add(command);
            } else if (commandType.equals(ATTR_COMMAND_TYPE_DELETE_CATALOG_COMMAND)) {
                DeleteCatalogCommand command = new DeleteCatalogCommand(
                        atts.getValue(ATTR_LIBRARY_ID), 
                        atts.getValue(ATTR_CATALOG_ID));
                deviceCommands.add(command);
            }
            
        }
        
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        
        // Clearing on every end tag stops the text of one element from running into the next.
        text.setLength(0);
        
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may deliver an element's text in several chunks, and each chunk is trimmed before it
        // is appended. For example, the chunks "ab " and " c" become "abc".
        text.append(new String(ch, start, length).trim());
    }

    public ArrayList<DeviceCommand> getDeviceCommands() {
        return deviceCommands;
    }

}
