/*
 * Handles the SMS_RECEIVED broadcast by joining the PDU bodies into one message, then sending it
 * down one of three paths. Senders found in the blocked or private lists, and unknown senders when
 * that preference is on, are logged and announced through package-local broadcasts and blocker
 * notifications; private messages never reach the inbox. Any other message is broadcast as
 * SMS_UPDATE_ON_INCOMING_SMS, written to the SMS inbox, notified per conversation and shown in the
 * quick-reply popup. onReceive fills the instance fields getPrefs, timeSecond, name and contactID,
 * and the notification and popup methods read them, so those methods depend on onReceive having
 * run first. Where the app is allowed to act as the SMS handler, abortBroadcast keeps
 * lower-priority receivers from handling the same message.
 */
package pk.branolia.texter.receivers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.ComposeThreadsActivity;
import pk.branolia.texter.activity.MainActivity;
import pk.branolia.texter.activity.QuickPopupActivity;
import pk.branolia.texter.fragment.QuickPopupFragment;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThreadsLib;
import pk.branolia.texter.model.FrequentContactModel;
import pk.branolia.texter.model.LogModel;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.model.PeopleSettingModel;
import pk.branolia.texter.model.PinboxSettingModel;
import pk.branolia.texter.services.QuickReplyService;
import pk.branolia.texter.services.UnreadCountService;
import pk.branolia.texter.settings.BlockerSettings;
import pk.branolia.texter.tabs.pageradapter.QuickReplyPagerAdapter;
import pk.branolia.texter.vo.InboxVo;
import pk.branolia.texter.vo.PeopleSettingVo;

public class IncomingSMSReceiver extends BroadcastReceiver {

    /**
     * Compared with the incoming action; it has the same value as the platform's SMS received
     * action, so other actions fall through and nothing is done.
     */
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    final SmsManager sms = SmsManager.getDefault();

    /**
     * name and contactID are assigned only in notificationForIncomingSMSwithThreads;
     * notificationForBlockedNumber reads contactID, so there it holds whatever an earlier call on
     * this instance left, or the initial empty string.
     */
    String name = "", contactID = "";
    /**
     * Epoch milliseconds used as the inbox row date, the log time and the
     * "time"/"timeAsIdForResponce" broadcast extras; it is assigned only when the intent carries
     * extras.
     */
    Long timeSecond;
    /**
     * Reassigned from the system service at the start of each notification method before it is
     * used.
     */
    NotificationManager mNotificationManager;
    FrequentContactModel frequentContacts;
    /**
     * Assigned at the top of onReceive; the public notification and popup methods read it without
     * a null check, so calling them before onReceive throws NullPointerException.
     */
    SharedPreferences getPrefs;

    /**
     * Control flows through two flags: flagToCheckForBlock decides whether blocked/private lookups
     * run, and flagMessageSaveToInbox decides whether the normal delivery block runs. Private and
     * stored-blocked senders return early, while an auto-blocked unknown sender falls through with
     * delivery switched off.
     */
    @Override
    @SuppressLint({"NewApi", "SimpleDateFormat"})
    public void onReceive(Context context, Intent intent) {
        frequentContacts = new FrequentContactModel(context);
        boolean flagToCheckForBlock = false;
        boolean flagMessageSaveToInbox = true;
        // Never reassigned, so the "blocked" test further down passes for every sender the number
        // lookup did not match.
        String statusContact = "";
        String senderNum = "", message = "";
        getPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (intent.getAction().equals(SMS_RECEIVED)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Each element of "pdus" is one raw segment of a possibly multipart message; an
                // empty array returns before any broadcast, write or service start.
                Object[] pdus = (Object[]) bundle.get("pdus");
                if (pdus.length == 0) {
                    return;
                }
                SmsMessage[] messages = new SmsMessage[pdus.length];
                StringBuilder sb = new StringBuilder();
                // Segment bodies are concatenated in array order, so segments "Hel", "lo " and
                // "you" yield the message "Hello you".
                for (int i = 0; i < pdus.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    sb.append(messages[i].getMessageBody());
                }
                // The sender is taken from the first segment only; the segments of one message
                // share the same originating address.
                senderNum = messages[0].getOriginatingAddress();
                message = sb.toString();
                long messageTime = messages[0].getTimestampMillis();

                // Both branches use the device clock, so timeSecond records arrival time on this
                // device rather than the sender's PDU timestamp held in messageTime.
                if (messageTime > System.currentTimeMillis()) {
                    timeSecond = System.currentTimeMillis();
                } else {
                    timeSecond = System.currentTimeMillis();
                }
            }

            String thread_id;
            Intent i;

            // Before KitKat the block checks run unconditionally; from KitKat they run only when
            // this package is the default SMS app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Only check for blocking when this app is the default SMS app
                String myPackageName = context.getPackageName();
                if (myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(context))) {
                    flagToCheckForBlock = true;
                }
            } else {
                flagToCheckForBlock = true;
            }

            if (flagToCheckForBlock) {
                // The blocker preference defaults to true, so an unset value still enables the
                // lookups.
                boolean flag = getPrefs.getBoolean("prefsSmsBlocker", true);
                if (flag) {
                    LogModel lm = new LogModel(context);
                    NumberModel nm = new NumberModel(context);

                    // inboxTime is the millisecond string stored with log entries; the formatted
                    // date and time strings are only written to the debug log.
                    String inboxTime = String.valueOf(timeSecond);
                    String dateString = new SimpleDateFormat("dd/MM/yyyy").format(new Date(timeSecond));
                    String timeString = new SimpleDateFormat("hh:mm a").format(new Date(timeSecond));
                    Log.d("time", timeString);
                    Log.d("date", dateString);


                    // A non-null result means the sender is in the blocked or private numbers; its
                    // number type decides which of the two branches below runs.
                    InboxVo blockedNumberVO = nm.getBlockedOrPrivateNumberOnMessageReceived(senderNum, "");
                    if (blockedNumberVO != null) {    //means number exist in blocked or private numbers
                        lm.AddLog(blockedNumberVO.getNumberId(), message, inboxTime, "1", "sms", "0");
                        if (blockedNumberVO.getNumberType().equalsIgnoreCase(ApplicationState.PRIVATE_NUMBERS)) {           //means number is private
                            // The private broadcast uses the number type itself as its action and
                            // is limited to this package; "get_msg" joins the message number and
                            // body with a colon, so message number 5 and body "Hi" give "5:Hi".
                            Intent privateIntent = new Intent(blockedNumberVO.getNumberType());
                            privateIntent.setPackage(context.getPackageName());
                            privateIntent.putExtra("get_msg", blockedNumberVO.getMessageNumber() + ":" + message);
                            privateIntent.putExtra("numberID", blockedNumberVO.getNumberId());
                            privateIntent.putExtra("contactID", blockedNumberVO.getContact_id());
                            privateIntent.putExtra("name", blockedNumberVO.getSenderName());
                            privateIntent.putExtra("numberType", blockedNumberVO.getNumberType());
                            context.sendBroadcast(privateIntent);

                            startUnreadCountService(context);


                            // A private number without a pincode gets no notification, only the
                            // log entry, broadcast and unread-count refresh.
                            if (blockedNumberVO.getPincode() != null && !blockedNumberVO.getPincode().equalsIgnoreCase("")) {
                                notificationForPrivateNumbers(context, blockedNumberVO.getPincode());
                            }

                            // Aborting and returning here keeps private messages out of the SMS
                            // inbox and skips the normal delivery block entirely.
                            this.abortBroadcast();
                            return;
                        } else {                                                               //means number is blocked
                            // A thread id of -1 is sent as an empty "thread_id" extra so receivers
                            // of the broadcast get no usable thread.
                            thread_id = String.valueOf(ThreadsLib.getOrCreateThreadId(context, senderNum));
                            i = new Intent("SMS_UPDATE_ON_INCOMING_SMS_BLOCK");
                            i.setPackage(context.getPackageName());
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("number", senderNum);
                            if (Integer.valueOf(thread_id) == -1) {
                                i.putExtra("thread_id", "");
                            } else {
                                i.putExtra("thread_id", thread_id);
                            }
                            i.putExtra("time", String.valueOf(timeSecond));
                            i.putExtra("sms", message);
                            i.putExtra("sms_id", "");
                            i.putExtra("contactId", "");
                            i.putExtra("type", "1");
                            i.putExtra("read", "0");
                            i.putExtra("timeAsIdForResponce", String.valueOf(timeSecond));
                            context.sendBroadcast(i);

                            // From KitKat the notification, inbox write and abort happen only for
                            // the default SMS app; before KitKat they always happen. Either way
                            // the return below skips normal delivery.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                String myPackageName = context.getPackageName();
                                if (myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(context))) {
                                    notificationForBlockedNumber(context, blockedNumberVO.getNumberType(), senderNum, blockedNumberVO.getNumberId());
                                    ContentValues values;
                                    values = new ContentValues();
                                    values.put("address", senderNum);
                                    values.put("date", timeSecond);
                                    values.put("read", 0);
                                    values.put("type", 1);
                                    values.put("body", message);
                                    // type 1 with read 0 stores the row as an unread received
                                    // message in the inbox table.
                                    context.getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);

                                    startUnreadCountService(context);

                                    this.abortBroadcast();
                                }
                            } else {
                                notificationForBlockedNumber(context, blockedNumberVO.getNumberType(), senderNum, blockedNumberVO.getNumberId());
                                ContentValues values;
                                values = new ContentValues();
                                values.put("address", senderNum);
                                values.put("date", timeSecond);
                                values.put("read", 0);
                                values.put("type", 1);
                                values.put("body", message);
                                context.getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);

                                startUnreadCountService(context);

                                this.abortBroadcast();
                            }
                            return;
                        }
                    } else {
                        // Reached for any sender not matched by the lookup; only the
                        // unknown-sender preference can still block it.
                        if (!statusContact.equals("blocked")) {  // number is neither blocked nor private
                            //Check if block unknown SMS is on
                            boolean contactFlag = getPrefs.getBoolean("prefsBlockSMSFromUnknown", false);
                            if (contactFlag) {
                                Common.fetchContactIdFromPhoneNumber(context, senderNum);

                                // An empty contact name is the test for an unknown sender; a
                                // sender with any matching contact name skips this block.
                                String con = Common.getContactName(context, senderNum);
                                Log.d("id", con);
                                if (con.equals("")) {

                                    // not blocked and not a known contact, so add it to the blocked numbers

                                    PeopleSettingModel.AddSetting(String.valueOf(ThreadsLib.getOrCreateThreadId(context, senderNum)), context);
                                    // Adding the setting first and then reading it back for the
                                    // same thread supplies the color index and background stored
                                    // with the new blocked number.
                                    PeopleSettingVo peopleSettingVo = PeopleSettingModel.getThreadSettings(String.valueOf(ThreadsLib.getOrCreateThreadId(context, senderNum)));

                                    // An empty id means no blocked-number record was created; the
                                    // message then keeps flagMessageSaveToInbox true and is
                                    // delivered normally below.
                                    String number_id = nm.AddNumberForUnknownContacts(senderNum, "", "", ApplicationState.BLOCKED_NUMBERS, "", peopleSettingVo.getColorIndex(), peopleSettingVo.getBackground());
                                    if (!number_id.equalsIgnoreCase("")) {
                                        lm.AddLog(number_id, message, inboxTime, "1", "sms", "0");
                                        // Clearing this flag is what keeps the auto-blocked
                                        // message out of the normal delivery block and its
                                        // notification and popup.
                                        flagMessageSaveToInbox = false;

                                        // On KitKat and later the blocker notification is posted
                                        // before the default-app check, but only the default SMS
                                        // app writes the inbox row and aborts the broadcast.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            notificationForBlockedNumber(context, ApplicationState.BLOCKED_NUMBERS, senderNum, number_id);
                                            String myPackageName = context.getPackageName();
                                            if (myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(context))) {
                                                // This app is the default SMS app, so write the message to the DB itself
                                                ContentValues values;
                                                values = new ContentValues();
                                                values.put("address", senderNum);
                                                values.put("date", timeSecond);
                                                values.put("read", 0);
                                                values.put("type", 1);
                                                values.put("body", message);
                                                context.getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);

                                                startUnreadCountService(context);

                                                this.abortBroadcast();

                                            }
                                        } else {
                                            notificationForBlockedNumber(context, ApplicationState.BLOCKED_NUMBERS, senderNum, number_id);
                                            ContentValues values;
                                            values = new ContentValues();
                                            values.put("address", senderNum);
                                            values.put("date", timeSecond);
                                            values.put("read", 0);
                                            values.put("type", 1);
                                            values.put("body", message);
                                            context.getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);

                                            startUnreadCountService(context);

                                            this.abortBroadcast();
                                        }

                                        // Unlike the stored-blocked path there is no return here,
                                        // so after the block broadcast and toast control continues
                                        // to the final unread-count start.
                                        thread_id = String.valueOf(ThreadsLib.getOrCreateThreadId(context, senderNum));

                                        i = new Intent("SMS_UPDATE_ON_INCOMING_SMS_BLOCK");
                                        i.setPackage(context.getPackageName());
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.putExtra("number", senderNum);
                                        if (Integer.valueOf(thread_id) == -1) {
                                            i.putExtra("thread_id", "");
                                        } else {
                                            i.putExtra("thread_id", thread_id);
                                        }
                                        i.putExtra("time", String.valueOf(timeSecond));
                                        i.putExtra("sms", message);
                                        i.putExtra("sms_id", "");
                                        i.putExtra("contactId", "");
                                        i.putExtra("type", "1");
                                        i.putExtra("read", "0");
                                        i.putExtra("timeAsIdForResponce", String.valueOf(timeSecond));
                                        context.sendBroadcast(i);
                                        Toast.makeText(context, senderNum + "'s message is blocked", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Normal delivery: runs for non-blocked senders, for senders when blocking was not
            // checked, and when auto-blocking failed to create a record.
            if (flagMessageSaveToInbox) {

                // The thread is looked up or created from the sender number; -1 leaves the
                // broadcast thread empty and suppresses the notification and popup further down.
                thread_id = String.valueOf(ThreadsLib.getOrCreateThreadId(context, senderNum));
                i = new Intent("SMS_UPDATE_ON_INCOMING_SMS");
                i.setPackage(context.getPackageName());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("number", senderNum);
                if (Integer.valueOf(thread_id) == -1) {
                    i.putExtra("thread_id", "");
                } else {
                    i.putExtra("thread_id", thread_id);
                }
                i.putExtra("time", String.valueOf(timeSecond));
                i.putExtra("sms", message);
                i.putExtra("sms_id", "");
                i.putExtra("contactId", "");
                i.putExtra("type", "1");
                i.putExtra("read", "0");
                i.putExtra("timeAsIdForResponce", String.valueOf(timeSecond));
                context.sendBroadcast(i);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    // Only store the message when this app is the default SMS app
                    String myPackageName = context.getPackageName();
                    // Only the default SMS app writes the row, notifies and shows the popup from
                    // KitKat on; otherwise only the broadcast and the final unread-count start
                    // happen.
                    if (myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(context))) {
                        // The default SMS app has to write the message to the DB itself
                        ContentValues values;
                        values = new ContentValues();
                        values.put("address", senderNum);
                        values.put("date", timeSecond);
                        values.put("read", 0);
                        values.put("type", 1);
                        values.put("body", message);
                        context.getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);


                        // The thread id doubles as notification id and PendingIntent request code,
                        // so notification and popup are only produced for a real thread.
                        if (Integer.valueOf(thread_id) != -1) {

                            notificationForIncomingSMSwithThreads(context, senderNum, String.valueOf(timeSecond), message, thread_id);
                            showPopupQuickReply(context, senderNum, String.valueOf(timeSecond), message, thread_id);
                        }

                        startUnreadCountService(context);

                        this.abortBroadcast();
                    }

                } else {
                    // Pre-kitkat, so write it manually
                    ContentValues values;
                    values = new ContentValues();
                    values.put("address", senderNum);
                    values.put("date", timeSecond);
                    values.put("read", 0);
                    values.put("type", 1);
                    values.put("body", message);
                    context.getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);

                    if (Integer.valueOf(thread_id) != -1) {
                        notificationForIncomingSMSwithThreads(context, senderNum, String.valueOf(timeSecond), message, thread_id);
                        showPopupQuickReply(context, senderNum, String.valueOf(timeSecond), message, thread_id);
                    }

                    startUnreadCountService(context);

                    this.abortBroadcast();
                }
            }

            // Every path that did not return early reaches this, so the unread count service may
            // be started twice for one message; each start sends it a plain intent with no extras.
            startUnreadCountService(context);

        }
    }

    /**
     * Starts UnreadCountService with an explicit intent and no extras; callers use it after every
     * change that affects unread messages.
     */
    private void startUnreadCountService(Context context) {
        Intent intent = new Intent(context, UnreadCountService.class);
        context.startService(intent);
    }

    /**
     * Runs only when the pin box setting for this pincode reads "true" ignoring case. The running
     * count in "prefsPinboxNotificationCount" grows by one per notification and is never reset
     * here, so the title shows the total since it was last cleared elsewhere.
     */
    public void notificationForPrivateNumbers(Context context, String pincode) {
        if (PinboxSettingModel.getNotificationShow(pincode).equalsIgnoreCase("true")) {
            int count = getPrefs.getInt("prefsPinboxNotificationCount", 0);
            count++;
            String serviceName = Context.NOTIFICATION_SERVICE;
            mNotificationManager = (NotificationManager) context.getSystemService(serviceName);

            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // MainActivity receives "key" "3" and a "pincode" marker of "fromNotification" when
            // the notification is tapped.
            mainIntent.putExtra("key", "3");
            mainIntent.putExtra("pincode", "fromNotification");
            // notificationForBlockedNumber uses its own request code with MainActivity.
            // Extras do not distinguish PendingIntents, so changing either request code changes
            // which notifications share one.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 2, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder build = new NotificationCompat.Builder(context);
            Resources res = context.getResources();

            build.setAutoCancel(true);

            build.setSmallIcon(R.drawable.notify_private_inbox);
            build.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.notify_private_inbox));
            build.setContentText(context.getString(R.string.incomming_sms_receiver_tap_to_see));
            // Singular title for exactly one message, plural otherwise; a count of 3 gives "3"
            // followed by the plural string.
            if (count == 1) {
                build.setContentTitle(count + context.getString(R.string.incomming_sms_receiver_private_msg));
            } else {
                build.setContentTitle(count + context.getString(R.string.incomming_sms_receiver_private_msgs));
            }
            build.setTicker(context.getString(R.string.incomming_sms_receiver_ticker));
            build.setContentIntent(contentIntent);
            // Sound is added only when the pin box ringtone setting reads "true".
            if (PinboxSettingModel.getNotificationRingtone(pincode).equalsIgnoreCase("true")) {
                build.setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
            }
            Notification notification = build.build();
            // Lights blink on for 1000 ms and off for 1000 ms in addition to the default light.
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.ledOnMS = 1000;
            notification.ledOffMS = 1000;
            // The fixed id 11 makes each private message replace the previous private
            // notification, with the updated count in its title.
            mNotificationManager.notify(11, notification);

            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putInt("prefsPinboxNotificationCount", count);
            // The incremented count is saved only after the notification has been posted.
            edit.apply();
        }
    }

    /**
     * Skipped entirely when the conversation's "notificationFlag" preference is false. The count
     * is incremented before the "prefsSMSBlockerNotification" check but saved only inside it, so
     * with that preference off the stored count stays unchanged.
     */
    public void notificationForBlockedNumber(Context context, String number_type, String number, String number_id) {
        String thread_id = String.valueOf(ThreadsLib.getOrCreateThreadId(context, number));


        // Per-conversation mute switch keyed by thread id, e.g. "notificationFlag42" for thread
        // 42; missing keys count as enabled.
        if (getPrefs.getBoolean("notificationFlag" + thread_id, true)) {
            int count = getPrefs.getInt("prefsBlockerNotificationCount", 0);
            count++;
            if (getPrefs.getBoolean("prefsSMSBlockerNotification", true)) {
                String serviceName = Context.NOTIFICATION_SERVICE;
                mNotificationManager = (NotificationManager) context.getSystemService(serviceName);

                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.putExtra("key", "2");
                // The extras give MainActivity the sender, thread and blocked number id, with
                // "flagUnblockMenu" true and "flagComposeMessages" false.
                mainIntent.putExtra("name", Common.getContactName(context, number));
                mainIntent.putExtra("number", number);
                mainIntent.putExtra("contactID", contactID);
                mainIntent.putExtra("thread_id", thread_id);
                mainIntent.putExtra("flagComposeMessages", false);
                mainIntent.putExtra("flagUnblockMenu", true);
                mainIntent.putExtra("number_id", number_id);
                // FLAG_CANCEL_CURRENT cancels any matching pending intent and creates a new one,
                // so the tap target carries this message's extras and the earlier one stops
                // working.
                PendingIntent contentIntent = PendingIntent.getActivity(context, -1, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                Intent settingsIntent = new Intent(context, BlockerSettings.class);

                // The settings action uses the thread id as request code, so each conversation
                // gets its own pending intent for BlockerSettings.
                PendingIntent contentIntent1 = PendingIntent.getActivity(context, Integer.valueOf(thread_id), settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder build = new NotificationCompat.Builder(context);
                Resources res = context.getResources();

                build.setAutoCancel(true);

                build.setSmallIcon(R.drawable.notify_bar);
                build.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.notify_bar));
                build.setContentText(context.getString(R.string.incomming_sms_receiver_tap_to_see));
                build.setContentTitle(count + context.getString(R.string.incomming_sms_receiver_sms_blocker));
                build.setTicker(context.getString(R.string.incomming_sms_receiver_sms_blocked));
                build.setContentIntent(contentIntent);

                // The action button that opens BlockerSettings is added only from Jelly Bean on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    build.addAction(R.drawable.ic_action_reply_quickly, context.getString(R.string.incomming_sms_receiver_trun_off_notification), contentIntent1);
                }


                // Unlike the other notifications, sound here defaults to off.
                if (getPrefs.getBoolean("prefsSmsBlockerRingtune", false)) {
                    build.setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
                }
                Notification notification = build.build();
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.ledOnMS = 1000;
                notification.ledOffMS = 1000;
                // Fixed id 1, so each blocked message replaces the previous blocker notification
                // and only its count grows.
                mNotificationManager.notify(1, notification);
                SharedPreferences.Editor edit = getPrefs.edit();
                edit.putInt("prefsBlockerNotificationCount", count);
                // commit writes synchronously, unlike the apply used for the pin box count.
                edit.commit();
            }
        }
    }

    /**
     * Gates in order: an active call when "prefsGeneralHidePopupDuringCall" is on, the same thread
     * already open in ComposeThreadsActivity, "prefsShowQuickPopup", then the per-thread
     * notification flag. When QuickPopupActivity's static adapter, fragment manager and pager are
     * set and fragments exist, the open popup is updated in place; otherwise the activity is
     * started.
     */
    public void showPopupQuickReply(Context context, String number, String time, String sms, String thread_id) {

        boolean callFlag = true;

        // check, is popup is off during call?
        if (getPrefs.getBoolean("prefsGeneralHidePopupDuringCall", true)) {
            if (Common.isCallActive(context)) {
                callFlag = false;
            }
        }

        // if call is not active, show popup
        if (callFlag) {

            boolean flagShowPopup = true;
            // A null static thread id means no conversation is open, so the popup is allowed.
            if (ComposeThreadsActivity.thread_id == null) {
                flagShowPopup = true;
            } else if (ComposeThreadsActivity.thread_id.equalsIgnoreCase(thread_id)) {
                flagShowPopup = false;
            }


            //if the thread is not already open in ComposeThreadsActivity
            if (flagShowPopup) {
                if (getPrefs.getBoolean("prefsShowQuickPopup", true)) {
                    if (getPrefs.getBoolean("notificationFlag" + thread_id, true)) {
                        // Non-null static adapter, fragment manager and pager plus a non-empty
                        // fragment list are taken as proof that the popup is already on screen.
                        if (ApplicationState.listFragments != null && ApplicationState.listFragments.size() > 0 && QuickPopupActivity.customAdapter != null && QuickPopupActivity.fm != null && QuickPopupActivity.pager != null) {
                            // threadListFragments holds one thread id per pager page in the same
                            // order as the fragments, so the current pager index selects the
                            // thread being shown.
                            String oldThread = ApplicationState.threadListFragments.get(QuickPopupActivity.getCurrentIndex());
                            if (oldThread.equalsIgnoreCase(thread_id)) {
                                // indexOf returns the first page for the thread, which matches the
                                // adapter position only while both lists are kept in step.
                                int position = ApplicationState.threadListFragments.indexOf(thread_id);
                                QuickPopupFragment popupFragment = QuickPopupActivity.customAdapter.getItem(position);
                                if (popupFragment != null) {
                                    popupFragment.customAdapter.notifyDataSetChanged();
                                }
                                QuickPopupActivity.pager.setCurrentItem(position, true);
                            } else if (ApplicationState.threadListFragments.contains(thread_id)) {
                                int position = ApplicationState.threadListFragments.indexOf(thread_id);
                                QuickPopupFragment popupFragment = QuickPopupActivity.customAdapter.getItem(position);
                                popupFragment.customAdapter.notifyDataSetChanged();
                                QuickPopupActivity.pager.setCurrentItem(position, true);
                            } else {
                                // New thread: a fragment is built with contact name, number,
                                // thread and contact id, appended to the adapter and thread list
                                // together so positions stay aligned, and the pager moves to it.
                                if (ApplicationState.listFragments != null && ApplicationState.listFragments.size() > 0 && QuickPopupActivity.customAdapter != null && QuickPopupActivity.fm != null && QuickPopupActivity.pager != null) {
                                    QuickPopupFragment fragment = QuickPopupFragment.newInstance(Common.getContactName(context, number), number, thread_id, Common.fetchContactIdFromPhoneNumber(context, number));
                                    ApplicationState.threadListFragments.add(thread_id);
                                    QuickPopupActivity.customAdapter.addFragment(fragment);
                                    QuickPopupActivity.setTitle();
                                    int position = ApplicationState.threadListFragments.indexOf(thread_id);
                                    QuickPopupActivity.pager.setCurrentItem(position);
                                } else {
                                    QuickPopupFragment fragment = QuickPopupFragment.newInstance(Common.getContactName(context, number), number, thread_id, Common.fetchContactIdFromPhoneNumber(context, number));
                                    ApplicationState.listFragments.add(0, fragment);
                                    ApplicationState.threadListFragments.add(0, thread_id);
                                    QuickPopupActivity.customAdapter = new QuickReplyPagerAdapter(context, QuickPopupActivity.fm, ApplicationState.listFragments);
                                    QuickPopupActivity.pager.setAdapter(QuickPopupActivity.customAdapter);
                                    QuickPopupActivity.customAdapter.notifyDataSetChanged();
                                    QuickPopupActivity.setTitle();
                                }
                            }
                        } else {
                            // No popup is live, so QuickPopupActivity is started with the sender
                            // details; FLAG_ACTIVITY_NEW_TASK is needed to start an activity from
                            // a receiver context.
                            Intent i = new Intent(context, QuickPopupActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("name", Common.getContactName(context, number));
                            i.putExtra("number", number);
                            i.putExtra("thread_id", thread_id);
                            i.putExtra("contactID", Common.fetchContactIdFromPhoneNumber(context, number));
                            context.startActivity(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts or refreshes one notification per conversation unless that thread is muted or
     * "prefsGeneralNotification" is off. It also stores the contact name and id in the name and
     * contactID fields. The return value is 0 in every case.
     */
    public int notificationForIncomingSMSwithThreads(Context context, String number, String time, String sms, String thread_id) {

        if (getPrefs.getBoolean("notificationFlag" + thread_id, true)) {
            name = Common.getContactName(context, number);
            contactID = Common.fetchContactIdFromPhoneNumber(context, number);

            // check if "show notification on status bar" is ON
            boolean notify = getPrefs.getBoolean("prefsGeneralNotification", true);

            if (notify) {

                String serviceName = Context.NOTIFICATION_SERVICE;
                mNotificationManager = (NotificationManager) context.getSystemService(serviceName);

                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.putExtra("key", "0");
                mainIntent.putExtra("name", name);
                mainIntent.putExtra("number", number);
                mainIntent.putExtra("contactID", contactID);
                mainIntent.putExtra("thread_id", thread_id);
                mainIntent.putExtra("flagComposeMessages", false);
                // Thread id is the request code, so thread "42" gets request code 42 for both
                // pending intents, and FLAG_UPDATE_CURRENT refreshes their extras for each new
                // message.
                PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.valueOf(thread_id), mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent replyIntent = new Intent(context, QuickReplyService.class);
                replyIntent.putExtra("name", name);
                replyIntent.putExtra("number", number);
                replyIntent.putExtra("thread_id", thread_id);
                replyIntent.putExtra("contactID", contactID);
                // The reply action starts QuickReplyService with the same sender details instead
                // of opening an activity.
                PendingIntent contentIntent1 = PendingIntent.getService(context, Integer.valueOf(thread_id), replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification.Builder build = new Notification.Builder(context);

                // use the contact photo if there is one, otherwise the app icon
                Resources res = context.getResources();
                Bitmap contactPic;
                boolean flagResize = false;
                // An empty contact id or a missing photo stream falls back to the app icon; only a
                // decoded contact photo is resized.
                if (contactID.equalsIgnoreCase("")) {
                    contactPic = BitmapFactory.decodeResource(res, R.drawable.main_icon_notify_small);
                } else {
                    InputStream photo_stream = Common.openPhoto(Long.valueOf(contactID), context);
                    if (photo_stream != null) {
                        contactPic = BitmapFactory.decodeStream(new BufferedInputStream(photo_stream));
                        flagResize = true;
                    } else {
                        contactPic = BitmapFactory.decodeResource(res, R.drawable.main_icon_notify_small);
                    }
                }

                if (flagResize) {
                    // The photo is scaled to the platform's large-icon dimensions without
                    // filtering, ignoring its aspect ratio.
                    int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
                    int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
                    contactPic = Bitmap.createScaledBitmap(contactPic, width, height, false);
                }


                build.setAutoCancel(true);

                build.setSmallIcon(R.drawable.main_icon_notify_small);
                build.setLargeIcon(contactPic);
                build.setContentText(sms);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    build.addAction(R.drawable.ic_action_reply_quickly, context.getString(R.string.incomming_sms_receiver_txt_replay), contentIntent1);
                }
                // Falls back to the raw number when no contact name was found.
                if (name.equalsIgnoreCase("")) {
                    build.setContentTitle(number);
                } else {
                    build.setContentTitle(name);
                }
                build.setTicker(sms);
                build.setContentIntent(contentIntent);

                // Sound defaults to on when the ringtone preference is unset.
                boolean tune = getPrefs.getBoolean("prefsGeneralRingtune", true);
                if (tune) {
                    build.setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
                }
                // BigTextStyle shows the full message body when the notification is expanded,
                // while the ticker and content text carry the same body.
                Notification notification = new Notification.BigTextStyle(build).bigText(sms).build();
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.ledOnMS = 1000;
                notification.ledOffMS = 1000;
                // Using the thread id as notification id makes each new message replace the
                // previous notification for that conversation while other conversations keep their
                // own.
                mNotificationManager.notify(Integer.valueOf(thread_id), notification);
            }
        }
        return 0;
    }
}
