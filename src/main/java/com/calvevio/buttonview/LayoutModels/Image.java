/*
 * An overlay that shows the image found at a single URL.
 */
package com.calvevio.buttonview.LayoutModels;

public class Image extends Overlay {

    public String _url;

}
