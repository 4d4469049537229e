/*
 * An overlay for a map placed at a latitude and longitude.
 */
package com.calvevio.buttonview.LayoutModels;

@SuppressWarnings("SpellCheckingInspection")
public class InMap extends Overlay {
    public float _latitude;
    public float _longitude;
}
