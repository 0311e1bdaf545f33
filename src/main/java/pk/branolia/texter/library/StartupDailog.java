/*
 * Shows a one-button popup for a pushed message or an ad, built from its launch extras, and on the
 * tap opens the address those extras point to before closing. onCreate sizes the floating window,
 * fills in the title, image and message, and wires the button. The address is worked out only when
 * the button is tapped, from link and url, which are kept as final locals for the listener. The
 * picture is read from the shared ApplicationState.pushPopupImage in onCreate, so it has to be set
 * before this screen starts.
 */
package pk.branolia.texter.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;

/**
 * Popup for a pushed message or an ad, opened with the extras title, message, btnText, link and
 * url (the senders' extra upgrade is always "false" and not read). It shows the title, the push's
 * image (ApplicationState.pushPopupImage) if any, the message and one button. The button opens the
 * address and closes the popup: for link "upgrade" the app's store page, otherwise url, or link
 * itself when no url came and link is an address (a push sends its action name as link, an ad
 * its store link).
 */
public class StartupDailog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup_dialog);
		// A floating window wraps its content, so it gets the purchase popup's width: 1/1.2 of the
		// screen in portrait and 1/1.5 in landscape.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Worked example: on a 1080×1920 portrait screen the height is larger, so the width is
		// 1080 / 1.2 = 900 px. On a 1920×1080 landscape screen it is 1920 / 1.5 = 1280 px.
		getWindow().setLayout((int) (metrics.widthPixels / (metrics.heightPixels > metrics.widthPixels ? 1.2 : 1.5)),
				WindowManager.LayoutParams.WRAP_CONTENT);

		Intent intent = getIntent();
		final String link = intent.getStringExtra("link");
		final String url = intent.getStringExtra("url");
		// A missing title falls back to the app's push title string, and a missing button text
		// falls back to the platform's OK.
		String title = intent.getStringExtra("title");
		String btnText = intent.getStringExtra("btnText");

		((TextView) findViewById(R.id.tTitle)).setText(title != null ? title : getString(R.string.push_notifiation_title));
		((TextView) findViewById(R.id.tText)).setText(intent.getStringExtra("message"));
		// The icon stays hidden unless a bitmap is present. It is not cleared here, so a later
		// popup shows the same bitmap until something else resets it.
		if (ApplicationState.pushPopupImage != null) {
			ImageView image = (ImageView) findViewById(R.id.icon);
			image.setImageBitmap(ApplicationState.pushPopupImage);
			image.setVisibility(View.VISIBLE);
		}

		TextView button = (TextView) findViewById(R.id.tOk);
		button.setText(btnText != null ? btnText : getString(android.R.string.ok));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri address = null;
				// The order decides the address. "upgrade" in any letter case wins over any url,
				// and a non-empty url wins over link. link is used only when it parses with a
				// scheme, so a plain action name yields no address and the tap just closes the
				// popup.
				if ("upgrade".equalsIgnoreCase(link)) {
					// When ApplicationState.source matches the value checked here, the app's page
					// in that store is opened; every other source gets the market details page for
					// this package.
					if (ApplicationState.source.equalsIgnoreCase("sammsungstore")) {
						address = Uri.parse("samsungapps://ProductDetail/" + getPackageName());
					} else {
						address = Uri.parse("market://details?id=" + getPackageName());
					}
				} else if (url != null && url.length() > 0) {
					address = Uri.parse(url);
				} else if (link != null && Uri.parse(link).getScheme() != null) {
					address = Uri.parse(link);
				}
				if (address != null) {
					Intent view = new Intent(Intent.ACTION_VIEW, address);
					// FLAG_ACTIVITY_NEW_TASK starts the viewer in a task of its own.
					view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(view);
				}
				// The popup closes on every tap, even when no address was found.
				finish();
			}
		});
	}
}
