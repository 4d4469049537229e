/*
 * Shows the downloaded magazines as a three-column grid of covers so the user can pick some and
 * delete their extracted folders. onCreate reads a flat list of title and zip-path pairs from the
 * intent, then setDeleteScreen builds the top bar and the grid. Tapping a cover toggles its title
 * in selectedMags, and the top bar's buttons select or unselect all, delete the selection or close
 * the screen. Deleting removes each folder under the external cache directory, resets the related
 * SharedPreferences keys and finishes the activity.
 */
package com.calvevio.buttonview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.buttonpublish.revistafosbury.R;
import com.calvevio.buttonview.Utils.Utilidades;

import java.io.File;
import java.util.ArrayList;

public class DeleteMagsActivity extends Activity {
	/**
	 * Set by setDeleteScreen before getTopBar runs, because getTopBar places its buttons from this
	 * width.
	 */
	private Point _screenSize;
	/**
	 * Name of the SharedPreferences file whose keys deleteSelectedMags resets.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";

	// Magazine List
	public ArrayList<String> magazinesDownloaded = null;

	// Selected mags to delete
	private ArrayList<String> selectedMags = new ArrayList<String>();
	/**
	 * Covers of real magazines in grid order, so entry k belongs to the magazine whose title is at
	 * index 2k of magazinesDownloaded; padding cells are never added.
	 */
	private ArrayList<ImageView> imageMags = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		Bundle b = getIntent().getExtras();

		// Without extras magazinesDownloaded stays null, and addLandscapeMenu then shows a toast
		// instead of the grid.
		if (b != null) {
			// The list alternates title and zip path: each even index holds a title and the next
			// odd index holds that magazine's zip path.
			magazinesDownloaded = b.getStringArrayList("magZips");
		}
		setDeleteScreen();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.delete_mags, menu);
		return true;
	}

	private void setDeleteScreen() {
		// The screen size has to be read before getTopBar, which uses the width.
		_screenSize = getSizeScreen();
		RelativeLayout main = (RelativeLayout) findViewById(R.id.mainLayout);
		main.setBackgroundResource(R.drawable.backgroundrepeat);
		TableLayout table = (TableLayout) findViewById(R.id.TableLayout);
		table.setShrinkAllColumns(true);
		table.setStretchAllColumns(true);
		main.addView(getTopBar());
		addLandscapeMenu(table);
	}

	private void addLandscapeMenu(TableLayout table) {
		if (magazinesDownloaded != null) {
			TableRow row = null;
			// Each magazine takes two list entries, so six entries give three magazines.
			int magazinesSize = (magazinesDownloaded.size()) / 2;
			int originalMagsSize = (magazinesDownloaded.size()) / 2;
			Boolean inflateTable = false;
			// Pad the grid to complete rows of three cells
			if ((magazinesSize % 3) == 1) {
				// Worked example: four magazines give 4 % 3 == 1, so two blank cells are added for
				// six cells, which is two full rows.
				magazinesSize = magazinesSize + 2;
			} else if ((magazinesSize % 3) == 2) {
				magazinesSize = magazinesSize + 1;
			}
			// A new row starts at every multiple of m, that is at cells 0, 3, 6 and so on.
			for (int i = 0, m = 3; i < magazinesSize; i++) {
				if (i == 0 || (i % m == 0)) {
					row = new TableRow(this);
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					row.setLayoutParams(lp);
					table.addView(row);
				}
				LinearLayout cell = new LinearLayout(this);
				cell.setOrientation(LinearLayout.VERTICAL);
				cell.setPadding(Utilidades.convertDipToPixels(20, this), 0,
						Utilidades.convertDipToPixels(20, this), 0);
				row.addView(cell);

				// Cells past the last real magazine are padding. Because i only grows, the flag
				// stays true for every later cell; with four magazines, cells 4 and 5 are padding.
				if (i > originalMagsSize - 1) {
					inflateTable = true;
				}

				int aux = i;
				addMag2Menu(aux, cell, originalMagsSize, inflateTable);
			}
		} else {
			// Reached only when no list came with the intent; an empty list builds no cells and
			// shows no toast.
			CharSequence text = "No hay magazines a eliminar";
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(this, text, duration);
			toast.show();
		}
	}

	/**
	 * Fills one cell with price, title, cover and progress views stacked vertically. The price and
	 * progress views are created invisible and only take up space; padding cells also get a hidden
	 * title and cover and no click handler.
	 */
	private void addMag2Menu(int i, LinearLayout cell, int originalMagsSize,
			Boolean inflateTable) {

		// TextView Price
		Typeface typeFaceBold = Typeface.createFromAsset(getAssets(),
				"fonts/ReplicaBold.otf");
		TextView price = new TextView(this);
		price.setTypeface(typeFaceBold);
		price.setText("FREE");
		price.setAlpha(0);

		// TextView Title
		Typeface typeFaceRegular = Typeface.createFromAsset(getAssets(),
				"fonts/ReplicaRegular.otf");
		TextView title = new TextView(this);
		title.setTypeface(typeFaceRegular);
		// For a padding cell i*2 is past the end of the list, so the catch sets a fallback title,
		// which is then hidden.
		try {
			title.setText(this.magazinesDownloaded.get(i * 2));
		} catch (Exception e) {
			title.setText("NO TITLE");
		}
		title.setPadding(0, Utilidades.convertDipToPixels(4, this), 0,
				Utilidades.convertDipToPixels(10, this));
		title.setTextColor(Utilidades.textColor);

		// ImageView Mag
		ImageView mini = new ImageView(this);
		try {
			// The cover is looked up inside the external cache directory as the zip path without
			// its extension plus .png; for example mags/issue1.zip gives mags/issue1.png.
			String urlCover = removeExtention(magazinesDownloaded
					.get((i * 2) + 1)) + ".png";
			File folder = new File(getExternalCacheDir() + "/" + urlCover);
			Bitmap myBitmap = BitmapFactory.decodeFile(folder
					.getAbsolutePath());
			// If the file is missing, decodeFile returns null and this scaling call throws, which
			// sends control to the catch and its bundled placeholder image.
			Bitmap bitmapOrg = Bitmap.createScaledBitmap(myBitmap, 1024, 768,
					false);
			mini.setImageBitmap(bitmapOrg);
		} catch (Exception e) {
			Bitmap bitmapOrg = Bitmap.createScaledBitmap(BitmapFactory
					.decodeResource(getResources(), R.drawable.noimagefull),
					1024, 768, false);
			mini.setImageBitmap(bitmapOrg);
		}
		mini.setAdjustViewBounds(true);

		// TextView Progreso download
		TextView progress = new TextView(this);
		progress.setTypeface(typeFaceRegular);
		progress.setText("0/100 MB");
		progress.setTextColor(Utilidades.textColor);
		progress.setAlpha(0);

		cell.addView(price);
		cell.addView(title);
		cell.addView(mini);
		cell.addView(progress);

		// Only real magazines are registered, which keeps imageMags aligned with magazine order
		// for selectAllMags.
		if (inflateTable) {
			title.setAlpha(0);
			mini.setAlpha(0);
		} else {
			imageMags.add(mini);
			setDeleteProperties(mini, this.magazinesDownloaded.get(i * 2));
		}
	}

	/**
	 * Selection is tracked by title text, so two magazines with the same title share one entry in
	 * selectedMags.
	 */
	private void setDeleteProperties(final ImageView image, final String mag) {
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedMags.contains(mag)) {
					selectedMags.remove(mag);
					image.setBackgroundResource(R.drawable.deleteborderbackgroundunselected);
				} else {
					image.setBackgroundResource(R.drawable.deleteborderbackground);
					selectedMags.add(mag);
				}

			}
		});
	}

	/**
	 * Each selected title is found with indexOf, which returns the first matching entry, and the
	 * entry after it gives the zip path; mags/issue1.zip maps to the folder mags/issue1 in the
	 * external cache directory.
	 */
	private void deleteSelectedMags() {
		for (int i = 0; i < selectedMags.size(); i++) {
			int index = magazinesDownloaded.indexOf(selectedMags.get(i));
			String mag2delete = removeExtention(magazinesDownloaded.get(index + 1));
			File folder = new File(getExternalCacheDir() + "/" + mag2delete);
			// Preferences are changed only when the folder exists, so a missing folder leaves its
			// keys as they were.
			if (folder.exists()) {
				DeleteRecursive(folder);
				SharedPreferences settings = getSharedPreferences(PREFS_NAME,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// The full zip path key is set to false, and the reader's keys, the folder's
				// absolute path and that plus "pages", are removed. Each commit writes all edits
				// pending on this editor.
				editor.putBoolean(magazinesDownloaded.get(index + 1), false);
				editor.remove(folder.getAbsolutePath()).commit();
				editor.remove(folder.getAbsolutePath() + "pages").commit();
				// With mags/issue1 the file name is issue1, so the version key becomes
				// issue1.zip_Version and is set to -1.
				String nameZip = mag2delete.substring(
						mag2delete.lastIndexOf('/') + 1, mag2delete.length());
				String magVersion = nameZip + ".zip_Version";
				editor.putInt(magVersion, -1);
				editor.commit();
				// A second editor records the DeleteScreen flag as true before the activity
				// closes.
				SharedPreferences.Editor deleteScreenEditor = settings.edit();
				deleteScreenEditor.putBoolean("DeleteScreen", true);
				deleteScreenEditor.commit();
				// finish does not end this loop, so later selected magazines are still handled in
				// the same call.
				this.finish();
			}
		}
	}

	/**
	 * Selects every magazine; when all of them are already selected, unselects them all.
	 */
	private void selectAllMags() {
		// Everything counts as selected when the selection has as many entries as there are
		// covers.
		boolean allSelected = selectedMags.size() == imageMags.size();
		for (int i = 0; i < imageMags.size(); i++) {
			ImageView mini = imageMags.get(i);
			// Cover i belongs to the title at index 2i, the same pairing addMag2Menu used when it
			// registered the cover.
			String magName = magazinesDownloaded.get(i * 2);
			if (allSelected) {
				selectedMags.remove(magName);
				mini.setBackgroundResource(R.drawable.deleteborderbackgroundunselected);
			} else if (!selectedMags.contains(magName)) {
				mini.setBackgroundResource(R.drawable.deleteborderbackground);
				selectedMags.add(magName);
			}
		}
	}

	/**
	 * Builds a translucent bar holding the Select All, Remove and Cancel buttons and the logo. It
	 * reads _screenSize, so setDeleteScreen has to set that first.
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
		// The left edge of the button group sits 370 dp in from the right edge of the screen.
		buttons.setX(_screenSize.x - Utilidades.convertDipToPixels(370,
				this));

		top.addView(buttons);

		TextView prefs = new TextView(this);
		prefs.setText("Select All");
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/ReplicaRegular.otf");
		prefs.setTypeface(typeFace);
		prefs.setBackgroundResource(R.drawable.buttonback);
		prefs.setTextColor(Utilidades.textMenuColor);
		prefs.setGravity(Gravity.CENTER);
		prefs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAllMags();
			}
		});
		buttons.addView(prefs);

		TextView remove = new TextView(this);
		remove.setText("Remove");
		remove.setTypeface(typeFace);
		remove.setBackgroundResource(R.drawable.buttonback);
		remove.setTextColor(Utilidades.textMenuColor);
		remove.setGravity(Gravity.CENTER);
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelectedMags();
			}
		});
		buttons.addView(remove);

		TextView cancel = new TextView(this);
		cancel.setText("Cancel");
		cancel.setTypeface(typeFace);
		cancel.setBackgroundResource(R.drawable.buttonback);
		cancel.setTextColor(Color.RED);
		cancel.setGravity(Gravity.CENTER);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteMagsActivity.this.finish();
			}
		});
		buttons.addView(cancel);

		// Without a logo frame size the logo is shown as text; otherwise the logo drawable is
		// sized from logoFrame converted from dp. Either way it sits 70 dp from the left.
		if (Utilidades.logoFrame == null) {
			TextView logoText = new TextView(this);
			logoText.setText(Utilidades.logoText);
			logoText.setTextColor(Utilidades.textColor);
			logoText.setX(Utilidades.convertDipToPixels(70, this));

			logoText.setTypeface(typeFace);
			logoText.setTextSize(25);
			top.setGravity(Gravity.CENTER_VERTICAL);
			top.addView(logoText);
		} else {
			ImageView menuLogo = new ImageView(this);
			menuLogo.setBackgroundResource(R.drawable.logo_menu);
			menuLogo.setLayoutParams(new ViewGroup.LayoutParams(
					Utilidades.convertDipToPixels(Utilidades.logoFrame.x, this),
					Utilidades.convertDipToPixels(Utilidades.logoFrame.y, this)));
			menuLogo.setX(Utilidades.convertDipToPixels(70, this));

			top.setGravity(Gravity.CENTER_VERTICAL);
			top.addView(menuLogo);
		}

		return top;
	}

	/**
	 * Returns the default display's size in pixels.
	 */
	private Point getSizeScreen() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	/**
	 * Strips the last extension from the file name and keeps the parent path, so mags/issue1.zip
	 * becomes mags/issue1. A name with no dot, or whose last dot is its first character such as
	 * .cache, is returned unchanged, as is a path that is an existing directory.
	 */
	private static String removeExtention(String filePath) {
		File f = new File(filePath);
		if (f.isDirectory() == false) {
			String name = f.getName();
			final int lastPeriodPos = name.lastIndexOf('.');
			if (lastPeriodPos <= 0) {
			} else {
				File renamed = new File(f.getParent(),
						name.substring(0, lastPeriodPos));
				filePath = renamed.getPath();
			}
		}
		return filePath;
	}

	/**
	 * Deletes a directory tree depth first: files are deleted with a log line on failure,
	 * subdirectories recurse, then the directory itself is removed. A path that is not a directory
	 * is left untouched.
	 */
	void DeleteRecursive(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File temp = new File(dir, children[i]);
				if (temp.isDirectory()) {
					DeleteRecursive(temp);
				} else {
					boolean b = temp.delete();
					if (b == false) {
						Log.d("DeleteRecursive", "DELETE FAIL");
					}
				}
			}
			dir.delete();
		}
	}
}
