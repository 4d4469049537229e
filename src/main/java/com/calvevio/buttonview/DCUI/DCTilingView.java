package com.calvevio.buttonview.DCUI;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.jalralio.map.MapView;

/**
 * A zoomable tiled image placed inside _frame, which is {x, y, width, height}. The map size equals
 * the original image size.
 */
public class DCTilingView extends FrameLayout
{
    // Declare global variables
	MapView		   mapView;
	Context		   _context;
	float[]		   _frame;
	float[]		   _sizeOriginImg;
	String         _imageName;
	String         _imageExt;
	String         _articlePath;
	int            _levelsOfDetail;
	
    public DCTilingView(Context context, float[]frame, String imageName, float[] sizeOriginImg, String imageExtension, int levelsOfDetail, String articlePath )
	{
		super(context);
		
		_context = context;
		_frame = frame;
		_imageName = imageName;
		_imageExt = imageExtension;
		_articlePath = articlePath;
		_levelsOfDetail = levelsOfDetail;
		_sizeOriginImg = sizeOriginImg;
		
		tileImages();
	}

	private void tileImages() {
		//Every DCTilingView will have a MapView defined by this _frame
		int mapSizeW = (int) _sizeOriginImg[0];
		int mapSizeH = (int) _sizeOriginImg[1];
		
		mapView = new MapView( _context ); //incluye un Zoom Scroll Panning map view
	    //El tamaño total del tileado coincide con el tamaño de la imagen original
		
		//gris clarito
		int grisclarito=0xfff5f5f5;
	    mapView.setBackgroundColor(grisclarito);	
		
		mapView.setTileTranstionEnabled( true );
		mapView.setTileTransitionDuration( 400 );
		
		mapView.setBaseMapSize( mapSizeW,mapSizeH );
		//Zoom inicial para que la imagen quepa en el frame
		float scaleStartValue = getZoomScale();
		mapView.setZoom( scaleStartValue );
		
		// Tile levels are registered from 1000 down, halving each time. Three levels give 1000,
		// 500 and 250, with files like name_1000_%col%_%row%.ext.
		int tmpLevel = 1000;
		for (int i=_levelsOfDetail; i > 0; i--) {
			mapView.addZoomLevel( _articlePath +"/"+_imageName+"_"+tmpLevel+"_%col%_%row%."+_imageExt, _articlePath +"/"+_imageName+"."+_imageExt);
			tmpLevel /= 2;
		}
		mapView.setMarkerAnchorPoints( 1.0f, 1.0f );		
		mapView.initialize();	
		
		AbsoluteLayout.LayoutParams mapViewLayout = new AbsoluteLayout.LayoutParams(
				(int) _frame[2],  //width
				(int) _frame[3], //height 
				(int) _frame[0],   //x position (left upper corner)
				(int) _frame[1]  //y position (left upper corner)
				);
		
		this.addView(mapView,mapViewLayout);
	}
    @Override
	public boolean dispatchTouchEvent( MotionEvent ev ) 
	{	
    	// Stops parents from intercepting, so pans and zooms stay with the map.
    	super.requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent( ev );
	}
    
    
    private float getZoomScale() {
    	//If image width is major to height, against the frame's
    	if (_sizeOriginImg[0] / _frame[2] > _sizeOriginImg[1] / _frame[3]) {    		
    		// The initial zoom fits the side that overflows most to the frame, so the whole image
    		// fits. A 2000 px wide image in a 500 px wide frame gives 0.25.
    		return _frame[2] / _sizeOriginImg[0];
    	} else {    	
    		return _frame[3] / _sizeOriginImg[1];
    	}
    }
}
