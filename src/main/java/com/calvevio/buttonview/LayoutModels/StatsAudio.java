/*
 * Counts plays of one audio URL. The count starts at 1 because an entry is made on its first play,
 * and addPlay adds one for each later play. get_clicks and set_clicks read and write that same
 * play count.
 */
package com.calvevio.buttonview.LayoutModels;

import java.io.Serializable;

public class StatsAudio implements Serializable {
    private static final long serialVersionUID = -2380102881064065243L;

    private String _url;
    private int _plays;

    public String get_url() {
        return _url;
    }

    public void set_url(String _url) {
        this._url = _url;
    }

    public int get_clicks() {
        return _plays;
    }

    public void set_clicks(int _plays) {
        this._plays = _plays;
    }

    public StatsAudio(String url)
    {
        _url = url;
        _plays = 1;
    }

    public void addPlay()
    {
        _plays++;
    }
}
