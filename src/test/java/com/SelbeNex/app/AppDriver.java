/*
 * Stands in for the Android system around the app under Robolectric, driving it the way a device
 * and its user would. Every public action ends in pump, which idles the main looper and then
 * drains what the app asked of the system (started activities, started services, finished
 * activities and their results, pending WebView loads) until a whole pass changes nothing. The
 * back stack of Entry records is the shared state: push pauses the top, sets up the new activity
 * and then stops the old one, while removeFinished pops finished entries, delivers their results
 * and resumes what is exposed. Screen lookups search the top dialog before the current activity.
 */
package com.SelbeNex.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zenmeren.cointeractiveviewer.model.pageitem.BasePageItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;

/**
 * Test helper that plays the part of the Android system for the app under Robolectric: it starts the
 * activities and services the app asks for, keeps the back stack, delivers activity results, lets
 * time pass on the main looper while background threads run (drawing the screen's frames), loads the
 * pages web views are asked for (Robolectric has no WebView engine), and taps, types and reads the
 * screen as a user would. Used by the start command (AppRun) and by tests that go through the app's
 * screens.
 */
public class AppDriver {

	/**
	 * The one Application Robolectric built; started activities, services, toasts and permissions
	 * are all read from its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The back stack, bottom first; the last entry is the current activity.
	 */
	private final List<Entry> stack = new ArrayList<Entry>();
	/**
	 * One controller per app service in the manifest, created once by the constructor;
	 * startServices matches started intents against these by class name, so no service is ever
	 * created twice.
	 */
	private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
	/**
	 * How many of the application's shown toasts newToasts has already reported; it only grows.
	 */
	private int toastsSeen = 0;
	/** The intents the app started for other apps (a browser for a URL...), which the system would hand to them. */
	public final List<Intent> forOtherApps = new ArrayList<Intent>();

	/**
	 * One back stack slot: the activity's controller, the activity waiting for its result (null
	 * when nothing waits) with its request code, and the intent, which is handed back with the
	 * result. The two flags let pause, stop and resume call the controller only for a real
	 * transition, each at most once.
	 */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		Activity requester;
		Intent intent;
		int requestCode;
		boolean resumed;
		boolean stopped;

		/**
		 * Pausing an entry that is not resumed does nothing, so stop can always call pause first.
		 */
		void pause() {
			if (resumed) {
				controller.pause();
				resumed = false;
			}
		}

		/**
		 * Pausing first keeps Android's order, onPause before onStop.
		 */
		void stop() {
			pause();
			if (!stopped) {
				controller.stop();
				stopped = true;
			}
		}

		/**
		 * A stopped activity is restarted (onRestart, onStart) before it resumes; one that was
		 * only paused goes straight to onResume.
		 */
		void resume() {
			if (stopped) {
				controller.restart();
				stopped = false;
			}
			if (!resumed) {
				controller.resume();
				resumed = true;
			}
		}
	}

	/**
	 * Sets up what a freshly installed app expects of a device: granted permissions, bound
	 * services, its own AsyncTask executor and a speech recognition service. One driver stands for
	 * one start of the app.
	 */
	public AppDriver() {
		// The manifest's install-time permissions, which the device grants when the app is installed
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
		// Services are created before any activity, so a bindService from an activity's onCreate
		// already finds its binder registered.
		createServices();
		// Each start of the app is a new process, with its own AsyncTask executor: Robolectric keeps one for the
		// whole JVM, where a task left waiting by an earlier test would hold up every later one
		ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor(task -> {
			// A daemon thread, so a task that never ends cannot keep the JVM alive once the run is
			// over.
			Thread thread = new Thread(task, "AsyncTask");
			thread.setDaemon(true);
			return thread;
		}));
		// The device's speech recognition service, which SpeechRecognizer.isRecognitionAvailable looks for
		ComponentName recognizer = new ComponentName("com.android.speech", "com.android.speech.RecognitionService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
		// The service must exist and also answer the RecognitionService interface; the intent
		// filter is what the availability query matches.
		shadowOf(app.getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
	}

	/** Starts an activity as the launcher would, then lets the app run until it settles. */
	public Activity launch(Class<? extends Activity> activityClass) {
		// An explicit class with ACTION_MAIN; the null requester and request code -1 mean no
		// result is delivered when it finishes.
		Intent intent = new Intent(Intent.ACTION_MAIN).setClass(app, activityClass);
		push(intent, null, -1);
		pump();
		return current();
	}

	/** Starts an activity with this intent, as another app or a notification would, then lets the app run until it settles. */
	public Activity start(Intent intent) {
		push(intent, null, -1);
		pump();
		return current();
	}

	/**
	 * Null when the back stack is empty, as after the last activity finished; most public methods
	 * use the result without a check and so expect an activity on screen.
	 */
	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Lets the given milliseconds pass, on the main looper's clock and in real time for background threads. */
	public void idle(long millis) {
		// Time moves in 50 ms steps: each step advances the looper clock, runs pump, draws a
		// frame, then sleeps 50 ms in real time so background threads keep pace. idle(120) runs
		// steps at 0, 50 and 100, so 150 ms pass, rounded up to whole steps.
		long step = 50;
		for (long done = 0; done < millis; done += step) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			pump();
			drawFrame();
			try {
				Thread.sleep(step);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set for the caller and stops letting time pass.
				Thread.currentThread().interrupt();
				return;
			}
		}
		// Runs what became due at the last step without moving the clock any further.
		shadowOf(Looper.getMainLooper()).idle();
		pump();
	}

	private Bitmap frame;

	/**
	 * Draws the screen, as the display does on each frame, so that what moves as it is drawn (a scroll
	 * settling on a page) goes on with the time that has passed.
	 */
	private void drawFrame() {
		if (current() == null) {
			return;
		}
		View root = current().getWindow().getDecorView();
		// Before the first layout the decor view has no size, and a zero-sized bitmap cannot be
		// created.
		if (root.getWidth() <= 0 || root.getHeight() <= 0) {
			return;
		}
		// The bitmap is kept between frames and made anew only when the decor view's size changes.
		if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
			frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		}
		root.draw(new Canvas(frame));
	}

	/** Lets time pass until the condition holds, at most timeoutMillis; returns whether it held. */
	public boolean idleUntil(long timeoutMillis, java.util.concurrent.Callable<Boolean> condition) {
		// The condition is checked before each wait, so one already true returns at once. For
		// timeoutMillis 1000 it is checked 11 times, at 0, 100 ... 1000 ms, and a failed last
		// check still idles 100 ms before false is returned.
		for (long done = 0; done <= timeoutMillis; done += 100) {
			try {
				// An exception from the condition counts as not yet, for instance a view that is
				// not there yet.
				if (condition.call()) {
					return true;
				}
			} catch (Exception e) {
				// not yet
			}
			idle(100);
		}
		return false;
	}

	// ---- what the system does ----

	/** Starts the activities and services the app asked for, removes finished activities, delivers results. */
	public void pump() {
		// A pass can make work for another (a started activity starts a service, a finished one
		// delivers a result that starts another activity), so passes repeat until one changes
		// nothing.
		boolean changed = true;
		while (changed) {
			changed = false;
			// Idling first runs posted messages, so the starts they make are recorded before the
			// queues are drained.
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult started;
			// Each start is taken from the for-result queue, which carries the request code (-1
			// for a plain startActivity), and the same start is taken off the plain
			// started-activity queue so the two stay in step.
			while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
				shadowOf(app).getNextStartedActivity();
				// Only a non-negative request code waits for a result; the requester is taken to
				// be the activity on top when the start is drained.
				Activity requester = started.requestCode >= 0 ? current() : null;
				startIntent(started.intent, requester, started.requestCode);
				changed = true;
			}
			changed |= startServices();
			changed |= removeFinished();
			changed |= loadWebPages();
		}
	}

	private void startIntent(Intent intent, Activity requester, int requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			// An implicit intent is resolved through the package manager, as the system would.
			component = intent.resolveActivity(app.getPackageManager());
		}
		// Intents that resolve to nothing or to another package are kept in forOtherApps and not
		// launched; the app stays where it is.
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			System.out.println("[intent for another app] " + intent);
			forOtherApps.add(intent);
			return;
		}
		intent.setComponent(component);
		// With CLEAR_TOP, the nearest instance of the target class from the top is found, and it
		// and everything above it finish; a fresh instance is then pushed in every case, and no
		// other flag is looked at.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).controller.get().getClass().getName().equals(component.getClassName())) {
					for (int j = stack.size() - 1; j >= i; j--) {
						stack.get(j).controller.get().finish();
					}
					// Popping now delivers the cleared activities' results and briefly resumes
					// what lies below, before the new activity goes on top.
					removeFinished();
					break;
				}
			}
		}
		push(intent, requester, requestCode);
	}

	@SuppressWarnings("unchecked")
	private void push(Intent intent, Activity requester, int requestCode) {
		// Lifecycle order as on a device: the old top pauses, the new activity is created, started
		// and resumed, and only then does the old one stop.
		Entry previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (previous != null) {
			previous.pause();
		}
		Class<? extends Activity> activityClass;
		try {
			// The component's class is loaded by name, so it must be on the test classpath; a
			// missing one becomes an IllegalStateException.
			activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Entry entry = new Entry();
		entry.intent = intent;
		entry.requester = requester;
		entry.requestCode = requestCode;
		stack.add(entry);
		entry.controller = Robolectric.buildActivity(activityClass, intent);
		// setup takes the activity through create, start, postCreate, resume and visible, which is
		// why resumed is set true right after.
		entry.controller.setup();
		entry.resumed = true;
		if (previous != null) {
			previous.stop();
		}
	}

	private boolean removeFinished() {
		boolean removed = false;
		// Going from the top down, a removal never shifts an index still to be visited, so several
		// finished entries go in one pass.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry entry = stack.get(i);
			Activity activity = entry.controller.get();
			// Live activities stay; one already destroyed is popped without being destroyed again.
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				continue;
			}
			// Taken before removal, since afterwards the size has shrunk.
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			if (!activity.isDestroyed()) {
				entry.stop();
				entry.controller.destroy();
			}
			// A result goes back only to a requester still alive; it carries the finished
			// activity's setResult code and data, and the original intent lets the requester's
			// shadow match it to its request.
			if (entry.requester != null && !entry.requester.isDestroyed()) {
				ShadowActivity shadow = shadowOf(activity);
				shadowOf(entry.requester).receiveResult(entry.intent, shadow.getResultCode(), shadow.getResultIntent());
			}
			// Only when the top itself went away does the new top resume; a finished entry lower
			// down leaves the top as it is.
			if (wasTop && !stack.isEmpty()) {
				stack.get(stack.size() - 1).resume();
			}
			removed = true;
		}
		return removed;
	}

	/** Creates the manifest's services once, and binds them as the system would. */
	private void createServices() {
		try {
			// The services declared in the manifest; the array is null when there are none.
			ServiceInfo[] infos = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
			if (infos == null) {
				return;
			}
			for (ServiceInfo info : infos) {
				// Only classes whose name starts with one of the two package prefixes are built;
				// services of libraries merged into the manifest are skipped.
				if (!info.name.startsWith("com.zenmeren") && !info.name.startsWith("com.SelbeNex")) {
					continue;
				}
				@SuppressWarnings("unchecked")
				Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(info.name);
				// create runs onCreate once; this one instance serves every later start and bind.
				ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass).create();
				services.add(controller);
				Intent bindIntent = new Intent(app, serviceClass);
				// onBind is called once here with a plain intent, and its binder is what every
				// bindService for this component receives.
				shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
						controller.get().onBind(bindIntent));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Keyed by identity, not equals: two different intents with the same content are both started,
	 * while the same object seen again is not.
	 */
	private final IdentityHashMap<Intent, Boolean> startedServiceIntents = new IdentityHashMap<Intent, Boolean>();

	/** startService and bindService both record the intent; the same intent object is started once. */
	private boolean startServices() {
		boolean any = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// put returns the earlier value, so a non-null one means this intent object was
			// already handled.
			if (startedServiceIntents.put(intent, Boolean.TRUE) != null) {
				continue;
			}
			for (ServiceController<? extends Service> controller : services) {
				if (controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
					// The second argument is the start id; the map's size gives 1 to the first
					// intent, 2 to the second and so on, with flags 0.
					controller.withIntent(intent).startCommand(0, startedServiceIntents.size());
					any = true;
				}
			}
		}
		return any;
	}

	// ---- what the WebView engine does ----

	/** Put by loadWebPages in place of the headers of a WebView load it has played (loadUrl puts its own, or null). */
	private static final Map<String, String> LOAD_PLAYED = Collections.unmodifiableMap(new HashMap<String, String>());
	/** The page each WebView shows, as loadWebPages last left it. */
	private final Map<WebView, String> webViewPages = new WeakHashMap<WebView, String>();

	/**
	 * Plays the WebView engine, which Robolectric leaves out: a page asked of a WebView of the screen
	 * (loadUrl, or back and forward in its history) loads when its document is there (a file, a page the
	 * local server answers, about:blank): a new one enters the view's history, and the view's client is
	 * told the page started and finished; a missing one gets the client's error first, as on a device.
	 * Pages are not drawn.
	 */
	private boolean loadWebPages() {
		// Only the current activity's views are searched; WebViews in a dialog or in activities
		// lower on the stack are not loaded.
		if (current() == null) {
			return false;
		}
		List<WebView> webViews = new ArrayList<WebView>();
		collectWebViews(current().getWindow().getDecorView(), webViews);
		boolean any = false;
		for (WebView webView : webViews) {
			ShadowWebView shadow = shadowOf(webView);
			String url;
			// A new page is one asked for by loadUrl since the last pass: loadUrl records its
			// headers on the shadow, and once a load is played that field holds the LOAD_PLAYED
			// marker until the next loadUrl overwrites it.
			boolean newPage = shadow.getLastLoadedUrl() != null && shadow.getLastAdditionalHttpHeaders() != LOAD_PLAYED;
			if (newPage) {
				url = shadow.getLastLoadedUrl();
				// The shadow has no setter for this field, so it is written by reflection under
				// its field name.
				ReflectionHelpers.setField(shadow, "lastAdditionalHttpHeaders", LOAD_PLAYED);
			} else if (webView.getUrl() != null && !webView.getUrl().equals(webViewPages.get(webView))) {
				url = webView.getUrl();
			} else {
				continue;
			}
			boolean found = documentExists(url);
			// Only a new page that is found enters the history; back and forward already moved
			// within it, and a missing page adds no entry.
			if (newPage && found) {
				shadow.pushEntryToHistory(url);
			}
			// Recorded after the history push, so for a found new page it is that page, and the
			// next pass does not play it again.
			webViewPages.put(webView, webView.getUrl());
			WebViewClient client = shadow.getWebViewClient();
			if (client != null) {
				// Callbacks in a device's order: started, then the error if the page is missing,
				// then finished; the favicon is null.
				client.onPageStarted(webView, url, null);
				if (!found) {
					// A missing file: URL reports ERROR_FILE_NOT_FOUND, any other missing URL
					// ERROR_HOST_LOOKUP.
					client.onReceivedError(webView, url.startsWith("file:") ? WebViewClient.ERROR_FILE_NOT_FOUND : WebViewClient.ERROR_HOST_LOOKUP,
							"not found", url);
				}
				client.onPageFinished(webView, url);
			}
			// Set even without a client, so pump runs one more pass; the load is already marked as
			// played, so the passes end.
			any = true;
		}
		return any;
	}

	/** The pages the WebViews of the screen show (their URLs), as loadWebPages left them; WebViews draw nothing here. */
	public List<String> webPages() {
		List<WebView> webViews = new ArrayList<WebView>();
		collectWebViews(current().getWindow().getDecorView(), webViews);
		List<String> pages = new ArrayList<String>();
		for (WebView webView : webViews) {
			// Hidden WebViews and those that never loaded anything are left out.
			if (webView.isShown() && webView.getUrl() != null) {
				pages.add(webView.getUrl());
			}
		}
		return pages;
	}

	/** The videos the VideoViews of the screen hold, each with its state (playing or stopped); VideoViews draw nothing here. */
	public List<String> videos() {
		List<String> videos = new ArrayList<String>();
		collectVideos(current().getWindow().getDecorView(), videos);
		return videos;
	}

	private static void collectVideos(View view, List<String> videos) {
		// A shown VideoView is listed and ends the descent there; hidden ones are left out.
		if (view instanceof VideoView && view.isShown()) {
			ShadowVideoView shadow = shadowOf((VideoView) view);
			// The path given to setVideoPath, else the URI string, followed by its state, as in
			// "clip.mp4 playing".
			String video = shadow.getVideoPath() != null ? shadow.getVideoPath() : shadow.getVideoURIString();
			videos.add(video + (((VideoView) view).isPlaying() ? " playing" : " stopped"));
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectVideos(group.getChildAt(i), videos);
			}
		}
	}

	private static void collectWebViews(View view, List<WebView> webViews) {
		// Every WebView is collected, shown or not, so hidden ones load their pages too.
		if (view instanceof WebView) {
			webViews.add((WebView) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectWebViews(group.getChildAt(i), webViews);
			}
		}
	}

	/** Whether the document at url is there: a file that exists, a page the local server answers; no outside host is asked. */
	private static boolean documentExists(String url) {
		// about: and data: pages need nothing fetched, so they always count as found.
		if (url.startsWith("about:") || url.startsWith("data:")) {
			return true;
		}
		if (url.startsWith("file:")) {
			// Uri decodes the path; it must be a regular file, so a directory counts as missing.
			return new File(Uri.parse(url).getPath()).isFile();
		}
		try {
			URL address = new URL(url);
			// Only loopback hosts are asked; any other host counts as missing, so such a page gets
			// the client's error.
			if (!"localhost".equals(address.getHost()) && !"127.0.0.1".equals(address.getHost())) {
				return false;
			}
			HttpURLConnection connection = (HttpURLConnection) address.openConnection();
			// Two-second timeouts keep a stuck local server from holding up pump for long.
			connection.setConnectTimeout(2000);
			connection.setReadTimeout(2000);
			try {
				// Any status below 400 counts as found, so 404 or 500 counts as missing.
				return connection.getResponseCode() < 400;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			// A malformed URL is an IOException as well and counts as missing.
			return false;
		}
	}

	// ---- what the user does ----

	/** Taps the view with this id name, or else the view showing this text (or content description). */
	public void tap(String idOrText) {
		Activity activity = current();
		// getIdentifier returns 0 for a name that is no id.
		int menuId = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
		View view = find(idOrText);
		// A menu item is tapped only when no view matches, the name is an id, no dialog covers the
		// screen and the options menu holds that item.
		if (view == null && menuId != 0 && topDialog() == null && shadowOf(activity).getOptionsMenu() != null
				&& shadowOf(activity).getOptionsMenu().findItem(menuId) != null) {
			shadowOf(activity).clickMenuItem(menuId);
			pump();
			return;
		}
		if (view == null) {
			throw new IllegalArgumentException("nothing to tap called '" + idOrText + "' on " + describe());
		}
		click(view);
		pump();
	}

	private void click(View view) {
		// A tap on a label lands on the nearest ancestor that handles clicks. A cell that is a
		// direct child of a list or grid instead gives the AdapterView an item click at the cell's
		// position. If neither is found, the view itself gets performClick.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			ViewParent parent = v.getParent();
			if (v.isClickable() || v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				// The position comes from the cell view itself, so it stays right however far the
				// list has scrolled.
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		view.performClick();
	}

	/**
	 * Taps with a finger, through the screen, the middle of the view of the catalog page item with this
	 * itemId (catalog items have no id names), and lets the double-tap time go by.
	 */
	public void tapItem(long itemId) {
		View root = current().getWindow().getDecorView();
		float[] point = itemPoint(root, itemId, 0.5f, 0.5f);
		// Both events share the down time; the up follows 50 ms later, a short tap.
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
		root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
		// 400 ms outlasts the double-tap wait (300 ms by default), so a gesture detector settles
		// on a single tap.
		idle(400);
	}

	/**
	 * Drags a finger across the view of the catalog page item with this itemId, through its middle:
	 * "left" from 80% of its width to 20%, "right" back, "up" and "down" the same along its height.
	 */
	public void swipeItem(long itemId, String direction) {
		View root = current().getWindow().getDecorView();
		boolean vertical = "up".equals(direction) || "down".equals(direction);
		boolean forward = "left".equals(direction) || "up".equals(direction);
		// For "left", x goes from 0.8 to 0.2 of the item's width at half its height; "right" runs
		// it back.
		float from = forward ? 0.8f : 0.2f;
		float to = forward ? 0.2f : 0.8f;
		long down = SystemClock.uptimeMillis();
		// Seven events 10 ms apart: down at i 0, five moves, up at i 6. At i 3 a "left" swipe is
		// at 0.8 + (0.2 − 0.8) × 3 / 6 = 0.5. Each point is worked out from the item's current
		// layout.
		for (int i = 0; i <= 6; i++) {
			float at = from + (to - from) * i / 6;
			float[] point = itemPoint(root, itemId, vertical ? 0.5f : at, vertical ? at : 0.5f);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, point[0], point[1], 0));
		}
		idle(400);
	}

	/** The point at the fractions (fx, fy) of the item's view, in the screen's coordinates. */
	private float[] itemPoint(View root, long itemId, float fx, float fy) {
		View view = findItem(root, itemId);
		if (view == null) {
			throw new IllegalArgumentException("no catalog item " + itemId + " on " + describe());
		}
		// The point starts in the item's own coordinates and is carried outward one level at a
		// time: the view's transform matrix, then its offset in the parent less the parent's
		// scroll. A view at left 100 in a parent scrolled by 40 puts its x 0 at 60 in the parent.
		float[] point = { view.getWidth() * fx, view.getHeight() * fy };
		// The walk stops at the root, leaving the point in the decor view's coordinates that
		// dispatchTouchEvent takes.
		for (View v = view; v != root && v.getParent() instanceof View; v = (View) v.getParent()) {
			v.getMatrix().mapPoints(point);
			point[0] += v.getLeft() - ((View) v.getParent()).getScrollX();
			point[1] += v.getTop() - ((View) v.getParent()).getScrollY();
		}
		return point;
	}

	private static View findItem(View view, long itemId) {
		// Invisible and gone subtrees are skipped, as a finger cannot touch them.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Items are known by a BasePageItem tag whose getItemId equals itemId; the boxed
		// comparison never matches a null id.
		if (view.getTag() instanceof BasePageItem && Long.valueOf(itemId).equals(((BasePageItem) view.getTag()).getItemId())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are searched last to first, the one drawn on top before those under it, as
			// a touch would hit them.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = findItem(group.getChildAt(i), itemId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the view with this id name in the list or grid cell that shows this text. */
	public void tapIn(String text, String idName) {
		View view = findIn(text, idName);
		if (view == null) {
			throw new IllegalArgumentException("no '" + idName + "' in the cell showing '" + text + "' on " + describe());
		}
		click(view);
		pump();
	}

	/** Types text into the field with this id name (or showing this hint). */
	public void type(String idOrHint, String text) {
		View view = find(idOrHint);
		// A missing view is null and fails this check too.
		if (!(view instanceof TextView)) {
			throw new IllegalArgumentException("no field called '" + idOrHint + "' on " + describe());
		}
		((TextView) view).setText(text);
		pump();
	}

	/** Presses the back key: the top dialog, else the current activity. */
	public void back() {
		Dialog dialog = topDialog();
		if (dialog != null) {
			// An open dialog gets the back key, not the activity under it.
			dialog.onBackPressed();
		} else {
			current().onBackPressed();
		}
		pump();
	}

	/**
	 * Presses and releases the key with this KeyEvent name less its KEYCODE_ prefix (5, A, DPAD_UP,
	 * MOVE_HOME, MEDIA_NEXT...), as a keyboard or a presenter would: on the top dialog, else the current activity.
	 */
	public void key(String name) {
		// "DPAD_UP" becomes KEYCODE_DPAD_UP; an unknown name gives KEYCODE_UNKNOWN.
		int keyCode = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
			throw new IllegalArgumentException("no key called '" + name + "'");
		}
		// Dialog and Activity both implement Window.Callback, so either takes the key events.
		Window.Callback screen = topDialog() != null ? topDialog() : current();
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		pump();
	}

	/**
	 * The device's speech recognizer hears these words: the recognizer the app started last hands them
	 * to its listener as its result. Returns false, the words unheard, when no recognizer is listening.
	 */
	public boolean say(String words) {
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		// The recognizer must exist, not be destroyed, and have been asked to listen, which leaves
		// its last recognizer intent set.
		if (recognizer == null || shadowOf(recognizer).isDestroyed() || shadowOf(recognizer).getLastRecognizerIntent() == null) {
			return false;
		}
		Bundle results = new Bundle();
		// The words go as the only candidate in the results list.
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(words)));
		shadowOf(recognizer).triggerOnResults(results);
		pump();
		return true;
	}

	/**
	 * Swipes across the middle of the screen: "left" moves to the next page, "right" to the previous one;
	 * "up" scrolls a list on to what is below, "down" back.
	 */
	public void swipe(String direction) {
		View root = current().getWindow().getDecorView();
		boolean vertical = "up".equals(direction) || "down".equals(direction);
		boolean forward = "left".equals(direction) || "up".equals(direction);
		// On a 1080 × 1920 screen, "left" runs along y 960 from x 864 to x 216.
		float size = vertical ? root.getHeight() : root.getWidth();
		float across = (vertical ? root.getWidth() : root.getHeight()) / 2f;
		float from = size * (forward ? 0.8f : 0.2f);
		float to = size * (forward ? 0.2f : 0.8f);
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, vertical ? across : from, vertical ? from : across, 0));
		// Five moves 10 ms apart and the up at 60 ms: a fast stroke.
		for (int i = 1; i <= 5; i++) {
			float at = from + (to - from) * i / 5;
			root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, vertical ? across : at, vertical ? at : across, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, vertical ? across : to, vertical ? to : across, 0));
		pump();
	}

	// ---- what the push network and the notification tray do ----

	/**
	 * Hands a push's JSON to the app as the push network hands it to Parse's receiver in the manifest, which
	 * broadcasts it under the JSON's "action".
	 */
	public void receivePush(String json) {
		// Setting the package keeps the broadcast to the app's own receivers.
		app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("com.parse.Data", json));
		pump();
	}

	/** The notifications the app has posted and the tray still shows, oldest first. */
	public List<StatusBarNotification> notifications() {
		List<StatusBarNotification> posted = new ArrayList<StatusBarNotification>(List.of(notificationManager().getActiveNotifications()));
		// Sorted by post time, so the last element is the newest notification.
		posted.sort(Comparator.comparingLong(StatusBarNotification::getPostTime));
		return posted;
	}

	/** Taps the latest notification in the tray: its content intent is sent, and an auto-cancel one goes away. */
	public void openNotification() throws PendingIntent.CanceledException {
		List<StatusBarNotification> posted = notifications();
		// With an empty tray this throws IndexOutOfBoundsException.
		StatusBarNotification latest = posted.get(posted.size() - 1);
		// Sending the content intent records the start on the application; pump then launches it.
		latest.getNotification().contentIntent.send();
		if ((latest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
			// Cancelled by tag and id, as the tray does for an auto-cancel notification.
			notificationManager().cancel(latest.getTag(), latest.getId());
		}
		pump();
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// ---- what the user sees ----

	public static boolean isShown(View view) {
		// Null-safe: a view that was not found counts as not shown.
		return view != null && view.isShown();
	}

	/**
	 * The top dialog is searched before the activity; in each, an id name wins over text.
	 * findViewById also returns hidden views, while text matches only visible ones.
	 */
	public View find(String idOrText) {
		List<View> roots = new ArrayList<View>();
		Dialog dialog = topDialog();
		if (dialog != null) {
			roots.add(dialog.getWindow().getDecorView());
		}
		roots.add(current().getWindow().getDecorView());
		int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
		for (View root : roots) {
			View found = id != 0 ? root.findViewById(id) : null;
			if (found == null) {
				found = findByText(root, idOrText);
			}
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The view with this id name in the list or grid cell (adapter item) that shows this text, or null. */
	public View findIn(String text, String idName) {
		View cell = find(text);
		// Climbs from the matched text to the ancestor that is a direct child of an AdapterView,
		// which is the cell.
		while (cell != null && !(cell.getParent() instanceof AdapterView)) {
			cell = cell.getParent() instanceof View ? (View) cell.getParent() : null;
		}
		return cell == null ? null : cell.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
	}

	private static View findByText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// A TextView matches on its text or its hint.
		if (view instanceof TextView && (text.equals(String.valueOf(((TextView) view).getText()))
				|| text.equals(String.valueOf(((TextView) view).getHint())))) {
			return view;
		}
		if (view.getContentDescription() != null && text.equals(view.getContentDescription().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Depth first in child order, so the first match in drawing order is returned.
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findByText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public Dialog topDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// From the newest shown dialog down, skipping those dismissed.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	/** The visible texts on screen, in view order: the dialog on top first, then the activity. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		Dialog dialog = topDialog();
		if (dialog != null) {
			collectTexts(dialog.getWindow().getDecorView(), texts);
		}
		collectTexts(current().getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; hints are not collected.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/** Toasts shown since the last call. */
	public List<String> newToasts() {
		List<String> texts = new ArrayList<String>();
		List<Toast> toasts = shadowOf(app).getShownToasts();
		// One entry per toast shown since the last call; toastsSeen ends at the total count.
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			texts.add(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		}
		return texts;
	}

	public String describe() {
		Activity activity = current();
		// Names the current activity and its texts, for the error messages of the user actions.
		return (activity == null ? "no activity" : activity.getClass().getSimpleName()) + " " + texts();
	}

	/** Saves a picture of the screen (the activity, with the top dialog drawn over it). */
	public void png(File file) throws IOException {
		View root = current().getWindow().getDecorView();
		// The display's size is used, and the decor view is laid out to it exactly before drawing,
		// so the picture has the full screen size.
		int width = app.getResources().getDisplayMetrics().widthPixels;
		int height = app.getResources().getDisplayMetrics().heightPixels;
		layout(root, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		Dialog dialog = topDialog();
		if (dialog != null) {
			View dialogRoot = dialog.getWindow().getDecorView();
			// The dialog may take at most 90% of each side: on 1080 × 1920, at most 972 × 1728.
			dialogRoot.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(height * 9 / 10, View.MeasureSpec.AT_MOST));
			dialogRoot.layout(0, 0, dialogRoot.getMeasuredWidth(), dialogRoot.getMeasuredHeight());
			// A half-transparent black scrim over the activity, under the dialog.
			canvas.drawColor(0x80000000);
			canvas.save();
			// Centred: an 800-wide dialog on a 1080-wide screen is drawn from x 140.
			canvas.translate((width - dialogRoot.getWidth()) / 2f, (height - dialogRoot.getHeight()) / 2f);
			dialogRoot.draw(canvas);
			canvas.restore();
		}
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// Closed in finally, so the file is released even if compress throws.
			out.close();
		}
	}

	private static void layout(View root, int width, int height) {
		// EXACTLY makes the root take the full given size, whatever its children ask for.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
	}
}
