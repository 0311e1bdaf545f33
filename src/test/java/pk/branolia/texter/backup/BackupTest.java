/*
 * UI-driven tests of the backup tab, its settings screen and the auto-backup service. setUp
 * installs the DeviceStore fake, grants every permission the manifest requests, mounts external
 * storage, makes another package the default SMS app and runs async tasks inline before it seeds
 * the messages. Backups are XML files in the TEXTER folder on external storage, with an sms.xsl
 * stylesheet beside them. openTab, askForBackup, makeBackup and option reproduce the taps a person
 * makes, and each later helper expects openTab to have set `main`. The auto-backup test uses a
 * loopback MailerServer and the WatchedAutoBackupService subclass to prove the backup is read off
 * the main thread.
 */
package pk.branolia.texter.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import loopback.MailerServer;
import pk.branolia.texter.activity.AddBackupActivity;
import pk.branolia.texter.activity.BackupRestoreActivity;
import pk.branolia.texter.activity.BackupViewActivity;
import pk.branolia.texter.activity.MainActivity;
import pk.branolia.texter.devicestore.DeviceStore;
import pk.branolia.texter.library.ImportBackupDialog;
import pk.branolia.texter.services.AutoBackupService;
import pk.branolia.texter.settings.BackupSettings;
import pk.branolia.texter.vo.BackupVo;
import pk.branolia.texter.vo.InboxVo;
import pk.renredor.texter.sms.ps.R;

/**
 * The backup tab's jobs, started as a person would from the main screen's Backup entry, with three
 * messages in two conversations on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Set by openTab. Every helper that reads the list or taps a button uses this activity.
     */
    private Application app;
    private MainActivity main;
    private File folder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceStore.register();
        // GET_PERMISSIONS fills requestedPermissions from the manifest. Granting all of them keeps
        // every screen past its permission checks.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Another app is the default SMS app here. The restore test makes this app the default
        // before it restores.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        folder = new File(Environment.getExternalStorageDirectory(), "TEXTER");
        // The two +111 messages form one conversation and the +222 message another, which is where
        // the later counts of 3 messages and 2 conversations come from.
        DeviceStore.putSms("+111", "hello", 1700000100000L, 1, true);
        DeviceStore.putSms("+111", "reply", 1700000200000L, 2, true);
        DeviceStore.putSms("+222", "other", 1700000300000L, 1, false);
    }

    /**
     * Idling after the build and again after the section change lets posted loading finish.
     * Clearing the started activities makes getNextStartedActivity later return only intents that
     * the test's own taps start.
     */
    private void openTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.setSection(main.getSectionByTitle(main.getString(R.string.main_activity_drawer_backup_label)));
        idle();
        shadowOf(main).clearNextStartedActivities();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The auto backup service, noting the thread that first reads the messages. */
    public static class WatchedAutoBackupService extends AutoBackupService {
        /**
         * Released the first time getContentResolver is called. `reader` keeps the thread that
         * made that call.
         */
        final CountDownLatch read = new CountDownLatch(1);
        Thread reader;

        @Override
        public ContentResolver getContentResolver() {
            // Only the first call is recorded, and every call still returns the real resolver.
            if (reader == null) {
                reader = Thread.currentThread();
                read.countDown();
            }
            return super.getContentResolver();
        }
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.listBackup);
    }

    /** Taps the add button and answers the name dialog; gives the screen that was started, or null. */
    private Intent askForBackup(String name) {
        main.findViewById(R.id.fab_activity_action_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dailog_apn_et)).setText(name);
        dialog.findViewById(R.id.dialogApnButtonOK).performClick();
        // Null when the dialog refused the name, because then no screen was started.
        return shadowOf(main).getNextStartedActivity();
    }

    private void makeBackup(String name) {
        Robolectric.buildActivity(AddBackupActivity.class, askForBackup(name)).setup();
        idle();
    }

    /** Taps a backup in the list and then one of its options (rView, rRestore, rSend, rArchive). */
    private void option(int position, int optionId) {
        // populateItems makes the ListView create its row views, which performItemClick needs
        // before it can tap a position.
        shadowOf(list()).populateItems();
        shadowOf(list()).performItemClick(position);
        ShadowDialog.getLatestDialog().findViewById(optionId).performClick();
    }

    @Test
    public void makeABackupUnderANameAndSeeItListedWithItsCount() throws Exception {
        openTab();
        makeBackup("mine");

        assertEquals(1, list().getAdapter().getCount());
        BackupVo backup = (BackupVo) list().getAdapter().getItem(0);
        assertEquals("mine.xml", backup.getBackupName());
        // The counts are strings and match the seeded data: three messages in two conversations.
        assertEquals("3", backup.getMessageCount());
        assertEquals("2", backup.getConversationCount());
        // Making a backup also writes the stylesheet beside it, which the share test sends along.
        assertTrue(new File(folder, "sms.xsl").isFile());
        String xml = new String(Files.readAllBytes(new File(folder, "mine.xml").toPath()), "UTF-8");
        assertTrue(xml.contains("<from_number><![CDATA[+222]]></from_number>"));
        String last = ((TextView) main.findViewById(R.id.tBackupDate)).getText().toString();
        // The last-backup label must start with its resource prefix and must no longer end with
        // the empty-state text.
        assertTrue(last, last.startsWith(main.getString(R.string.backup_txt_last_backup)) && !last.endsWith("no backup yet"));
    }

    @Test
    public void emptyInvalidOrTakenNamesAreRefused() {
        openTab();
        // An empty name and one with a space and '!' both start nothing. The invalid-name toast is
        // checked after the second.
        assertNull(askForBackup(""));
        assertNull(askForBackup("my backup!"));
        assertEquals(main.getString(R.string.backup_toast_invalid), ShadowToast.getTextOfLatestToast());

        makeBackup("mine");
        // A taken name gets past the dialog and starts AddBackupActivity, which finishes at once
        // with the same-name toast and leaves the list at one entry.
        AddBackupActivity again = Robolectric.buildActivity(AddBackupActivity.class, askForBackup("mine")).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(main.getString(R.string.backup_dailog_import_error_already_same_name_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list().getAdapter().getCount());
    }

    @Test
    public void viewABackupsConversationsThenOneConversationsMessages() {
        openTab();
        makeBackup("mine");
        option(0, R.id.rView);
        BackupViewActivity view = Robolectric.buildActivity(BackupViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();

        ListView messages = (ListView) view.findViewById(R.id.listBackupView);
        // The backup view opens on the two conversations. The +222 one, whose message has the
        // latest timestamp, comes first.
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("+222", ((InboxVo) messages.getAdapter().getItem(0)).getMessageNumber());
        shadowOf(messages).populateItems();
        // Tapping position 1, the +111 conversation, refills the same ListView with its two
        // messages in timestamp order, hello before reply.
        shadowOf(messages).performItemClick(1);
        shadowOf(messages).populateItems();
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("hello", ((InboxVo) messages.getAdapter().getItem(0)).getMessageContent());
        assertEquals("reply", ((InboxVo) messages.getAdapter().getItem(1)).getMessageContent());

        // Back from the message list returns to the two conversations instead of closing the
        // screen.
        view.onBackPressed();
        assertEquals(2, messages.getAdapter().getCount());
        assertFalse(view.isFinishing());
    }

    @Test
    public void aDeletedMessageIsBackAfterARestore() throws Exception {
        openTab();
        makeBackup("mine");
        // Deletes both +111 messages, so only the +222 message is left on the phone.
        app.getContentResolver().delete(Uri.parse("content://sms"), "body IN (?, ?)", new String[]{"hello", "reply"});
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());

        option(0, R.id.rRestore);
        BackupRestoreActivity restore = Robolectric.buildActivity(BackupRestoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tOk).performClick();
        // idleFor advances the paused main looper's clock by three seconds, so delayed posts from
        // the restore run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The restored received message keeps type 1 and its +111 address.
        Cursor sms = app.getContentResolver().query(Uri.parse("content://sms"), null, "body = ? AND type = 1 AND address = ?", new String[]{"hello", "+111"}, null);
        assertEquals(1, sms.getCount());
        sms.close();
        sms = app.getContentResolver().query(Uri.parse("content://sms"), null, "body = ? AND type = 2", new String[]{"reply"}, null);
        assertEquals("a sent message comes back as sent", 1, sms.getCount());
        sms.close();
        sms = app.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null);
        // Three rows in all: the +222 message that was never deleted is not restored a second
        // time.
        assertEquals(3, sms.getCount());
        sms.close();
        assertTrue(restore.isFinishing());

        // a backup cut off part way restores nothing and leaves the messages as they are
        File file = new File(folder, "mine.xml");
        byte[] xml = Files.readAllBytes(file.toPath());
        // Keeps the first half of the bytes, with integer division, so the XML ends partway
        // through the document.
        Files.write(file.toPath(), Arrays.copyOf(xml, xml.length / 2));
        option(0, R.id.rRestore);
        restore = Robolectric.buildActivity(BackupRestoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        sms = app.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null);
        assertEquals(3, sms.getCount());
        sms.close();
        // A cut-off file leaves the count at 3 and shows the toast whose resource is named for a
        // deleted backup file.
        assertEquals(restore.getString(R.string.backup_restore_toast_backup_file_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheBackupAndItsStylesheet() throws Exception {
        openTab();
        makeBackup("mine");
        long size = new File(folder, "mine.xml").length();
        option(0, R.id.rSend);

        // Sharing starts a chooser, and the real ACTION_SEND_MULTIPLE intent rides in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        // The first stream is the backup file in place, at its original size. The second is the
        // non-empty stylesheet.
        assertEquals(new File(folder, "mine.xml").getPath(), files.get(0).getPath());
        assertEquals(size, new File(files.get(0).getPath()).length());
        assertTrue(new File(files.get(1).getPath()).length() > 0);
        assertTrue(files.get(1).getPath().endsWith("sms.xsl"));
    }

    @Test
    public void importABackupChosenThroughTheFilePicker() throws Exception {
        openTab();
        makeBackup("mine");
        // The chosen file sits in the cache directory, outside the backup folder. Importing must
        // copy it there under the same name.
        File picked = new File(app.getCacheDir(), "friend.xml");
        Files.copy(new File(folder, "mine.xml").toPath(), picked.toPath());

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.ImportBackup, 0);
        ImportBackupDialog importer = Robolectric.buildActivity(ImportBackupDialog.class, shadowOf(main).getNextStartedActivity()).setup().get();
        importer.findViewById(R.id.tOk).performClick();
        // Tapping OK starts a picker for a result. receiveResult hands back the file's URI as if
        // the user had picked it.
        Intent chooser = shadowOf(importer).getNextStartedActivityForResult().intent;
        shadowOf(importer).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();

        assertTrue(new File(folder, "friend.xml").isFile());
        assertEquals(2, list().getAdapter().getCount());
        assertEquals(main.getString(R.string.backup_toast_successfully_imported), ShadowToast.getTextOfLatestToast());
        assertTrue(importer.isFinishing());
    }

    @Test
    public void deleteABackup() {
        openTab();
        makeBackup("mine");
        option(0, R.id.rArchive);
        // The delete option asks for confirmation, and its OK removes both the file and the list
        // row.
        ShadowDialog.getLatestDialog().findViewById(R.id.tOk).performClick();
        idle();

        assertFalse(new File(folder, "mine.xml").exists());
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void dailyAutoBackupIsArmedMakesABackupAndMailsIt() throws Exception {
        MailerServer mailer = new MailerServer();
        try {
            // The mail endpoint goes into the default preferences before the settings screen
            // opens, so the service mails the local server.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefsMailerUrl", mailer.getUrl()).commit();
            BackupSettings settings = Robolectric.setupActivity(BackupSettings.class);
            // Turns auto backup on, takes the first interval in the list, sets the time to the
            // current hour and minute so the alarm is due now, then enters the address.
            settings.findViewById(R.id.rAutoBackup).performClick();
            settings.findViewById(R.id.rAutoBackupInterval).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Calendar now = Calendar.getInstance();
            settings.findViewById(R.id.rAutoBackupTime).performClick();
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settings.findViewById(R.id.rAutoBackupEmail).performClick();
            Dialog mail = ShadowDialog.getLatestDialog();
            ((EditText) mail.findViewById(R.id.dailog_apn_et)).setText("me@example.org");
            mail.findViewById(R.id.dialogApnButtonOK).performClick();

            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            // The settings must have armed exactly one alarm.
            assertEquals(1, alarms.getScheduledAlarms().size());
            // the alarm goes off now, at the chosen time of day
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            idle();
            Intent start;
            // Pops started services in order and skips each one that does not name
            // AutoBackupService.
            do {
                start = shadowOf(app).getNextStartedService();
            } while (start.getComponent() == null || !start.getComponent().getClassName().equals(AutoBackupService.class.getName()));
            // The watching subclass is started with the alarm's intent, so the first read of
            // messages records its thread.
            WatchedAutoBackupService service = Robolectric.buildService(WatchedAutoBackupService.class, start).create().startCommand(0, 1).get();
            // the backup is made off the main thread, which then gets its toast, list update and mail
            assertTrue(service.read.await(10, TimeUnit.SECONDS));
            // The reading thread must differ from the main looper's thread.
            assertTrue(service.reader != Looper.getMainLooper().getThread());
            // Waits up to ten seconds for the background backup, then idles so its toast, list
            // update and mail run.
            service.reader.join(10000);
            idle();

            openTab();
            assertEquals(1, list().getAdapter().getCount());
            String name = ((BackupVo) list().getAdapter().getItem(0)).getBackupName();
            // Automatic backups are named with the AutoBackup- prefix, and the listed file must
            // exist in the backup folder.
            assertTrue(name, name.startsWith("AutoBackup-") && new File(folder, name).isFile());
            JSONObject sent = mailer.getReceived().get(0).getJSONObject("emaildata");
            assertEquals("me@example.org", sent.getString("email"));
            // The mail's first attachment carries the new backup's name.
            assertEquals(name, sent.getJSONArray("attachments").getJSONObject(0).getString("name"));
            // the next run is a day later
            assertEquals(1, alarms.getScheduledAlarms().size());
            long next = alarms.getScheduledAlarms().get(0).getTriggerAtMs() - System.currentTimeMillis();
            // The rearmed alarm must be more than 23 hours and at most 24 hours away, since the
            // next run is the chosen time on the next day.
            assertTrue(next > AlarmManager.INTERVAL_DAY - AlarmManager.INTERVAL_HOUR && next <= AlarmManager.INTERVAL_DAY);
        } finally {
            mailer.stop();
        }
    }

    @Test
    public void aRejectedMailAddressIsOfferedAgainToCorrect() {
        BackupSettings settings = Robolectric.setupActivity(BackupSettings.class);
        settings.findViewById(R.id.rAutoBackupEmail).performClick();
        Dialog mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.dailog_apn_et)).setText("me@");
        // The address has nothing after '@', so the settings screen rejects it.
        mail.findViewById(R.id.dialogApnButtonOK).performClick();

        assertEquals(settings.getString(R.string.settings_backup_toast_valid_mail), ShadowToast.getTextOfLatestToast());
        Dialog again = ShadowDialog.getLatestDialog();
        // A fresh dialog is shown in place of the first, still holding the rejected text so it can
        // be corrected.
        assertTrue(again != mail && again.isShowing());
        assertEquals("me@", ((EditText) again.findViewById(R.id.dailog_apn_et)).getText().toString());
        // The default passed here is true, so false means the screen stored the email option as
        // off.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("prefsAutoBackupEmailEnabled", true));
    }

    @Test
    public void theUnpaidCapRefusesNewImportedAndAutomaticBackups() throws Exception {
        openTab();
        makeBackup("mine");
        // Copies 2 to 5 bring the folder to five backups. Reopening the tab makes the list load
        // them.
        for (int i = 2; i <= 5; i++) {
            Files.copy(new File(folder, "mine.xml").toPath(), new File(folder, "copy" + i + ".xml").toPath());
        }
        openTab();
        assertEquals(5, list().getAdapter().getCount());
        // Remembered so a dialog opened by the add button would show up as a different object.
        Dialog before = ShadowDialog.getLatestDialog();

        main.findViewById(R.id.fab_activity_action_button).performClick();
        assertEquals(main.getString(R.string.backup_toast_msg_allowed_limit), ShadowToast.getTextOfLatestToast());
        assertTrue(before == ShadowDialog.getLatestDialog());
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.ImportBackup, 0);
        // With five backups, Import starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The auto-backup service is run directly. Five XML files must still be all there is
        // afterwards.
        Robolectric.buildService(AutoBackupService.class).create().startCommand(0, 1);
        List<File> files = new ArrayList<File>();
        for (File f : folder.listFiles()) {
            if (f.getName().endsWith(".xml")) {
                files.add(f);
            }
        }
        assertEquals(5, files.size());
    }
}
