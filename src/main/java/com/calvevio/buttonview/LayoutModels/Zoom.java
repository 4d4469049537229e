/*
 * An overlay for a zoomable image: an extension string, a number of detail levels and the original
 * image size.
 */
package com.calvevio.buttonview.LayoutModels;

@SuppressWarnings("SpellCheckingInspection")
public class Zoom extends Overlay {
    public String _imageExtension;
    public int _levelsOfDetail;
    public float[]_origImageSize;
}
