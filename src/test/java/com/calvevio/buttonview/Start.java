/*
 * Drives the app through one session from start to finish and asserts nothing: what it produces is
 * the printed lines and two screenshots. The steps must run in this order, because each one waits
 * on state the step before it creates. The network is connected before MenuActivity is built. The
 * catalogue must be loaded before a cover can be found by its title. The issue must be stored
 * before the second tap opens the reader. The helpers locate views by their visible text and by
 * fixed child positions, so they depend on the layouts of both activities.
 */
package com.calvevio.buttonview;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.buttonpublish.revistafosbury.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import publisher.PublisherServer;

/**
 * Starts the app as a user does, in Robolectric on a 1024x768 tablet: the publisher stand-in on
 * the sample catalogue (stubs/publisher/catalogue), then the launcher, MenuActivity. It prints the
 * titles the library shows and saves a screenshot as target/library.png; then it downloads the
 * first issue, opens it in the reader as a tap on its cover does and saves target/reader.png.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The relative path resolves against the working directory, so the test expects to run
		// from the project root, as Maven runs it.
		PublisherServer server = Fixtures.publisher(new File("stubs/publisher/catalogue"));
		System.out.println("Publisher stand-in: " + server.url());

		// Native graphics set up on this thread before the app's image threads reach them.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		// The device is on Wi-Fi.
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is set before MenuActivity is built, so any connectivity check the activity makes
		// while starting already sees a connected network.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));

		// setup() takes the activity through create, start, resume and visible, which gives its
		// views the sizes the screenshot needs.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// Polls until three things hold: the layout exists, the catalogue has produced at least
		// one magazine (which get(0) below needs), and more than two texts are shown.
		Fixtures.idleUntil(() -> menu.findViewById(R.id.TableLayout) != null
				&& menu.magazines != null && !menu.magazines.isEmpty()
				&& MenuActivityTest.texts(menu.findViewById(R.id.mainLayout)).size() > 2);
		List<String> shown = MenuActivityTest.texts(menu.findViewById(R.id.mainLayout));
		System.out.println("The library shows: " + shown);
		screenshot(menu.getWindow().getDecorView(), "target/library.png");

		MagazineXML first = menu.magazines.get(0);
		String title = first.getTitle().toUpperCase();
		File issue = new File(menu.getExternalCacheDir(), MenuActivity.removeExtention(first.getZip()));
		// The issue is not yet on the device, so this tap is expected to show something labelled
		// Download. click() presses it, and find() throws if that text never appears.
		cover(menu, title).performClick();
		click(menu.getWindow().getDecorView(), "Download");
		// -1 is the default when the key is absent. The wait ends once the app stores any version
		// under the zip name plus _Version, for example issue.zip_Version.
		Fixtures.idleUntil(() -> menu.getSharedPreferences(MenuActivity.PREFS_NAME, 0)
				.getInt(first.getZip() + "_Version", -1) >= 0);
		System.out.println("Downloaded and unzipped: " + issue + " " + Arrays.toString(issue.list()));
		// Robolectric records the started Intent instead of launching it, and
		// getNextStartedActivity returns it, or null if nothing was started. The reader is
		// therefore built by hand from that Intent below.
		cover(menu, title).performClick();
		Intent open = shadowOf(menu).getNextStartedActivity();
		System.out.println("The library opens the reader with " + open.getExtras());
		MainScrollActivity reader = Robolectric.buildActivity(MainScrollActivity.class, open).setup().get();
		View loading = ((ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		Fixtures.idleUntil(() -> loading.getVisibility() == View.GONE);
		screenshot(reader.getWindow().getDecorView(), "target/reader.png");
		server.stop();
	}

	/** The cover of the cell showing the title. */
	static View cover(MenuActivity menu, String title) {
		// The title's view is a direct child of the cell, and the cover is the first child of the
		// cell's third child, so any change to the cell layout breaks this.
		ViewGroup cell = (ViewGroup) find(menu.getWindow().getDecorView(), title).getParent();
		return ((ViewGroup) cell.getChildAt(2)).getChildAt(0);
	}

	static void click(View root, String text) throws InterruptedException {
		find(root, text).performClick();
		Fixtures.idleUntil(() -> true);
	}

	/**
	 * findViewsWithText matches without regard to case and on any substring, and get(0) takes the
	 * first match in tree order. With no match at all, get(0) throws IndexOutOfBoundsException.
	 */
	static View find(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/**
	 * The bitmap takes the view's laid-out size, and createBitmap throws on a zero width or
	 * height. PNG ignores the quality value of 100. FileOutputStream needs the target folder to
	 * exist already.
	 */
	static void screenshot(View view, String file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + new File(file).getAbsolutePath());
	}
}
