/*
 * A video overlay with playback flags, an autostart delay, a URL and style strings. The
 * constructor sets the three strings to empty, while the Boolean flags stay null until something
 * assigns them.
 */
package com.calvevio.buttonview.LayoutModels;

public class Video extends Overlay {

    public Boolean _playInContext;
    public Boolean _shouldAutoplay;
    public Boolean _startFull;
    public Boolean _playInLoop;
    public int _autostartDelay;
    public String _videoURL;
    public String _controlStyle;
    public String _skinConfig;

    public Video()
    {
        _videoURL = "";
        _controlStyle = "";
        _skinConfig = "";
    }
}
