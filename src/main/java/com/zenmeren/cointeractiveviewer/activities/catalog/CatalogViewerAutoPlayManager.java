package com.zenmeren.cointeractiveviewer.activities.catalog;

import android.os.Handler;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.BaseCatalogAction;

import java.util.ArrayList;
import java.util.Date;

/**
 * Schedules a page's auto-trigger actions on the handler and keeps them so they can be cancelled
 * together.
 */
public class CatalogViewerAutoPlayManager {
	
	private Handler handler = new Handler();
	private CatalogViewerActivity activity;
	private ArrayList<Runnable> currentTimeouts = new ArrayList<Runnable>();
	private CatalogViewerAutoPlayManagerStatus currentStatus;
	private boolean stopped;	
	private CatalogPage currentCatalogPage;
	
	
	public CatalogViewerAutoPlayManager(CatalogViewerActivity activity) {
		super();
		this.activity = activity;
		currentStatus = CatalogViewerAutoPlayManagerStatus.INIT;
	}
	
	/**
	 * Run runnables in the desired order and with the specified interval time
	 */
	public void startDelaysForPage(CatalogPage catalogPage) {
		currentCatalogPage = catalogPage;
		// Timeouts from the previous page are cancelled first so they cannot fire on the new page.
		doStopPendingDelays();
		currentStatus = CatalogViewerAutoPlayManagerStatus.PLAYING;
		for (BaseCatalogAction action:catalogPage.getAutoTriggerActions()){
			// The delay is in seconds as a float, e.g. 2.5 gives 2500 ms. The expected time is
			// kept so the runnable can detect an early run.
			ActionRunnable actionRunnable = new ActionRunnable(action, new Date(System.currentTimeMillis() + (long)(action.getAutoTriggerDelay().floatValue()*1000.0f) ));
			handler.postDelayed(actionRunnable, (long) (action.getAutoTriggerDelay().floatValue()*1000.0f));
			currentTimeouts.add(actionRunnable);
		}
		stopped = false;
	}
	
	/**
	 * Stop the automatic actions
	 */
	public void stopPendingDelays() {
		doStopPendingDelays();
		currentStatus = CatalogViewerAutoPlayManagerStatus.STOPPED;
	}
	
	private void doStopPendingDelays() {
		//Remove all delay timeouts
		for (Runnable runnable:currentTimeouts){
			handler.removeCallbacks(runnable);
		}
		currentTimeouts.clear();
	}
	
	/**
	* Toggle the delays if there was one
	*/
	public void toggleDelays() {
		// In INIT nothing happens, since no page has been started yet.
		if (currentStatus == CatalogViewerAutoPlayManagerStatus.PLAYING) {
			stop();
		} else if (currentStatus == CatalogViewerAutoPlayManagerStatus.STOPPED) {
			// Resuming reschedules every delay from zero, not from where it stopped.
			startDelaysForPage(currentCatalogPage);
		}
	}
	
	public boolean isStopped() {
		return stopped;
	}
	
	/**
	 * Stop playing auto actions
	 */
	public void stop() {
		stopped = true;
		stopPendingDelays();
	}
	
	class ActionRunnable implements Runnable {
		
		//We establish a min seconds for this action to be considered as valid on the execution, if the execution
		//comes with a delay bigger than this we retry it (it could happen in the event we move to background when timeout
		//is near to expire or something like that)
		private final static long MIN_SECONDS_VALID = 1000l;
		
		private BaseCatalogAction action;
		private Date expectedRunDate;
		
		public ActionRunnable(BaseCatalogAction action, Date expectedRunDate) {
			super();
			this.action = action;
			this.expectedRunDate = expectedRunDate;
		}

		@Override
		public void run() {			
			// A run more than 1000 ms before the expected time is posted again for the remaining
			// time instead of executing.
			if (expectedRunDate.getTime() - System.currentTimeMillis() > MIN_SECONDS_VALID) {
				handler.postDelayed(new ActionRunnable(action, expectedRunDate), expectedRunDate.getTime() - System.currentTimeMillis());
			} else {
				activity.processAction(action, null, null, null);
			}
		}
		
	}
	
	enum CatalogViewerAutoPlayManagerStatus {
		INIT, PLAYING, STOPPED
	}
	
}
