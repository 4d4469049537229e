package com.calvevio.buttonview;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.calvevio.buttonview.LayoutModels.StatsMasterSingleton;
import com.calvevio.buttonview.Utils.Utilidades;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a fixed list of VerticalScrollView pages. It tracks the primary page, frees
 * the pages next to it and records views and seconds per page.
 */
public class MyPagerAdapter extends PagerAdapter implements com.calvevio.buttonview.PageAdapterCleanMemoryListener{

	//An array to save all the pages
	private ArrayList<VerticalScrollView> views;
	
	//Reference to the Issue where (if there is)
	private int _issueId = -1;

	//Reset when the primary page changes
	public boolean endScroll = false;

	//Whether we came to this pager from the index
	public boolean fromIndex = false;
	
	public int actualPage = -1;

	private StatsMasterSingleton estadisticas;
	private List<float[]> _times4article;

	//Constructor with the pages to show and the reference to the Issue ID if its an Issue
	public MyPagerAdapter(Context ctx, List<VerticalScrollView> pages, String id) {
		// The list is copied, so later changes to the caller's list don't change getCount or
		// positions.
		this.views= new ArrayList<VerticalScrollView>(pages);
		try{
			// A null or non-numeric id leaves _issueId at -1, and then nothing is written to the
			// stats singleton.
			this._issueId = Integer.parseInt(id);
		}catch(Exception e){
		}

		// Indexed by pager position: each entry is {views, seconds} for that page.
		_times4article = new ArrayList<float[]>(views.size());

		estadisticas = StatsMasterSingleton.getInstance();

		//If its an issue inic the stats in  the singleton StatsMasterSingleton
		initStatsArticle();
		initTimes4articles();
	}

	//Destroy the ScrollView, we send the ScrollView to the adapter and the pos where he is
	//Parameters: container-> the pager that holds the pages
	//			  position -> position where the page is
	//			  object-> this is the reference to the page that is going to be destroyed
	@Override
	public void destroyItem(View container, int position, Object object) {
		VerticalScrollView view = (VerticalScrollView) object;
		((ViewPager) container).removeView(view);

		// Frees through the list at position. This is the same instance as object because
		// instantiateItem returns views.get(position).
		views.get(position).cleanScrollView();
	}

	@Override
	public void finishUpdate(View container) {

	}

	//Get the total of fiews/pages 
	@Override
	public int getCount() {		
		return views.size();
	}

	//Method executed when the actual view is changed
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		//In case we get here when we actual page is the same of the last not proccess this
		if(actualPage!=position){
			//If we get to this pager from the index restart the timer
			if(fromIndex){
				// Coming from the index restarts the timer, so time spent outside the pager is not
				// credited to a page.
				secondsI = System.currentTimeMillis();
				fromIndex=false;
			}
			//Update the stats
			setStadistics(position);
			endScroll = false;
			actualPage = position;
			// Must run after actualPage is updated, because cleanPage frees the neighbours of
			// actualPage.
			cleanPage(1);

			


			//Get the actual view
			VerticalScrollView actual = views.get(position);

			actual.cleanVideos();

			//Try to clean next possible view
			try{		
				// On the last page position+1 is out of range; the exception is caught and the
				// step is skipped.
				views.get(position+1).cleanVideos();

				int page = views.get(position+1).page;
				int scroll = actual.getScrollX();

				// Scrolls the neighbour down to its own page offset, e.g. page 2 on a 1280 px
				// screen gives y 2560. It keeps the current page's horizontal offset.
				views.get(position+1).smoothScrollTo(scroll, actual._screenSize.y * page);

			}catch(Exception e){
			}
			//Try to clean the previous possible view
			try{
				// On the first page position-1 is -1 and throws; this is ignored like the
				// next-page case.
				views.get(position-1).cleanVideos();
				
				int page = views.get(position-1).page;
				int scroll = actual.getScrollX();
				
				views.get(position-1).smoothScrollTo(scroll, actual._screenSize.y * page);
				


			}catch(Exception e){
			}


			actual.playAutoplayAudios();
			actual.refreshContents(true,false);
		}
	}

	//Instantiate the item to be added to the pager
	@Override
	public Object instantiateItem(View container, int position) {
		// enable clean memory
		views.get(position).setPageAdapterCleanMemoryListener(this);
		// Add the page of the give position
		View view = views.get(position);
		((ViewPager) container).addView(view);

		// return the view
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are returned as their own key, so identity is enough.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved; restoreState ignores what it gets.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
	//Clean the memory of the pages next to the actual one
	@Override
	public void cleanPage(int page) {
		// The page argument is unused. Missing neighbours at either end, or actualPage still -1,
		// only raise exceptions that are swallowed.
		try{
			//the previous page may not exist
			views.get(actualPage-1).cleanScrollView();
		}catch(Exception e){

		}
		try{
			//the next page may not exist
			views.get(actualPage+1).cleanScrollView();
		}catch(Exception e){


		}

	}


	/*******************************************/
	/***************STATISTICS******************/
	/*******************************************/
	//START TIME OF THE LAST ARTICLE
	private long secondsI=Integer.parseInt(Utilidades.getSeconds());
	//INT SECONDS OF THE NEW ARTICLE
	private long secondsF=0; 
	//INT POSITION OF THE LAST ARTICLE
	private int posI = -1;


	/*
	 * Calculate the time spent by a reader in a specific page and send those values to the StatsMasterSingleton
	 * */

	public void setStadistics(int pos){
		//Get the actual time in millis
		secondsF=System.currentTimeMillis();

		//If posI == -1 is because this is the first value that we get
		if(posI==-1){
			//So set the posI int the first int
			posI=pos;
		}else{
			//If not first page, get the total of seconds spend in the article
			float tiempo = (float) (secondsF-secondsI)/1000;

			//if the total of seconds is major to 2 seconds...
			if(tiempo>2){
				//Update the array that contains the views / seconds spent in a issue
				float[] conf = {_times4article.get(posI)[0]+1,_times4article.get(posI)[1]+tiempo};
				//Set the new values
				_times4article.set(posI, conf);
				
				// Reached only for stays over 2 s. For example, 5.5 s adds one view and 5.5 s to
				// the previous page. The singleton is only updated when the id parsed.
				if(_issueId!=-1){
					//Get the issue pos
					int issuePos = estadisticas.getIssuePos(_issueId);
					//Save the new values
					estadisticas._issues.get(issuePos)._articles.get(posI).setViews((int) _times4article.get(posI)[0]);
					estadisticas._issues.get(issuePos)._articles.get(posI).setTime(_times4article.get(posI)[1]);

				}

			}

			//Change posI to the new page
			posI=pos;
		}
		//Change secondsI  the new secondsF, now the page is other...
		secondsI=secondsF;
	}

	/*
	 * Inic the stats in  the singleton StatsMasterSingleton
	 */

	private void initStatsArticle(){
		// Articles are registered in pager order, so article i in the singleton is pager position
		// i, which setStadistics relies on.
		int issuePos = estadisticas.getIssuePos(_issueId);
		if(issuePos!=-1){
			for (int i = 0; i < views.size(); i++) {
				estadisticas._issues.get(issuePos).newIssueArticle(views.get(i)._theArticle.titleArticle,i);
			}
		}else{
			return;
		}

	}
	
	/**
	 * Init the array with the times and views per article
	 */
	public void initTimes4articles(){
		// Every entry shares this array. setStadistics always replaces an entry with a new array
		// and never writes into it, so counts don't leak between pages.
		float[] init={0,0};
		for (int i = 0; i < views.size(); i++) {
			_times4article.add(init);
		}
	}
}
