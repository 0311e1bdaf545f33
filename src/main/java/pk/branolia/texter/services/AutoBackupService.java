/*
 * Backs up every SMS into one XML file in a folder chosen from preferences, unless an unpaid
 * install already holds the allowed number of SMS backups. The content provider query, contact
 * look-ups and file work run on a worker thread, which writes a .temp file and parses it again.
 * Only when the parse reaches the closing inbox tag and finds as many message elements as were
 * written is the file renamed to .xml and the status saved in preferences. If enabled, the backup
 * is then zipped, Base64-encoded and posted to a mail URL. updateUri must run first, because every
 * later step reads uri.
 */
package pk.branolia.texter.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.Compress;
import pk.branolia.texter.model.BackupModel;
import pk.branolia.texter.tabs.SMSBackupFragmentTab;
import pk.branolia.texter.vo.BackupVo;

public class AutoBackupService extends Service{
	/**
	 * Parser factory and parser shared by loadPreviousBackups; the verification step further down
	 * builds its own local pair.
	 */
	static XmlPullParserFactory pullParserFactory; 
	private static ArrayList<String> filesPath ;  
	/**
	 * Refilled by loadPreviousBackups with one BackupVo per SMS backup found in the folder;
	 * checkBackupQuantityStatus compares its size with the unpaid limit.
	 */
	public static ArrayList<BackupVo> previousBackups ;  
	static  XmlPullParser parser ; 
	/**
	 * Backup folder path ending in '/', set by updateUri on each start; null or empty means no
	 * backup is made.
	 */
	String uri ;
	Context context ;
	/**
	 * Base name shared by the .temp file, the final .xml file and the mail attachment.
	 */
	String name ;
	SharedPreferences getPrefs;
	/**
	 * Bound to the main looper so the worker thread can show toasts, refresh the backup list and
	 * start the AsyncTask.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());
	@Override 	
	public int onStartCommand(Intent intent, int flags, int startId) {		 
		// Must be set before updateUri, which uses it for getFilesDir and the media scanner.
		context = AutoBackupService.this; 
		
		getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// getPrefs above must already be set, because updateUri reads the path preferences through
		// it.
		uri = updateUri() ; 
		previousBackups = new ArrayList<BackupVo>();
		filesPath = new ArrayList<String>() ; 		
		if (uri != null && !uri.equalsIgnoreCase("")) {
			boolean flagAutoBackup = true ; 
			// Paid installs skip the count; unpaid ones first load the existing backups so the
			// limit check has something to count.
			ApplicationState.checkSettings() ; 			
			if(!ApplicationState.isPaid) {
				loadPreviousBackups() ; 
				flagAutoBackup =	checkBackupQuantityStatus() ; 
			} 
			if(flagAutoBackup){
				// The query, the contact look-ups and the file work take long with a large inbox, so they
				// run on their own thread; toasts, the list update and the mail task go to the main one.
				new Thread(new Runnable() { @Override public void run() {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
				String dateForName = df.format(Calendar.getInstance().getTime());
				// Spaces become '-' and colons '.', so the file name holds neither.
				dateForName = dateForName.replace(" ", "-") ; 
				dateForName = dateForName.replace(":", ".") ; 				
				name = "AutoBackup-"+dateForName ; 				
				DateFormat readableDateFormat = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a"); 
				// Human-readable time stored with the backup record and in the last-backup status
				// text.
				final String dateSystem = readableDateFormat.format(Calendar.getInstance().getTime());
				Uri uriSms = Uri.parse("content://sms");
				Cursor cur = context.getContentResolver().query(uriSms, new String[] { "_id", "address", "person", "date", "body", "type", "read", "person" },null, null, "date COLLATE LOCALIZED DESC");
				File backupDirectory = new File(uri);
				backupDirectory.mkdirs();
				// The stylesheet is copied from assets only when the folder lacks it; every backup
				// refers to it through the xml-stylesheet instruction with href="sms.xsl".
				if(!new File(uri, "sms.xsl").exists()){
					AssetManager mngr = getAssets();
					InputStream xslStream = null;
					try {
						xslStream = mngr.open("sms.xsl");
					} catch (IOException e) {
						e.printStackTrace();
					}
					BufferedInputStream bis = new BufferedInputStream(xslStream, 1024);
					ByteArrayBuffer baf = new ByteArrayBuffer(1024);
					int current=0 ; 
					try {
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}					
					byte[] xslBytes = baf.toByteArray();
					File xslFile = new File(uri, "sms.xsl");
					FileOutputStream fos;
					try { 
						fos = new FileOutputStream(xslFile);
						fos.write(xslBytes);
						MediaScannerConnection.scanFile(context, new String[] {xslFile.getPath().toString()}, null, null);
						fos.flush();
						fos.close();
					} catch (FileNotFoundException e) { 
					} catch (IOException e) {
					}
				}
				long dtMili = System.currentTimeMillis();
				final String device = Common.getDeviceName();				
				StringBuilder xml = new StringBuilder(""); 
				final String id = "_id";
				final String add = "from_number";
				final String date = "date";
				final String body = "body";
				final String type = "type";
				final String read = "read";
				cur.moveToFirst();
				// hs and arr are parallel lists: the address at index i in hs has its contact name
				// at index i in arr, so each distinct address is looked up only once.
				ArrayList<String> hs = new ArrayList<String>();
				ArrayList<String> arr = new ArrayList<String>();
				cur.moveToFirst();
				Uri uriSmsConversation = Uri.parse("content://sms"); 
				// the selection closes the WHERE clause early so the query groups rows by thread
				Cursor cursorConversation = getContentResolver().query(uriSmsConversation, null,
						"1=1 ) GROUP BY ( thread_id",
								null, null);
				// Starts as the total row count and drops by one for each row without an address,
				// so it ends equal to the number of message elements written. Example: 10 rows, 2
				// with no address, gives 8. The check before the rename depends on this.
				int messageCount = cur.getCount();
				// With the grouped selection each row is one thread, so this is the number of
				// conversations.
				int conversationCount = cursorConversation.getCount();
				long time = System.currentTimeMillis();
				String nameOfSender = "" ; 
				String dateString = ""; 
				String num ; 
				cur.moveToFirst();
				// moveToNext past the last row leaves the position equal to the count, which ends
				// the loop.
				while (cur.getPosition() < cur.getCount()) {  
					num = cur.getString(cur.getColumnIndex("address"));// fetches corresponding sms data								  
					if(num == null){
						num  = ""  ; 
					} 
					if(!num.equalsIgnoreCase("")){
						if(!hs.contains(num)){ 
							nameOfSender = Common.getContactName(context, cur.getString(cur.getColumnIndex("address")));
							hs.add(num);
							arr.add(nameOfSender);
						}    else {
							int index = hs.indexOf(num);
							nameOfSender = arr.get(index); 
						} 
						// The date column holds epoch milliseconds; the raw value goes into date
						// and a formatted copy into readable_date.
						long longTime = Long.parseLong (cur.getString(cur.getColumnIndex("date") )) ;
						dateString = new  SimpleDateFormat("EEE, d MMM yyyy, hh:mm a").format(new Date(longTime));
						// Address, name and body can contain characters such as < or &, so they go
						// inside CDATA; the other columns are written raw.
						xml = xml.append("<message><"+ id+ ">"+ cur.getString(cur.getColumnIndex("_id"))  + "</" + id +"><" + type + ">" +cur.getString(cur.getColumnIndex("type")) +"</" + type + "><" + read + ">"+ cur.getString(cur.getColumnIndex("read")) +"</" + read +"><" + add + "><![CDATA["+  escapeCdata(cur.getString(cur.getColumnIndex("address"))) + "]]></" + add + "><name><![CDATA["+ escapeCdata(nameOfSender) + "]]></name><" + date + ">" +cur.getString(cur.getColumnIndex("date")) +"</"+ date+ "><" + body + "><![CDATA[" +escapeCdata(cur.getString(cur.getColumnIndex("body"))) +"]]></" + body+ "><readable_date>" + dateString  + "</readable_date>\n </message> \n" ) ;   		             	       		             		 
					}	else {
						messageCount--; 
					}			
					cur.moveToNext();    

				}			
				cur.close(); 
				// The closing tag is appended to the message list first. The prolog, stylesheet
				// instruction, inbox open tag and count element are then put in front.
				// loadPreviousBackups later reads the count attributes.
				String xmlToReturn = xml.append("</inbox>").toString();			 			 
				xmlToReturn = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?> \n <?xml-stylesheet type=\"text/xsl\" href=\"sms.xsl\"?> \n <inbox device = \"" + device  + "\" backup_date = \""+ dtMili +"\">\n <count backup_name = \"" + name + "\" message_count = \"" + messageCount + "\" conversation_count =\"" + conversationCount + "\" backup_type =\"sms\" date =\""+ time +"\" ></count> \n "
						+ xmlToReturn;
				if(xmlToReturn != null && !xmlToReturn.equalsIgnoreCase("")){
					// Written under .temp first so an unfinished write never sits under the final
					// .xml name.
					String filename = name + ".temp"; 
					final File myFile = new File(backupDirectory, filename);
					try {
						myFile.createNewFile();
						MediaScannerConnection.scanFile(getApplicationContext(), new String[] { backupDirectory.toString() }, null, null);
					} catch (IOException e) {
						e.printStackTrace();
					}
					FileOutputStream fOut =  null  ;
					try {
						fOut = new FileOutputStream(myFile);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}

					BufferedOutputStream  bos=  new BufferedOutputStream(fOut);
					try {
						bos.write(xmlToReturn.getBytes());
						bos.close();
						BackupModel bm = new BackupModel(AutoBackupService.this);
						MediaScannerConnection.scanFile(getApplicationContext(), new String[] { backupDirectory.toString(), backupDirectory.toString() + "/" + filename }, null, null);
						// Records the name, the conversation count, the readable date and the
						// message count in BackupModel.
						bm.AddBackup(name,String.valueOf(conversationCount),dateSystem,String.valueOf(messageCount));

					} catch (IOException e) {
						e.printStackTrace();
					}	
					// confirm if file has been saved correctly.

					// start checking for the matched tags .
					// in case of in complete tags delete the file from memory
					XmlPullParserFactory pullParserFactory;  
					// flag becomes true only when the parser reaches the closing inbox tag;
					// backedUpMessageCount counts message start tags.
					boolean flag = false ; 
					int backedUpMessageCount = 0 ; 
					try {
						pullParserFactory = XmlPullParserFactory.newInstance();
						XmlPullParser parser = pullParserFactory.newPullParser();
						try {
							InputStream in_s = new FileInputStream(myFile.getPath()); 
							parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
							parser.setInput(in_s, null);
							int eventType = parser.getEventType();
							while (eventType != XmlPullParser.END_DOCUMENT) {
								if(eventType == XmlPullParser.END_TAG)  {
									if(parser.getName().equals("inbox")){
										flag=true ; 
									}    	        	     			          				 
								} 

								if(eventType == XmlPullParser.START_TAG )  {   
									if(parser.getName().equals("message" )) { 
										backedUpMessageCount++  ; 
									}	       	     		     				 
								}
								eventType = parser.next();				                                      
							}       					 				

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}  
						catch (Exception e) {
							e.printStackTrace();
						}

					} catch (XmlPullParserException e1) {
						e1.printStackTrace();
					}
					File f = new File(backupDirectory, name+".xml");						 
					// The rename is attempted only when both checks pass, because && stops at the
					// first false. Example: 8 written and 8 parsed renames the file to name.xml; 7
					// parsed goes to the failure branch.
					if(flag && backedUpMessageCount == messageCount && myFile.renameTo(f)){
						final String toastText = backedUpMessageCount + " message out of " + messageCount + " "+ "has been auto backed up successfuly";
						mainHandler.post(new Runnable() { @Override public void run() { Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show(); } });							 
						MediaScannerConnection.scanFile(getApplicationContext(), new String[] { f.getPath().toString() }, null, null);
						myFile.delete();
						SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(AutoBackupService.this);
						SharedPreferences.Editor et = getPrefs.edit();
						// Status text stored under lastAutoBackupSMS.
						et.putString("lastAutoBackupSMS","Last successful backup completed on " +dateSystem);
						et.commit();

						// update the list of backups in backup tab if possible.
						mainHandler.post(new Runnable() { @Override public void run() { SMSBackupFragmentTab.updateList(false); } });
						// Runs on the worker thread; sendBackupEmail hands the network post to the
						// main thread through getInputStreamFromUrl.
						if(getPrefs.getBoolean("prefsAutoBackupEmailEnabled", false)){
							sendBackupEmail(name+".xml") ; 						
						}	 						 
					} else {
						mainHandler.post(new Runnable() { @Override public void run() { Toast.makeText(getApplicationContext(), "File not saved, backup failed , try again ", Toast.LENGTH_LONG).show(); } });	 					 
						// Removes the failed temp file so no half-written file stays in the backup
						// folder.
						myFile.delete() ;  
					}

				}			 		 					 				
				// Reached after either branch, so the service stops once the worker is done.
				stopSelf() ;
				} }).start();
				// Returns at once while the worker thread keeps running.
				return START_STICKY_COMPATIBILITY;
			}

		}
		stopSelf() ;  		
		return START_STICKY_COMPATIBILITY;
	}
	// keeps a "]]>" inside the text from closing the CDATA section early
	private static String escapeCdata(String value) {
		if (value == null) {
			return null;
		}
		// Example: "a]]>b" becomes "a]]]]><![CDATA[>b". The first section ends after "a]]" and a
		// new one starts with ">b", so a reader joins them back into "a]]>b".
		return value.replace("]]>", "]]]]><![CDATA[>");
	}
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// False when there is no active network at all, since getActiveNetworkInfo then gives
		// null.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	private void sendBackupEmail(String backupName){
		String emailAddress = getPrefs.getString("prefsAutoBackupEmail", ""); 
		// Nothing is zipped or sent unless Common.isValidEmail accepts the stored address.
		if(Common.isValidEmail(emailAddress)){
			File backupToSendByEmail = Common.getBackupFile(new File(uri), backupName);
			if(backupToSendByEmail!= null){

				// uri ends in '/', so the zip is created inside the backup folder.
				String zipedFilePathName = uri.toString()+"zipname.zip";
				String[] paths = {backupToSendByEmail.toString()};
				Compress c=new Compress(paths,zipedFilePathName);
				c.zip(); 
				File zippedFile = new File(zipedFilePathName);

				String encodedStringFile = encodeToBaseString(zippedFile);
				// Base64.DEFAULT breaks lines every 76 characters; the breaks are turned into '|'
				// so the data fits inside the JSON string built below.
				encodedStringFile = encodedStringFile.replace("\n", "|");
				if(encodedStringFile != null && isNetworkAvailable()){ 
					try {
						String identifier = "YOUR_APP_IDENTIFIER";
						TelephonyManager mngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						String imei = mngr.getDeviceId();
						String emailType = "texter_autobackup";
						try {
							// The JSON request is built by concatenation and URL-encoded.
							// getInputStreamFromUrl then posts it as the form field emaildata. The
							// attachment carries the .xml name with the preaction "unzip".
							String param = URLEncoder.encode("{\"device\":{\"imei\":\"" + imei + "\"},\"app\":{\"identifier\":\"" + identifier + "\"},\"emaildata\":{\"email\":\"" + emailAddress + "\",\"email_type\":\"" + emailType + "\",\"attachments\":[{\"name\":\"" + backupName + "\",\"data\":\"" + encodedStringFile + "\",\"preaction\":\"unzip\"}]}}", "utf-8");
							// The mailer URL comes from the prefsMailerUrl preference, with a
							// built-in fallback.
							String url = getPrefs.getString("prefsMailerUrl", "https://backup-mailer.example/tools/sendemail/index.php");
							getInputStreamFromUrl(url , param);


						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}catch (Exception e) {
						// Any other failure is rethrown, on the worker thread that called
						// sendBackupEmail.
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	public void getInputStreamFromUrl(final String url, final String param){
		// AsyncTask is started on the main thread; the auto backup calls this from its own thread.
		mainHandler.post(new Runnable() { @Override public void run() {
		new AsyncTask<Object, Object, Object>() {
			// Set to true whenever execute returns, whatever the HTTP status; it is false only
			// after an IOException, ClientProtocolException included.
			boolean flag = false;
			@Override
			protected String doInBackground(Object... params) {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url );
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
					nameValuePairs.add(new BasicNameValuePair("emaildata", param));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					httpclient.execute(httppost);
					flag = true;

				} catch (ClientProtocolException e) {   flag = false;	}
				catch (IOException e) {  flag = false;	}    

				return null; 
			}    
			@Override
			protected void onPostExecute(Object result) {
				// Runs on the main thread, so the success toast can be shown here.
				super.onPostExecute(result);
				if(flag) {
					Toast toast = Toast.makeText(getApplicationContext(), "SMS Auto backup has been sent to your email.", Toast.LENGTH_LONG);
					toast.show(); 
				}
			}    
		}.execute(null, null, null); 
		} });
	}
	/**
	 * Reads the whole file into memory and returns its Base64 text; it returns null when the file
	 * cannot be opened.
	 */
	private String encodeToBaseString(File file) {
		InputStream inputStream;
		String returnString = null; 
		try {
			inputStream = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int bytesRead;
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			try {
				while ((bytesRead = inputStream.read(buffer)) != -1) {
					output.write(buffer, 0, bytesRead);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If a read fails midway, the bytes read so far are still encoded.
			byte[] output1 = output.toByteArray();

			inputStream.close();
			returnString = Base64.encodeToString(output1, Base64.DEFAULT);	     
		} catch (FileNotFoundException e) {

		} catch (IOException e) {
			e.printStackTrace();
		}

		return returnString;

	}
	/**
	 * For each file in the backup folder, reads up to the first count element and builds a
	 * BackupVo from its attributes. Only backups whose backup_type is sms are kept, and the result
	 * replaces the contents of previousBackups.
	 */
	private void loadPreviousBackups ( ) {		 
		ArrayList<BackupVo> backupData = new ArrayList<BackupVo>();
		filesPath = new ArrayList<String>() ; 
		try {
			pullParserFactory = XmlPullParserFactory.newInstance();

			parser = pullParserFactory.newPullParser();
			List<File> files = Common.getListFiles(new File(uri));

			for(int i=0;i<files.size();i++){ 
				filesPath.add(files.get(i).getPath());
				// check if tag for count exists before reading the file
				try {
					InputStream in_s = new FileInputStream(files.get(i).getPath()); 
					parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
					parser.setInput(in_s, null);
					int eventType = 0 ; 
					try {
						eventType = parser.getEventType();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
					boolean flag = false ;
					// The loop breaks as soon as flag is set, so only the header is parsed and not
					// the messages.
					while (eventType != XmlPullParser.END_DOCUMENT  ) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							String name = parser.getName();
							if (name != null && name.equalsIgnoreCase("count")) {
								BackupVo currentMessage=new BackupVo(); 
								currentMessage.setbackupName(files.get(i).getName()); 
								currentMessage.setMessageCount(parser.getAttributeValue(null,"message_count")); 
								currentMessage.setconversationCount(parser.getAttributeValue(null, "conversation_count"));
								currentMessage.setBackupDate(parser.getAttributeValue( null, "date"));
								currentMessage.setBackupType(parser.getAttributeValue(null, "backup_type")); 
								flag = true ; 
								if(currentMessage.getBackupType().equalsIgnoreCase("sms")){
									backupData.add(currentMessage); 	
								}
							} else if (name == null) {
								flag = true ; 		 
							}
							break;

						default:
							break;
						}
						try {
							eventType = parser.next();
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {

						}	
						if(flag) {
							break ; 
						}
					}			 			 
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} 	 
			} 
		} catch (XmlPullParserException e2) {
			e2.printStackTrace();
		} 		
		// Clears and refills the same list object rather than assigning a new one.
		previousBackups.clear();
		previousBackups.addAll(backupData) ; 		 
	}
	/**
	 * Allows the backup for paid installs, or when fewer SMS backups exist than
	 * ApplicationState.allowed_backups. Example: a limit of 3 with 3 found gives false and a
	 * toast. The outcome is also saved as lastAutoBackupSMSUnsuccessfull.
	 */
	private boolean checkBackupQuantityStatus() {
		boolean flagCount = false; 
		if(ApplicationState.isPaid) {
			flagCount = true ; 
		} else {
			// for unpaid version 

			if(previousBackups.size() >= ApplicationState.allowed_backups) {
				flagCount  = false ; 
				// Called from onStartCommand, which runs on the main thread, so the toast can be
				// shown directly.
				Toast toast = Toast.makeText(this, "You already have maximum allowed sms backups. Please Buy premium version to add more auto backups.", Toast.LENGTH_LONG);	 
				toast.show(); 
			} else {
				flagCount = true ; 
			}
		}

		if(flagCount){
			SharedPreferences.Editor et = getPrefs.edit();
			et.putBoolean("lastAutoBackupSMSUnsuccessfull",false);
			et.commit();
		} else {
			SharedPreferences.Editor et = getPrefs.edit();
			et.putBoolean("lastAutoBackupSMSUnsuccessfull",true);
			et.commit();
		}

		return flagCount; 
	}
   
	/**
	 * Picks the backup folder from preferences in the order internal, external (default), custom.
	 * Each branch probes the folder by creating and deleting sms.xml. Returns a path ending in
	 * '/', or null on IOException or when the external storage is not mounted.
	 */
	public String updateUri () {  
		/* check the first preference */  
		// check weather selected option is available.
		String str1 = "" ; 
		String returnedUri = null ; 
		// The internal setting is checked first; external is the default only when internal is
		// off.
		if(getPrefs.getBoolean("prefBackupPathInternal", false)) {
			// try to create folder with provided path failsafe 
			try {
				// Folder under the app's private files directory.
				returnedUri = context.getFilesDir()+"/TEXTER/";
				File file2 = new File(returnedUri, "sms.xml");
				file2.mkdirs();
				file2.createNewFile();
				MediaScannerConnection.scanFile(context, new String[] {returnedUri, "sms.xml"}, null, null);
				file2.delete();
				return returnedUri ;
			}
			catch (IOException e) {	 
			}
		} else if(getPrefs.getBoolean("prefBackupPathExternal", true)){ 
			SharedPreferences.Editor editor = getPrefs.edit();
			editor.putBoolean("prefBackupPathInternal", false) ;
			editor.commit();		 
			// External storage is used only while mounted; otherwise null is returned and no
			// backup runs.
			boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);				 
			if(isSDPresent){
				try {
					returnedUri = android.os.Environment.getExternalStorageDirectory()+"/"+"TEXTER/";
					File file2 = new File(returnedUri, "sms.xml");
					file2.mkdirs();
					file2.createNewFile();
					MediaScannerConnection.scanFile(context, new String[] {returnedUri, "sms.xml"}, null, null);
					file2.delete();
					return returnedUri ;  
				} catch (IOException e) {
				}  	 
			}			 		  		 		 
		} else {
			// The custom path defaults to empty. A '/' is added when missing, so later joins such
			// as uri+"zipname.zip" land inside the folder. Example: "/sdcard/bk" becomes
			// "/sdcard/bk/".
			returnedUri = getPrefs.getString("prefBackupPathCustom", str1);
			if(!returnedUri.endsWith("/")) {
				returnedUri = returnedUri + "/" ; 
			}					 
			try {			 
				File file2 = new File(returnedUri , "sms.xml"); 
				file2.mkdirs();
				file2.createNewFile();
				MediaScannerConnection.scanFile(context, new String[] {returnedUri, "sms.xml"}, null, null);
				file2.delete(); 		  		  			 
				return returnedUri ; 
			} catch (IOException e) {
			}  									 
		}  				 	 
		return null; 
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding is not offered.
		return null;
	}	 
}
