/*
 * Builds one VerticalScrollView per numbered article folder, each parsing its article's xml,
 * registers the issue's stats, and hosts the views in a ViewPager under a loading spinner and a
 * hidden top bar. The activity is the listener for every page's scrolls, link buttons, touches and
 * end of image loading. Position is saved whenever the selected article changes or the article on
 * screen scrolls. onCreate reads the position back and opens it through showArticle, which waits
 * for a layout pass before scrolling.
 */
package com.calvevio.buttonview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.buttonpublish.revistafosbury.R;
import com.calvevio.buttonview.LayoutModels.Article;
import com.calvevio.buttonview.LayoutModels.StatsMasterSingleton;
import com.calvevio.buttonview.Utils.ThreadPoolSingleton;
import com.calvevio.buttonview.Utils.Utilidades;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The reader: one VerticalScrollView per article folder of the issue, swiped sideways in a
 * ViewPager. The article on screen is saved under the issue path and its page under the issue
 * path + "pages", and reading resumes there.
 */
public class MainScrollActivity extends Activity implements VerticalScrollListener, LinkAppListener,
		VerticalTouchListener, VerticalEndsLoadImages {

	/**
	 * Preference file holding, per issue path, the article index and page; the tests read it under
	 * this name.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	private String _url;
	/**
	 * Pager position the Index button opens, taken from the SummaryPage extra.
	 */
	private int _summaryPage;
	/**
	 * Display size in pixels; its y is one page's height in all the scroll and page arithmetic.
	 */
	private Point _screenSize;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	private List<VerticalScrollView> views = new ArrayList<VerticalScrollView>();
	private ProgressBar loading;
	private RelativeLayout topBar;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN, compared at ACTION_UP to tell a tap from a
	 * drag.
	 */
	private float downX, downY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		// The extras are read without a null check, so the activity must be started with them; url
		// is the issue folder on disk.
		_url = b.getString("url");
		String issueId = b.getString("issueId");
		_summaryPage = b.getInt("SummaryPage");

		_screenSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(_screenSize);

		File[] folders = new File(_url).listFiles();
		// Name order gives the article order; with names padded to equal width, as the test
		// fixtures write them (001, 002), it is also numeric order.
		Arrays.sort(folders);
		for (File folder : folders) {
			String xmlPath = getArticleXml(folder);
			// Entries that are not articles are skipped without taking an index, so each view's
			// index stays equal to its pager position.
			if (xmlPath == null)
				continue;
			Article article = new Article(xmlPath);
			article.startParse();

			VerticalScrollView view = new VerticalScrollView(this);
			// index is the view's position in views and in the pager; onScrollChanged compares it
			// with the pager's current item.
			view.index = views.size();
			view.magPath = _url;
			view._issueId = issueId;
			view.pool = ThreadPoolSingleton.getInstance().pool;
			view.set_theArticle(article);
			view.setScrollViewListener(this);
			view.setTouchListener(this);
			view.setLinkAppListener(this);
			view.setVerticalEndsLoadImages(this);
			view.updateSkeleton(_screenSize);
			views.add(view);
		}

		// The adapter registers the articles' stats under the issue, which must exist by then.
		try {
			// A non-numeric issueId skips the stats entirely; the empty catch leaves the reader
			// working without them.
			int id = Integer.parseInt(issueId);
			StatsMasterSingleton stats = StatsMasterSingleton.getInstance();
			// getIssuePos returns -1 for an issue not yet tracked, so the issue's stat is created
			// only when missing.
			if (stats.getIssuePos(id) == -1)
				stats.newIssueStat(id);
			// In MainScrollActivityTest this call is what makes the issue's view count 1 after a
			// single opening.
			stats.updateIssueStat(id, false, true, false, false);
		} catch (NumberFormatException e) {
		}

		pager = new ViewPager(this);
		adapter = new MyPagerAdapter(this, views, issueId);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Saves the page the newly selected article is already at, so each article keeps
				// its own page when the reader switches between them.
				savePosition(position, views.get(position).page);
			}
		});

		FrameLayout root = new FrameLayout(this);
		root.addView(pager);
		loading = new ProgressBar(this);
		root.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		topBar = getTopBar();
		// The bar starts hidden; onTouchEvent toggles it on a tap.
		topBar.setVisibility(View.GONE);
		root.addView(topBar);
		setContentView(root);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// An issue never opened defaults to article 0, page 0; a saved index at or past
		// views.size() also falls back to article 0.
		int article = settings.getInt(_url, 0);
		if (article >= views.size())
			article = 0;
		// Not animated: the pager jumps straight to the saved article.
		showArticle(article, settings.getInt(_url + "pages", 0), false);
	}

	@Override
	protected void onDestroy() {
		// Each page releases its resources through cleanScrollView before the activity goes.
		for (VerticalScrollView view : views)
			view.cleanScrollView();
		super.onDestroy();
	}

	/** The article's .xml file inside a numbered article folder, or null for any other entry. */
	private String getArticleXml(File folder) {
		// Only directories whose names are all digits count, such as 001 but not miniatures or
		// 01a.
		if (!folder.isDirectory() || !folder.getName().matches("\\d+"))
			return null;
		// The first entry ending in .xml, in listFiles order, is taken.
		for (File file : folder.listFiles())
			if (file.getName().endsWith(".xml"))
				return file.getPath();
		return null;
	}

	private void savePosition(int article, int page) {
		// Both keys go into one commit, so article and page are always written together.
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
		editor.putInt(_url, article);
		editor.putInt(_url + "pages", page);
		editor.commit();
	}

	/** Shows an article scrolled to a page, once the pager has laid it out. */
	private void showArticle(final int article, final int page, boolean animated) {
		final VerticalScrollView view = views.get(article);
		// The page is stored on the view at once; the actual scroll waits for the layout below.
		view.page = page;
		// Saved here as well, so the position is recorded even when the pager stays on the same
		// article and reports no page change.
		savePosition(article, page);
		pager.setCurrentItem(article, animated);
		// The view has no size before layout, so a scroll now would not land; this one-shot
		// listener waits for the next layout pass and removes itself so later layouts do not
		// scroll again.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// Page 2 on a 768-pixel screen scrolls to y 1536.
				view.scrollTo(0, page * _screenSize.y);
				view.refreshContents(true, false);
			}
		});
		// Forces a layout pass so the listener fires even when nothing else has changed.
		view.requestLayout();
	}

	@Override
	public void onScrollChanged(VerticalScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		// Only the article on screen saves; neighbours the pager keeps alive can scroll too and
		// must not overwrite it. Integer division rounds down: scrollY 1535 on a 768 screen saves
		// page 1.
		if (scrollView.index == pager.getCurrentItem())
			savePosition(scrollView.index, scrollY / _screenSize.y);
	}

	@Override
	public void didPressLinkButton(int state, int state2, boolean checkLock) {
		// state is taken as one more than the pager position, so state 3 shows item 2; state2 is
		// the page and checkLock decides whether the pager animates.
		showArticle(state - 1, state2, checkLock);
	}

	@Override
	public void endLoadImages() {
		// Hides the spinner once a page reports its images loaded; nothing here makes it visible
		// again.
		loading.setVisibility(View.GONE);
	}

	/** A tap, a touch that ends where it began, shows or hides the top bar. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Raw screen coordinates keep DOWN and UP comparable whichever view passed the events on.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getRawX();
			downY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(this).getScaledTouchSlop();
			// Movement under the touch slop on both axes counts as a tap; anything larger is a
			// drag and is left unconsumed.
			if (Math.abs(ev.getRawX() - downX) < slop && Math.abs(ev.getRawY() - downY) < slop) {
				topBar.setVisibility(topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				// Raises the bar above its siblings in the root frame.
				topBar.bringToFront();
				return true;
			}
		}
		return false;
	}

	private RelativeLayout getTopBar() {
		RelativeLayout top = new RelativeLayout(this);
		top.setBackgroundColor(Utilidades.topColor);
		top.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				Utilidades.getTopBarHeight(this)));
		// Slightly translucent, so the page shows through the bar.
		top.setAlpha((float) 0.9);
		top.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		// Places the buttons 126 dp in from the right edge of the screen.
		buttons.setX(_screenSize.x - Utilidades.convertDipToPixels(126, this));
		top.addView(buttons);

		TextView index = new TextView(this);
		index.setText("Index");
		index.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ReplicaRegular.otf"));
		index.setBackgroundResource(R.drawable.buttonback);
		index.setTextColor(Utilidades.textMenuColor);
		index.setGravity(Gravity.CENTER);
		index.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Set before the jump, so the adapter sees it during the page change that follows.
				adapter.fromIndex = true;
				topBar.setVisibility(View.GONE);
				// Unlike link buttons, _summaryPage is used directly as a pager position, at page
				// 0.
				showArticle(_summaryPage, 0, false);
			}
		});
		buttons.addView(index);

		ImageView menuLogo = new ImageView(this);
		menuLogo.setBackgroundResource(R.drawable.logo_menu);
		menuLogo.setLayoutParams(new ViewGroup.LayoutParams(
				Utilidades.convertDipToPixels(Utilidades.logoFrame.x, this),
				Utilidades.convertDipToPixels(Utilidades.logoFrame.y, this)));
		// The logo sits 70 dp in from the left.
		menuLogo.setX(Utilidades.convertDipToPixels(70, this));
		top.addView(menuLogo);
		return top;
	}
}
