/*
 * Sends a multimedia message handed over by the compose screen. The recipients, the parts and the
 * ids arrive as intent extras and static lists. sendData encodes them as a send-request PDU on a
 * worker thread and picks the MMSC, proxy and port from preferences or APNHelper. It posts the PDU
 * over HTTP, sets msg_box of row SentMMsId to sent or failed, and asks the compose screen to
 * requery. MMSSending first stores the message through insertMMS and then brings up MMS
 * connectivity in GetMMSFeature. The fields carry state between these steps, threads and network
 * callbacks, and getPrefs must be set by onStartCommand first.
 */
package pk.branolia.texter.services;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import pk.com.android.mms.transaction.HttpUtils;
import pk.com.google.android.mms.pdu.EncodedStringValue;
import pk.com.google.android.mms.pdu.PduBody;
import pk.com.google.android.mms.pdu.PduComposer;
import pk.com.google.android.mms.pdu.PduPart;
import pk.com.google.android.mms.pdu.SendReq;
import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.ComposeThreadsActivity;
import pk.branolia.texter.library.APN;
import pk.branolia.texter.library.APNHelper;
import pk.branolia.texter.vo.Person;
import pk.branolia.texter.vo.SentMMSVo;

/**
 * A started service: onBind returns null, so work only arrives through startService intents, and
 * the send itself runs on a thread that sendData starts.
 */
public class SendMMSService extends Service {

	/**
	 * Recipient numbers from the "Persons" extra; sendData joins them with ";" but adds only the
	 * first extracted address as To, while insertMMS writes an addr row for every entry.
	 */
	ArrayList<String> MMsSendingPhoneNumbers;
	boolean multiContactSMS = false;
	String sms;
	String number, body;
	Context mContext;
	String contactID;
	ArrayList<Person> personToSendSMS;

	private static final String SMS_DELIVERY_ACTION = "CTS_SMS_DELIVERY_ACTION";

	/**
	 * Values for the msg_box column; the literals 2 and 5 written in sendData and the network
	 * callback equal MESSAGE_TYPE_SENT and MESSAGE_TYPE_FAILED, and insertMMS starts rows at
	 * MESSAGE_TYPE_QUEUED.
	 */
	public final static int MESSAGE_TYPE_ALL = 0;
	public final static int MESSAGE_TYPE_INBOX = 1;
	public final static int MESSAGE_TYPE_SENT = 2;
	public final static int MESSAGE_TYPE_DRAFT = 3;
	public final static int MESSAGE_TYPE_OUTBOX = 4;
	public final static int MESSAGE_TYPE_FAILED = 5;
	public final static int MESSAGE_TYPE_QUEUED = 6;
	String thread_id;

	String smsID;
	boolean flag = false;
	Boolean flagMultipleContact = false;
	int indexOfMultipleSMS = 0;

	String timeAsIdForResponce;

	boolean flagSentFailed = false;
	String SentMMsId;
	ArrayList<String> AttachmentsUris;
	/**
	 * Message parts; after MMSSending index 0 is the text part and every later entry is a media
	 * part whose Data was loaded from its URI.
	 */
	ArrayList<SentMMSVo> SentMMS;
	/**
	 * APN candidates, replaced by a new list on each sendData; only element 0 is read, and an
	 * empty list makes apns.get(0) throw, which marks the row failed.
	 */
	List<APN> apns = null;
	/**
	 * Encoded PDU kept in a field because the API 21+ network callback posts it later, after
	 * sendData's thread has finished with it.
	 */
	byte[] bytesToSend;
	BroadcastReceiver receiver;
	boolean multiSims = false;
	boolean failed;
	/**
	 * Static and assigned only in onStartCommand; sendData reads it, so sendData needs an
	 * onStartCommand to have run first.
	 */
	static SharedPreferences getPrefs;

	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				mContext = this;
				// Take Preferences
				getPrefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);

				AttachmentsUris = new ArrayList<String>();
				MMsSendingPhoneNumbers = new ArrayList<String>();

				flagMultipleContact = extras
						.getBoolean("flagMultipleContact");
				thread_id = extras.getString("thread_id");
				number = extras.getString("number");
				sms = extras.getString("sms");
				body = extras.getString("body");
				smsID = extras.getString("failedId");
				SentMMsId = extras.getString("mmsID");
				multiSims = extras.getBoolean("MultiSim");
				timeAsIdForResponce = extras.getString("timeAsIdForResponce");
				multiContactSMS = extras.getBoolean("multiContactSMS");
				AttachmentsUris = extras
						.getStringArrayList("attachments");
				MMsSendingPhoneNumbers = extras
						.getStringArrayList("Persons");

				// Copies the parts left in the compose screen's static list before clearing that
				// list and its attachments, so this send keeps its own parts while the next
				// compose starts empty.
				SentMMS = new ArrayList<SentMMSVo>();
				SentMMS.clear();
				SentMMS.addAll(ComposeThreadsActivity.SentMMS);
				ComposeThreadsActivity.Attachments.clear();
				ComposeThreadsActivity.SentMMS.clear();
				contactID = extras.getString("contactID");
				failed = extras.getBoolean("failed");
				// This path passes the parts as they arrived: unlike MMSSending it adds no text
				// part, loads no media bytes and inserts no row.
				sendData(MMsSendingPhoneNumbers, SentMMS);
			}
		}

		// Runs right after sendData returns, without waiting for the worker thread it started.
		stopSelf();
		return Service.START_STICKY_COMPATIBILITY;
	}

	/**
	 * Asks for the mobile MMS feature; a result of 0 sends at once, any other result waits for a
	 * CONNECTIVITY_ACTION broadcast reporting a connected TYPE_MOBILE_MMS network.
	 */
	public void GetMMSFeature() {
		ConnectivityManager connMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		int result = connMgr
				.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
						"enableMMS");
		if (result != 0) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					Log.i("recived", "action");
					if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
						NetworkInfo mNetworkInfo = intent
								.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
						if (mNetworkInfo != null) {
							if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_MMS
									&& mNetworkInfo.isConnected()) {
								Log.i("recived", "OK");
								// Unregistering before the send keeps a later connectivity
								// broadcast from sending the same message a second time.
								mContext.unregisterReceiver(receiver);
								flagSentFailed = true;
								sendData(MMsSendingPhoneNumbers, SentMMS);
							}
						}
					}
				}

			};
			mContext.registerReceiver(receiver, filter);
		} else {
			flagSentFailed = true;
			sendData(MMsSendingPhoneNumbers, SentMMS);
			Log.i("recived", "OK");
		}
	}

	/**
	 * Does nothing when number is null and shows a toast instead of sending when sms is empty; sms
	 * itself must be non-null because length() is called on it.
	 */
	public void sendMMS() {
		if (number != null) {
			if (sms.length() > 0) {
				try {
					MMSSending();
				} catch (Exception ex) {
					Toast.makeText(getApplicationContext(),
							ex.getMessage().toString(), Toast.LENGTH_LONG)
							.show();
					ex.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Message is Empty ",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Prepares and stores the message, then sends it. It puts the text first, loads each media
	 * part's bytes, writes the row, parts and addresses, deletes the old row on a retry, refreshes
	 * the list and brings up MMS connectivity.
	 */
	private void MMSSending() {

		Log.i("passed the reciver", "yessss");
		try {
			SentMMSVo part = new SentMMSVo();
			part.setName("Text");
			part.setMimeType("text/plain");
			part.setData((sms.getBytes()));

			// Text goes to index 0 because this loop and createPart1 start at index 1 and treat
			// every later entry as media.
			SentMMS.add(0, part);
			for (int i = 1; i < SentMMS.size(); i++) {
				// Images are decoded and re-encoded as PNG, so the stored bytes are PNG whatever
				// the source format, while audio and video are copied byte for byte.
				if (SentMMS.get(i).getName().equalsIgnoreCase("Image")) {
					InputStream is = getContentResolver().openInputStream(
							SentMMS.get(i).getDataUri());
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					final ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();
					is.close();
					SentMMS.get(i).setData(byteArray);
				}
				if (SentMMS.get(i).getName().equalsIgnoreCase("Audio")) {
					InputStream is = getContentResolver().openInputStream(
							SentMMS.get(i).getDataUri());
					byte[] byteArray = inputStreamToByteArray(is);
					is.close();
					SentMMS.get(i).setData(byteArray);
				}
				if (SentMMS.get(i).getName().equalsIgnoreCase("Video")) {
					InputStream is = getContentResolver().openInputStream(
							SentMMS.get(i).getDataUri());
					byte[] byteArray = inputStreamToByteArray(is);
					is.close();
					SentMMS.get(i).setData(byteArray);
				}
				if (SentMMS.get(i).getName().equalsIgnoreCase("Text")) {
				}
			}

			insertMMS(SendMMSService.this, MMsSendingPhoneNumbers,
					"Sample subject", SentMMS);
			// When the "failed" extra is set, the row named by "failedId" is deleted after the new
			// row exists, so the thread keeps a single copy.
			if (failed) {
				Uri destUri = (Uri) Uri.parse("content://mms/" + smsID);
				getContentResolver().delete(destUri, null, null);
			}
			RefreshingList();
			GetMMSFeature();
		}

		catch (Exception e) {

			System.out.println("error " + e.toString());

		}
	}

	// read input stream and convert it into byte array..
	public byte[] inputStreamToByteArray(InputStream inStream)
			throws IOException {

		// Collects the stream in 8 KB reads until read reports the end, e.g. 20000 bytes arrive as
		// 8192, 8192 and 3616; the caller closes the stream.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int bytesRead;
		while ((bytesRead = inStream.read(buffer)) > 0) {
			baos.write(buffer, 0, bytesRead);
		}
		return baos.toByteArray();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Each call starts a new thread, rebuilds apns and bytesToSend, and ends by updating msg_box
	 * of row SentMMsId, so the row id must be settled before the thread reads it.
	 */
	public void sendData(final ArrayList<String> recipient,
			final ArrayList<SentMMSVo> SentMMS) {
		new Thread(new Runnable() {
			public void run() {
				try {

					Log.i("Making Pduas", "OK");
					// make a PDU request
					APN apn;
					apns = new ArrayList<APN>();

					SendReq sendRequest = new SendReq();
					// extract splits the joined string on ";", e.g. ["111","222"] gives two
					// values, of which only the first becomes the To address.
					EncodedStringValue[] phoneNumber = EncodedStringValue
							.extract(TextUtils.join(";", recipient));

					if (phoneNumber != null && phoneNumber.length > 0) {
						sendRequest.addTo(phoneNumber[0]);
					}
					PduBody pduBody = new PduBody();

					if (SentMMS != null) {
						for (SentMMSVo part : SentMMS) {

							// A part whose name or MIME type is null throws here and is skipped
							// without notice, so the PDU goes out without it.
							if (part != null) {
								try {
									PduPart partPdu = new PduPart();
									partPdu.setName(part.Name.getBytes());
									partPdu.setContentType(part.MimeType
											.getBytes());
									partPdu.setData(part.Data);
									pduBody.addPart(partPdu);
								} catch (Exception e) {
								}
							}
						}

					}

					sendRequest.setBody(pduBody);

					// create pdu composer
					PduComposer composer = new PduComposer(SendMMSService.this,
							sendRequest);
					// get the bytes to send
					bytesToSend = composer.make();

					// Up to API 18, APNs come from APNHelper when auto settings are on, or else
					// from the single manual entry. Newer releases always use the manual
					// preferences, taking the "2" keys when multi-SIM is on and a SIM other than 0
					// is selected.
					if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						if (getPrefs.getBoolean(
								"prefsAutoAPNSettings",
								false)) {
							try {
								APNHelper helper = new APNHelper(mContext);
								// If the helper throws, apns stays the empty list created above
								// and the send later fails at apns.get(0).
								apns = helper.getMMSApns();
							} catch (Exception e) {
							}
						} else {
							apn = new APN();
							// "Not Set" defaults are stored as they are; an unset port later fails
							// Integer.parseInt and the row is marked failed.
							apn.setMMSCenterUrl(getPrefs.getString(
									"prefsAPNSettingsMMSC",
									"Not Set"));
							apn.setMMSProxy(getPrefs.getString(
									"prefsAPNSettingsProxy",
									"Not Set"));
							apn.setMMSPort(getPrefs.getString(
									"prefsAPNSettingsPort",
									"Not Set"));
							apns.add(apn);
						}
					} else {
						if (ApplicationState.isMultiSimEnabled) {
							if (ApplicationState.selectedSim == 0) {
								apn = new APN();
								apn.setMMSCenterUrl(getPrefs.getString(
										"prefsAPNSettingsMMSC",
										"Not Set"));
								apn.setMMSProxy(getPrefs
										.getString(
												"prefsAPNSettingsProxy",
												"Not Set"));
								apn.setMMSPort(getPrefs
										.getString(
												"prefsAPNSettingsPort",
												"Not Set"));
								apns.add(apn);
							} else {
								apn = new APN();
								apn.setMMSCenterUrl(getPrefs.getString(
										"prefsAPNSettingsMMSC2",
										"Not Set"));
								apn.setMMSProxy(getPrefs
										.getString(
												"prefsAPNSettingsProxy2",
												"Not Set"));
								apn.setMMSPort(getPrefs
										.getString(
												"prefsAPNSettingsPort2",
												"Not Set"));
								apns.add(apn);
							}
						} else {
							apn = new APN();
							apn.setMMSCenterUrl(getPrefs.getString(
									"prefsAPNSettingsMMSC",
									"Not Set"));
							apn.setMMSProxy(getPrefs.getString(
									"prefsAPNSettingsProxy",
									"Not Set"));
							apn.setMMSPort(getPrefs.getString(
									"prefsAPNSettingsPort",
									"Not Set"));
							apns.add(apn);
						}
					}

					try {
						// Parsed before routing so a bad port stops the send: "8080" gives 8080,
						// while "Not Set" throws NumberFormatException and the catch below sets
						// msg_box 5.
						int y = Integer.parseInt(apns.get(0).MMSPort);
						// When this returns false, this thread leaves msg_box unchanged and only
						// logs.
						if (ensureRouteToHost(apns.get(0).MMSCenterUrl,
								apns.get(0))) {
							// The proxy is used when MMSProxy is set (not empty, not the "Not Set"
							// default).
							Log.i("Making http Request", "OK");
							// http send
							HttpUtils
									.httpConnection(
											mContext,
											4444L,
											apns.get(0).MMSCenterUrl,
											bytesToSend,
											1,
											!TextUtils.isEmpty(apns.get(0)
													.MMSProxy) && !"Not Set".equals(apns.get(0).MMSProxy),
											apns.get(0).MMSProxy, y);
							Log.i("Making http Request",
									"OK start changing status to sent");
							ContentValues mmsPartValue = new ContentValues();
							mmsPartValue.put("msg_box", 2);
							Uri destUri = Uri.parse("content://mms/"
									+ SentMMsId + "/");
							mContext
									.getContentResolver()
									.update(destUri, mmsPartValue,
											"_id = ?", new String[] { SentMMsId });
							Log.i("MMS Sent", "OK start status sent");

						} else {
							Log.i("Making http Request", "Failed");
						}
					} catch (Exception e) {
						// Reached when the port does not parse, the route lookup throws (for
						// example an unresolvable proxy) or the HTTP post throws.
						Log.i("Making http Request", "Failed");
						ContentValues mmsPartValue = new ContentValues();
						mmsPartValue.put("msg_box", 5);
						Uri destUri = Uri.parse("content://mms/" + SentMMsId
								+ "/");
						mContext.getContentResolver().update(
								destUri, mmsPartValue,
								"_id = ?", new String[] { SentMMsId });
					}

					// Refresh runs after either inner outcome, whereas a failure in the outer
					// block (PDU building or APN reading) marks the row failed without refreshing.
					RefreshingList();

				} catch (Exception e) {

					Log.i("Making http Request", "Failed");
					ContentValues mmsPartValue = new ContentValues();
					mmsPartValue.put("msg_box", 5);
					Uri destUri = Uri.parse("content://mms/" + SentMMsId + "/");
					mContext.getContentResolver().update(destUri,
							mmsPartValue, "_id = ?", new String[] { SentMMsId });
				}

			}
		}).start();
	}

	private boolean ensureRouteToHost(String url, APN settings)
			throws IOException {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// From API 21 this always returns false. The PDU is posted from onAvailable once an
		// MMS-capable cellular network is granted, and the row is marked sent there.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Asks for a cellular network with the MMS capability; onAvailable runs once the
			// system grants one.
			NetworkRequest.Builder request = new NetworkRequest.Builder();
			request.addCapability(NetworkCapabilities.NET_CAPABILITY_MMS);
			request.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
			NetworkRequest networkRequest = request.build();
			// The MMS is sent from the callback once the network is available
			connMgr.requestNetwork(networkRequest,
					new ConnectivityManager.NetworkCallback() {
						@Override
						public void onAvailable(Network network) {
							super.onAvailable(network);
							try {
								// apns and bytesToSend are read when the callback fires, not when
								// it was registered, so a later sendData in this instance changes
								// what gets posted.
								int y = Integer
										.parseInt(apns.get(0).MMSPort);
								HttpUtils
										.httpConnection(
												mContext,
												4444L,
												apns.get(0).MMSCenterUrl,
												bytesToSend,
												1,
												!TextUtils.isEmpty(apns.get(0)
														.MMSProxy) && !"Not Set".equals(apns.get(0).MMSProxy), apns
														.get(0).MMSProxy,
												y);
								ContentValues mmsPartValue = new ContentValues();
								mmsPartValue.put("msg_box", 2);
								mContext.getContentResolver().update(Uri.parse("content://mms/" + SentMMsId + "/"),
										mmsPartValue, "_id = ?", new String[] { SentMMsId });
								RefreshingList();
							} catch (Exception e) {

								// On failure it first broadcasts "mms.seding.failed" for other
								// components, then marks the row failed and refreshes the list.
								Intent failedIntent = new Intent();
								failedIntent.setAction("mms.seding.failed");
								mContext.sendBroadcast(failedIntent);

								Log.i("Making http Request", "Failed");
								ContentValues mmsPartValue = new ContentValues();
								mmsPartValue.put("msg_box", 5);
								Uri destUri = Uri.parse("content://mms/"
										+ SentMMsId + "/");
								mContext
										.getContentResolver()
										.update(destUri, mmsPartValue,
												"_id = ?", new String[] { SentMMsId });
								RefreshingList();
							}
						}
					});
			return false;
		} else {
			boolean result = false;
			// With a non-empty proxy the route goes to the proxy, not the MMSC; the "Not Set"
			// default counts as non-empty, fails name resolution and throws IOException.
			if (settings.getMMSProxy().length() > 0) {
				String proxyAddr = settings.getMMSProxy();
				try {
					InetAddress.getByName(proxyAddr);
				} catch (UnknownHostException ex) {
					throw new IOException("Cannot establish route for " + url
							+ ": Unknown proxy " + proxyAddr);
				}
				int d = lookupHost(settings.getMMSProxy());
				connMgr.requestRouteToHost(
						ConnectivityManager.TYPE_MOBILE_MMS, d);

				// Route is requested twice; only the second call's result sets the return value.
				if (connMgr.requestRouteToHost(
						ConnectivityManager.TYPE_MOBILE_MMS,
						lookupHost(settings.getMMSProxy()))) {
					result = true;
				}
			} else {
				// Without a proxy the MMSC host from the URL is routed; an unresolvable host
				// returns false instead of throwing.
				Uri uri = Uri.parse(url);
				InetAddress inetAddr;
				try {
					inetAddr = InetAddress.getByName(uri.getHost());
				} catch (UnknownHostException ex) {
					return false;
				}
				int d = lookupHost(inetAddr.getHostAddress());
				connMgr.requestRouteToHost(
						ConnectivityManager.TYPE_MOBILE_MMS, d);

				if (connMgr.requestRouteToHost(
						ConnectivityManager.TYPE_MOBILE_MMS,
						lookupHost(inetAddr.getHostAddress()))) {
					result = true;
				}
			}
			return result;
		}
	}

	/**
	 * Builds the dialog from the import_backup_popup layout with the title and OK hidden and only
	 * the cancel button, relabelled, visible; both buttons just dismiss.
	 */
	void ShowFailedDailog(String Title, String WarningMessage) {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.import_backup_popup);
		TextView tTitle = (TextView) dialog.findViewById(R.id.tTitle);
		tTitle.setText(Title);
		tTitle.setVisibility(View.GONE);
		TextView tText = (TextView) dialog.findViewById(R.id.tText);
		tText.setText(WarningMessage);
		TextView tOk = (TextView) dialog.findViewById(R.id.tOk);
		tOk.setVisibility(View.GONE);
		tOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		TextView tCancel = (TextView) dialog.findViewById(R.id.tCancel);
		tCancel.setText(R.string.mms_sending_service_btn_ok);
		tCancel.setVisibility(View.VISIBLE);
		tCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public int lookupHost(String hostname) {
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(hostname);
		} catch (UnknownHostException e) {
			return -1;
		}
		byte[] addrBytes;
		int addr;
		addrBytes = inetAddress.getAddress();
		addr = ((addrBytes[3] & 0xff) << 24) | ((addrBytes[2] & 0xff) << 16)
				| ((addrBytes[1] & 0xff) << 8) | (addrBytes[0] & 0xff);
		return addr;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Used to read apn settings from apns-conf.xml file
	private boolean getSettingsFromApnsFile(Context context, String fileName) {
		FileReader r = null;
		try {
			// The file path is fixed; the fileName parameter is used only as the APN name to
			// compare against.
			r = new FileReader("/etc/apns-conf.xml");
			new BufferedReader(r);

			XmlPullParserFactory factory;
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(r);

			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String simOperator = telephonyManager.getSimOperator();

			// Return false if we dont know about current SimOperator
			if (TextUtils.isEmpty(simOperator)) {
				return false;
			}

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Each apn element's attributes go into a map by name; it matches when mcc
					// followed by mnc equals the SIM operator, e.g. mcc "310" and mnc "260" match
					// "310260".
					if (xpp.getName().equals("apn")) {
						HashMap<String, String> attrs = new HashMap<String, String>();
						for (int i = 0; i < xpp.getAttributeCount(); i++) {
							attrs.put(xpp.getAttributeName(i),
									xpp.getAttributeValue(i));
						}

						if (attrs.containsKey("mcc")
								&& attrs.containsKey("mnc")) {

							if (simOperator.equals(attrs.get("mcc")
									+ attrs.get("mnc"))) {
								if (!TextUtils.isEmpty(fileName)
										&& !fileName.trim().equals(
												attrs.get("apn"))) {

									// On a match the parser advances one event and reads
									// attributes by position (1, 4, 5). It adds an APN when
									// attribute 1 equals fileName ignoring case, and continue
									// skips the next() below because the parser already advanced.
									eventType = xpp.next();
									String rv = xpp.getAttributeValue(1);
									xpp.getAttributeValue(fileName,
											fileName);
									if (!TextUtils.isEmpty(fileName)
											&& fileName.equalsIgnoreCase(rv)) {

										APN apn = new APN();
										if (xpp.getAttributeValue(4) != null)
											apn.MMSCenterUrl = xpp
													.getAttributeValue(4);
										if (xpp.getAttributeValue(5) != null)
											apn.MMSProxy = xpp.getAttributeValue(5);

										apns.add(apn);
									}
									continue;
								}
							}
						}
					}
				}
				eventType = xpp.next();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// Returns false on every path; any matches are visible only through apns.
		return false;

	}

	/**
	 * Inserts a queued row, then the text part, the media parts and one addr row per address under
	 * its id; it returns the row URI, or null if any step throws, leaving rows already written in
	 * place.
	 */
	public Uri insertMMS(Context context, ArrayList<String> addresses,
			String subject, ArrayList<SentMMSVo> part) {
		try {
			Uri destUri = Uri.parse("content://mms");

			Set<String> recipients = new HashSet<String>();

			// add phone numbers
			recipients.addAll(addresses);

			long timeStamp = System.currentTimeMillis();

			ContentValues mmsValues = new ContentValues();

			mmsValues.put("thread_id", thread_id);
			// date is stored in seconds and tr_id in hex milliseconds, e.g. 5000 ms gives date 5,
			// and 255 ms gives tr_id "Tff".
			mmsValues.put("date", timeStamp / 1000L);
			mmsValues.put("msg_box", MESSAGE_TYPE_QUEUED);
			mmsValues.put("read", 1);
			// The message text is written to the sub column as well as to the text part.
			mmsValues.put("sub", sms);
			mmsValues.put("sub_cs", 106);
			mmsValues.put("ct_t", "application/vnd.wap.multipart.related");
			if (part == null) {
				mmsValues.put("exp", 0);
			}
			mmsValues.put("m_cls", "personal");
			mmsValues.put("m_type", 128);
			mmsValues.put("v", 19);
			mmsValues.put("pri", 129);
			mmsValues.put("tr_id", "T" + Long.toHexString(timeStamp));
			mmsValues.put("resp_st", 128);

			// insert into content://mms
			Uri res = context.getContentResolver().insert(destUri,
					mmsValues);
			// mms message row id
			SentMMsId = res.getLastPathSegment().trim();
			// now we can create the PART
			if (part != null) {
				createPart(context, SentMMsId, part); // creates a text part
			}

			// Now to add the the PART for image, video, audio etc
			if (part != null) {

				createPart1(context, SentMMsId, part);
			}

			// then add the recipients -- found in the addresses array

			for (String addressStr : addresses) {
				createAddr(context, SentMMsId, addressStr);
			}

			return res;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Requeries through the compose screen's static query handler with token 1709; it is called
	 * from the worker thread and network callbacks as well as from MMSSending.
	 */
	void RefreshingList() {
		ComposeThreadsActivity.startQueryForAll(
				ComposeThreadsActivity.mQueryHandler, 1709);
	}

	// method to create PART for every item after the first one
	private static void createPart1(Context context, String id,
			ArrayList<SentMMSVo> part) throws Exception {

		// One ContentValues is reused: mid stays fixed while ct and cid are overwritten on each
		// pass.
		ContentValues mmsPartValue = new ContentValues();
		mmsPartValue.put("mid", id); // message id

		for (int i = 1; i < part.size(); i++) {
			mmsPartValue.put("ct", part.get(i).getMimeType());
			// cid comes from the current millisecond, so two parts written within the same
			// millisecond get the same cid.
			mmsPartValue.put("cid", "<" + System.currentTimeMillis() + ">");
			Uri partUri = Uri.parse("content://mms/" + id + "/part");
			Uri res = context.getContentResolver().insert(partUri,
					mmsPartValue);
			Log.e(">>>>>>>", "Part uri is " + res.toString());

			// now we write data to the row PART that we created above
			OutputStream os = context.getContentResolver().openOutputStream(
					res);
			ByteArrayInputStream is = new ByteArrayInputStream(part.get(i)
					.getData());
			// Copies 256 bytes at a time into the part's stream, e.g. 600 bytes go as 256, 256 and
			// 88.
			byte[] buffer = new byte[256];
			for (int len = 0; (len = is.read(buffer)) != -1;) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
		}
	}

	// method to just create PART for the TEXT content only**
	private void createPart(Context context, String id,
			ArrayList<SentMMSVo> part) throws Exception {

		// Writes a row only for the first part named "Text", storing the sms field rather than
		// that part's Data, then returns; with no such part nothing is written.
		for (int i = 0; i < part.size(); i++) {

			if (part.get(i).getName().equalsIgnoreCase("Text")) {
				ContentValues mmsPartValue = new ContentValues();
				mmsPartValue.put("mid", id); // message id
				// define this as a text part
				mmsPartValue.put("ct", "text/plain"); // content type text
				mmsPartValue.put("text", sms); // add text to the PART
				mmsPartValue.put("cid", "<" + System.currentTimeMillis() + ">");
				// now we create the PART in the datastore
				Uri partUri = Uri.parse("content://mms/" + id + "/part");
				Uri res = context.getContentResolver().insert(partUri,
						mmsPartValue);
				Log.e(">>>>>>>", "Part uri is " + res.toString());

				return;
			}
		}
	}

	private Uri createAddr(Context context, String id, String addr)
			throws Exception {
		ContentValues addrValues = new ContentValues();
		addrValues.put("address", addr);
		// charset is stored as the string "106" here, while insertMMS stores sub_cs as the integer
		// 106.
		addrValues.put("charset", "106");
		addrValues.put("type", 0x97);

		Uri addrUri = Uri.parse("content://mms/" + id + "/addr");
		Uri res = context.getContentResolver().insert(addrUri, addrValues);
		Log.e(">>>>>>>", "Addr uri is " + res.toString());
		return res;
	}
}
