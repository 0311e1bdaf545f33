/*
 * Plays the audio part of an MMS with one MediaPlayer that the activity owns from onCreate to
 * onDestroy. The data source is prepared synchronously and playback starts at once. One button
 * toggles pause and resume and swaps its icon, and the completion listener resets that icon.
 */
package pk.branolia.texter.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import pk.renredor.texter.sms.ps.R;

/**
 * Plays the audio part of an MMS (extra "path": the part's URI); the button pauses and resumes.
 * A part that cannot be played closes the screen.
 */
public class AudioPlayerActivity extends Activity {

	MediaPlayer mediaPlayer;
	ImageView iPlayPause;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_player);

		Bundle extras = getIntent().getExtras();
		// Leaving before the player is created is why onDestroy checks mediaPlayer for null.
		if (extras == null || extras.getString("path") == null) {
			finish();
			return;
		}

		iPlayPause = (ImageView) findViewById(R.id.iPlayPause);
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(this, Uri.parse(extras.getString("path")));
			// prepare blocks until the source is ready; any failure closes the screen before any
			// listener is set.
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// After completion the next tap calls start, which plays again from the beginning.
				iPlayPause.setImageResource(R.drawable.ic_action_play_black);
			}
		});
		iPlayPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					iPlayPause.setImageResource(R.drawable.ic_action_play_black);
				} else {
					mediaPlayer.start();
					iPlayPause.setImageResource(R.drawable.ic_action_pause_black);
				}
			}
		});
		mediaPlayer.start();
		iPlayPause.setImageResource(R.drawable.ic_action_pause_black);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			// release frees the player's native resources; setting the field to null keeps it from
			// being used again.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
