/*
 * Serializable usage statistics for one article: its title and position, a view count, a time
 * value, and per-URL lists of link clicks and video and audio plays. Each of the three press
 * methods finds entries by exact URL match or adds a new one, and cleanStats resets the counts
 * while keeping the title and position.
 */
package com.calvevio.buttonview.LayoutModels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StatsArticle implements Serializable {

    private static final long serialVersionUID = -7931525218364933797L;
    private String _title;
    private int _position;
    private int _views;
    private float _time;

    public List<StatsLink> _links;
    public List<StatsVideo> _videos;
    public List<StatsAudio> _audios;

    public String getTitle(){return _title;}
    public void setTitle(String title){_title = title;}
    public int getPosition(){return _position;}
    public void setPosition(int position){_position = position;}
    public int getViews(){return _views;}
    public void setViews(int clicks){_views = clicks;}
    public float getTime(){return _time;}
    public void setTime(float time){_time = time;}

    /**
     * Starts with zero views and zero time and with three empty lists.
     */
    public StatsArticle(String title, int position)
    {
        _title = title;
        _position = position;
        _views = 0;
        _time = 0;
        _links = new ArrayList<>();
        _videos = new ArrayList<>();
        _audios = new ArrayList<>();
    }

    /**
     * Scans the whole list without breaking, so if the same URL appears twice, both entries get a
     * click. When no entry matches, a new StatsLink starts at 1, which makes the first press
     * count. For example, pressing "a" twice leaves one entry with 2 clicks. Entries hold their
     * URL and call equals on it, so a stored null URL throws.
     */
    public void linkPressed(String url)
    {
        Boolean founded = false;
        for(int i=0; i<_links.size(); i++)
        {
            if(_links.get(i).get_url().equals(url)){
                _links.get(i).addClick();
                founded = true;
            }
        }

        if(!founded)
        {
            StatsLink lnk = new StatsLink(url);
            _links.add(lnk);
        }



    }

    /**
     * Works like linkPressed, for video plays: it bumps every match, or adds a StatsVideo that
     * starts at one play.
     */
    public void videoPressed(String url)
    {
        Boolean founded = false;
        for(int i=0; i<_videos.size(); i++)
        {
            if(_videos.get(i).get_url().equals(url)){
                _videos.get(i).addPlay();
                founded = true;
            }
        }

        if(!founded)
        {
            StatsVideo vid = new StatsVideo(url);
            _videos.add(vid);
        }



    }

    /**
     * Works like linkPressed, for audio plays: it bumps every match, or adds a StatsAudio that
     * starts at one play.
     */
    public void audioPressed(String url)
    {
        Boolean founded = false;
        for(int i=0; i<_audios.size(); i++)
        {
            if(_audios.get(i).get_url().equals(url)){
                _audios.get(i).addPlay();
                founded = true;
            }
        }

        if(!founded)
        {
            StatsAudio aud = new StatsAudio(url);
            _audios.add(aud);
        }



    }

    /**
     * Returns the index of the first entry whose URL matches, or -1 when none does or the list is
     * empty.
     */
    public int getPosLink(String url){
        int i;
        for(i=0; i<_links.size(); i++)
        {
            if(_links.get(i).get_url().equals(url)){
                return i;
            }
        }

        return -1;
    }


    public int getPosVideo(String url){
        int i;
        for(i=0; i<_videos.size(); i++)
        {
            if(_videos.get(i).get_url().equals(url)){
                return i;
            }
        }

        return -1;
    }

    public int getPosAudio(String url){
        int i;
        for(i=0; i<_audios.size(); i++)
        {
            if(_audios.get(i).get_url().equals(url)){
                return i;
            }
        }

        return -1;
    }

    /**
     * Assigns new lists instead of clearing the old ones, so a caller still holding an old list
     * keeps its entries. The title and position stay.
     */
    public void cleanStats()
    {
        _views = 0;
        _time = 0;

        _links = new ArrayList<>();
        _videos = new ArrayList<>();
        _audios = new ArrayList<>();
    }



}
