/*
 * Describes one asset: its URL, orientation, AssetType kind and a two-float size. The URL starts
 * empty and the size starts as two zeros.
 */
package com.calvevio.buttonview.LayoutModels;

@SuppressWarnings({"ConstantConditions", "SpellCheckingInspection"})
public class Asset {
    public String _assetURL;
    public Boolean _isLandscape;
    public AssetType _type;
    public float _size[];

    public Asset()
    {
        _size = new float[2];
        _assetURL = "";
    }

}
