/*
 * An overlay for a coloured rectangle with text, its colour held as red, green and blue floats.
 */
package com.calvevio.buttonview.LayoutModels;

public class Rectangle extends Overlay {

    public String _text;
    public float _red, _green, _blue;

}
