package pk.branolia.texter.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThemeUtils;
import pk.branolia.texter.listadapter.ListViewBackupConversationAdapter;
import pk.branolia.texter.model.LogModel;
import pk.branolia.texter.model.PinboxSettingModel;
import pk.branolia.texter.vo.InboxVo;

@SuppressLint({"NewApi", "ResourceAsColor" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BackupRestoreActivity  extends Activity{
	ListView listView;
	ArrayList<InboxVo> data;
	ExportSMSBackup ex;
	XmlPullParser parser;
	XmlPullParserFactory pullParserFactory;
	// Static, so it is shared by every instance. It is set from the "name" extra and joined to the
	// uri directory in start() to locate the backup file.
	public static String name="";
	// Expected message total, kept as text from the "count" extra. The toasts show it, and the log
	// path parses it with Integer.valueOf, so it must be numeric there.
	String conversationCount;
	// uri is a directory path, not a content Uri; type is compared case-insensitively with "sms"
	// to choose the SMS or the log restore.
	String uri,type;
	RestoreSms rs;
	TextView tvProgress, tvDesc;
	ApplicationState state;
	ListViewBackupConversationAdapter adapter;
	// A ProgressBar: indeterminate while the file is being parsed, determinate while rows are
	// inserted.
	ProgressBar pDialog;
	ExportLogBackup exLog;
	Button cancel;
	// Package to hand the default SMS role back to after an SMS restore. If it is null or empty,
	// that step is skipped.
	String currentPackageName = "";
	
	AdView adView;
	AdRequest adRequest;
	
	// Only calls super; all setup waits for the first onResume so that it runs once per activity
	// instance.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		// The layout, the three tasks and the start confirmation are built on the first resume
		// only, so a running restore keeps its task references.
		if (rs == null)
			OnCreateStuff();
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
	
	String nameBackup;
	
	// Applies the theme and toolbar, hides the progress widgets, creates the three tasks, reads
	// the intent extras and asks the user to confirm. Confirming calls start(), and refusing
	// finishes the activity.
	@SuppressWarnings("deprecation")
	private void OnCreateStuff(){
		ThemeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_backup_add);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setSubtitleTextColor(Color.WHITE);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setBackgroundColor(getResources().getColor(R.color.BackupTabToolbarColor));
		toolbar.setNavigationIcon(R.drawable.sms_backup_toolbar_icon);
		
		state = new ApplicationState();
		((ApplicationState) getApplication()).getTracker(ApplicationState.TrackerName.APP_TRACKER);
        
		PreferenceManager.getDefaultSharedPreferences(this);
		if(!ApplicationState.isPaid && ApplicationState.BOTTOM_ADS){
		}
		
		// From Lollipop on, the status bar is drawn by the app in a darker shade of the toolbar
		// colour.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
		    Window window = this.getWindow();

		    // clear FLAG_TRANSLUCENT_STATUS flag:
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    window.setStatusBarColor(Common.darkenColor(getResources().getColor(R.color.BackupTabToolbarColor)));
		}
		
		pDialog = (ProgressBar) findViewById(R.id.progressBar1);
		tvDesc = (TextView)findViewById(R.id.tProgressDescription);
		tvProgress = (TextView)findViewById(R.id.tProgress);
		cancel = (Button) findViewById(R.id.bCancelRestore);
		
		// Progress views stay hidden until start() reveals them, so the screen is empty while the
		// confirmation dialog is open.
		pDialog.setVisibility(View.GONE);
		tvDesc.setVisibility(View.GONE);
		tvProgress.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		
		cancel.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				showConfirmationDialogForCancelBackup(getString(R.string.backup_restore_title), getString(R.string.backup_restore_txt_are_you_sure));
			}
		});
		
		rs = new RestoreSms();
		ex = new ExportSMSBackup();
		exLog = new ExportLogBackup();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			name = bundle.getString("name");
			conversationCount = bundle.getString("count");
			uri = bundle.getString("uri");
			type = bundle.getString("type");
			currentPackageName = bundle.getString("currentPackageName");
		}
		
		// The tasks were constructed just above, so their status here is PENDING and the
		// confirmation dialog is shown with wording that matches the type.
		if (ex.getStatus() == AsyncTask.Status.RUNNING || rs.getStatus() == AsyncTask.Status.RUNNING ){
		}else if(exLog.getStatus() == AsyncTask.Status.RUNNING){
		}else{
			if(type.equalsIgnoreCase("sms"))
			{
				toolbar.setTitle(R.string.backup_restore_toolbar_title);
				showConfirmationDialogForBackupRestore(
						getString(R.string.backup_restore_dailog_title),
						getString(R.string.backup_restore_dailog_txt_current_inbox)
						);
			}
			else
			{
				toolbar.setTitle(R.string.backup_restore_toolbar_title1);
				showConfirmationDialogForBackupRestore(
						getString(R.string.backup_restore_dailog_title),
						getString(R.string.backup_restore_dailog_txt_current_sms_log)
						);
			}
		}
	}
	
	// Two-button dialog: OK dismisses it and calls start() again, while the other button,
	// relabelled with an OK string, closes the activity.
	void ShowFailedDailog(String title, String txt) {
	final Dialog dialog = new Dialog(this);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.import_backup_popup);
	
	TextView tTitle = (TextView)dialog.findViewById(R.id.tTitle);
	tTitle.setText(title);
	tTitle.setVisibility(View.VISIBLE);
	
	TextView txtMessage = (TextView)dialog.findViewById(R.id.tText);
	txtMessage.setText(txt);

	TextView Save = (TextView)dialog.findViewById(R.id.tOk);
	Save.setVisibility(View.VISIBLE);
	Save.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {dialog.dismiss();
		start();
		}});
	
	TextView cancel = (TextView)dialog.findViewById(R.id.tCancel);
	cancel.setText(R.string.mms_sending_service_btn_ok);
	cancel.setVisibility(View.VISIBLE);
	cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
	    dialog.dismiss();
		finish();
	}});
	
	dialog.show();
}

	// Analytics stop and start reports are paired with the activity's visible lifetime.
	@Override
	protected void onStop() 
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	// Loads adRequest into adView; both fields must be assigned first.
	private void initAdView() {
		adView.loadAd(adRequest);
	}

	// Shows the progress views, opens the backup file and starts the task that matches type. Each
	// AsyncTask can execute only once, so this path starts a task a single time per task object.
	public void start()
	{
		try {
			pDialog.setVisibility(View.VISIBLE);
			tvDesc.setVisibility(View.VISIBLE);
			tvProgress.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.VISIBLE);
			tvDesc.setText(R.string.backup_restore_tv_desc);
			pDialog.setIndeterminate(true);
			pDialog.setProgress(0);
			tvProgress.setText("");
			pullParserFactory = XmlPullParserFactory.newInstance();
			parser = pullParserFactory.newPullParser();
			
			// File(uri, name) resolves the name inside the uri directory, e.g. "/sdcard/backup"
			// plus "b.xml".
			File file = new File(uri,name);
			// A missing file raises FileNotFoundException, which is an IOException, so it takes
			// the toast-and-finish branch below.
			InputStream in_s = new FileInputStream(file.getPath());
			parser.setInput(in_s, null);
			
			// For "sms", the whole file is parsed in the background without blocking start().
			// The restore itself begins from ExportSMSBackup.onPostExecute. Any other type
			// starts the log import without waiting.
			if(type.equalsIgnoreCase("sms"))
				ex.execute(this,parser);
			else
				exLog.execute(this, parser);
		} catch (XmlPullParserException e1) {
			// A parser setup error is only logged, and the progress views stay shown in
			// indeterminate mode.
			e1.printStackTrace();
		} catch (IOException e){
			Toast.makeText(getApplicationContext(), R.string.backup_restore_toast_backup_file_deleted, Toast.LENGTH_LONG).show();
			finish();
			
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; it opens the same cancel confirmation as the
		// cancel button.
		showConfirmationDialogForCancelBackup(getString(R.string.backup_restore_toast_backup_canceled), getString(R.string.backup_restore_dialog_are_you_sure));
	}

	// Yes dismisses the dialog and calls start(); No finishes the activity without touching any
	// messages.
	public void showConfirmationDialogForBackupRestore(String messageTitle, String message) 
	{
		final Dialog dialog = new Dialog(BackupRestoreActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.import_backup_popup);
		TextView tTitle = (TextView)dialog.findViewById(R.id.tTitle);
		tTitle.setText(messageTitle);
		tTitle.setVisibility(View.VISIBLE);
		
		TextView txtMessage = (TextView)dialog.findViewById(R.id.tText);
		txtMessage.setText(message);

		TextView Save = (TextView)dialog.findViewById(R.id.tOk);
		Save.setVisibility(View.VISIBLE);
		Save.setText(R.string.dailog_btn_yes);
		Save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				start();
			}
		});
		
		TextView cancel = (TextView)dialog.findViewById(R.id.tCancel);
		cancel.setText(R.string.dailog_btn_no);
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}});
		dialog.show();
	}
	
	// Yes cancels all three tasks and finishes; No only closes the dialog and leaves any running
	// task going.
	public void showConfirmationDialogForCancelBackup(String messageTitle, String message) 
	{
		final Dialog dialog = new Dialog(BackupRestoreActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.import_backup_popup);
		
		TextView tTitle = (TextView)dialog.findViewById(R.id.tTitle);
		tTitle.setText(messageTitle);
		tTitle.setVisibility(View.VISIBLE);
		
		TextView txtMessage = (TextView)dialog.findViewById(R.id.tText);
		txtMessage.setText(message);

		TextView Save = (TextView)dialog.findViewById(R.id.tOk);
		Save.setVisibility(View.VISIBLE);
		Save.setText(R.string.dailog_btn_yes);
		Save.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {dialog.dismiss();
			// cancel(true) on a task that never ran only marks it cancelled. RestoreSms checks
			// isCancelled before each insert, so rows already inserted stay, and its earlier
			// delete is not undone.
			exLog.cancel(true);
			rs.cancel(true);
			ex.cancel(true);
			finish();
			}});
		
		TextView cancel = (TextView)dialog.findViewById(R.id.tCancel);
		cancel.setText(R.string.dailog_btn_no);
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
		    dialog.dismiss();
		}});
		
		dialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (adView != null) {
			adView.destroy();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pause the AdView.
		if (adView != null) {
			adView.pause();
		}
	}
	
	// Runs on a list built by ExportSMSBackup: it deletes the SMS store on the main thread,
	// inserts each parsed message, then waits two seconds before reporting and finishing.
	class RestoreSms extends AsyncTask<ArrayList<InboxVo>, Integer, Void> 
	{
		ArrayList<InboxVo> data;
		ProgressDialog pDialog2;
		/**
		 * count holds the number of rows inserted, shown in the final toast; size is never read.
		 */
		int count = 0;	int size = 0;		
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The delete runs before any insert, so a restore replaces the stored messages rather
			// than merging with them.
			getContentResolver().delete(Uri.parse("content://sms"), null, null);
			pDialog.setIndeterminate(false);
			pDialog.setProgress(0);
			TextView tvDesc = (TextView)findViewById(R.id.tProgressDescription);
			tvDesc.setText("SMS Importing to inbox");
			
		}
		@Override
		protected Void doInBackground(ArrayList<InboxVo>... params) { 
			data = params[0];
			pDialog.setMax(data.size());
			// Walks the list from last to first, so the last parsed message is inserted first. The
			// progress value data.size()-i counts up: with 3 messages, i=2 gives 1 and i=0 gives
			// 3.
			for(int i = data.size()-1; i >= 0 && !isCancelled(); i--)
			{
				ContentValues values = new ContentValues();
				InboxVo bVo = data.get(i);
				values.put("address", bVo.getMessageNumber());
				values.put("date", bVo.getInboxTime());
				values.put("read", bVo.isRead());
				values.put("type", bVo.getType());
				values.put("body", bVo.getMessageContent());
				// Each insert goes through the content resolver, one row per message, with the
				// values copied from the parsed InboxVo.
				getContentResolver().insert(Uri.parse("content://sms/"), values);
				
				pDialog.setProgress(data.size()-i);
				publishProgress(data.size()-i); 
				
				++count;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			TextView tvDesc = (TextView)findViewById(R.id.tProgressDescription);
			TextView tvProgress = (TextView)findViewById(R.id.tProgress);
			tvDesc.setText(R.string.backup_restore_txt_validating_backup);
			tvProgress.setText("");
			pDialog.setIndeterminate(true);
			// Both intervals are 2000 ms, so onFinish runs once after two seconds while the
			// "validating" text is shown.
			CountDownTimer timer = new CountDownTimer(2000, 2000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}
				@Override
				public void onFinish() {
					// Reports rows inserted against the count from the intent, e.g. 38 out of 40.
					Toast.makeText(getApplicationContext(), count+" out of " + conversationCount + getString(R.string.backup_restore_toast_msg_backedup), Toast.LENGTH_LONG).show();
					
					
					// From KitKat on, if this app currently holds the default SMS role and a
					// previous package was passed in, it opens the system dialog that offers to
					// make that package the default again.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						String myPackageName = getPackageName();
						if (myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(BackupRestoreActivity.this)) && currentPackageName!=null && !currentPackageName.equals("")){
							Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
							intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, currentPackageName);
							startActivity(intent);
							finish();
						}
						else
							finish();
					}
					else
						finish();
				}
			};
			timer.start();
			
		}

		/**
		 * Runs instead of onPostExecute when the task was cancelled, so no result toast or role
		 * switch happens.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			finish();
		}

		/**
		 * Shows progress as "done/total", e.g. "12/40".
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			TextView tv = (TextView)findViewById(R.id.tProgress);
			tv.setText(values[0] + "/" + data.size());
			
		}
	}
	
	// Parses the whole backup into InboxVo objects on a background thread and returns null on any
	// parse or read error. Only params[1], the parser, is read.
	class ExportSMSBackup extends 
	AsyncTask<Object, Integer, ArrayList<InboxVo>> 
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected ArrayList<InboxVo> doInBackground(Object... params) {
			InboxVo currentMessage = null;
			int eventType = 0;
			// This local name shadows the static field that holds the backup file name.
			String name="name";
			ArrayList<InboxVo> data = null;	
			try {
				// Starts from the parser's current event, which is START_DOCUMENT for input
				// freshly set in start().
				eventType = ((XmlPullParser)params[1]).getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT)
		        {
		            switch (eventType)
		            {
		                case XmlPullParser.START_DOCUMENT:
		                	// The list exists only once START_DOCUMENT is seen. On a parse error
		                	// no list is returned, so nothing is restored.
		                	data = new ArrayList<InboxVo>();
		                    break;
		                case XmlPullParser.START_TAG:
		                    name = ((XmlPullParser)params[1]).getName();
		                    // A "message" start tag begins a new record. Child tags are read only
		                    // after a record exists, and nextText consumes their text and end tag.
		                    if(name.equalsIgnoreCase("message"))
		                    {
		                        currentMessage = new InboxVo();
		                    }
		                    else if(currentMessage != null)
		                    {
		                    	// The parser field is the same object that start() passed in as
		                    	// params[1].
		                    	if(name.equalsIgnoreCase("_id"))
		                    		currentMessage.setSms_id(parser.nextText());
		                        else if(name.equalsIgnoreCase("body"))
		                        {
		                        	currentMessage.setMessageContent(((XmlPullParser)params[1]).nextText());
		                        }
		                        else if(name.equalsIgnoreCase("type"))
		                        {
		                        	currentMessage.setType(((XmlPullParser)params[1]).nextText());
		                        }
		                        else if(name.equalsIgnoreCase("from_number"))
		                        {
		                        	currentMessage.setMessageNumber(((XmlPullParser)params[1]).nextText());
		                        }
		                        else if(name.equalsIgnoreCase("read"))
		                        {
		                        	currentMessage.setRead(((XmlPullParser)params[1]).nextText());
		                        }
		                        else if(name.equalsIgnoreCase("date"))
		                        {
		                        	currentMessage.setInboxTime(((XmlPullParser)params[1]).nextText());
		                        }
		                    }
		                    break;
		               case XmlPullParser.END_TAG:
		                    // The record is appended when its closing "message" tag is reached;
		                    // tag names match case-insensitively.
		                    if(((XmlPullParser)params[1]).getName().equalsIgnoreCase("message") && currentMessage != null)
		                    {
			                    data.add(currentMessage);
		                    }
		                    break;
		            }
		            eventType = ((XmlPullParser)params[1]).next();
		        }	
			} catch (XmlPullParserException e) {
				// Any partial list is discarded, so a damaged file restores nothing.
				data = null;
				e.printStackTrace();
			} catch (IOException e) {
				data = null;
				e.printStackTrace();
			}
			
			return data;	
		}
		@Override
		protected void onPostExecute(ArrayList<InboxVo> result) {
			super.onPostExecute(result);
			// A backup that cannot be read leaves the messages on the phone as they are.
			if (result == null) {
				Toast.makeText(getApplicationContext(), R.string.backup_restore_toast_backup_file_deleted, Toast.LENGTH_LONG).show();
				finish();
			} else
				rs.execute(result);
				
		}
	}
	
	// Imports a backup into the log store while parsing, and only when a pinbox code is set. It
	// counts "message" tags for progress and the final toast.
	class ExportLogBackup extends 
	AsyncTask<Object, Integer, Void> 
	{
		/**
		 * Created together with the task object in OnCreateStuff.
		 */
		LogModel lm = new LogModel(getApplicationContext());
		/**
		 * i counts "message" start tags seen, not rows stored; flag records that a pinbox code was
		 * present in onPreExecute.
		 */
		int i=0;
		boolean flag = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With a code set, the existing logs for that pinbox id are removed before import, so
			// the import replaces them.
			if(!ApplicationState.LOGIN_PINBOX_PINCODE.equalsIgnoreCase("")){
				flag= true;
				lm.removeLog(PinboxSettingModel.getPinboxId(ApplicationState.LOGIN_PINBOX_PINCODE));
				pDialog.setIndeterminate(false);
				pDialog.setProgress(0);
				TextView tvDesc = (TextView)findViewById(R.id.tProgressDescription);
				tvDesc.setText(R.string.backup_restore_txt_restores);
				tvProgress.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected Void doInBackground(Object... params) {
			if(flag){
				// The bar's maximum comes from the intent count, e.g. "40" gives 40; a non-numeric
				// count throws here.
				pDialog.setMax(Integer.valueOf(conversationCount));
				try {
					int eventType;
					eventType = ((XmlPullParser)params[1]).getEventType();
					InboxVo currentMessage = null;
					while (eventType != XmlPullParser.END_DOCUMENT)
			        {
			            String name = null;
			            switch (eventType)
			            {
			                case XmlPullParser.START_DOCUMENT:
			                    break;
			                case XmlPullParser.START_TAG:
			                    name = ((XmlPullParser)params[1]).getName();
			                    if(name.equalsIgnoreCase("message"))
			                    {
			                    	// setProgress receives the value before the increment and
			                    	// publishProgress the value after it: on the first message the
			                    	// bar is at 0 and the text reads "1/40".
			                    	pDialog.setProgress(i++); 
									publishProgress(i);
			                        currentMessage = new InboxVo();
			                    }
			                    else if(currentMessage != null){
			                        if(name.equalsIgnoreCase("body")){
			                        	currentMessage.setMessageContent(((XmlPullParser)params[1]).nextText());
			                        }else if(name.equalsIgnoreCase("type")){
			                        	currentMessage.setType(((XmlPullParser)params[1]).nextText());
			                        }else if(name.equalsIgnoreCase("from_number")){
			                        	currentMessage.setMessageNumber(((XmlPullParser)params[1]).nextText());
			                        }
			                        else if(name.equalsIgnoreCase("date")){
			                        	currentMessage.setInboxTime(((XmlPullParser)params[1]).nextText());
			                        }
			                        else if(name.equalsIgnoreCase("name")){
			                        	currentMessage.setSenderName(((XmlPullParser)params[1]).nextText());
			                        }
			                        else if(name.equalsIgnoreCase("name_id")){
			                        	currentMessage.setContact_id(((XmlPullParser)params[1]).nextText());
			                        }
			                        else if(name.equalsIgnoreCase("number_id")){
			                        	currentMessage.setNumberId(((XmlPullParser)params[1]).nextText());
			                        }
			                    }
			                    break;
			               case XmlPullParser.END_TAG:
			                    name = ((XmlPullParser)params[1]).getName();
			                    // Only messages that carry a number_id are stored, each with the
			                    // fixed final argument "1".
			                    if(name.equalsIgnoreCase("message") && currentMessage != null && currentMessage.getNumberId() != null)
			                    {
			                    	lm.AddLog(currentMessage.getNumberId(), currentMessage.getMessageContent(), currentMessage.getInboxTime(), currentMessage.getType(),currentMessage.getLogType(),"1");
			                    }
			                    break;
			            }
			            eventType = ((XmlPullParser)params[1]).next();
			        }
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(flag){
				// The toast wording depends on whether i is 1, 0 or more, and i counts every
				// message tag even if it was not stored.
				int count = Integer.valueOf(conversationCount);
				if(i == 1){
					Toast.makeText(getApplicationContext(), i+getString(R.string.backup_restore_toast_sms_restored)+count, Toast.LENGTH_LONG).show();
				}else if(i == 0){
					Toast.makeText(getApplicationContext(), getString(R.string.backup_restore_toast_sms_restored_count)+count, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getApplicationContext(), i+getString(R.string.backup_restore_toast_sms_restored_success)+count, Toast.LENGTH_LONG).show();
				}
			}
			else{
				Toast.makeText(getApplicationContext(), R.string.backup_restore_toast_enable_pinbox, Toast.LENGTH_LONG).show();
			}
			// The activity closes after every log import, whether or not anything was stored.
			finish();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			TextView tv = (TextView)findViewById(R.id.tProgress);
			// Shows progress against the intent count rather than a parsed total.
			tv.setText(values[0] + "/" + conversationCount);
		}
		
	}
}
