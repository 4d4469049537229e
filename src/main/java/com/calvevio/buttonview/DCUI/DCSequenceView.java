package com.calvevio.buttonview.DCUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows one image at a time from a list of file paths. Frames change on a timer or when dragged
 * horizontally.
 */
public class DCSequenceView extends HorizontalScrollView
{

	// Image objects
	List<String> _targets;
	ImageView _imageView;
	protected static final int DIALOG_OK = 0;

	// Properties
	Boolean _autoPlay;
	Boolean _loop;
	Boolean _playReverse;
	Boolean _swipeToChange;
	Boolean _tapToPlay;
	float _time;
	float[] _frame;

	// View variables
	int _numberOfTargets;
	int _currentTarget;
	float _speed;
	Boolean _isPlaying;
	float _pixelsToChange;
	long initTime = 0;
	float oldX = 0;
	float oldY = 0;
	float newX = 0;
	float newY = 0;
	float cambioImg = 0;
	
	// Timer task
	TimerTask playtask;
	Timer timer;

	/**
	 * Sequence constructor
	 * @param context Application context.
	 */
	public DCSequenceView(Context context, float[] dcRegion, List<String> targets, Boolean autoPlay, Boolean loop,
			Boolean playReverse, Boolean swipeChange, Boolean tapToPlay, float time)
	{
		super(context);
		
		// Set properties
		_targets = targets;
		_autoPlay = autoPlay;
		_loop = loop;
		_playReverse = playReverse;
		_swipeToChange = swipeChange;
		_tapToPlay = tapToPlay;
		_time = time;
		_frame = dcRegion;

		// Helpful variables
		_numberOfTargets = targets.size();
		_currentTarget = 0;
		_speed = 0;
		_isPlaying = false;
		_pixelsToChange = 5;

		// Create the image view
		_imageView = new ImageView(getContext());
		
		// Starting frame
		if (_playReverse) {
			// Reverse play starts on the last frame. With an empty list this is -1.
			_currentTarget = _numberOfTargets - 1; 
		} else {
			_currentTarget = 0;
		}
	
		AbsoluteLayout mainSequence = new AbsoluteLayout(getContext());
		
		// Swipe to change frames
		if (_swipeToChange) {
			detectSwipe(_targets);
		}
		// Tap to play
		else if (_tapToPlay) {
			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						autoPlay(framePeriod());
					}
					return false;
				}
			});
		}

		// Autoplay
		if (_autoPlay) {
			autoPlay(framePeriod());
		}
		
		if (_numberOfTargets > 0) {
			// The first image shown is always index 0, even when _currentTarget starts at the last
			// frame.
			String path = _targets.get( 0 );
			Bitmap bitmap = BitmapFactory.decodeFile( path );				
			_imageView.setImageBitmap(bitmap);
		}
		
		// Add view to the scroll view
		mainSequence.addView(_imageView);
		this.addView(mainSequence);
		
	}
	
	
	private void decelerate(float kmSteps) {

		
	}

	private void detectSwipe(final List<String> targets) {

		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				
				// Keeps parents such as the pager from taking over the drag while frames are
				// changed.
				getParent().requestDisallowInterceptTouchEvent(true);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					initTime = System.currentTimeMillis();
					oldX = event.getX();
					oldY = event.getY();
					cambioImg = event.getX();
					
					// Cancel playing
					if (_isPlaying) {
						if (playtask != null) {
							playtask.cancel();
						}
					}
												
					// Change playing state
					_isPlaying = (_isPlaying) ? false : true;		
					
				} 
				else if (event.getAction() == MotionEvent.ACTION_UP) {					
					
					long finalTime = System.currentTimeMillis() - initTime;
					newX = event.getX();
					newY = event.getY();
					cambioImg = event.getX();
					
					// Squared distance from press to release. Speed is px per ms, e.g. 300 px over
					// 150 ms is 2.
					float aux1 = ((newX-oldX) * (newX-oldX) + (newY-oldY) * (newY-oldY));
					float distance = (float) Math.sqrt(aux1);
					float speed = distance / finalTime;
					
					// Slow down effect
					decelerate(speed);															
					
				} 
							
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Change images=> Forward or Backward
					if (event.getX() - cambioImg > _pixelsToChange) {
						// Every 5 px of horizontal drag moves one frame forward, wrapping past the
						// last frame back to 0.
						cambioImg = event.getX();
						_currentTarget++;
						if (_currentTarget > _numberOfTargets-1) {
							_currentTarget = 0;
						}
					} else if (cambioImg - event.getX() > _pixelsToChange) {
						// Dragging left steps back, wrapping from frame 0 to the last one.
						cambioImg = event.getX();
						_currentTarget--;
						if (_currentTarget < 0) {
							_currentTarget = _numberOfTargets-1;
						}
					} 
					// Change image frame
					changeImage(_currentTarget);	
				}

				// Returns false so HorizontalScrollView still handles the event itself.
				return false;

			}
		});	

	}

	private void changeImage(int imageNumber) {

		String path = _targets.get( imageNumber );
		// Each frame change decodes the file again; there is no bitmap cache.
		Bitmap bitmap = BitmapFactory.decodeFile( path );	
        _imageView.setImageBitmap(bitmap);
		
	}
	
	// Frame period in ms. For example, 20 frames with time 4 gives 200, so the timer ticks
	// every 230 ms.
	private long framePeriod() {
		return 30+(long) (_time * 1000 / _numberOfTargets);
	}

	private void autoPlay(long velocity) {
	
		timer = new Timer();
		_isPlaying = true;

		playtask = new TimerTask() {   

			// Runs on the Timer thread. Only the index changes here, worked out aside and stored
			// once, and the bitmap is set through the Handler on its own thread.
			public void run() {
				int target = _currentTarget;
				if (_playReverse) {
										
					target = target - 1;
					if (target < 0) {
						if (_loop) {
							target = _numberOfTargets - 1;
						}
						else {
							// Stay on the first frame
							target = 0;
							playtask.cancel();
						}
					}					
				} else {
					target = target + 1;
					if (target > _numberOfTargets-1) {
						if (_loop) {
							target = 0;
						}
						else {
							// Stay on the last frame
							target = _numberOfTargets - 1;
							playtask.cancel();
						}
					}	
				}				
				_currentTarget = target;
				mDialogHandler.sendEmptyMessage(DIALOG_OK);
			}
		};

		// The first tick is immediate, then one every velocity ms.
		timer.schedule(playtask, 0, velocity); 	
	}
	
	// A sequence taken off the screen stops its timer, and plays on when it is shown again.
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (_isPlaying && timer == null) {
			autoPlay(framePeriod());
		}
	}

	//Non-block queue
	private Handler mDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DIALOG_OK:
				changeImage(_currentTarget);						
			}
		}
	};
	
}// end sequence view
