/*
 * Runs the whole app under Robolectric as a scripted session and keeps its files between runs. The
 * state directory's data folder is copied into Robolectric's private data directory before the
 * application is created, and copied back out when the run ends. Each step string is handed to
 * doStep, which picks an AppDriver call by its first word. MetaDataSwitches stands in for the
 * package manager so that every getApplicationInfo call carries the system-property switches in
 * its meta-data.
 */
package com.SelbeNex.app;

import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.service.notification.StatusBarNotification;

import com.SelbeNex.app.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import contentserver.ContentServer;

/**
 * The start command (see README): runs the app as the device would, from the manifest's Application
 * and launcher activity, with the content server stub on localhost, then follows the steps given in
 * -Dsteps, separated by ';':
 *   tap X        tap the view whose id name is X, or that shows the text X
 *   tap X in T   tap the view whose id name is X in the list or grid cell that shows the text T
 *   tap item N   tap with a finger the catalog page item whose itemId is N
 *   type X TEXT  type TEXT into the field whose id name (or hint) is X; 'X' may be quoted
 *   back         press back
 *   key K        press key K (a digit, a letter, or a KeyEvent name less KEYCODE_: DPAD_UP, MOVE_HOME, MEDIA_NEXT...)
 *   say WORDS    the speech recognizer the app started hears WORDS
 *   swipe left|right|up|down
 *   swipe left|right|up|down item N   drag a finger across the catalog page item whose itemId is N
 *   push JSON    the push network hands this push (its JSON) to the app
 *   open notification   tap the latest notification in the tray
 *   wait N       let N seconds pass (main looper and background threads)
 *   print        print the current activity and the texts on screen (and the pages its web views
 *                show and the videos it plays, which are not drawn here), then the tray's notifications
 *   png FILE     save a picture of the screen
 * Other switches: -Dmeta.NAME=VALUE (the manifest's meta-data NAME for this run), -Dlaunch=MODE (short for
 * -Dmeta.LAUNCH_MODE=MODE: LIBRARY, CATALOG, LIBRARY_MENU, ...),
 * -Dserver=off (don't start the content server), -Dstate=DIR (where the app's data is kept between
 * runs, default target/run-state; -Dfresh=true starts from an empty one).
 * It is left out of the normal test run (pom.xml); `mvn test -Dtest=AppRun ...` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", application = COInteractiveApplication.class, shadows = AppRun.MetaDataSwitches.class)
public class AppRun {

	@Test
	public void run() throws Exception {
		File state = new File(System.getProperty("state", "target/run-state")).getAbsoluteFile();
		// Boolean.getBoolean is true only when the property "fresh" is set to "true" (case
		// ignored), so a missing switch keeps the earlier state.
		if (Boolean.getBoolean("fresh")) {
			delete(state.toPath());
		}
		// Only external is created here, because copy does nothing when data is missing, as it is
		// on a first run.
		File external = new File(state, "external");
		File data = new File(state, "data");
		external.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(external.toPath());
		// The application is created lazily, so these files are in place before it first looks at
		// its private data.
		Path appData = RuntimeEnvironment.getTempDirectory().getBasePath().resolve("com.SelbeNex.app-dataDir");
		copy(data.toPath(), appData);

		ContentServer server = null;
		// Any value other than exactly "off", including none, starts the server; -Dlibrary picks
		// the served folder.
		if (!"off".equals(System.getProperty("server"))) {
			server = new ContentServer(new File(System.getProperty("library", "stubs/contentserver/library")), ContentServer.DEFAULT_PORT);
			server.start();
			System.out.println("[content server on http://localhost:" + server.getPort() + "/]");
		}
		try {
			// This is the first access to the lazy application, so it is created here, after
			// external storage and data are set.
			RuntimeEnvironment.getApplication();
			// The device's media decoder: a sound or video file the app plays lasts 3 s
			ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
			AppDriver driver = new AppDriver();
			driver.launch(SplashActivity.class);
			// Steps are cut at every ';', so a step cannot contain one: a push JSON holding ';'
			// would be split into two steps.
			for (String step : System.getProperty("steps", "wait 4; print").split(";")) {
				step = step.trim();
				if (step.isEmpty()) {
					continue;
				}
				System.out.println("> " + step);
				doStep(driver, step);
				// Toasts are drained after every step, so each printed toast follows the step that
				// caused it.
				for (String toast : driver.newToasts()) {
					System.out.println("[toast] " + toast);
				}
			}
		} finally {
			if (server != null) {
				server.stop();
			}
			// This runs in finally, so the app's data is saved even when a step throws.
			copy(appData, data.toPath());
		}
	}

	private static void doStep(AppDriver driver, String step) throws Exception {
		// The limit of 3 keeps everything after the second word in words[2]: "swipe left item 7"
		// gives "swipe", "left", "item 7".
		String[] words = step.split("\\s+", 3);
		String verb = words[0];
		// "tap item N" is checked before the other tap forms; "tap item x", with x not all digits,
		// falls through to a plain tap of "item x".
		if (verb.equals("tap") && words.length == 3 && words[1].equals("item") && words[2].matches("\\d+")) {
			driver.tapItem(Long.parseLong(words[2]));
		} else if (verb.equals("tap") && step.contains(" in ")) {
			// After "tap " is cut, only the first " in " divides: "tap play in Garden tour" taps
			// "play" in the cell showing "Garden tour". Note that tapIn takes the cell text first.
			String[] target = step.substring(4).trim().split(" in ", 2);
			driver.tapIn(target[1].trim(), target[0].trim());
		} else if (verb.equals("tap")) {
			driver.tap(step.substring(4).trim());
		} else if (verb.equals("type") && words[1].startsWith("'")) {
			// The text after the first quote is split at the next quote: "type 'Search here' hi"
			// gives field "Search here" and text "hi". A closing quote is required.
			String[] field = step.substring(step.indexOf('\'') + 1).split("'", 2);
			driver.type(field[0], field[1].trim());
		} else if (verb.equals("type")) {
			// A bare "type X" types the empty string.
			driver.type(words[1], words.length > 2 ? words[2] : "");
		} else if (verb.equals("back")) {
			driver.back();
		} else if (verb.equals("key")) {
			driver.key(words[1]);
		} else if (verb.equals("say")) {
			if (!driver.say(step.substring(3).trim())) {
				System.out.println("[no speech recognizer listening]");
			}
		} else if (verb.equals("swipe") && words.length == 3 && words[2].matches("item \\d+")) {
			driver.swipeItem(Long.parseLong(words[2].substring(5)), words[1]);
		} else if (verb.equals("swipe")) {
			driver.swipe(words[1]);
		} else if (verb.equals("push")) {
			driver.receivePush(step.substring(4).trim());
		} else if (verb.equals("open") && step.equals("open notification")) {
			driver.openNotification();
		} else if (verb.equals("wait")) {
			// Seconds may be fractional: "wait 0.5" idles 500 ms, and the cast truncates any
			// fraction of a millisecond.
			driver.idle((long) (Double.parseDouble(words[1]) * 1000));
		} else if (verb.equals("print")) {
			System.out.println("[screen] " + (driver.current() == null ? "none" : driver.current().getClass().getName()));
			if (driver.topDialog() != null) {
				System.out.println("[dialog shown]");
			}
			if (driver.current() != null) {
				for (String text : driver.texts()) {
					System.out.println("  " + text.replace('\n', ' '));
				}
				for (String page : driver.webPages()) {
					System.out.println("  [web page] " + page);
				}
				for (String video : driver.videos()) {
					System.out.println("  [video] " + video);
				}
			}
			// Notifications are printed even when no activity is shown.
			for (StatusBarNotification posted : driver.notifications()) {
				System.out.println("  [notification] " + posted.getNotification().extras.getString(Notification.EXTRA_TITLE)
						+ ": " + posted.getNotification().extras.getString(Notification.EXTRA_TEXT));
			}
		} else if (verb.equals("png")) {
			// A relative path is taken from the working directory.
			File file = new File(step.substring(3).trim()).getAbsoluteFile();
			driver.png(file);
			System.out.println("[saved " + file + "]");
		} else {
			// An unrecognised verb fails the whole run.
			throw new IllegalArgumentException("unknown step: " + step);
		}
	}

	/**
	 * The system's package manager, but the app's meta-data carries this run's switches, as if its manifest
	 * said so: -Dmeta.NAME=VALUE sets NAME (true and false as booleans, as aapt keeps them), -Dlaunch=MODE
	 * sets LAUNCH_MODE.
	 */
	@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
	public static class MetaDataSwitches extends ShadowApplicationPackageManager {
		@Implementation
		@Override
		protected ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
			// The switches are laid over the manifest's meta-data again on every call.
			ApplicationInfo info = super.getApplicationInfo(packageName, flags);
			for (String property : System.getProperties().stringPropertyNames()) {
				// "launch" maps to LAUNCH_MODE and "meta.X" to X; every other property is ignored.
				// For example, -Dmeta.CATALOG_ID=folder1 puts the string "folder1" under
				// CATALOG_ID.
				String name = property.equals("launch") ? "LAUNCH_MODE" : property.startsWith("meta.") ? property.substring(5) : null;
				String value = System.getProperty(property);
				// When the app has no meta-data bundle, no switch is applied.
				if (name == null || info.metaData == null) {
					continue;
				} else if (value.equals("true") || value.equals("false")) {
					info.metaData.putBoolean(name, Boolean.parseBoolean(value));
				} else {
					info.metaData.putString(name, value);
				}
			}
			return info;
		}
	}

	/** Copies the tree under from into to (the app's private data, kept between runs; a served library). */
	static void copy(Path from, Path to) throws Exception {
		// A missing source is a no-op, not an error.
		if (!Files.isDirectory(from)) {
			return;
		}
		// Files.walk visits each directory before its contents, so createDirectories runs before
		// any file is copied into it.
		try (Stream<Path> walk = Files.walk(from)) {
			for (Path file : (Iterable<Path>) walk::iterator) {
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					// Existing targets are overwritten; files in to that are absent from from are
					// left alone.
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static void delete(Path path) throws Exception {
		if (!Files.exists(path)) {
			return;
		}
		try (Stream<Path> walk = Files.walk(path)) {
			// Reverse path order puts every entry before its parent, so each directory is already
			// empty when it is deleted.
			for (Path p : (Iterable<Path>) walk.sorted(java.util.Comparator.reverseOrder())::iterator) {
				Files.delete(p);
			}
		}
	}
}
