/*
 * An overlay that steps through named targets over a time value, with flags for autoplay, looping,
 * reverse play, swipe and tap control.
 */
package com.calvevio.buttonview.LayoutModels;

import java.util.List;

@SuppressWarnings("SpellCheckingInspection")
public class Sequence extends Overlay {
    public Boolean _autoPlay;
    public Boolean _loop;
    public Boolean _playReverse;
    public Boolean _swipeToChange;
    public Boolean _tapToPlay;
    public List<String> _targets;
    public float	 _time;
}
