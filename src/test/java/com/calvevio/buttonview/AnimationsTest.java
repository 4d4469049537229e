/*
 * Robolectric tests that build issue folders holding image overlays and animation overlays that
 * target them, open the reader and check where the images end up. Initial animations are stepped
 * with the main looper's clock while the Choreographer is paused; vertical ones are checked right
 * after scrollTo. Helpers write the overlay XML, find image views by the file path in their tag,
 * and sample a path animation's matrix half-way.
 */
package com.calvevio.buttonview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

import com.calvevio.buttonview.DCUI.PathAnimation;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * A 1024x768 dp landscape screen, so a page is 768 high and the 2304-high articles hold three
 * pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class AnimationsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a real PathMeasure
	public void initialAnimationsRunWhenTheirPageIsEnteredInTheArticleOnScreen() throws Exception {
		File issue = tmp.newFolder("issue");
		// Two seconds, two frames: frame 0 (the view's place) holds a second, then a second to frame 1.
		String fade = "<animationInit time=\"2\" page=\"0\" loop=\"NO\" easing=\"N\"/>"
				+ key(100, 100, 200, 100, 1) + key(300, 200, 400, 200, 0.5f);
		// Three anchors along y = 500: the first segment runs from x 100 to x 400.
		String path = "<animationInit time=\"3\" page=\"0\" loop=\"NO\" easing=\"N\"/>" + point(100, 500)
				+ point(400, 500) + point(700, 500);
		// Both articles get the same overlays; the file names carry n, so each article's image
		// views can be told apart.
		for (int n = 1; n <= 2; n++)
			write(issue, n, Fixtures.image(1, 0, 100, 100, 200, 100, "a" + n + ".png")
					+ Fixtures.image(3, 0, 100, 500, 100, 100, "p" + n + ".png")
					+ animation("animation_init", 2, fade, 1) + animation("animation_init", 4, path, 3));
		// Reading resumes at the second article; the first stays beside it in the pager.
		RuntimeEnvironment.getApplication().getSharedPreferences(MainScrollActivity.PREFS_NAME, 0).edit()
				.putInt(issue.getPath(), 1).commit();
		// The native graphics set up their buffer classes here, before the image tasks race to.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		ShadowChoreographer.setPaused(true); // animations move only with the looper's clock
		MainScrollActivity reader = Fixtures.openReader(issue, "1", 0);
		// Lets layout and the first refreshes settle before the views are looked up.
		idle(100);
		// target is in the article on screen, other in its neighbour, which the pager keeps beside
		// it.
		View target = find(reader.getWindow().getDecorView(), "a2.png");
		View other = find(reader.getWindow().getDecorView(), "a1.png");

		idle(1000); // the page's refresh (500 ms) is in, the hold of frame 0 is not over
		// Frame 0 equals the image's own rectangle at alpha 1, so during the hold the view stays
		// put.
		assertFrame(target, 100, 100, 200, 100, 1);
		// The path over p2 has started; its matrix at half the duration gives the offset from the
		// image's place.
		float[] m = halfWay(find(reader.getWindow().getDecorView(), "p2.png"));
		assertEquals(150, m[Matrix.MTRANS_X], 1); // half-way from x 100 to 400, from the view's place
		assertEquals(0, m[Matrix.MTRANS_Y], 1);

		article(other).scrollBy(0, 1); // the article beside it refreshes its page
		// target's two-second run, begun with the page's refresh, is over by now, so it rests on
		// its last frame.
		idle(3000);
		assertFrame(target, 300, 200, 400, 200, 0.5f);
		assertFrame(other, 100, 100, 200, 100, 1);

		// 400 + 368 = 768, exactly one page height.
		article(target).scrollBy(0, 400);
		article(target).scrollBy(0, 368); // on to page 1
		idle(1000);
		assertFrame(target, 100, 100, 200, 100, 1);

		// The path beside it has ended; entering its page again runs it again, as the keyframes do.
		View walker = find(reader.getWindow().getDecorView(), "p1.png");
		assertNull(walker.getAnimation());
		// Down a page and back up, half a second per step, so the neighbour's page 0 is entered
		// again.
		for (int dy : new int[] { 400, 368, -400, -368 }) {
			article(other).scrollBy(0, dy);
			idle(500);
		}
		// Re-entering the page attaches a fresh PathAnimation to the image.
		assertTrue(walker.getAnimation() instanceof PathAnimation);
	}

	@Test
	public void verticalAnimationsFollowTheScroll() throws Exception {
		File issue = tmp.newFolder("issue");
		String keyframes = "<animationVert autoRangeToPage=\"NO\" mappingType=\"1\" easing=\"N\"/>"
				+ key(100, 100, 200, 100, 1) + key(300, 500, 400, 200, 0);
		String curve = "<animationVert autoRangeToPage=\"NO\" mappingType=\"1\" easing=\"N\"/>"
				+ "<pathPoint anchor0=\"100\" anchor1=\"800\" rightDir0=\"300\" rightDir1=\"800\" leftDir0=\"0\" leftDir1=\"0\"/>"
				+ "<pathPoint anchor0=\"700\" anchor1=\"1200\" rightDir0=\"0\" rightDir1=\"0\" leftDir0=\"500\" leftDir1=\"1200\"/>";
		// Mapped to length, two straight curves down x = 100, 200 and 600 long: a quarter and three
		// quarters of the path.
		String twoCurves = "<animationVert autoRangeToPage=\"NO\" mappingType=\"2\" easing=\"N\"/>"
				+ point(100, 800) + point(100, 1000) + point(100, 1600);
		write(issue, 1, Fixtures.image(1, 0, 100, 100, 200, 100, "a.png")
				+ Fixtures.image(3, 0, 100, 800, 100, 100, "b.png") + Fixtures.image(5, 0, 100, 800, 100, 100, "c.png")
				+ animation("animation_vertical", 2, keyframes, 1) + animation("animation_vertical", 4, curve, 3)
				+ animation("animation_vertical", 6, twoCurves, 5));
		// No looper stepping here: the assertions below run straight after scrollTo, so vertical
		// animations are applied as the scroll position changes.
		MainScrollActivity reader = Fixtures.openReader(issue, "1", 0);
		View target = find(reader.getWindow().getDecorView(), "a.png");
		View onCurve = find(reader.getWindow().getDecorView(), "b.png");
		View article = article(target);
		article.scrollTo(0, 400);
		article.scrollTo(0, 768); // half of the scroll range, 2304 - 768
		// The scroll range is 2304 - 768 = 1536, so 768 is a fraction of 0.5: x 100 to 300 gives
		// 200, y 100 to 500 gives 300, the size is 300x150 and alpha 0.5.
		assertFrame(target, 200, 300, 300, 150, 0.5f);
		// The cubic at t = 0.5: (a0 + 3 r0 + 3 l1 + a1) / 8.
		assertEquals(400, onCurve.getX(), 0.5);
		assertEquals(1000, onCurve.getY(), 0.5);
		// Half the path is a third into the second curve: t = 1/3 gives 1000 + 600 * 7 / 27.
		View onTwo = find(reader.getWindow().getDecorView(), "c.png");
		assertEquals(100, onTwo.getX(), 0.5);
		// 600 · 7/27 ≈ 155.6 comes from 3t² − 2t³ at t = 1/3, the curve that handles sitting on
		// the anchors give.
		assertEquals(1155.6, onTwo.getY(), 0.5);
	}

	/** The matrix of the view's path animation half-way through it. */
	private static float[] halfWay(View view) {
		// The cast fails unless the view carries a PathAnimation at that moment.
		PathAnimation along = (PathAnimation) view.getAnimation();
		// With start time 0, the time passed to getTransformation is the elapsed time, so half the
		// duration is sampled; the tests expect that to land half-way along the path's length.
		along.setStartTime(0);
		Transformation t = new Transformation();
		along.getTransformation(along.getDuration() / 2, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		return m;
	}

	/**
	 * Width and height include the view's scale, so a size reached by scaling is compared too;
	 * seen puts the actual values into any failure message.
	 */
	private static void assertFrame(View view, float x, float y, float w, float h, float alpha) {
		String seen = view.getX() + "," + view.getY() + " " + view.getWidth() * view.getScaleX() + "x"
				+ view.getHeight() * view.getScaleY() + " alpha " + view.getAlpha();
		assertEquals(seen, x, view.getX(), 1);
		assertEquals(seen, y, view.getY(), 1);
		assertEquals(seen, w, view.getWidth() * view.getScaleX(), 1);
		assertEquals(seen, h, view.getHeight() * view.getScaleY(), 1);
		assertEquals(seen, alpha, view.getAlpha(), 0.01);
	}

	/** Writes article n, 2304 high, with the overlays, and a png for each image of it. */
	private static void write(File issue, int n, String overlays) throws Exception {
		File folder = Fixtures.article(issue, n, 2304, overlays);
		// Splitting on <url> starts each piece with an image name ending at </url>; the piece
		// before the first <url> has no </url> and is skipped.
		for (String name : overlays.split("<url>"))
			if (name.contains("</url>"))
				Fixtures.png(new File(folder, name.substring(0, name.indexOf("</url>"))), 8, 8, 0x3366CC);
	}

	private static String animation(String type, int id, String body, int target) {
		// Animation overlays get an empty rectangle; targetID names the image overlay they drive.
		return "<overlay type=\"" + type + "\" id=\"" + id + "\" parentId=\"0\">"
				+ "<rectangle x=\"0\" y=\"0\" width=\"0\" height=\"0\"/>" + body + "<targetID>" + target
				+ "</targetID></overlay>";
	}

	private static String key(int x, int y, int w, int h, float alpha) {
		return "<keyframe x=\"" + x + "\" y=\"" + y + "\" width=\"" + w + "\" height=\"" + h + "\" alpha=\"" + alpha
				+ "\"/>";
	}

	/** A path point whose direction handles sit on the anchor. */
	private static String point(int x, int y) {
		// Handles on the anchor make each segment a straight line between anchors, though not
		// traced at even speed.
		return "<pathPoint anchor0=\"" + x + "\" anchor1=\"" + y + "\" rightDir0=\"" + x + "\" rightDir1=\"" + y
				+ "\" leftDir0=\"" + x + "\" leftDir1=\"" + y + "\"/>";
	}

	private static void idle(int ms) {
		// Steps of 20 ms, so 1000 ms is 50 looper steps; any ms from 1 to 20 still makes one step.
		for (int i = 0; i < ms; i += 20)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private static View article(View image) {
		// Three parents up from an image placed at the article's top level reach its
		// VerticalScrollView; this depth follows how the article nests its overlays.
		return (View) image.getParent().getParent().getParent();
	}

	/** The image view whose file has this name. */
	private static View find(View view, String name) {
		// Image views carry their file path as tag; matching on "/" plus the name keeps xa1.png
		// from matching a1.png.
		if (view.getTag() instanceof String && ((String) view.getTag()).endsWith("/" + name))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), name);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a real PathMeasure
	public void aPathOverImagesInAGroupIsTakenFromTheGroupOnce() throws Exception {
		File issue = tmp.newFolder("issue");
		// The body carries its own targetID 3 ahead of the one animation appends, 5; p.png, id 3,
		// is the image checked.
		String path = "<animationInit time=\"3\" page=\"0\" loop=\"NO\" easing=\"N\"/>" + point(300, 500)
				+ point(600, 500) + point(900, 500) + "<targetID>3</targetID>";
		write(issue, 1, "<overlay type=\"group\" id=\"60\" parentId=\"0\"><rectangle x=\"200\" y=\"300\""
				+ " width=\"800\" height=\"400\"/></overlay>" + Fixtures.image(3, 60, 300, 500, 100, 100, "p.png")
				+ Fixtures.image(5, 60, 500, 500, 100, 100, "q.png") + animation("animation_init", 4, path, 5));
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		ShadowChoreographer.setPaused(true);
		MainScrollActivity reader = Fixtures.openReader(issue, "1", 0);
		idle(1000);
		// (600 − 300) / 2 = 150 across; y stays 0 because all anchors share y 500.
		float[] m = halfWay(find(reader.getWindow().getDecorView(), "p.png"));
		assertEquals(150, m[Matrix.MTRANS_X], 1); // half-way from anchor 0, the image's place, to anchor 1
		assertEquals(0, m[Matrix.MTRANS_Y], 1);
	}
}
