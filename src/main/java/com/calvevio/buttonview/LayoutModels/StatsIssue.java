/*
 * Serializable statistics for one issue: an ID, counters for downloads, views, cancelled downloads
 * and failed downloads, and a list of StatsArticle entries. Each article is found by exact title
 * match, and cleanIssue zeroes the issue's counters and every article's stats while keeping the ID
 * and the list of articles.
 */
package com.calvevio.buttonview.LayoutModels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StatsIssue implements Serializable {

    private static final long serialVersionUID = 3312293083373290029L;
    private int _id;
    private int _numDownloads;
    private int _numViews;
    private int _numCancellDownloads;
    private int _numFailedDownloads;

    public List<StatsArticle> _articles;


    public int getId(){return _id;}
    public void setId(int id){_id = id;}
    public int getNumDownloads(){return _numDownloads;}
    public void addDownload(){_numDownloads++;}
    public int getNumViews(){return _numViews;}
    public void addView(){_numViews++;}
    public int getNumCancellDownloads(){return _numCancellDownloads;}
    public void addCancellDownload(){_numCancellDownloads++;}
    public int getNumFailedDownloads(){return _numFailedDownloads;}
    public void addFailedDownload(){_numFailedDownloads++;}


    public StatsIssue(int id)
    {
        _id = id;
        _numDownloads = 0;
        _numViews = 0;
        _numCancellDownloads = 0;
        _numFailedDownloads = 0;
        _articles = new ArrayList<>();
    }

    /**
     * Appends without checking for an existing title, so duplicate titles can exist side by side.
     */
    public void newIssueArticle(String title, int position){
        StatsArticle art = new StatsArticle(title, position);
        _articles.add(art);
    }

    /**
     * A value of -1 means "leave unchanged". The scan keeps the last title match, so with
     * duplicate titles only the later entry is updated, and an unknown title changes nothing. For
     * example, ("X", -1, 12.5f) sets only X's time to 12.5.
     */
    public void updateArticleStat(String title, int clicks, float time)
    {
        int pos = -1;
        for(int i=0; i<_articles.size(); i++)
        {
            if(_articles.get(i).getTitle().equals(title)) {
                pos = i;
            }
        }
        if(clicks!=-1 && pos!=-1) _articles.get(pos).setViews(clicks);
        if(time!=-1 && pos!=-1) _articles.get(pos).setTime(time);

    }

    /**
     * Zeroes the four counters and each article's stats, but keeps the ID and the articles
     * themselves.
     */
    public void cleanIssue()
    {
        _numDownloads = 0;
        _numViews = 0;
        _numCancellDownloads = 0;
        _numFailedDownloads = 0;
        for(StatsArticle article: _articles){
            article.cleanStats();
        }
    }

}
