/*
 * Drives MenuActivity under Robolectric against a local PublisherServer that serves a temporary
 * catalogue of two issues. It checks the library grid, the cover and preview images, downloads and
 * updates, the language filter, the preferences menu and the install stats. setUp builds the
 * catalogue and server for each test. start() then builds the activity with its AsyncTasks queued
 * in a list, and connect() runs them so the grid exists before any image post arrives. Static
 * fields carry the server, cache folder, controller and activity between helpers, so most helpers
 * work only after start() or another build has set menu. Views are found by their exact text and
 * then by fixed child positions inside each grid cell, while results are read back from files in
 * the external cache dir and from the activity's SharedPreferences.
 */
package com.calvevio.buttonview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.buttonpublish.revistafosbury.R;
import com.calvevio.buttonview.Utils.ThreadPoolSingleton;
import com.calvevio.buttonview.Utils.Utilidades;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import publisher.PublisherServer;

/** The library screen as the launcher starts it, against the publisher stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class MenuActivityTest {

	/**
	 * A fresh folder for every test, removed by JUnit afterwards, so no catalogue outlives its
	 * test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Package-private and static so the static helpers can reach them; start() and serve()
	 * overwrite them each time and nothing resets them between tests.
	 */
	static PublisherServer server;
	static File catalogue, cache;
	static ActivityController<MenuActivity> controller;
	static MenuActivity menu;

	@Before
	public void setUp() throws Exception {
		// Rebuilding the catalogue and server per test means a test that stops the server never
		// affects the next one.
		serve(tmp);
	}

	/** The stand-in on two issues (summer at version 2), on Wi-Fi. */
	static void serve(TemporaryFolder tmp) throws IOException {
		// newFolder throws if the folder already exists, so serve needs a TemporaryFolder where no
		// catalogue folder exists yet.
		catalogue = tmp.newFolder("catalogue");
		// Spring is English at version 1 and Summer Spanish at version 2; the language filter and
		// new-version tests depend on exactly these values.
		issue("spring", "1", "1", "Spring", "en");
		issue("summer", "2", "2", "Summer", "es");
		server = Fixtures.publisher(catalogue);
		// MenuActivity writes Issues.xml, covers, previews and unzipped issue folders here, which
		// is where the assertions look.
		cache = RuntimeEnvironment.getApplication().getExternalCacheDir();
		// Wi-Fi connected with mobile off is the state most downloads run under.
		network(true, false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startShowsTheCatalogueInTheGrid() throws Exception {
		// Mobile only: the start must still fetch and show the catalogue without any alert, since
		// the 3G question belongs to Download.
		network(false, true);
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// texts walks the whole layout depth-first, so the titles of every cell and the toolbar
		// labels end up in one list.
		List<String> shown = texts(menu.findViewById(R.id.mainLayout));
		for (String text : new String[] { "SPRING", "SUMMER", "FREE", "Preferences", "Languages" })
			assertTrue(shown.toString(), shown.contains(text));
		// Issues.xml in the cache is the saved copy of the fetched catalogue.
		assertTrue(new File(cache, "Issues.xml").exists());
	}

	@Test
	public void offlineFirstStartAlertsAndShowsAnEmptyLibrary() throws Exception {
		startOffline();
		// startOffline has already waited for the toast, so by now both the alert and the
		// empty-library toast exist.
		assertEquals("No internet connection detected", message());
		assertEquals("No hay magazines a mostrar", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void coversAndPreviewsAreSavedAndShown() throws Exception {
		start();
		for (String name : new String[] { "spring", "summer" }) {
			// The empty suffix gives the plain cover file, e.g. spring.png, and the others give
			// springVertical.png and springPreview1.png to springPreview3.png.
			for (String file : new String[] { "", "Vertical", "Preview1", "Preview2", "Preview3" })
				assertTrue(name + file, new File(cache, name + file + ".png").exists());
			ImageView cover = cover(name.toUpperCase());
			// near samples pixel (1,1) of the shown bitmap, so this proves the cell shows the
			// cover file issue() painted 0x3366CC.
			assertTrue(name, near(0x3366CC, cover));
			// Index 1 of the cover's parent must not be VISIBLE once the image is in place.
			assertTrue(name, ((ViewGroup) cover.getParent()).getChildAt(1).getVisibility() != View.VISIBLE);
		}
	}

	@Test
	public void tappingACoverShowsThePreviewPanel() throws Exception {
		start();
		tap(cover("SPRING"));
		List<String> shown = texts(menu.findViewById(R.id.mainLayout));
		// The panel shows the title and the summary as the catalogue gives them, with Download
		// because nothing is saved yet.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Spring", "About Spring", "Download")));
		assertEquals(255, ((ImageView) menu.findViewById(654321)).getImageAlpha());
		// Preview image views are tagged -1, -2 and -3, and each must show the 0x66CC33 urlpreview
		// colour.
		for (int i = 1; i <= 3; i++)
			assertTrue(near(0x66CC33, menu.findViewById(R.id.mainLayout).findViewWithTag(-i)));
		menu.findViewById(654321).performClick(); // the panel's close button
		// The panel closes asynchronously, so the test polls until the Download label disappears
		// instead of asserting at once.
		Fixtures.idleUntil(() -> find("Download") == null);
		// Opening and closing the panel must not mark the issue downloaded.
		assertFalse(shownDownloaded("SPRING"));
	}

	@Test
	public void downloadOnWifiUnzipsAndShowsTheIssueDownloaded() throws Exception {
		start();
		tap(cover("SPRING"));
		click("Download");
		// Completion is judged by both the stored version and an unzipped article file, so no
		// assertion reads a half-finished task.
		Fixtures.idleUntil(() -> prefs().getInt("spring.zip_Version", -1) == 1
				&& new File(cache, "spring/002/article.xml").exists());
		assertTrue(prefs().getBoolean("spring.zip", false));
		// The zip is deleted after unzipping; the spring.zip preference flag is what marks the
		// issue as downloaded.
		assertFalse(new File(cache, "spring.zip").exists());
		assertTrue(shownDownloaded("SPRING"));
		assertFalse(shownDownloaded("SUMMER"));
		// Tapping a downloaded cover opens the reader at the unzipped folder instead of the panel.
		tap(cover("SPRING"));
		assertEquals(new File(cache, "spring").getPath(), started().getString("url"));
	}

	@Test
	public void downloadAlertsOfflineAndAsksOnMobile() throws Exception {
		start();
		// The radios change only after the catalogue is shown, so only the Download check sees
		// them both off.
		network(false, false);
		tap(cover("SPRING"));
		click("Download");
		assertEquals("You are not connected to internet, please check your connection", message());
		button(AlertDialog.BUTTON_POSITIVE);
		// Mobile connected and Wi-Fi not: Download now asks before using the mobile network.
		network(false, true);
		tap(cover("SPRING"));
		click("Download");
		assertEquals("Download Magazine with 3G. Are you sure?", message());
		// Declining stores no flag; the next round accepts and the download then completes over
		// mobile.
		button(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prefs().getBoolean("spring.zip", false));
		tap(cover("SPRING"));
		click("Download");
		button(AlertDialog.BUTTON_POSITIVE);
		Fixtures.idleUntil(() -> new File(cache, "spring/002/article.xml").exists());
		assertTrue(shownDownloaded("SPRING"));
	}

	@Test
	public void cancelledOrFailedDownloadLeavesTheIssueNotDownloaded() throws Exception {
		start();
		tap(cover("SPRING"));
		// Cancel when the zip is written but its result not yet handed back: the Cancel button's
		// listener is run at once, as the button's click would while the download runs.
		find("Download").performClick();
		// get() blocks until the task's background work is over; its result is posted to the
		// paused main looper and is not delivered until it idles.
		menu.downloadFile.get();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The negative button's click Message is read from the dialog's internal controller by
		// reflection, and its obj is the listener MenuActivity set on that button.
		Message cancel = ReflectionHelpers.getField(ReflectionHelpers.getField(progress, "mAlert"),
				"mButtonNegativeMessage");
		((DialogInterface.OnClickListener) cancel.obj).onClick(progress, AlertDialog.BUTTON_NEGATIVE);
		// Idling now delivers the finished task's result after the cancel, and the issue must
		// still end up unmarked with its zip deleted.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		assertFalse(new File(cache, "spring.zip").exists());
		assertFalse(prefs().getBoolean("spring.zip", false));
		assertFalse(shownDownloaded("SPRING"));

		// With the server stopped the download fails, so the test waits for the task to reach
		// FINISHED and then checks that nothing was marked.
		server.stop();
		tap(cover("SPRING"));
		click("Download");
		Fixtures.idleUntil(() -> menu.downloadFile.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(prefs().getBoolean("spring.zip", false));
		assertFalse(shownDownloaded("SPRING"));
	}

	@Test
	public void tappingADownloadedCoverOpensTheReaderOrOffersTheNewVersion() throws Exception {
		// Both copies are saved at version 1 while the catalogue has Summer at 2, so only Summer
		// offers an update.
		downloaded("spring", 1);
		downloaded("summer", 1);
		start();
		tap(cover("SPRING"));
		// started() consumes the next started intent, which must be for MainScrollActivity.
		Bundle extras = started();
		assertEquals(new File(cache, "spring").getPath(), extras.getString("url"));
		assertEquals("Spring", extras.getString("magName"));
		assertEquals("About Spring", extras.getString("magSummary"));
		assertEquals("1", extras.getString("issueId"));
		// SummaryPage 3 comes from the summary_page line that issue() appends to issue.properties.
		assertEquals(3, extras.getInt("SummaryPage"));
		// After the tap, the main layout's third child, here called loading, must be fully opaque
		// with an opaque image and backgroundrepeat as its background.
		View loading = ((ViewGroup) menu.findViewById(R.id.mainLayout)).getChildAt(2);
		assertEquals(1, loading.getAlpha(), 0);
		assertEquals(255, ((ImageView) ((ViewGroup) loading).getChildAt(0)).getImageAlpha());
		assertEquals(R.drawable.backgroundrepeat, shadowOf(loading.getBackground()).getCreatedFromResId());

		tap(cover("SUMMER"));
		assertEquals("A new version of this issue is available, do you want to download it?", message());
		// Declining the update still opens the reader on the saved copy, and issueId is the
		// catalogue's id for Summer.
		button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("2", started().getString("issueId"));
		tap(cover("SUMMER"));
		// Accepting downloads version 2; the old subfolder that downloaded() made must then be
		// gone.
		button(AlertDialog.BUTTON_POSITIVE);
		Fixtures.idleUntil(() -> prefs().getInt("summer.zip_Version", -1) == 2
				&& new File(cache, "summer/002/article.xml").exists());
		assertFalse(new File(cache, "summer/old").exists());
	}

	@Test
	public void languagesFilterTheGrid() throws Exception {
		start();
		// The Languages menu lists each catalogue language and then an entry that clears the
		// filter.
		click("Languages");
		assertEquals(Arrays.asList("en", "es", "All languages"), contextMenu());
		// Item 1 is es; the toolbar label then shows the chosen language, so the test waits for an
		// es label to appear.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Fixtures.idleUntil(() -> find("es") != null);
		assertNotNull(find("SUMMER"));
		assertNull(find("SPRING"));
		click("es");
		// Item 2, All languages, puts the Languages label back and shows both issues again.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		Fixtures.idleUntil(() -> find("Languages") != null);
		assertNotNull(find("SPRING"));
		assertNotNull(find("SUMMER"));
	}

	@Test
	public void preferencesDeleteIssuesAndDeleteAllIssues() throws Exception {
		downloaded("spring", 1);
		downloaded("summer", 2);
		start();
		click("Preferences");
		assertEquals(Arrays.asList("Delete issues", "Delete all issues"), contextMenu());
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		// Delete issues starts DeleteMagsActivity with a flat list of title and zip-name pairs,
		// one pair per downloaded issue.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(DeleteMagsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Arrays.asList("Spring", "spring.zip", "Summer", "summer.zip"),
				intent.getStringArrayListExtra("magZips"));
		click("Preferences");
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		// Delete all does its work on the main looper, so the looper is idled before the files and
		// preferences are checked.
		shadowOf(Looper.getMainLooper()).idle();
		for (String name : new String[] { "spring", "summer" })
			assertDeleted(name);
		assertFalse(shownDownloaded("SPRING"));
	}

	@Test
	public void localIssuesShowAsOffline() throws Exception {
		// A folder with an article but no catalogue entry, flagged as downloaded in the
		// preferences.
		File local = new File(cache, "local");
		Fixtures.article(local, 1, 768, "");
		prefs().edit().putBoolean("local.zip", true).commit();
		// other.zip is a valid issue zip left in the cache, with its folder entries before its
		// file entry.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(cache, "other.zip")))) {
			zip.putNextEntry(new ZipEntry("other/"));
			zip.putNextEntry(new ZipEntry("other/001/"));
			zip.putNextEntry(new ZipEntry("other/001/article.xml"));
			zip.write("<article/>".getBytes());
		}
		// bad.zip holds a single entry that points outside its folder.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(cache, "bad.zip")))) {
			zip.putNextEntry(new ZipEntry("../bad/")); // refused: the unzip fails
		}
		start();
		List<String> offline = new ArrayList<String>();
		// The activity gives every local or zipped issue the summary OFFLINE, and that is how they
		// are told apart here.
		for (MagazineXML mag : menu.magazines)
			if ("OFFLINE".equals(mag.getSummary()))
				offline.add(mag.getTitle());
		// Sorted in natural order, so only the set of titles is checked and not the order the
		// activity uses.
		offline.sort(null);
		assertEquals(Arrays.asList("bad", "local", "other"), offline);
		tap(cover("LOCAL"));
		assertEquals(local.getPath(), started().getString("url"));
		List<Runnable> held = hold(); // the unzip ends after the tap's own refresh
		tap(cover("BAD"));
		// After the failed unzip, the progress dialog must be closed and BAD must still not show
		// as downloaded.
		connect(held);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(shownDownloaded("BAD"));
		held = hold();
		// OTHER unzips into a cache folder of its own name and is shown as downloaded; a second
		// tap then opens the reader there.
		tap(cover("OTHER"));
		connect(held);
		assertTrue(shownDownloaded("OTHER"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(new File(cache, "other/001/article.xml").exists());
		tap(cover("OTHER"));
		assertEquals(new File(cache, "other").getPath(), started().getString("url"));
	}

	@Test
	public void firstLaunchSendsTheAppInstallStats() throws Exception {
		// A server on the same catalogue built with a different token string; against it the first
		// launch leaves numLaunch at 0.
		PublisherServer refusing = new PublisherServer(catalogue, "another token", null, null);
		refusing.start(0);
		// These URLs are static fields, so they keep these values until they are set back to the
		// main server below.
		Utilidades.connectTokenUrl = refusing.url() + "connectToken";
		Utilidades.appInstall = refusing.url() + "appInstall";
		start();
		Fixtures.idleUntil(() -> prefs().getInt("numLaunch", -1) == 0);
		assertEquals(0, prefs().getInt("numLaunch", -1));
		refusing.stop();
		Utilidades.connectTokenUrl = server.url() + "connectToken";
		Utilidades.appInstall = server.url() + "appInstall";
		start();
		// The stats call runs on ThreadPoolSingleton's pool, so the test waits until the pool has
		// nothing active or queued and the main looper is idle.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolSingleton.getInstance().pool;
		Fixtures.idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle());
		// A successful send raises numLaunch from 0 to 1.
		assertEquals(1, prefs().getInt("numLaunch", -1));
	}

	@Test
	public void rotationRelaysTheGrid() throws Exception {
		List<Runnable> held = hold(); // the catalogue arrives after the turn
		controller = Robolectric.buildActivity(MenuActivity.class).setup();
		menu = controller.get();
		// The turn to portrait happens before the held catalogue runs, so the grid must be laid
		// out at the new width.
		RuntimeEnvironment.setQualifiers("w768dp-h1024dp-port");
		controller.configurationChange();
		connect(held);
		// The first row of the TableLayout holds 2 cells in portrait.
		assertEquals(2, ((ViewGroup) ((ViewGroup) menu.findViewById(R.id.TableLayout)).getChildAt(0)).getChildCount());
		RuntimeEnvironment.setQualifiers("w1024dp-h768dp-land");
		controller.configurationChange();
		// configurationChange keeps the same instance, so the activity must handle the change
		// itself and lay out the grid again.
		assertEquals(menu, controller.get());
		// Back in landscape, the first row holds 3 cells.
		assertEquals(3, ((ViewGroup) ((ViewGroup) menu.findViewById(R.id.TableLayout)).getChildAt(0)).getChildCount());
	}

	/** A catalogue issue with all the images the stand-in advertises, covers at the size the grid expects. */
	static void issue(String name, String id, String version, String title, String lang) throws IOException {
		// catalogueIssue writes the base issue, and summary_page is then appended to its
		// properties file.
		File issue = Fixtures.catalogueIssue(catalogue, name, id, version, title, lang);
		Files.write(new File(issue, "issue.properties").toPath(), "summary_page=3\n".getBytes(),
				StandardOpenOption.APPEND);
		// Covers and previews are solid colours so near() can tell which file a view shows:
		// 0x3366CC for the covers and 0x66CC33 for the previews.
		Fixtures.png(new File(issue, "cover_thumb.png"), 1024, 768, 0x3366CC);
		Fixtures.png(new File(issue, "coverimage_thumb_vertical.png"), 768, 1024, 0x3366CC);
		for (int i = 1; i <= 3; i++)
			Fixtures.png(new File(issue, "urlpreview" + i + ".png"), 1024, 768, 0x66CC33);
	}

	/** An issue as a download leaves it: its folder, its flags and the reader's place in it. */
	static void downloaded(String name, int version) throws IOException {
		// The reader positions are keyed by the folder's absolute path, with a value of 1 and a
		// pages value of 2; assertDeleted requires both keys gone.
		File folder = new File(cache, name);
		Fixtures.article(folder, 1, 768, "");
		// An old subfolder that a successful update must remove.
		new File(folder, "old").mkdir();
		prefs().edit().putBoolean(name + ".zip", true).putInt(name + ".zip_Version", version)
				.putInt(folder.getAbsolutePath(), 1).putInt(folder.getAbsolutePath() + "pages", 2).commit();
	}

	/**
	 * Checks that the folder is gone, the flag is stored false, the version is stored as -1 and
	 * both reader keys are removed.
	 */
	static void assertDeleted(String name) {
		String path = new File(cache, name).getAbsolutePath();
		assertFalse(name, new File(path).exists());
		// A default of true makes this pass only when the flag is stored as false.
		assertFalse(name, prefs().getBoolean(name + ".zip", true));
		// A default of 0 makes this pass only when the version is stored as -1, not when the key
		// is missing.
		assertEquals(name, -1, prefs().getInt(name + ".zip_Version", 0));
		assertFalse(name, prefs().contains(path) || prefs().contains(path + "pages"));
	}

	static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE, and this is the same preferences file the activity reads and
		// writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences(MenuActivity.PREFS_NAME, 0);
	}

	/**
	 * Sets both network infos: Wi-Fi is always available and connected per wifi, while mobile is
	 * available and connected only when mobile is true.
	 */
	static void network(boolean wifi, boolean mobile) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi)); // Wi-Fi on, connected or not
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, mobile, mobile));
	}

	/** Starts the library as the launcher does, its background tasks held until {@link #connect}. */
	static void start() throws InterruptedException {
		// hold() must come before setup so the tasks started during creation are queued and not
		// run.
		List<Runnable> held = hold();
		controller = Robolectric.buildActivity(MenuActivity.class).setup();
		menu = controller.get();
		connect(held);
	}

	/**
	 * Redirects the executor of paused AsyncTasks to the returned list; each task waits there
	 * until connect runs it.
	 */
	static List<Runnable> hold() {
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/**
	 * Runs the held catalogue and stats tasks and builds the grid before any image reaches it (the
	 * image thread's posts wait on the main queue), as on a device, then waits for the images.
	 */
	static void connect(List<Runnable> held) throws InterruptedException {
		// The normal executor is restored first, so tasks started while the held ones run are
		// executed at once.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Posts from other threads enqueue under the main MessageQueue's monitor, so holding it
		// makes the image thread wait until the tasks have run and the looper has idled.
		synchronized (Looper.getMainLooper().getQueue()) {
			held.forEach(Runnable::run);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Polls until every catalogue issue has saved its third preview; OFFLINE issues have none
		// and are skipped.
		Fixtures.idleUntil(() -> menu.magazines.stream().allMatch(
				mag -> mag.getPreviewImage3Saved() != null || "OFFLINE".equals(mag.getSummary())));
	}

	/** A touch at the middle of the view, through the window as a finger gives it. */
	static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The location in the window plus half the size gives the centre, e.g. a 200 by 100 view
		// at (40, 60) is tapped at (140, 110).
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Dispatching from the decor view lets hit-testing pick the receiver, so a view lying on
		// top takes the touch first.
		View window = menu.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// An up 50 ms after the down keeps this a tap and not a long press.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(String text) {
		click(menu, text);
	}

	/**
	 * Clicks the first view with this exact text in the activity's window and asserts such a view
	 * exists.
	 */
	static void click(Activity activity, String text) {
		View view = find(activity, text);
		assertNotNull(text, view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void button(int which) {
		// Reaches only the most recent alert dialog, then idles so its listener's posted work
		// runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Option menus appear as an AlertDialog list, and each adapter item's toString is an entry
	 * title.
	 */
	static List<String> contextMenu() {
		Adapter items = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++)
			titles.add(items.getItem(i).toString());
		return titles;
	}

	/**
	 * Each call consumes one queued intent, so two calls read two different starts.
	 */
	static Bundle started() {
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(MainScrollActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getExtras();
	}

	static View find(String text) {
		return find(menu, text);
	}

	/** The first view showing the text, in the window (a grid's filler repeats the last title after it). */
	static View find(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches substrings without regard to case, so every hit is checked
		// again for the exact text.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found)
			if (((TextView) view).getText().toString().equals(text))
				return view;
		// Null when nothing matches, which the idleUntil conditions rely on.
		return null;
	}

	/**
	 * The title's parent is the cell, and the cell's third child wraps the cover image as its
	 * first child.
	 */
	static ImageView cover(String title) {
		ViewGroup cell = (ViewGroup) find(title).getParent();
		return (ImageView) ((ViewGroup) cell.getChildAt(2)).getChildAt(0);
	}

	/** A downloaded issue's cell hides its price. */
	static boolean shownDownloaded(String title) {
		// Only an alpha of exactly 0 counts; any partial fade reads as not downloaded.
		return ((ViewGroup) find(title).getParent()).getChildAt(0).getAlpha() == 0;
	}

	static boolean near(int rgb, View image) {
		// Adds the channel differences at pixel (1,1) and counts under 24 as near, e.g. 0x3366CC
		// against 0x3A66C4 gives 7 + 0 + 8 = 15.
		int pixel = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getPixel(1, 1);
		return Math.abs(Color.red(pixel) - Color.red(rgb)) + Math.abs(Color.green(pixel) - Color.green(rgb))
				+ Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 24;
	}

	/** A first start with no network and nothing cached: the catalogue fails. */
	private void startOffline() throws Exception {
		// The activity is built without hold, so its tasks run as usual and the test polls for the
		// toast that reports the failed catalogue.
		server.stop();
		network(false, false);
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		Fixtures.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	/**
	 * Depth-first, a parent's text before its children's texts.
	 */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	@Test
	public void coversDownloadedBeforeTheGridIsBuiltShowInIt() throws Exception {
		// Tasks are captured during setup, and the executor is then restored so the image thread
		// they start is not held.
		List<Runnable> held = hold();
		controller = Robolectric.buildActivity(MenuActivity.class).setup();
		menu = controller.get();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The catalogue task, its image thread started, waits on the preferences until the images are in.
		synchronized (ReflectionHelpers.getField(prefs(), "mLock")) {
			// A separate thread runs the held tasks so the test thread can keep polling; the lock
			// is released once summerPreview3.png exists.
			new Thread(() -> held.forEach(Runnable::run)).start();
			Fixtures.idleUntil(() -> new File(cache, "summerPreview3.png").exists());
		}
		// The grid is built only after the images are saved, and it must still pick up the cover
		// already in the cache.
		Fixtures.idleUntil(() -> find("SUMMER") != null);
		assertTrue(near(0x3366CC, cover("SPRING")));
	}

	@Test
	public void downloadWithoutAMobileRadioAlertsOffline() throws Exception {
		start();
		// With no mobile network info at all, as on a device without a mobile radio, Download
		// shows the same offline alert.
		network(false, false);
		shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		tap(cover("SPRING"));
		click("Download");
		assertEquals("You are not connected to internet, please check your connection", message());
	}

	@Test
	public void languagesAndPreferencesOpenAfterAFailedCatalogue() throws Exception {
		startOffline();
		click("Languages");
		// With no catalogue, the language list holds only All languages.
		assertEquals(Arrays.asList("All languages"), contextMenu());
		click("Preferences");
		// Delete all must work with nothing downloaded, and Delete issues must then pass an empty
		// magZips list.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // Delete all issues
		click("Preferences");
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // Delete issues
		assertEquals(Arrays.asList(), shadowOf(menu).getNextStartedActivity().getStringArrayListExtra("magZips"));
	}
}
