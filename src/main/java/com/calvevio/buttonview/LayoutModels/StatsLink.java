/*
 * Counts clicks on one link URL, starting at 1 because an entry is made on its first click.
 */
package com.calvevio.buttonview.LayoutModels;

import java.io.Serializable;

public class StatsLink implements Serializable {
    private static final long serialVersionUID = 7977494399519535653L;

    private String _url;
    private int _clicks;

    public String get_url() {
        return _url;
    }

    public int get_clicks() {
        return _clicks;
    }

    public StatsLink(String url)
    {
        _url = url;
        _clicks = 1;
    }

    public void addClick()
    {
        _clicks++;
    }
}
