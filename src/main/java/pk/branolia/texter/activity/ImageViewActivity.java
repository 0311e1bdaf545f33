/*
 * Shows one image full-screen in a zoomable view, loaded from the address in the "path" extra,
 * with its title and subtitle taken from the extras under a black toolbar and a darkened status
 * bar. The decoded bitmap is kept in a static field, and the toolbar's download item saves that
 * bitmap to external storage. When no bitmap has been decoded, the item does nothing.
 */
package pk.branolia.texter.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.TouchImageView;

@SuppressLint("ResourceAsColor")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImageViewActivity extends Activity {

	TouchImageView imageView;
	String path, toolbarTitle, contactId, toolbarSubtitle;
	int ToolbarColor = 0;
	/**
	 * Static, so it outlives this instance; it holds the most recently decoded image for the save
	 * item.
	 */
	static Bitmap bitmap = null;
	Toolbar toolbar;
	public static Context context;
	static SharedPreferences getPrefs;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_imageview);

		context = this;

		// finish() only schedules the close, so the rest of onCreate still runs with path and the
		// titles left null.
		if (this.getIntent().getExtras() == null)
			finish();
		else {
			path = this.getIntent().getExtras().getString("path");
			toolbarTitle = this.getIntent().getExtras().getString("toolbarTitle");
			toolbarSubtitle = this.getIntent().getExtras().getString("toolbarSubtitle");
			contactId = this.getIntent().getExtras().getString("contactId");
			ToolbarColor = this.getIntent().getExtras().getInt("ToolbarColor");
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.inflateMenu(R.menu.download_menu);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				if (bitmap != null) {
					Common.saveImageToExternalStorage(getApplicationContext(), bitmap);
				}
				return false;
			}
		});
		toolbar.setBackgroundColor(getResources().getColor(android.R.color.black));
		toolbar.setNavigationIcon(R.drawable.ic_action_back);
		// A null or empty title or subtitle keeps whatever the toolbar already shows.
		if (toolbarTitle != null && !toolbarTitle.equalsIgnoreCase(""))
			toolbar.setTitle(toolbarTitle);
		if (toolbarSubtitle != null && !toolbarSubtitle.equalsIgnoreCase(""))
			toolbar.setSubtitle(toolbarSubtitle);
		toolbar.setSubtitleTextColor(Color.WHITE);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imageView = (TouchImageView) findViewById(R.id.imageView);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Common.darkenColor(getResources().getColor(R.color.Black)));
		}

		getPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		try {
			// decodeStream returns null for data it cannot decode, which leaves the save item
			// inactive; if the address is missing or cannot be opened, the exception is only
			// logged and bitmap keeps its earlier value.
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(path)));
			imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
