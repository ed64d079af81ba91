/*
 * Runs an embedded NanoHTTPD server and routes each request by exact URI path to a handler object
 * created fresh for that request. Handlers that need Android services get the Context passed at
 * construction. The /status and /finish paths are answered inline; /finish also sends a local
 * broadcast so receivers in the same process learn that a library changed. Any other path falls to
 * NanoHTTPD's own serve, which reaches the five-argument serve below. Only the one-argument
 * constructor installs the temp file factory, so uploads on a server built with an explicit port
 * use NanoHTTPD's default temp handling.
 */
package com.zenmeren.cointeractiveviewer.syncserver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class COInteractiveSyncServer extends NanoHTTPD{
	/**
	 * Port used by the one-argument constructor; getDefaultPort returns it even when the server
	 * was built on another port.
	 */
	private static int DEFAULT_PORT = 8480;
	
	/**
	 * Intent action strings for local broadcasts; each value equals its constant's name, and only
	 * the first is sent in this class.
	 */
	public static final String NOTIFICATION_SYNC_SERVER_LIBRARY_UPDATED_LIBRARY_ID = "NOTIFICATION_SYNC_SERVER_LIBRARY_UPDATED_LIBRARY_ID";
	public static final String NOTIFICATION_SYNC_SERVER_COMMAND_OPEN_CATALOG = "NOTIFICATION_SYNC_SERVER_COMMAND_OPEN_CATALOG";
	public static final String NOTIFICATION_SYNC_SERVER_COMMAND_OPEN_CATALOG_PAGE = "NOTIFICATION_SYNC_SERVER_COMMAND_OPEN_CATALOG_PAGE";
	public static final String NOTIFICATION_SYNC_SERVER_COMMAND_DELETE_CATALOG = "NOTIFICATION_SYNC_SERVER_COMMAND_DELETE_CATALOG";
	public static final String NOTIFICATION_SYNC_SERVER_COMMAND_DOWNLOAD_CATALOG = "NOTIFICATION_SYNC_SERVER_COMMAND_DOWNLOAD_CATALOG";
	
	/**
	 * Intent extra keys; EXTRA_LIBRARY_ID's value differs from its name, so receivers must use the
	 * constant rather than the literal name.
	 */
	public static final String EXTRA_LIBRARY_ID = "LIBRARY_ID";
	public static final String EXTRA_CATALOG_ID = "EXTRA_CATALOG_ID";
	public static final String EXTRA_CATALOG_PAGE_NUMBER = "EXTRA_CATALOG_PAGE_NUMBER";
	
	private Context context;
	
	public COInteractiveSyncServer(Context context, int port) {
		super(port);
		this.context = context;
	}
	
	public COInteractiveSyncServer(Context context) {
		super(DEFAULT_PORT);
		this.context = context;
		// Upload temp files then go under the app data dir instead of java.io.tmpdir, which lets
		// the PUT handler move them with a rename.
		setTempFileManagerFactory(new AppplicationTempFileManagerFactory());
	}
	
	public int getDefaultPort() {
		return DEFAULT_PORT;
	}

	@Override
	public Response serve(IHTTPSession session) {
		Response response = null; 
		String uri = session.getUri();
				
		if (uri.equals("/status")) {
			response = new Response("RUNNING");
			response.addHeader("Content-Type", "text/plain");
		}
		else if (uri.equals("/finish"))	{
			// A missing libraryId parameter gives null here; the broadcast is still sent with a
			// null extra and the reply is still OK.
			String libraryId = session.getParms().get("libraryId"); 
			
	        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
	        Intent anIntent = new Intent();
	        anIntent.setAction(NOTIFICATION_SYNC_SERVER_LIBRARY_UPDATED_LIBRARY_ID);
	        anIntent.putExtra(EXTRA_LIBRARY_ID, libraryId);
	        localBroadcastManager.sendBroadcast(anIntent);
	        
			response = new Response("OK");
			response.addHeader("Content-Type", "text/plain");
		}
		else if (uri.equals("/files-info")) {
			response = new COFilesInfoServerHandler().handleRequest(session);
		}
		else if (uri.equals("/upload-file")) {
			response = new COUploadFilesServerHandler().handleRequest(session);
		}
		else if (uri.equals("/upload-file-put")) {
			response = new COUploadFilesWithPutServerHandler().handleRequest(session);
		}
		else if (uri.equals("/file-contents")) {
			response = new COFileContentsServerHandler().handleRequest(session);
		}
		else if (uri.equals("/device-info")) {
			response = new CODeviceInfoServerHandler().handleRequest(session);
		}
		else if (uri.equals("/delete-file")) {
			response = new CODeleteFileServerHandler().handleRequest(session);
		}
		else if (uri.equals("/execute-commands")) {
			COExecuteCommandsServerHandler handler = new COExecuteCommandsServerHandler(context);
			response = handler.handleRequest(session);
		}
		else if (uri.equals("/contents")) {
			CODeviceContentsServerHandler handler = new CODeviceContentsServerHandler(context);
			response = handler.handleRequest(session);
		}
		else if (uri.equals("/device-status")) {
			CODeviceStatusServerHandler handler = new CODeviceStatusServerHandler(context);
			response = handler.handleRequest(session);
		}
		else {
			// Unmatched paths, and matched paths with a different query or a trailing slash, end
			// up here.
			response = super.serve(session);
		}
				
		return response;
	}
	
	@Override
	public Response serve(String uri, Method method, Map<String, String> header, Map<String, String> parms, Map<String, String> files) {
		// Legacy entry point: its parameters are ignored and every caller gets the same plain
		// message.
		return new Response("Not implemented");
	}

	public class AppplicationTempFileManagerFactory implements TempFileManagerFactory {

		@Override
		public TempFileManager create() {
			// Called each time NanoHTTPD needs a temp manager; the mkdirs result is not checked,
			// so a folder that cannot be created only fails later, when a temp file is made.
			File coiTmpDirectory = new File(COInteractiveViewerApplication.getInstance().getAppDataDir(), "coi_tmp");
			if (!coiTmpDirectory.exists()) {
				coiTmpDirectory.mkdirs();
			}
			
			return new DefaultTempFileManager(coiTmpDirectory.getAbsolutePath());
		}
		
	}

	/**
	 * Temp files of uploads, kept in the given folder (NanoHTTPD's own manager always uses java.io.tmpdir).
	 */
	public static class DefaultTempFileManager implements TempFileManager {

		private final String tmpdir;
		/**
		 * Every file handed out is remembered until clear(), so one manager deletes all temp files
		 * of its request together.
		 */
		private final List<TempFile> tempFiles = new ArrayList<TempFile>();

		public DefaultTempFileManager(String tmpdir) {
			this.tmpdir = tmpdir;
		}

		@Override
		public TempFile createTempFile() throws Exception {
			DefaultTempFile tempFile = new DefaultTempFile(tmpdir);
			tempFiles.add(tempFile);
			return tempFile;
		}

		@Override
		public void clear() {
			// A failed delete is swallowed so the remaining files are still tried, and the list is
			// emptied either way.
			for (TempFile file : tempFiles) {
				try {
					file.delete();
				} catch (Exception ignored) {
				}
			}
			tempFiles.clear();
		}

	}
}
