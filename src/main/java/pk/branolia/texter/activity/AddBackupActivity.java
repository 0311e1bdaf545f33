/*
 * Makes one SMS backup file from the phone's message store on a background task and then closes.
 * onCreate reads the extras and refuses a name that already exists in the folder. Only then does
 * it start AddSMSBackup. That task copies the stylesheet, counts the conversations and walks every
 * message, building the XML in memory while it reports progress. It writes to a .temp file and
 * renames it to .xml, then records the backup in BackupModel. onPostExecute runs on the UI thread:
 * on success it stores the backup time, shows the count and refreshes the backup tab, and in every
 * case it closes the screen.
 */
package pk.branolia.texter.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThemeUtils;
import pk.branolia.texter.model.BackupModel;
import pk.branolia.texter.tabs.SMSBackupFragmentTab;

/**
 * Makes one SMS backup under the name the backup tab asked for (extras "name", "type", and "uri",
 * the backup folder ending in '/'): every message of the phone's store goes into uri + name +
 * ".xml" in the format AutoBackupService writes, the time is kept under "lastbackupDateSMS", and
 * the tab's list is refreshed. A name already used in the folder is refused.
 */
public class AddBackupActivity extends Activity {
	/**
	 * Set once from the extras in onCreate; the background task reads them afterwards.
	 */
	String name, type, uri;
	ProgressBar pDialog;
	TextView tvDesc, tvProgress;
	AddSMSBackup task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeUtils.onActivityCreateSetTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_add);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.add_backup_toolbar_title);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setBackgroundColor(getResources().getColor(R.color.BackupTabToolbarColor));
		toolbar.setNavigationIcon(R.drawable.sms_backup_toolbar_icon);

		pDialog = (ProgressBar) findViewById(R.id.progressBar1);
		tvDesc = (TextView) findViewById(R.id.tProgressDescription);
		tvProgress = (TextView) findViewById(R.id.tProgress);

		Bundle bundle = getIntent().getExtras();
		name = bundle.getString("name");
		type = bundle.getString("type");
		uri = bundle.getString("uri");

		// The check runs before any work, and finish plus return keep the task from starting. An
		// existing name.xml is therefore never overwritten.
		if (new File(uri, name + ".xml").exists()) {
			Toast.makeText(getApplicationContext(), R.string.backup_dailog_import_error_already_same_name_exists, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		pDialog.setVisibility(View.VISIBLE);
		tvDesc.setVisibility(View.VISIBLE);
		tvProgress.setVisibility(View.VISIBLE);
		tvDesc.setText(R.string.add_backup_txt_progress);
		task = new AddSMSBackup();
		task.execute();
	}

	/**
	 * Writes the backup under name.temp and renames it to name.xml when complete. The result is
	 * the number of messages written, or -1 when the file could not be written.
	 */
	class AddSMSBackup extends AsyncTask<Void, Integer, Integer> {
		String dateSystem;

		@Override
		protected Integer doInBackground(Void... params) {
			// dateSystem is the human-readable time of this backup; it goes into BackupModel and,
			// on success, into the preferences.
			DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a");
			dateSystem = dateFormat.format(Calendar.getInstance().getTime());
			File folder = new File(uri);
			// mkdirs makes the folder if it is missing, so the stylesheet copy and the temp file
			// that follow have somewhere to go.
			folder.mkdirs();
			copyStylesheet(folder);

			Cursor cur = getContentResolver().query(Uri.parse("content://sms"), new String[]{"_id", "address", "person", "date", "body", "type", "read", "person"}, null, null, "date COLLATE LOCALIZED DESC");
			// the selection closes the WHERE clause early so the query groups rows by thread
			Cursor cursorConversation = getContentResolver().query(Uri.parse("content://sms"), null, "1=1 ) GROUP BY ( thread_id", null, null);
			// A count of the grouped rows gives one row per thread_id, so this is the number of
			// conversations rather than messages.
			int conversationCount = cursorConversation.getCount();
			cursorConversation.close();
			int total = cur.getCount();
			int messageCount = 0;
			// each address is looked up in the contacts only once
			ArrayList<String> numbers = new ArrayList<String>();
			ArrayList<String> names = new ArrayList<String>();
			StringBuilder xml = new StringBuilder();
			while (cur.moveToNext()) {
				String num = cur.getString(cur.getColumnIndex("address"));
				// Rows with no address are skipped and not counted. They still advance the
				// progress bar, because publishProgress sits outside this check.
				if (num != null && !num.equals("")) {
					String nameOfSender;
					// numbers and names are parallel lists, so the same index gives a number and
					// its cached name. For example, 200 messages from 3 numbers cost only 3
					// contact lookups.
					if (numbers.contains(num)) {
						nameOfSender = names.get(numbers.indexOf(num));
					} else {
						nameOfSender = Common.getContactName(AddBackupActivity.this, num);
						numbers.add(num);
						names.add(nameOfSender);
					}
					String date = cur.getString(cur.getColumnIndex("date"));
					// The date column holds epoch milliseconds. It is written raw in the date
					// element and again, formatted, as readable_date.
					String dateString = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a").format(new Date(Long.parseLong(date)));
					xml.append("<message><_id>" + cur.getString(cur.getColumnIndex("_id")) + "</_id><type>" + cur.getString(cur.getColumnIndex("type")) + "</type><read>" + cur.getString(cur.getColumnIndex("read")) + "</read><from_number><![CDATA[" + escapeCdata(num) + "]]></from_number><name><![CDATA[" + escapeCdata(nameOfSender) + "]]></name><date>" + date + "</date><body><![CDATA[" + escapeCdata(cur.getString(cur.getColumnIndex("body"))) + "]]></body><readable_date>" + dateString + "</readable_date>\n </message> \n");
					messageCount++;
				}
				// getPosition is zero-based, so after the first row the bar shows 1/total and
				// after the last row total/total.
				publishProgress(cur.getPosition() + 1, total);
			}
			cur.close();
			// The header is built only after the loop because it needs messageCount; it is then
			// put in front of the message text when the file is written.
			xml.append("</inbox>");
			long time = System.currentTimeMillis();
			String header = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?> \n <?xml-stylesheet type=\"text/xsl\" href=\"sms.xsl\"?> \n <inbox device = \"" + Common.getDeviceName() + "\" backup_date = \"" + time + "\">\n <count backup_name = \"" + name + "\" message_count = \"" + messageCount + "\" conversation_count =\"" + conversationCount + "\" backup_type =\"" + type + "\" date =\"" + time + "\" ></count> \n ";

			// Writing to .temp and renaming keeps a half-written file from ever carrying the .xml
			// name that onCreate checks and the backup list reads.
			File temp = new File(folder, name + ".temp");
			File backup = new File(folder, name + ".xml");
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(temp));
				bos.write((header + xml).getBytes("UTF-8"));
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
				temp.delete();
				return -1;
			}
			// If the rename fails, the temp file is removed, so a failed run leaves neither file
			// behind.
			if (!temp.renameTo(backup)) {
				temp.delete();
				return -1;
			}
			// Scanning makes the new file visible to the media store without waiting for a rescan.
			MediaScannerConnection.scanFile(getApplicationContext(), new String[]{backup.getPath()}, null, null);
			new BackupModel(AddBackupActivity.this).AddBackup(name, String.valueOf(conversationCount), dateSystem, String.valueOf(messageCount));
			return messageCount;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The total arrives as the second value, so the bar's maximum follows the cursor's row
			// count.
			pDialog.setMax(values[1]);
			pDialog.setProgress(values[0]);
			tvProgress.setText(values[0] + "/" + values[1]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// An empty store gives 0, which still counts as success; only -1 marks a failed write.
			if (result >= 0) {
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(AddBackupActivity.this).edit();
				edit.putString("lastbackupDateSMS", dateSystem);
				edit.commit();
				Toast.makeText(getApplicationContext(), result + getString(R.string.add_backup_toast_done) + name, Toast.LENGTH_LONG).show();
				// The tab's list is refreshed only when a file was actually written.
				SMSBackupFragmentTab.updateList(false);
			} else {
				Toast.makeText(getApplicationContext(), R.string.add_backup_toast_failed, Toast.LENGTH_LONG).show();
			}
			finish();
		}
	}

	/**
	 * The backup's header points at href="sms.xsl", so the stylesheet from the assets is written
	 * next to the backups when missing.
	 */
	private void copyStylesheet(File folder) {
		// An existing sms.xsl is kept, so the asset is copied at most once per folder.
		File xsl = new File(folder, "sms.xsl");
		if (!xsl.exists()) {
			try {
				InputStream in = getAssets().open("sms.xsl");
				FileOutputStream out = new FileOutputStream(xsl);
				byte[] buffer = new byte[1024];
				int read;
				// Copies in 1024-byte chunks until read returns -1 at the end of the asset.
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				// A failed copy is only printed; the backup goes on without the stylesheet.
				e.printStackTrace();
			}
		}
	}

	// keeps a "]]>" inside the text from closing the CDATA section early
	private static String escapeCdata(String value) {
		// A null passes through unchanged, and string concatenation then writes it as the text
		// null.
		if (value == null) {
			return null;
		}
		// For example, a]]>b becomes a]]]]><![CDATA[>b, which an XML reader joins back into a]]>b
		// across the two sections.
		return value.replace("]]>", "]]]]><![CDATA[>");
	}
}
