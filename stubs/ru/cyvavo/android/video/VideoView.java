/*
 * Stand-in for the video library's VideoView, which cannot be had. Android's own VideoView does
 * the playing; this class only keeps the library's name.
 */
package ru.cyvavo.android.video;

import android.content.Context;

public class VideoView extends android.widget.VideoView {

	public VideoView(Context context) {
		super(context);
	}
}
