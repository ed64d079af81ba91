/*
 * Stores a few app settings and per-library sign-in values through the inherited typed getters and
 * savers of BaseApplicationCache, behind one lazily created shared instance. Each setting pairs a
 * reader that supplies its own default with a writer under the same fixed key. Username and
 * password keys are built per library by appending the library id to a base key, so each library
 * keeps its own pair.
 */
package com.zenmeren.cointeractiveviewer;

import android.content.Context;

import com.zenmeren.commons.BaseApplicationCache;

public class COInteractiveViewerApplicationCache extends BaseApplicationCache {

	/**
	 * Created on the first getInstance call and then returned on every later call.
	 */
	private static COInteractiveViewerApplicationCache _instance;

	private static final String KEY_AUTOSTART_SYNC_SERVER = "AUTOSTART_SYNC_SERVER";
	private static final String KEY_CURRENT_USERNAME = "CURRENT_USERNAME";
	private static final String KEY_CURRENT_PASSWORD = "CURRENT_PASSWORD";
	private static final String KEY_ENABLE_SAX_OPTMIZATIONS = "ENABLE_SAX_OPTMIZATIONS";
	private static final String KEY_FIRST_START = "FIRST_START";

	private COInteractiveViewerApplicationCache(Context context) {
		super(context);
	}

	/**
	 * The first call builds the cache on the COInteractiveViewerApplication instance, which must
	 * already exist by then; later calls skip construction.
	 */
	public static COInteractiveViewerApplicationCache getInstance() {
		if (_instance == null)
			_instance = new COInteractiveViewerApplicationCache(
					COInteractiveViewerApplication.getInstance());

		return _instance;
	}

	public boolean autoStartSyncServer(){
		// Reads false until setAutoStartSyncServer has stored a value.
		return getBoolean(KEY_AUTOSTART_SYNC_SERVER, false);
	}

	public void setAutoStartSyncServer(boolean autoStart){
		saveBoolean(KEY_AUTOSTART_SYNC_SERVER, autoStart);
	}

	/**
	 * The lookup key depends on libraryId, so values saved under one library are never returned
	 * for another.
	 */
	public String getCurrentUsernameForLibraryId(String libraryId){
		return getString(getCurrentUsernameKeyForLibraryId(libraryId));
	}

	public void setCurrentUsernameForLibraryId(String username, String libraryId){
		saveString(getCurrentUsernameKeyForLibraryId(libraryId), username);
	}

	public String getCurrentPasswordForLibraryId(String libraryId){
		return getString(getCurrentPasswordKeyForLibraryId(libraryId));
	}

	public void setCurrentPasswordForLibraryId(String password, String libraryId){
		saveString(getCurrentPasswordKeyForLibraryId(libraryId), password);
	}

	private String getCurrentUsernameKeyForLibraryId(String libraryId){
		// For libraryId "42" this yields "CURRENT_USERNAME_42"; a null id gives
		// "CURRENT_USERNAME_null" through string concatenation.
		return KEY_CURRENT_USERNAME + "_" + libraryId;
	}

	private String getCurrentPasswordKeyForLibraryId(String libraryId){
		return KEY_CURRENT_PASSWORD + "_" + libraryId;
	}

	public boolean enableSAXOptimizations(){
		// Unlike the other boolean flags, this one defaults to true when nothing is stored.
		return getBoolean(KEY_ENABLE_SAX_OPTMIZATIONS, true);
	}

	public void setEnableSAXOptimizations(boolean sax){
		saveBoolean(KEY_ENABLE_SAX_OPTMIZATIONS, sax);
	}

	public boolean isFirstStart(){
		// Reads true until setIsFirstStart(false) has been saved.
		return getBoolean(KEY_FIRST_START, true);
	}

	public void setIsFirstStart(boolean firstStart){
		saveBoolean(KEY_FIRST_START, firstStart);
	}
}
