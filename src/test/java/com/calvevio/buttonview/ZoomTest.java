/*
 * Checks that an article's zoom overlay shows the image level that matches the zoom, zooms in on a
 * double tap and pans with a drag. Each image file is written in one flat colour, so a pixel
 * sampled from a render of the map view tells which file was drawn there. Gestures reach the
 * activity as raw touch events in window coordinates. settled() lets the tiles' fade finish before
 * any pixel is read.
 */
package com.calvevio.buttonview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes view.draw produce real pixels, which the colour checks read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomTest {

	/**
	 * These are RGB values without alpha, matching what colour() returns after it masks the alpha
	 * off.
	 */
	private static final int DOWNSAMPLE = 0x808080, HALF = 0x00FF00, LEFT = 0xFF0000, RIGHT = 0x0000FF;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A 400x300 image in two levels in a 200x150 frame: level 500 is one tile, level 1000 two columns. */
	@Test
	public void zoomOverlayDrawsTheLevelForItsZoomPansAndZoomsIn() throws Exception {
		File issue = tmp.newFolder("issue");
		File article = Fixtures.article(issue, 1, 768, "<overlay type=\"zoom\" id=\"7\" parentId=\"0\">"
				+ "<rectangle x=\"100\" y=\"100\" width=\"200\" height=\"150\"/>"
				+ "<zoomConf levels=\"2\" imgWidth=\"400\" imgHeight=\"300\" ext=\"png\"/></overlay>");
		Fixtures.png(new File(article, "image7.png"), 40, 30, DOWNSAMPLE);
		Fixtures.png(new File(article, "image7_500_0_0.png"), 200, 150, HALF);
		// Level 1000 is the full 400x300 image cut into 200 px wide tiles: two columns, with rows
		// 200 and 100 px tall that add up to 300. File names run level_col_row.
		for (int row = 0; row < 2; row++) {
			Fixtures.png(new File(article, "image7_1000_0_" + row + ".png"), 200, 200 - 100 * row, LEFT);
			Fixtures.png(new File(article, "image7_1000_1_" + row + ".png"), 200, 200 - 100 * row, RIGHT);
		}
		Activity activity = Fixtures.openReader(issue, "1", 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The overlay's id 7 becomes the view id, and its first child is the map view. The map's
		// window position turns frame coordinates into touch coordinates.
		View map = ((ViewGroup) activity.findViewById(7)).getChildAt(0);
		int[] at = new int[2];
		map.getLocationInWindow(at);

		// Zoom 0.5 fits the frame: level 500 fades in over the downsample.
		assertEquals(DOWNSAMPLE, pixel(map, 100, 75));
		Bitmap shot = settled(map);
		assertEquals(HALF, colour(shot, 5, 5));
		assertEquals(HALF, colour(shot, 195, 145));

		// A double tap in the middle zooms to 1.0 around it: level 1000, its columns meeting mid-frame.
		long t = SystemClock.uptimeMillis();
		touch(activity, MotionEvent.ACTION_DOWN, t, t, at[0] + 100, at[1] + 75);
		touch(activity, MotionEvent.ACTION_UP, t, t + 50, at[0] + 100, at[1] + 75);
		touch(activity, MotionEvent.ACTION_DOWN, t + 150, t + 150, at[0] + 100, at[1] + 75);
		touch(activity, MotionEvent.ACTION_UP, t + 150, t + 200, at[0] + 100, at[1] + 75);
		shot = settled(map);
		assertEquals(LEFT, colour(shot, 90, 75));
		assertEquals(RIGHT, colour(shot, 110, 75));

		// A drag 50 px to the left pans the map with the finger.
		t = SystemClock.uptimeMillis();
		touch(activity, MotionEvent.ACTION_DOWN, t, t, at[0] + 150, at[1] + 75);
		for (int step = 1; step <= 5; step++)
			touch(activity, MotionEvent.ACTION_MOVE, t, t + 20 * step, at[0] + 150 - 10 * step, at[1] + 75);
		touch(activity, MotionEvent.ACTION_UP, t, t + 120, at[0] + 100, at[1] + 75);
		shot = settled(map);
		assertEquals(LEFT, colour(shot, 40, 75));
		assertEquals(RIGHT, colour(shot, 60, 75));
	}

	/**
	 * The event must not be used after recycle(), which returns it to the pool.
	 */
	private static void touch(Activity activity, int action, long down, long time, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Draws the view, lets the tiles' 400 ms fade end, and draws it again. */
	private static Bitmap settled(View view) {
		draw(view);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return draw(view);
	}

	private static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static int pixel(View view, int x, int y) {
		return colour(draw(view), x, y);
	}

	private static int colour(Bitmap bitmap, int x, int y) {
		return bitmap.getPixel(x, y) & 0xFFFFFF;
	}
}
