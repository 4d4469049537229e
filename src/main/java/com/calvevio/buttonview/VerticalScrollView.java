/*
 * Renders one article as a vertically scrolling page built from the overlay list of an Article
 * model. updateSkeleton first creates one view per overlay inside a scaled AbsoluteLayout
 * (theScrollView). It then moves views into their group parents, rebases animation coordinates,
 * and finally attaches the miniature placeholders and the root layout. Scrolling drives
 * moveVerticalAnimations and, after a 500 ms delay, refreshContents2, which loads nearby images on
 * the pool executor through DownloadImagesTask, starts or stops videos and enables buttons from
 * their parent's alpha. Taps on built buttons go through buttonPressed, which fades, flips or
 * radio-selects target views, controls audio and video, or forwards links to the registered
 * listeners. Overlay ids become view ids through viewsIDsSparse, fixed id offsets (99999, 555555,
 * 555444, 500000, 1000000, 666) reach related views, and set_theArticle must run before
 * updateSkeleton.
 */
package com.calvevio.buttonview;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.calvevio.buttonview.DCUI.DCSequenceView;
import com.calvevio.buttonview.DCUI.DCTilingView;
import com.calvevio.buttonview.DCUI.PathAnimation;
import com.calvevio.buttonview.LayoutModels.Animation;
import com.calvevio.buttonview.LayoutModels.Article;
import com.calvevio.buttonview.LayoutModels.Audio;
import com.calvevio.buttonview.LayoutModels.ButtonAction;
import com.calvevio.buttonview.LayoutModels.Image;
import com.calvevio.buttonview.LayoutModels.InMap;
import com.calvevio.buttonview.LayoutModels.InWeb;
import com.calvevio.buttonview.LayoutModels.Overlay;
import com.calvevio.buttonview.LayoutModels.Sequence;
import com.calvevio.buttonview.LayoutModels.Slideshow;
import com.calvevio.buttonview.LayoutModels.Video;
import com.calvevio.buttonview.LayoutModels.Zoom;
import com.calvevio.buttonview.LiveModels.BezierHelper;
import com.calvevio.buttonview.LiveModels.BezierLiveModel;
import com.calvevio.buttonview.Utils.IndexGenerator;
import com.calvevio.buttonview.Utils.Utilidades;
import com.calvevio.buttonview.Utils.WebViewNavigator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import ru.cyvavo.android.video.VideoView;

/**
 * Holds the state shared by the builder, the refresh pass, the button handlers and the animation
 * code; most of it is filled by updateSkeleton and read by the later passes, so those passes
 * expect updateSkeleton to have run.
 */
@SuppressLint("SetJavaScriptEnabled") public class VerticalScrollView extends ScrollView  {
	/**
	 * Name of the SharedPreferences file read by animateWithAnimation, where the int stored under
	 * the key magPath is compared with index to decide whether keyframe animations may run.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Root layout and the single direct child of this ScrollView; it holds theScrollView, the
	 * loading miniatures on top of it, and any WebViewNavigator opened by a LinkWeb button.
	 */
	public AbsoluteLayout main;
	/**
	 * The model every pass iterates; set_theArticle must assign it before updateSkeleton, which
	 * reads its _size, _path and _overlays.
	 */
	public Article _theArticle;
	/**
	 * Assigned in updateSkeleton; onScrollChanged, the paging code and the refresh pass divide by
	 * its y, so they rely on updateSkeleton having run.
	 */
	public Point _screenSize;

	private Bitmap bitmap;
	/**
	 * Only the most recently started image task is kept here; each image load in refreshContents2
	 * overwrites it.
	 */
	public DownloadImagesTask downloadImage;
	
	/**
	 * Bound to the looper of the thread that builds this view; it carries the delayed refresh, the
	 * slideshow end checks and the delayed full-screen calls.
	 */
	private Handler mHandler = new Handler();
	private VerticalScrollListener scrollViewListener = null;
	private VerticalTouchListener touchListener = null;
	private LinkAppListener linkAppListener = null;
	private PageAdapterCleanMemoryListener pageAdapterCleanMemoryListener = null;
	private VerticalEndsLoadImages verticalEndsLoadImages = null;	
	private BezierHelper bezierHelper = null;
	/**
	 * Scaled content layer that owns every overlay view; findViewByNewId searches only inside it,
	 * so a view moved elsewhere can no longer be found by id.
	 */
	private AbsoluteLayout theScrollView;
	/**
	 * Front and back faces of the flip in progress, set by buttonPressed just before applyRotation
	 * reads them.
	 */
	private View image1, image2; //para los flips
	private Context _context;
	/**
	 * Compared in animateWithAnimation with the int saved under magPath; keyframe animations run
	 * only when both are equal, and it stays -1 until assigned from outside.
	 */
	public int index = -1;
	/**
	 * motionY keeps the scroll offset captured at ACTION_DOWN so ACTION_UP can measure how far the
	 * finger dragged the page.
	 */
	int motionY = 0, maxScroll = 0;
	public boolean isThereMiniature = false;
	ImageView miniature;
	/**
	 * Placeholder images from the article's miniatures folder, created in setMiniatureToVertical
	 * and hidden or shown only through their alpha.
	 */
	private ArrayList<ImageView> loadingMiniatures;
	public String magPath;
	/**
	 * Last scroll offset recorded by the horizontal and vertical slideshow touch listeners; the
	 * next event compares against it to learn the drag direction and whether the inner scroller
	 * has stopped.
	 */
	int slideShowX = 0, slideShowY = 0;
	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP inside a non-paged vertical slideshow.
	 */
	Boolean scrolling = false;
	
	/**
	 * Decoded bitmaps keyed by the full image path built from the article directory;
	 * download_Image fills it, while freeImagesMemory and cleanScrollView drop entries.
	 */
	private HashMap<String, Bitmap> sBitmapCache = new HashMap<String, Bitmap>();
	/**
	 * Video views keyed by the overlay id; the overlay id is also each VideoView's view id, so
	 * findViewByNewId and this map agree.
	 */
	private HashMap<Integer, VideoView> videosCache = new HashMap<Integer, VideoView>();
	private HashMap<Integer, Boolean> videoFullOno = new HashMap<Integer, Boolean>();
	/**
	 * One MediaPlayer per audio overlay keyed by overlay id; its audio session id is set to the
	 * same overlay id, which lets ButtonActionPlayAudio find the matching overlay again.
	 */
	private HashMap<Integer, MediaPlayer> audioCache = new HashMap<Integer, MediaPlayer>();
	/**
	 * Holds pairs pushed as view then frame array, so resetAnimations must pop the frame first and
	 * the view second; pushing in any other order breaks its casts.
	 */
	private Stack<Object> animations2reset = new Stack<Object>();
	/**
	 * Executor used for every image decode; it must be assigned from outside before
	 * refreshContents2 reaches an image.
	 */
	public  ExecutorService pool;
	public List<String> miniaturesPaths = new ArrayList<String>();
	/**
	 * Every web view built, kept so refreshInWebs can reload them together.
	 */
	private List<WebView> inWebsList = new ArrayList<WebView>();
	/**
	 * Parallel lists: the slideshow model at position k belongs to the wrapper layout at position
	 * k, and moveVerticalAnimations relies on that pairing.
	 */
	private List<Slideshow> slideShowList = new ArrayList<Slideshow>();
	private List<AbsoluteLayout> slideShowLayoutList = new ArrayList<AbsoluteLayout>();
	MediaPlayer mediaPlayer;
	public int page;
	/**
	 * Layout-unit to screen-pixel factor computed in updateSkeleton and applied to positions,
	 * video sizes and decoded bitmaps.
	 */
	float scale;
	/**
	 * Number of image tasks started and not yet finished; when it drops to zero or below, the
	 * end-of-load listener fires and the miniatures are hidden.
	 */
	private int countQueue = 0;
	/**
	 * When true, download_Image decodes at half width and height through inSampleSize 2.
	 */
	private Boolean warning = false;
	/**
	 * Cleared by cleanScrollView so the next main refresh performs its one-pixel scroll nudge
	 * exactly once.
	 */
	private Boolean _animationScrolled = false;
	/**
	 * Cubic segments per vertical path animation, built in updateSkeleton and sampled by
	 * moveVerticalAnimations as the page scrolls.
	 */
	private HashMap<Integer, List<BezierLiveModel>> _bezierModels = new HashMap<Integer, List<BezierLiveModel>>();
	private List<Overlay> overlayArray = new ArrayList<Overlay>();
	/**
	 * Page that the paging gesture last snapped to; snapping again to the same page leaves
	 * swipePage false so the refresh is not repeated.
	 */
	private int lastPage = -1;
	/**
	 * swipePage allows the refresh in onScrollChanged and the initial animations; isScrolling is
	 * true while a finger is down on this view.
	 */
	public Boolean swipePage = true, isScrolling = false;
	private AtomicInteger sNextGeneratedId;
    /**
     * Maps an overlay id to the view id generated for it (only image overlays get one);
     * findViewByNewId and getNewId consult it before using the id as is.
     */
    public SparseIntArray viewsIDsSparse;
    /**
     * When true, keyframe chains stop after the running step instead of advancing to the next
     * frame or looping.
     */
    public boolean endAnimations; // flag para terminar todas las animaciones
    /**
     * View ids of every RadioOff button built, so radio actions can show or hide them by comparing
     * targets.
     */
    private List<Integer> buttonActionRadioOffArray;
	
	public String _issueId;

	/**
	 * This constructor is the one that creates viewsIDsSparse and buttonActionRadioOffArray; the
	 * attribute constructors below leave both null, and updateSkeleton uses both.
	 */
	public VerticalScrollView(Context context) {
		super(context);
		_context = context;
		this.setBackgroundColor(Color.BLACK);
        sNextGeneratedId = new AtomicInteger(100);
        viewsIDsSparse = new SparseIntArray(); 
        endAnimations = false;
        buttonActionRadioOffArray = new ArrayList<Integer>();		
	}
	
	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setScrollViewListener(VerticalScrollListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}	
	
	public void setTouchListener(VerticalTouchListener touchListener) {
		this.touchListener = touchListener;
	}	
	
	public void setLinkAppListener(LinkAppListener linkAppListener) {
		this.linkAppListener = linkAppListener;
	}	
	
	public void setPageAdapterCleanMemoryListener(PageAdapterCleanMemoryListener pageAdapterCleanMemoryListener) {
		this.pageAdapterCleanMemoryListener = pageAdapterCleanMemoryListener;
	}	
	
	public void setVerticalEndsLoadImages(VerticalEndsLoadImages verticalEndsLoadImages) {
		this.verticalEndsLoadImages = verticalEndsLoadImages;
	}
	
	public void setBezierHelper(BezierHelper bezierHelper) {
		this.bezierHelper = bezierHelper;
	}

	/**
	 * Jumps of 768 px or more between two callbacks skip the listener, the page update, the
	 * vertical animations and the refresh; a move from 100 to 1000 (900 px) is ignored. Nothing
	 * here runs when scrollViewListener is null.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		if (scrollViewListener != null && Math.abs((t - oldt)) < 768) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
			// Integer division picks the page under the top edge: offset 2500 with a 1000 px
			// screen gives page 2.
			page = t / _screenSize.y;
			moveVerticalAnimations();
			
			// Refresh only when the last gesture landed on a new page, or when paging is off and
			// the finger was lifted; while a touch is in progress isScrolling blocks it.
			if(swipePage && !isScrolling){
			refreshContents(true, false);
			}
		}
	}
	
	protected void didPressLinkButton(int article, int page, boolean animated){
		if (linkAppListener != null) {
			linkAppListener.didPressLinkButton(article, page, animated);
		}
	}
	
	protected void cleanPage(int page){
		if (pageAdapterCleanMemoryListener != null) {
			pageAdapterCleanMemoryListener.cleanPage(page);
		}		
	}
	
	private boolean _isPagingEnabled;
	/**
	 * Always returns true, so every event is consumed here after the touch listener and ScrollView
	 * have seen it. Any event marks a touch in progress and blocks refreshes until ACTION_UP or
	 * ACTION_CANCEL.
	 */
	@Override 
	public boolean onTouchEvent(android.view.MotionEvent event) {	
		if (touchListener != null) {
			touchListener.onTouchEvent(event);
		}
		super.onTouchEvent(event);
		
		isScrolling = true;
		swipePage = false;
		
		if(_isPagingEnabled){
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				this.motionY = this.getScrollY();
			}

			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				int scrollY = this.getScrollY();
				float layoutSize = (float) _screenSize.y;
				
				// Portrait layouts use the scaled layout height as the page height, leaving out
				// the mask strip: screen 1920, layout height 1024, scale 1.5 gives mask 384 and
				// page height 1536.
				if ( Utilidades.layoutResolutionWidth < Utilidades.layoutResolutionHeight ) {
					float maskSize = _screenSize.y - Utilidades.layoutResolutionHeight * scale;
					layoutSize = _screenSize.y - maskSize;
				}
				
				// Page under the top edge when the finger lifts: offset 3200 with page height 1536
				// gives page 2.
				int pag = (int)((float)scrollY/layoutSize);
				
				// A tap with no movement neither snaps nor sets swipePage, which stays false from
				// above, so taps do not trigger a refresh.
				if(scrollY-motionY != 0){
					// A downward drag of more than 10% of a page goes to the next page, anything
					// else to the floor page: with height 1000 and motionY 2000, offset 2150 goes
					// to 3000 and offset 2050 back to 2000; an upward drag to 1850 goes to 1000.
					if (scrollY-motionY > layoutSize*0.10) {
						this.setSmoothScrollingEnabled(true);
						this.smoothScrollTo(0, (int)((pag*layoutSize)+layoutSize));
						
						if(lastPage ==  (pag+1)){
							swipePage = false;
						}else{
							swipePage = true;
							lastPage = (pag+1);
						}
					}
					else {
						this.setSmoothScrollingEnabled(true);
						this.smoothScrollTo(0, (int)(pag*layoutSize));
						
						if(lastPage ==  pag){
							swipePage = false;
						}else{
							swipePage = true;
							lastPage = (pag);
						}					
					}
				}
				isScrolling = false;
			} 
		}else{
			// Without paging, lifting the finger simply re-enables the refresh for the next scroll
			// callback.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				swipePage = true;
				isScrolling = false;
			}
		}
		return true;
	} 
	
	/**
	 * For each visible image overlay whose scaled top edge lies outside the window from y to y
	 * plus one screen height, drops its cached bitmap and marks it not visible so a later refresh
	 * decodes it again. Only the top coordinate is tested.
	 */
	private void freeImagesMemory(float y){
		for(Overlay overlay : _theArticle._overlays){
			if(overlay._visible){
				float finalY = y+_screenSize.y;
				float overlayPosY = overlay._landscapeBounds[1]*scale;

				if(overlayPosY < y || overlayPosY > finalY){
					if(overlay.getClass().getSimpleName().equals("Image")){
						try {
							// Image paths are resolved against the article file's directory:
							// article path /a/b/page.xml and url img.png give /a/b/img.png, the
							// same key download_Image uses because the image tag is built the same
							// way.
							int o = _theArticle._path.lastIndexOf(File.separator);
							String s = o > -1 ? _theArticle._path.substring(0, o) :_theArticle._path;

							String theUrl = s + "/" + ((Image)overlay)._url;

							Bitmap bitTorecycle = sBitmapCache.get(theUrl);

							//Eliminar bitmap del cache
							sBitmapCache.remove(theUrl);

							//Marcar imagen como no visible
							overlay._visible = false;
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	
	public Article get_theArticle() {
		return _theArticle;
	}

	/**
	 * The paging flag is copied here; onTouchEvent reads the copy, so a later change to the
	 * article's _pagingEnabled has no effect until this setter runs again.
	 */
	public void set_theArticle(Article _theArticle) {
		this._theArticle = _theArticle;
		this._isPagingEnabled = this._theArticle._pagingEnabled;
	}
	
	/**
	 * Builds the view tree in two passes: one view per overlay with its initial button and radio
	 * states, then moving views into their group parents and rebasing animation coordinates.
	 * ScrollView accepts one direct child, so the final addView of main allows one call per
	 * instance. Overlays referenced by buttons or slideshows must appear earlier in _overlays to
	 * be found during the first pass.
	 */
	@SuppressLint("SetJavaScriptEnabled") public void updateSkeleton(Point screenSize) {
 		main = new AbsoluteLayout(_context);
		main.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));		
		main.setBackgroundColor(Color.BLACK);

		this._screenSize = screenSize;
		
		theScrollView = new AbsoluteLayout(_context);
		theScrollView.setClipChildren(false);
		theScrollView.setPivotY(0f);
		
		// Landscape layouts fit the screen height, portrait layouts fit the screen width: a
		// 1024x768 layout on a 1920x1200 screen gives 1200/768 = 1.5625, and a 768x1024 layout on
		// a 1080 px wide screen gives 1080/768 = 1.40625.
		if (Utilidades.layoutResolutionWidth > Utilidades.layoutResolutionHeight){
			scale = (float)screenSize.y/Utilidades.layoutResolutionHeight;//scale de publicacion horizontal
		}
		else{
			scale = (float)screenSize.x/Utilidades.layoutResolutionWidth;//scale de publicacion vertical	
		}

		theScrollView.setScaleX( scale );
		theScrollView.setScaleY( scale );
		theScrollView.setBackgroundColor(Color.WHITE);

		// Left padding centres the article horizontally: screen width 1200, article width 768 and
		// scale 1.5 give 600 - 576 = 24 px.
		if ( scale > 1.0f){
			this.setPadding((int) Math.ceil((_screenSize.x/2) - ((_theArticle._size[0] * scale) / 2.0f )),0, 0, 0);
			theScrollView.setLayoutParams(new AbsoluteLayout.LayoutParams((int)( _theArticle._size[0] * scale ), (int)Math.ceil( _theArticle._size[1] * scale ),0,0));
		} else {
			// When scaling down, the layer keeps its unscaled size and shrinks around the screen
			// centre, and a negative bottom padding of height times (1 - scale) trims the scroll
			// range: height 4000 at scale 0.8 gives -800.
			theScrollView.setPivotX((float)screenSize.x/2.0f);
			this.setPadding((int) Math.ceil((_screenSize.x/2) - ((_theArticle._size[0] ) / 2.0f )),0, 0, (-(int) Math.ceil( _theArticle._size[1] - ( _theArticle._size[1] * scale ) )));
			theScrollView.setLayoutParams(new AbsoluteLayout.LayoutParams((int)Math.ceil(_theArticle._size[0]),(int)Math.ceil( _theArticle._size[1] ),0,0));
		}

		theScrollView.setY(0.0f);

		// Counts every overlay, skipped ones included; it is read only in the bezier construction
		// below.
		int forIndex = 0;
        for (Overlay overlay:_theArticle._overlays) {	
		
        	// Null overlays and overlays with id -1 get no view at all.
        	if( (overlay == null) || overlay._overlayID == -1 ){
        		forIndex ++;
        		continue;
        	}
        	
        	// Every built overlay starts not visible so the first refresh loads or starts it.
        	overlay._visible = false; 

        	// Types are matched by exact simple class name, so a subclass of a model class falls
        	// through every branch.
        	if ( overlay.getClass().getSimpleName().equals("Video") ){ //Video
				int width  = (int)(overlay._landscapeBounds[2]);
				int height = (int)(overlay._landscapeBounds[3]);
				int x      = (int)(overlay._landscapeBounds[0]);
				int y      = (int)(overlay._landscapeBounds[1]);

				// A video wider or taller than the screen is clamped to the screen, otherwise
				// scaled; the position stays in layout units. With width 400 and scale 1.5 the
				// frame is 600 px, and its 1/scale scale cancels the parent's scale so it shows at
				// 600 screen px.
				if( width > _screenSize.x )
					width = _screenSize.x;
				else
					width = (int) (width * scale);

				if( height > _screenSize.y )
					height = _screenSize.y;
				else
					height = (int) (height * scale);

				AbsoluteLayout.LayoutParams videoAbs = new AbsoluteLayout.LayoutParams(width, height, x, y);

				int o = _theArticle._path.lastIndexOf(File.separator);
				String path;
				if(o > -1){
					path = _theArticle._path.substring(0, o);
				}
				else{
					path = _theArticle._path;
				}
				// The decoded path is stored as the view tag and handed to setVideoPath only when
				// the video first enters the viewport.
				String theUrlDecoded = URLDecoder.decode(path + "/" + ((Video)overlay)._videoURL);
				
				Boolean fullScreen = ((Video)overlay)._startFull;
				videoFullOno.put(overlay._overlayID, fullScreen);
				
				FrameLayout  frame = new FrameLayout(_context);
				// Frame id is overlay id + 555555; playVideo finds the frame among theScrollView's
				// direct children by this offset.
				frame.setId(overlay._overlayID + 555555);						
				frame.setLayoutParams(videoAbs);
				frame.setBackgroundColor(Color.TRANSPARENT);
				frame.setForegroundGravity(Gravity.FILL);
				
				VideoView mVideo = new VideoView(_context);
				mVideo.setId(overlay._overlayID);
				mVideo.setTag(theUrlDecoded);

				if ( scale > 1.0f){
					frame.setPivotX( 0.0f);
					frame.setPivotY( 0.0f);
				}
				frame.setScaleX( 1.0f / scale );
				frame.setScaleY( 1.0f / scale );
				
				mVideo.setBackgroundColor(Color.TRANSPARENT);

        		frame.addView(mVideo);	
        		videosCache.put(overlay._overlayID, mVideo);				
				theScrollView.addView(frame);

        	}
        	else if(overlay.getClass().getSimpleName().equals("Audio")){
        		//***** CARGAR AUDIO ***** //   
        		MediaPlayer audio = new MediaPlayer();
        		// Audio gets no view; the player's session id is set to the overlay id so
        		// PlayAudio can map the player back to its overlay.
        		audio.setAudioSessionId(overlay._overlayID);

        		audioCache.put(overlay._overlayID, audio);
        	}
	 		else if (overlay.getClass().getSimpleName().equals("Image")){ // IMAGE
				// Bounds are x, y, width, height in layout units at indexes 0 to 3.
				AbsoluteLayout.LayoutParams imageAbs = new AbsoluteLayout.LayoutParams((int)overlay._landscapeBounds[2],(int)overlay._landscapeBounds[3], (int)overlay._landscapeBounds[0], (int)overlay._landscapeBounds[1]);

				int o = _theArticle._path.lastIndexOf(File.separator);
				String path;
				if(o > -1){
					path = _theArticle._path.substring(0, o);
				}
				else{
					path = _theArticle._path;
				}
				String theUrl = path + "/" + ((Image)overlay)._url;

				ImageView image = new ImageView(_context);
				// The image gets a generated id recorded in viewsIDsSparse, so it must be looked
				// up through findViewByNewId rather than by its overlay id.
				int newID =  generateViewId(overlay._overlayID);
				image.setId(newID);
				image.setTag(theUrl);
				
				// A hidden image keeps a tiny non-zero alpha because the refresh skips images
				// whose hierarchy has an alpha of exactly 0; this way it still loads while
				// invisible.
				if(overlay._alpha == 0f){
					image.setVisibility(View.INVISIBLE);
					image.setAlpha((float) 0.000001);
				} else{
					image.setAlpha(overlay._alpha);
				}
				
				image.setLayoutParams(imageAbs);

				// Negative ids use the poster scheme: overlay -42 becomes view 1000042, which
				// DownloadImagesTask makes tap-to-play for video 42 and which playVideo and
				// stopVideos hide or show.
				if( overlay._overlayID < 0 )
					image.setId(1000000 + (-overlay._overlayID));

				theScrollView.addView(image);
			}
			else if( overlay.getClass().getSimpleName().equals("Group") ) { 
				// Group
				PassthroughView theRectangle = new PassthroughView(this.getContext());

				// Group views start empty; the second pass moves their child views into them.
				AbsoluteLayout.LayoutParams frame = new AbsoluteLayout.LayoutParams((int)overlay._landscapeBounds[2],(int)overlay._landscapeBounds[3], (int)overlay._landscapeBounds[0], (int)overlay._landscapeBounds[1]);
				theRectangle.setLayoutParams(frame);
				theRectangle.setId(overlay._overlayID);
				theRectangle.setBackgroundColor(Color.TRANSPARENT);
								
				theScrollView.addView(theRectangle);
			}
			else if( overlay.getClass().getSimpleName().equals("InMap") ) { 
				// Mapa
				AbsoluteLayout.LayoutParams mapFrameLayout = new AbsoluteLayout.LayoutParams((int)overlay._landscapeBounds[2],(int)overlay._landscapeBounds[3], (int)overlay._landscapeBounds[0], (int)overlay._landscapeBounds[1]);

				// Map overlays are a transparent button over their bounds; the latitude and
				// longitude go to MapActivity as extras.
				Button mapbutton= new Button(_context);				
				mapbutton.setBackgroundColor(Color.TRANSPARENT);

				mapbutton.setLayoutParams(mapFrameLayout);
				final Overlay mapOverlay = overlay;
				mapbutton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(_context, MapActivity.class);
						Bundle b = new Bundle();
						b.putDouble("latitude", ((InMap)mapOverlay)._latitude);
						b.putDouble("longitude", ((InMap)mapOverlay)._longitude);
						intent.putExtras(b); 
						intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						// The Rect receives x, y, width and height in its left, top, right and
						// bottom slots.
						intent.setSourceBounds(new Rect((int)mapOverlay._landscapeBounds[0],(int)mapOverlay._landscapeBounds[1],(int)mapOverlay._landscapeBounds[2],(int)mapOverlay._landscapeBounds[3]));
						try {
							_context.startActivity(intent);
						} catch (Exception e) {
							System.out.println(e.getMessage());
							System.out.println("ERROR no se ha podido cargar el mapa");
						}
					}
				});				

				theScrollView.addView(mapbutton);
			}
			else if(overlay.getClass().getSimpleName().equals("InWeb")){
				// WEB
				WebView myWebView = new WebView(_context);
				myWebView.setWebViewClient(new MyWebViewClient());
				// Id is overlay id + 555444; the second pass finds the web view by this offset and
				// moves its FrameLayout parent.
				myWebView.setId(overlay._overlayID + 555444);

				AbsoluteLayout.LayoutParams webFrameLayout = new AbsoluteLayout.LayoutParams((int)overlay._landscapeBounds[2],(int)overlay._landscapeBounds[3], (int)overlay._landscapeBounds[0], (int)overlay._landscapeBounds[1]);

				FrameLayout  frame = new FrameLayout(_context);
				frame.setLayoutParams(webFrameLayout);
				frame.setBackgroundColor(Color.TRANSPARENT);
				frame.setForegroundGravity(Gravity.FILL);

				String inputUrl= ((InWeb)overlay)._url;

				if (inputUrl.contains("http://") || inputUrl.contains("https://")) {
					myWebView.loadUrl(inputUrl);
				} else {
					String auxUrl = magPath + "/web/";
					inputUrl = auxUrl + inputUrl;  
					String baseUrl = "file://"+ magPath + "/web/";;
					try {
						FileInputStream fis = new FileInputStream(inputUrl);
						Scanner scanner = new Scanner(fis,"UTF-8");
						// The \A delimiter makes the whole file one token; a missing file only
						// prints a stack trace and leaves the web view empty.
						String inputStreamString = scanner.useDelimiter("\\A").next();
						scanner.close();
						myWebView.loadDataWithBaseURL(baseUrl, inputStreamString, "text/html","UTF-8", "");
					} catch (FileNotFoundException e) { e.printStackTrace(); }
				}

				myWebView.setVerticalScrollBarEnabled(true);
				myWebView.setHorizontalScrollBarEnabled(true);

				final WebSettings settings = myWebView.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setUseWideViewPort(true);
				settings.setLoadWithOverviewMode(true); 

				final VerticalScrollView scrollView = this;
				// Stops this scroll view from intercepting so the page can scroll inside the web
				// view; returning false leaves the event to the web view.
				myWebView.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v,MotionEvent event) {
						scrollView.requestDisallowInterceptTouchEvent(true); 
						return false; 
					}   
				});

				inWebsList.add(myWebView);
				frame.addView(myWebView);
				
				theScrollView.addView(frame);
			}
			else if(overlay.getClass().getSimpleName().equals("Sequence")){
				// SECUENCIA
				List<String> newTargets = new ArrayList<String>();
				// Each frame path of the sequence is resolved against the article directory.
				for (String target : ((Sequence)overlay)._targets) {
					int o = _theArticle._path.lastIndexOf(File.separator);
					String path;
					if(o > -1){
						path = _theArticle._path.substring(0, o);
					}
					else{
						path = _theArticle._path;
					}
					String theUrl = path + "/" + target;
					newTargets.add(theUrl);
				}
				DCSequenceView sequenceView;
				sequenceView =  new DCSequenceView(_context, overlay._landscapeBounds, newTargets, ((Sequence)overlay)._autoPlay, ((Sequence)overlay)._loop, ((Sequence)overlay)._playReverse, ((Sequence)overlay)._swipeToChange,((Sequence)overlay)._tapToPlay, ((Sequence)overlay)._time);
				sequenceView.setId(overlay._overlayID);
				sequenceView.setLayoutParams(new AbsoluteLayout.LayoutParams((int)overlay._landscapeBounds[2],(int)overlay._landscapeBounds[3], (int)overlay._landscapeBounds[0], (int)overlay._landscapeBounds[1]));
				sequenceView.setHorizontalScrollBarEnabled(false);
				sequenceView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				theScrollView.addView(sequenceView);
			}
			else if( overlay.getClass().getSimpleName().equals("Zoom") ) { 
				// ZOOM
				int o = _theArticle._path.lastIndexOf(File.separator);
				String s = o > -1 ? _theArticle._path.substring(0, o) : _theArticle._path ;

				float[] imageSize = new float[2];
				imageSize[0] = ((Zoom)overlay)._origImageSize[0];
				imageSize[1] = ((Zoom)overlay)._origImageSize[1];

				// The tiling view receives the base name image plus the overlay id, the original
				// image size and the article directory.
				DCTilingView tilingView = new DCTilingView( _context, overlay._landscapeBounds,
						"image"+overlay._overlayID, imageSize, 
						((Zoom)overlay)._imageExtension, ((Zoom)overlay)._levelsOfDetail, s );
				tilingView.setId(overlay._overlayID); 

				AbsoluteLayout.LayoutParams zoomFrameLayout = new AbsoluteLayout.LayoutParams((int)overlay._landscapeBounds[2],(int)overlay._landscapeBounds[3], (int)overlay._landscapeBounds[0], (int)overlay._landscapeBounds[1]);
				tilingView.setLayoutParams(zoomFrameLayout); 

				theScrollView.addView(tilingView);
			}
			else if( overlay.getClass().getSimpleName().equals("Button") ) { 
				// The button's view id is its overlay id, and its targets are overlay ids stored
				// as strings; the radio, flip and toggle branches parse them with
				// Integer.parseInt, so they must be numeric.
				DCButton button = new DCButton(getContext());

				AbsoluteLayout.LayoutParams frame = new AbsoluteLayout.LayoutParams((int)overlay._landscapeBounds[2],(int)overlay._landscapeBounds[3], (int)overlay._landscapeBounds[0], (int)overlay._landscapeBounds[1]);
				button.setLayoutParams(frame);				
				button._targets = ((com.calvevio.buttonview.LayoutModels.Button)overlay)._targets;
				button.set_action(((com.calvevio.buttonview.LayoutModels.Button)overlay)._action);
				button.set_parameter(((com.calvevio.buttonview.LayoutModels.Button)overlay)._parameter);
				button.setId(overlay._overlayID);
				
				// Radio and RadioOn start with the first target at the button's parameter alpha
				// and every other target at 0; when a target id is not found, the id + 99999
				// variant is tried, and targets still missing are skipped.
				if(button.get_action() == ButtonAction.ButtonActionRadio){
					int targetsSize = button._targets.size();
					for(int j = 0; j < targetsSize; j++){
						int element = Integer.parseInt(button._targets.get(j));
						View radioView = findViewByNewId(element);
						if(radioView == null){
							radioView = findViewByNewId(element += 99999);
						}
						if(j == 0 && radioView != null) {
							float parameter = ((com.calvevio.buttonview.LayoutModels.Button)overlay)._parameter;
							radioView.setAlpha(parameter);
						}else {
							if(radioView != null){
								radioView.setAlpha(0f);
							}
						}
					}
				}else if(button.get_action() == ButtonAction.ButtonActionRadioOn){
					int targetsSize = button._targets.size();
					for(int j = 0; j < targetsSize; j++){
						int element = Integer.parseInt(button._targets.get(j));
						View radioView = findViewByNewId(element);
						if(radioView == null){
							radioView = findViewByNewId(element += 99999);
						}
						if(j == 0 && radioView != null) {
							float parameter = ((com.calvevio.buttonview.LayoutModels.Button)overlay)._parameter;
							radioView.setAlpha(parameter);
						}else {
							if(radioView != null){
								radioView.setAlpha(0f);
							}
						}
					}
				}else if(button.get_action() == ButtonAction.ButtonActionRadioOff){
					// RadioOff registers itself in every case; when its first target exists and
					// the parameter is 0 it starts hidden and disabled, with its own view and its
					// id + 99999 view set to alpha 0 and missing views ignored.
					int element = Integer.parseInt(button._targets.get(0));
					View radioView = findViewByNewId(element);
					if(radioView == null){
						radioView = findViewByNewId(element += 99999);
					}

					if(radioView != null){
						if(((com.calvevio.buttonview.LayoutModels.Button)overlay)._parameter == 0){
							button.setVisibility(Button.GONE);
							button.setEnabled(false);		
							try {
								this.findViewByNewId(button.getId() + 99999 ).setAlpha(0f); //los modulos limpios se ponen a 0
								} catch (Exception e) {  }
								try {
								this.findViewByNewId(button.getId()).setAlpha(0f); //el boton no tiene modulo limpio
								} catch (Exception e) {  }
						}
					}
					buttonActionRadioOffArray.add(button.getId());
				} else if(button.get_action() == ButtonAction.ButtonActionFlip){
					// Flip needs at least two targets; the second one is the back face and starts
					// at alpha 0.
					int element = Integer.parseInt(button._targets.get(1));
					View backView = findViewByNewId(element);
					if(backView == null){
						backView = findViewByNewId(element += 99999);
					}
					if(backView != null){
						backView.setAlpha(0f); //la cara posterior empieza a 0.f del alpha
					}
				} else if(button.get_action() == ButtonAction.ButtonActionToggle){
					// Toggle sets every target to the parameter alpha; a target missing under both
					// ids is ignored through the catch.
					int targetsSize = button._targets.size();
					for(int j = 0; j < targetsSize; j++){
						int element = Integer.parseInt(button._targets.get(j));
						try {
							View backView = findViewByNewId(element);
							if(backView == null){
								backView = findViewByNewId(element += 99999);
							}
							backView.setAlpha(((com.calvevio.buttonview.LayoutModels.Button)overlay)._parameter);
						} catch (Exception e) { }
					}
				}

				// Only buttons left enabled get the click handler; a RadioOff hidden above stays
				// without one until a radio action calls enableButton.
				if(button.isEnabled()){
					enableButton(button);
				}
				button.setBackgroundColor(Color.TRANSPARENT);
				theScrollView.addView(button);
				
				// Raises the view found under the button's id (or that id + 99999) and then the
				// button itself, so the button ends on top.
				if(button.get_action() == ButtonAction.ButtonActionPlayVideo){
					View viewButton = findViewByNewId(overlay._overlayID);
					if(viewButton == null){
						viewButton = findViewByNewId(overlay._overlayID+99999);
					}
					theScrollView.bringChildToFront(viewButton);
					theScrollView.bringChildToFront(button);
				}
			} else if(overlay.getClass().getSimpleName().equals("Slideshow")){ 
				// SLIDESHOW
				
				AbsoluteLayout mainAbsolutLayout = new AbsoluteLayout(_context);
				// Wrapper id is overlay id + 500000; the second pass and moveVerticalAnimations
				// reach the slideshow through it, and the model and wrapper share a position in
				// the parallel lists.
				mainAbsolutLayout.setId(overlay._overlayID+500000);
				
				slideShowList.add((Slideshow) overlay);
				slideShowLayoutList.add(mainAbsolutLayout);
				
				AbsoluteLayout subAbsolutLayout = new AbsoluteLayout(_context);

				Boolean isHorizontal = ((Slideshow)overlay)._isHorizontal;
				int bounds0 = (int)overlay._landscapeBounds[0];
				int bounds1 = (int)overlay._landscapeBounds[1];
				int bounds2 = (int)overlay._landscapeBounds[2];
				int bounds3 = (int)overlay._landscapeBounds[3];

				// The inner scroller is built only when the bounds overlap the article: x -300
				// with width 200 ends at -100 and is skipped, as is any slideshow starting at or
				// beyond the article width or height.
				if(!(bounds0 + bounds2 < 0 || bounds1+bounds3 < 0 || 
						bounds0 >= _theArticle._size[0] || bounds1 >= _theArticle._size[1])){

					if(isHorizontal){ 
						final HorizontalScrollView horizontalScrollView = new HorizontalScrollView(_context);
						// Scroller ids derive from position: x + 1111 here, y + 2222 for vertical
						// slideshows.
						horizontalScrollView.setId(bounds0+1111);
						horizontalScrollView.setHorizontalScrollBarEnabled(false);
						horizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

						mainAbsolutLayout.addView(horizontalScrollView);

						AbsoluteLayout.LayoutParams layoutSlide = new AbsoluteLayout.LayoutParams((int)overlay._landscapeBounds[2],(int)overlay._landscapeBounds[3], bounds0, bounds1);

						horizontalScrollView.setLayoutParams(layoutSlide);
						
						subAbsolutLayout.setLayoutParams(layoutSlide);
						horizontalScrollView.addView(subAbsolutLayout);

						horizontalScrollView.setFillViewport(true);
						horizontalScrollView.setSmoothScrollingEnabled(true);
						final Boolean pagineo = ((Slideshow)overlay)._pagingEnabled;
						final int widthScroll = (int)overlay._landscapeBounds[2];
						final Overlay overlaySecon = overlay;
						// Forwards every event to touchListener without a null check, so the touch
						// listener must be set before a slideshow is touched.
						horizontalScrollView.setOnTouchListener(new OnTouchListener() {

							@Override
							public boolean onTouch(final View v, MotionEvent event) {
								touchListener.onTouchEvent(event);
								
								if(event.getAction() == MotionEvent.ACTION_DOWN) {
									motionY = getScrollY();
								}
								
								// With paging, ACTION_UP snaps using the drag direction: going
								// back snaps forward only past 80% of a page, going forward past
								// 20%. Width 500 and offset 1120: forward gives remainder 120 >
								// 100, so 1500; backward gives 120 < 400, so 1000.
								if(pagineo && event.getAction() == MotionEvent.ACTION_UP) {
									int scrollX = horizontalScrollView.getScrollX();
									int page = scrollX/widthScroll;

									if(  (slideShowX- scrollX )> 0){
										if(scrollX % widthScroll > widthScroll*0.80){
											horizontalScrollView.smoothScrollTo((page*widthScroll)+widthScroll,0);
										} else{
											horizontalScrollView.smoothScrollTo((page*widthScroll),0);
										}
									} else{
										if(scrollX % widthScroll > widthScroll*0.20){
											horizontalScrollView.smoothScrollTo((page*widthScroll)+widthScroll,0);
										} else{
											horizontalScrollView.smoothScrollTo((page*widthScroll),0);
										}
									}
									return true;
								} else{
									// While the finger is in the slideshow the parent may not
									// intercept; 100 ms later the check compares the offset with
									// slideShowX, which by then holds the offset recorded at the
									// end of this event.
									final int scrollTotalWidth = (horizontalScrollView.getChildAt(0).getWidth()-horizontalScrollView.getWidth());
									v.getParent().requestDisallowInterceptTouchEvent(true);
									final View view = v;
									
									//SLIDE CONTINUO
									if(((Slideshow)overlaySecon)._isInfinite!= null && ((Slideshow)overlaySecon)._isInfinite){
										// Infinite slideshows wrap: resting at 0 scrolls to the
										// end, and resting at the end scrolls back to 0.
										mHandler.postDelayed(new Runnable() {
											public void run() {
												if(horizontalScrollView.getScrollX() == (slideShowX)  && slideShowX == 0){
													horizontalScrollView.smoothScrollTo(scrollTotalWidth,0);
												} else if(horizontalScrollView.getScrollX() == (scrollTotalWidth) && slideShowX == scrollTotalWidth){
													horizontalScrollView.smoothScrollTo(0,0);
												}
											}
										}, 100);
									} 
									else{ //SLIDE NORMAL - NO CONTINUO
										// Normal slideshows hand the gesture back to the page once
										// the inner scroller has stopped moving.
										mHandler.postDelayed(new Runnable() {
											public void run() {
												if(horizontalScrollView.getScrollX() == (slideShowX)){
													view.getParent().requestDisallowInterceptTouchEvent(false);
												} else if(horizontalScrollView.getScrollX() == (scrollTotalWidth) && slideShowX == scrollTotalWidth){
													view.getParent().requestDisallowInterceptTouchEvent(false);
												}
											}
										}, 100 );
									}
								}		
								// Records the offset for the next event and schedules an
								// overlay-only refresh so images scrolled into the slideshow load
								// after 500 ms.
								slideShowX = (horizontalScrollView.getScrollX());
								refreshContents(false, true);

								// Returning false lets the HorizontalScrollView scroll with the
								// event itself.
								return false;
							}
						});
					}//Vertical
					else{ 
						// Vertical slideshows repeat the horizontal logic on the y axis, with
						// heightScroll as the page size.
						final Boolean pagineo = ((Slideshow) overlay)._pagingEnabled;
						final ScrollView scroll = new ScrollView(_context);
						scroll.setId(bounds1+2222);
						scroll.setHorizontalScrollBarEnabled(false);
						scroll.setVerticalScrollBarEnabled(false);
						scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);

						mainAbsolutLayout.addView(scroll);

						AbsoluteLayout.LayoutParams layoutSlide= new AbsoluteLayout.LayoutParams((int)(overlay._landscapeBounds[2]*scale),(int)(overlay._landscapeBounds[3]*scale), (int)(overlay._landscapeBounds[0]*scale), (int)(overlay._landscapeBounds[1]*scale));


						scroll.addView(subAbsolutLayout);

						scroll.setFillViewport(true);
						final int heightScroll = (int)overlay._landscapeBounds[3];
						final Overlay overlaySecon = overlay; 

						scroll.setOnTouchListener(new OnTouchListener() {

							@Override
							public boolean onTouch(final View v, MotionEvent event) {
								touchListener.onTouchEvent(event);

								if(event.getAction() == MotionEvent.ACTION_DOWN) {
									motionY = getScrollY();
								}
							
								// Same asymmetric snap as the horizontal case: height 400 and a
								// forward drag to 500 gives remainder 100 > 80, so 800.
								if(pagineo && event.getAction() == MotionEvent.ACTION_UP) {
									int scrollY = scroll.getScrollY();
									int page = scrollY/heightScroll;
									if(  (slideShowY- scrollY )> 0){
										if(scrollY % heightScroll > heightScroll*0.80){
											scroll.smoothScrollTo(0,(page*heightScroll)+heightScroll);
										} else{
											scroll.smoothScrollTo(0,(page*heightScroll));
										}
									} else{
										if(scrollY % heightScroll > heightScroll*0.20){
											scroll.smoothScrollTo(0,(page*heightScroll)+heightScroll);
										} else{
											scroll.smoothScrollTo(0,(page*heightScroll));
										}
									}
									return true;
								} else{

									// Tracks whether a finger is down inside a non-paged vertical
									// slideshow.
									if(event.getAction() == MotionEvent.ACTION_DOWN) {
										scrolling = true;
									} else if(event.getAction() == MotionEvent.ACTION_UP){
										scrolling = false;
									}

									final int scrollTotalHeight = (scroll.getChildAt(0).getHeight()-scroll.getHeight());
									v.getParent().requestDisallowInterceptTouchEvent(true);
									final View view = v;

									//SLIDE CONTINUO
									if(((Slideshow)overlaySecon)._isInfinite!= null && ((Slideshow)overlaySecon)._isInfinite){
										mHandler.postDelayed(new Runnable() {
											public void run() {
												if(scroll.getScrollY() == (slideShowY)  && slideShowY == 0){
													scroll.smoothScrollTo(0,scrollTotalHeight);
												} else if(slideShowY == scroll.getScrollY() && slideShowY == (scrollTotalHeight) ){
													scroll.smoothScrollTo(0,0);
												}
											}
										}, 100 );
									} else{ //SLIDE NORMAL - NO CONTINUO
										// Releases the gesture when the scroller rests at the top,
										// at an offset equal to its own height, or at its far end;
										// the check runs after 90 ms.
										mHandler.postDelayed(new Runnable() {
											public void run() {
												if(scroll.getScrollY() == (slideShowY)  && (slideShowY == scroll.getHeight() || slideShowY == 0)  ){
													view.getParent().requestDisallowInterceptTouchEvent(false);
												}else if(slideShowY == scroll.getScrollY() && slideShowY == (scrollTotalHeight)){
													view.getParent().requestDisallowInterceptTouchEvent(false);
												}

											}
										}, 90 );
									}
								}
								slideShowY = scroll.getScrollY();
								refreshContents(false, true);

								return false;		
							}
						}); 
					}
				}

				// Running offset that lays slide assets end to end: widths 300, 300 and 200 place
				// them at x 0, 300 and 600.
				float acc = 0;

				for(Integer idOverlaySlide : ((Slideshow)overlay)._overlayAssets){
					int element = idOverlaySlide;

					// Each asset is looked up under its id and under id + 99999, and every variant
					// found is moved and advances the offset.
					for(int k = 0; k < 2; k++){
						int newID = k == 0 ? 0 : 99999; 
						View aView = findViewByNewId(element+newID );

						// A view may have only one parent, so it is detached from theScrollView
						// before being added to the slide container.
						if(aView != null){
							((ViewGroup)aView.getParent()).removeView(aView);

							float leftTOP0 = overlay._landscapeBounds[0]; 
							float leftTOP1 = overlay._landscapeBounds[1];
							
							float posX = 0f;
							float posY = 0f;

							if(isHorizontal){
								posX = acc;
								acc+=aView.getLayoutParams().width; 
							}else{
								posY = acc;
								acc+=aView.getLayoutParams().height; 
							}
							
							AbsoluteLayout.LayoutParams imageAbs = new AbsoluteLayout.LayoutParams(
									aView.getLayoutParams().width,
									aView.getLayoutParams().height, 
									(int)posX, 
									(int)posY);

							aView.setLayoutParams(imageAbs);
							try {
								subAbsolutLayout.addView(aView);
							} catch (Exception e) {
								System.out.println("ERROR: ADDVIEW SLIDE");
							} 
						}
					}
				} 

				theScrollView.addView(mainAbsolutLayout);
			} 			
			else if(overlay.getClass().getSimpleName().equals("Animation")){
				// ANIMACION

				Animation theAnimation = (Animation)overlay;

				((Animation)overlay)._isOn = false; 
				((Animation)overlay)._alreadyDone = false;

				// Animations start idle and not done so startInitialAnimations can run them once
				// per page visit.
				theAnimation._isOn = false; 
				theAnimation._alreadyDone = false;

				float totalLength = 0;

				// Bezier segments are built only for vertical animations with anchors while the
				// weight list is empty; a model whose weights are already filled gets no entry in
				// _bezierModels.
				if (((Animation)overlay)._anchors.size() > 0 && ((Animation)overlay)._type == Animation.AnimationType.getType(Animation.AnimationType.AnimationVertical) &&  (((Animation)overlay)._curveLengthWeight.size() == 0)) {
					List<BezierLiveModel> curveBeziers = new ArrayList<BezierLiveModel>();

					//Cada bezier lleva 4 puntos
					List<float[]> pointsArray = new ArrayList<float[]>();

					int anchorsSize = ((Animation)overlay)._anchors.size()-1;

					// Segment j runs from anchor j through right handle j and left handle j+1 to
					// anchor j+1, so three anchors give two segments.
					for(int j = 0; j < anchorsSize; j++){
						float[] initPoint = ((Animation)overlay)._anchors.get(j);
						pointsArray.add(initPoint);

						float[] currentPointRight = ((Animation)overlay)._rightDirs.get(j);
						float[] nextPointLeft = ((Animation)overlay)._leftDirs.get(j+1);
						float[] nextPointAnchor = ((Animation)overlay)._anchors.get(j+1);

						pointsArray.add(currentPointRight);
						pointsArray.add(nextPointLeft);
						pointsArray.add(nextPointAnchor);

						BezierLiveModel newBezier = new BezierLiveModel(pointsArray); 
						curveBeziers.add(newBezier);

						((Animation)overlay)._curveLengthWeight.add(newBezier.get_length());

						totalLength += newBezier.get_length();

						if(forIndex < ((Animation)overlay)._anchors.size()-2){
							pointsArray.add(nextPointAnchor);
						}
						pointsArray = new ArrayList<float[]>();
					}

					// Raw lengths become fractions of the total: lengths 30 and 10 give 0.75 and
					// 0.25.
					int curveLenghtWeight = ((Animation)overlay)._curveLengthWeight.size();
					for(int j = 0; j < curveLenghtWeight; j++){
						float currentLength = ((Animation)overlay)._curveLengthWeight.get(j)/totalLength;
						((Animation)overlay)._curveLengthWeight.set(j,currentLength);
					}
					_bezierModels.put(overlay._overlayID,curveBeziers);

					if(((Animation)overlay)._mappingType == Animation.AnimationMappingType.getType(Animation.AnimationMappingType.AnimationMapToLength)){
						for(int j = 0; j < anchorsSize; j++){
							float currentLength = curveBeziers.get(j).get_length()/totalLength;
							((Animation)overlay)._curveLengthWeight.set(j,currentLength);
						}
					}else{
						// Other mapping types give each segment the same share, 1/(anchors - 1):
						// three anchors give 0.5 each.
						float total = 0;
						for(int j = 0; j < anchorsSize; j++){
							float curveLengthWeight = 1/(((Animation)overlay)._anchors.size()-1f);
							((Animation)overlay)._curveLengthWeight.set(j,curveLengthWeight);
							total += curveLengthWeight;
						}
					}
				}
			} 
			forIndex ++;
        } 

		// RECORRER ELEMENTOS PARA INSTANCIAR LAS VISTAS INTERNAS
		for (Overlay overlay : _theArticle._overlays) {						
			// Second pass: each overlay is checked under its plain id and its id + 99999. A view
			// is found under the mapped id, or as the parent frame of a web view (+555444), or as
			// a vertical slideshow wrapper (+500000).
			if (overlay != null){
				for(int k = 0; k < 2; k++){
					Boolean isSlide = false;
					int newID = k == 0 ? 0 : 99999; 
					// getNewId maps image overlays to their generated id before the 99999 offset
					// is added.
					View overlayView = findViewByNewId(newID + getNewId(overlay._overlayID));

					if (overlayView == null ){
						overlayView = findViewByNewId(overlay._overlayID+555444);
						if(overlayView == null){
							overlayView = findViewByNewId(overlay._overlayID+500000); // SLIDESHOW
							if(overlayView != null && ((Slideshow)overlay)._isHorizontal == false){
								isSlide = true;
							} else{
								overlayView = null; //si es slide horizontal dejar en null para no pasar a hacer nada
							}
						} else{
							overlayView = (View) overlayView.getParent();
						}
					}

					try {
						// Failures of any kind for one overlay are caught below, so one broken
						// overlay does not stop the pass.
						AbsoluteLayout parentView = (AbsoluteLayout) findViewByNewId(overlay._parentID); 
						Boolean isSlideText = false;

						// A vertical slideshow whose parent group does not exist gets a new group
						// with the slideshow's own bounds and the missing parent id.
						if(isSlide && parentView == null ){
							parentView = createParentGroup(overlay);
							isSlideText = true;
						}

						if (overlayView !=null && parentView != null){
							for (Overlay parentOverlay : _theArticle._overlays) {	
								// Scans for the parent overlay; for a created group every overlay
								// matches, and only the first match moves the view because of the
								// test below.
								if (parentOverlay != null  && ((getNewId(parentOverlay._overlayID) == overlay._parentID) || isSlideText)) { 
									try{
										// True only while the view sits directly in theScrollView,
										// because theScrollView gets its parent only after this
										// pass, when main.addView runs.
										if(overlayView.getParent().getParent() == null){
											theScrollView.removeView(overlayView ); 
											if(isSlide){
												if(isSlideText){
													overlayView.setLayoutParams(new AbsoluteLayout.LayoutParams((int)overlay._landscapeBounds[2],(int)overlay._landscapeBounds[3],(int)overlayView.getX(),(int)overlayView.getY()));
												}else{
												// Child positions become relative to the group: a
												// child at (500, 1200) in a group at (400, 1000)
												// goes to (100, 200).
												overlayView.setLayoutParams(new AbsoluteLayout.LayoutParams((int)overlay._landscapeBounds[2],(int)overlay._landscapeBounds[3],(int)(overlay._landscapeBounds[0] - parentOverlay._landscapeBounds[0]),(int)(overlay._landscapeBounds[1] - parentOverlay._landscapeBounds[1])));
												}
											}
											else{
												overlayView.setLayoutParams(new AbsoluteLayout.LayoutParams((int)overlay._landscapeBounds[2],(int)overlay._landscapeBounds[3],(int)(overlay._landscapeBounds[0] - parentOverlay._landscapeBounds[0]),(int)(overlay._landscapeBounds[1] - parentOverlay._landscapeBounds[1])));
											}
											parentView.addView(overlayView);

											//SI LA VISTA PADRE ESTA OCULTA SE DESHABILITA EL BOTON
											if (overlayView.getClass().getSimpleName().equals("DCButton")) {
												if(parentView.getAlpha() == 0){ 
													((DCButton)overlayView).setEnabled(false);
												} else{
													((DCButton)overlayView).setEnabled(true);
												}
											}

											// Every animation with targets becomes
											// parent-relative; those targeting this overlay (plain
											// or + 99999) get frames, anchors and handles rebased
											// and a page assigned when none is set.
											for(Overlay animOverlay : _theArticle._overlays){ 
												if(animOverlay.getClass().getSimpleName().equals("Animation") && ((Animation)animOverlay)._targets.size() > 0){
													((Animation)animOverlay)._valuesRelativeToParent= true;

													for(int element : ((Animation)animOverlay)._targets){ 
														if(overlay._overlayID == element|| overlay._overlayID == element+99999){

															refreshKeyframeValues(((Animation)animOverlay),parentOverlay);

															if((((Animation)animOverlay)._anchors.size() > 0)){
																float[] middlePoint = new float[4];
																// Path animations take their page from the middle
																// anchor in layout units: five anchors give index 2,
																// and y 2500 on a 1000 px screen gives page 2.
																int index = (int)Math.floor(((Animation)animOverlay)._anchors.size()/2f);
																System.arraycopy(((Animation)animOverlay)._anchorsOriginal.get(index),0,middlePoint,0,((Animation)animOverlay)._anchorsOriginal.get(index).length);

																int page = (int) Math.floor(middlePoint[1]/_screenSize.y);

																if(((Animation)animOverlay)._page == -1){
																	((Animation)animOverlay)._page = page;
																}

															} else if((((Animation)animOverlay)._frames.size() > 0)){ 
																float[] middleFrame = new float[4];
																int index = ((Animation)animOverlay)._framesOriginal.size()/2;
																System.arraycopy(((Animation)animOverlay)._framesOriginal.get(index),0,middleFrame,0,((Animation)animOverlay)._framesOriginal.get(index).length);
																middleFrame[1] *= scale;
																middleFrame[3] *= scale;
																																										
																// Keyframe animations use the scaled centre of the
																// middle frame: y 1000, height 400, scale 1.5 and
																// screen 1200 give (1500 + 300) / 1200 = 1.5, ceil
																// 2, minus 1, page 1.
																int page = (int)Math.ceil( ((  middleFrame[1] + middleFrame[3] * 0.5   ) / (float) _screenSize.y     ) )-1; 
																if(((Animation)animOverlay)._page == -1){
																	((Animation)animOverlay)._page = page;
																}
															}
															List<BezierLiveModel> beziersArray = _bezierModels.get(getNewId(animOverlay._overlayID)); 

															if(beziersArray != null){
																int beziersArraySize = beziersArray.size();
																for( int n = 0; n < beziersArraySize; n++){
																	BezierLiveModel bezierCurve = beziersArray.get(n);

																	List<float[]> newPoints = bezierCurve._points;
																	for(int q = 0; q < newPoints.size(); q++){
																		float[] thePoint = newPoints.get(q);
																		newPoints.set(q, thePoint);
																	}

																	BezierLiveModel newBezier = new BezierLiveModel(newPoints);
																}
															}

															int anchorsSize = ((Animation)animOverlay)._anchors.size();
															for(int n = 0; n < anchorsSize; n++){
																float[] anchorValue = ((Animation)animOverlay)._anchors.get(n);

																// Rebasing starts from the original values each
																// time, so repeated reparenting never accumulates
																// offsets.
																anchorValue[0] = ((Animation)animOverlay)._anchorsOriginal.get(n)[0] - parentOverlay._landscapeBounds[0] ;
																anchorValue[1] = ((Animation)animOverlay)._anchorsOriginal.get(n)[1] - parentOverlay._landscapeBounds[1] ;

																((Animation)animOverlay)._anchors.set(n, anchorValue);
															}

															int leftDirsSize = ((Animation)animOverlay)._leftDirs.size();
															for(int n = 0; n < leftDirsSize; n++){
																float[] anchorValue = ((Animation)animOverlay)._leftDirs.get(n);

																anchorValue[0] = ((Animation)animOverlay)._leftDirsOriginal.get(n)[0] - parentOverlay._landscapeBounds[0] ;
																anchorValue[1] = ((Animation)animOverlay)._leftDirsOriginal.get(n)[1] - parentOverlay._landscapeBounds[1] ;

																((Animation)animOverlay)._leftDirs.set(n, anchorValue);
															}

															int rightDirsSize = ((Animation)animOverlay)._rightDirs.size();
															for(int n = 0; n < rightDirsSize; n++){
																float[] anchorValue = ((Animation)animOverlay)._rightDirs.get(n);

																anchorValue[0] = ((Animation)animOverlay)._rightDirsOriginal.get(n)[0] - parentOverlay._landscapeBounds[0] ;
																anchorValue[1] = ((Animation)animOverlay)._rightDirsOriginal.get(n)[1] - parentOverlay._landscapeBounds[1] ;

																((Animation)animOverlay)._rightDirs.set(n, anchorValue);
															}
														}
													} 
												} 
											} 
											parentView.addView(overlayView);
										} 
										else{
											// A view already inside a group: a vertical slideshow
											// wrapper still in theScrollView is moved into the
											// parent with a position made relative to it.
											AbsoluteLayout vistaScroll = (AbsoluteLayout)findViewByNewId(overlay._overlayID+500000);

											if(vistaScroll.getParent() == theScrollView && ((Slideshow)overlay)._isHorizontal == false){
												theScrollView.removeView(vistaScroll);
												parentView.addView(vistaScroll);
												vistaScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(vistaScroll.getLayoutParams().width,vistaScroll.getLayoutParams().height,(int)(vistaScroll.getX() - parentOverlay._landscapeBounds[0]),(int)(vistaScroll.getY() - parentOverlay._landscapeBounds[1])));
											}
										}
									} catch (Exception e) {  }
								}
							}
						} 
					} catch (Exception e) { }
				} 
			}
		}

		// theScrollView is attached to main only now, which the getParent().getParent() test above
		// depends on; miniatures are then added above it.
		main.addView(theScrollView);
		
		setMiniatureToVertical();
		
		this.addView(main);
	}
	
	/**
	 * The created group carries the overlay's bounds and the missing parent id, and it is added to
	 * theScrollView so later lookups of that parent id find it.
	 */
	private AbsoluteLayout createParentGroup(Overlay overlay){
		PassthroughView theRectangle = new PassthroughView(this.getContext());

		AbsoluteLayout.LayoutParams frame = new AbsoluteLayout.LayoutParams((int)overlay._landscapeBounds[2],(int)overlay._landscapeBounds[3], (int)overlay._landscapeBounds[0], (int)overlay._landscapeBounds[1]);
		theRectangle.setLayoutParams(frame);
		theRectangle.setId(overlay._parentID);
		theRectangle.setBackgroundColor(Color.TRANSPARENT);
		theScrollView.addView(theRectangle);
		
		return theRectangle;
	}
		
	/**
	 * Replaces any click listener on the button with one that runs buttonPressed.
	 */
	private void enableButton(final DCButton button) {
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonPressed(button);
			}
		}); 

	}

	/**
	 * Defers the refresh by 500 ms; every call queues its own run, so rapid calls are not merged.
	 */
	public void refreshContents(final boolean isMain, final boolean isOverlayRefresh) {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				refreshContents2(isMain, isOverlayRefresh);
			}
		}, 500);
	}


	/**
	 * A main refresh starts initial animations and nudges the scroll once, and a non-overlay
	 * refresh restores finished animations. Each overlay is then visited: images near the viewport
	 * load, videos start or stop (main refresh only), and buttons follow their parent's alpha.
	 */
	public void refreshContents2(boolean isMain, final boolean isOverlayRefresh) {
		// mantant activas las animaciones iniciales
		if (isMain) {
			startInitialAnimations();

			// The first main refresh after cleanScrollView nudges the scroll 1 px down and back
			// (up and back at the bottom, where down is clamped). That makes onScrollChanged run
			// once for the current position.
			if (!_animationScrolled) {
				_animationScrolled = true;
				final int nudge = this.canScrollVertically(1) ? 1 : -1;
				this.smoothScrollTo(0, this.getScrollY() + nudge);
				mHandler.postDelayed(new Runnable() {
					public void run() {
						VerticalScrollView.this.smoothScrollTo(0, VerticalScrollView.this.getScrollY() - nudge);
					}
				}, 100);

			}			
		}

        
		// primero reseteo el estado de las animaciones, solo si no es un refresh de overlays
        if (!isOverlayRefresh) {            
        	// Overlay refreshes skip the reset so animations running in a slideshow or toggle are
        	// not snapped back.
        	resetAnimations();        	
        }
                
		if(_theArticle != null){		
			// Miniatures are hidden 4 s after every refresh, whether or not the image loads have
			// finished.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					removeMiniatureFromVertical();
				}
			}, 4000);

			
	        // Scroll offsets are read again for each overlay because the loads and video calls
	        // below run in between.
	        for (Overlay overlayTMP : _theArticle._overlays) {
	
	    		int scrollY = this.getScrollY();
	    		int scrollX = this.getScrollX();
	    		    		
	    		String overlayClass = overlayTMP != null ? overlayTMP.getClass().getSimpleName() : null;
	
				if (overlayTMP != null){
	
					try {
	
						int i1 = index*_screenSize.x;
	
						int i2 = index*_screenSize.x+_screenSize.x;
	
	
						//IMAGENES
						//Solo las que hay que cargar de nuevo
						if (overlayTMP.getClass().getSimpleName().equals("Image") && (overlayTMP._visible == false)){
	
	
							// Only images not yet loaded reach this branch; negative ids use the
							// 1000000 + |id| poster id.
							ImageView image = null;
	
							if( overlayTMP._overlayID < 0 ) {
								image = (ImageView)findViewByNewId( 1000000 + (-overlayTMP._overlayID) );
							} else if (overlayClass.equals("Image")){
								image = (ImageView)findViewByNewId(overlayTMP._overlayID);
							}							
	                 
	                		                		
							// getPos gives the image position in scaled coordinates and whether it
							// sits in a horizontal scroller.
							Object[] returnPos = getPos(image,overlayTMP);
	                		                		
							float posX = (Float)returnPos[0];
							float posY = (Float)returnPos[1]; 
							Boolean horScroll = (Boolean)returnPos[2];
	                		
	                		float right = (int)(overlayTMP._landscapeBounds[2] * scale + posX);
							float bottom = (int)(overlayTMP._landscapeBounds[3] * scale + posY);
	
							Rect absoluteFrame = new Rect(
									(int) (posX),
									(int) (posY),
									(int) (right),
									(int) (bottom)
									);
	
								Rect visibleBounds = null;
	
								// Window spans two screen heights from the scroll offset, so
								// images up to one screen below the viewport preload: screen 1000
								// and offset 3000 give 3000 to 5000.
								visibleBounds = new Rect(
										0,
										scrollY,
										_screenSize.x,
										_screenSize.y*2 + scrollY
										);
							
	
							// Adds the image's own x and y to the computed position; intersecting
							// either rectangle is enough to load.
							Rect infoBounds = new Rect(	
									(int) image.getX() + absoluteFrame.left,
									(int) image.getY() + absoluteFrame.top,
									(int) (image.getX() + absoluteFrame.left + image.getWidth() ),
									(int) (image.getY() + absoluteFrame.top + image.getHeight() )
							);
	

							// In a horizontal scroller any shifted x up to the layout width loads,
							// negative values included.
							if( (horScroll && posX <= Utilidades.layoutResolutionWidth) ||								  
									Rect.intersects( visibleBounds, absoluteFrame ) ||
									Rect.intersects( visibleBounds, infoBounds ) ){
								boolean alphaOnHierarchy = false;
								View parentImage = image;
								Overlay parentOver = overlayTMP;

								// Walks up the overlay parent chain; an alpha of exactly 0 on the
								// image or an ancestor blocks loading unless that overlay's class
								// name is GROUP. The walk ends when no overlay has the current
								// parent id.
								while(parentImage != null)
								{									
									if(parentImage.getAlpha() == 0 &&
											!parentOver.getClass().getSimpleName().equals("GROUP")){
										alphaOnHierarchy = true;
										break;
									}
									else
									{
										for(Overlay secondOverlayIt : _theArticle._overlays)
										{
											parentImage = null;
											if(secondOverlayIt._overlayID == parentOver._parentID)
											{
												parentOver = secondOverlayIt;

												try 
												{
													parentImage = findViewByNewId(parentOver._overlayID);
												} 
												catch (Exception e) { };

												break;
											}
										}
									}
								}

								// Images whose path contains the text NaN are never loaded.
								if(!alphaOnHierarchy && image.getTag().toString().indexOf("NaN") == -1)
								{
									// Each load is a new task on pool; the touch listener only
									// records the scroll offset and returns false so taps still
									// reach the image.
									downloadImage = new DownloadImagesTask();

									downloadImage.executeOnExecutor(pool,image);									

									image.setOnTouchListener(new View.OnTouchListener() {
										public boolean onTouch(View v, MotionEvent event) {
											motionY = getScrollY();
											return false;

										}
									});	
								}
							}
						}

						
						//VIDEOS
						else if(overlayTMP.getClass().getSimpleName().equals("Video")){
							// Videos are handled on main refreshes only. The top edge is scaled
							// while left and width are not, and the bottom is height + scaled y: y
							// 1000, height 300 and scale 1.5 give top 1500 and bottom 1800.
							if(isMain){
								float[] landscapeBounds = overlayTMP._landscapeBounds;

								Rect overlayLandscapeBounds = new Rect(
										(int) landscapeBounds[0],
		                			 (int) (landscapeBounds[1] * scale),
			                		 (int) (landscapeBounds[2]),
			                		 (int) ((int)landscapeBounds[3] + (int)landscapeBounds[1] * scale )
								);

								Rect visibleBounds = new Rect(
										0,
										scrollY,
										_screenSize.x,
										_screenSize.y + scrollY
								);

								if(Rect.intersects(visibleBounds, overlayLandscapeBounds)){

									if(overlayTMP._visible == false){
										// | cargar cada video |
										VideoView mVideo = videosCache.get(overlayTMP._overlayID);
										// On first entry into view, the stored tag becomes the
										// video path and the skin flag is recorded in the content
										// description, which playVideo reads.
										String path = mVideo.getTag().toString();
										mVideo.setVideoPath(path);
										mVideo.setContentDescription("NO");

										//skin
										if(((Video)overlayTMP)._skinConfig.equals("YES") || ((Video)overlayTMP)._skinConfig.equals("ON")){
											mVideo.setContentDescription("YES");
										}

										//AUTOPLAY
										if (((Video)overlayTMP)._shouldAutoplay && !mVideo.isPlaying()) {
											// Autoplay follows the loop flag; the overlay is
											// marked visible either way so the next refresh does
											// not reload it.
											if (((Video)overlayTMP)._playInLoop) {
												playVideoLoop(overlayTMP._overlayID);
											} else {
												playVideo(overlayTMP._overlayID);
											}
											overlayTMP._visible = true;
										}

										overlayTMP._visible = true;
									}

								} else {
									// Leaving the viewport stops this video and then calls
									// stopVideos, which pauses every cached video and marks every
									// overlay not visible, so the next refresh revisits every
									// image.
									overlayTMP._visible = false;
									videosCache.get(overlayTMP._overlayID).stopPlayback();
										stopVideos();
								} 
							}
						}

						//BOTONES
						else if(overlayTMP.getClass().getSimpleName().equals("Button")){
							// The button is enabled exactly when its direct parent's alpha is
							// non-zero.
							DCButton button = (DCButton) findViewByNewId(overlayTMP._overlayID); //TIENE QUE TENER EL ID DEL BOTÓN
							if(((View)button.getParent()).getAlpha()!=0){
								button.setEnabled(true);
							}
							else if(((View)button.getParent()).getAlpha()==0){
								button.setEnabled(false);
							}
						}
					} catch (Exception e) {		
					}
				}
			}
		}	
	}

	/**
	 * Returns x, y and whether the image is inside a horizontal scroller. In a vertical scroller y
	 * is the parent's y (clamped at 0) minus the inner scroll plus the scroller's y times scale:
	 * 200 - 150 + 1000 * 1.5 = 1550.
	 */
	private Object[] getPos(ImageView image,Overlay overlayTMP){
		int getScrollYOfImage = getScrollYOfImage(image); 
		float posY = 0.0f;
		
		int getY = (int) ((View)image.getParent()).getY();
		if( getY < 0 )
			getY = 0;
		
		// Outside scrollers a nearly transparent image (alpha 0.1 or less) uses its model y
		// scaled; otherwise parent y plus image y.
		if( getScrollYOfImage != -1 ) {
			posY = getY - (float)getScrollYOfImage;
			posY += getScrollViewY(image) * scale;
		} else {
			if( image.getAlpha() <= 0.1f )
				posY = overlayTMP._landscapeBounds[1]  * scale;
			else
				posY = getY + image.getY();									
		}
		
		int getScrollXOfImage = getScrollXOfImage(image);
		float posX = 0.0f;
		boolean horScroll = false;

		// Inside a horizontal scroller x is shifted by the scroll offset; otherwise the same alpha
		// rule as for y picks the model x or the view x.
		if( getScrollXOfImage != -1 ) {
			horScroll = true;	
			posX = image.getX() - getScrollXOfImage;
		} else {
			if( image.getAlpha() <= 0.1f )
				posX = overlayTMP._landscapeBounds[0]  * scale;
			else
				posX = image.getX();									
		}
		
		return new Object[] {posX, posY, horScroll};
	}
	
	/**
	 * The image must sit under this VerticalScrollView. Classes are matched by exact simple name,
	 * so ScrollView subclasses are not detected. The y is the ScrollView's in the article: its own
	 * and its wrappers' up to theScrollView.
	 */
	public int getScrollViewY(ImageView image) {
		View parent = (View) image.getParent();
		int tmpY = 0;		
		
		while( !parent.getClass().getSimpleName().equals("VerticalScrollView") ) {
			if( parent.getClass().getSimpleName().equals("ScrollView") ) {
				// Sums the y of the ScrollView and each wrapper above it up to theScrollView.
				for( View wrapper = parent; wrapper != theScrollView; wrapper = (View)wrapper.getParent() )
					tmpY += (int) wrapper.getY();
				break;
			}
			parent = (View)parent.getParent();
		} 
		
		return tmpY;
	}
	
	/**
	 * Returns the scroll y of the first plain ScrollView between the image and this view, or -1
	 * when there is none.
	 */
	public int getScrollYOfImage(ImageView image) {
		View parent = (View) image.getParent();
		int tmpY = -1;		
		
		while( !parent.getClass().getSimpleName().equals("VerticalScrollView") ) {
			if( parent.getClass().getSimpleName().equals("ScrollView") ) {
				tmpY = parent.getScrollY();
				break;
			}
			parent = (View)parent.getParent();
		} 
		
		return tmpY;
	}
	
	/**
	 * Same walk as getScrollYOfImage but for HorizontalScrollView, returning its scroll x or -1.
	 */
	public int getScrollXOfImage(ImageView image) {
		View parent = (View) image.getParent();
		int tmpY = -1;		
		
		while( !parent.getClass().getSimpleName().equals("VerticalScrollView") ) {
			if( parent.getClass().getSimpleName().equals("HorizontalScrollView") ) {
				tmpY = parent.getScrollX();
				break;
			}
			parent = (View)parent.getParent();
		} 
		
		return tmpY;
	}
	
	/**
	 * Recycles bitmaps only below API 16 and only drops references above it, clears the cache and
	 * the task count, resets visibility on old APIs, then stops videos and audios.
	 */
	public void cleanScrollView(){
		_animationScrolled = false;

		try {
			for(Map.Entry<String, Bitmap> bitMap : sBitmapCache.entrySet()){
					if (bitMap.getValue() != null && bitMap.getValue().isRecycled() == false && Utilidades.getAPIVersion() < 16) {
						bitMap.getValue().recycle();
					}
			}
			
			sBitmapCache.clear();
		} 
		catch (Exception e) {
			System.out.println("ERROR RECYCLE IMAGE");
		}
		
		countQueue = 0;
		// On API 16 and above overlays keep their visible flag, so images already loaded are not
		// reloaded by the next refresh.
		if( Utilidades.getAPIVersion() < 16 ) {
	        for(Overlay overlay : _theArticle._overlays){
	            overlay._visible = false;
	        }
		}
		
		cleanVideos();
		cleanAudios();
	}

	public void cleanVideos(){
		stopVideos();
	}

	public void cleanAudios(){
		stopAudios();
	}

	/**
	 * Reloads every web view built by updateSkeleton.
	 */
	public void refreshInWebs(){
		for(WebView aWebView : inWebsList){
			aWebView.reload();
		}
	}

	/**
	 * Depth first: detaches each background drawable callback, then empties each group after its
	 * children are processed.
	 */
	public void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	      view.getBackground().setCallback(null); 
	    }
	    if (view instanceof ViewGroup) {
	      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	        unbindDrawables(((ViewGroup) view).getChildAt(i)); 
	      }
	      ((ViewGroup) view).removeAllViews();
	    }
	  }

	/**
	 * The touch listener is replaced with one that returns false. Each target resolves to the
	 * first of id and id + 99999 that exists, and targets with no view are dropped, so positions
	 * in viewsArray can differ from positions in _targets.
	 */
	private void buttonPressed(final DCButton sender){
		sender.setBackgroundColor(Color.TRANSPARENT);
        sender.setOnTouchListener(new View.OnTouchListener() { public boolean onTouch(View v, MotionEvent event) {
        return false; }});

		ButtonAction buttonAction = sender.get_action();
		List<List<View>> viewsArray = new ArrayList<List<View>>();

		// Link and audio actions use their targets as urls, page numbers or audio ids, so they
		// skip the view lookup.
		if (!(sender.get_action() == ButtonAction.ButtonActionLinkApp || 
				sender.get_action() == ButtonAction.ButtonActionLinkWeb || 
				sender.get_action() == ButtonAction.ButtonActionLinkPage || 
				sender.get_action() == ButtonAction.ButtonActionPlayAudio || 
				sender.get_action() == ButtonAction.ButtonActionPauseAudio || 
				sender.get_action() == ButtonAction.ButtonActionStopAudio)){

			// | buscar todos los targets y asignarlos a un array primero y segundo |
			int targetsSize = sender._targets.size();
			for(int i = 0; i < targetsSize ; i++){

				List<View> targetsArray = new ArrayList<View>();

				int element = Integer.parseInt(sender._targets.get(i));
				View aView = null;

				int viewId = element;
				for(int k = 0; k < 2; k++){ 
					int newID = k == 0 ? 0 : 99999; 					
					aView = findViewByNewId(viewId+newID);					
					if(aView != null){
						targetsArray.add(aView);
						break;
					}
				} 

				if (targetsArray.size() != 0)
					viewsArray.add(targetsArray);
			}
		}   

		switch (buttonAction) {
		case ButtonActionPlayAudio:
			// Target 0 is the audio overlay id. After a stop the player is idle and takes the
			// source; after a pause, setDataSource throws IllegalStateException in the paused
			// state, it is printed, and start() resumes playback.
			if (sender._targets.size() > 0) {
				int id = Integer.parseInt(sender._targets.get(0));

				MediaPlayer audio = audioCache.get(id);
				String theUrl = null;
				boolean loop = false;

				if(!audio.isPlaying()){
					int overlaysSize = _theArticle._overlays.size();
					for(int i = 0; i < overlaysSize; i++){
						Overlay overlay = _theArticle._overlays.get(i);

						// Matches the overlay whose id equals the player's session id, which
						// updateSkeleton set to the overlay id.
						if(overlay._overlayID == audio.getAudioSessionId()){
							int o = _theArticle._path.lastIndexOf(File.separator);
							String s = o > -1 ? _theArticle._path.substring(0, o) :_theArticle._path;
							theUrl = s + "/" + ((Audio)overlay)._audioURL;
							loop = ((Audio)overlay)._playInLoop;
						}
					}				

					try {
						audio.setLooping(loop);
						audio.setDataSource(theUrl);
						audio.prepare();
					} catch (IllegalStateException e) {e.printStackTrace();} catch (IOException e) { e.printStackTrace();}

					audio.start();
				}
			}
			break;

		case ButtonActionPauseAudio:
			if (sender._targets.size() > 0) {
				int id = Integer.parseInt(sender._targets.get(0));
				final MediaPlayer audio = audioCache.get(id);
				audio.pause();
			}
			break;

		case ButtonActionStopAudio:
			// A released player cannot be reused, so a new one with the same session id replaces
			// it for the next PlayAudio.
			if (sender._targets.size() > 0) {
				int id = Integer.parseInt(sender._targets.get(0));
				MediaPlayer audio = audioCache.get(id);
				audio.stop();
				audio.release();

				MediaPlayer audio2 = new MediaPlayer();
				audio2.setAudioSessionId(id);
				audioCache.put(id, audio2);
			}
			break;

		case ButtonActionPlayVideo:
			// Target id + 99999 is the video id played, and the button is renumbered to video id +
			// 666 so stopVideos can make it clickable again: target 12 gives video 100011 and
			// button 100677.
			int idVideo = (Integer.parseInt(sender._targets.get(0)))+99999;
			sender.setId(idVideo+666);
			playVideo(idVideo);
			break;

		// Pause only logs.
		case ButtonActionPauseVideo:
			System.out.println("ButtonActionPauseVideo");
			break;

		case ButtonActionStopVideo:			
			stopVideos();
			break;

		case ButtonActionLinkWeb:{ 
			// Target 0 is the url; the navigator is sized to the content width by one screen
			// height and added to main.
			String url = sender._targets.get(0);
			Typeface typeFace = Typeface.createFromAsset(_context.getAssets(),"fonts/ReplicaRegular.otf");

			Point theScrollPoint = new Point(theScrollView.getWidth(),_screenSize.y);

			WebViewNavigator navegador = new WebViewNavigator(_context, theScrollPoint, typeFace, url, scale, VerticalScrollView.this, getScrollY());

			navegador.setLayoutParams(new FrameLayout.LayoutParams(theScrollPoint.x,theScrollPoint.y));

			// Scrolling to 0 puts the navigator, placed at main's origin, in view; a jump of 768
			// px or more here is ignored by onScrollChanged.
			setScrollY(0);

			navegador.bringToFront();    			
			main.addView(navegador);
			break;
		}

		// Toggle acts on the first resolved target only.
		case ButtonActionToggle:

			if (viewsArray.size() > 0) {

				List<View> targetsArray = viewsArray.get(0);

				for (final View target : targetsArray) {

					// A visible target fades out over 1 s and gets alpha 0 when the fade ends.
					if(target.getAlpha() != 0f) { // apagados

						AlphaAnimation aa = new AlphaAnimation(1.0f,0.0f);
						aa.setDuration(1000);
						target.clearAnimation();
						target.startAnimation(aa);
                        aa.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                            public void onAnimationStart(android.view.animation.Animation  animation) {}
                            public void onAnimationRepeat(android.view.animation.Animation  animation) {}
                            public void onAnimationEnd(android.view.animation.Animation  animation) {
                                target.setAlpha(0f);
                            }
                        });
					}else{
                        // A hidden target gets a tiny alpha first so the overlay refresh loads its
                        // image, then fades in to alpha 1.
                        target.setAlpha((float) 0.00001);
                        refreshContents2(false, true);
																								
						android.view.animation.Animation in = AnimationUtils.loadAnimation(_context, android.R.anim.fade_in); 
						in.setDuration(1000);
						target.clearAnimation();
						target.startAnimation(in);
						target.setAlpha(1f);
					}
				}
			}
			break;


		// Flip needs two resolved targets: the first is the front, the second the back, and the
		// rotation starts from the front.
		case ButtonActionFlip:

			if (viewsArray.size() > 1) {

				List<View> targetArray1 = viewsArray.get(0); // anverso
				List<View> targetArray2 = viewsArray.get(1); // reverso

                boolean firstImage = true;
                image1 = targetArray1.get(0);
                image2 = targetArray2.get(0);
                
                applyRotation( 0, -90, 0, 360, firstImage);
			}

			// The button is raised after the flip starts so it stays on top of both faces.
			sender.bringToFront();
			break;
		// The first target fades in, or pulses through 0.5 back to 1 when already visible; every
		// other target fades out. RadioOff buttons sharing any target are hidden, then those whose
		// first target equals the sender's first are shown again.
		case ButtonActionRadio:
		case ButtonActionRadioOn:
			if (viewsArray.size() >= 1) {

				List<View> imageArray1 = viewsArray.get(0); // anverso

				//Boton ON
				for (final View target : imageArray1) {
					if(target.getAlpha() == 0f)
					{
                        target.setAlpha((float) 0.00001);
                        refreshContents2(false, true);
                         
                        
						AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
						fadeIn.setInterpolator(new AccelerateInterpolator());
						fadeIn.setStartOffset(0);
						fadeIn.setDuration(1000);
						AnimationSet animation = new AnimationSet(false);
						animation.addAnimation(fadeIn);

						target.clearAnimation();
						target.setAnimation(animation);

						target.setAlpha(1f);
					}else{

						AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.5f); // primero se pasa a semitransparente
						fadeOut.setInterpolator(new AccelerateInterpolator());
						fadeOut.setStartOffset(0);
						fadeOut.setDuration(500);
						AnimationSet animation = new AnimationSet(false);
						animation.addAnimation(fadeOut);

						target.clearAnimation();
						target.setAnimation(animation);
						target.setAlpha(0.5f);

						AlphaAnimation fadeIn = new AlphaAnimation(0.5f, 1.0f); // despues se pasa a ON
						fadeIn.setInterpolator(new AccelerateInterpolator());
						fadeIn.setStartOffset(0);
						fadeIn.setDuration(500);
						AnimationSet animationIn = new AnimationSet(false);
						animationIn.addAnimation(fadeIn);

						target.clearAnimation();
						target.setAnimation(animationIn);
						target.setAlpha(1f);
					}
				}

				// Si hay bototnes RadioOff que tienen el targets igual al targets del RadioOn o del Radio los muestro
				hideAllbuttonActionRadioOff(sender); //Ocultar todos los RadioOff existentes que tienen el target igual al sender

				// With sender targets [5, 6, 7], a RadioOff whose first target is 5 is shown and
				// enabled with its id + 99999 view, while one targeting 6 stays hidden.
				for (Integer id : buttonActionRadioOffArray) {
					DCButton button = (DCButton) findViewByNewId(id);
					if (Integer.parseInt(sender._targets.get(0)) == Integer.parseInt(button._targets.get(0))) { //Solo mostramos los radiooff que tienn el mismo targets
						View aView = findViewByNewId(99999+id); //Modulo limpio
						if (aView != null) {
							aView.setAlpha(1f);
							aView.setVisibility(View.VISIBLE);
						}
						if (button != null) {
							button.setAlpha(1f);
							button.setVisibility(View.VISIBLE);
							this.enableButton(button);
						}
					}
				}

				//Otros modulos
				for(int i = 1 ; i < viewsArray.size(); i++){
					// Every target after the first fades out over 1 s and ends at alpha 0.
					imageArray1 = viewsArray.get(i);

					for (final View viewToHide : imageArray1) {

						AlphaAnimation fadeIn = new AlphaAnimation(1.0f,0.0f); // para el anverso
						fadeIn.setInterpolator(new DecelerateInterpolator());

						fadeIn.setDuration(1000);
						AnimationSet animation = new AnimationSet(false);
						animation.addAnimation(fadeIn);

						viewToHide.clearAnimation();
						viewToHide.setAnimation(animation);

						animation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {

							public void onAnimationEnd(android.view.animation.Animation arg0) {

								viewToHide.setAlpha(0f);								
							}

							public void onAnimationRepeat(android.view.animation.Animation animation) {}
							public void onAnimationStart(android.view.animation.Animation animation) {}
						});
					}
				}
			}
			break;

		// Fades the first target out and hides every RadioOff button whose first target matches,
		// the sender included, with its id + 99999 view.
		case ButtonActionRadioOff:
			if (viewsArray.size() >= 1) {
				List<View> imageArray1 = viewsArray.get(0); // anverso

				for (final View target : imageArray1) {
					AlphaAnimation aa = new AlphaAnimation(1.0f,0.0f);
					aa.setDuration(1000);
					target.clearAnimation();
					target.startAnimation(aa);

					aa.setAnimationListener(new android.view.animation.Animation.AnimationListener() {

						public void onAnimationStart(android.view.animation.Animation animation) {}
						public void onAnimationRepeat(android.view.animation.Animation animation) {}
						public void onAnimationEnd(android.view.animation.Animation animation) {								
							target.setAlpha(0f);
						}
					});
				}

				// Si hay, bototnes Radio que tienen el targets igual al targets a ocultar los oculto 
				for (Integer id : buttonActionRadioOffArray) {
					DCButton button = (DCButton) findViewByNewId(id);
					if (TextUtils.equals(sender._targets.get(0), button._targets.get(0))) {
						View aView = findViewByNewId(99999+id); //Modulo limpio
						if (aView != null) {
							aView.setAlpha(0f);
							aView.setVisibility(View.GONE);
						}

						if (button != null) {
							button.setAlpha(0f);
							button.setVisibility(View.GONE);
						}
					}
				}
			}
			break;

		case ButtonActionLinkApp:
		{

			// Target 0 is a zero-based article index passed on as one-based; target 1 is the page,
			// and NaN, a missing value or a non-numeric value leaves 0.
			int article = Integer.parseInt(sender._targets.get(0));

			int page = 0;
			try {
				if(sender._targets.get(1).equals("NaN"))
				{
					page = 0;
				}
				else
				{
					page = Integer.parseInt(sender._targets.get(1));
				}
			} catch (Exception e) {		
			}

			boolean animated;

			// A non-zero parameter requests an animated jump: targets ["3", "2"] with parameter 1
			// call didPressLinkButton(4, 2, true).
			if (sender.get_parameter() == 0) {
				animated = false;
			} else {
				animated = true;
			}

			didPressLinkButton(article+1,page,animated);
			break;
        }
		case ButtonActionLinkPage:
		{
			// Target 0 is a page number multiplied by the screen height: page 3 on a 1200 px
			// screen scrolls to 3600.
			int y = _screenSize.y;
			this.smoothScrollTo(0, Integer.parseInt(sender._targets.get(0))*y);
			break;
		}
		// Fades out every resolved target, then hides the RadioOff buttons whose first target
		// matches the sender's.
		case ButtonActionRadioAllOff:
			if (viewsArray.size() >= 1) {

				int viewsArraySize = viewsArray.size();
				for(int i = 0; i < viewsArraySize; i++){

					List<View> imageArray = viewsArray.get(i); 

					for (final View viewToHide : imageArray) {

						viewToHide.clearAnimation();

						AlphaAnimation fadeIn = new AlphaAnimation(1.0f,0.0f);
						fadeIn.setInterpolator(new DecelerateInterpolator());	 
						fadeIn.setDuration(1000);
						AnimationSet animation = new AnimationSet(false);
						animation.addAnimation(fadeIn);

						viewToHide.clearAnimation();
						viewToHide.setAnimation(animation);

						animation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {

							public void onAnimationEnd(android.view.animation.Animation arg0) {								
								viewToHide.setAlpha(0f); 
							}

							public void onAnimationRepeat(android.view.animation.Animation animation) {}
							public void onAnimationStart(android.view.animation.Animation animation) {}
						});

					}
				}

				// Si hay, bototnes Radio que tienen el targets igual al targets a ocultar los oculto 
				for (Integer id : buttonActionRadioOffArray) {
					DCButton button = (DCButton) findViewByNewId(id);
					if (TextUtils.equals(sender._targets.get(0), button._targets.get(0))) {
						View aView = findViewByNewId(99999+id); //Modulo limpio
						if (aView != null) {
							aView.setAlpha(0f);
							aView.setVisibility(View.GONE);
						}

						if (button != null) {
							button.setAlpha(0f);
							button.setVisibility(View.GONE);
						}
					}
				}

			}
			break;
		}
	}


	/**
	 * Hides every RadioOff button that shares any target string with the sender, along with its id
	 * + 99999 view.
	 */
	private void hideAllbuttonActionRadioOff(DCButton sender) {
		
		// Si hay, bototnes Radio que tienen el targets igual al targets a ocultar los oculto 
		for (Integer id : buttonActionRadioOffArray) {

			DCButton buttonOff = (DCButton) findViewByNewId(id); 

			for (String idOff : buttonOff._targets) {
				for (String idSender : sender._targets) {
					if (TextUtils.equals(idOff, idSender)) { 
						View aView = findViewByNewId(99999+id); //Modulo limpio
						if (aView != null) {
							aView.setAlpha(0f);
							aView.setVisibility(View.GONE);
						}

						if (buttonOff != null) {
							buttonOff.setAlpha(0f);
							buttonOff.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		
	}


	/**
	 * The flag picks which face rotates; the face about to appear gets a tiny alpha and an overlay
	 * refresh so its image is loaded before it shows. Pivots come from image1's size.
	 */
	private void applyRotation(float start, float end, float rotateStart, float rotateEnd, boolean _lastPage ) {

		final float centerX = (float)image1.getWidth() / 2.0f;
		final float centerY = (float)image1.getHeight() / 2.0f;

		final boolean firstImage = _lastPage;

		FlipAnimation rotation = new FlipAnimation(start, end, centerX, centerY, rotateStart, rotateEnd);

		rotation.setDuration( 500 );
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView( firstImage, image1, image2 ));

		if ( _lastPage) {
			image1.startAnimation(rotation);

			if( image2.getAlpha() == 0.0f ) {
				image2.setAlpha((float) 0.00001);
                refreshContents2(false, true);
			}
		}
		else {
			image2.startAnimation(rotation);

			if( image1.getAlpha() == 0.0f ) {
				image1.setAlpha((float) 0.00001);
                refreshContents2(false, true);
			}
		}
	}
	
	/**
	 * doInBackground decodes the path held in the view tag off the main thread; onPostExecute sets
	 * the bitmap, wires poster taps, updates the pending count and marks the overlay visible.
	 */
	public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {
		
		ImageView imageView = null;
		
		@Override
		protected Bitmap doInBackground(ImageView... imageViews) {
			imageView = imageViews[0];
			countQueue++;
			return download_Image((String)imageView.getTag());
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Bitmap result) {
			imageView.setImageBitmap(result);
			
			// Views above 999999 are posters: tapping 1000042 hides and disables the poster and
			// plays video 42.
			if(imageView.getId()>999999){
				imageView.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
						imageView.setAlpha(0f);
						imageView.setClickable(false);
		            	playVideo(imageView.getId() - 1000000);
		            }
				});
			}
			
			countQueue--;
			
			// When the last pending load finishes, the end-of-load listener fires and the
			// miniatures are hidden.
			if (countQueue <= 0) {
				if (verticalEndsLoadImages != null) {
					verticalEndsLoadImages.endLoadImages();
				}
				removeMiniatureFromVertical();
				countQueue = 0;
			}
			
			int overlaysSize = _theArticle._overlays.size();
			for(int i = 0; i < overlaysSize; i++){
				Overlay overlayTMP = _theArticle._overlays.get(i);
				
				// Matches through getNewId because image views carry generated ids; a null result
				// leaves the overlay not visible so a later refresh tries again.
				if(getNewId(overlayTMP._overlayID) == imageView.getId()){
					if(result != null){
						overlayTMP._visible = true;
					}
				}
			}
		}
	}

	/**
	 * Returns the cached bitmap unless it is missing or recycled; otherwise decodes the file,
	 * scales it and caches it under the same path.
	 */
	private Bitmap download_Image(String url) {

		Bitmap bitmap = sBitmapCache.get(url);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		if (warning) options.inSampleSize = 2;

  		if (bitmap == null || bitmap.isRecycled()){
            
			// load image from disk
    		try {
    			String ext = url.substring(url.lastIndexOf(".") + 1);
    		
    			// Only an exact lowercase jpg extension gets the ALPHA_8 preferred config.
    			if (ext.equals("jpg")) {
    				options.inPreferredConfig = Bitmap.Config.ALPHA_8;
    			}
    		
				bitmap = BitmapFactory.decodeFile(url,options);
				
				// escalar el bitmap segun el scale del layout
				if(bitmap != null){
					try {
						int width, height;
						
						// Bitmaps are scaled only when scale is 1 or less, with a 1 px minimum:
						// 800x600 at 0.75 becomes 600x450.
						if( scale > 1.0 ){
							width = bitmap.getWidth();
							height = bitmap.getHeight();
						}else{
							width = (int) (bitmap.getWidth() * scale);
							height = (int) (bitmap.getHeight() * scale);
						}
						
						if( width == 0 )
							width = 1;
						
						if( height == 0 )
							height = 1;
						
						bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
					} catch (Exception e) {
					}
				}
				
    		} catch (java.lang.OutOfMemoryError e) {       		
    		}
    		
    		// An out-of-memory failure caches null, and the null check above makes the next call
    		// decode again.
    		sBitmapCache.put(url, bitmap);        		
			bitmap = sBitmapCache.get(url);
 		}
		return bitmap;
	}

	/**
	 * Starts the autoplay audios. The pager calls it when this article becomes its current page,
	 * and cleanScrollView stops them when it is freed.
	 */
	public void playAutoplayAudios(){
		// Prepares each autoplay audio synchronously on the calling thread, with the path resolved
		// against the article directory and the loop flag applied, then starts it.
		for (Overlay overlay : _theArticle._overlays) {
			if (overlay == null || !overlay.getClass().getSimpleName().equals("Audio"))
				continue;
			MediaPlayer audio = audioCache.get(overlay._overlayID);
			//PRECARGAR AUDIO
			if(((Audio)overlay)._shouldAutoplay){
				int o = _theArticle._path.lastIndexOf(File.separator);
				String path;
				if(o > -1){
					path = _theArticle._path.substring(0, o);
				} 
				else{
					path = _theArticle._path;
				}

				String theUrl = path + "/" + ((Audio)overlay)._audioURL;

				try {
					audio.setLooping(((Audio)overlay)._playInLoop);
					audio.setDataSource(theUrl);
					audio.prepare();
				} catch (IllegalStateException e) {e.printStackTrace();} catch (IOException e) { e.printStackTrace();}
				audio.start();
			}
		}
	}

	/**
	 * Stop then reset returns each player to the idle state, so a later setDataSource is accepted;
	 * a failure on one player is logged and the loop continues.
	 */
	public void stopAudios(){
		for (Iterator<?> it = this.audioCache.entrySet().iterator(); it.hasNext(); ){

			Map.Entry e = (Map.Entry) it.next();
			MediaPlayer tmpAudio = null;

			try {
				tmpAudio = (MediaPlayer)e.getValue();
				tmpAudio.stop();
				tmpAudio.reset();
			} catch (Exception e1) {
				System.out.println("No se ha podido detener el audio con id: " + e.getKey().toString());
			}
		}
	}

	/**
	 * Marks every overlay not visible, not only videos. Every cached video found in the tree is
	 * hidden, loses its controller and is paused; its play button (id + 666) becomes clickable and
	 * its poster (id + 1000000) is shown on top.
	 */
	public void stopVideos() {
		
		
		for (Overlay overlay : _theArticle._overlays) {						
			if (overlay != null){				
				overlay._visible = false;
				if(overlay.getClass().getSimpleName().equals("Video")){ 
					overlay._visible = false;
				}
			}
		}
		 
		for (Iterator<?> it = this.videosCache.entrySet().iterator(); it.hasNext(); ){

			Map.Entry e = (Map.Entry) it.next();
			VideoView tmpVideo = null;

			try {
				tmpVideo = (VideoView) findViewByNewId(Integer.parseInt(e.getKey().toString()));
			} catch (Exception e1) {
				System.out.println("No se ha podido detener el video con id: " + e.getKey().toString());
			}if(tmpVideo!=null){
				tmpVideo.setAlpha(0f);
				tmpVideo.setMediaController(null);
				tmpVideo.pause();
				try {
					((DCButton)findViewByNewId(tmpVideo.getId() + 666)).setClickable(true);
				} catch (Exception e1) {  }
				try {
					ImageView tmpImage = (ImageView) findViewByNewId(tmpVideo.getId()+1000000);
					tmpImage.setAlpha(1f);
					tmpImage.setClickable(true);
					tmpImage.bringToFront();
				} catch (Exception e1) { }
			}


		}
		
		
	}
	
	public void stopVideo(VideoView video, int overlayID) {
		
		// The overlayID argument is used as a position in _overlays, not matched against the
		// overlays' ids.
		Overlay overlay = _theArticle._overlays.get(overlayID);  
		
		if (overlay != null){
			overlay._visible = false;
			if(overlay.getClass().getSimpleName().equals("Video")){ 
				overlay._visible = false;
			}
		}
		 
		if(video!=null){
			video.setAlpha(0f);
			video.setMediaController(null);
			video.pause();
			try {
				((DCButton)findViewByNewId(video.getId() + 666)).setClickable(true);
			} catch (Exception e1) {  }
			try {
				ImageView tmpImage = (ImageView) findViewByNewId(video.getId()+1000000);
				tmpImage.setAlpha(1f);
				tmpImage.setClickable(true);
				tmpImage.bringToFront();
			} catch (Exception e1) { }
		}
	}

	/**
	 * Does nothing when the id has no cached video. Other videos are stopped first, so one plays
	 * at a time. With the skin flag a controller is attached, going full screen after 50 ms when
	 * requested; the frame (id + 555555) is raised and the poster hidden.
	 */
	public void playVideo(final int id){
		VideoView mVideo = videosCache.get(id);
		Boolean isFullScreen = videoFullOno.get(id);
		
		if (isFullScreen == null) {
			isFullScreen = false;
		}
		
		stopVideos();
		
		if (mVideo != null) {
			if(mVideo.getContentDescription() != null && (mVideo.getContentDescription().toString().equals("YES") || mVideo.getContentDescription().toString().equals("ON"))){
				final ru.cyvavo.android.video.MediaController controller = new ru.cyvavo.android.video.MediaController(_context);
				if(isFullScreen){
					mHandler.postDelayed(new Runnable() {
						public void run() {
							controller.onFullScreen();
						}
					}, 50);
				}
				mVideo.setMediaController(controller);
				controller.bringToFront();
				controller.show();
			}
			
			mVideo.setAlpha(1f);
			mVideo.start();

			for(int i = 0; i < theScrollView.getChildCount(); i++) {
				View view = theScrollView.getChildAt(i);
				if(view.getId() == (555555+id)){	
					view.bringToFront();
					view.setAlpha(1f);
				}
			}
			
			int i = 1000000 + id;
			try {
				ImageView image = (ImageView) findViewByNewId(i);
				image.setAlpha(0f);
				image.setClickable(false);
			} catch (Exception e) { }
			

			// On completion every video stops, which restores posters and play buttons.
			mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					stopVideos();
				}
			});

		}

	}
	
	/**
	 * Unlike playVideo it does not stop other videos or raise the frame, and it restarts itself on
	 * completion, creating a new controller each pass when the skin flag is set. The id must be
	 * cached.
	 */
	public void playVideoLoop(final int id){
		final VideoView mVideo = videosCache.get(id); 
		Boolean isFullScreen = videoFullOno.get(id);
		
		if (isFullScreen == null) {
			isFullScreen = false;
		}

		
		if(mVideo.getContentDescription() != null && (mVideo.getContentDescription().toString().equals("YES") || mVideo.getContentDescription().toString().equals("ON"))){
			final ru.cyvavo.android.video.MediaController controller = new ru.cyvavo.android.video.MediaController(_context);
			if(isFullScreen){
				mHandler.postDelayed(new Runnable() {
					public void run() {
						controller.onFullScreen();
					}
				}, 50);
			}
			mVideo.setMediaController(controller);
			controller.bringToFront();
			controller.show();
		}
		
		mVideo.setAlpha(1f);
		mVideo.start();

		for(int i = 0; i < theScrollView.getChildCount(); i++) {
			View view = theScrollView.getChildAt(i);
			if(view.getId() == (555555+id)){					
				view.setAlpha(1f);
			}
		}
		
		int i = 1000000 + id;
		try {
			ImageView image = (ImageView) findViewByNewId(i);
			image.setAlpha(0f);
			image.setClickable(false);
		} catch (Exception e) { }
		
		mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				playVideoLoop(id);
			}
		});
	}

	/**
	 * Starts Initial-type animations whose page is the current page, only when no touch is in
	 * progress and swipePage is set. Each target, under its plain id and id + 99999, runs until
	 * _alreadyDone is cleared again.
	 */
	public void startInitialAnimations(){
		if(_theArticle != null){
			for (Overlay overlay : _theArticle._overlays) {						
				if (overlay != null && overlay.getClass().getSimpleName().equals("Animation")){
					Boolean animationInitial = ((Animation)overlay)._type == Animation.AnimationType.getType(Animation.AnimationType.AnimationInitial);

					// Page height follows the same portrait masking rule as onTouchEvent.
					int layoutSize = _screenSize.y;
					if ( Utilidades.layoutResolutionWidth < Utilidades.layoutResolutionHeight ) {
						float maskSize = _screenSize.y - Utilidades.layoutResolutionHeight * scale;
						layoutSize = (int)(_screenSize.y - maskSize);
					}
					
					int pag = this.getScrollY()/layoutSize;

					if( ((Animation)overlay)._page == pag && animationInitial && (isScrolling==false) && swipePage){ 
						lastPage = pag;

						for(int element : ((Animation)overlay)._targets){ 
							View aView = null;

							for(int j = 0; j < 2; j++){
								int newID = j == 0 ? 0 : 99999;
								aView = findViewByNewId(element+newID);

								if (aView != null) {
									// Keyframe animations capture the view's current frame as the
									// origin that every later translation is measured from.
									if((((Animation)overlay)._frames.size() > 0) && animationInitial && !((Animation)overlay)._isOn && !((Animation)overlay)._alreadyDone){
										((Animation)overlay)._isOn = true;
										((Animation)overlay)._alreadyDone = true;

										float[] originViewPos = new float[] {aView.getX(),aView.getY(), aView.getWidth(), aView.getHeight()};
										animateWithAnimation(overlay,0,aView,true,originViewPos);

										if(((Animation)overlay)._anchors.size() > 0){
											animateThroughPath(overlay, aView, 0);
										}
									}
									// Path-only animations start here when there are no frames.
									if(((Animation)overlay)._anchors.size() > 0 && animationInitial && !((Animation)overlay)._isOn && !((Animation)overlay)._alreadyDone){
										((Animation)overlay)._isOn = true;
										((Animation)overlay)._isOn = true;
										animateThroughPath(overlay, aView, 0);
									}
									List<Overlay> overlaysToCheck = new ArrayList<Overlay>();

									for(Overlay tmpOverlay : _theArticle._overlays){
										if(tmpOverlay._overlayID == aView.getId())
										{
											Overlay targetOv = tmpOverlay;
											overlaysToCheck.add(targetOv);
										}
									}
								}
							}
						}
					}
				}
			} 
		}
	}

	
	/**
	 * Animates one cubic segment per call and chains the next from the end listener; calls for an
	 * overlay no longer in the article do nothing.
	 */
	private void animateThroughPath(final Overlay overlay, final View aView, final int indice){
		if(_theArticle._overlays.contains(overlay)){
			if(((Animation)overlay)._anchors.size() > 0){
				// Each segment gets time / anchors: 3 s and 4 anchors give 750 ms.
				long duration = (long)(((((Animation)overlay)._time/((Animation)overlay)._anchors.size()) * 1000)); //REGLA DE TRES DEL TIEMPO Y DE LA LONGITUD DEL PATH
				final Interpolator interpolator =  getInterpolator(((Animation)overlay)._easing);
				Path path = new Path();

				// The path is built relative to the view's current x and y.
				float[] initPoint = ((Animation)overlay)._anchors.get(indice);
				path.moveTo(initPoint[0] - aView.getX() , initPoint[1] - aView.getY());

				// The segment starting at the second-to-last anchor curves back to anchor 0: with
				// 4 anchors the segments run 0→1, 1→2 and 2→0.
				if((indice + 1) ==  ((Animation)overlay)._anchors.size()-1){
					float[] currentPointRight = ((Animation)overlay)._rightDirs.get(indice); 
					float[] nextPointLeft = ((Animation)overlay)._leftDirs.get(0); 
					float[] nextPointAnchor = ((Animation)overlay)._anchors.get(0);

					path.cubicTo(currentPointRight[0] - aView.getX() , currentPointRight[1] - aView.getY(), nextPointLeft[0] - aView.getX() , nextPointLeft[1] - aView.getY(), nextPointAnchor[0] - aView.getX() , nextPointAnchor[1] - aView.getY());
				}else{
					float[] currentPointRight = ((Animation)overlay)._rightDirs.get(indice); 
					float[] nextPointLeft = ((Animation)overlay)._leftDirs.get(indice+1); 
					float[] nextPointAnchor = ((Animation)overlay)._anchors.get(indice+1);

					path.cubicTo(currentPointRight[0] - aView.getX() , currentPointRight[1] - aView.getY(), nextPointLeft[0] - aView.getX() , nextPointLeft[1] - aView.getY(), nextPointAnchor[0] - aView.getX() , nextPointAnchor[1] - aView.getY());
				}

				PathAnimation pathAnimation = new PathAnimation(path);
				pathAnimation.setFillAfter(false);
				pathAnimation.setDuration(duration);
				pathAnimation.setInterpolator(interpolator);
				pathAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {

					public void onAnimationStart(android.view.animation.Animation  animation) {}
					public void onAnimationRepeat(android.view.animation.Animation  animation) {}
					// After the last segment the path restarts from 0 when looping, otherwise the
					// animation is marked idle.
					public void onAnimationEnd(android.view.animation.Animation  animation) {
						if(indice+1 < ((Animation)overlay)._anchors.size()-1) {
							animateThroughPath(overlay, aView, indice+1);
						} else{
							if(((Animation)overlay)._loop){
								animateThroughPath(overlay, aView, 0);
							} else {
								((Animation)overlay)._isOn = false;
							}
						}
					}
				});
				aView.startAnimation(pathAnimation);
			}
		}
	}

	/**
	 * Runs frame frameNumber only when it exists, the animation's page is the current page, and
	 * index equals the saved index for magPath. Otherwise the view is put back to its resting
	 * frame. Each step chains the next from its end listener.
	 */
	private void animateWithAnimation(final Overlay overlay, final int frameNumber, final View aView, Boolean init, final float[] originViewPos){
		if(_theArticle._overlays.contains(overlay)){
			final float[] initFrame = new float[] {aView.getX(),aView.getY(), aView.getWidth(), aView.getHeight()};
			// Reads the index stored under magPath, defaulting to 0.
			SharedPreferences sharedpreferences = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			int realIndex = sharedpreferences.getInt(magPath, 0);

			int layoutSize = _screenSize.y;
			if ( Utilidades.layoutResolutionWidth < Utilidades.layoutResolutionHeight ) {
				float maskSize = _screenSize.y - Utilidades.layoutResolutionHeight * scale;
				layoutSize = (int)(_screenSize.y - maskSize);
			}
			
			int pag = this.getScrollY()/layoutSize;

			if( 
					(((Animation)overlay)._frames.size() > frameNumber) &&
					(((Animation)overlay)._page == ( pag)) &&
					(VerticalScrollView.this.index == realIndex)
					){

				float[] viewFrame = ((Animation)overlay)._frames.get(frameNumber); 
				float newAlpha = ((Animation)overlay)._alphas.get(frameNumber);

				// A view at alpha 0 or 0.000001 moving to a non-zero alpha gets the tiny alpha
				// first.
				if((aView.getAlpha() == 0 || aView.getAlpha() == (float)0.000001) && newAlpha != 0){
					aView.setAlpha((float)0.000001); 
				}
				// Both rectangles carry width and height in their right and bottom slots.
				Rect aViewRect = new Rect((int)aView.getX(),(int)aView.getY(), aView.getLayoutParams().width, aView.getLayoutParams().height);
				Rect viewFrameRect = new Rect((int)viewFrame[0],(int)viewFrame[1], (int)viewFrame[2], (int)viewFrame[3]);

				float alphaValue = 1f;
				// INVISIBLE views count as alpha 0.000001 for the equality test below.
				if(aView.getVisibility() == View.INVISIBLE){
					alphaValue = (float)0.000001;
				} 

				// A view already at the target frame (same rect and alpha without anchors, same
				// size with anchors) skips straight to the next frame after one frame's delay, or
				// restarts at frame 0 when looping.
				if( ((((Animation)overlay)._anchors.size() == 0) && aViewRect.equals(viewFrameRect) &&  alphaValue ==  newAlpha)  || ((((Animation)overlay)._anchors.size() > 0) && viewFrame[3] == aView.getLayoutParams().height && viewFrame[2] == aView.getLayoutParams().width)){
					if(((Animation)overlay)._frames.size() > frameNumber+1){
						new Handler().postDelayed(new Runnable() {
							public void run() {
								animateWithAnimation(overlay,frameNumber+1,aView,false,originViewPos);
							}
						},  (long)(((((Animation)overlay)._time)/((Animation)overlay)._frames.size()) * 1000)  );
					}else if(((Animation)overlay)._loop) {

						Handler handler = new Handler();
						handler.postDelayed(new Runnable(){
							public void run() {
								animateWithAnimation(overlay,0,aView,false,originViewPos);
							}
						}, (long) (((Animation) overlay)._time / ((Animation) overlay)._frames.size() * 1000));
					}			
				}else{

					// Duration is time / frames: 2 s and 4 frames give 500 ms per step.
					Rect oldFrame;

					float getTime = ((Animation)overlay)._time;
					float framesSize = (float)((Animation)overlay)._frames.size();
					float div = (getTime / framesSize) * 1000;
					long duration = (long)(div); //REGLA DE TRES DEL TIEMPO Y DE LA LONGITUD DEL PATH
					final Interpolator interpolator =  getInterpolator(((Animation)overlay)._easing);
					final int overlayFramesSize = ((Animation)overlay)._frames.size();
					float oldScaleXFactor;
					float oldScaleYFactor;
					float oldAlpha;

					// Frame 0 starts from the view's current frame when there is one frame,
					// otherwise from the last frame so loops are seamless.
					if( frameNumber == 0 ) {
						if(overlayFramesSize == 1) {
							oldFrame = new Rect((int)initFrame[0],(int)initFrame[1], (int)initFrame[2], (int)initFrame[3]);
							oldScaleXFactor = 1;
							oldScaleYFactor = 1;
							oldAlpha = aView.getAlpha();
						} else {
							float[] viewOldFrame = ((Animation)overlay)._frames.get(overlayFramesSize-1); 
							oldFrame = new Rect((int)viewOldFrame[0],(int)viewOldFrame[1], (int)viewOldFrame[2], (int)viewOldFrame[3]);
							oldScaleXFactor = (float)oldFrame.right/(float)aView.getWidth();
							oldScaleYFactor = (float)oldFrame.bottom/(float)aView.getHeight();
							oldAlpha = ((Animation)overlay)._alphas.get( overlayFramesSize-1 );
						}
					} else {
						float[] viewOldFrame = ((Animation)overlay)._frames.get(frameNumber-1); 
						oldFrame = new Rect((int)viewOldFrame[0],(int)viewOldFrame[1], (int)viewOldFrame[2], (int)viewOldFrame[3]);
						oldScaleXFactor = (float)oldFrame.right/(float)aView.getWidth();
						oldScaleYFactor = (float)oldFrame.bottom/(float)aView.getHeight();
						oldAlpha = ((Animation)overlay)._alphas.get( frameNumber-1 );
					} 

					// Scale is the frame size over the laid-out size: a 300 px frame on a 200 px
					// view gives 1.5.
					float scaleXFactor = (float)viewFrameRect.right/(float)aView.getWidth();
					float scaleYFactor = (float)viewFrameRect.bottom/(float)aView.getHeight(); 

					// Translations are measured from the origin captured at the first step, not
					// from the previous frame.
					Keyframe initFrameX = Keyframe.ofFloat(0f, (oldFrame.left - originViewPos[0]));
					Keyframe targetFrameX = Keyframe.ofFloat(1.0f, (viewFrameRect.left - originViewPos[0]));
					Keyframe initFrameY = Keyframe.ofFloat(0f, (oldFrame.top - originViewPos[1]));
					Keyframe targetFrameY = Keyframe.ofFloat(1.0f, (viewFrameRect.top - originViewPos[1]));

					Keyframe initScaleX = Keyframe.ofFloat(0f, oldScaleXFactor);                    
					Keyframe targetScaleX = Keyframe.ofFloat(1.0f, scaleXFactor);
					Keyframe initScaleY = Keyframe.ofFloat(0f, oldScaleYFactor);
					Keyframe targetScaleY = Keyframe.ofFloat(1.0f, scaleYFactor);

					aView.setVisibility(View.VISIBLE); //Se pone visible por si está a gone
					Keyframe initAlpha;
					Keyframe targetAlpha;

					initAlpha = Keyframe.ofFloat(0f, oldAlpha);
					targetAlpha = Keyframe.ofFloat(1.0f, newAlpha); 

					// A top-left pivot makes scaling grow from the frame's x and y.
					aView.setPivotX(0f); 
					aView.setPivotY(0f);
					PropertyValuesHolder transX = PropertyValuesHolder.ofKeyframe("translationX", initFrameX, targetFrameX);
					PropertyValuesHolder transY = PropertyValuesHolder.ofKeyframe("translationY", initFrameY, targetFrameY);
					PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe("scaleX", initScaleX, targetScaleX);
					PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe("scaleY", initScaleY, targetScaleY);
					PropertyValuesHolder alpha  = PropertyValuesHolder.ofKeyframe("alpha", initAlpha, targetAlpha);
					ObjectAnimator keyframeAnimation = ObjectAnimator.ofPropertyValuesHolder(aView, transX, transY, scaleX, scaleY, alpha);

					keyframeAnimation.setInterpolator(interpolator);
					keyframeAnimation.setDuration(duration);

					// endAnimations stops the chain; a finished non-looping animation becomes idle
					// and queues its view and resting frame for resetAnimations.
					keyframeAnimation.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {}
						@Override
						public void onAnimationRepeat(Animator animation) {}
						@Override
						public void onAnimationEnd(Animator animation) {
							if( (frameNumber + 1) <= (overlayFramesSize - 1) && !endAnimations)  {
								animateWithAnimation(overlay,frameNumber+1,aView,false,originViewPos);
							} else{
								if(((Animation)overlay)._loop && !endAnimations){
									animateWithAnimation(overlay,0,aView,false,originViewPos);
								}
								else {
									((Animation)overlay)._isOn = false;
									((Animation)overlay)._alreadyDone = false;
									//reset view
									animations2reset.push(aView);
									// Multi-frame animations reset to the captured origin,
									// single-frame ones to the frame seen at this step.
									if(((Animation)overlay)._frames.size() > 1) {
										animations2reset.push(originViewPos);
									}
									else {
										animations2reset.push(initFrame);
									}
								}
							}
						}
						@Override
						public void onAnimationCancel(Animator animation) {}
					});
					keyframeAnimation.start();		
				}     
			} else { //si no es el index correcto.   			
				// Off page: a single-frame animation restores the view's model alpha and current
				// frame; others jump to frame 0 with the alpha of this step.
				if( ((Animation)overlay)._frames.size() == 1 ) {
					float originalAlphaView = 1;
					
					for( Overlay ov : _theArticle._overlays ) {
						if( ov._overlayID == aView.getId() ) {
							originalAlphaView = ov._alpha;
							break;
						}
					}

					setParams2View(aView, originalAlphaView, initFrame, 1, 1);
				} else {
					float newAlpha = ((Animation)overlay)._alphas.get(frameNumber);
					setParams2View(aView, newAlpha, ((Animation)overlay)._frames.get(0), 1, 1);
				}

				((Animation)overlay)._isOn = false; 
				((Animation)overlay)._alreadyDone = false;  
			} 
		} 
	}

	/**
	 * Pops frame then view, matching the push order, and restores alpha 1, scale 1 and the frame's
	 * x and y.
	 */
	public void resetAnimations(){
		while (!animations2reset.empty())
		{
			float[] initFrame = (float[])animations2reset.pop();
			View aView = (View)animations2reset.pop();
			setParams2View(aView, 1, initFrame, 1, 1);
		}
	}

	/**
	 * Drives scroll-linked animations from the scroll position. Keyframe animations interpolate
	 * between the two frames around the progress, and path animations place the view on the
	 * matching bezier segment.
	 */
	private void moveVerticalAnimations(){ 
		// Runs only when the content is taller than one screen, since the progress divides by that
		// difference.
		if(theScrollView.getLayoutParams().height - _screenSize.y != 0){
			int actualScrollY = this.getScrollY();

			for(Overlay overlay : _theArticle._overlays){
				if((overlay == null) || !overlay.getClass().getSimpleName().equals("Animation") || ((Animation)overlay)._type != Animation.AnimationType.getType(Animation.AnimationType.AnimationVertical)){
					continue;
				} else {
					for(int i = 0; i < ((Animation)overlay)._targets.size(); i++){ 

						for(int j = 0; j < 2; j++){
							int element = ((Animation)overlay)._targets.get(i);
							View aView = null;

							int newID = j == 0 ? 0 : 99999;
							aView = findViewByNewId(element+newID);

							if(aView != null) {
								Boolean targetIsSlide = false;
								Slideshow aSlide = null;
								// When a slideshow's parent id is the target, the slideshow
								// wrapper moves instead and uses the original frames.
								for( int k = 0; k < slideShowList.size(); k++){					
									aSlide = slideShowList.get(k);
									if(aSlide._parentID == aView.getId() || aSlide._parentID == newID+element){
										aView = slideShowLayoutList.get(k);
										targetIsSlide = true;
										break;
									}
								}

								Overlay targetOverlay = null; 
								for(Overlay tmpOverlay : _theArticle._overlays){
										int o = newID;
										if(tmpOverlay != null && tmpOverlay._overlayID == element+o){
											targetOverlay = tmpOverlay;
										}
								} 
 
								if ((targetOverlay != null) || targetIsSlide) {       							
									float newPosition = 0f;

									// Progress is scroll / (content height - screen height):
									// height 5000, screen 1000 and offset 2000 give 0.5.
									if(((Animation)overlay)._frames.size() > 1){ 
										newPosition = this.getScrollY()/((float)theScrollView.getLayoutParams().height - _screenSize.y);

										// Auto range spans two screens starting one page before
										// the animation's page: page 3 and screen 1000 start at
										// 2000, so offset 2500 gives 0.25.
										if(((Animation)overlay)._autoRangeToPage){
											float page = ((Animation)overlay)._page;

											if(page ==  -1){
												page = recalculePage((Animation)overlay);
												((Animation)overlay)._page = (int)page;
											}

											float pageStartPos = (page-1.0f) * _screenSize.y;
											newPosition = (this.getScrollY() - pageStartPos) / (2.0f* _screenSize.y);
										}


										if(newPosition < 0){
											newPosition = 0;
										}else if(newPosition > 1){
											newPosition=1;
										}

										float h2, h1, w2, w1, alpha1, alpha2;
										float x1, y1, x2, y2;
										// Frame pair and blend: 5 frames at progress 0.6 give 4 *
										// 0.6 = 2.4, frame 2 and multiplier 0.4; the index is
										// clamped so frame + 1 exists.
										int numFrame = (int)Math.floor((((Animation)overlay)._frames.size()-1) * newPosition);

										if(numFrame < 0){
											numFrame = 0;
										} else if(numFrame >= ((Animation)overlay)._frames.size()-1){
											numFrame = ((Animation)overlay)._frames.size()-2;
										}

										float[] firstFrame;
										if(!targetIsSlide){
											firstFrame = ((Animation)overlay)._frames.get(numFrame);
										}else{
											firstFrame = ((Animation)overlay)._framesOriginal.get(numFrame);
										}

										float[] fs;
										if(!targetIsSlide){
											fs = ((Animation)overlay)._frames.get(numFrame+1);
										}else{
											fs = ((Animation)overlay)._framesOriginal.get(numFrame+1);
										}

										w1 = firstFrame[2];
										h1 = firstFrame[3];
										w2 = fs[2];
										h2 = fs[3];

										float multiplier = (((Animation)overlay)._frames.size()-1) * newPosition - numFrame;

										float newX = aView.getX(); 
										float newY = aView.getY();

										if(((Animation)overlay)._anchors.size() == 0){
											x1 = firstFrame[0];
											y1 = firstFrame[1];
											x2 = fs[0];
											y2 = fs[1]; 

											newX = ((1-multiplier) * x1) + (x2 * multiplier);

											// Horizontal slideshow wrappers are shifted by the
											// absolute first-frame x.
											if(targetIsSlide && aSlide != null && aSlide._isHorizontal){
												newX += Math.abs( x1 ); 
											}

											newY = ((1-multiplier) * y1) + (y2 * multiplier);       				
										}    			    				
										
										float newW = ((1-multiplier) * w1) + (w2 * multiplier);
										float newH = ((1-multiplier) * h1) + (h2 * multiplier);

										resizeObjectAnimation(aView, w1, h1, w2, h2, newX, newY, newW, newH); 

										alpha1 = ((Animation)overlay)._alphas.get(numFrame);
										alpha2 = ((Animation)overlay)._alphas.get(numFrame+1);

										float newAlpha = ((1-multiplier) * alpha1) + (alpha2 * multiplier);

										// A zero alpha becomes 0.001 so the image stays eligible
										// for loading.
										if(newAlpha == 0)
											newAlpha = (float) 0.001;
										aView.setAlpha(newAlpha);
									}

									// Path progress uses the same scroll ratio, but auto range
									// divides by the whole content height.
									if(((Animation)overlay)._anchors.size() > 0) {
										float accLength = 0, curveLength = 0;
										int currentCurveIndex = 0;
										newPosition = actualScrollY/((float)(theScrollView.getLayoutParams().height - _screenSize.y));

										if(((Animation)overlay)._autoRangeToPage) {
											float page = ((Animation)overlay)._page;
											float pageStartPos = (page-1) * _screenSize.y;
											newPosition = (getScrollY() - pageStartPos) / (float)theScrollView.getLayoutParams().height;
										}

										if (newPosition < 0) {
											newPosition = 0;
										}
										else if (newPosition > 1) {
											newPosition = 1;
										}

										// Walks the cumulative weights: with [0.75, 0.25] and
										// progress 0.8 it stops at segment 1 with a start of 0.75,
										// so t = 0.05 / 0.25 = 0.2.
										while (accLength <= newPosition) {
											curveLength = ((Animation)overlay)._curveLengthWeight.get(currentCurveIndex);
											accLength += curveLength;
											currentCurveIndex++;
											if (currentCurveIndex >= ((Animation)overlay)._curveLengthWeight.size()) {
												break;
											}
										}


										currentCurveIndex--;
										accLength -= curveLength;

										if(currentCurveIndex < 0){
											currentCurveIndex = 0;
										}else if(currentCurveIndex >= ((Animation)overlay)._anchors.size()-1){
											currentCurveIndex = ((Animation)overlay)._anchors.size()-2;
										}

										// The bezier list must exist for this overlay id, which
										// updateSkeleton builds for vertical animations with
										// anchors.
										if(curveLength != 0){
											float[] fs = {0,0};	
											float t = (newPosition - accLength) / curveLength;

											List<BezierLiveModel> theBezierArray = _bezierModels.get(overlay._overlayID);

											BezierLiveModel theBezierCurve = theBezierArray.get(currentCurveIndex);
											float[] point = theBezierCurve.antiGetPointAtTime(t);	

											float newFrame[] = new float[4]; 
											newFrame[0] = aView.getX();
											newFrame[1] = aView.getY();
											newFrame[2] = aView.getLayoutParams().width;
											newFrame[3] = aView.getLayoutParams().height;

											newFrame[0] = point[0]; 
											newFrame[1] = point[1]; 

											aView.setX(newFrame[0]);
											aView.setY(newFrame[1]); 
										}
									}
								}
							}
						}
					} 
				}
			}
		}
	}
	
	/**
	 * Same formula as the keyframe page in updateSkeleton, used when _page is still -1.
	 */
	private int recalculePage(Animation overlay){
		float[] middleFrame = new float[4];
		int index = overlay._framesOriginal.size()/2;
		System.arraycopy(overlay._framesOriginal.get(index),0,middleFrame,0,overlay._framesOriginal.get(index).length);
		
		middleFrame[1] *= scale;
		middleFrame[3] *= scale;

		return (int)Math.ceil( ((  middleFrame[1] + middleFrame[3] * 0.5   ) / (float) _screenSize.y     ) )-1;

	}

	/**
	 * Does nothing until the view has been laid out with a width. The view is hidden while it
	 * moves and the caller sets the final alpha.
	 */
	private void resizeObjectAnimation(View aView, float w1, float h1, float w2, float h2, float newX, float newY, float newW, float newH){

		if (aView.getWidth() > 0) {
			aView.setAlpha(0f); //Lo ocultamos para que no le demos oportunidad a que lo pinte
			aView.setPivotX(0f); 
			aView.setPivotY(0f); 
			// Scale changes only when the two frames differ by 2 px or more: widths 100 and 101
			// leave scale x unchanged.
			if( !(w1 > w2 - 2 && w1 < w2 +2 ) ){ //Rango de error
				aView.setScaleX(newW / (float)aView.getWidth()); //colocar escal x
			}
			if( !(h1 > h2 - 2 && h1 < h2 +2 ) ){ //Rango de error
				aView.setScaleY(newH / (float)aView.getHeight()); //colocar escal
			}

			aView.setY(newY); //colocar vertical
			aView.setX(newX); //colocar horizontal
		}
	}

	/**
	 * An alpha of 0 makes the view INVISIBLE; any other alpha makes it VISIBLE at that alpha.
	 */
	private void setParams2View(View aView, float newAlpha, float[] viewFrame, float sX, float sY){
		// The pivot reset to the top-left corner makes x and y of viewFrame the visible corner
		// after scaling.
		if( newAlpha == 0 ){ //controlando comportamiento del desaparecer en android
			aView.setVisibility(View.INVISIBLE);
			aView.setAlpha((float)0.0);
		} else {
			aView.setVisibility(View.VISIBLE);
			aView.setAlpha(newAlpha);
		}

		aView.setPivotX(0);
		aView.setPivotY(0);
		aView.setScaleX(sX);
		aView.setScaleY(sY);
		aView.setX(viewFrame[0]);
		aView.setY(viewFrame[1]);
	}

	/**
	 * Each axis gets the larger size over the smaller, so a 50 px frame on a 100 px view and a 200
	 * px frame on a 100 px view both give 2; zero sizes give 1.
	 */
	private float[] getScale( float[] viewFrame, View aView ) {
		float[] scale = new float[2];

		scale[0] = 1.0f;
		if( viewFrame[2] < aView.getWidth() && viewFrame[2] != 0.0f && aView.getWidth() != 0 ) {
			scale[0] = (float) aView.getWidth() / viewFrame[2];
		} else if( viewFrame[2] > aView.getWidth() && viewFrame[2] != 0.0f && aView.getWidth() != 0 ) {
			scale[0] = viewFrame[2] / (float) aView.getWidth();
		}

		scale[1] = 1.0f;
		if( viewFrame[3] < aView.getHeight() && viewFrame[2] != 0.0f && aView.getWidth() != 0 ) {
			scale[1] = (float) aView.getHeight() / viewFrame[3];
		} else if( viewFrame[3] > aView.getHeight() && viewFrame[2] != 0.0f && aView.getWidth() != 0 ) {
			scale[1] = viewFrame[3] / (float) aView.getHeight();
		}

		return scale;
	}


	/**
	 * I, O and IO select ease in, ease out and both; any other string is linear.
	 */
	private Interpolator getInterpolator(String stringInter){

		Interpolator interpolator = new LinearInterpolator(); //EASYNONE
		if(stringInter.equals("I")){
			interpolator = new AccelerateInterpolator(); //EASYIN
		} else if(stringInter.equals("O")){
			interpolator =new DecelerateInterpolator(); //EASYOUT
		} else if(stringInter.equals("IO")){
			interpolator = new AccelerateDecelerateInterpolator();//EASYINOUT	
		}

		return interpolator;
	}

	/**
	 * Rebuilds each frame from a copy of its original minus the parent origin, so repeated calls
	 * never compound.
	 */
	private void refreshKeyframeValues(Overlay animOverlay,Overlay parentOverlay){ 
		int framesSize = ((Animation)animOverlay)._frames.size();
		
		for (int n = 0; n < framesSize; n++){
			float[] theFrameValue = new float[4];
			System.arraycopy(((Animation)animOverlay)._framesOriginal.get(n),0,theFrameValue,0,((Animation)animOverlay)._framesOriginal.get(n).length);
			theFrameValue[0] -= parentOverlay._landscapeBounds[0] ;
			theFrameValue[1] -= parentOverlay._landscapeBounds[1] ;

			((Animation)animOverlay)._frames.set(n, theFrameValue);
		} 
	}
	
	/**
	 * Reads the miniatures folder next to the article file; with several files each image is one
	 * screen tall and stacked, and a single file covers the whole content.
	 */
	private void setMiniatureToVertical(){
		loadingMiniatures = new ArrayList<ImageView>();
		
		String miniaturePath = _theArticle._path.substring(0, _theArticle._path.lastIndexOf("/")+1) + "miniatures/";
		File checkfile = new File(miniaturePath);
		String[] minis;

		minis = checkfile.list();
		if(minis != null){
			int count = 0;

			// File.list has no guaranteed order, so the miniatures are sorted by name before they
			// stack.
			Arrays.sort(minis);
			for (String mini : minis) {
				// Any name containing .jpg counts.
				if(mini.lastIndexOf(".jpg") != -1){
					String miniUrl = miniaturePath + mini;

					Bitmap bitmap = BitmapFactory.decodeFile(miniUrl);				
					ImageView miniView = new ImageView(_context);
					
					miniView.setImageBitmap(bitmap);
					
					if(minis.length > 1){
						miniView.setLayoutParams(new FrameLayout.LayoutParams(theScrollView.getLayoutParams().width, _screenSize.y));
						miniView.setY(_screenSize.y * count);
					}else{
						miniView.setAdjustViewBounds(false);
						miniView.setLayoutParams(new FrameLayout.LayoutParams(theScrollView.getLayoutParams().width, theScrollView.getLayoutParams().height));
					}
					
					main.addView(miniView);
					loadingMiniatures.add(miniView);
					count++;
				}
			}
		}
	}
	
	/**
	 * Hides the miniatures through alpha only; they stay in main. setMiniatureToVertical must run
	 * first to create the list.
	 */
	public void removeMiniatureFromVertical(){
		for(ImageView view : loadingMiniatures){
			view.setAlpha(0f);
		}
	}
	
	/**
	 * Shows the miniatures again by restoring full alpha.
	 */
	public void putMiniatureFromVertical(){
		for(ImageView view : loadingMiniatures){
			view.setAlpha(1f);
		}
	}
    
    /**
     * An id that is a key in viewsIDsSparse is replaced by its generated id: overlay 12 mapped to
     * 4521 returns view 4521, while 100011 with no mapping is looked up as is.
     */
    private View findViewByNewId(int id)
    {
    	View myView = theScrollView.findViewById(id); 
       	if (viewsIDsSparse.indexOfKey(id) >= 0) 
        {
        	int overlayId = viewsIDsSparse.get(id);
        	myView =  theScrollView.findViewById(overlayId);
        }
    	return myView;
    }
    
    /**
     * Returns the generated id for a mapped overlay id, otherwise the id unchanged.
     */
    private int getNewId(int id)
    {
    	int newId = viewsIDsSparse.indexOfKey(id); 
       	if (newId >= 0)  { 
        	newId = viewsIDsSparse.get(id);
        	id = newId;
        }
    	return id;
    }
    
 
    /**
     * Stable per overlay id: the first call takes the next id from the IndexGenerator singleton
     * and stores it, and later calls return the stored value.
     */
    public int generateViewId(int overlayID) { 

    	int generateNextID = 0;
        
        if(viewsIDsSparse.indexOfKey(overlayID) < 0) 
        {
        	IndexGenerator nextIndex = IndexGenerator.getInstance();
        	generateNextID = nextIndex.generateNextID();
        	viewsIDsSparse.put(overlayID, generateNextID);
        }
        else
        {
        	generateNextID = viewsIDsSparse.get(overlayID);
        }
        
        return generateNextID;
    }
}
