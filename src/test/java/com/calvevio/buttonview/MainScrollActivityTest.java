/*
 * Robolectric tests of the reader on issue folders written to a temporary folder. They cover
 * resuming at the saved article and page, pager changes, link buttons and the Index button, page
 * snapping after drags, full images loading over per-screen miniatures, and the stats an article
 * view records. Each test writes the saved position to preferences, opens the reader through
 * Fixtures, and steps frames with idle so scrollers move.
 */
package com.calvevio.buttonview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevio.buttonview.LayoutModels.StatsIssue;
import com.calvevio.buttonview.LayoutModels.StatsMasterSingleton;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A 1024x768 dp landscape screen, so one page is 768 pixels high.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class MainScrollActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File issue;
	private MainScrollActivity reader;

	@Before
	public void setUp() throws Exception {
		issue = tmp.newFolder("issue");
		// The animation clock keeps the last test's time (Robolectric leaves it), so scrollers started
		// in a frame would begin in the future and never end; reading it unlocked resets it.
		AnimationUtils.currentAnimationTimeMillis();
	}

	@Test
	public void opensAtTheSavedArticleAndFollowsThePagerLinksAndIndex() throws Exception {
		// This linkApp button, with targets 2 and 3, is expected to open pager item 2 at page 3.
		String link = "<overlay type=\"button\" id=\"7001\" parentId=\"0\"><rectangle x=\"0\" y=\"0\" width=\"100\""
				+ " height=\"100\"/><action>linkApp</action><targetID>2</targetID><targetID>3</targetID></overlay>";
		Fixtures.article(issue, 1, 3072, link);
		Fixtures.article(issue, 2, 3072, "");
		Fixtures.article(issue, 3, 3072, "");
		// Saved at article 1, page 2, with summary page 1.
		open("12", 1, 2, 1);
		ViewPager pager = pager();
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// The saved page 2 became scrollY 2 × 768 through showArticle's layout listener.
		assertEquals(2 * 768, article(1).getScrollY());

		idle(1000);
		pager.setCurrentItem(0);
		idle(1000);
		// The page-change listener saved the new article index.
		assertEquals(0, prefs().getInt(issue.getPath(), -1));

		article(0).findViewById(7001).performClick();
		idle(1000);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(3 * 768, article(2).getScrollY()); // the last page, kept after the refresh's nudge
		assertEquals(2, prefs().getInt(issue.getPath(), -1));
		assertEquals(3, prefs().getInt(issue.getPath() + "pages", -1));

		TextView index = find(reader.getWindow().getDecorView(), "Index");
		// The top bar starts hidden, so its Index text is not shown.
		assertFalse(index.isShown());
		// A tap passed to the article toggles the top bar.
		tap(article(2));
		assertTrue(index.isShown());
		index.performClick();
		idle(1000);
		// Index jumps to the summary page, 1 here, and hides the bar.
		assertEquals(1, pager.getCurrentItem());
		assertFalse(index.isShown());
	}

	@Test
	public void aDragOverATenthOfAPageTurnsItLessSnapsBack() throws Exception {
		Fixtures.article(issue, 1, 3072, "");
		open("13", 0, 0, 0);
		idle(1000);
		VerticalScrollView view = article(0);
		// 130 pixels, more than a tenth of 768, snaps forward to page 1 and saves it.
		drag(view, 130);
		assertEquals(768, view.getScrollY());
		assertEquals(1, prefs().getInt(issue.getPath() + "pages", -1));
		// 60 is under a tenth of a page (76.8), so the page snaps back to 768.
		drag(view, 60);
		assertEquals(768, view.getScrollY());
		// -130 turns back to page 0.
		drag(view, -130);
		assertEquals(0, view.getScrollY());
	}

	@Test
	public void imagesLoadWithinTwoScreensUnderTheirMiniatures() throws Exception {
		// A group at y 1536 holds b.png at y 1600, on the third screen; c.png at 3840 is on the
		// sixth.
		String group = "<overlay type=\"group\" id=\"2\" parentId=\"0\"><rectangle x=\"0\" y=\"1536\" width=\"1024\""
				+ " height=\"768\"/></overlay>";
		File folder = Fixtures.article(issue, 1, 4608, Fixtures.image(1, 0, 0, 0, 1024, 768, "a.png") + group
				+ Fixtures.image(3, 2, 0, 1600, 1024, 100, "b.png") + Fixtures.image(4, 0, 0, 3840, 1024, 768, "c.png"));
		for (String name : new String[] { "a.png", "b.png", "c.png" })
			Fixtures.png(new File(folder, name), 32, 24, 0x336699);
		for (int n : new int[] { 2, 5, 0, 4, 1, 3 }) // one a screen, written out of name order
			Fixtures.png(new File(folder, "miniatures/m" + n + ".jpg"), 4, 4, 0x102030 * n);
		// Opening at page 2 (scrollY 1536) puts b.png's screen in view, while c.png lies 3840 −
		// 1536 = 2304 below, more than two screens.
		open("14", 0, 2, 0);
		VerticalScrollView view = article(0);
		// Children 1 to 6 of main are the miniatures, one per 768-high screen.
		View miniature = view.main.getChildAt(1);
		// Child 1 of the root is the loading ProgressBar added after the pager.
		View loading = ((ViewGroup) pager().getParent()).getChildAt(1);
		assertEquals(1f, miniature.getAlpha(), 0);
		assertEquals(View.VISIBLE, loading.getVisibility());
		for (int n = 0; n < 6; n++) {
			ImageView screen = (ImageView) view.main.getChildAt(1 + n);
			assertEquals(n * 768, screen.getY(), 0);
			// Miniatures are drawn opaque, so the expected pixel adds full alpha.
			assertEquals(0xFF000000 | 0x102030 * n, ((BitmapDrawable) screen.getDrawable()).getBitmap().getPixel(0, 0));
		}

		ImageView inGroup = image(view, folder, "b.png");
		// Full images load on background threads, so both the looper and real time have to run.
		Fixtures.idleUntil(() -> inGroup.getDrawable() != null);
		assertNotNull(inGroup.getDrawable());
		// Once the images are in, the miniature is faded to transparent and the spinner hidden.
		assertEquals(0f, miniature.getAlpha(), 0);
		assertEquals(View.GONE, loading.getVisibility());
		assertNull(image(view, folder, "c.png").getDrawable());

		// From 2700, c.png at 3840 is 1140 below, within two screens (1536).
		view.scrollTo(0, 2000);
		view.scrollTo(0, 2700);
		Fixtures.idleUntil(() -> image(view, folder, "c.png").getDrawable() != null);
		assertNotNull(image(view, folder, "c.png").getDrawable());
	}

	@Test
	public void readingAnArticleOverTwoSecondsCountsAViewAndItsSeconds() throws Exception {
		Fixtures.article(issue, 1, 768, "");
		Fixtures.article(issue, 2, 768, "");
		open("21", 0, 0, 0);
		StatsIssue stats = StatsMasterSingleton.getInstance()._issues
				.get(StatsMasterSingleton.getInstance().getIssuePos(21));
		// Opening the issue counts one view of it.
		assertEquals(1, stats.getNumViews());
		// MyPagerAdapter times pages with System.currentTimeMillis, which the looper's clock does not move.
		Thread.sleep(2100);
		// Leaving article 0 after more than two seconds makes the adapter record a view and its
		// seconds.
		pager().setCurrentItem(1);
		idle(3000);
		assertEquals(1, stats._articles.get(0).getViews());
		// Between 2 and 60 seconds, since the real sleep sets only the lower bound.
		assertTrue(stats._articles.get(0).getTime() >= 2 && stats._articles.get(0).getTime() < 60);

		tap(article(1));
		// Summary page 0 here, so Index goes back to article 0, ending the timing of article 1.
		find(reader.getWindow().getDecorView(), "Index").performClick();
		idle(1000);
		assertEquals(0, pager().getCurrentItem());
		assertTrue(stats._articles.get(1).getTime() < 60);
	}

	private void open(String id, int article, int page, int summaryPage) {
		// Writes the position the reader will resume at, before it opens.
		prefs().edit().putInt(issue.getPath(), article).putInt(issue.getPath() + "pages", page).commit();
		reader = Fixtures.openReader(issue, id, summaryPage);
	}

	private void idle(long millis) {
		Fixtures.idleFrames(reader, millis);
	}

	private static SharedPreferences prefs() {
		// The same file as MainScrollActivity.PREFS_NAME, opened in private mode (0).
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
	}

	private ViewPager pager() {
		ViewGroup root = (ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
		return (ViewPager) root.getChildAt(0);
	}

	/**
	 * The pager holds only the pages it keeps alive, in no set order, so pages are matched by
	 * index; null if that article's page is not attached.
	 */
	private VerticalScrollView article(int index) {
		ViewPager pager = pager();
		for (int i = 0; i < pager.getChildCount(); i++)
			if (((VerticalScrollView) pager.getChildAt(i)).index == index)
				return (VerticalScrollView) pager.getChildAt(i);
		return null;
	}

	private static ImageView image(VerticalScrollView view, File folder, String name) {
		// Image views are tagged with their file's full path.
		return (ImageView) view.findViewWithTag(new File(folder, name).getPath());
	}

	private static TextView find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return (TextView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static void touch(View view, int action, float y, long time) {
		// x stays at 500 and only y varies; events go straight to onTouchEvent, not through
		// dispatch.
		MotionEvent event = MotionEvent.obtain(time, time, action, 500, y, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, 400, now);
		// 50 ms apart with no movement, well under the touch slop, so a tap.
		touch(view, MotionEvent.ACTION_UP, 400, now + 50);
	}

	/** A finger that moves up by dy in small steps (scrolling the article down by dy, less the slop), then lifts. */
	private void drag(View view, int dy) {
		long now = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, 400, now);
		// Ten MOVE events, each dy/10 further; for dy 130 the last MOVE is at y 270.
		for (int step = 1; step <= 10; step++)
			touch(view, MotionEvent.ACTION_MOVE, 400 - dy * step / 10f, now + 50 * step);
		touch(view, MotionEvent.ACTION_UP, 400 - dy, now + 600);
		// Two seconds of frames let the snap scroller settle.
		idle(2000);
	}
}
