package com.calvevio.buttonview.LayoutModels;

import java.util.List;

/**
 * An overlay for a slideshow: direction, infinite and paging flags, and a list of integers for its
 * slides.
 */
public class Slideshow extends Overlay {
    public Boolean _isHorizontal;
    public Boolean _isInfinite;
    public Boolean _pagingEnabled;
    public List<Integer> _overlayAssets;
}
