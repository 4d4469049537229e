/*
 * Stand-in for the video library's MediaController, which cannot be had. Android's own
 * MediaController gives the controls; onFullScreen moves the controlled video into a full-screen
 * dialog and puts it back in its place when the dialog is closed.
 */
package ru.cyvavo.android.video;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

public class MediaController extends android.widget.MediaController {

	private MediaPlayerControl mPlayer;

	public MediaController(Context context) {
		super(context);
	}

	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		super.setMediaPlayer(player);
		mPlayer = player;
	}

	public void onFullScreen() {
		if (!(mPlayer instanceof View))
			return;
		final View video = (View) mPlayer;
		final ViewGroup parent = (ViewGroup) video.getParent();
		final ViewGroup.LayoutParams params = video.getLayoutParams();
		final int index = parent.indexOfChild(video);
		final int position = mPlayer.getCurrentPosition();

		Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		parent.removeView(video);
		dialog.setContentView(video, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Moving the video ends its surface, and with it the playing: it goes on from where it was.
		mPlayer.seekTo(position);
		mPlayer.start();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				int at = mPlayer.getCurrentPosition();
				((ViewGroup) video.getParent()).removeView(video);
				parent.addView(video, index, params);
				mPlayer.seekTo(at);
				mPlayer.start();
			}
		});
		dialog.show();
	}
}
