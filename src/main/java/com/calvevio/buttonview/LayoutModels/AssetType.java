/*
 * Lists the kinds an Asset can be: content, thumbnail, mini or font. The enum is package-private.
 */
package com.calvevio.buttonview.LayoutModels;

enum AssetType {
    AssetTypeContent,
    AssetTypeThumbnail,
    AssetTypeMini,
    AssetTypeFont
}
