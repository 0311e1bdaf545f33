/*
 * Shows a backup file read by an XmlPullParser on a background task, in two views that share one
 * ListView. ReadBackup collects the message elements in file order, newest first. onPostExecute
 * keeps the first, and so newest, message per number as that conversation's row. A tap builds that
 * number's message list oldest first and recolours the screen with the thread's theme colour.
 * showingMessages decides whether a tap opens a thread and whether Back returns to the
 * conversations or leaves the screen.
 */
package pk.branolia.texter.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThemeUtils;
import pk.branolia.texter.listadapter.ListViewBackupInboxAdapter;
import pk.branolia.texter.listadapter.ListViewBackupMessageAdapter;
import pk.branolia.texter.vo.InboxVo;

/**
 * Shows a backup file (extras "name", "uri" the folder, "type"): first its conversations, one row
 * per number with the newest message, then, on a tap, that conversation's messages oldest first.
 * Back from the messages returns to the conversations.
 */
public class BackupViewActivity extends Activity implements AdapterView.OnItemClickListener {
	String name, uri, type;
	Toolbar toolbar;
	ListView listView;
	ProgressBar progressBar;
	// every message of the backup, newest first as the file holds them
	ArrayList<InboxVo> messages = new ArrayList<InboxVo>();
	ArrayList<InboxVo> conversations = new ArrayList<InboxVo>();
	/**
	 * showConversations and showMessages switch this flag, and onItemClick and onBackPressed read
	 * it.
	 */
	boolean showingMessages = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeUtils.onActivityCreateSetTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_view);
		Bundle bundle = getIntent().getExtras();
		name = bundle.getString("name");
		uri = bundle.getString("uri");
		type = bundle.getString("type");

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setSubtitleTextColor(Color.WHITE);
		toolbar.setNavigationIcon(R.drawable.ic_action_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		listView = (ListView) findViewById(R.id.listBackupView);
		listView.setOnItemClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		// The file is read off the UI thread; the list stays empty and the progress bar shows
		// until onPostExecute.
		new ReadBackup().execute(new File(uri, name));
	}

	private void showConversations() {
		showingMessages = false;
		toolbar.setTitle(name);
		toolbar.setBackgroundColor(getResources().getColor(R.color.BackupTabToolbarColor));
		listView.setAdapter(new ListViewBackupInboxAdapter(this, R.layout.row_list_home_inbox, conversations));
	}

	private void showMessages(InboxVo conversation) {
		showingMessages = true;
		String number = conversation.getMessageNumber();
		ArrayList<InboxVo> thread = new ArrayList<InboxVo>();
		for (InboxVo vo : messages) {
			// Messages are matched by exact number text. Inserting at index 0 reverses the
			// newest-first order, so t3, t2, t1 becomes t1, t2, t3.
			if (vo.getMessageNumber().equals(number)) {
				thread.add(0, vo);
			}
		}
		int themeColor = Common.getThemeColor(number, null, null, this);
		// The receive-side image is recoloured from the fixed green to the thread's theme colour,
		// so bubbles match the toolbar.
		Bitmap receiveSideImage = Common.setSentSideImageColor(
				((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.side_img_receive)).getBitmap(), Color.rgb(71, 184, 73), themeColor);
		// An empty sender name, the default set by the parser, shows the number instead.
		toolbar.setTitle(conversation.getSenderName().equals("") ? number : conversation.getSenderName());
		toolbar.setBackgroundColor(themeColor);
		listView.setAdapter(new ListViewBackupMessageAdapter(this, R.layout.row_list_messages_receive, thread, receiveSideImage, themeColor));
		// Selecting the last row scrolls to the newest message.
		listView.setSelection(thread.size() - 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on messages are ignored, since a thread is already open.
		if (!showingMessages) {
			showMessages(conversations.get(position));
		}
	}

	@Override
	public void onBackPressed() {
		if (showingMessages) {
			showConversations();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Reads the message elements of the backup file; null when the file cannot be read.
	 */
	class ReadBackup extends AsyncTask<File, Void, ArrayList<InboxVo>> {
		@Override
		protected ArrayList<InboxVo> doInBackground(File... params) {
			ArrayList<InboxVo> data = new ArrayList<InboxVo>();
			try {
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				InputStream in_s = new FileInputStream(params[0]);
				parser.setInput(in_s, null);
				InboxVo currentMessage = null;
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						String tag = parser.getName();
						if (tag.equalsIgnoreCase("message")) {
							// Each message starts with empty name, contact id and number, so a
							// message without those elements holds empty text rather than null,
							// and showMessages can call equals on them safely.
							currentMessage = new InboxVo();
							currentMessage.setSenderName("");
							currentMessage.setContact_id("");
							currentMessage.setMessageNumber("");
						} else if (currentMessage != null) {
							if (tag.equalsIgnoreCase("_id")) {
								currentMessage.setSms_id(parser.nextText());
							} else if (tag.equalsIgnoreCase("type")) {
								currentMessage.setType(parser.nextText());
							} else if (tag.equalsIgnoreCase("read")) {
								currentMessage.setRead(parser.nextText());
							} else if (tag.equalsIgnoreCase("from_number")) {
								currentMessage.setMessageNumber(parser.nextText());
							} else if (tag.equalsIgnoreCase("name")) {
								currentMessage.setSenderName(parser.nextText());
							} else if (tag.equalsIgnoreCase("date")) {
								currentMessage.setInboxTime(parser.nextText());
							} else if (tag.equalsIgnoreCase("body")) {
								currentMessage.setMessageContent(parser.nextText());
							}
						}
					} else if (eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("message") && currentMessage != null) {
						data.add(currentMessage);
						currentMessage = null;
					}
					eventType = parser.next();
				}
				in_s.close();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// A file that cannot be opened or read gives null, which onPostExecute reports as
				// a deleted backup before closing the screen.
				return null;
			}
			return data;
		}

		@Override
		protected void onPostExecute(ArrayList<InboxVo> result) {
			progressBar.setVisibility(View.GONE);
			if (result == null) {
				Toast.makeText(getApplicationContext(), R.string.backup_restore_toast_backup_file_deleted, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			messages = result;
			// the newest message of each number stands for its conversation
			LinkedHashMap<String, InboxVo> newest = new LinkedHashMap<String, InboxVo>();
			for (InboxVo vo : messages) {
				if (!newest.containsKey(vo.getMessageNumber())) {
					newest.put(vo.getMessageNumber(), vo);
				}
			}
			conversations = new ArrayList<InboxVo>(newest.values());
			showConversations();
		}
	}
}
