/*
 * Keeps every issue's statistics in one shared, serializable instance. getInstance returns the
 * same object each time through the holder-class idiom, where the JVM creates INSTANCE when
 * SingletonHolder is first used. Issues are found by ID, with a linear scan over the list.
 */
package com.calvevio.buttonview.LayoutModels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StatsMasterSingleton implements Serializable {

    private static final long serialVersionUID = -4053928117560555182L;

    public List<StatsIssue> _issues;


    /**
     * Protected rather than private, so subclasses and code in this package can still create more
     * instances.
     */
    protected StatsMasterSingleton(){
        _issues = new ArrayList<>();
    }

    private static class SingletonHolder{
        private static final StatsMasterSingleton INSTANCE = new StatsMasterSingleton();
    }

    public static StatsMasterSingleton getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public void newIssueStat(int id){
        StatsIssue iss = new StatsIssue(id);
        _issues.add(iss);
    }

    /**
     * Keeps the last issue with a matching ID and increments one counter for each flag that is
     * true. An unknown ID changes nothing. The flags are unboxed, so passing null for any of them
     * throws a NullPointerException.
     */
    public void updateIssueStat(int id, Boolean download, Boolean view, Boolean cancellDownload, Boolean failedDownload)
    {
        int pos = -1;
        for(int i=0; i<_issues.size(); i++)
        {
            if(_issues.get(i).getId() == id) {
                pos = i;
            }
        }
        if(download && pos != -1) _issues.get(pos).addDownload();
        if(view && pos != -1) _issues.get(pos).addView();
        if(cancellDownload && pos != -1) _issues.get(pos).addCancellDownload();
        if(failedDownload && pos != -1) _issues.get(pos).addFailedDownload();

    }

    /**
     * Returns the index of the first issue with this ID, or -1 when there is none.
     */
    public int getIssuePos(int id)
    {
        int i;
        for(i=0; i<_issues.size(); i++)
        {
            if(_issues.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Resets the counters of each issue and its articles, but leaves the list of issues in place.
     */
    public void cleanStats()
    {
        for(StatsIssue issue: _issues){
            issue.cleanIssue();
        }
    }

}
