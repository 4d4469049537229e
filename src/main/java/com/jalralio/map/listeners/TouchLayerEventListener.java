/*
 * Callback contract for touch gestures on a map layer: positions arrive as Points, zoom as a float
 * scale, and a fling brings a velocity plus a position.
 */
package com.jalralio.map.listeners;

import android.graphics.Point;

public interface TouchLayerEventListener {
	void onFingerDown( Point coords );
	void onDrag( Point coords );
	void onFling( Point velocity, Point coords );
	void onDoubleTap( Point coords );
	void onZoomComplete( float scale );
	void onTap( Point coords );
	void onScrollChanged( Point coords );
	void onScaleChanged( float scale );
}
