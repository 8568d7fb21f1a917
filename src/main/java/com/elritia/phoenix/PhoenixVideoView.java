/*
 * Plays a video from the app's assets by first copying it to the app's external files directory.
 * It shows and hides itself through PhoenixActivity and reports start and end to native code.
 * playing says whether a clip is loaded and paused follows the host, so the position is saved and
 * restored only when both apply. Ending takes two steps: releaseVideo records endPending and
 * whether the clip finished, and notifyVideoEnded later passes that to native code once.
 */
package com.elritia.phoenix;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class PhoenixVideoView extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnTouchListener {
	private String videoPath = null;
	private int savedPosition = 0;
	private boolean playing = false;
	private boolean paused = true;
	private boolean skippable = false;
	private int tapCount = 0;
	private boolean endPending = false;
	private boolean completedNaturally = false;

	private native void nativeEndVideo(boolean completed);
	private native void nativeStartVideo();

	public PhoenixVideoView(Context context) {
		super(context);
		setOnTouchListener(this);
		setOnPreparedListener(this);
		setOnCompletionListener(this);
		setOnErrorListener(this);
	}

	// Copies the video out of the assets so the player can open it from a file.
	private boolean prepareAssetVideo(String videoPath) {
		try {
			Activity activity = getPhoenixActivity();
			// The copy keeps the asset's relative path under the external files directory, where
			// releaseVideo deletes it again.
			File videoFile = new File(DCCore.getInstance().getApplication().getExternalFilesDir(null), videoPath);
			// A failed copy closes both streams and leaves no partial file behind.
			try (OutputStream outputStream = new FileOutputStream(videoFile);
					InputStream inputStream = activity.getAssets().open(videoPath)) {
				byte buf[] = new byte[1024];
				int len;
				while ((len = inputStream.read(buf)) != -1)
				{
					outputStream.write(buf, 0, len);
				}
			} catch (Exception e) {
				videoFile.delete();
				throw e;
			}

			setVideoURI(Uri.fromFile(videoFile));
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Acts only while a clip is playing, so a second end signal, such as a completion after an
	 * error or a tap after the end, is ignored.
	 */
	private void releaseVideo(boolean completedNaturally) {
		if (playing) {
			stopPlayback();
			new File(DCCore.getInstance().getApplication().getExternalFilesDir(null), videoPath).delete();

			getPhoenixActivity().toggleVideo(false);
			playing = false;
			endPending = true;
			this.completedNaturally = completedNaturally;
			tapCount = 0;
		}
	}

	/**
	 * paused starts true, so the first resume only clears it, and a pause has effect only after a
	 * resume.
	 */
	private void pauseVideo() {
		if (!paused) {
			paused = true;
			if (playing) {
				savedPosition = getCurrentPosition();
				pause();
			}
		}
	}

	private void resumeVideo() {
		if (paused) {
			paused = false;
			if (playing) {
				seekTo(savedPosition);
				start();
			}
		}
	}

	private static PhoenixActivity getPhoenixActivity() {
		return (PhoenixActivity) DCCore.getInstance().getActivity();
	}

	/**
	 * Calls with no ended clip pending are ignored, so native code hears each end only once.
	 */
	public final void notifyVideoEnded() {
		if (endPending) {
			nativeEndVideo(completedNaturally);
			endPending = false;
			completedNaturally = false;
			tapCount = 0;
		}
	}

	/**
	 * Returns at once; the copy and the start run later on the UI thread.
	 */
	public final void playVideo(final String path, final boolean skippable) {
		if (!playing)
		{
			DCCore.runOnUiThread(new Runnable() {
				public void run() {
					// Checked again on the UI thread, before the copy: two calls can both pass the
					// outer check before either runnable runs, and the second must not replace the
					// playing video.
					if (!playing && prepareAssetVideo(path)) {
						videoPath = path;
						PhoenixVideoView.this.skippable = skippable;

						getPhoenixActivity().toggleVideo(true);

						requestFocus();
						start();
						playing = true;
						tapCount = 0;
						nativeStartVideo();
					}
				}
			});
		}
	}

	/**
	 * true resumes and false pauses. The host lifecycle methods below map to the same two calls.
	 */
	public final void setHostActive(boolean active) {
		if (active) {
			resumeVideo();
		} else {
			pauseVideo();
		}
	}

	public final boolean isVideoActive() {
		return playing;
	}

	public final boolean isEndPending() {
		return endPending;
	}

	public final void onHostResume() {
		resumeVideo();
	}

	public final void onHostPause() {
		pauseVideo();
	}

	public final void onHostStop() {
		pauseVideo();
	}

	public final void onHostStart() {
		resumeVideo();
	}

	public final void cancelVideo() {
		releaseVideo(false);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Keeps the surface buffer's size following the view's layout size.
		getHolder().setSizeFromLayout();
	}

	public void onPrepared(MediaPlayer mp) {
	}

	public void onCompletion(MediaPlayer mediaPlayer) {
		releaseVideo(true);
	}

	/**
	 * playing is already cleared here, so a completion callback that follows does nothing.
	 */
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		releaseVideo(false);
		return false;
	}

	// A skippable video is stopped after the second tap.
	public boolean onTouch(View v, MotionEvent event) {
		if (skippable && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			// tapCount is reset at each start and end, so both taps belong to the current clip.
			++tapCount;
			if (tapCount >= 2) {
				releaseVideo(false);
			}
		}
		return true;
	}
}
