/*
 * Contract for one endpoint: turn an HTTP session into its response.
 */
package com.zenmeren.cointeractiveviewer.syncserver;

import fi.iki.elonen.NanoHTTPD;

public interface ICOInteractiveSyncServiceRequestHandler {
	public NanoHTTPD.Response handleRequest(NanoHTTPD.IHTTPSession session);	
}
