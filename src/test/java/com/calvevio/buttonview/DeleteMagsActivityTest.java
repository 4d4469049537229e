/*
 * Drives the delete screen through MenuActivityTest's shared helpers and server. It opens the
 * library, picks the first Preferences item to get the intent, and builds the delete screen from
 * that intent twice: first to check that Cancel deletes nothing, then to toggle covers, select
 * all, deselect one and remove. A cover's selection is read from the colour drawn at its left
 * edge.
 */
package com.calvevio.buttonview;

import static com.calvevio.buttonview.MenuActivityTest.assertDeleted;
import static com.calvevio.buttonview.MenuActivityTest.cache;
import static com.calvevio.buttonview.MenuActivityTest.click;
import static com.calvevio.buttonview.MenuActivityTest.downloaded;
import static com.calvevio.buttonview.MenuActivityTest.find;
import static com.calvevio.buttonview.MenuActivityTest.prefs;
import static com.calvevio.buttonview.MenuActivityTest.shownDownloaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The delete screen as the library's Preferences, Delete issues opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the selection border is seen in the drawn cover
public class DeleteMagsActivityTest {

	/**
	 * RGB values without alpha, compared with border's masked pixel.
	 */
	static final int SELECTED = 0xD23228, UNSELECTED = 0xD2D2D2;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// Starts the shared server and cache the static helpers use; tearDown stops the server, so
		// each test gets its own.
		MenuActivityTest.serve(tmp);
	}

	@After
	public void tearDown() {
		MenuActivityTest.server.stop();
	}

	@Test
	public void tapSelectAllRemoveAndCancel() throws Exception {
		downloaded("spring", 1);
		downloaded("summer", 2);
		MenuActivityTest.start();
		click("Preferences");
		// Item 0 of the Preferences dialog is the one that starts the delete screen.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent intent = shadowOf(MenuActivityTest.menu).getNextStartedActivity();

		DeleteMagsActivity screen = Robolectric.buildActivity(DeleteMagsActivity.class, intent).setup().get();
		click(screen, "Select All");
		click(screen, "Cancel");
		assertTrue(screen.isFinishing());
		assertTrue(new File(cache, "spring").exists() && new File(cache, "summer").exists());

		// A second screen from the same intent, since the first has finished.
		screen = Robolectric.buildActivity(DeleteMagsActivity.class, intent).setup().get();
		View spring = cover(screen, "Spring"), summer = cover(screen, "Summer");
		// Each click toggles the selection: first on, then off again.
		spring.performClick();
		assertEquals(SELECTED, border(spring));
		spring.performClick();
		assertEquals(UNSELECTED, border(spring));
		click(screen, "Select All");
		assertEquals(SELECTED, border(spring));
		assertEquals(SELECTED, border(summer));
		// Deselects summer after Select All, so only spring is removed.
		summer.performClick();
		click(screen, "Remove");
		assertTrue(screen.isFinishing());
		assertDeleted("spring");
		// Summer's folder and its .zip preference flag both survive.
		assertTrue(new File(cache, "summer").exists() && prefs().getBoolean("summer.zip", false));

		// The library is paused and resumed, as on return from the delete screen, before its list
		// is checked.
		MenuActivityTest.controller.pause().resume(); // back in the library
		assertFalse(shownDownloaded("SPRING"));
		assertTrue(shownDownloaded("SUMMER"));
	}

	static View cover(DeleteMagsActivity screen, String title) {
		// Child 2 of the title's parent is taken as the cover, so this index must follow the
		// layout of each item.
		return ((ViewGroup) find(screen, title).getParent()).getChildAt(2);
	}

	/** The colour drawn at the cover's left edge, where its selection border shows. */
	static int border(View cover) {
		Bitmap bitmap = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
		cover.draw(new Canvas(bitmap));
		// x 1 falls inside the border; masking drops alpha, so the value compares with SELECTED
		// and UNSELECTED.
		return bitmap.getPixel(1, cover.getHeight() / 2) & 0xFFFFFF;
	}
}
