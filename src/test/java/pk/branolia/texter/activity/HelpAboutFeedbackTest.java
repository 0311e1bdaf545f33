/*
 * Robolectric tests that drive the help, about and feedback screens and inspect what they load or
 * send. setUp grants the phone-state permission and gives the shadow telephony manager a fixed
 * device id, which the help and terms pages must carry inside the JSON in their query string. The
 * `loaded` helper reads the last URL the help screen's web view loaded and decodes it, so
 * assertions compare plain JSON text. The feedback test points the app's feedback address at a
 * local FeedbackServer and runs async tasks inline, so each submission is over by the time its
 * click returns.
 */
package pk.branolia.texter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

import loopback.FeedbackServer;
import pk.branolia.texter.settings.MainSettings;
import pk.renredor.texter.sms.ps.R;

@RunWith(RobolectricTestRunner.class)
public class HelpAboutFeedbackTest {

    @Before
    public void setUp() {
        // Granted before any activity is built, so the screens can read the device id set on the
        // next line.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("356938035643809");
    }

    /**
     * Decoding as UTF-8 turns percent-escapes back into braces and quotes, so callers can match
     * and parse raw JSON text.
     */
    private static String loaded(HelpActivity help) throws Exception {
        String url = shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
        return URLDecoder.decode(url, "utf-8");
    }

    @Test
    public void helpLoadsItsPageWithTheDeviceData() throws Exception {
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        View toolbar = help.findViewById(R.id.toolbar);
        // Each of the five events is a lone ACTION_DOWN at the toolbar's horizontal middle, one
        // pixel below its top, with down and event time both zero.
        for (int i = 0; i < 5; i++) {
            toolbar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, toolbar.getWidth() / 2, 1, 0));
        }
        String url = loaded(help);
        assertTrue(url, url.startsWith("https://helpdesk.example/help/?devicedata="));
        // Everything after the first '=' is parsed as JSON. The URL was checked to begin with the
        // devicedata parameter, so that '=' is the one ending the parameter name.
        JSONObject data = new JSONObject(url.substring(url.indexOf('=') + 1));
        assertEquals("356938035643809", data.getJSONObject("device").getString("imei"));
        assertEquals("YOUR_APP_IDENTIFIER", data.getJSONObject("app").getString("identifier"));
    }

    @Test
    public void aboutOpensItsPages() throws Exception {
        MainSettings settings = Robolectric.setupActivity(MainSettings.class);
        settings.findViewById(R.id.rAboutUs).performClick();
        // The intent the tap started is passed to buildActivity, so AboutUsActivity runs with the
        // same extras a real launch would give it.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        about.findViewById(R.id.about_activity_privacy).performClick();
        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        // The privacy link must load the resource URL exactly, with no device data added.
        assertEquals(about.getString(R.string.privacy_policy_url), loaded(page));

        about.findViewById(R.id.about_activity_tos).performClick();
        page = Robolectric.buildActivity(HelpActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        // The terms page must carry the same device id as the first field of the device object.
        assertTrue(loaded(page).startsWith("https://apps.example/help/?page=tos&devicedata={\"device\":{\"imei\":\"356938035643809\""));

        about.findViewById(R.id.about_activity_openSL).performClick();
        page = Robolectric.buildActivity(HelpActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        assertTrue(loaded(page).startsWith("https://apps.example/help/?page=os_license&devicedata="));
    }

    @Test
    public void feedbackReachesTheServerAndThanks() throws Exception {
        FeedbackServer server = new FeedbackServer();
        try {
            // Stored before FeedbackActivity is built, so the screen posts to the local server.
            ApplicationState.getPrefs.edit().putString("prefsFeedbackUrl", server.getUrl()).commit();
            // With Runnable::run as the executor, each AsyncTask's background step runs at once on
            // the calling thread.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class).setup();
            FeedbackActivity feedback = screen.get();
            ((EditText) feedback.findViewById(R.id.eTextEmail)).setText("me@example.org");
            // The first submit has an email but no detail. It must only toast a request for
            // detail, and the server must receive nothing.
            feedback.findViewById(R.id.bSubmit).performClick();
            assertEquals(feedback.getString(R.string.help_feedback_toast_provide_detail), ShadowToast.getTextOfLatestToast());
            assertTrue(server.getReceived().isEmpty());

            ((EditText) feedback.findViewById(R.id.eText)).setText("Dark theme\nplease");
            screen.pause().stop().restart().start().resume(); // away and back: the typed text stays
            feedback.findViewById(R.id.bSubmit).performClick();
            // Runs the work the submission posted to the main looper, including the confirming
            // toast.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(feedback.getString(R.string.help_feedback_toast_feedback_recevied), ShadowToast.getTextOfLatestToast());
            JSONObject sent = server.getReceived().get(0).getJSONObject("feedback");
            assertEquals("me@example.org", sent.getString("email"));
            // After one URL decode, the newline typed into the detail reads as '+' while the space
            // stays a space.
            assertEquals("Dark theme+please", URLDecoder.decode(sent.getString("details"), "utf-8"));
        } finally {
            server.stop();
        }
    }
}
