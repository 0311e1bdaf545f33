/*
 * Shows a purchase prompt as a floating popup on a transparent window. Its content is built in
 * onResume and depends on ApplicationState's paid flag. Unpaid users get a buy button and a cancel
 * button. Paid users see an already-premium text and a single dismiss button. The static context
 * and mainLayout let adjustMainLayout run without an instance and set the popup's width to a share
 * of the screen width.
 */
package pk.branolia.texter.library;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.MainActivity;

public class AlertDialogPurchaseActivity extends Activity {
	private static final int REQUEST_CODE = 6384;
	public static Context context;
	TextView tTitle, tText, tOk,tCancel;
	/**
	 * Static and set in OnCreateStuff, so it stays null until the first onResume.
	 */
	static RelativeLayout mainLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
   }
	@Override
	protected void onResume() {
		// Rebuilt on every resume, so a change in paid state shows the next time the screen
		// returns.
		OnCreateStuff();
		
		super.onResume();
		MainActivity.parentToolbar();
	}

	private void OnCreateStuff() {
		ThemeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.import_backup_popup);
		MainActivity.parentToolbar();
		context = this;
		
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

		tTitle = (TextView) findViewById(R.id.tTitle);
		tText = (TextView) findViewById(R.id.tText);
		tOk = (TextView) findViewById(R.id.tOk);
		tCancel = (TextView) findViewById(R.id.tCancel);

		// A ColorDrawable with color 0 is fully transparent, so only the popup layout is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		ApplicationState.checkSettings();
		if (!ApplicationState.isPaid) {
			tTitle.setText(R.string.lib_alert_dailog_purchase_txt_purchase);
			tText.setText(R.string.lib_alert_dailog_purchase_add_free);
			tOk.setText(R.string.lib_alert_dailog_purchase_txt_purchase_buy);
			tCancel.setText(R.string.lib_alert_dailog_purchase_txt_cancel);
		} else {
			tTitle.setText(R.string.lib_alert_dailog_purchase_txt_purchase);
			tText.setText(R.string.lib_alert_dailog_purchase_already_premium);
			tOk.setText("");
			tCancel.setText(R.string.lib_alert_dailog_purchase_txt_ok);
			// Paid users get no buy button; tCancel alone closes the screen.
			tOk.setVisibility(View.GONE);

		}

		tCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialogPurchaseActivity.this.finish();
			}
		});
		tOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The purchase flow starts only when mockedAccount is set. The activity finishes
				// either way.
				if (ApplicationState.mockedAccount != null) {
					ApplicationState.mockedAccount.startPurchaseApp();
				}
				AlertDialogPurchaseActivity.this.finish();
			}
		});
	}
	@TargetApi(13)
	public int calculateScreenHeightForLollipop() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.y;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putBoolean("", true);
	}
    
	@Override
	protected void onStart() {
		super.onStart();
		// Android calls onStart before onResume, so on the first start mainLayout is still null
		// and adjustMainLayout leaves the width unchanged.
		adjustMainLayout();
	}

	public static void adjustMainLayout() {
	    


		if (mainLayout != null) {
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;

			// Portrait 1080x1920 gives a width of 1080/1.2 = 900 px. Landscape 1920x1080 gives
			// 1920/1.5 = 1280 px.
			if (height > width) {
				// Portrait
				width = (int) (width / 1.2);
			} else {
				// Landscape
				width = (int) (width / 1.5);
			}
			mainLayout.getLayoutParams().width = (int) width;
		}
	}

}
