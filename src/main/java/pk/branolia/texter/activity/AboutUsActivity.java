/*
 * Shows the app's about screen. On each resume it sets the theme and layout, styles the toolbar
 * and status bar, fills in the version label, and wires taps to store pages, social links, e-mail
 * and HelpActivity pages. Hidden tap counters on the toolbar and the app name flip premium and ad
 * flags, which are static fields on ApplicationState, so the change reaches the rest of the app.
 * Analytics start and stop reports follow onStart and onStop, and an AdView, when one is set, is
 * paused, resumed and destroyed with the activity.
 */
package pk.branolia.texter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThemeUtils;

@SuppressLint("ResourceAsColor")
public class AboutUsActivity extends Activity implements View.OnClickListener {

    AdRequest adRequest;
    AdView adView;

    TextView AppName;

    String adMsg = "";
    String adTitle = "";
    String adHtml = "";
    String adImageLink = "";
    String adId = "";
    static String playStoreLink = "";
    /**
     * Counts toolbar taps toward the premium toggle. It is a field, not a view property, so the
     * count survives the layout being rebuilt on each resume.
     */
    int PremiumHack = 0;
    /**
     * Counts app-name taps toward the ad toggle, kept across layout rebuilds the same way as
     * PremiumHack.
     */
    int AddHack = 0;
    ImageView store;
    TextView stor;
    LinearLayout playStore;
    LinearLayout facebook;
    LinearLayout twitter;
    LinearLayout privact;
    LinearLayout opensource;
    LinearLayout termsOS;

    /**
     * Nothing is inflated here; the layout is built in onResume, so it is re-inflated and every
     * listener re-bound each time the screen returns to the foreground.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so the whole view tree exists again before the ad view, if
        // any, is resumed.
        OnCreateStuff();
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    private void OnCreateStuff() {
        // The theme has to be applied before setContentView, otherwise the views inflated on the
        // next line would not pick it up.
        ThemeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_about_new);
        ((ApplicationState) this.getApplication())
                .getTracker(ApplicationState.TrackerName.APP_TRACKER);
        AppName = (TextView) findViewById(R.id.tAppName);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.about_toolbar_title);
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(
                R.color.themeToolbarColor));
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        // The back arrow simply finishes the activity, returning to whatever screen started it.
        toolbar.setNavigationOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AboutUsActivity.this.finish();
            }

        });
        // Tapping the toolbar more than five times toggles premium mode.
        toolbar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps one to five only raise the counter to 5. The sixth tap flips isPaid and
                // AppHacked together and resets the counter to 0, so the next flip again takes six
                // taps.
                if (PremiumHack >= 5) {
                    if (ApplicationState.isPaid == false) {
                        ApplicationState.isPaid = true;
                        ApplicationState.AppHacked = true;
                        Toast.makeText(AboutUsActivity.this,
                                R.string.about_toast_premium_now,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        ApplicationState.isPaid = false;
                        ApplicationState.AppHacked = false;
                        Toast.makeText(AboutUsActivity.this,
                                R.string.about_toast_down_gradeding,
                                Toast.LENGTH_SHORT).show();
                    }

                    PremiumHack = 0;

                } else {
                    PremiumHack = PremiumHack + 1;
                }

            }

        });

        // Tapping the app name more than five times toggles ads.
        AppName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same six-tap pattern. IsOnTrailPeriod decides the direction, and
                // BOTTOM_ADS, FullScreenAddsEnale and isPaid are all set to match it: either ads
                // on with isPaid false, or ads off with isPaid true.
                if (AddHack >= 5) {
                    if (ApplicationState.IsOnTrailPeriod == true) {
                        ApplicationState.IsOnTrailPeriod = false;
                        ApplicationState.BOTTOM_ADS = true;
                        ApplicationState.FullScreenAddsEnale = true;
                        ApplicationState.isPaid = false;
                        Toast.makeText(AboutUsActivity.this,
                                R.string.about_toast_adds_active_now,
                                Toast.LENGTH_SHORT).show();

                    } else {
                        ApplicationState.IsOnTrailPeriod = true;
                        ApplicationState.BOTTOM_ADS = false;
                        ApplicationState.FullScreenAddsEnale = false;
                        ApplicationState.isPaid = true;
                        Toast.makeText(AboutUsActivity.this,
                                R.string.about_toast_adds_deactive_now,
                                Toast.LENGTH_SHORT).show();

                    }

                    AddHack = 0;

                } else {
                    AddHack = AddHack + 1;
                }

            }
        });

        // setStatusBarColor exists only from Lollipop on. Drawing system bar backgrounds and
        // clearing the translucent status flag are needed for the darker toolbar shade to actually
        // show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(Common.darkenColor(getResources().getColor(R.color.themeToolbarColor)));
        }
        TextView name = (TextView) findViewById(R.id.tAppVersion);

        TextView company = (TextView) findViewById(R.id.tWebsite);
        TextView contectUs = (TextView) findViewById(R.id.tEmail);

        playStore = (LinearLayout) findViewById(R.id.about_activity_playstore);
        twitter = (LinearLayout) findViewById(R.id.about_activity_twitter);
        facebook = (LinearLayout) findViewById(R.id.about_activity_facebook);
        privact = (LinearLayout) findViewById(R.id.about_activity_privacy);
        opensource = (LinearLayout) findViewById(R.id.about_activity_openSL);
        termsOS = (LinearLayout) findViewById(R.id.about_activity_tos);
        playStore.setOnClickListener(this);
        twitter.setOnClickListener(this);
        facebook.setOnClickListener(this);
        privact.setOnClickListener(this);
        opensource.setOnClickListener(this);
        termsOS.setOnClickListener(this);

        store = (ImageView) findViewById(R.id.img_rate_us_about);
        stor = (TextView) findViewById(R.id.txt_rate_us_about);
        // A "playstore" source keeps the icon and text from the layout. Only "sammsungstore" swaps
        // in the icon_galaxyapps drawable and the rate text, and any other value also keeps the
        // layout defaults.
        if (ApplicationState.source.equalsIgnoreCase("playstore")) {

        } else if (ApplicationState.source.equalsIgnoreCase("sammsungstore")) {

            store.setImageResource(R.drawable.icon_galaxyapps);
            stor.setText(R.string.about_txt_rate_us);
        }
        if (!ApplicationState.isPaid && ApplicationState.BOTTOM_ADS && ApplicationState.AD_TYPE() == "BOTTOM_ADS") {
        }
        company.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://"
                                + getApplicationContext().getString(
                                R.string.company_mail)));
                startActivity(intent);
            }
        });
        // The long press repeats the click action and returns false, leaving the event unconsumed.
        company.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://"
                                + getApplicationContext().getString(
                                R.string.company_mail)));
                startActivity(intent);
                return false;
            }
        });
        contectUs.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The message/rfc822 type steers the chooser toward mail apps. The single
                // recipient comes from the contect_us resource and the subject from
                // about_mail_subject.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent
                        .putExtra(
                                Intent.EXTRA_EMAIL,
                                new String[]{getApplicationContext()
                                        .getString(R.string.contect_us)}); // recipients
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.about_mail_subject));
                startActivity(emailIntent);
            }
        });
        // The long press sends the same mail intent as a tap and returns false, leaving the event
        // unconsumed.
        contectUs.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent
                        .putExtra(
                                Intent.EXTRA_EMAIL,
                                new String[]{getApplicationContext()
                                        .getString(R.string.contect_us)}); // recipients
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.about_mail_subject));
                startActivity(emailIntent);
                return false;
            }
        });

        // If the package lookup fails, version stays null and the concatenation below shows it as
        // "vnull".
        String version = null;
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // For example, a versionName of 2.1 is shown as v2.1.
        name.setText("v" + version);

        new CountDownTimer(2000, 2000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // Handles taps on the six rows registered in OnCreateStuff, choosing the action by view
        // id.
        switch (v.getId()) {
            case R.id.about_activity_playstore:
                // The market scheme opens the Play Store listing, and the samsungapps scheme opens
                // the same package in that store. A source matching neither case does nothing on
                // tap.
                if (ApplicationState.source.equalsIgnoreCase("playstore")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                } else if (ApplicationState.source
                        .equalsIgnoreCase("sammsungstore")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("samsungapps://ProductDetail/"
                                    + getPackageName()));
                    startActivity(intent);
                }
                break;
            case R.id.about_activity_twitter:
                // If starting the first link throws, for example because no installed app handles
                // that URI, the second link resource is opened instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(getString(R.string.about_twitter_link)));
                    startActivity(intent);

                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(getString(R.string.about_twitter_link_2))));
                }

                break;
            case R.id.about_activity_facebook:
                // Tries the about_fb_page_id URI first and falls back to the about_facebook_link
                // resource if starting it throws.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.about_fb_page_id)));
                    startActivity(intent);

                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.about_facebook_link))));
                }
                break;

            case R.id.about_activity_privacy:
                Intent privacyPolicy = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://apps.example/help/?page="
                                + "privacy" + "&devicedata="));
                // HelpActivity receives three extras: path, a display name, and the link to load.
                // The privacy link comes from a string resource, while the other two pages build
                // theirs inline from a page key and an empty devicedata value.
                Intent i = new Intent(this, HelpActivity.class);
                i.putExtra("path", "privacy");
                i.putExtra("name", "Privacy Policy");
                i.putExtra("link", getString(R.string.privacy_policy_url));
                startActivity(i);
                break;

            case R.id.about_activity_openSL:
                Intent i2 = new Intent(this, HelpActivity.class);
                i2.putExtra("path", "about");
                i2.putExtra("name", "Open Source Libraries");
                i2.putExtra("link", "https://apps.example/help/?page="
                        + "os_license" + "&devicedata=");
                startActivity(i2);
                break;
            case R.id.about_activity_tos:

                Intent i3 = new Intent(this, HelpActivity.class);
                i3.putExtra("path", "about");
                i3.putExtra("name", "Terms of Service");
                i3.putExtra("link", "https://apps.example/help/?page="
                        + "tos" + "&devicedata=");
                startActivity(i3);
                break;
            default:
                break;
        }
    }

    /**
     * Needs both adView and adRequest assigned before it is called.
     */
    private void initAdView() {
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }

    }

    @Override
    protected void onPause() {
        // Pausing the ad view here stops its work while the screen is hidden, and onResume resumes
        // it again.
        super.onPause();

        // Pause the AdView.
        if (adView != null) {
            adView.pause();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with reportActivityStart in onStart, so analytics sees this screen's visible
        // period.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets the current activity for the GoogleAnalytics tracker.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * winSize is 50 dp converted to pixels for the current display; at density 3.0 that gives a
     * 150 by 150 ARGB_8888 bitmap. b is drawn with its full source, and b2 with srcRect covering x
     * from 0 to winSize/2. If creating the bitmap throws, the trace is printed and null is
     * returned.
     */
    public Bitmap getCombinedBitmap(Bitmap b, Bitmap b2) {
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        Bitmap bmOverlay = null;
        int winSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, dm);
        try {

            bmOverlay = Bitmap.createBitmap(winSize, winSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmOverlay);
            Rect dest = new Rect(winSize, winSize, winSize, winSize);
            canvas.drawBitmap(b, null, dest, null);
            Rect srcRect = new Rect(0, 0, winSize / 2, winSize);
            Rect destRect = new Rect(winSize, winSize, winSize, winSize);
            canvas.drawBitmap(b2, srcRect, destRect, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmOverlay;
    }
}
