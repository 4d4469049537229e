/*
 * Turns the latitude and longitude extras into a geo: URI, hands it to whatever app views it, and
 * finishes at once without showing anything itself.
 */
package com.calvevio.buttonview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shows the point of a map overlay. No map library is bundled, so the point is handed to the
 * system's map viewer as a geo: URI.
 */
public class MapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		double latitude = b.getDouble("latitude");
		double longitude = b.getDouble("longitude");
		Uri point = Uri.parse("geo:" + latitude + "," + longitude);
		// With no app for geo: URIs the throw is caught, and nothing is shown.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, point));
		} catch (Exception e) {
		}
		finish();
	}
}
