/*
 * An overlay that adds no fields of its own to Overlay.
 */
package com.calvevio.buttonview.LayoutModels;

public class Group extends Overlay {
}
