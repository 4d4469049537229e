/*
 * The base for every placed element: visibility, alpha, its own ID and its parent's ID, and one
 * four-float bounds array for each orientation. The constructor creates both arrays filled with
 * zeros.
 */
package com.calvevio.buttonview.LayoutModels;

public class Overlay {

    public Boolean _visible;
    public float _alpha;
    public float[] _portraitBounds;
    public float[] _landscapeBounds;
    public int _overlayID,_parentID;

    public Overlay()
    {
        _portraitBounds = new float[4];
        _landscapeBounds = new float[4];

    }

}
