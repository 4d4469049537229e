/*
 * Decodes images from file paths into drawables and keeps a weak reference to each decoded bitmap,
 * keyed by path, so that recycleBitmaps can later free whichever bitmaps are still reachable.
 */
package com.calvevio.buttonview;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Imagenes {
    private HashMap<String, WeakReference<Bitmap>> mBitmaps;

    /**
     * Decodes the file again on every call and replaces any earlier map entry for the same path.
     * If decoding runs out of memory, weakBitmap stays null, the get call throws and the outer
     * catch makes the method return null.
     */
    public Drawable getAssetImage(Context c, String filename) {
        Drawable a = null;
        try {

            if (mBitmaps == null) {
                mBitmaps = new HashMap<String, WeakReference<Bitmap>>();
            }

            WeakReference<Bitmap> weakBitmap = null;
            AssetManager am = c.getResources().getAssets();

            try {
                weakBitmap = new WeakReference<Bitmap>(
                        BitmapFactory.decodeFile(filename));
                mBitmaps.put(filename, weakBitmap);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            a = new BitmapDrawable(
                    weakBitmap.get());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return a;
    }

    /**
     * Once this runs, any drawable built on one of the recycled bitmaps can no longer be drawn.
     */
    public void recycleBitmaps() {
        if (mBitmaps != null) {
            // recycle the cached bitmaps, then drop all references
            Iterator<Map.Entry<String, WeakReference<Bitmap>>> itr = mBitmaps
                    .entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, WeakReference<Bitmap>> entry = itr.next();
                Bitmap b = mBitmaps.get(entry.getKey()).get();
                if (b != null) b.recycle();
            }
            mBitmaps.clear();
        }
    }
}
