/*
 * Holds app-wide settings as static fields: API endpoints, branding colours and text, logo size
 * and a reference layout size. Static helpers report the current time, the device model, the OS
 * version, the language and the API level. The stats XML builder and other callers use these
 * values.
 */
package com.calvevio.buttonview.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utilidades {

	public final static String TOKEN = "YOUR_API_TOKEN"; 

	public static final String magName = "Demo Magazine";

	public static final Boolean isViewer = false;

	public static final Boolean isSingle = false;

	public static int backgroundColor = Color.WHITE;
	public static int topColor = Color.rgb(244, 244, 244);
	public static int textColor = Color.rgb(120, 123, 123);
	public static int textMenuColor = Color.rgb(120, 123, 123);
	
	/**
	 * An alpha of 200 out of 255 gives a mostly opaque dark grey.
	 */
	public static int backgroundColorTransparent = Color.argb(200, 43, 43, 43);
	
	public static Point logoFrame = new Point(166, 40);
	
	public static String logoText = "Demo Magazine";

	public static String apiURL = "https://publisher.example/api/app/";

	public static String appInstall = "https://publisher.example/api/app/appInstall";

	public static String connectTokenUrl = "https://publisher.example/api/app/connectToken";

	public static String addStatsUrl = "https://publisher.example/api/app/addStats";

	/**
	 * Reference layout size of 1024 by 768, height first.
	 */
	public static float layoutResolutionHeight = 768.0f;

	public static float layoutResolutionWidth = 1024.0f;

	public static String getTime() {
		// Year/month/day, an underscore, then 24-hour time, in the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
		return sdf.format(new Date());
	}

	public static String getSeconds() {
		// Only the seconds field of the current time, as two digits from 00 to 59.
		SimpleDateFormat sdf = new SimpleDateFormat("ss");
		return sdf.format(new Date());
	}

	public static String getModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getAppVersion() {
		return null;
	}

	public static int getAPIVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	public static int convertDipToPixels(float dips, Context context) {
		float px = dips * (context.getResources().getDisplayMetrics().density);
		// Adding 0.5 before the int cast rounds to nearest for non-negative input: 11 dp at
		// density 1.5 is 16.5, which becomes 17 px.
		return (int) (px + 0.5f);
	}
	public static int getTopBarHeight(Context context){
		// The top bar is fixed at 60 dp, for example 120 px at density 2.
		return convertDipToPixels(60.0f, context);
	}
}
