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
import android.view.View;
import android.view.ViewGroup;

import com.buttonpublish.revistafosbury.R;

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
import org.robolectric.shadows.ShadowDialog;

/** The delete screen as the library's Preferences, Delete issues opens it (job 11). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class DeleteMagsActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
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
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent intent = shadowOf(MenuActivityTest.menu).getNextStartedActivity();

		DeleteMagsActivity screen = Robolectric.buildActivity(DeleteMagsActivity.class, intent).setup().get();
		click(screen, "Select All");
		click(screen, "Cancel");
		assertTrue(screen.isFinishing());
		assertTrue(new File(cache, "spring").exists() && new File(cache, "summer").exists());

		screen = Robolectric.buildActivity(DeleteMagsActivity.class, intent).setup().get();
		View spring = cover(screen, "Spring"), summer = cover(screen, "Summer");
		spring.performClick();
		assertEquals(R.drawable.deleteborderbackground, border(spring));
		spring.performClick();
		assertEquals(R.drawable.deleteborderbackgroundunselected, border(spring));
		click(screen, "Select All");
		assertEquals(R.drawable.deleteborderbackground, border(spring));
		assertEquals(R.drawable.deleteborderbackground, border(summer));
		summer.performClick();
		click(screen, "Remove");
		assertTrue(screen.isFinishing());
		assertDeleted("spring");
		assertTrue(new File(cache, "summer").exists() && prefs().getBoolean("summer.zip", false));

		MenuActivityTest.controller.pause().resume(); // back in the library
		assertFalse(shownDownloaded("SPRING"));
		assertTrue(shownDownloaded("SUMMER"));
	}

	static View cover(DeleteMagsActivity screen, String title) {
		return ((ViewGroup) find(screen, title).getParent()).getChildAt(2);
	}

	static int border(View cover) {
		return shadowOf(cover.getBackground()).getCreatedFromResId();
	}
}
