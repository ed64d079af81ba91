/*
 * Callback a subscriptions list uses to report the subscription the user picked.
 */
package com.zenmeren.cointeractiveviewer.activities.subscriptions;

import com.zenmeren.cointeractiveviewer.model.library.LibrarySubscription;

public interface ISubscriptionsFragmentListener {
	public void librarySubscriptionSelected(LibrarySubscription librarySubscription);
}
