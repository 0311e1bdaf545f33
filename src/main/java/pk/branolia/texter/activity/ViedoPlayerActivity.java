/*
 * Checks the intent, then wires a MediaController to the VideoView and starts playback straight
 * away.
 */
package pk.branolia.texter.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import pk.renredor.texter.sms.ps.R;

/**
 * Plays the video part of an MMS (extra "path": the part's URI) full screen with the media
 * controls.
 */
public class ViedoPlayerActivity extends Activity {

	VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);

		Bundle extras = getIntent().getExtras();
		// Without a path there is nothing to play, so the screen closes before any view is
		// touched; return keeps the rest of onCreate from running after finish.
		if (extras == null || extras.getString("path") == null) {
			finish();
			return;
		}

		videoView = (VideoView) findViewById(R.id.videoView);
		MediaController controller = new MediaController(this);
		// Anchoring places the controls over the video.
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setVideoURI(Uri.parse(extras.getString("path")));
		videoView.start();
	}
}
