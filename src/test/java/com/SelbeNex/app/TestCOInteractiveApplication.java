/*
 * Stops the app's sync server and scheduler whenever Robolectric terminates the application,
 * before the inherited onTerminate runs.
 */
package com.SelbeNex.app;

/**
 * The app as the tests run it (robolectric.properties): Robolectric ends each test's application
 * with onTerminate, and the sync server's port and the scheduler's timer are let go with it, so the
 * next test's application can listen on that port and no earlier schedule fires into it.
 */
public class TestCOInteractiveApplication extends COInteractiveApplication {

	@Override
	public void onTerminate() {
		getSyncServer().stop();
		getScheduler().stop();
		super.onTerminate();
	}
}
