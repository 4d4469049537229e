/*
 * Opens the reader on a one-issue folder through Fixtures and checks how the overlays described in
 * article XML behave. The overlays covered are buttons that toggle, flip, select, link or control
 * media, video and audio players, slideshows, frame sequences, groups, in-page web views and maps.
 * open() writes article 001 with the given height and overlay XML plus an 8 by 8 a.png, starts
 * MainScrollActivity and keeps its VerticalScrollView in article. Small builders return overlay
 * XML strings, and image(id) maps an overlay id to its view through article.viewsIDsSparse. press,
 * idle and swipe drive the input and advance the main looper, mostly through Fixtures.idleFrames.
 */
package com.calvevio.buttonview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.webkit.WebView;

import com.calvevio.buttonview.Utils.WebViewNavigator;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.ToIntFunction;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import ru.cyvavo.android.video.VideoView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class OverlaysTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * open() sets reader and article; tests that call Fixtures.openReader directly set reader
	 * only.
	 */
	private File issue;
	private MainScrollActivity reader;
	private VerticalScrollView article;

	@Before
	public void setUp() {
		// Only the path is fixed here; each test writes its articles under it.
		issue = new File(tmp.getRoot(), "issue");
	}

	@Test
	public void buttonsToggleFlipRadioAndLink() throws Exception {
		// Three pages tall so linkPage can scroll within it. Radio 12 picks image 4 over image 5,
		// and radioOff 13 targets image 4; both start with OFF.
		open(768 * 3, Fixtures.image(1, 0, 0, 0, 100, 100, "a.png") + button(10, "toggle", "ON", 0, 0, "1")
				+ Fixtures.image(2, 0, 200, 0, 100, 100, "a.png") + Fixtures.image(3, 0, 200, 0, 100, 100, "a.png")
				+ button(11, "flip", "ON", 200, 0, "2", "3")
				+ Fixtures.image(4, 0, 400, 0, 100, 100, "a.png") + Fixtures.image(5, 0, 500, 0, 100, 100, "a.png")
				+ button(12, "radio", "OFF", 400, 0, "4", "5") + button(13, "radioOff", "OFF", 600, 0, "4")
				+ button(14, "linkPage", "ON", 0, 300, "2") + button(15, "linkWeb", "ON", 200, 300, "https://example.com/"));

		// A toggle switches its target's alpha between 1 and 0 on each press, and 1500 ms lets any
		// fade finish.
		View toggled = image(1);
		assertEquals(1f, toggled.getAlpha(), 0f);
		press(10, 1500);
		assertEquals(0f, toggled.getAlpha(), 0f);
		press(10, 1500);
		assertEquals(1f, toggled.getAlpha(), 0f);

		// The flip's back image starts hidden. A press animates the front with FlipAnimation and,
		// after the turn, shows the back with its own FlipAnimation.
		View front = image(2), back = image(3);
		assertEquals(0f, back.getAlpha(), 0f);
		press(11, 0);
		assertTrue(front.getAnimation() instanceof FlipAnimation);
		idle(1500);
		assertEquals(0f, front.getAlpha(), 0f);
		assertEquals(1f, back.getAlpha(), 0f);
		assertTrue(back.getAnimation() instanceof FlipAnimation);

		// radioOff stays GONE until the radio has shown an image; pressing it hides that image and
		// then itself.
		View on = image(4), other = image(5), off = article.findViewById(13);
		assertEquals(View.GONE, off.getVisibility());
		press(12, 1500);
		assertEquals(1f, on.getAlpha(), 0f);
		assertEquals(0f, other.getAlpha(), 0f);
		assertEquals(View.VISIBLE, off.getVisibility());
		press(13, 1500);
		assertEquals(0f, on.getAlpha(), 0f);
		assertEquals(View.GONE, off.getVisibility());

		// The linkPage target 2 scrolls to 2 * 768 = 1536 px, the page height times the target.
		press(14, 1500);
		assertEquals(2 * 768, article.getScrollY());
		// linkWeb adds a WebViewNavigator to article.main, and its WebView loads the target
		// address.
		press(15, 1500);
		WebViewNavigator web = all(article.main, WebViewNavigator.class).get(0);
		assertEquals("https://example.com/", shadowOf(all(web, WebView.class).get(0)).getLastLoadedUrl());
	}

	@Test
	public void videoAndAudioOverlays() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Records every MediaPlayer in creation order, so the audio overlay's players can be
		// reached.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Registers 5 s of media for song.mp3 so the shadow player can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(issue, "001/song.mp3").getPath()),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		// A video overlay whose poster is the image overlay with the negated id, then play and
		// stop buttons for it, then an audio overlay with play, pause and stop buttons.
		open(768, "<overlay type=\"video\" id=\"100019\" parentId=\"0\"><rectangle x=\"0\" y=\"0\" width=\"400\""
				+ " height=\"300\"/><videoUrl>clip.mp4</videoUrl><skinConfig>YES</skinConfig><autoStart>false</autoStart>"
				+ "<playInLoop>false</playInLoop><startFull>NO</startFull></overlay>"
				+ Fixtures.image(-100019, 0, 0, 0, 400, 300, "a.png") + button(20, "playVideo", "ON", 0, 0, "20")
				+ button(21, "stopVideo", "ON", 500, 0, "20")
				+ "<overlay type=\"audio\" id=\"30\" parentId=\"0\"><rectangle x=\"0\" y=\"400\" width=\"10\""
				+ " height=\"10\"/><audioUrl>song.mp3</audioUrl><autoStart>false</autoStart><playInLoop>false</playInLoop>"
				+ "</overlay>" + button(31, "playAudio", "ON", 0, 400, "30") + button(32, "pauseAudio", "ON", 100, 400, "30")
				+ button(33, "stopAudio", "ON", 200, 400, "30"));
		VideoView video = (VideoView) article.findViewById(100019);
		View poster = article.findViewById(1000000 + 100019); // the poster, image -100019
		// Media paths resolve against the article folder 001.
		assertEquals(new File(issue, "001/clip.mp4").getPath(), shadowOf(video).getVideoPath());
		// playVideo starts the video, shows it and hides the poster; stopVideo pauses it and swaps
		// them back.
		press(20, 100);
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertEquals(1f, video.getAlpha(), 0f);
		assertEquals(0f, poster.getAlpha(), 0f);
		// The player's controller must be this package's MediaController, not the platform one.
		assertTrue(ReflectionHelpers.getField(video, "mMediaController") instanceof ru.cyvavo.android.video.MediaController);
		press(21, 100);
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		assertEquals(0f, video.getAlpha(), 0f);
		assertEquals(1f, poster.getAlpha(), 0f);

		// One player is built for the audio overlay before any button is pressed.
		assertEquals(1, players.size());
		MediaPlayer player = players.get(0);
		press(31, 100);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		press(32, 100);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		press(31, 100);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		// stopAudio ends that player, so the next play must create a second one, players.get(1).
		press(33, 100);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		press(31, 100);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
	}

	@Test
	public void slideshowSequenceAndGroup() throws Exception {
		// Solid 8 by 8 red and green frames, so the shown frame can be read from pixel (0,0).
		File folder = new File(issue, "001");
		Fixtures.png(new File(folder, "f0.png"), 8, 8, 0xFF0000);
		Fixtures.png(new File(folder, "f1.png"), 8, 8, 0x00FF00);
		open(768, "<asset width=\"1024\" height=\"768\" landscape=\"true\"><imageUrl>a.png</imageUrl></asset>"
				+ Fixtures.image(40, 0, 0, 300, 300, 200, "a.png") + Fixtures.image(41, 0, 0, 300, 300, 200, "a.png")
				+ Fixtures.image(42, 0, 0, 300, 400, 200, "a.png")
				+ "<overlay type=\"slideshow\" id=\"43\" parentId=\"0\"><rectangle x=\"0\" y=\"300\" width=\"300\""
				+ " height=\"200\"/><pagingEnabled>YES</pagingEnabled><isHorizontal>YES</isHorizontal><overlayAsset>40"
				+ "</overlayAsset><overlayAsset>41</overlayAsset><overlayAsset>42</overlayAsset></overlay>"
				+ "<overlay type=\"sequence\" id=\"50\" parentId=\"0\"><rectangle x=\"400\" y=\"300\" width=\"100\""
				+ " height=\"100\"/><sequenceConf autoPlay=\"NO\" loop=\"NO\" reverse=\"NO\" swipeToChange=\"YES\""
				+ " tapToPlay=\"NO\" time=\"1\"/><targetID>f0.png</targetID><targetID>f1.png</targetID></overlay>"
				+ "<overlay type=\"group\" id=\"60\" parentId=\"0\"><rectangle x=\"500\" y=\"500\" width=\"300\""
				+ " height=\"200\"/></overlay>" + Fixtures.image(61, 60, 550, 550, 100, 100, "a.png"));

		// The slideshow moves its assets into one row inside a HorizontalScrollView.
		View slide = image(40);
		assertTrue(slide.getParent().getParent() instanceof HorizontalScrollView);
		int x = 0;
		// Slides are laid end to end, so x is the sum of the earlier widths: 0, then 300, then
		// 600.
		for (int id = 40; id <= 42; id++) {
			assertEquals(slide.getParent(), image(id).getParent());
			assertEquals(x, ((AbsoluteLayout.LayoutParams) image(id).getLayoutParams()).x);
			x += image(id).getLayoutParams().width;
		}

		// The sequence keeps the place given by its rectangle.
		View sequence = article.findViewById(50);
		assertEquals(400, sequence.getLeft());
		assertEquals(300, sequence.getTop());
		ImageView frame = all(sequence, ImageView.class).get(0);
		assertEquals(0xFFFF0000, ((BitmapDrawable) frame.getDrawable()).getBitmap().getPixel(0, 0));
		// With swipeToChange YES, a 20 px drag to the right steps to the next frame, from red to
		// green.
		long now = SystemClock.uptimeMillis();
		sequence.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		sequence.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 30, 10, 0));
		assertEquals(0xFF00FF00, ((BitmapDrawable) frame.getDrawable()).getBitmap().getPixel(0, 0));

		// A group's child goes inside the group's view, with its 550,550 made relative to the
		// group's 500,500 origin, which gives 50,50.
		View child = image(61);
		assertEquals(article.findViewById(60), child.getParent());
		assertEquals(50, ((AbsoluteLayout.LayoutParams) child.getLayoutParams()).x);
		assertEquals(50, ((AbsoluteLayout.LayoutParams) child.getLayoutParams()).y);
	}

	@Test
	public void sequenceLoopsAndPlaysOnTap() throws Exception {
		File folder = new File(issue, "001");
		// 0xFF shifted by 16, 8 and 0 bits gives red, green and blue frames.
		for (int i = 0; i < 3; i++)
			Fixtures.png(new File(folder, "f" + i + ".png"), 8, 8, 0xFF << (16 - 8 * i));
		// Sequence 51 loops its two frames on its own; sequence 52 has three frames and waits for
		// a tap.
		open(768, "<overlay type=\"sequence\" id=\"51\" parentId=\"0\"><rectangle x=\"0\" y=\"0\" width=\"100\""
				+ " height=\"100\"/><sequenceConf autoPlay=\"YES\" loop=\"YES\" reverse=\"NO\" swipeToChange=\"NO\""
				+ " tapToPlay=\"NO\" time=\"1\"/><targetID>f0.png</targetID><targetID>f1.png</targetID></overlay>"
				+ "<overlay type=\"sequence\" id=\"52\" parentId=\"0\"><rectangle x=\"200\" y=\"0\" width=\"100\""
				+ " height=\"100\"/><sequenceConf autoPlay=\"NO\" loop=\"NO\" reverse=\"NO\" swipeToChange=\"NO\""
				+ " tapToPlay=\"YES\" time=\"1\"/><targetID>f0.png</targetID><targetID>f1.png</targetID>"
				+ "<targetID>f2.png</targetID></overlay>");
		ImageView loop = all(article.findViewById(51), ImageView.class).get(0);
		ImageView tapped = all(article.findViewById(52), ImageView.class).get(0);
		List<Integer> colors = Arrays.asList(0xFFFF0000, 0xFF00FF00, 0xFF0000FF);
		// Maps the shown frame to its index through its corner colour, and gives -1 for any other
		// colour.
		ToIntFunction<ImageView> frame = view -> colors.indexOf(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0));

		// Records each change of the looping frame; 0, 1, 0 proves it wrapped back to the first
		// frame.
		StringBuilder shown = new StringBuilder("0");
		Fixtures.idleUntil(() -> {
			if (frame.applyAsInt(loop) != shown.charAt(shown.length() - 1) - '0')
				shown.append(frame.applyAsInt(loop));
			return shown.length() == 3;
		});
		assertEquals("010", shown.toString());

		// The tapped sequence plays once to its last frame and stays there, still frame 2 after
		// 300 ms more, since loop is NO.
		assertEquals(0, frame.applyAsInt(tapped));
		long now = SystemClock.uptimeMillis();
		article.findViewById(52).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		article.findViewById(52).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Fixtures.idleUntil(() -> frame.applyAsInt(tapped) == 2);
		Thread.sleep(300);
		idle(20);
		assertEquals(2, frame.applyAsInt(tapped));
	}

	@Test
	public void inWebAndMapOverlays() throws Exception {
		// A local page in the issue's web folder, named relative to that folder by the first inWeb
		// overlay.
		Fixtures.write(new File(issue, "web/page.html"), "<p>local page</p>");
		open(768, inWeb(70, "page.html") + inWeb(71, "https://example.com/x")
				+ "<overlay type=\"map\" id=\"80\" parentId=\"0\"><rectangle x=\"0\" y=\"400\" width=\"200\""
				+ " height=\"200\"/><mapConf lat=\"40.5\" lon=\"-3.75\"/></overlay>");

		List<WebView> webs = all(article.main, WebView.class);
		ShadowWebView.LoadDataWithBaseURL local = shadowOf(webs.get(0)).getLastLoadDataWithBaseURL();
		assertEquals("file://" + issue.getPath() + "/web/", local.baseUrl);
		assertEquals("<p>local page</p>", local.data);
		assertEquals("https://example.com/x", shadowOf(webs.get(1)).getLastLoadedUrl());

		// Clicks every view of exactly the Button class and skips subclasses; the MapActivity
		// start below shows the map overlay's button was among them.
		for (android.widget.Button button : all(article.main, android.widget.Button.class))
			if (button.getClass() == android.widget.Button.class)
				button.performClick();
		Intent map = shadowOf(reader).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// MapActivity passes the coordinates on as a geo VIEW intent and finishes itself.
		MapActivity mapActivity = Robolectric.buildActivity(MapActivity.class, map).create().get();
		Intent view = shadowOf(mapActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("geo:40.5,-3.75", view.getDataString());
		assertTrue(mapActivity.isFinishing());
	}

	@Test
	public void autoplayAudioPlaysWhileItsArticleIsCurrent() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Three articles, each with an autoplaying audio overlay and 60 s of media, so a player
		// never stops on its own during the checks.
		for (int n = 1; n <= 3; n++) {
			File folder = Fixtures.article(issue, n, 768, "<overlay type=\"audio\" id=\"30\" parentId=\"0\"><rectangle"
					+ " x=\"0\" y=\"0\" width=\"10\" height=\"10\"/><audioUrl>song.mp3</audioUrl><autoStart>true"
					+ "</autoStart><playInLoop>false</playInLoop></overlay>");
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(folder, "song.mp3").getPath()),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		reader = Fixtures.openReader(issue, "1", 0);
		ViewPager pager = all(reader.getWindow().getDecorView(), ViewPager.class).get(0);
		// The test takes player n to belong to article n, and only the current article's player
		// may be playing after each move.
		for (int current : new int[] { 0, 1, 2, 1, 0 }) {
			pager.setCurrentItem(current);
			idle(1000);
			for (int n = 0; n < 3; n++)
				assertEquals("article " + n + " with " + current + " current", n == current, players.get(n).isPlaying());
		}
	}

	@Test
	public void pagingSlideshowsTurnOnAFifthOfASlideAndLoadWhereTheyStand() throws Exception {
		// Reading resumes at page 2, where a horizontal and a vertical paging slideshow stand.
		RuntimeEnvironment.getApplication().getSharedPreferences(MainScrollActivity.PREFS_NAME, 0).edit()
				.putInt(issue.getPath() + "pages", 2).commit();
		// The horizontal slideshow 43 sits at x 400 and the vertical slideshow 47 at x 0, both at
		// y 1700, which lies on the third screen of the article, between 1536 and 2304.
		StringBuilder overlays = new StringBuilder();
		for (int id = 40; id <= 42; id++)
			overlays.append(Fixtures.image(id, 0, 400, 1700, 300, 200, "a.png"));
		overlays.append(slideshow(43, 400, "YES", 40, 41, 42));
		for (int id = 44; id <= 46; id++)
			overlays.append(Fixtures.image(id, 0, 0, 1700, 300, 200, "v" + id + ".png"));
		overlays.append(slideshow(47, 0, "NO", 44, 45, 46));
		// Only the vertical slides get files of their own.
		File folder = new File(issue, "001");
		for (int id = 44; id <= 46; id++)
			Fixtures.png(new File(folder, "v" + id + ".png"), 8, 8, 0x66CC33);
		open(768 * 4, overlays.toString());
		// The reader resumes at the stored pages value, 2 * 768 px down.
		assertEquals(2 * 768, article.getScrollY());
		// Waits until slide 44, which starts at the resumed position, has its image set.
		Fixtures.idleUntil(() -> ((ImageView) image(44)).getDrawable() != null);
		assertNotNull(((ImageView) image(44)).getDrawable());

		// Each slide row sits inside a scroller; the vertical one is only needed as a View.
		HorizontalScrollView across = (HorizontalScrollView) image(40).getParent().getParent();
		View down = (View) image(44).getParent().getParent();
		for (View slides : new View[] { across, down }) {
			// Each drag is 8 px of touch slop and then the scroll: 112 px turns the slide (over a
			// fifth of 300 or 200), 32 px does not, measured from the slide the drag started on.
			int slide = slides == across ? 300 : 200;
			swipe(slides, slides == across, 120);
			// Only one axis scrolls for each scroller, so the sum of scrollX and scrollY is the
			// offset along its axis.
			assertEquals(slide, slides.getScrollX() + slides.getScrollY());
			swipe(slides, slides == across, 40);
			assertEquals(slide, slides.getScrollX() + slides.getScrollY());
			swipe(slides, slides == across, -40);
			assertEquals(slide, slides.getScrollX() + slides.getScrollY());
			// From the second slide, a 120 px drag back returns to the first.
			swipe(slides, slides == across, -120);
			assertEquals(0, slides.getScrollX() + slides.getScrollY());
		}
	}

	@Test
	public void sequenceTimersKeepTheirTimeAndStopOnATouchOrOffScreen() throws Exception {
		File folder = new File(issue, "001");
		for (int i = 0; i < 3; i++)
			Fixtures.png(new File(folder, "f" + i + ".png"), 8, 8, 0xFF << (16 - 8 * i));
		for (int n = 2; n <= 3; n++)
			Fixtures.article(issue, n, 768, "");
		// 100 s for three frames, then two sequences looping three frames in 60 ms, one with swipe.
		open(768, sequence(53, "NO", "NO", "100") + sequence(54, "YES", "YES", "0.06") + sequence(55, "YES", "NO", "0.06"));
		ImageView slow = all(article.findViewById(53), ImageView.class).get(0);
		ImageView swiped = all(article.findViewById(54), ImageView.class).get(0);
		ImageView played = all(article.findViewById(55), ImageView.class).get(0);
		Fixtures.idleUntil(() -> ((BitmapDrawable) slow.getDrawable()).getBitmap().getPixel(0, 0) == 0xFF00FF00);
		assertStill(slow);
		assertEquals(0xFF00FF00, ((BitmapDrawable) slow.getDrawable()).getBitmap().getPixel(0, 0));

		long now = SystemClock.uptimeMillis();
		article.findViewById(54).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertStill(swiped);

		ViewPager pager = all(reader.getWindow().getDecorView(), ViewPager.class).get(0);
		pager.setCurrentItem(2);
		idle(1000);
		assertNull(article.getParent());
		assertStill(played);
		pager.setCurrentItem(0);
		Drawable shown = played.getDrawable();
		Fixtures.idleUntil(() -> played.getDrawable() != shown);
		assertTrue(played.getDrawable() != shown);
	}

	private static String sequence(int id, String loop, String swipe, String time) {
		// x is (id - 53) * 200, so sequences 53, 54 and 55 sit side by side at 0, 200 and 400.
		return "<overlay type=\"sequence\" id=\"" + id + "\" parentId=\"0\"><rectangle x=\"" + (id - 53) * 200
				+ "\" y=\"0\" width=\"100\" height=\"100\"/><sequenceConf autoPlay=\"YES\" loop=\"" + loop
				+ "\" reverse=\"NO\" swipeToChange=\"" + swipe + "\" tapToPlay=\"NO\" time=\"" + time
				+ "\"/><targetID>f0.png</targetID><targetID>f1.png</targetID><targetID>f2.png</targetID></overlay>";
	}

	/** The sequence shows the same frame as long as 300 ms. */
	private void assertStill(ImageView frames) throws InterruptedException {
		// Idling before the snapshot applies any change already due, so only a change during the
		// real 300 ms sleep and the second idle fails the check.
		idle(20);
		Drawable shown = frames.getDrawable();
		Thread.sleep(300);
		idle(20);
		assertTrue(frames.getDrawable() == shown);
	}

	private static String slideshow(int id, int x, String horizontal, int... slides) {
		// A 300 by 200 paging slideshow at y 1700 listing the given slide ids in order; horizontal
		// takes YES or NO.
		StringBuilder xml = new StringBuilder("<overlay type=\"slideshow\" id=\"" + id + "\" parentId=\"0\"><rectangle x=\""
				+ x + "\" y=\"1700\" width=\"300\" height=\"200\"/><pagingEnabled>YES</pagingEnabled><isHorizontal>"
				+ horizontal + "</isHorizontal>");
		for (int slide : slides)
			xml.append("<overlayAsset>").append(slide).append("</overlayAsset>");
		return xml.append("</overlay>").toString();
	}

	/** A finger dragging the slides on by d px (back when negative) in ten steps, then lifting; then the snap. */
	private static void swipe(View slides, boolean horizontal, int d) {
		// The drag starts at 150, and its MOVE steps come 20 ms apart. For d = 120 each step moves
		// 12 px, to 30; the UP repeats the last point, and the cross axis stays at 50.
		long now = SystemClock.uptimeMillis();
		for (int step = 0; step <= 11; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float along = 150 - d * Math.min(step, 10) / 10f;
			MotionEvent event = MotionEvent.obtain(now, now + 20 * step, action, horizontal ? along : 50,
					horizontal ? 50 : along, 0);
			slides.dispatchTouchEvent(event);
			// Each event is recycled after dispatch, so none is reused across steps.
			event.recycle();
		}
		// Runs about a second in 16 ms frames and calls computeScroll by hand so the snap
		// animation advances.
		for (int t = 0; t < 1000; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			slides.computeScroll();
		}
	}

	private static String inWeb(int id, String url) {
		// A 300 by 300 in_web overlay at the origin, with scaleToFit off.
		return "<overlay type=\"in_web\" id=\"" + id + "\" parentId=\"0\"><rectangle x=\"0\" y=\"0\" width=\"300\""
				+ " height=\"300\"/><inWebConf url=\"" + url + "\" scaleToFit=\"NO\"/></overlay>";
	}

	private void open(int height, String overlays) throws Exception {
		// Writes article 1 and the a.png every image overlay here uses, opens the reader, then
		// idles 1 s of frames before looking up the article's scroll view.
		File folder = Fixtures.article(issue, 1, height, overlays);
		Fixtures.png(new File(folder, "a.png"), 8, 8, 0x3366CC);
		reader = Fixtures.openReader(issue, "1", 0);
		idle(1000);
		article = all(reader.getWindow().getDecorView(), VerticalScrollView.class).get(0);
	}

	private static String button(int id, String action, String init, int x, int y, String... targets) {
		// A 100 by 100 button at x,y; targets become targetID elements in the given order, and
		// init fills initEnabled.
		StringBuilder xml = new StringBuilder("<overlay type=\"button\" id=\"" + id + "\" parentId=\"0\"><rectangle x=\""
				+ x + "\" y=\"" + y + "\" width=\"100\" height=\"100\"/><action>" + action + "</action>");
		for (String target : targets)
			xml.append("<targetID>").append(target).append("</targetID>");
		return xml.append("<initEnabled>" + init + "</initEnabled></overlay>").toString();
	}

	private View image(int id) {
		// Image overlays are found through viewsIDsSparse, which maps an overlay id to a view id;
		// buttons and other overlays are looked up by their own id.
		return article.findViewById(article.viewsIDsSparse.get(id));
	}

	private void press(int id, int ms) {
		// performClick returns true only when a click listener ran, so this also asserts that the
		// overlay is clickable.
		assertTrue(article.findViewById(id).performClick());
		idle(ms);
	}

	private void idle(int ms) {
		Fixtures.idleFrames(reader, ms);
	}

	/**
	 * Depth-first search that includes the root itself and returns matches in layout order.
	 */
	static <T> List<T> all(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(all(((ViewGroup) view).getChildAt(i), type));
		return found;
	}

	@Test
	public void linkWebToAVideoShowsThePlayerPage() throws Exception {
		// A linkWeb target ending in .mp4 is not loaded as an address but wrapped in an HTML page
		// that has a source element.
		open(768, button(15, "linkWeb", "ON", 0, 0, "https://example.com/clip.mp4"));
		press(15, 100);
		ShadowWebView web = shadowOf(all(all(article.main, WebViewNavigator.class).get(0), WebView.class).get(0));
		assertNull(web.getLastLoadedUrl());
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<source src=https://example.com/clip.mp4"));
	}

	@Test
	public void anOverlayOfUnknownTypeIsLeftOut() throws Exception {
		// An unknown overlay type must not stop later overlays, so image 1 after it must still get
		// its drawable.
		open(768, "<overlay type=\"chart\" id=\"90\" parentId=\"0\"><rectangle x=\"0\" y=\"0\" width=\"100\""
				+ " height=\"100\"/></overlay>" + Fixtures.image(1, 0, 0, 0, 100, 100, "a.png"));
		Fixtures.idleUntil(() -> ((ImageView) image(1)).getDrawable() != null);
		assertNotNull(((ImageView) image(1)).getDrawable());
	}
}
