/*
 * Test helpers that write the on-disk layout the reader and library read: numbered article folders
 * with article.xml, image overlays, and catalogue issues with issue.properties and pngs. Others
 * open the reader or start a publisher server on a catalogue. The rest step Robolectric's main
 * looper: idleFrames in frame-sized steps while advancing scrollers by hand, idleUntil in steps
 * that also sleep in real time while background work completes.
 */
package com.calvevio.buttonview;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.calvevio.buttonview.Utils.Utilidades;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import publisher.PublisherServer;

/** Writes issue folders and catalogues as the app reads them, and starts the publisher stand-in on them. */
public class Fixtures {

	/**
	 * Token the publisher server is started with.
	 */
	public static final String TOKEN = "YOUR_API_TOKEN";

	/** Writes folder/<nnn>/article.xml: a 1024-wide article of the given height holding the overlays. */
	public static File article(File issue, int number, int height, String overlays) throws IOException {
		// Three-digit names such as 001 keep name order equal to number order, which the reader's
		// sort depends on, for up to 999 articles.
		File folder = new File(issue, String.format("%03d", number));
		write(new File(folder, "article.xml"), "<article><metadata><title>Article+" + number
				+ "</title><description>d</description><contentArticle>c</contentArticle></metadata>"
				+ "<content totalWidth=\"1024\" totalHeight=\"" + height
				+ "\" pagingEnabled=\"YES\" pageWidth=\"1024\" pageHeight=\"768\"/>" + overlays + "</article>");
		return folder;
	}

	/** An image overlay: <overlay type="image"> with its rectangle and url. */
	public static String image(int id, int parentId, int x, int y, int w, int h, String url) {
		return "<overlay type=\"image\" id=\"" + id + "\" parentId=\"" + parentId + "\"><rectangle x=\"" + x
				+ "\" y=\"" + y + "\" width=\"" + w + "\" height=\"" + h + "\"/><url>" + url + "</url></overlay>";
	}

	/** Writes a catalogue issue: an issue folder with issue.properties, a cover and two short articles. */
	public static File catalogueIssue(File catalogue, String name, String id, String version, String title,
			String lang) throws IOException {
		File issue = new File(catalogue, name);
		write(new File(issue, "issue.properties"), "id=" + id + "\nversion=" + version + "\ntitle=" + title
				+ "\nsummary=About " + title + "\nlang=" + lang + "\nsummary_page=0\n");
		png(new File(issue, "cover_thumb.png"), 64, 48, 0x3366CC);
		for (int n = 1; n <= 2; n++) {
			// Each article is a single 768-high page covered by one full-width image.
			File article = article(issue, n, 768, image(1, 0, 0, 0, 1024, 768, "page.png"));
			png(new File(article, "page.png"), 32, 24, 0xCC6633);
		}
		return issue;
	}

	/** Starts the reader on an issue folder as MenuActivity.openMag does, with its extras. */
	public static MainScrollActivity openReader(File issue, String issueId, int summaryPage) {
		// MainScrollActivity's onCreate reads only url, issueId and SummaryPage; magName and
		// magSummary are not read there.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainScrollActivity.class)
				.putExtra("url", issue.getPath()).putExtra("magName", "Issue").putExtra("magSummary", "About")
				.putExtra("issueId", issueId).putExtra("SummaryPage", summaryPage);
		// setup() takes the activity through create, start, resume and visible.
		return Robolectric.buildActivity(MainScrollActivity.class, intent).setup().get();
	}

	/**
	 * Moves the main looper's clock on a frame (16 ms) at a time, each frame advancing the reader's
	 * pager's and pages' scrollers as drawing does (Robolectric draws nothing, so smooth scrolls would
	 * stand still).
	 */
	public static void idleFrames(MainScrollActivity reader, long millis) {
		// The content view's first child is the reader's FrameLayout root, whose first child is
		// the pager.
		ViewGroup pager = (ViewGroup) ((ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0);
		// millis 1000 gives 63 steps, t = 0, 16, …, 992.
		for (long t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// computeScroll pulls each Scroller's next position, which drawing would normally do.
			pager.computeScroll();
			for (int i = 0; i < pager.getChildCount(); i++)
				pager.getChildAt(i).computeScroll();
		}
	}

	/** Starts the publisher stand-in on the catalogue and points the app at it. */
	public static PublisherServer publisher(File catalogue) throws IOException {
		PublisherServer server = new PublisherServer(catalogue, TOKEN, null, null);
		server.start(0);
		// The app's endpoints are pointed at the server's url, so its requests go there.
		Utilidades.apiURL = server.url();
		Utilidades.connectTokenUrl = server.url() + "connectToken";
		Utilidades.appInstall = server.url() + "appInstall";
		return server;
	}

	public static void png(File file, int w, int h, int rgb) throws IOException {
		// Creates any missing parent folders first.
		file.getParentFile().mkdirs();
		// TYPE_INT_RGB has no alpha, so the pixels read back as opaque.
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		ImageIO.write(image, "png", file);
	}

	public static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Runs the main looper, its clock 20 ms on at each step, while background tasks finish, until
	 * the condition holds.
	 */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 1500 steps of 20 ms, about 30 s of looper time plus 30 s of real sleep; the
		// condition is checked before each step, so one already true costs no step.
		for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// The real sleep gives background threads time to run; the looper clock alone does not
			// move them.
			Thread.sleep(20);
		}
		// A final idle runs whatever the last step posted, even when the loop ran out of steps.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
