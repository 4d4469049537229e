/*
 * An overlay that scrolls one image, with a scale-to-fit flag.
 */
package com.calvevio.buttonview.LayoutModels;

public class Scroll extends Overlay {

    public String _imageURL;
    public Boolean _scaleToFit;
}
