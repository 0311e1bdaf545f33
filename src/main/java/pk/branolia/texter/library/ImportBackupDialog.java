/*
 * A popup-style activity that asks the user to pick a backup file. OK opens a system chooser and
 * Cancel finishes. The picked Uri is resolved to a local path with FileUtils and passed to
 * SMSBackupFragmentTab.validateImportedBackupFile. Picks that cannot be resolved or that throw
 * show a retry toast. The layout is built in onResume, and the root layout and context are kept in
 * static fields so that adjustMainLayout can resize the popup from other code.
 */
package pk.branolia.texter.library;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.tabs.SMSBackupFragmentTab;

public class ImportBackupDialog extends Activity {

	TextView tTitle, tText, tOk, tCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// The layout and listeners are rebuilt on every resume, including the return from the
		// chooser.
		OnCreateStuff();
		super.onResume();
	}

	private void OnCreateStuff() {
		ThemeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.import_backup_popup);
		// These static references keep pointing at this activity and its layout after it finishes.
		context = this;
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		tTitle = (TextView) findViewById(R.id.tTitle);
		tText = (TextView) findViewById(R.id.tText);
		tOk = (TextView) findViewById(R.id.tOk);
		tCancel = (TextView) findViewById(R.id.tCancel);

		tCancel.setText(R.string.lib_import_txt_cancel);
		tOk.setText(R.string.lib_import_txt_ok);

		tOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showChooser();
			}
		});

		tCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("", true);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	static RelativeLayout mainLayout;
	public static Context context;

	/**
	 * Sets the popup width from the display size. A 1080x1920 portrait screen gives 1080/1.2 = 900
	 * px, and in landscape 1920/1.5 = 1280 px. It does nothing until onResume has set mainLayout.
	 */
	public static void adjustMainLayout() {
		if (mainLayout != null) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;
			if (height > width) {
				width = (int) (width / 1.2);
			} else {
				width = (int) (width / 1.5);
			}
			mainLayout.getLayoutParams().width = width;
		}
	}

	/**
	 * Matches the chooser's result to the case handled in onActivityResult.
	 */
	private static final int REQUEST_CODE = 6384;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE:
			if (resultCode == RESULT_OK) {

				try {

					final Uri uri = data.getData();

					final String path = FileUtils.getPath(
							getApplicationContext(), uri);
					// Only local files are accepted. Paths FileUtils cannot resolve, or that are
					// not local, get the error toast.
					if (path != null && FileUtils.isLocal(path)) {
						File myFile = new File(path);
						SMSBackupFragmentTab.validateImportedBackupFile(myFile);
						break;
					} else {

						Toast.makeText(getApplicationContext(),
								R.string.lib_import_toast_error_again,
								Toast.LENGTH_LONG).show();

						break;
					}
				} catch (final Exception e) {
					Toast.makeText(getApplicationContext(),
							R.string.lib_import_toast_error_again,
							Toast.LENGTH_LONG).show();
					break;
				}
			}
			break;

		default:
			break;
		}
		// The activity finishes after every result, whether or not a file was picked.
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showChooser() {

		final Intent target = FileUtils.createGetContentIntent();

		final Intent intent = Intent.createChooser(target,
				getString(R.string.lib_import_choose_backup));
		try {
			// If no app can handle the chooser, the exception is swallowed and the popup stays
			// open.
			startActivityForResult(intent, REQUEST_CODE);
		} catch (final ActivityNotFoundException e) {

		}
	}

}
