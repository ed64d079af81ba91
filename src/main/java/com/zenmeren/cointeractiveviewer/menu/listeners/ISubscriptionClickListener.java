/*
 * Callback that receives the LibrarySubscription chosen from a menu.
 */
package com.zenmeren.cointeractiveviewer.menu.listeners;

import com.zenmeren.cointeractiveviewer.model.library.LibrarySubscription;

public interface ISubscriptionClickListener {
    void onSubscriptionMenuClickListener(LibrarySubscription librarySubscription);
}
