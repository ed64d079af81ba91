/*
 * Tests that open cat1 on its item kinds page and drive each item kind through taps, drags and
 * clicks. openItemKindsPage copies the test resources of cat1 into the catalog's local folder,
 * then starts the viewer on page 2 through an AppDriver, which the other helpers and the taps use.
 * item finds a view by its catalog item id inside the zoomable layout. shownColor, buttonShowing
 * and findChild read the result: the middle pixel of a bitmap, a button by its drawable, and a
 * direct child by class.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.SelbeNex.app.AppDriver;
import com.SelbeNex.app.ExampleLibrary;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.audio.AudioContainerView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.canvas.DrawingView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.gallery.GalleryImageItemView;
import com.zenmeren.cointeractiveviewer.model.library.DownloadedExampleLibrary;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.utils.COIUIUtils;
import com.zenmeren.cointeractiveviewer.utils.LibraryOpenUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The item kinds page of the example catalog cat1 (its page 2, ids from 100, see infocatalog.xml),
 * opened in the viewer with every file of the catalog downloaded, and used as a reader would: taps
 * and drags through the screen. The content server serves the page of the web item.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogPageItemsTest {

	@Rule
	public ExampleLibrary server = new ExampleLibrary();

	private AppDriver driver;

	/**
	 * The viewer on the item kinds page of cat1, downloaded with all its files.
	 */
	private CatalogViewerActivity openItemKindsPage() throws Exception {
		// Gives the app a downloaded cat1, whose local base dir is the target of the copy below.
		LibraryCatalog catalog = DownloadedExampleLibrary.cat1();
		Path files = new File(getClass().getResource("/library/cat1").toURI()).toPath();
		// Files.walk lists each directory before its contents, so every directory exists before
		// files are copied into it. The try-with-resources closes the stream when the walk ends.
		try (Stream<Path> walk = Files.walk(files)) {
			// The cast makes the stream's iterator usable in a for-each loop.
			for (Path file : (Iterable<Path>) walk::iterator) {
				// Mirrors each resource path, relative to /library/cat1, under the catalog's local
				// base dir.
				Path target = catalog.getLocalBaseDir().toPath().resolve(files.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					// REPLACE_EXISTING overwrites a file already in place instead of throwing
					// FileAlreadyExistsException.
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		driver = new AppDriver();
		// The extra opens the viewer on page 2, the item kinds page, rather than on its first
		// page.
		return (CatalogViewerActivity) driver.start(LibraryOpenUtils.getOpenCatalogIntent(RuntimeEnvironment.getApplication(), catalog, null)
				.putExtra("EXTRA_START_PAGE_NUMBER", 2));
	}

	private View item(long itemId) {
		// Searches only the zoomable layout of the current activity, so each call sees the views
		// the page shows at that moment.
		return COIUIUtils.searchViewWithItemIdFromViewGroup(itemId, (ViewGroup) driver.current().findViewById(R.id.catalog_viewer_zoomable_layout));
	}

	/**
	 * Colour in the middle of what the image view shows.
	 */
	private static int shownColor(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Reads the pixel at the centre of the bitmap, for example (4, 4) in an 8 by 8 bitmap. The
		// cast assumes the view shows a BitmapDrawable.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/**
	 * Colours the first and the next frame or tile are expected to show.
	 */
	private static final int RED = Color.rgb(0xE5, 0x39, 0x35);
	private static final int GREEN = Color.rgb(0x43, 0xA0, 0x47);

	@Test
	public void galleryTurnsItsPagesByDrag() throws Exception {
		openItemKindsPage();
		GalleryImageItemView gallery = (GalleryImageItemView) item(107);

		// A drag to the left moves the gallery to position 1, and a drag to the right brings it
		// back to 0.
		driver.swipeItem(107, "left");
		assertEquals(1, gallery.getSelectedItemPosition());
		driver.swipeItem(107, "right");
		assertEquals(0, gallery.getSelectedItemPosition());
	}

	// a drag that the scroll image can't follow past its edges goes on to the page, which turns back,
	// also after the image was hidden and shown again
	@Test
	public void dragPastTheScrollImagesEdgesTurnsThePageAfterItIsShownAgain() throws Exception {
		openItemKindsPage();
		// Hides the scroll image and shows it again, then lets the layout settle before the drag.
		CatalogViewerUtils.changeVisibilityView(item(103), View.INVISIBLE);
		CatalogViewerUtils.changeVisibilityView(item(103), View.VISIBLE);
		driver.pump();

		// right and a little down, from the image's bottom left corner: it already shows its top left
		View root = driver.current().getWindow().getDecorView();
		int[] corner = new int[2];
		item(103).getLocationInWindow(corner);
		float x = corner[0] + 10, y = corner[1] + item(103).getHeight() - 10;
		long down = SystemClock.uptimeMillis();
		// Seven events 10 ms apart: a DOWN at i = 0, MOVEs for 1 to 5, and an UP at 6. Each step
		// goes a tenth of the root width to the right and 5 pixels down, so the drag ends 0.6 of
		// the width right and 30 pixels lower.
		for (int i = 0; i <= 6; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, x + i * root.getWidth() / 10f, y + i * 5, 0));
		}
		// Gives the page turn time to run before the page number is read.
		driver.idle(400);

		// Page 1 means the viewer turned back from page 2.
		assertEquals(1, COInteractiveViewerApplication.getInstance().getCurrentViewerStatus().getCurrentCatalogPage().getPageNumber().intValue());
	}

	@Test
	public void multiStateObjectGoesToTheNextAndPreviousState() throws Exception {
		openItemKindsPage();
		assertTrue(item(131).isShown());

		// Item 122 moves the object to its next state, and item 123 moves it back.
		driver.tapItem(122);
		assertTrue(item(132).isShown());
		assertFalse(item(131).isShown());
		driver.tapItem(123);
		assertTrue(item(131).isShown());
		assertFalse(item(132).isShown());
	}

	@Test
	public void touchImageSequenceShowsTheNextFrameWhenDragged() throws Exception {
		openItemKindsPage();
		// Before the drag, the sequence shows its first frame.
		assertEquals(RED, shownColor((ImageView) item(108)));

		driver.swipeItem(108, "right");

		assertEquals(GREEN, shownColor((ImageView) item(108)));
	}

	@Test
	public void compositionTilesPaintATappedTileWithTheTileChosen() throws Exception {
		openItemKindsPage();
		ViewGroup tiles = (ViewGroup) item(113);
		for (int i = 0; i < tiles.getChildCount(); i++) {
			assertEquals(RED, shownColor((ImageView) tiles.getChildAt(i)));
		}

		// Item 124 chooses the tile to paint with. Only the tile clicked afterwards changes, and
		// the second tile keeps its first colour.
		driver.tapItem(124);
		tiles.getChildAt(0).performClick();

		assertEquals(GREEN, shownColor((ImageView) tiles.getChildAt(0)));
		assertEquals(RED, shownColor((ImageView) tiles.getChildAt(1)));
	}

	@Test
	public void solvingTheSlidePuzzleRunsItsFinishedActions() throws Exception {
		openItemKindsPage();
		TextView puzzleState = (TextView) item(115);
		assertEquals("unsolved", puzzleState.getText().toString());

		// two pieces: the one shown slides into the empty place
		ViewGroup puzzle = (ViewGroup) item(117);
		// Clicks the first visible piece, which is enough to solve a two-piece puzzle.
		for (int i = 0; i < puzzle.getChildCount(); i++) {
			if (puzzle.getChildAt(i).getVisibility() == View.VISIBLE) {
				puzzle.getChildAt(i).performClick();
				break;
			}
		}

		assertEquals("solved", puzzleState.getText().toString());
	}

	@Test
	public void canvasDrawsAStrokeAndClearsIt() throws Exception {
		CatalogViewerActivity viewer = openItemKindsPage();
		DrawingView canvas = (DrawingView) viewer.findViewById(R.id.drawing_book_view);

		driver.swipeItem(118, "right");
		// A single drag leaves exactly one stored path paint, in the canvas's colour.
		assertEquals(1, canvas.getPathsPaint().size());
		assertEquals(Color.parseColor("#1E88E5"), canvas.getPathsPaint().get(0).getColor());

		driver.tap("drawing_book_button_clear");
		assertTrue(canvas.getPathsPaint().isEmpty());
	}

	@Test
	public void audioButtonsPlayAndStopTheAudio() throws Exception {
		// Every media source gets a 60-second duration and no preparation delay, so the shadow
		// media player can load the audio item's file.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		openItemKindsPage();
		AudioContainerView audio = (AudioContainerView) item(112);
		assertFalse(audio.isPlaying());

		driver.tapItem(125);
		assertTrue(audio.isPlaying());
		driver.tapItem(126);
		assertFalse(audio.isPlaying());
	}

	@Test
	public void videoPlaysInThePageAndFullScreenAndStops() throws Exception {
		openItemKindsPage();
		ViewGroup video = (ViewGroup) item(111);
		ViewGroup screen = (ViewGroup) driver.current().findViewById(R.id.catalog_viewer_root);

		// Tapping the video item puts a VideoView inside it that plays the clip from the catalog's
		// media folder.
		driver.tapItem(111);
		VideoView player = findChild(video, VideoView.class);
		assertTrue(player.isPlaying());
		assertTrue(shadowOf(player).getVideoPath().endsWith("cat1/media/clip.mp4"));

		// Going full screen moves the player out of the item and into the viewer root.
		buttonShowing(video, R.drawable.coi_enter_fullscreen).performClick();
		assertNull(findChild(video, VideoView.class));
		assertTrue(findChild(screen, VideoView.class).isPlaying());

		// Closing removes the player from both the root and the item, and the item shows its play
		// button again.
		buttonShowing(screen, R.drawable.coi_close_video_button).performClick();
		assertNull(findChild(screen, VideoView.class));
		assertNull(findChild(video, VideoView.class));
		assertTrue(buttonShowing(video, R.drawable.coi_play_video_button).isShown());
	}

	/**
	 * The image button of the group that shows this drawable.
	 */
	private static ImageButton buttonShowing(ViewGroup group, int drawable) {
		// Checks only the direct children of the group, comparing the resource the shadow drawable
		// was made from, and returns null when no button matches.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ImageButton && shadowOf(((ImageButton) child).getDrawable()).getCreatedFromResId() == drawable) {
				return (ImageButton) child;
			}
		}
		return null;
	}

	@Test
	public void webZipItemShowsThePageUnzippedFromItsZip() throws Exception {
		openItemKindsPage();
		WebView webZip = (WebView) item(110);

		// The web view's URL points at a local file, the index.html unzipped from the item's zip.
		File page = new File(android.net.Uri.parse(webZip.getUrl()).getPath());
		assertEquals("index.html", page.getName());
		assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("<title>Web-zip item</title>"));
		// The driver's record of loaded web pages includes that URL.
		assertTrue(driver.webPages().contains(webZip.getUrl()));

		// offline, a file of the page on another host can't be found: the local page stays
		shadowOf(webZip).getWebViewClient().onReceivedError(webZip, WebViewClient.ERROR_HOST_LOOKUP, "host not found", "http://cdn.example.com/map.js");
		// The web view stays on show after the error.
		assertTrue(webZip.isShown());
	}

	private static <T extends View> T findChild(ViewGroup group, Class<T> viewClass) {
		// Returns the first direct child of the class, without searching deeper, or null; the
		// asserts on removed players rely on that null.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (viewClass.isInstance(group.getChildAt(i))) {
				return viewClass.cast(group.getChildAt(i));
			}
		}
		return null;
	}
}
