/*
 * Runs the issue-catalog screen. It shows a splash, then loads the issue list over HTTP on a
 * background task, merges it with issue folders and archives found on storage, and lays the covers
 * out in a table grid. In single-issue builds it instead unpacks a bundled archive and opens it
 * directly. Tapping a cover either opens the reader, unpacks a local archive, or shows a preview
 * panel from which DownloadFile and then UnzipMag fetch and install the issue. State lives in
 * activity fields (the magazines list and per-index cover and preview views) and in
 * SharedPreferences keys named after each zip, which record installed issues and their versions.
 */
package com.calvevio.buttonview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.buttonpublish.revistafosbury.R;
import com.calvevio.buttonview.Parser.CheckAppInstallConnection;
import com.calvevio.buttonview.Parser.MagazineXMLParser;
import com.calvevio.buttonview.Parser.RequestSessionIDParser;
import com.calvevio.buttonview.Utils.ThreadPoolSingleton;
import com.calvevio.buttonview.Utils.Utilidades;
import com.calvevio.buttonview.Utils.WebViewNavigator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class MenuActivity extends Activity {

	/**
	 * Holds the most recently started download task. The progress dialog's Cancel button cancels
	 * whatever task this field points to at that moment.
	 */
	DownloadFile downloadFile;
	/**
	 * Name of the single preferences file. It stores the launch count, saved version code, login
	 * flag and credentials, and one installed flag plus one version number per zip name.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Grid index of the issue whose download was last requested through
	 * checkConnectionAndDownload.
	 */
	private int _downloadingMagNum;
	/**
	 * Working list that drives the grid. A magazine's position in it is the index used by the
	 * cover, spinner and preview lists and by every click handler.
	 */
	public List<MagazineXML> magazines = null;
	/**
	 * Unfiltered snapshot taken after each Connection finishes. filterMagazines rebuilds magazines
	 * from it, so language filters never stack on top of each other.
	 */
	public List<MagazineXML> magazinesCopy = null;
	int descargado = 0;
	/**
	 * Every cover click handler returns at once while this is true. The download task resets it to
	 * false when it finishes or is cancelled.
	 */
	Boolean downloading = false;
	private String _user, _pass;
	/**
	 * Lets connect re-run itself at most once with the credentials stored at login; it is cleared
	 * on that first pass.
	 */
	private boolean _entry = true;
	/**
	 * Set by isConnected. True means a download starts straight away; false means the user is
	 * first asked to confirm a mobile-data download.
	 */
	private boolean _hasWIFI = false;
	/**
	 * Storage is scanned for local issues only on the first connect. After that, later reloads
	 * (login, logout) keep whatever the list already holds.
	 */
	private boolean _checkLocalMags = true;
	private RelativeLayout main;
	private ScrollView mainScroll;
	private List<String> languages = new ArrayList<String>();
	private TextView languageTextView;
	/**
	 * loadLayout is the splash shown during startup. loadingBackground is the full-screen overlay
	 * that openMag reveals while the reader starts.
	 */
	private AbsoluteLayout loadLayout, loadingBackground;
	private ImageView loadImage, loading;
	private Boolean isTablet;
	final Handler handler = new Handler();
	/**
	 * These lists are indexed like magazines. Background download threads reach the views through
	 * them via runOnUiThread, so each index must stay aligned with the magazine list.
	 */
	private List<ImageView> coversList;
	private List<ProgressBar> coverLoadersList;
	private List<List<ImageView>> previewImagesList;
	/**
	 * Set by the top-bar button just before it opens the shared context menu. onCreateContextMenu
	 * reads it to decide which items to build.
	 */
	private String optionContextMenu;
	private int actualOrientation;
	private Point _screenSize;
	private Handler mHandler = new Handler();
	/**
	 * Vertical scroll position of the grid. It is saved before a preview panel opens and restored
	 * after each rebuild.
	 */
	public int actualScrollY = 0;
	/**
	 * An empty string means no language filter. Any other value must equal a magazine's language
	 * exactly for that magazine to be kept.
	 */
	private String languageSelected = "";
	/**
	 * Allows the install-stats report one retry: it is set after the first failed reply and
	 * cleared on success.
	 */
	private Boolean repeatConnect = false;

	/**
	 * Counts launches, builds and centres the splash, and then either starts the catalog download
	 * or, in single-issue builds, extracts and opens the bundled issue after a short delay.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		coversList = new ArrayList<ImageView>();
		coverLoadersList = new ArrayList<ProgressBar>();
		previewImagesList = new ArrayList<List<ImageView>>();

		// Check number of starts
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The launch counter is saved before any other work. Only a count of 0 triggers the
		// install report, and only in non-viewer builds. setStats2Server puts the count back to 0
		// after repeated failures, so the report is attempted again on the next start.
		int launchCount = settings.getInt("numLaunch", 0);

		if (launchCount == 0 && !Utilidades.isViewer)
			sendStatsAppInstall();

		// Increase the number of starts
		launchCount++;
		editor.putInt("numLaunch", launchCount).commit();

		// Viewer builds make sure the shared app folder exists on external storage. connect scans
		// this folder for extra local issues.
		if (Utilidades.isViewer) {
			// Checks if the app folder exists in External Storage.
			String buttonViewPath = Environment.getExternalStorageDirectory()
					+ "/Quarterly";
			File buttonViewFile = new File(buttonViewPath);
			// If dont exists create it
			if (!buttonViewFile.exists())
				buttonViewFile.mkdir();
		}
		// Check actual orientation.
		actualOrientation = this.getResources().getConfiguration().orientation;
		_screenSize = new Point();
		_screenSize = getSizeScreen();
		isTablet = isTablet();
		setInitUser();
		try {
			loadLayout = new AbsoluteLayout(this);
			loadLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(_screenSize.x,
					_screenSize.y, 0, 0));
			if (Utilidades.isViewer)
				loadLayout.setBackgroundResource(R.drawable.splashgradient);
			else
				loadLayout.setBackgroundColor(Color.BLACK);
			loadImage = new ImageView(this);
			// Value 2 is the landscape configuration. The splash is scaled down to fit the screen
			// width but never up. Example: a 2048 px wide image on a 1280 px screen gives scale
			// 0.625, width 1280 and x = 0. A 1024 px image gives 1.25, clamped to 1, so x = 640 -
			// 512 = 128.
			if (this.getResources().getConfiguration().orientation == 2) {
				loadImage.setImageResource(R.drawable.splashlandscape);
				float imageWidth = loadImage.getDrawable()
						.getIntrinsicWidth();
				float imageHeight = loadImage.getDrawable()
						.getIntrinsicHeight();
				float scale = _screenSize.x / imageWidth;
				if (scale >= 1)
					scale = 1;
				imageWidth = imageWidth * scale;
				imageHeight = imageHeight * scale;
				loadImage.setX(_screenSize.x / 2.0F - imageWidth / 2);
				// The splash is centred vertically only in viewer builds; other builds pin it to
				// the top edge.
				float imageY = 0;
				if (Utilidades.isViewer)
					imageY = _screenSize.y / 2.0F - imageHeight / 2;
				loadImage.setY(imageY);
			} else if (this.getResources().getConfiguration().orientation == 1) {
				loadImage.setImageResource(R.drawable.splashportrait);
				float imageHeight = loadImage.getDrawable()
						.getIntrinsicHeight();
				float imageWidth = loadImage.getDrawable().getIntrinsicWidth();
				loadImage.setY(_screenSize.y / 2.0F - imageHeight / 2);
				float imageX = 0;
				if (Utilidades.isViewer)
					imageX = _screenSize.x / 2.0F - imageWidth / 2;
				loadImage.setX(imageX);
			}
			loadLayout.addView(loadImage);
			// Single-issue builds add a spinner to the splash, because the issue extraction that
			// follows can take a while.
			if (Utilidades.isSingle) {
				ProgressBar loaderSplash = new ProgressBar(
						getApplicationContext());
				loaderSplash
						.setX(_screenSize.x / 2 - loaderSplash.getMeasuredWidth()
								/ 2);
				loaderSplash.setY(_screenSize.y / 2
						- loaderSplash.getMeasuredHeight() / 2);
				loadLayout.addView(loaderSplash);
			}

			// The splash replaces the menu layout set earlier. refreshMagazines later sets that
			// layout again and rebuilds every view.
			setContentView(loadLayout);
			// The catalog task is started before the connectivity check. The offline alert only
			// informs the user: the task still runs, and connect still falls back to local issues
			// when the request fails.
			if (!Utilidades.isSingle) {
				Connection connection = new Connection();
				connection.executeOnExecutor(
						ThreadPoolSingleton.getInstance().pool, (Object[]) null);
				if (!isConnected(MenuActivity.this)) {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							MenuActivity.this, R.style.dialog_light);
					alert.setTitle("Folio Alert");
					alert.setMessage("No internet connection detected");
					alert.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
								}
							});

					alert.show();

				}
			} else {
				// Comparing the installed version code with the last saved one decides whether a
				// previously extracted issue must be replaced after an app update.
				int versionCode = getPackageManager()
						.getPackageInfo(getPackageName(), 0).versionCode;
				int versionCodeSaved = settings.getInt("versionCode", -1);

				Timer timing = new Timer();
				// Runs after 500 ms on the Timer's own background thread, not the UI thread, so
				// the splash gets drawn before the extraction starts.
				timing.schedule(new TimerTask() {
					@Override
					public void run() {
						String magUrl = MenuActivity.this.getCacheDir()
								.getAbsolutePath();
						dirChecker(magUrl);

						MagazineXML singleIssue = new MagazineXML();
						singleIssue.setMagazineID("1");
						singleIssue.setVersion("1");
						// The single issue is described in code rather than by the catalog, with a
						// summary page of 2. It is placed at index 0 because openMag is called
						// with that index.
						singleIssue.setLanguage("Espa\u221a\u00b1ol");
						singleIssue.setSummaryPage(2);
						singleIssue.setTitle("Quarterly");
						singleIssue.setUrl(magUrl + "/singleissue");

						File pub = new File(magUrl + "/singleissue");
						// Extraction runs when the folder is missing or the app version went up.
						// On an upgrade the old copy is deleted first, so no stale pages survive.
						if (!pub.exists() || versionCode > versionCodeSaved) {
							if (pub.exists() && versionCode > versionCodeSaved)
								DeleteRecursive(pub);

							AssetManager assets = MenuActivity.this.getAssets();
							InputStream is;
							try {
								// The bundled asset archive is tried first and is unpacked into
								// the cache root, so it must carry its own top-level folder. If
								// the asset can't be opened, the expansion archive
								// main.<versionCode>.<package>.zip under Android/obb is unpacked
								// into the singleissue folder instead.
								try {
									is = assets.open("singleissue.zip");
									loadzip(magUrl, is);
								} catch (Exception e) {
									String expansionFile = Environment
											.getExternalStorageDirectory()
											.getAbsolutePath()
											+ "/Android/obb/main."
											+ versionCode
											+ "."
											+ getApplicationContext()
													.getPackageName() + ".zip";
									File file = new File(expansionFile);
									is = new FileInputStream(file);
									loadzip(magUrl + "/singleissue", is);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							// The version code is stored after the attempt even if extraction
							// threw an IOException. Extraction then runs again only after the next
							// version increase or if the folder is missing.
							editor.putInt("versionCode", versionCode).commit();
						}
						// The single issue becomes the whole list. getSingleIssuePath then picks
						// the folder the reader should open.
						magazines = new ArrayList<MagazineXML>();
						magazines.add(singleIssue);
						String singleIssueUrl = getSingleIssuePath(magUrl
								+ "/singleissue");
						openMag(singleIssueUrl, 0);
					}
				}, 500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the folder that holds the issue pages. Folders whose names contain MACOS are skipped.
	 * A folder whose name contains 001 means the pages sit directly under url. Otherwise the last
	 * remaining folder name is appended. Example: singleissue holding __MACOSX and MyIssue returns
	 * singleissue/MyIssue.
	 */
	private String getSingleIssuePath(String url) {
		File folder = new File(url);
		Boolean isExpansionAPK = true;
		String magName = null;
		for (final File fileEntry : folder.listFiles()) {
			if (fileEntry.isDirectory())
				if (fileEntry.getName().contains("MACOS"))
					continue;
				else if (fileEntry.getName().contains("001"))
					isExpansionAPK = false;
				else
					magName = fileEntry.getName();
		}

		if (isExpansionAPK)
			return url + "/" + magName;
		else
			return url;
	}

	/**
	 * Streams every archive entry into folder using a 1 KB buffer. File targets are passed through
	 * resolveZipEntry, so an entry that resolves outside folder aborts the whole extraction with
	 * an IOException. Parent directories are created for each file, so archives without directory
	 * entries still unpack.
	 */
	private void loadzip(String folder, InputStream inputStream)
			throws IOException {
		ZipEntry ze;

		int size;
		byte[] buffer = new byte[1024];

		ZipInputStream zipIs = new ZipInputStream(inputStream);

		while ((ze = zipIs.getNextEntry()) != null) {
			if (ze.isDirectory()) {
				dirChecker(ze.getName());
			} else {
				File f = resolveZipEntry(folder, folder + "/" + ze.getName());
				File f1 = new File(f.getParent());
				f1.mkdirs();

				FileOutputStream fout = new FileOutputStream(f);

				// read returns -1 at the end of the current entry, which ends this inner loop.
				// getNextEntry then moves to the next entry.
				while ((size = zipIs.read(buffer)) > 0) {
					fout.write(buffer, 0, size);
				}

				zipIs.closeEntry();

				fout.close();
			}

		}
		zipIs.close();
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
	 * The separator is appended so that a base of /data/a does not accept /data/ab/x. Example:
	 * base /cache with entry /cache/../x resolves to /x and is rejected.
	 */
	private static File resolveZipEntry(String baseDir, String entryPath)
			throws IOException {
		String basePath = new File(baseDir).getCanonicalPath();
		File target = new File(entryPath);
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath)
				&& !targetPath.startsWith(basePath + File.separator))
			throw new IOException("Zip entry outside target folder: "
					+ entryPath);
		return target;
	}

	/**
	 * Creates the directory and any missing parents when it does not already exist as a directory.
	 */
	private void dirChecker(String dir) {
		File f = new File(dir);
		if (!f.isDirectory())
			f.mkdirs();
		else
			f.mkdir();
	}

	/**
	 * Orientation changes are handled here instead of by recreating the activity. The grid is
	 * rebuilt so that addMenu can switch between 2 and 3 columns.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == 2) {
			actualOrientation = Configuration.ORIENTATION_LANDSCAPE;
			refreshMagazines(null);
		} else if (newConfig.orientation == 1) {
			actualOrientation = Configuration.ORIENTATION_PORTRAIT;
			refreshMagazines(null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu;
		// this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_menu, menu);
		return true;

	}

	/**
	 * Hides the loading overlay that openMag showed before the reader started. The DeleteScreen
	 * flag triggers one rebuild and is then cleared, so later resumes skip the rebuild.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (loading != null) {
			loading.setAlpha(0);
			loadingBackground.setAlpha(0);
		}
		SharedPreferences settings2 = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		Boolean comeFromDeleteScreen = settings2.getBoolean("DeleteScreen",
				false);
		if (comeFromDeleteScreen) {
			refreshMagazines(null);
			SharedPreferences.Editor editor = settings2.edit();
			editor.putBoolean("DeleteScreen", false);
			editor.commit();
		}
	}

	/**
	 * Restores the built-in default account. Viewer builds fetch the public catalog with it, and
	 * logout calls this before reloading.
	 */
	private void setInitUser() {
		_user = "init@publisher.example";
		_pass = "YOUR_INIT_PASSWORD";
	}

	/**
	 * Checks Wi-Fi first and falls back to mobile data. The result is the connected state of the
	 * last network queried, so mobile data that is available but not connected returns false.
	 * _hasWIFI is true only when Wi-Fi itself is connected.
	 */
	private boolean isConnected(Context context) {
		NetworkInfo info = null;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info.isConnected()) {
				_hasWIFI = true;
			} else {
				info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (info != null && info.isAvailable())
					_hasWIFI = false;
			}
		}
		return info != null ? info.isConnected() : false;
	}

	/**
	 * Rebuilds the whole screen from the XML layout. The steps must run in this order: re-measure
	 * the screen, add the top bar, add the hidden loading overlay (which needs main), filter the
	 * list, then fill the table. Every change to the list or to installed state goes through this
	 * method, and it must run on the UI thread.
	 */
	public void refreshMagazines(Object tmp) {
		setContentView(R.layout.activity_menu);
		_screenSize = getSizeScreen();
		isTablet = isTablet();
		main = (RelativeLayout) findViewById(R.id.mainLayout);
		main.setBackgroundResource(R.drawable.backgroundrepeat);
		main.addView(getTopBar());
		mainScroll = (ScrollView) findViewById(R.id.mainScrollView);
		TableLayout table = (TableLayout) findViewById(R.id.TableLayout);
		table.setShrinkAllColumns(true);
		table.setStretchAllColumns(true);
		// On phones the table gets fixed pixel margins of 10 on each side and 20 at the bottom;
		// tablets keep the layout's own margins.
		if (!isTablet) {
			FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) table
					.getLayoutParams();
			frameParams.setMargins(10, 0, 10, 20);
		}
		initLoadingScreen();
		Boolean banner = false;
		filterMagazines();

		this.addMenu(table, banner);
		// Posting the scroll defers it until after the new views have been laid out. An immediate
		// scrollTo would be clamped against an empty scroll view.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mainScroll.scrollTo(0, actualScrollY);
			}
		}, 1);
	}

	/**
	 * Builds a centred loading image on a full-screen background, both fully transparent. openMag
	 * makes them visible and onResume hides them again. It relies on main already being assigned.
	 */
	private void initLoadingScreen() {
		loading = new ImageView(this);
		loading.setImageResource(R.drawable.loading);
		loadingBackground = new AbsoluteLayout(this);
		loadingBackground.setLayoutParams(new AbsoluteLayout.LayoutParams(_screenSize.x,
				_screenSize.y, 0, 0));
		loadingBackground.setBackgroundResource(R.drawable.backgroundrepeat);
		loading.setX(_screenSize.x / 2 - loading.getDrawable()
				.getIntrinsicWidth() / 2);
		loading.setY(_screenSize.y / 2 - loading.getDrawable()
				.getIntrinsicHeight() / 2);
		loading.setAlpha(0);
		loadingBackground.setAlpha(0);
		loadingBackground.addView(loading);
		main.addView(loadingBackground);
	}

	/**
	 * Starts again from magazinesCopy on every call, so switching languages never narrows an
	 * already-filtered list. When the copy is null, as in single-issue builds, magazines is left
	 * untouched.
	 */
	private void filterMagazines() {
		if (magazinesCopy == null)
			return;
		magazines = null;
		magazines = new ArrayList<MagazineXML>(magazinesCopy);
		String languageSelected = this.languageSelected;
		try {
			// The empty selection, set by the All languages item, keeps every issue.
			if (languageSelected == "")
				return;
			for (Iterator<MagazineXML> it = magazines.iterator(); it.hasNext();)
				if (!this.languageSelected.equals(it.next().getLanguage()))
					it.remove();
		} catch (Exception e) {
		}
	}

	/**
	 * Lays out one cell per magazine, with 2 columns in portrait and 3 in landscape. The count is
	 * rounded up to fill the last row, and the extra filler cells are drawn invisible. Example: 5
	 * issues in landscape become 6 cells in rows starting at 0 and 3, and cell 5 is a filler. In
	 * portrait, 5 becomes 6 cells in three rows.
	 */
	private void addMenu(TableLayout table, Boolean banner) {
		int aux, columns, magazinesSize, originalMagsSize;
		Boolean inflateTable;
		if (magazines != null) {
			TableRow row = null;
			magazinesSize = magazines.size();
			originalMagsSize = magazinesSize;
			inflateTable = false;
			aux = 0;
			columns = 3;
			if (actualOrientation == Configuration.ORIENTATION_PORTRAIT) {
				columns = 2;
				if (magazinesSize % 2 != 0)
					magazinesSize++;
			} else {
				if (magazinesSize % 3 == 1)
					magazinesSize += 2;
				else if (magazinesSize % 3 == 2)
					magazinesSize++;
			}

			for (int i = aux; i < magazinesSize; i++) {

				// A new row starts at the first cell and at every multiple of the column count;
				// since aux starts at 0, the first test only repeats the second.
				if (i == aux || i % columns == 0) {
					// if added a new row
					row = new TableRow(this);
					row.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));

					// Añadir la nueva fila
					table.addView(row);
				}
				LinearLayout cell = new LinearLayout(this);
				cell.setOrientation(LinearLayout.VERTICAL);
				int paddingDips = Utilidades.convertDipToPixels(20, this);
				cell.setPadding(paddingDips, 0, paddingDips, 0);

				row.addView(cell);
				// Indices at or past the real magazine count are fillers. addMag2Menu draws them
				// transparent and gives them no click action.
				if (i > originalMagsSize - 1)
					inflateTable = true;
				else
					inflateTable = false;
				aux = i;
				addMag2Menu(aux, cell, originalMagsSize, inflateTable);
			}
		} else { // Sin revistas: mostrar un mensaje de error

			// A null list (no catalog and no local scan result) shows a toast instead of a grid.
			CharSequence text = "No hay magazines a mostrar";
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(this, text, duration);
			toast.show();
		}
	}

	/**
	 * Adds a centred full-width row holding the banner for the given orientation. Tapping it opens
	 * url in the in-app browser overlay.
	 */
	private void addBannerRow(TableLayout table, int orientation,
			final String url) {
		// Creando la nueva fila
		TableRow tr = new TableRow(this);
		tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tr.setGravity(Gravity.CENTER);

		table.addView(tr);
		ImageView image = new ImageView(this);

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			try {
				image.setImageResource(R.drawable.bannerlandscape);
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						getWebViewer(url);
					}
				});
			} catch (Exception e) {
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			try {
				image.setImageResource(R.drawable.bannerportrait);
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						getWebViewer(url);
					}
				});
			} catch (Exception e) {
			}
		}

		// Añadir el banner a la nueva fila
		tr.addView(image);
	}

	/**
	 * Builds one grid cell: price label, title, cover with a spinner, and a hidden progress label.
	 * It then chooses the tap action: open an installed issue, unpack a local archive, or show the
	 * download preview. i is the grid position and aux the magazine index; they differ only for
	 * filler cells, which borrow the last magazine's data.
	 */
	private void addMag2Menu(int i, LinearLayout cell, int originalMagsSize,
			Boolean inflateTable) {
		String urlCover, nameMag;
		Boolean isDebug = true;
		int aux = i;
		SharedPreferences settings2 = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		Boolean downloaded = false;

		if (!inflateTable)
			isDebug = magazines.get(aux).getIsDebug();
		else
			aux = magazines.size() - 1;
		try {
			// Local issues in viewer builds count as installed when their unpacked folder exists
			// in the app folder, or failing that at their own path. All other issues rely on the
			// per-zip preference flag written by the download and unzip tasks.
			if (isDebug != null && isDebug && Utilidades.isViewer) {

				// removeExtention is applied twice so that a global archive name like
				// Issue.zip.zip becomes Issue.zip and then Issue.
				String zipRemovedExtension = removeExtention(magazines.get(aux)
						.getZip());
				zipRemovedExtension = Environment.getExternalStorageDirectory()
						+ "/Quarterly/" + removeExtention(zipRemovedExtension);
				File f = new File(zipRemovedExtension);
				if (f.exists()) {
					downloaded = f.exists();
				} else {
					String folder = magazines.get(aux).getUrl();
					if (new File(folder).exists())
						downloaded = true;
					else
						downloaded = false;
				}

			} else
				downloaded = settings2.getBoolean(magazines.get(aux).getZip(),
						false);
		} catch (Exception e) {
		}

		Typeface typeFaceBold = Typeface.createFromAsset(getAssets(),
				"fonts/ReplicaBold.otf");

		TextView price = new TextView(this);
		price.setTypeface(typeFaceBold);
		price.setText("FREE");
		price.setTextColor(Utilidades.textColor);

		Typeface typeFaceRegular = Typeface.createFromAsset(getAssets(),
				"fonts/ReplicaRegular.otf");

		TextView title = new TextView(this);
		title.setTypeface(typeFaceRegular);
		try {
			title.setText(magazines.get(aux).getTitle().toUpperCase());
		} catch (Exception e) {
			title.setText("NO TITLE");
		}
		title.setPadding(0, Utilidades.convertDipToPixels(4, this), 0,
				Utilidades.convertDipToPixels(10, this));
		title.setTextColor(Utilidades.textColor);

		// Phones use smaller 11sp labels and a one-line title so that two columns fit across.
		if (!isTablet) {
			price.setTextSize(11);
			title.setTextSize(11);
			title.setMaxLines(1);
		}

		RelativeLayout miniLayout = new RelativeLayout(this);

		ImageView mini = new ImageView(this);
		// Views are inserted at position i, so index i holds the view built most recently for that
		// magazine. downloadImage2Cache and the placeholder fallback rely on this to find the
		// cover and spinner.
		coversList.add(i, mini);
		miniLayout.addView(mini);

		final ProgressBar loaderMini = new ProgressBar(this);
		coverLoadersList.add(i, loaderMini);
		miniLayout.addView(loaderMini);
		try {

			// Load the cover image
			nameMag = removeExtention(magazines.get(aux).getTitle()) + ".png";

			File folder = new File(this.getExternalCacheDir() + "/" + nameMag);

			urlCover = magazines.get(aux).getCover_thumb_saved();
			String verticalCover = magazines.get(aux)
					.getCover_thumb_vertical_saved();
			// Prefers the landscape thumbnail path and falls back to the vertical one. An empty
			// path makes the File check below fail, so the placeholder logic decides what is
			// shown.
			if (urlCover == null) {
				if (verticalCover != null)
					urlCover = verticalCover;
				else
					urlCover = "";
			}
			File f = new File(urlCover);

			// Version 9999 marks issues found on storage by getLocalMagazines. With no cover file,
			// they get a placeholder scaled to 1024x768 in landscape or 768x1024 in portrait.
			if (magazines.get(aux).getVersion().equals("9999")
					&& !f.exists()
					&& !folder.exists()) {
				Bitmap bitmapOrg;
				if (actualOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					bitmapOrg = BitmapFactory.decodeResource(getResources(),
							R.drawable.noimagefull);
					bitmapOrg = Bitmap.createScaledBitmap(bitmapOrg, 1024,
							768, false);
				} else {
					bitmapOrg = BitmapFactory.decodeResource(getResources(),
							R.drawable.noimagefullportrait);
					bitmapOrg = Bitmap.createScaledBitmap(bitmapOrg, 768,
							1024, false);
				}
				mini.setImageBitmap(bitmapOrg);
				loaderMini.setVisibility(View.INVISIBLE);
			} else {
				Bitmap myBitmap = null;
				File verticalFolder = null;
				if(verticalCover != null){
					verticalFolder = new File(magazines.get(aux).getCover_thumb_vertical_saved());
				}

				// In portrait the vertical thumbnail is used whenever that file exists; otherwise
				// the landscape thumbnail is decoded.
				if (f.exists()) {
					if (actualOrientation == Configuration.ORIENTATION_PORTRAIT && verticalFolder != null && verticalFolder.exists())
						myBitmap = BitmapFactory.decodeFile(magazines
								.get(aux).getCover_thumb_vertical_saved());
					else
						myBitmap = BitmapFactory.decodeFile(magazines
								.get(aux).getCover_thumb_saved());
				} else if (folder.exists()){
					if (actualOrientation == Configuration.ORIENTATION_PORTRAIT && verticalFolder != null && verticalFolder.exists())
						myBitmap = BitmapFactory.decodeFile(magazines
								.get(aux).getCover_thumb_vertical_saved());
					else
						myBitmap = BitmapFactory.decodeFile(magazines
								.get(aux).getCover_thumb_saved());
				}
				else if (verticalFolder.exists()){
					myBitmap = BitmapFactory.decodeFile(magazines
							.get(aux).getCover_thumb_vertical_saved());
				}


				// Sizing rules: a bitmap 1024 wide shown in portrait becomes 768x576, keeping its
				// 4:3 ratio. Any other bitmap with a 1024 side keeps its size. Everything else is
				// forced to 1024x768. Example: an 800x600 cover becomes 1024x768.
				if (myBitmap.getWidth() == 1024
						|| myBitmap.getHeight() == 1024) {
					if (myBitmap.getWidth() == 1024
							&& actualOrientation == Configuration.ORIENTATION_PORTRAIT)
						myBitmap = Bitmap.createScaledBitmap(myBitmap,
								768, 576, false);
					else
						myBitmap = Bitmap.createScaledBitmap(myBitmap,
								myBitmap.getWidth(), myBitmap.getHeight(),
								false);
				} else
					myBitmap = Bitmap.createScaledBitmap(myBitmap, 1024,
							768, false);
				mini.setImageBitmap(myBitmap);
				loaderMini.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),
					R.drawable.noimagefull);
			bitmapOrg = Bitmap.createScaledBitmap(bitmapOrg, 1024, 768, false);
			mini.setImageBitmap(bitmapOrg);
			loaderMini.setVisibility(View.VISIBLE);
		}
		mini.setAdjustViewBounds(true);

		TextView progress = new TextView(this);
		progress.setTypeface(typeFaceRegular);
		progress.setText("0/100 MB");
		progress.setTextColor(Utilidades.textColor);
		progress.setAlpha(0);
		// The progress label is tagged with the magazine index plus 5000, which keeps it apart
		// from the negative tags given to preview images.
		progress.setTag(aux + 5000);

		cell.addView(price);
		cell.addView(title);
		cell.addView(miniLayout);
		cell.addView(progress);

		final ImageView miniAux = mini;
		final ProgressBar loaderAux = loaderMini;
		// Runs 100 ms later, once both views have been laid out and report real sizes. The padding
		// then places the spinner at the centre of the cover.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				loaderMini.setPadding(
						(miniAux.getWidth() / 2 - loaderAux.getWidth() / 2),
						(miniAux.getHeight() / 2 - loaderAux.getHeight() / 2),
						0, 0);
			}
		}, 100);

		// Filler cells are fully transparent and get no click listener, so they only hold grid
		// spacing.
		if (inflateTable) {
			loaderMini.setVisibility(View.INVISIBLE);
			price.setAlpha(0);
			title.setAlpha(0);
			mini.setAlpha(0);

		}

		else if (downloaded) {
			price.setAlpha(0);
			title.setTypeface(typeFaceBold);
			setViewProperties(mini, aux, i, cell);
		}

		else if (!downloaded) {
			if (isDebug != null && isDebug)
				setUnzipProperties(mini, aux, cell);
			else
				setDownloadProperties(mini, aux, cell);
		}

	}

	/**
	 * Parameter i is the magazine index and aux the grid index, as addMag2Menu passes them. The
	 * path used to open the issue is worked out once, and the version check runs on each tap.
	 */
	private void setViewProperties(ImageView image, int i, final int aux,
			LinearLayout linearVertical) {
		final int indice = i;
		final String nameMag = removeExtention(magazines.get(i).getZip());
		final String urlCheck = magazines.get(i).getUrl();

		final String urlUnzip;
		// Remote issues are unpacked into the external cache under the zip name without its
		// extension. Local issues are opened from their own path with the extension removed.
		if (urlCheck.substring(0, 5).equals("https")
				|| urlCheck.substring(0, 4).equals("http")) {
			urlUnzip = this.getExternalCacheDir() + "/" + nameMag;
		} else {
			urlUnzip = removeExtention(urlCheck);
		}

		final AlertDialog.Builder alertVersion = new AlertDialog.Builder(this,
				R.style.dialog_light);
		final String magPath = urlUnzip;

		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!downloading) {
					// Check version
					int lastPeriodPos = magPath.lastIndexOf('/');
					String nameZip = magPath.substring(lastPeriodPos + 1,
							magPath.length());
					String magVersion = nameZip + ".zip_Version";
					SharedPreferences settings2 = getSharedPreferences(
							PREFS_NAME, MODE_PRIVATE);
					int numVersion = settings2.getInt(magVersion, -1);
					if (numVersion == -1) {
						magVersion = nameZip + ".button_Version";
						numVersion = settings2.getInt(magVersion, -1);
					}
					// A stored version that differs from the catalog version, including -1 for
					// never recorded, prompts for a re-download, unless the catalog marks a local
					// issue with 9999. Ok deletes the unpacked folder and downloads again; Cancel
					// opens the existing copy.
					if (numVersion != Integer.parseInt(magazines.get(indice)
							.getVersion())
							&& Integer.parseInt(magazines.get(indice)
									.getVersion()) != 9999) {
						alertVersion.setTitle("Folio");
						alertVersion
								.setMessage("A new version of this issue is available, do you want to download it?");
						alertVersion.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {

										File file = new File(magPath);
										DeleteRecursive(file);

										DownloadFromUrl(magazines.get(aux));

									}
								});
						alertVersion.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										openMag(magPath, indice);
									}
								});
						alertVersion.show();
					} else
						openMag(magPath, indice);
				}
			}
		});
	}

	/**
	 * For local archives: the tap unpacks the archive into its own directory. Example:
	 * /sdcard/x/Issue.zip unpacks into /sdcard/x/. The grid is rebuilt at once, and UnzipMag
	 * rebuilds it again when extraction ends.
	 */
	private void setUnzipProperties(ImageView image, final int i,
			LinearLayout linearVertical) {

		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!downloading) {
					String urlZip = magazines.get(i).getUrl();
					String urlUnzip = urlZip.substring(0,
							urlZip.lastIndexOf("/"))
							+ "/";
					afterDownloadFileBackground(urlZip, urlUnzip);
					refreshMagazines(null);
				}
			}
		});
	}

	/**
	 * Builds the preview panel and close icon once per cell. A tap saves the scroll position,
	 * removes the click listeners from main's direct children so the grid can't be used under the
	 * overlay, then adds the panel and icon. The icon's id is 654321 plus the magazine index, and
	 * the Download button finds it by that id to hide it.
	 */
	private void setDownloadProperties(ImageView image, final int aux,
			LinearLayout linearVertical) {

		removeExtention(magazines.get(aux).getZip());
		final RelativeLayout previewLayout = setPreviewView(magazines.get(aux), aux);

		final ImageView delete = new ImageView(this);
		delete.setImageResource(R.drawable.close);
		int topBarHeight = Utilidades.getTopBarHeight(this);
		// Places the icon's centre on the top-right corner of the preview panel, which is inset by
		// the top-bar height on every side.
		delete.setX(_screenSize.x - topBarHeight
				- (delete.getDrawable().getIntrinsicWidth() / 2));
		delete.setY(topBarHeight - (delete.getDrawable().getIntrinsicHeight() / 2));

		delete.setId(654321 + aux);
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!downloading) {
					actualScrollY = mainScroll.getScrollY();

					final int mainChildsCount = main.getChildCount();
					for (int i = 0; i < mainChildsCount; i++) {
						main.getChildAt(i).setOnClickListener(null);
					}
					delete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							delete.setAlpha(0);
							previewLayout.setVisibility(View.GONE);
							// The rebuild is posted instead of called directly, so it runs after
							// the current click has finished. Rebuilding also restores the
							// listeners that were cleared when the panel opened.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									refreshMagazines(null);
								}
							}, 1);
						}
					});
					delete.setAlpha(255);
					main.addView(previewLayout);
					main.addView(delete);
				}
			}
		});
	}

	/**
	 * Builds a translucent full-screen overlay holding an info panel inset by the top-bar height
	 * on each side. Example: on a 1280x800 screen with a 60 px bar, the panel is 1160x680 at
	 * (60,60). Download starts the connection check and hides both the panel and its close icon.
	 */
	private RelativeLayout setPreviewView(final MagazineXML aMag, final int aux) {
		RelativeLayout previewLayout = new RelativeLayout(this);
		previewLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		previewLayout.setBackgroundColor(Utilidades.backgroundColorTransparent);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/ReplicaRegular.otf");
		Typeface typeFaceBold = Typeface.createFromAsset(getAssets(),
				"fonts/ReplicaBold.otf");

		LinearLayout infoLayout = new LinearLayout(this);
		int topBarHeight = Utilidades.getTopBarHeight(this);
		infoLayout.setY(topBarHeight);
		infoLayout.setX(topBarHeight);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		infoLayout.setBackgroundResource(R.drawable.backgroundrepeat);
		infoLayout.setLayoutParams(new ViewGroup.LayoutParams(_screenSize.x
				- (topBarHeight * 2), _screenSize.y - (topBarHeight * 2)));

		TextView price = new TextView(this);
		price.setText("FREE");
		price.setPadding(topBarHeight, topBarHeight / 2, 0, 0);
		price.setTextColor(Utilidades.textColor);
		price.setTypeface(typeFaceBold);
		infoLayout.addView(price);

		TextView title = new TextView(this);
		title.setText(aMag.getTitle());
		title.setPadding(topBarHeight, Utilidades.convertDipToPixels(5, this),
				0, 0);
		title.setTextColor(Utilidades.textColor);
		title.setTypeface(typeFace);
		infoLayout.addView(title);

		TextView description = new TextView(this);
		description.setText(aMag.getSummary());
		description.setMaxWidth(Utilidades.convertDipToPixels(280, this));
		description.setPadding(topBarHeight,
				Utilidades.convertDipToPixels(25, this), 0, 0);
		description.setTextColor(Utilidades.textColor);
		description.setTypeface(typeFace);
		infoLayout.addView(description);

		// An invisible text line adds a fixed gap between the description and the Download button.
		TextView espacio = new TextView(this);
		espacio.setText("ESPACIO TRANSPARENTE");
		espacio.setTextSize(14);
		espacio.setAlpha(0);
		espacio.setTypeface(typeFace);
		infoLayout.addView(espacio);

		TextView download = new TextView(this);
		download.setText("Download");
		download.setX(topBarHeight);
		
		download.setTypeface(typeFace);
		download.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		download.setBackgroundResource(R.drawable.buttonback);
		download.setTextColor(Utilidades.textMenuColor);
		download.setGravity(Gravity.CENTER);
		download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkConnectionAndDownload(aux);
				previewLayout.setVisibility(View.GONE);
				
				ImageView mini = (ImageView) findViewById(654321 + aux);
				mini.setAlpha(0);
			}
		});
		infoLayout.addView(download);
		
		// Only tablets get the horizontal strip of three preview pages.
		if(isTablet){
			HorizontalScrollView scroll = generatePreviewScroll(topBarHeight, aux, aMag);
			infoLayout.addView(scroll);
		}
		
		previewLayout.addView(infoLayout);
		return previewLayout;
	}

	/**
	 * Reuses the three ImageViews that connect created for this magazine, so images that
	 * savePreviewImages delivers later still appear. A view still attached to an earlier panel is
	 * detached first, because a view can have only one parent. Tags -1 to -3 mark the three pages.
	 * Each page is 410x308 dp, and a missing saved path shows the placeholder.
	 */
	private HorizontalScrollView generatePreviewScroll(int topBarHeight, final int aux, final MagazineXML aMag) {
		HorizontalScrollView scroll = new HorizontalScrollView(this);
		scroll.setPadding(0, Utilidades.convertDipToPixels(25, this), 0, 0);
		scroll.setHorizontalScrollBarEnabled(false);
		
		LinearLayout scrollLayout = new LinearLayout(this);
		scrollLayout.setGravity(Gravity.START);
		scrollLayout.setPadding(topBarHeight, 0, topBarHeight, topBarHeight / 2);
		scrollLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		scrollLayout.setOrientation(LinearLayout.HORIZONTAL);
		scrollLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		ImageView leftArrow = new ImageView(this);
		leftArrow.setImageResource(R.drawable.leftarrow);
		scrollLayout.addView(leftArrow);
		
		List<ImageView> previewsImages = previewImagesList.get(aux);
		
		for(int i = 1; i<4; i++){
			ImageView image = previewsImages.get(i - 1);
			image.setTag(-i);
			if (i == 1){
				if (aMag.getPreviewImage1Saved() != null) {
					Bitmap myBitmap = BitmapFactory.decodeFile(aMag.getPreviewImage1Saved());
					image.setImageBitmap(myBitmap);
				} else {
					image.setImageResource(R.drawable.noimagefull);
				}
				image.setAdjustViewBounds(true);
				image.setLayoutParams(new ViewGroup.LayoutParams(Utilidades.convertDipToPixels(410, this), Utilidades.convertDipToPixels(308, this)));
				image.setPadding(Utilidades.convertDipToPixels(10, this), Utilidades.convertDipToPixels(10, this), Utilidades.convertDipToPixels(20, this), 0);
			} else if (i == 2){
				if (aMag.getPreviewImage2Saved() != null) {
					Bitmap myBitmap = BitmapFactory.decodeFile(aMag.getPreviewImage2Saved());
					image.setImageBitmap(myBitmap);
				} else {
					image.setImageResource(R.drawable.noimagefull);
				}
				image.setAdjustViewBounds(true);
				image.setLayoutParams(new ViewGroup.LayoutParams(Utilidades.convertDipToPixels(410, this), Utilidades.convertDipToPixels(308, this)));
				image.setPadding(0, Utilidades.convertDipToPixels(10, this), Utilidades.convertDipToPixels(20, this), 0);
			} else if (i == 3){
				if (aMag.getPreviewImage3Saved() != null) {
					Bitmap myBitmap = BitmapFactory.decodeFile(aMag.getPreviewImage3Saved());
					image.setImageBitmap(myBitmap);
				} else {
					image.setImageResource(R.drawable.noimagefull);
				}
				image.setAdjustViewBounds(true);
				image.setLayoutParams(new ViewGroup.LayoutParams(Utilidades.convertDipToPixels(410, this), Utilidades.convertDipToPixels(308, this)));
				image.setPadding(0, Utilidades.convertDipToPixels(10, this), Utilidades.convertDipToPixels(10, this), 0);
			}
			if(image.getParent() == null)
				scrollLayout.addView(image);
			else {
				((LinearLayout) image.getParent()).removeView(image);
				scrollLayout.addView(image);
			}
		}
		
		ImageView rightarrow = new ImageView(this);
		rightarrow.setImageResource(R.drawable.rightarrow);
		scrollLayout.addView(rightarrow);
		
		scroll.addView(scrollLayout);
		return scroll;
	}

	/**
	 * Wi-Fi downloads start at once, mobile data asks for confirmation first, and no connection
	 * shows an alert. Every path that does not download rebuilds the grid, which restores the
	 * listeners cleared when the preview opened.
	 */
	private void checkConnectionAndDownload(int aux) {
		int indx = aux;
		Boolean isConnected = isConnected(MenuActivity.this);
		AlertDialog.Builder alert = new AlertDialog.Builder(MenuActivity.this,
				R.style.dialog_light);

		if (isConnected) { // now we know we have connection (at least "some")
			if (_hasWIFI) {
				_downloadingMagNum = indx;
				DownloadFromUrl(magazines.get(aux));
			} else {
				_downloadingMagNum = indx;
				alert.setTitle("Folio");
				alert.setMessage("Download Magazine with 3G. Are you sure?");
				alert.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
								DownloadFromUrl(magazines.get(aux));
							}
						});
				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						refreshMagazines(null);
					}
				});
				alert.show();
			}
		} else { // Not connected, show alert dialog ("sorry msg")

			alert.setTitle("Folio");
			alert.setMessage("You are not connected to internet, please check your connection");
			alert.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							refreshMagazines(null);
						}
					});

			alert.show();
		}
	}

	/**
	 * Reveals the loading overlay, except in single-issue builds, where it is never created. It
	 * then starts the reader with the unpacked path, title, summary, issue id and summary page.
	 * CLEAR_TOP and NO_ANIMATION are set; a failed launch is only printed.
	 */
	private void openMag(String urlUnzip, int indice) {
		if (!Utilidades.isSingle) {
			loadingBackground.setAlpha(1);
			loading.setAlpha(255);
		}
		Intent intent = new Intent(MenuActivity.this, MainScrollActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		MagazineXML aMag = magazines.get(indice);
		Bundle bundle = new Bundle();
		bundle.putString("url", urlUnzip);
		String titleMagazine = aMag.getTitle();
		bundle.putString("magName", titleMagazine);
		String summaryMagazine = aMag.getSummary();
		bundle.putString("magSummary", summaryMagazine);
		String magID = aMag.getMagazineID();
		bundle.putString("issueId", magID);
		bundle.putInt("SummaryPage", aMag.getSummaryPage());
		intent.putExtras(bundle);
		try {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);

		} catch (Exception e) {
			System.out.println("ERROR no se ha encontrado la magazine");
		}
	}

	/**
	 * Creates the in-app browser view for url, starts its entry animation and adds it above
	 * everything else in main.
	 */
	private void getWebViewer(String url) {
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/ReplicaRegular.otf");
		WebViewNavigator navegador = new WebViewNavigator(this, _screenSize,
				typeFace, url, 1, null, 0);
		Animation animation = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.browseranimation);
		animation.setStartOffset(0);
		navegador.startAnimation(animation);
		main.addView(navegador);

	}

	/**
	 * One menu serves both top-bar buttons, and optionContextMenu picks the items. Every item
	 * shares the view's id, so onContextItemSelected tells them apart by title.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (optionContextMenu == "preferences") {
			menu.setHeaderTitle("Made with Folio");
			menu.add(0, v.getId(), 0, "Delete issues");
			menu.add(0, v.getId(), 0, "Delete all issues");
		} else if (optionContextMenu == "languages") {
			menu.setHeaderTitle("Select Language");
			for (String lang : languages)
				menu.add(0, v.getId(), 0, lang);
			menu.add(0, v.getId(), 0, "All languages");
		}
	}

	/**
	 * Delete all issues runs in place. Delete issues collects installed issues, those whose folder
	 * exists in the external cache, as a flat list of title, zip, title, zip for the delete
	 * screen. Any other title is a language choice: it sets the filter, updates the button label
	 * and rebuilds the grid.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getTitle() == "Delete all issues") {
			Toast.makeText(MenuActivity.this, "Deleting all issues",
					Toast.LENGTH_SHORT).show();
			deleteAllIssues();
		} else if (item.getTitle() == "Delete issues") {
			ArrayList<String> magZip = new ArrayList<String>();
			for (int i = 0; magazines != null && i < magazines.size(); i++) {
				String magName = removeExtention(magazines.get(i).getZip());
				File folder = new File(this.getExternalCacheDir() + "/"
						+ magName);
				if (folder.exists()) {
					magZip.add(magazines.get(i).getTitle());
					magZip.add(magazines.get(i).getZip());
				}

			}
			Intent intent = new Intent(MenuActivity.this,
					DeleteMagsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("magZips", magZip);
			intent.putExtras(bundle);
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			} catch (Exception e) {
			}

		} else {
			
			if(item.getTitle() == "All languages"){
				languageSelected = "";
				updateTextUI("Languages");
			}else {
				languageSelected = (String) item.getTitle();
				updateTextUI((String) item.getTitle());
			}
			refreshMagazines(null);
		}

		return true;
	}

	/**
	 * Posts the label change to the current thread's looper. Called from a menu callback, it runs
	 * just after the selection has been handled.
	 */
	private void updateTextUI(final String title) {
		Handler textViewHandler = new Handler();
		Runnable updateTextView = new Runnable() {
            public void run() {
            	languageTextView.setText(title);
            }
		};
		textViewHandler.post(updateTextView);
	}

	/**
	 * Registering and opening the menu right away lets a normal click show it, instead of
	 * requiring a long press.
	 */
	public void funcionIniciarContextMenuParaPreferencias(View v) {
		registerForContextMenu(v);
		openContextMenu(v);
	}

	/**
	 * For every issue with a folder in the external cache, this deletes the folder, clears its
	 * installed flag, removes the two keys named after the folder path and resets its zip version
	 * to -1. The next tap will then treat the issue as not downloaded. The grid is rebuilt once
	 * per deleted issue.
	 */
	public void deleteAllIssues() {
		if (magazines == null)
			return;
		for (MagazineXML aMag : magazines) {
			String magName = removeExtention(aMag.getZip());
			File folder = new File(this.getExternalCacheDir() + "/" + magName);
			if (folder.exists()) {
				DeleteRecursive(folder);
				SharedPreferences settings = getSharedPreferences(PREFS_NAME,
						MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(aMag.getZip(), false);
				editor.remove(folder.getAbsolutePath()).commit();
				editor.remove(folder.getAbsolutePath() + "pages").commit();

				// Change magazine version
				int lastPeriodPos = folder.getAbsolutePath().lastIndexOf('/');
				String nameZip = folder.getAbsolutePath().substring(
						lastPeriodPos + 1, folder.getAbsolutePath().length());
				String magVersion = nameZip + ".zip_Version";

				editor.putInt(magVersion, -1);
				editor.commit();

				refreshMagazines(null);
			}
		}

	}

	/**
	 * Builds the 90% opaque top bar. The button group's x position is the screen width minus a
	 * fixed dp width: wider on tablets and when viewer builds add the login button. The Languages
	 * button appears only on non-viewer tablets. The logo is either a text label or an image sized
	 * by Utilidades.logoFrame in dp.
	 */
	public RelativeLayout getTopBar() {
		RelativeLayout top = new RelativeLayout(this);
		top.setBackgroundColor(Utilidades.topColor);
		top.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				Utilidades.getTopBarHeight(this)));
		top.setAlpha((float) 0.9);

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		if (Utilidades.isViewer) {
			if (!isTablet)
				buttons.setX(_screenSize.x
						- Utilidades.convertDipToPixels(210, this));
			else
				buttons.setX(_screenSize.x
						- Utilidades.convertDipToPixels(270, this));
		} else {
			if (!isTablet)
				buttons.setX(_screenSize.x
						- Utilidades.convertDipToPixels(126, this));
			else
				buttons.setX(_screenSize.x
						- Utilidades.convertDipToPixels(270, this));
		}
		top.addView(buttons);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/ReplicaRegular.otf");
		if (!Utilidades.isViewer && isTablet) {
			languageTextView = new TextView(this);
			languageTextView.setText("Languages");
			languageTextView.setTypeface(typeFace);
			languageTextView.setBackgroundResource(R.drawable.buttonback);
			languageTextView.setTextColor(Utilidades.textMenuColor);
			languageTextView.setGravity(Gravity.CENTER);
			registerForContextMenu(languageTextView);
			languageTextView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					optionContextMenu = "languages";
					funcionIniciarContextMenuParaPreferencias(v);

				}
			});
			buttons.addView(languageTextView);
		}
		TextView prefs = new TextView(this);
		prefs.setText("Preferences");

		prefs.setTypeface(typeFace);
		prefs.setBackgroundResource(R.drawable.buttonback);
		prefs.setTextColor(Utilidades.textMenuColor);
		prefs.setGravity(Gravity.CENTER);
		registerForContextMenu(prefs);
		prefs.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				optionContextMenu = "preferences";
				funcionIniciarContextMenuParaPreferencias(v);
			}
		});
		buttons.addView(prefs);

		SharedPreferences settings2 = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		boolean logged = settings2.getBoolean("login", false);
		if (Utilidades.isViewer) {
			TextView log = new TextView(this);

			log.setTypeface(typeFace);
			log.setBackgroundResource(R.drawable.buttonback);
			log.setTextColor(Utilidades.textMenuColor);
			log.setGravity(Gravity.CENTER);
			// The login flag is saved as soon as the dialog opens, before any credentials are
			// entered. The label reads Logout only after the next rebuild.
			if (!logged) {
				log.setText("Login");
				log.setClickable(true);
				log.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						login();
						SharedPreferences settings2 = getSharedPreferences(
								PREFS_NAME, MODE_PRIVATE);
						SharedPreferences.Editor editor2 = settings2.edit();
						editor2.putBoolean("login", true);
						editor2.commit();
					}
				});
			} else {
				log.setText("Logout");
				log.setClickable(true);
				// Logout clears the flag before reloading with the default account, and relabels
				// the button at once.
				log.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						SharedPreferences settings2 = getSharedPreferences(
								PREFS_NAME, MODE_PRIVATE);
						SharedPreferences.Editor editor2 = settings2.edit();
						editor2.putBoolean("login", false);
						editor2.commit();
						logout();
						log.setText("Login");
					}
				});
			}
			buttons.addView(log);
		}

		// LOGO
		if (Utilidades.logoFrame == null) {
			TextView logoText = new TextView(this);
			logoText.setText(Utilidades.logoText);
			logoText.setTextColor(Utilidades.textColor);
			if (!isTablet) {
				logoText.setX(Utilidades.convertDipToPixels(22, this));
				if (!isTablet)
					logoText.setTextSize(20);
				else
					logoText.setTextSize(25);
			} else {
				logoText.setX(Utilidades.convertDipToPixels(70, this));
				logoText.setTextSize(25);
			}
			logoText.setTypeface(typeFace);
			top.setGravity(Gravity.CENTER_VERTICAL);
			top.addView(logoText);
		} else {
			ImageView menuLogo = new ImageView(this);
			menuLogo.setBackgroundResource(R.drawable.logo_menu);
			menuLogo.setLayoutParams(new ViewGroup.LayoutParams(Utilidades
					.convertDipToPixels(Utilidades.logoFrame.x, this),
					Utilidades.convertDipToPixels(Utilidades.logoFrame.y,
							this)));
			if (!isTablet)
				menuLogo.setX(Utilidades.convertDipToPixels(22, this));
			else
				menuLogo.setX(Utilidades.convertDipToPixels(70, this));
			top.setGravity(Gravity.CENTER_VERTICAL);
			top.addView(menuLogo);
		}

		return top;
	}

	/**
	 * Keeps each language once, in the order first seen in the catalog.
	 */
	private void checkLanguage(String lang) {
		if (!languages.contains(lang))
			languages.add(lang);
	}

	/**
	 * Runs on the Connection task's background thread. It posts to the catalog endpoint, with
	 * credentials in viewer builds or an API token otherwise. It caches the XML, appends the
	 * parsed issues, and starts cover downloads on a new thread. It may repeat itself once with
	 * stored login credentials, removes leftover archives, and on the first call scans storage for
	 * local issues.
	 */
	private void connect() {
		String xmlIssues;
		StringReader myStringReader;
		MagazineXMLParser saxparser;

		try {

			DefaultHttpClient client = new DefaultHttpClient();

			// The request gets a 3 s connect timeout and a 5 s read timeout, so a dead network
			// fails fast and the local scan below still runs.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 5000);

			HttpPost httppost;
			String resolution = "0";
			if (_screenSize.x >= 2048)
				resolution = "0";
			else if (_screenSize.y >= 2048)
				resolution = "0";

			List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
			if (Utilidades.isViewer) {
				httppost = new HttpPost(Utilidades.apiURL
						+ "allMagazines/");

				postValues.add(new BasicNameValuePair("em", _user));
				postValues.add(new BasicNameValuePair("pw", _pass));
				postValues.add(new BasicNameValuePair("rt", resolution));
			} else {
				httppost = new HttpPost(Utilidades.apiURL
						+ "issues/");
				postValues.add(new BasicNameValuePair("tk",
						"YOUR_API_TOKEN"));
				postValues.add(new BasicNameValuePair("rt", resolution));
				postValues.add(new BasicNameValuePair("device", "android"));
			}

			httppost.setEntity(new UrlEncodedFormEntity(postValues));
			HttpResponse response = client.execute(httppost);
			String ret = EntityUtils.toString(response.getEntity());
			// The body is turned back into ISO-8859-1 bytes and decoded as UTF-8. This recovers
			// text that the HTTP library decoded as Latin-1, which it does when the response names
			// no charset.
			xmlIssues = new String(ret.getBytes("8859_1"), "utf-8");

			// The raw XML is cached as Issues.xml. checkMag2XML reads it later to look up ids and
			// summary pages for local issues.
			write2File("Issues.xml", xmlIssues);
			myStringReader = new StringReader(xmlIssues);
			saxparser = new MagazineXMLParser(myStringReader);
			// Issues are appended, so after a login the server's list joins what is already
			// present instead of replacing it.
			if (magazines != null)
				magazines.addAll(saxparser.parse());
			else
				magazines = saxparser.parse();

			// One list of three preview ImageViews is appended for every magazine now in the list,
			// and the language list is rebuilt from scratch.
			languages = new ArrayList<String>();
			for (int i = 0; i < magazines.size(); i++) {
				List<ImageView> imagesPreview = new ArrayList<ImageView>();
				for (int j = 0; j < 3; j++)
					imagesPreview.add(new ImageView(this));
				previewImagesList.add(imagesPreview);
				checkLanguage(magazines.get(i).getLanguage());
			}
			new Thread(new Runnable() {
				public void run() {
					downloadImage2Cache();
				}
			}).start();

		} catch (ClientProtocolException e) {
			Log.d("HTTPCLIENT", e.getLocalizedMessage());

		} catch (IOException e) {
			Log.d("HTTPCLIENT", e.getLocalizedMessage());
		}

		SharedPreferences settings2 = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		Boolean logged = settings2.getBoolean("login", false);

		// On the first pass, when the user is logged in with stored credentials that differ from
		// the current ones, the stored user replaces them and connect runs again. Clearing _entry
		// first limits this to one nested call.
		if (logged && _entry) {
			_entry = false;
			if (!_user.equals(settings2.getString("user", ""))) {
				_user = settings2.getString("user", "");
				_pass = settings2.getString("pass", "");
				connect();
			}
		}

		// Delete the zips if exists
		if (magazines != null) {
			// Deletes any downloaded archive still named after a catalog zip in the external
			// cache. These are left over when a download or extraction did not finish.
			int magazinesSize = magazines.size();
			for (int i = 0; i < magazinesSize; i++)
				deleteZips(i);
		}

		// Add the local magazines
		if (_checkLocalMags) {
			// if ZIPS
			File folder = new File(this.getExternalCacheDir() + "/");
			getLocalMagazines(folder, false);
			// if GLOBAL ZIPS
			if (Utilidades.isViewer) {
				folder = new File(Environment.getExternalStorageDirectory()
						+ "/Quarterly");
				getLocalMagazines(folder, true);
			}
			_checkLocalMags = false;
		}
	}

	/**
	 * Runs on its own thread. For each magazine it downloads missing landscape and vertical
	 * thumbnails into the external cache and records their paths on the magazine. It then fetches
	 * the previews. An IOException skips the rest of that magazine only. The count is read once at
	 * the start, so issues added later are not covered.
	 */
	public void downloadImage2Cache() {
		String urlCover, nameMag;
		InputStream in = null;
		File folder = new File(this.getExternalCacheDir() + "/");
		int magazinesSize = magazines.size();
		for (int i = 0; i < magazinesSize; i++) {
			try {
				nameMag = removeExtention(magazines.get(i).getZip());
				File file = new File(folder, nameMag + ".png");
				if (!file.exists()) {
					urlCover = magazines.get(i).getCover_thumb();
					if (urlCover != "") {
						in = OpenHttpConnection(urlCover);
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						OutputStream fOut = null;
						try {
							// Stored as JPEG data at quality 85 under a .png name; BitmapFactory
							// detects the format from the content when decoding.
							fOut = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 85,
									fOut);
						} catch (Exception e) {
							e.printStackTrace();
						}
						fOut.flush();
						fOut.close();
						final int aux = i;
						// The cover is swapped on the UI thread, and only if a view already exists
						// at that grid index.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (aux < coversList.size()) {
									coversList.get(aux).setImageBitmap(bitmap);
									coverLoadersList.get(aux).setVisibility(
											View.GONE);
								}
							}
						});
					}
				}
				// The saved path is recorded even when nothing was downloaded, so addMag2Menu
				// checks that the file exists before decoding it.
				magazines.get(i).setCover_thumb_saved(file.getPath());

				file = new File(folder, nameMag + "Vertical.png");
				if (!file.exists()) {
					urlCover = magazines.get(i).getCover_thumb_vertical();
					if (urlCover != "") {
						in = OpenHttpConnection(urlCover);
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						OutputStream fOut = null;
						try {
							fOut = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 85,
									fOut);
						} catch (Exception e) {
							e.printStackTrace();
						}
						fOut.flush();
						fOut.close();
						// The vertical thumbnail updates the grid only when there is no landscape
						// thumbnail, which stays the main cover.
						if(magazines.get(i).getCover_thumb() == ""){
							final int aux = i;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (aux < coversList.size()) {
										coversList.get(aux).setImageBitmap(bitmap);
										coverLoadersList.get(aux).setVisibility(View.GONE);
									}
								}
							});
						}
					}
				}
				magazines.get(i).setCover_thumb_vertical_saved(file.getPath());

				if (in != null)
					in.close();
				// DOWNLOAD PREVIEW IMAGES
				savePreviewImages(folder, magazines.get(i), i);

			} catch (IOException e1) {
				System.out.println("ERROR DOWNLOADIMAGE!!");
			}
		}
	}

	/**
	 * Fetches up to three preview pages into <zip base>Preview1.png to Preview3.png and records
	 * each saved path. Only freshly downloaded bitmaps are pushed into the preview ImageViews on
	 * the UI thread. Cached files are loaded from their paths when generatePreviewScroll builds a
	 * panel. Failures for one page are silently skipped.
	 */
	public void savePreviewImages(File folder, MagazineXML aMag, final int index) {
		for (int i = 1; i < 4; i++) {
			try {
				File file = new File(folder, removeExtention(aMag.getZip())
						+ "Preview" + i + ".png");
				Bitmap bitmap = null;
				if (!file.exists()) {
					InputStream in = null;
					if (i == 1)
						in = OpenHttpConnection(aMag.getPreviewImage1());
					else if (i == 2)
						in = OpenHttpConnection(aMag.getPreviewImage2());
					else if (i == 3)
						in = OpenHttpConnection(aMag.getPreviewImage3());
					bitmap = BitmapFactory.decodeStream(in);
					if (in != null)
						in.close();
					OutputStream fOut = null;
					try {
						fOut = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
					} catch (Exception e) {
						e.printStackTrace();
					}
					fOut.flush();
					fOut.close();
				}
				if (i == 1) {
					aMag.setPreviewImage1Saved(file.getPath());
					if (bitmap != null) {
						final Bitmap auxBitmap = bitmap;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ImageView mini = previewImagesList.get(index).get(0);
								mini.setImageBitmap(auxBitmap);
							}
						});
					}
				}
				else if (i == 2) {
					aMag.setPreviewImage2Saved(file.getPath());
					if (bitmap != null) {
						final Bitmap auxBitmap = bitmap;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ImageView mini = previewImagesList.get(index).get(1);
								mini.setImageBitmap(auxBitmap);
							}
						});
					}
				}
				else if (i == 3) {
					aMag.setPreviewImage3Saved(file.getPath());
					if (bitmap != null) {
						final Bitmap auxBitmap = bitmap;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ImageView mini = previewImagesList.get(index).get(2);
								mini.setImageBitmap(auxBitmap);
							}
						});
					}
				}
			} catch (IOException e1) {
			}
		}

	}

	/**
	 * Adds every entry in folder that the list doesn't already hold, skipping __MACOSX,
	 * Issues.xml, a fixed app folder name and files with an extension other than .zip. New entries
	 * get version 9999, the debug flag and OFFLINE summary and date, which login and logout use to
	 * remove them.
	 */
	public void getLocalMagazines(File folder, boolean zip) {
		if (!folder.exists())
			folder.mkdir();
		File[] files = folder.listFiles();
		if (folder.exists()) {
			for (File file : files) {
				boolean founded = false;
				String nameFile = file.getName();
				if (magazines != null)
					for (MagazineXML mag : magazines) {
						String nameMag = removeExtention(mag.getZip());
						if (nameFile.equals(nameMag)) {
							founded = true;
						}
					}
				else
					magazines = new ArrayList<MagazineXML>();
				int point = nameFile.lastIndexOf('.');
				String extension = "EXTENSION";
				if (point != -1) {
					extension = nameFile.substring(point);
				}
				// Entries with no dot are folders or bare names; the EXTENSION sentinel lets them
				// through together with .zip archives.
				if (!founded && !nameFile.equals("__MACOSX")
						&& !nameFile.equals("Issues.xml")
						&& (extension.equals("EXTENSION") || extension
								.equals(".zip")) && !nameFile.equals("ButtonView")) {

					MagazineXML magazineActual = new MagazineXML();

					nameFile = removeExtention(nameFile);
					// The id comes from the cached Issues.xml when a catalog zip has the same base
					// name, otherwise from the file name.
					String idMag = checkMag2XML(nameFile, "id");
					if (idMag.equals(""))
						idMag = nameFile;
					// Archives in the global folder get a doubled .zip.zip suffix, so that
					// removeExtention applied twice in addMag2Menu still gives the plain base
					// name.
					if (zip) {
						magazineActual.setMagazineID(idMag);
						magazineActual.setZip(nameFile + ".zip.zip");
					} else {
						magazineActual.setMagazineID(idMag);
						magazineActual.setZip(nameFile + ".zip");
					}
					magazineActual.setVersion("9999");
					magazineActual.setIsDebug(true);
					magazineActual.setMagazine(" ");
					magazineActual.setTitle(nameFile);
					magazineActual.setUrl(file.getPath());
					magazineActual.setDate("OFFLINE");
					String coverPath = file.getPath() + "/" + "cover_thumb.png";
					File coverFile = new File(coverPath);
					// Without cover_thumb.png inside the folder, the cover falls back to a sibling
					// file named after the folder. Example: /cache/Issue7 uses /cache/Issue7.png.
					if (!coverFile.exists()) {
						int lastPeriodPos = coverPath.lastIndexOf('/');
						String nameZip = coverPath.substring(0, lastPeriodPos);
						coverPath = nameZip + ".png";
					}
					magazineActual.setCover_thumb(coverPath);
					magazineActual.setCover_thumb_saved(coverPath);
					magazineActual.setSummary("OFFLINE");
					int summaryPage = 0;
					try {
						summaryPage = Integer.parseInt(checkMag2XML(nameFile,
								"summaryPage"));
					} catch (Exception e) {

					}
					magazineActual.setSummaryPage(summaryPage);
					magazines.add(magazineActual);
				}
			}
		} else {
			System.out
					.println("No se ha encontrado la carpeta Button en sdCard "
							+ folder);
		}

	}

	/**
	 * Issues a GET that follows redirects and returns the body stream only for status 200; any
	 * other status or failure returns null. A non-HTTP URL is reported, and the cast that follows
	 * fails inside the try, so it also returns null.
	 */
	private InputStream OpenHttpConnection(String urlString)
			throws IOException {
		InputStream in = null;
		int response = -1;

		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();

		if (!(conn instanceof HttpURLConnection))
			System.out.println("Not an HTTP connection!!");

		try {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			response = httpConn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK)
				in = httpConn.getInputStream();
		} catch (Exception ex) {
			System.out.println("ERROR OPEN HTTP CONNECTION!!");
		}
		return in;
	}

	/**
	 * The zip name serves as the local file name and the preference key. It is stored on the task
	 * so Cancel and unzipMag can use it.
	 */
	public void DownloadFromUrl(MagazineXML magazine) {

		downloadFile = new DownloadFile();
		downloadFile.zipName = magazine.getZip();
		downloadFile.executeOnExecutor(ThreadPoolSingleton.getInstance().pool,
				magazine.getUrl(), magazine.getZip());

	}

	/**
	 * Makes sure the extraction folder exists, then starts UnzipMag on the shared pool; as with
	 * any AsyncTask, it must be started from the UI thread.
	 */
	public void afterDownloadFileBackground(String urlZip, String urlUnzip) {
		File fileUnzip = new File(urlUnzip);
		if (!fileUnzip.exists())
			fileUnzip.mkdir();
		UnzipMag unzipMagTask = new UnzipMag();
		unzipMagTask.executeOnExecutor(
						ThreadPoolSingleton.getInstance().pool, urlZip, urlUnzip);
	}

	/**
	 * Detects names with exactly two extensions and drops the last one. Example: Issue.zip.zip
	 * returns Issue.zip. Issue.zip returns null, and so does a.b.zip.zip, because it has a third
	 * dot.
	 */
	private String manualZip(String zipName) {
		String name, name2;
		int lastPeriodPos = zipName.lastIndexOf('.');
		name = zipName.substring(0, lastPeriodPos);
		lastPeriodPos = name.lastIndexOf('.');
		if (lastPeriodPos > 0) {
			name2 = name.substring(0, lastPeriodPos);
			lastPeriodPos = name2.lastIndexOf('.');
			if (lastPeriodPos == -1)
				return name;
		}

		return null;

	}

	/**
	 * Downloads an issue archive into the external cache with a progress dialog. A successful
	 * download leads to unzipMag, which marks the issue installed and starts UnzipMag.
	 */
	class DownloadFile extends AsyncTask<String, String, Boolean> {

		private ProgressDialog progressDialog;
		private String zipName = "";
		private int maxprogress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(MenuActivity.this);
			progressDialog.setTitle("Quarterly");
			progressDialog.setIcon(R.drawable.ic_launcher);
			progressDialog.setMessage("Downloading Issue... Please wait");
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The dialog can't be dismissed by back or outside taps, only with Cancel. Cancel
			// stops the task, deletes the partial file, clears the installed flag and rebuilds the
			// grid.
			progressDialog.setCancelable(false);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							downloading = false;
							downloadFile.cancel(true);
							
							String folder = getExternalCacheDir() + "/"
									+ zipName;
							File f = new File(folder);
							f.delete();

							SharedPreferences settings = getSharedPreferences(
									PREFS_NAME, MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean(zipName, false);
							editor.commit();

							refreshMagazines(null);

							int magazinesSize = magazines.size();
							for (int i = 0; i < magazinesSize; i++) {
								if (magazines.get(i).getZip().equals(zipName)) {
									try {
										Integer.parseInt(magazines
												.get(i).getMagazineID());
									} catch (Exception e) {

									}
								}
							}
							dialog.dismiss();
						}
					});

			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... aurl) {
			int count;

			try {

				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				// Content length converted to whole MiB by integer division. Example: 52,428,800
				// bytes gives 50. An unknown length of -1 gives 0.
				this.maxprogress = (conexion.getContentLength() / 1048576);
				progressDialog.setMax(maxprogress);
				// download the file
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(
						getExternalCacheDir() + "/" + aurl[1]);

				byte data[] = new byte[1024];

				long total = 0;

				// The loop checks isCancelled between chunks, so Cancel stops the transfer after
				// the current 1 KB read.
				while ((count = input.read(data)) > 0 && !isCancelled()) {
					total += count;
					// publishing the progress....
					// after this onProgressUpdate will be called
					long mbTotal = total;
					mbTotal = byteToMB(mbTotal);
					publishProgress("" + (int) mbTotal);

					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Below the maximum, progress shows as "x MB / y MB". Once the downloaded MiB reach
			// it, the dialog switches to a spinner labelled INSTALLING. Example: with a maximum of
			// 50, a value of 49 is shown as progress and 50 switches to the spinner. A maximum of
			// 0 switches at once.
			if (Integer.parseInt(progress[0]) < maxprogress) {
				progressDialog.setProgress(Integer.parseInt(progress[0]));
				progressDialog.setProgressNumberFormat("%1d MB / %2d MB");

			} else {
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setProgressNumberFormat("INSTALLING");
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (progressDialog.isShowing()) {
				progressDialog.hide();
				progressDialog.dismiss();
				progressDialog = null;
			}

			// The && means extraction starts only after a successful download. A failed download
			// resets the installed flag so the issue can be downloaded again.
			Boolean resultUnzip = result && unzipMag();
			refreshMagazines(null);
			downloading = false;
			if (!resultUnzip) {

				SharedPreferences settings = getSharedPreferences(PREFS_NAME,
						MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(zipName, false);
				editor.commit();

				refreshMagazines(null);

				for (int i = 0; i < magazines.size(); i++) {
					if (magazines.get(i).getZip().equals(zipName)) {
						try {
							Integer.parseInt(magazines.get(i)
									.getMagazineID());
						} catch (Exception e) {

						}
					}
				}
			}

		}

		/**
		 * Integer division by 1,048,576 bytes, truncating. Example: 1,500,000 bytes gives 1.
		 */
		public long byteToMB(long byteTransform) {
			long mb = 1048576;
			return byteTransform / mb;
		}

		/**
		 * Marks the zip installed before extraction starts, then chooses the paths.
		 * Double-extension names use a subfolder of the external cache; other names extract from
		 * and into the cache root. The target is URL-decoded so percent escapes become characters.
		 * It always returns true because extraction runs on a separate task.
		 */
		private Boolean unzipMag() {
			SharedPreferences settings = getSharedPreferences(PREFS_NAME,
					MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(zipName, true);
			editor.commit();
			String name = manualZip(zipName);
			String urlZip, urlUnzip;
			if (name != null) {
				urlZip = getExternalCacheDir() + "/Quarterly" + "/" + name;
				urlUnzip = getExternalCacheDir() + "/Quarterly" + "/";
				try {
					urlUnzip = URLDecoder.decode(urlUnzip, "UTF-8");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				urlZip = getExternalCacheDir() + "/" + zipName;
				urlUnzip = getExternalCacheDir() + "/";
				try {
					urlUnzip = URLDecoder.decode(urlUnzip, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			afterDownloadFileBackground(urlZip, urlUnzip);
			return true;
		}
	}

	/**
	 * Creates urlUnzip joined with dir, including missing parents, when it is not already a
	 * directory.
	 */
	private void _dirChecker(String dir, String urlUnzip) {
		File f = new File(urlUnzip + dir);
		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	/**
	 * Examples: /a/Issue.zip gives /a/Issue, Issue.zip.zip gives Issue.zip, and .hidden or an
	 * existing directory comes back unchanged.
	 */
	public static String removeExtention(String filePath) {
		File f = new File(filePath);

		// if it's a directory, don't remove the extention
		if (f.isDirectory()) {
			return filePath;
		}

		String name = f.getName();

		// Now we know it's a file - don't need to do any special hidden
		// checking or contains() checking because of:
		final int lastPeriodPos = name.lastIndexOf('.');
		if (lastPeriodPos > 0) {// We use greater than because a zero-index
								// tells us that it's a hidden file
								// like .htacess, not no extention
			// Set the file name to the new name
			name = name.substring(0, lastPeriodPos);
			// Now construct a new file using the original parent path
			// and the new name
			File renamed = new File(f.getParent(), name);
			filePath = renamed.getPath();
		}
		return filePath;
	}

	/**
	 * Deletes depth-first so each directory is empty before its own delete. Plain files passed in
	 * directly are left alone; failed deletes of files inside are only logged.
	 */
	void DeleteRecursive(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File temp = new File(dir, children[i]);
				if (temp.isDirectory()) {
					DeleteRecursive(temp);
				} else {
					boolean deleted = temp.delete();
					if (!deleted) {
						Log.d("DeleteRecursive", "DELETE FAIL");
					}
				}
			}
			dir.delete();

		} else
			return;
	}

	/**
	 * Loads the catalog off the UI thread. On completion it snapshots the list into magazinesCopy
	 * before the rebuild, because refreshMagazines filters from that copy.
	 */
	private class Connection extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... arg0) {
			connect();
			return null;
		}

		@Override
		protected void onPostExecute(final Object result) {
			if (magazines != null)
				magazinesCopy = new ArrayList<MagazineXML>(magazines);
			refreshMagazines(result);
		}
	}

	/**
	 * Posts the install statistics for the session id it receives, off the UI thread.
	 */
	private class SetStats2Server extends AsyncTask<String, Object, Object> {

		@Override
		protected Object doInBackground(String... arg0) {
			String sessionID = arg0[0];
			setStats2Server(sessionID);
			return null;
		}
	}

	/**
	 * Asks for user and password. On Ok it removes OFFLINE local entries, switches to the new
	 * credentials, starts a fresh catalog load and saves the credentials for later starts. Cancel
	 * leaves everything unchanged.
	 */
	private void login() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this,
				R.style.dialog_light);
		alert.setTitle("Folio Login");
		alert.setMessage("Enter your user and pasword");

		// Con cuadro de texto
		LinearLayout fields = new LinearLayout(this);
		fields.setOrientation(LinearLayout.VERTICAL);
		final EditText user = new EditText(this);
		user.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		final EditText pass = new EditText(this);
		pass.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		fields.addView(user);
		fields.addView(pass);
		alert.setView(fields);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				for (Iterator<MagazineXML> i = magazines.iterator(); i
						.hasNext();) {
					MagazineXML mag = i.next();
					if (mag.getSummary().equals("OFFLINE")) {
						i.remove();
					}
				}

				_user = user.getText().toString();
				_pass = pass.getText().toString();
				Connection connection = new Connection();
				connection.executeOnExecutor(
						ThreadPoolSingleton.getInstance().pool, (Object[]) null);
				SharedPreferences settings2 = getSharedPreferences(PREFS_NAME,
						MODE_PRIVATE);
				SharedPreferences.Editor editor2 = settings2.edit();
				editor2.putString("user", _user);
				editor2.putString("pass", _pass);
				editor2.commit();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	/**
	 * Same as the Ok path of login, without a dialog and without saving the credentials.
	 */
	@SuppressWarnings("unused")
	private void autoLogin(String user, String pass) {

		for (Iterator<MagazineXML> i = magazines.iterator(); i.hasNext();) {
			MagazineXML mag = i.next();
			if (mag.getSummary().equals("OFFLINE")) {
				i.remove();
			}
		}

		_user = user;
		_pass = pass;
		Connection connection = new Connection();
		connection.executeOnExecutor(ThreadPoolSingleton.getInstance().pool,
				(Object[]) null);

	}

	/**
	 * Removes local entries and issues not marked installed, then drops the list entirely. It
	 * resets to the default account and reloads the catalog.
	 */
	private void logout() {
		SharedPreferences settings2 = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		for (Iterator<MagazineXML> i = magazines.iterator(); i.hasNext();) {
			MagazineXML mag = i.next();
			if (mag.getSummary().equals("OFFLINE")) {
				i.remove();
			} else if (!settings2.getBoolean(mag.getZip(), false)) {
				i.remove();
			}
		}
		magazines = null;
		setInitUser();
		Connection connection = new Connection();
		connection.executeOnExecutor(ThreadPoolSingleton.getInstance().pool,
				(Object[]) null);
	}

	/**
	 * Overwrites fileName in the external cache, creating the cache directory if needed. Failures
	 * are logged, not thrown.
	 */
	public void write2File(String fileName, String data) {
		File outDir = new File(this.getExternalCacheDir() + "/");
		if (!outDir.isDirectory())
			outDir.mkdir();
		try {
			if (!outDir.isDirectory()) {
				throw new IOException(
						"Unable to create directory Issues.xml. Maybe the SD card is mounted?");
			}
			File outputFile = new File(outDir, fileName);
			Writer writer = new BufferedWriter(new FileWriter(outputFile));
			writer.write(data);
			writer.close();

		} catch (IOException e) {
			Log.w("eztt", e.getMessage(), e);
		}
	}

	/**
	 * Parses the cached Issues.xml again on every call and returns either the id or the summary
	 * page of the first issue whose zip base name equals fileName. If nothing matches, it returns
	 * an empty string.
	 */
	public String checkMag2XML(String fileName, String typeGet) {
		String xml = "";
		try {
			xml = getStringFromFile(this.getExternalCacheDir() + "/Issues.xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringReader myStringReader = new StringReader(xml);
		MagazineXMLParser saxparser = new MagazineXMLParser(myStringReader);
		List<MagazineXML> localMags = new ArrayList<MagazineXML>();
		localMags = saxparser.parse();

		String info = "";
		for (MagazineXML i : localMags) {
			String compare = removeExtention(i.getZip());
			if (compare.equals(fileName)) {
				if (typeGet == "id") {
					info = i.getMagazineID();
					break;
				} else if (typeGet == "summaryPage") {
					info = Integer.toString(i.getSummaryPage());
					break;
				}
			}
		}

		return info;
	}

	/**
	 * Extracts an archive under urlUnzip behind a spinner. It then renames the archive's first
	 * top-level folder to the archive's own base name, deletes the archive and records the issue
	 * as installed.
	 */
	class UnzipMag extends AsyncTask<String, String, Boolean> {

		private ProgressDialog progressDialogUnzip;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialogUnzip = new ProgressDialog(MenuActivity.this);
			progressDialogUnzip.setTitle("Quarterly");
			progressDialogUnzip.setIcon(R.drawable.ic_launcher);
			progressDialogUnzip.setMessage("Installing Issue... Please wait");
			progressDialogUnzip.setIndeterminate(false);
			progressDialogUnzip.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialogUnzip.setCancelable(false);
			progressDialogUnzip.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String urlZip = params[0];
				String urlUnzip = params[1];

				FileInputStream fin = new FileInputStream(urlZip);
				BufferedInputStream bin = new BufferedInputStream(fin);
				ZipInputStream zin = new ZipInputStream(bin);
				ZipEntry ze = null;
				String folderExport = "";
				while ((ze = zin.getNextEntry()) != null) {

					// Extract info
					if (ze.isDirectory()) {
						// This call only checks the path: an entry that resolves outside urlUnzip
						// throws and aborts the whole extraction.
						resolveZipEntry(urlUnzip, urlUnzip + ze.getName());
						_dirChecker(ze.getName(), urlUnzip);
						// The first directory entry is taken as the archive's top-level folder,
						// the one renamed after extraction.
						if (folderExport == "")
							folderExport = ze.getName();
					} else {

						byte[] buffer = new byte[2048];
						FileOutputStream fout = new FileOutputStream(
								resolveZipEntry(urlUnzip, urlUnzip
										+ ze.getName()));
						BufferedOutputStream bos = new BufferedOutputStream(
								fout, buffer.length);
						int size;
						while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
							bos.write(buffer, 0, size);
						}

						// close the output/input streams
						bos.flush();
						bos.close();
						fout.flush();
						fout.close();

						zin.closeEntry();

					}

				}
				zin.close();
				fin.close();

				// Rename the unziped folder
				File file;
				// A folder name containing 00 loses its last four characters. Example: Issue001/
				// becomes Issue.
				if (folderExport.contains("00"))
					file = new File(urlUnzip
							+ folderExport.substring(0,
									folderExport.length() - 4));
				else
					file = new File(urlUnzip + folderExport);
				if (!file.isDirectory())
					file.mkdirs();
				// First, we delete the ".zip" to get the name
				String extension = ".zip";
				if (urlZip.lastIndexOf(extension) == -1) {
					extension = ".button";
				}
				// The target folder name is the archive's file name minus .zip, or minus .button
				// if there is no .zip, URL-decoded. Example: /cache/My%20Issue.zip with /cache/
				// gives /cache/My Issue.
				String idStr = urlUnzip
						+ urlZip.substring(urlZip.lastIndexOf('/') + 1,
								urlZip.lastIndexOf(extension));

				idStr = URLDecoder.decode(idStr, "UTF-8");
				File newF = new File(idStr);
				if (!newF.isDirectory())
					newF.mkdirs();
				file.renameTo(newF);
				File fileZip = new File(urlZip);
				fileZip.delete();

				// Activate the magazine
				doAfterUnzip(urlZip);
			} catch (Exception e) {
				Log.e("Decompress", "unzip", e);
			}

			return null;
		}

		/**
		 * Runs on the UI thread after success or failure alike, so the dialog always closes and
		 * the grid reflects the new state.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			progressDialogUnzip.dismiss();
			refreshMagazines(null);
		}

		/**
		 * Writes the installed flag and version under the archive's file name. Example:
		 * Issue12.zip gets the key Issue12.zip_Version, which setViewProperties reads. The version
		 * comes from the matching catalog entry when its id parses as an integer, otherwise -1.
		 */
		private void doAfterUnzip(String urlZip) {
			int lastPeriodPos = urlZip.lastIndexOf('/');
			String nameZip = urlZip.substring(lastPeriodPos + 1,
					urlZip.length());

			int version = -1;
			int magazinesSize = magazines.size();
			for (int i = 0; i < magazinesSize; i++) {
				if (magazines.get(i).getZip().equals(nameZip)) {
					try {
						Integer.parseInt(magazines.get(i)
								.getMagazineID());
						version = Integer.parseInt(magazines.get(i)
								.getVersion());

					} catch (Exception e) {

					}
				}
			}

			SharedPreferences settings = getSharedPreferences(PREFS_NAME,
					MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(nameZip, true);
			String magVersion = nameZip + "_Version";
			editor.putInt(magVersion, version);
			editor.commit();
		}

	}

	/**
	 * Reads line by line with the platform charset and appends a newline after every line,
	 * including the last, then closes the stream.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		is.close();
		return sb.toString();
	}

	public static String getStringFromFile(String filePath) throws Exception {
		File fl = new File(filePath);
		FileInputStream fin = new FileInputStream(fl);
		String ret = convertStreamToString(fin);
		fin.close();
		return ret;
	}

	/**
	 * Deletes the archive named after this magazine's zip in the external cache. A missing file
	 * makes delete return false without throwing.
	 */
	private void deleteZips(int i) {
		String folder = this.getExternalCacheDir() + "/"
				+ magazines.get(i).getZip();
		File f = new File(folder);
		try {
			f.delete();
		} catch (Exception e) {
		}
	}

	/*****************************************************/
	/******************** Statistics ********************/
	/*****************************************************/
	private void sendStatsAppInstall() {
		// Starts the two-step install report: TokenStatsConnect gets a session id, then
		// SetStats2Server posts the statistics with it.
		TokenStatsConnect tokenStatsConnect = new TokenStatsConnect();
		tokenStatsConnect.executeOnExecutor(ThreadPoolSingleton.getInstance().pool,(Object[]) null);

	}

	/**
	 * Fetches a session id in the background. onPostExecute runs on the UI thread, where the
	 * follow-up task must be started.
	 */
	private class TokenStatsConnect extends AsyncTask<Object, Object, Object> {
		private String sessionID = null;

		@Override
		protected Object doInBackground(Object... arg0) {
			sessionID = tokenStatsConnect();
			return null;
		}

		@Override
		protected void onPostExecute(final Object result) {
			SetStats2Server setStats2Server = new SetStats2Server();
			setStats2Server.executeOnExecutor(ThreadPoolSingleton.getInstance().pool,sessionID);
		}
	}

	/**
	 * Posts the API token and parses the reply. Status 1 returns the second element as the session
	 * id; any other status, or a network error, returns null.
	 */
	private String tokenStatsConnect() {
		String xmlTokenStatsConnect;
		StringReader myStringReader;
		RequestSessionIDParser saxparser;
		try {

			DefaultHttpClient client = new DefaultHttpClient();

			HttpPost httppost;

			httppost = new HttpPost(Utilidades.connectTokenUrl);

			List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);

			postValues.add(new BasicNameValuePair("token",
					"YOUR_API_TOKEN"));

			httppost.setEntity(new UrlEncodedFormEntity(postValues));
			HttpResponse response = client.execute(httppost);
			String ret = EntityUtils.toString(response.getEntity());
			xmlTokenStatsConnect = new String(ret.getBytes("8859_1"), "utf-8");

			myStringReader = new StringReader(xmlTokenStatsConnect);
			saxparser = new RequestSessionIDParser(myStringReader);
			String[] respuesta = null;
			respuesta = saxparser.parse();
			if (respuesta != null)
				if (respuesta[0].equals("1")) {
					return respuesta[1];
				} else if (respuesta[0].equals("0")) {
				}

		} catch (ClientProtocolException e) {
			Log.d("HTTPCLIENT", e.getLocalizedMessage());
		} catch (IOException e) {
			Log.d("HTTPCLIENT", e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Builds a small XML report (platform, device model, OS version, language, app version name,
	 * package) and posts it with the session id. The first reply that isn't OK triggers one new
	 * token and retry. A second failure resets the launch counter to 0 so the next app start tries
	 * again.
	 */
	private void setStats2Server(String sessionID) {

		String model = Utilidades.getModel();
		String version = Utilidades.getVersion();
		String bundleID = this.getPackageName();
		Utilidades.getTime();
		String language = Utilidades.getLanguage();

		String versionName = null;
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		String xmlAppInstall = "<?xml version='1.0' encoding='UTF-8'?>" + "<stats>"
				+ "<platform>" + "Android" + "</platform>" + "<device>" + model
				+ "</device>" + "<osversion>" + version + "</osversion>"
				+ "<lang>" + language + "</lang>" + "<version>" + versionName
				+ "</version>" + "<bundleid>" + bundleID + "</bundleid>"
				+ "</stats>";

		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost httppost;
			String xmlAppInstallResponse;
			StringReader myStringReader;
			CheckAppInstallConnection saxparser;
			httppost = new HttpPost(Utilidades.appInstall);
			List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
			postValues.add(new BasicNameValuePair("sessionID", sessionID));
			postValues.add(new BasicNameValuePair("xml", xmlAppInstall));

			httppost.setEntity(new UrlEncodedFormEntity(postValues, "UTF-8"));

			HttpResponse response = client.execute(httppost);
			String ret = EntityUtils.toString(response.getEntity());
			xmlAppInstallResponse = new String(ret.getBytes("8859_1"), "utf-8");

			myStringReader = new StringReader(xmlAppInstallResponse);
			saxparser = new CheckAppInstallConnection(myStringReader);
			String respuesta = saxparser.parse();
			if (respuesta.equals("OK"))
				repeatConnect = false;
			else if (!repeatConnect) {
				TokenStatsConnect tokenStatsConnect = new TokenStatsConnect();
				tokenStatsConnect.executeOnExecutor(ThreadPoolSingleton.getInstance().pool, (Object[]) null);
				repeatConnect = true;
			} else {
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("numLaunch", 0).commit();
			}
		} catch (ClientProtocolException e) {
			Log.d("HTTPCLIENT", e.getLocalizedMessage());
		} catch (IOException e) {
			Log.d("HTTPCLIENT", e.getLocalizedMessage());
		}

	}

	/******************************************************/
	/******************** TABLE SIZES *********************/
	/******************************************************/
	public Point getSizeScreen() {
		// Returns the display size in pixels for the current orientation; it is read again on each
		// rebuild so rotation is reflected.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	/**
	 * Classifies by physical diagonal: pixels divided by dpi on each axis, then Pythagoras, with 5
	 * inches or more counting as a tablet. Example: 720x1280 at 320 dpi is 2.25 by 4.0 inches, a
	 * diagonal of about 4.59, so not a tablet.
	 */
	public Boolean isTablet() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		float yInches = metrics.heightPixels / metrics.ydpi;
		float xInches = metrics.widthPixels / metrics.xdpi;

		double diagonalInches = Math.sqrt(xInches * xInches + yInches
				* yInches);
		if (diagonalInches >= 5)
			return true;
		else
			return false;

	}

}
