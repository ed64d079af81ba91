package com.SelbeNex.app;

import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;

/**
 * The app as the tests run it (robolectric.properties): Robolectric ends each test's application
 * with onTerminate, and the sync server's port and the scheduler's timer are let go with it, so the
 * next test's application can listen on that port and no earlier schedule fires into it. So is the
 * support library's LocalBroadcastManager, a static singleton that Robolectric would keep: screens a
 * test leaves open don't take the next test's download broadcasts and sync server commands.
 */
public class TestCOInteractiveApplication extends COInteractiveApplication {

	@Override
	public void onTerminate() {
		getSyncServer().stop();
		getScheduler().stop();
		try {
			Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onTerminate();
	}
}
