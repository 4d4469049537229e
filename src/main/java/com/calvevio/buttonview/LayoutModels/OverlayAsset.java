/*
 * An overlay that also carries an asset URL, an orientation flag and a two-float size, with the
 * URL starting empty.
 */
package com.calvevio.buttonview.LayoutModels;

public class OverlayAsset extends Overlay {
    public String _assetURL;
    public Boolean _isLandscape;
    public float _size[];

    public OverlayAsset()
    {
        _size = new float[2];
        _assetURL = "";
    }
}
