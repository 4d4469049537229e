/*
 * An overlay that shows a web page, with a scale-to-fit flag.
 */
package com.calvevio.buttonview.LayoutModels;

@SuppressWarnings("SpellCheckingInspection")
public class InWeb extends Overlay {

    public String _url;
    public boolean _scaleToFit;
}
