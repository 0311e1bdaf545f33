package pk.branolia.texter.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import loopback.MmscServer;
import pk.branolia.texter.activity.AudioPlayerActivity;
import pk.branolia.texter.activity.ComposeThreadsActivity;
import pk.branolia.texter.activity.ImageViewActivity;
import pk.branolia.texter.activity.MainActivity;
import pk.branolia.texter.activity.ViedoPlayerActivity;
import pk.branolia.texter.devicestore.DeviceStore;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThreadsLib;
import pk.branolia.texter.services.SendMMSService;
import pk.com.android.mms.transaction.TransactionService;
import pk.renredor.texter.sms.ps.R;

/**
 * MMS on the thread screen: an image sent to the loopback MMSC, an image part shown full screen, audio and video
 * parts played.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MmsTest {

    private Application app;
    private MmscServer mmsc;
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceStore.register();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mmsc = new MmscServer();
        // The user's APN settings: the carrier's MMSC (here the loopback one) and its port; no proxy.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("prefsAPNSettingsMMSC", mmsc.getUrl()).putString("prefsAPNSettingsPort", "80").commit();
        // Drawing and compressing a real bitmap relies on the native graphics mode set on the
        // class.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // These bytes serve both as the attachment and as the sequence searched for in the sent
        // PDU.
        png = bytes.toByteArray();
    }

    @After
    public void tearDown() {
        mmsc.stop();
    }

    /**
     * Ten rounds of 100 ms on the paused looper, about one simulated second. Each round also
     * sleeps 20 ms of real time so background threads can post back.
     */
    private static void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private ComposeThreadsActivity openThread(String threadId) throws Exception {
        // Opens the thread screen for 5550001 on the given thread id.
        Intent intent = new Intent(app, ComposeThreadsActivity.class).putExtra("name", "5550001")
                .putExtra("number", "5550001").putExtra("thread_id", threadId).putExtra("flagComposeMessages", false);
        ComposeThreadsActivity activity = Robolectric.buildActivity(ComposeThreadsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Plain byte-substring search. The labelled continue moves to the next start offset at the
     * first mismatch. An empty `part` matches at offset 0, and a `part` longer than `data` never
     * enters the loop, so the method returns false.
     */
    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    // Attaches the picture on the thread screen, sends it with a text and runs SendMMSService.
    private String sendImage() throws Exception {
        File image = new File(app.getFilesDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(image);
        out.write(png);
        out.close();
        // Maps the .png extension to image/png, so the attachment's type can be looked up from its
        // file name.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        String thread = String.valueOf(ThreadsLib.getOrCreateThreadId(app, "5550001"));
        ComposeThreadsActivity activity = openThread(thread);

        // The attachment button opens a list. Its first item starts a picker for a result, and the
        // file URI is returned to the picker as the chosen item.
        activity.findViewById(R.id.iAttachment).performClick();
        AlertDialog attach = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(attach).clickOnItem(0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The message field is a static field of the activity class, set here directly.
        ComposeThreadsActivity.eWriteSMStoSend.setText("Look at this");
        activity.findViewById(R.id.iSendMessage).performClick();

        // Sending must start SendMMSService. Robolectric only records the intent, so the test
        // builds and runs the service itself.
        Intent send = shadowOf(app).getNextStartedService();
        assertEquals(SendMMSService.class.getName(), send.getComponent().getClassName());
        Robolectric.buildService(SendMMSService.class, send).create().startCommand(0, 1);
        return thread;
    }

    /**
     * Reads msg_box of the first MMS row in the thread. The assertion fails if the thread has no
     * MMS row.
     */
    private int msgBox(String thread) {
        Cursor c = app.getContentResolver().query(Uri.parse("content://mms"), null, "thread_id = ?", new String[]{thread}, null);
        assertTrue(c.moveToFirst());
        int box = c.getInt(c.getColumnIndex("msg_box"));
        c.close();
        return box;
    }

    // The PDU goes out once the phone grants the MMS network.
    private void grantMmsNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // Polls up to 100 times at 50 ms, about five seconds, for a registered network callback.
        // It then reports an available network with id 1 to the first callback.
        for (int i = 0; i < 100 && shadowOf(cm).getNetworkCallbacks().isEmpty(); i++) {
            Thread.sleep(50);
        }
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(1));
    }

    @Test
    public void anImageMmsReachesTheMmscAndIsMarkedSent() throws Exception {
        String thread = sendImage();
        grantMmsNetwork();

        List<byte[]> received = mmsc.getReceived();
        assertEquals(1, received.size());
        byte[] pdu = received.get(0);
        // The PDU's first two bytes must match fixed header values.
        assertEquals((byte) 0x8C, pdu[0]);
        assertEquals((byte) 0x80, pdu[1]);
        // The recipient, the text and the raw PNG bytes must all appear inside the PDU.
        assertTrue(contains(pdu, "5550001/TYPE=PLMN".getBytes(StandardCharsets.US_ASCII)));
        assertTrue(contains(pdu, "Look at this".getBytes(StandardCharsets.US_ASCII)));
        assertTrue(contains(pdu, png));

        // After delivery the row must be in the sent box.
        assertEquals(2, msgBox(thread));
    }

    @Test
    public void aReceivedMmsIsDownloadedFromTheMmscAndShown() throws Exception {
        // Sending first gives the server the message that the notification below points to.
        sendImage();
        grantMmsNetwork();
        // The MMSC's notification of that message to this phone, from 5550002, not yet downloaded.
        String thread = String.valueOf(ThreadsLib.getOrCreateThreadId(app, "5550002"));
        ContentValues mms = new ContentValues();
        mms.put("thread_id", thread);
        mms.put("date", System.currentTimeMillis() / 1000);
        mms.put("msg_box", 1);
        // 130 is the type for a notification not yet downloaded. The test later waits for 132, the
        // type mmsWithPart uses for downloaded rows. Date and expiry are in seconds, with expiry
        // an hour ahead.
        mms.put("m_type", 130);
        mms.put("exp", System.currentTimeMillis() / 1000 + 3600);
        // The content location is the server's address for its first received message.
        mms.put("ct_l", mmsc.getLocation(0, "5550002"));
        Uri row = app.getContentResolver().insert(Uri.parse("content://mms"), mms);
        Robolectric.buildActivity(MainActivity.class).setup();
        messagesOf(thread).getChildAt(0).findViewById(R.id.tRetryDownload).performClick();
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // Retry must have started TransactionService last. It is built and run here because
        // started services are only recorded.
        Intent download = started.get(started.size() - 1);
        assertEquals(TransactionService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(TransactionService.class, download).create().startCommand(0, 1);
        // Polls up to about five seconds for the row's type to change to 132.
        for (int i = 0; i < 100 && msgType(row) != 132; i++) {
            Thread.sleep(50);
        }
        View shown = messagesOf(thread).getChildAt(0);
        assertEquals("Look at this", ((TextView) shown.findViewById(R.id.mmsTextxml)).getText().toString());
        // The downloaded message shows its text and one part in the grid.
        assertEquals(1, ((GridView) shown.findViewById(R.id.staggeredGridView1)).getAdapter().getCount());
    }

    private int msgType(Uri row) {
        Cursor c = app.getContentResolver().query(row, new String[]{"m_type"}, null, null, null);
        c.moveToFirst();
        int type = c.getInt(0);
        c.close();
        return type;
    }

    @Test
    public void withoutAnMmscPortTheMmsIsMarkedFailed() throws Exception {
        // Without a port the send must fail: the row ends in box 5 within about five seconds, and
        // the server gets nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("prefsAPNSettingsPort").commit();
        String thread = sendImage();
        for (int i = 0; i < 100 && msgBox(thread) != 5; i++) {
            Thread.sleep(50);
        }
        assertEquals(5, msgBox(thread));
        assertEquals(0, mmsc.getReceived().size());
    }

    // Stores a received MMS in the thread with one part of the given type and content.
    private Uri mmsWithPart(String thread, String type, byte[] data) throws Exception {
        ContentValues mms = new ContentValues();
        mms.put("thread_id", thread);
        mms.put("date", System.currentTimeMillis() / 1000);
        mms.put("msg_box", 1);
        mms.put("read", 1);
        // Stored as already downloaded and read, with a multipart content type.
        mms.put("m_type", 132);
        mms.put("ct_t", "application/vnd.wap.multipart.related");
        String id = app.getContentResolver().insert(Uri.parse("content://mms"), mms).getLastPathSegment();
        ContentValues address = new ContentValues();
        address.put("address", "5550001");
        // The address row links the message to 5550001, with type 137.
        address.put("type", 137);
        app.getContentResolver().insert(Uri.parse("content://mms/" + id + "/addr"), address);
        ContentValues part = new ContentValues();
        part.put("mid", id);
        part.put("ct", type);
        Uri partUri = app.getContentResolver().insert(Uri.parse("content://mms/" + id + "/part"), part);
        // The part row is inserted first; its content is then written through the URI the insert
        // returned.
        OutputStream os = app.getContentResolver().openOutputStream(partUri);
        os.write(data);
        os.close();
        return partUri;
    }

    private ListView messagesOf(String thread) throws Exception {
        ListView messages = (ListView) openThread(thread).findViewById(R.id.listMessage);
        // populateItems creates the row views, so callers can use getChildAt and findViewById on
        // them.
        shadowOf(messages).populateItems();
        return messages;
    }

    @Test
    public void anImagePartOpensFullScreen() throws Exception {
        String thread = String.valueOf(ThreadsLib.getOrCreateThreadId(app, "5550001"));
        mmsWithPart(thread, "image/png", png);

        GridView grid = (GridView) messagesOf(thread).getChildAt(0).findViewById(R.id.staggeredGridView1);
        shadowOf(grid).populateItems();
        // Tapping the first grid cell must start ImageViewActivity.
        grid.getChildAt(0).performClick();

        Intent full = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), full.getComponent().getClassName());
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, full).setup().get();
        ImageView picture = (ImageView) viewer.findViewById(R.id.imageView);
        assertNotNull(picture.getDrawable());
        // The width 4 matches the 4x4 bitmap, so the shown drawable is the stored image.
        assertEquals(4, picture.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void anAudioPartWithoutDurationStillShowsItsButtonAndTime() throws Exception {
        String thread = String.valueOf(ThreadsLib.getOrCreateThreadId(app, "5550001"));
        // Three bytes with no registered metadata give no duration, so the button must read 00:00.
        mmsWithPart(thread, "audio/amr", new byte[]{1, 2, 3});
        Cursor c = app.getContentResolver().query(Uri.parse("content://mms"), null, "thread_id = ?", new String[]{thread}, null);
        assertTrue(c.moveToFirst());
        // The date column holds seconds. Multiplying by 1000 gives the milliseconds string that
        // Common.checkDayString takes.
        String date = String.valueOf(c.getLong(c.getColumnIndex("date")) * 1000);
        c.close();

        View row = messagesOf(thread).getChildAt(0);
        assertEquals("00:00", ((Button) row.findViewById(R.id.mmsAudiopastingbtn)).getText().toString());
        assertEquals(Common.checkDayString(date, 0, app), ((TextView) row.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void audioAndVideoPartsPlay() throws Exception {
        String thread = String.valueOf(ThreadsLib.getOrCreateThreadId(app, "5550001"));
        Uri audio = mmsWithPart(thread, "audio/mpeg", new byte[]{1, 2, 3});
        Uri video = mmsWithPart(thread, "video/mp4", new byte[]{4, 5, 6});
        // A registered duration of 125000 ms is 125 s, or 2 minutes and 5 seconds, so the button
        // should read 02:05.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, audio),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        // Registering media info lets the shadow player prepare and play this data source. The
        // second argument is a preparation delay of zero.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, audio), new ShadowMediaPlayer.MediaInfo(125000, 0));
        ListView messages = messagesOf(thread);

        Button audioButton = (Button) messages.findViewById(R.id.mmsAudiopastingbtn);
        assertEquals("02:05", audioButton.getText().toString());
        audioButton.performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(audio.toString(), play.getStringExtra("path"));
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, play).setup().get();
        // Reads the player's private mediaPlayer field by reflection to check that playback
        // started.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        assertTrue(mediaPlayer.isPlaying());

        // The video button must start ViedoPlayerActivity with the part's URI, and the VideoView
        // must be started.
        messages.findViewById(R.id.mmsVideoPlayxml).performClick();
        play = shadowOf(app).getNextStartedActivity();
        assertEquals(ViedoPlayerActivity.class.getName(), play.getComponent().getClassName());
        ViedoPlayerActivity videoPlayer = Robolectric.buildActivity(ViedoPlayerActivity.class, play).setup().get();
        ShadowVideoView videoView = shadowOf((VideoView) videoPlayer.findViewById(R.id.videoView));
        assertEquals(video.toString(), videoView.getVideoURIString());
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
    }
}
