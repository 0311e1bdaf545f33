/*
 * Shows a dialog that advertises an app. The constructor only stores the title, message, download
 * count, icon URL, store link and image options. onCreate sets the layout and calls processFinish,
 * which binds those values to views and starts an asynchronous icon load through Universal Image
 * Loader. processFinish needs setContentView to have run first, because it finds its views by id.
 * A tap on the store panel opens playStoreLink, a tap on exit finishes the host Activity, and
 * every click handled by onClick dismisses the dialog.
 */
package pk.branolia.texter.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import pk.renredor.texter.sms.ps.R;

public class CustomAdDialog extends Dialog implements
		android.view.View.OnClickListener {

	public Activity c;

	RelativeLayout layoutPlayStore;

	TextView txtAppName, txtExit, txtAppDownloads, txtAppInfo;

	String adMsg = "", adTitle = "", adHtml = "", adImageLink = "", adIcon = "", adDownloads = "",
			adId = "";
	/**
	 * Static, so the constructor of the latest instance sets the link used by every dialog of this
	 * class.
	 */
	static String playStoreLink = "";

	ImageView customAdImage;

	SharedPreferences getPrefs;

	public CustomAdDialog(Activity a, String adMsg, String adTitle,
			String adHtml, String adImageLink, String adIcon,
			String adDownloads, String adId, String playStoreLink,DisplayImageOptions options) {
		super(a);

		c = a;

		this.adDownloads = adDownloads;
		this.adHtml = adHtml;
		this.adIcon = adIcon;
		this.adId = adId;
		this.adImageLink = adImageLink;
		this.adMsg = adMsg;
		this.adTitle = adTitle;
		this.playStoreLink = playStoreLink;
		this.options = options;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hide the title bar
		super.onCreate(savedInstanceState);

		setContentView(R.layout.custom_dialog_activity);

		processFinish("");

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.layoutPlayStore:

			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(playStoreLink));
			// NEW_TASK is required because the intent is started from the application context
			// rather than from an Activity.
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			c.getApplicationContext().startActivity(browserIntent);
			break;

		case R.id.txtExit:

			// Exit closes the host Activity, not just this dialog.
			c.finish();
			break;

		}

		// Runs after every click, including views whose id matches neither case.
		dismiss();

	}

	DisplayImageOptions options;

	public void processFinish(String output) {

		
		// The loader is initialised here, before displayImage below uses it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(c.getApplicationContext()));
		
		
		txtAppName = (TextView) findViewById(R.id.txtAppName);
		txtAppName.setText(adTitle);

		txtAppDownloads = (TextView) findViewById(R.id.txtAppDownloads);
		// The download suffix string is appended directly after adDownloads with no separator
		// added here.
		txtAppDownloads.setText(adDownloads
				+ c.getString(R.string.lib_common_coustom_ad_txt_download));

		txtAppInfo = (TextView) findViewById(R.id.txtAppInfo);
		txtAppInfo.setText(adMsg);

		layoutPlayStore = (RelativeLayout) findViewById(R.id.layoutPlayStore);
		layoutPlayStore.setOnClickListener(this);

		txtExit = (TextView) findViewById(R.id.txtExit);
		txtExit.setOnClickListener(this);

		customAdImage = (ImageView) findViewById(R.id.imgApp);
		// The placeholder shows while the icon loads, and onLoadingFailed puts it back if the load
		// fails.
		customAdImage.setImageResource(R.drawable.ic_android);

		
		ImageLoader.getInstance().displayImage(adIcon, customAdImage,options,new SimpleImageLoadingListener() {
			
	        @Override
	        public void onLoadingStarted(String imageUri, View view) {
	        }

	        @Override
	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	        	super.onLoadingFailed(imageUri, view, failReason);
	        	customAdImage.setImageResource(R.drawable.ic_android);
	        }

	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	           
	        }
	    });
		

	}

}
