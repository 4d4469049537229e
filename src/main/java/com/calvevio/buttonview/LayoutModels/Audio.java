/*
 * An overlay that plays audio from a URL, with flags for looping and autoplay.
 */
package com.calvevio.buttonview.LayoutModels;

public class Audio extends Overlay {
    public String _audioURL;
    public Boolean _playInLoop;
    public Boolean _shouldAutoplay;
}
