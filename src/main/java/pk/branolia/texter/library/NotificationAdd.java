/*
 * A pass-through activity opened from a notification. It cancels the notification whose id comes
 * in the "notificationId" extra, using 3 if that extra is absent. It then routes on the "path"
 * extra: "MainActivity" opens the main screen, "upgrade" opens this app's store page chosen by
 * ApplicationState.source, and any other value, or no path, opens the "link" extra as a URI. It
 * finishes itself once the target has been started.
 */
package pk.branolia.texter.library;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.MainActivity;

public class NotificationAdd extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent;

		final String notifictaion = NOTIFICATION_SERVICE;

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(notifictaion);

		int id = getIntent().getIntExtra("notificationId", 3);
		String link = getIntent().getStringExtra("link");
		String path = getIntent().getStringExtra("path");

		// Cancelling happens first, so the notification is cleared whichever branch runs.
		mNotificationManager.cancel(id);

		if (path != null) {

			if (path.equalsIgnoreCase("MainActivity")) {

				intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				this.finish();
			} else if (path.equalsIgnoreCase("upgrade")) {

				intent = null;

				// Builds a Samsung store deep link from this package's name.
				if (ApplicationState.source.equalsIgnoreCase("sammsungstore")) {

					intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("samsungapps://ProductDetail/"
									+ getPackageName()));

				}

				else if (ApplicationState.source.equalsIgnoreCase("playstore")) {

					// Builds a Play Store details link from the package name.
					intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + getPackageName()));

				}

				startActivity(intent);
				this.finish();

			} else {

				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				startActivity(intent);
				this.finish();

			}

		} else {

			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			startActivity(intent);
			this.finish();

		}

	}

}
