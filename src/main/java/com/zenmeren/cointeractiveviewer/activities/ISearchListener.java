/*
 * Callbacks that report search-box input and its closing to a listener.
 */
package com.zenmeren.cointeractiveviewer.activities;

public interface ISearchListener {

	void onSearchViewSubmit(String text);
	void onSearchViewTextChanged(String text);
	void onSearchViewClosed();
	
}
