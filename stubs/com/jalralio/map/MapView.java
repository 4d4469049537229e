/*
 * Stand-in for the tiled map view library, which cannot be had (only its listeners and ZoomSet
 * came with the app). It draws the downsample image stretched over the whole map and, on top, the
 * tiles of the zoom level nearest the current zoom; it pans on drag and zooms on pinch and double
 * tap. Tiles fade in over the transition duration when transitions are enabled.
 */
package com.jalralio.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.jalralio.map.zoom.ZoomSet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapView extends View {

	private final List<ZoomSet> zoomSets = new ArrayList<ZoomSet>();
	private final List<String> tilePatterns = new ArrayList<String>();
	private final HashMap<String, Bitmap> tiles = new HashMap<String, Bitmap>();
	private final HashMap<String, Long> tileShownAt = new HashMap<String, Long>();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private String downsamplePath;
	private Bitmap downsample;
	private boolean transitionEnabled;
	private int transitionDuration;
	private int baseWidth, baseHeight;
	private int tileWidth, tileHeight;
	private float zoom = 1f, minZoom = 1f, maxZoom = 1f;
	private float offsetX, offsetY;
	private final GestureDetector gestures;
	private final ScaleGestureDetector scaleGestures;

	public MapView(Context context) {
		super(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				moveTo(offsetX - dx, offsetY - dy);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomAround(zoom * 2f, e.getX(), e.getY());
				return true;
			}
		});
		scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomAround(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setTileTranstionEnabled(boolean enabled) {
		transitionEnabled = enabled;
	}

	public void setTileTransitionDuration(int milliseconds) {
		transitionDuration = milliseconds;
	}

	public void setBaseMapSize(int width, int height) {
		baseWidth = width;
		baseHeight = height;
	}

	/** The first zoom given is the smallest the user can zoom out to; the most detailed level, 1.0, the largest. */
	public void setZoom(float scale) {
		zoom = scale;
		minZoom = Math.min(scale, 1f);
		maxZoom = Math.max(scale, 1f);
	}

	/** Levels are added from the most detailed (scale 1.0), each one half the scale of the one before. */
	public void addZoomLevel(String tilePattern, String downsampleImage) {
		zoomSets.add(new ZoomSet(zoomSets.size(), Math.pow(0.5, zoomSets.size())));
		tilePatterns.add(tilePattern);
		downsamplePath = downsampleImage;
	}

	public void setMarkerAnchorPoints(float x, float y) {
		// The app places no markers.
	}

	public void initialize() {
		if (downsamplePath != null)
			downsample = BitmapFactory.decodeFile(downsamplePath);
		if (!tilePatterns.isEmpty()) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(tileFile(0, 0, 0), bounds);
			tileWidth = bounds.outWidth;
			tileHeight = bounds.outHeight;
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		moveTo(offsetX, offsetY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleGestures.onTouchEvent(event);
		gestures.onTouchEvent(event);
		return true;
	}

	private void zoomAround(float newZoom, float focusX, float focusY) {
		newZoom = Math.max(minZoom, Math.min(maxZoom, newZoom));
		float factor = newZoom / zoom;
		zoom = newZoom;
		moveTo(focusX - (focusX - offsetX) * factor, focusY - (focusY - offsetY) * factor);
	}

	/** Keeps the map over the view, or centred where it is smaller than the view. */
	private void moveTo(float x, float y) {
		offsetX = clamp(x, getWidth(), baseWidth * zoom);
		offsetY = clamp(y, getHeight(), baseHeight * zoom);
		invalidate();
	}

	private static float clamp(float offset, float viewSize, float mapSize) {
		if (mapSize <= viewSize)
			return (viewSize - mapSize) / 2f;
		return Math.max(viewSize - mapSize, Math.min(0f, offset));
	}

	private int nearestLevel() {
		int nearest = 0;
		for (int i = 1; i < zoomSets.size(); i++)
			if (Math.abs(zoomSets.get(i).scale - zoom) < Math.abs(zoomSets.get(nearest).scale - zoom))
				nearest = i;
		return nearest;
	}

	private String tileFile(int level, int col, int row) {
		return tilePatterns.get(level).replace("%col%", Integer.toString(col)).replace("%row%", Integer.toString(row));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (downsample != null) {
			paint.setAlpha(255);
			canvas.drawBitmap(downsample, null,
					new RectF(offsetX, offsetY, offsetX + baseWidth * zoom, offsetY + baseHeight * zoom), paint);
		}
		if (zoomSets.isEmpty() || tileWidth <= 0 || tileHeight <= 0)
			return;

		int level = nearestLevel();
		float levelScale = (float) zoomSets.get(level).scale;
		// One level pixel covers this many screen pixels.
		float toScreen = zoom / levelScale;
		int cols = (int) Math.ceil(baseWidth * levelScale / tileWidth);
		int rows = (int) Math.ceil(baseHeight * levelScale / tileHeight);
		long now = SystemClock.uptimeMillis();
		boolean fading = false;

		for (int row = 0; row < rows; row++) {
			float top = offsetY + row * tileHeight * toScreen;
			if (top > getHeight() || top + tileHeight * toScreen < 0)
				continue;
			for (int col = 0; col < cols; col++) {
				float left = offsetX + col * tileWidth * toScreen;
				if (left > getWidth() || left + tileWidth * toScreen < 0)
					continue;
				String file = tileFile(level, col, row);
				Bitmap tile = tiles.get(file);
				if (tile == null && !tiles.containsKey(file)) {
					tile = new File(file).exists() ? BitmapFactory.decodeFile(file) : null;
					tiles.put(file, tile);
					tileShownAt.put(file, now);
				}
				if (tile == null)
					continue;
				int alpha = 255;
				if (transitionEnabled && transitionDuration > 0) {
					long shown = now - tileShownAt.get(file);
					if (shown < transitionDuration) {
						alpha = (int) (255 * shown / transitionDuration);
						fading = true;
					}
				}
				paint.setAlpha(alpha);
				canvas.drawBitmap(tile, null, new RectF(left, top, left + tile.getWidth() * toScreen,
						top + tile.getHeight() * toScreen), paint);
			}
		}
		if (fading)
			postInvalidateOnAnimation();
	}
}
