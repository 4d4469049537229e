package com.calvevio.buttonview;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.buttonpublish.revistafosbury.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import publisher.PublisherServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class MenuActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private PublisherServer server;

	@Before
	public void setUp() throws Exception {
		File catalogue = tmp.newFolder("catalogue");
		Fixtures.catalogueIssue(catalogue, "spring", "1", "1", "Spring", "en");
		Fixtures.catalogueIssue(catalogue, "summer", "2", "1", "Summer", "es");
		server = Fixtures.publisher(catalogue);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startShowsTheCatalogueInTheGrid() throws Exception {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		Fixtures.idleUntil(() -> menu.findViewById(R.id.TableLayout) != null
				&& texts(menu.findViewById(R.id.mainLayout)).contains("SUMMER"));
		List<String> shown = texts(menu.findViewById(R.id.mainLayout));
		assertTrue(shown.toString(), shown.contains("SPRING"));
		assertTrue(shown.toString(), shown.contains("SUMMER"));
		assertTrue(shown.toString(), shown.contains("FREE"));
		assertTrue(shown.toString(), shown.contains("Preferences"));
		assertTrue(new File(menu.getExternalCacheDir(), "Issues.xml").exists());
	}

	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
