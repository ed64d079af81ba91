package com.zenmeren.cointeractiveviewer.customviews;

/**
 * This interface notifies listeners about an onBackKeyPressed event over a
 * {@link COIEditText COIEditText}.
 * 
 */
public interface ICOIEditTextOnBackKeyDelegate {

	/**
	 * Invoked when a user presses the back key while in an
	 * {@link COIEditText COIEditText}.
	 * 
	 * @return whether to dismiss the edit text or not
	 */
	public boolean onBackKeyPressed();

}
