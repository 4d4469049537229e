package com.calvevio.buttonview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.buttonpublish.revistafosbury.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import publisher.PublisherServer;

/**
 * Starts the app as a user does, in Robolectric on a 1024x768 tablet: the publisher stand-in on
 * the sample catalogue (stubs/publisher/catalogue), then the launcher, MenuActivity. It prints the
 * titles the library shows and saves a screenshot as target/library.png.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		PublisherServer server = Fixtures.publisher(new File("stubs/publisher/catalogue"));
		System.out.println("Publisher stand-in: " + server.url());

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		Fixtures.idleUntil(() -> menu.findViewById(R.id.TableLayout) != null
				&& menu.magazines != null && !menu.magazines.isEmpty()
				&& MenuActivityTest.texts(menu.findViewById(R.id.mainLayout)).size() > 2);
		List<String> shown = MenuActivityTest.texts(menu.findViewById(R.id.mainLayout));
		System.out.println("The library shows: " + shown);
		screenshot(menu.getWindow().getDecorView(), "target/library.png");
		server.stop();
	}

	static void screenshot(View view, String file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + new File(file).getAbsolutePath());
	}
}
