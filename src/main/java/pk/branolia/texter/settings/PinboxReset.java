/*
 * Changes or recovers the pincode of a pinbox, in one of two modes chosen by the "resetPin" intent
 * extra. With the extra, the user enters the old pin and a new one twice; after local checks the
 * pincode is rewritten in PinboxSettingModel and in ApplicationState.LOGIN_PINBOX_PINCODE, and a
 * mail can be queued through SendEmailPinboxEnableService. Without the extra, the user gives only
 * an email; after a confirmation dialog, SendEmail makes a random four-digit pin, sends it to a
 * mailer over HTTP, and applies it locally only if the reply has result code "200". The static
 * flag carries that result from the background thread to onPostExecute.
 */
package pk.branolia.texter.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThemeUtils;
import pk.branolia.texter.model.PinboxSettingModel;
import pk.branolia.texter.services.SendEmailPinboxEnableService;

public class PinboxReset extends Activity implements View.OnClickListener {

    EditText oldPin, pin, rePin, email;
    Button bReset;
    CheckBox cEmailReset;
    SharedPreferences getPrefs;
    String pinEmail = "";
    TextView tInvalidPin, tMismatchPin, tInvalidEmail, tInvalidOldPin;
    /**
     * Shared across threads and instances: getInputStreamFromUrl and SendEmail write it on the
     * background thread, and onPostExecute reads it. resetCurrentPincode declares its own local
     * flag, which hides this one.
     */
    public static boolean flag = true;
    /**
     * True in change-pin mode, false in email recovery; it is static, so it keeps the last mode
     * until OnCreateStuff computes it again.
     */
    public static boolean resetCurrentlyLoginPinbox = false;
    /**
     * Not cancelable, so it holds the screen while a request is running; SendEmail shows it before
     * the request and dismisses it afterwards.
     */
    ProgressDialog progressD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        // Setup runs on every resume, so the mode and form are rebuilt from the intent each time
        // the screen comes back to the front, and typed input is lost.
        OnCreateStuff();
        super.onResume();

    }

    private void OnCreateStuff() {
        ThemeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_pinbox_reset);

        ((ApplicationState) getApplication()).getTracker(ApplicationState.TrackerName.APP_TRACKER);
        Bundle extras = getIntent().getExtras();
        // Without the extra (the forgot-PIN link) this is the reset form, whatever an earlier visit set.
        resetCurrentlyLoginPinbox = extras != null && extras.getBoolean("resetPin");

        // In recovery mode with a pinbox already logged in, the user is sent to
        // PinboxDetailSettings instead; finish does not return, so the rest of this method still
        // runs for this instance.
        if (!resetCurrentlyLoginPinbox && !ApplicationState.LOGIN_PINBOX_PINCODE.equalsIgnoreCase("")) {
            startActivity(new Intent(this, PinboxDetailSettings.class));
            finish();
        }
        getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);


        // The title names the mode: change-pin when resetting the logged-in pinbox, reset-pin for
        // email recovery.
        if (resetCurrentlyLoginPinbox) {
            toolbar.setTitle(R.string.settings_pinbox_reset_toolbar_title_change_pin);
        } else {
            toolbar.setTitle(R.string.settings_pinbox_reset_toolbar_title_reset_pin);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Common.darkenColor(getResources().getColor(R.color.themeToolbarColor)));
        }
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.themeToolbarColor));

        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressD = new ProgressDialog(this);
        progressD.setMessage(getString(R.string.settings_pinbox_reset_dailog_msg));
        progressD.setIndeterminate(true);
        progressD.setCancelable(false);

        initialize();
    }

    private void initialize() {
        oldPin = (EditText) findViewById(R.id.eOldPin);
        pin = (EditText) findViewById(R.id.eEnterPin);
        rePin = (EditText) findViewById(R.id.eReEnterPin);
        email = (EditText) findViewById(R.id.eEmail);


        tInvalidPin = (TextView) findViewById(R.id.tInvalidPin);
        tMismatchPin = (TextView) findViewById(R.id.tmisMatchPin);
        tInvalidEmail = (TextView) findViewById(R.id.tInvalidEmail);
        tInvalidOldPin = (TextView) findViewById(R.id.tInvalidOldPin);

        cEmailReset = (CheckBox) findViewById(R.id.cEmailReset);

        bReset = (Button) findViewById(R.id.bResetPincode);
        bReset.setOnClickListener(this);


        // Change mode keeps the old pin, new pin, re-entry and email checkbox but hides the email
        // field; recovery mode shows just the email field.
        if (resetCurrentlyLoginPinbox) {
            bReset.setText(R.string.settings_pinbox_reset_btn_chnage);
            email.setVisibility(View.GONE);
        } else {
            bReset.setText(R.string.settings_pinbox_reset_btn_reset);
            email.setVisibility(View.VISIBLE);
            cEmailReset.setVisibility(View.GONE);
            oldPin.setVisibility(View.GONE);
            pin.setVisibility(View.GONE);
            rePin.setVisibility(View.GONE);
        }

        cEmailReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checked state is only read when the pin is changed
            }
        });

    }

    /**
     * Shows or hides the email field together with the checkbox, and clears any old email error
     * either way.
     */
    public void showEmailField(boolean flag) {
        if (flag) {
            email.setVisibility(View.VISIBLE);
            tInvalidEmail.setVisibility(View.GONE);
        } else {
            email.setVisibility(View.GONE);
            tInvalidEmail.setVisibility(View.GONE);
        }
        cEmailReset.setChecked(flag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bResetPincode: {
                // The same button does different work depending on the mode set in OnCreateStuff.
                if (resetCurrentlyLoginPinbox) {
                    resetCurrentPincode();

                } else {
                    resetPincode();
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Checks run in a fixed order (old pin, new pin, re-entry), and later checks are guarded by
     * the local flag, so usually only the first problem gets a message. All error labels are
     * hidden first so messages from an earlier try do not stay on screen.
     */
    public void resetCurrentPincode() {
        boolean flag = true;
        String pin1, pin2, oldPin1, pEmail = "";
        pin1 = pin.getText().toString();
        pin2 = rePin.getText().toString();
        oldPin1 = oldPin.getText().toString();
        tInvalidOldPin.setVisibility(View.GONE);
        tInvalidEmail.setVisibility(View.GONE);
        tInvalidPin.setVisibility(View.GONE);
        tMismatchPin.setVisibility(View.GONE);

        if (oldPin1.length() == 0 && flag) {
            flag = false;
            tInvalidOldPin.setText(R.string.settings_pinbox_reset_old_pin);
            tInvalidOldPin.setVisibility(View.VISIBLE);
        } else if (flag) {
            // Pincodes are kept with "*" and "#" markers, so the typed old pin is wrapped before
            // it is compared: typing 1234 compares "*1234#" with the logged-in code, ignoring
            // case.
            oldPin1 = "*" + oldPin1 + "#";
            if (!ApplicationState.LOGIN_PINBOX_PINCODE.equalsIgnoreCase(oldPin1)) {
                flag = false;
                tInvalidOldPin.setText(R.string.settings_pinbox_reset_old_pin_incorrect);
                tInvalidOldPin.setVisibility(View.VISIBLE);
            }
        }
        // The email is looked up under the old pincode before updatePincode below changes that
        // pincode.
        if (flag) {
            pEmail = PinboxSettingModel.getEmail(oldPin1);
        }

        if (pin1.length() == 0 && flag) {
            flag = false;
            tInvalidPin.setText(R.string.settings_pinbox_reset_enter_pin);
            tInvalidPin.setVisibility(View.VISIBLE);
        } else if (pin1.contains("*") || pin1.contains("#") && flag) {
            flag = false;
            tInvalidPin.setText(R.string.settings_pinbox_reset_auto_added);
            tInvalidPin.setVisibility(View.VISIBLE);
        } else if (pin1.length() < 4 && flag) {
            flag = false;
            tInvalidPin.setText(R.string.settings_pinbox_reset_4_digits);
            tInvalidPin.setVisibility(View.VISIBLE);
        }

        if (pin2.length() == 0 && flag) {
            flag = false;
            tMismatchPin.setText(R.string.settings_pinbox_reset_reenter_pin);
            tMismatchPin.setVisibility(View.VISIBLE);
        } else if (!pin2.equalsIgnoreCase(pin1) && flag) {
            flag = false;
            tMismatchPin.setText(R.string.settings_pinbox_reset_pin_not_match);
            tMismatchPin.setVisibility(View.VISIBLE);
        }
        if (flag) {
            // A non-empty type means a pinbox already uses "*" + new pin + "#", so the change is
            // refused with a toast and nothing is written.
            String type = PinboxSettingModel.getPinboxType("*" + pin1 + "#");
            if (!type.equalsIgnoreCase("")) {
                Toast.makeText(getApplicationContext(), R.string.settings_pinbox_reset_toast_pin_not_enable_again, Toast.LENGTH_LONG).show();
            } else {
                // updatePincode takes the new pin bare and the old one wrapped; the session code
                // is then set to the wrapped new pin so the user stays logged into the same
                // pinbox.
                PinboxSettingModel.updatePincode(pin1, oldPin1);
                ApplicationState.LOGIN_PINBOX_PINCODE = "*" + pin1 + "#";

                Toast.makeText(getApplicationContext(), R.string.settings_pinbox_reset_toast_pin_reset, Toast.LENGTH_LONG).show();

                // The mail is optional and needs a network; being offline skips only the mail,
                // because the pincode has already been changed above.
                if (cEmailReset.isChecked()) {
                    if (isNetworkAvailable()) {
                        Intent intent = new Intent(getApplicationContext(), SendEmailPinboxEnableService.class);
                        intent.putExtra("pin", pin1);
                        intent.putExtra("pinEmail", pEmail);
                        intent.putExtra("type", true);
                        startService(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.settings_pinbox_reset_toast_offline_msg, Toast.LENGTH_SHORT).show();
                    }
                }
                finish();
            }

        }
    }

    String previousPincodeForEmail = "";

    /**
     * Recovery mode: the email must belong to a pinbox, which getPincodeForEmail finds. Its result
     * is kept in previousPincodeForEmail for SendEmail.onPostExecute.
     */
    public void resetPincode() {
        boolean flag = true;
        String pEmail = email.getText().toString();
        tInvalidOldPin.setVisibility(View.GONE);
        tInvalidEmail.setVisibility(View.GONE);
        tInvalidPin.setVisibility(View.GONE);
        tMismatchPin.setVisibility(View.GONE);
        if (pEmail.length() == 0) {
            flag = false;
            tInvalidEmail.setText(R.string.settings_pinbox_reset_txt_enter_mail);
            tInvalidEmail.setVisibility(View.VISIBLE);
        } else if (pEmail.length() > 0) {
            previousPincodeForEmail = PinboxSettingModel.getPincodeForEmail(pEmail);
            // An empty result means no pinbox has this email, for example a mistyped address, and
            // the flow stops with an error.
            if (previousPincodeForEmail.equalsIgnoreCase("")) {
                flag = false;
                tInvalidEmail.setText(R.string.settings_pinbox_reset_incorrect_mail);
                tInvalidEmail.setVisibility(View.VISIBLE);
            }
        } else {
            flag = false;
            tInvalidEmail.setText(R.string.settings_pinbox_reset_txt_enter_mail);
            tInvalidEmail.setVisibility(View.VISIBLE);
        }
        if (flag) {
            // The network is checked before the dialog so the user is not asked to confirm a
            // request that cannot be sent; pinEmail is saved for the background task to put into
            // the request.
            if (isNetworkAvailable()) {
                pinEmail = pEmail;
                showConfimationDialog(getString(R.string.settings_pinbox_reset_btn_reset), getString(R.string.settings_pinbox_reset_dailog_sure_pin), this);
            } else {
                Toast.makeText(getApplicationContext(), R.string.settings_pinbox_reset_toast_offline_msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network, as in airplane mode, gives false, as does a network that is not
        // connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showConfimationDialog(String messageTitle, String message, Context data) {
        // Asking confirmation before the recovery mail is sent
        AlertDialog.Builder builder;
        // On API 21 and above the dialog uses the material light alert theme; older devices get
        // the default theme.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(data, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(data);
        }
        builder.setTitle(messageTitle).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.settings_pinbox_reset_btn_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Each confirmation creates a new SendEmail, because an AsyncTask
                                // instance can be executed only once.
                                SendEmail task = new SendEmail();
                                task.execute(getApplicationContext());
                            }
                        }).setNegativeButton(R.string.settings_pinbox_reset_btn_no, null)
                .setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Sends a GET to url and parses the body as JSON; flag becomes true only when "result_code" is
     * "200". Any exception (no connection, a body that is not JSON, a missing key) or any other
     * code sets flag false and shows a retry toast. The toast goes through runOnUiThread because
     * this runs on the task's background thread.
     */
    public InputStream getInputStreamFromUrl(String url) {
        InputStream content = null;
        String result_code = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();

            HttpResponse response = httpclient.execute(new HttpGet(url));
            String responseBody = EntityUtils.toString(response.getEntity());
            JSONObject jObj = new JSONObject(responseBody);
            result_code = jObj.getString("result_code");
        } catch (Exception e1) {
            flag = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),
                            R.string.settings_pinbox_reset_unable_reset_again, Toast.LENGTH_LONG).show();

                }
            });
            return null;
        }
        if (result_code.equalsIgnoreCase("200")) {
            flag = true;
        } else {
            flag = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),
                            R.string.settings_pinbox_reset_unable_reset_again, Toast.LENGTH_LONG).show();

                }
            });
        }
        return content;
    }

    /**
     * Runs the recovery request off the UI thread; its pin field holds the generated pin and,
     * inside this class, hides the activity's pin EditText.
     */
    class SendEmail extends AsyncTask<Context, Integer, Void> {
        String pin = "";

        @Override
        protected Void doInBackground(Context... urls) {

            try {
                SecureRandom r = new SecureRandom();

                // nextInt(8999) returns 0 to 8998, so the pin falls between 1000 and 9998 and
                // always has four digits.
                int i1 = r.nextInt(8999) + 1000;
                pin = String.valueOf(i1);

                String url = "";

                String identifier = "YOUR_APP_IDENTIFIER";
                // The device id and the identifier are sent in the request together with the new
                // pin, the email and the mail type.
                TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String imei = mngr.getDeviceId();

                try {
                    // The JSON text is URL-encoded so it can be passed as a query value, then
                    // added to the mailer base URL from the "prefsMailerUrl" preference, or from a
                    // string resource when that preference is not set.
                    String param = URLEncoder.encode("{\"device\":{\"imei\":\"" + imei
                            + "\"},\"app\":{\"identifier\":\"" + identifier + "\"},\"emaildata\":{\"pincode\":\"" + pin + "\",\"email\":\""
                            + pinEmail + "\",\"email_type\":\"pin_recovery\"}}", "utf-8");

                    url = getPrefs.getString("prefsMailerUrl", getString(R.string.settings_pinbox_reset_url_hit)) + param;
                } catch (UnsupportedEncodingException e) {
                    // flag is cleared here, but the request below still runs, with url left empty.
                    flag = false;
                    e.printStackTrace();
                }
                // The result is read from flag; the returned stream is ignored.
                getInputStreamFromUrl(url);


            } catch (Exception e) {
                // Any other failure, such as reading the device id, also clears flag and shows a
                // toast on the UI thread.
                flag = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                R.string.settings_pinbox_reset_mail_faild_again, Toast.LENGTH_LONG).show();
                    }
                });
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressD.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The local pincode changes only after the server confirms the mail, so a failed send
            // leaves the old pin working; the new pin replaces previousPincodeForEmail and becomes
            // the wrapped session code, for example "*4821#".
            if (flag) {
                if (previousPincodeForEmail != null && !previousPincodeForEmail.equalsIgnoreCase("")) {
                    if (pin != null && !pin.equalsIgnoreCase("")) {
                        PinboxSettingModel.updatePincode(pin, previousPincodeForEmail);

                        ApplicationState.LOGIN_PINBOX_PINCODE = "*" + pin + "#";

                        Toast.makeText(getApplicationContext(),
                                R.string.settings_pinbox_reset_pin_sent_to_mail, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
            // Dismissed on success and on failure, so the non-cancelable dialog is always closed
            // when the task ends.
            progressD.dismiss();
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the start report in onStart, so analytics records when this screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


    @Override
    protected void onStart() {
        super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }
}
