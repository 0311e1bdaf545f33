/*
 * Shows a form for enabling a PIN-protected box. It takes a PIN, a repeated PIN, an email, a
 * repeated email and a confirmation checkbox, and checks them in that order. Only the first
 * failing check shows its error label. On success it stores the entry through PinboxSettingModel,
 * sets ApplicationState.LOGIN_PINBOX_PINCODE to the PIN wrapped as "*PIN#", and starts
 * SendEmailPinboxEnableService with the PIN and email. The layout is built on every resume, and
 * while LOGIN_PINBOX_PINCODE is non-empty the screen hands over to PinboxDetailSettings.
 */
package pk.branolia.texter.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.HelpActivity;
import pk.branolia.texter.activity.MainActivity;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThemeUtils;
import pk.branolia.texter.model.PinboxSettingModel;
import pk.branolia.texter.services.SendEmailPinboxEnableService;

/**
 * The views and preferences held in these fields are rebound by initialize() each time the layout
 * is inflated, so they always refer to the current content view.
 */
public class PinboxSetting extends Activity implements View.OnClickListener {
    EditText eMail, pin, rePin, reEmail;
    TextView tLink, tInvalidPin, tInvalidEmail, tMismatchEmail;
    CheckBox cConfirm;
    TextView tMisMatchPin, tConfirmRead, tEnterPinbox;
    SharedPreferences getPrefs;
    Button bEnablePinbox;

    /**
     * All view setup happens in onResume rather than here, so nothing but the superclass call runs
     * at creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Calls setContentView on every resume, which inflates fresh views. Any PIN or email typed
        // before the activity was paused is therefore replaced with empty fields.
        OnCreateStuff();
        super.onResume();
    }

    private void OnCreateStuff() {
        // The theme is applied before setContentView so that the inflated layout picks it up.
        ThemeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_enable_pinbox);

        ApplicationState application = (ApplicationState) getApplication();
        application.getTracker(ApplicationState.TrackerName.APP_TRACKER);

        // A non-empty login pincode means a box was already enabled, for example by the assignment
        // at the end of enablePrivateInbox. The user is then sent to the details screen. finish()
        // does not return early, so the rest of this setup still runs on the finishing activity.
        if (!ApplicationState.LOGIN_PINBOX_PINCODE.equalsIgnoreCase("")) {
            startActivity(new Intent(this, PinboxDetailSettings.class));
            this.finish();
        }

        getPrefs = PreferenceManager
                .getDefaultSharedPreferences(PinboxSetting.this);

        Toolbar toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setTitle(R.string.settings_pinbox_toolbar_title);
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

        // setStatusBarColor exists only from Lollipop on. Adding the draw-backgrounds flag and
        // clearing translucent status are both needed for the colour to show. The bar uses a
        // darker shade of the toolbar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Common.darkenColor(getResources().getColor(R.color.themeToolbarColor)));
        }

        initialize();
    }

    private void initialize() {
        eMail = (EditText) findViewById(R.id.eEmail);
        pin = (EditText) findViewById(R.id.eEnterPin);
        rePin = (EditText) findViewById(R.id.eReEnterPin);
        reEmail = (EditText) findViewById(R.id.reEmail);
        tLink = (TextView) findViewById(R.id.tReadInstruction);
        cConfirm = (CheckBox) findViewById(R.id.cConfirm);

        tInvalidPin = (TextView) findViewById(R.id.tInvalidPin);
        tInvalidEmail = (TextView) findViewById(R.id.tInvalidEmail);
        tMismatchEmail = (TextView) findViewById(R.id.tMismatchEmail);
        tMisMatchPin = (TextView) findViewById(R.id.tmisMatchPin);
        tConfirmRead = (TextView) findViewById(R.id.tConfirmRead);
        tEnterPinbox = (TextView) findViewById(R.id.tEnterPinbox);

        // The button with id bResetPincode is the one that triggers enablePrivateInbox through
        // onClick.
        bEnablePinbox = (Button) findViewById(R.id.bResetPincode);
        bEnablePinbox.setOnClickListener(this);

        tLink.setOnClickListener(this);
        tEnterPinbox.setOnClickListener(this);

        tConfirmRead.setOnClickListener(this);

        // The instructions string is passed as the pattern to highlight, and the instruction_read
        // string is the full text placed in tLink. The first string is compiled as a regular
        // expression, so any regex metacharacters in it change what matches.
        colorTextviewString(
                tLink,
                getString(R.string.settings_pinbox_txt_instructions),
                getString(R.string.settings_pinbox_txt_instruction_read));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bResetPincode:

                enablePrivateInbox();

                break;

            // Clears the whole task and restarts MainActivity with extras key "3" and an empty
            // pincode.
            case R.id.tEnterPinbox:
                Intent intent3 = new Intent(this, MainActivity.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // finishAffinity runs before startActivity, so every activity of this affinity in
                // the task is closed before MainActivity is launched.
                ActivityCompat.finishAffinity(this);
                intent3.putExtra("key", "3");
                intent3.putExtra("pincode", "");
                startActivity(intent3);
                break;

            case R.id.tReadInstruction:
                startActivity(new Intent(this, HelpActivity.class));
                break;

            default:
                break;

        }

    }

    /**
     * flagEnablePinbox starts true, and every later check runs only while it is still true. Only
     * the first failing field shows an error. For example, PIN "12" fails the length check, and
     * the repeat, email and checkbox checks are then skipped. PINs are compared untrimmed, while
     * emails are trimmed first.
     */
    public void enablePrivateInbox() {

        String emailString = eMail.getText().toString().trim();
        String pinStr = pin.getText().toString();
        String rePinStr = rePin.getText().toString();
        String reEmailString = reEmail.getText().toString().trim();
        boolean flagEnablePinbox = true;

        ApplicationState.checkSettings();

        // Hides all error labels first so that a message left over from an earlier attempt never
        // stays visible.
        tInvalidEmail.setVisibility(View.GONE);
        tInvalidPin.setVisibility(View.GONE);
        tMismatchEmail.setVisibility(View.GONE);
        tMisMatchPin.setVisibility(View.GONE);
        tConfirmRead.setVisibility(View.GONE);

        if (pinStr.length() == 0 && flagEnablePinbox) {
            flagEnablePinbox = false;
            tInvalidPin.setText(R.string.settings_pinbox_txt_enter_pin);
            tInvalidPin.setVisibility(View.VISIBLE);

        } else if (pinStr.contains("*")
                || (pinStr.contains("#") && flagEnablePinbox)) {
            // The stored and looked-up form of a PIN is "*PIN#", so input that already contains
            // '*' or '#' is rejected here.
            flagEnablePinbox = false;
            tInvalidPin.setText(R.string.settings_pinbox_txt_auto_added);
            tInvalidPin.setVisibility(View.VISIBLE);
        } else if (pinStr.length() < 4 && flagEnablePinbox) {
            // Rejects PINs of one to three characters, because an empty PIN was already caught by
            // the first branch.
            flagEnablePinbox = false;
            tInvalidPin
                    .setText(R.string.settings_pinbox_txt_must_contain_3_digits);
            tInvalidPin.setVisibility(View.VISIBLE);
        }

        if (rePinStr.length() == 0 && flagEnablePinbox) {
            flagEnablePinbox = false;
            tMisMatchPin
                    .setText(R.string.settings_pinbox_txt_re_enter_pincode);
            tMisMatchPin.setVisibility(View.VISIBLE);
        } else if (!rePinStr.equalsIgnoreCase(pinStr) && flagEnablePinbox) {
            flagEnablePinbox = false;
            tMisMatchPin
                    .setText(R.string.settings_pinbox_txt_picode_not_matched);
            tMisMatchPin.setVisibility(View.VISIBLE);
        }

        if (emailString.length() == 0 && flagEnablePinbox) {
            flagEnablePinbox = false;
            tInvalidEmail.setText(R.string.settings_pinbox_txt_enter_mail);
            tInvalidEmail.setVisibility(View.VISIBLE);
        } else if (!Common.isValidEmail(emailString) && flagEnablePinbox) {

            flagEnablePinbox = false;
            tInvalidEmail.setText(R.string.settings_pinbox_txt_mail_invalid);
            tInvalidEmail.setVisibility(View.VISIBLE);
        }

        if (reEmailString.length() == 0 && flagEnablePinbox) {
            flagEnablePinbox = false;
            tMismatchEmail
                    .setText(R.string.settings_pinbox_txt_re_enter_mail);
            tMismatchEmail.setVisibility(View.VISIBLE);
        } else if (!reEmailString.equalsIgnoreCase(emailString) && flagEnablePinbox) {
            flagEnablePinbox = false;
            tMismatchEmail.setText(R.string.settings_pinbox_txt_mail_not_matched);
            tMismatchEmail.setVisibility(View.VISIBLE);
        }

        if (!cConfirm.isChecked() && flagEnablePinbox) {
            flagEnablePinbox = false;

            tConfirmRead
                    .setText(R.string.settings_pinbox_txt_read_instructions);
            tConfirmRead.setVisibility(View.VISIBLE);
        }

        if (flagEnablePinbox) {

            // A non-empty type for "*PIN#" means a box with this PIN already exists. In that case
            // only a toast is shown and nothing is stored or sent.
            if (!PinboxSettingModel.getPinboxType("*" + pinStr + "#")
                    .equalsIgnoreCase("")) {
                Toast.makeText(
                        getApplicationContext(),
                        R.string.settings_pinbox_toast_not_enable_again,
                        Toast.LENGTH_LONG).show();
            } else {

                // Enabling pinbox here now
                String type = ApplicationState.PRIMARY_PRIVATE_NUMBERS;
                // The first box stored, when the count is 0, is typed primary, and every later one
                // is typed secondary.
                if (!(PinboxSettingModel.getCount() == 0)) {
                    type = ApplicationState.SECONDARY_PRIVATE_NUMBERS;
                }
                PinboxSettingModel.AddPinbox(pinStr, emailString, "false",
                        "false", type);

                Toast.makeText(getApplicationContext(),
                        R.string.settings_pinbox_toast_pbox_enabled,
                        Toast.LENGTH_LONG).show();

                // Setting this makes the check at the top of OnCreateStuff redirect to
                // PinboxDetailSettings on the next resume.
                ApplicationState.LOGIN_PINBOX_PINCODE = "*" + pinStr + "#";

                Intent intent = new Intent(getApplicationContext(),
                        SendEmailPinboxEnableService.class);
                intent.putExtra("pin", pinStr);
                intent.putExtra("pinEmail", emailString);
                intent.putExtra("type", false);
                startService(intent);

                // When mockedAccount is null, no navigation happens here. The screen stays open
                // until it is next resumed, when the redirect applies.
                if (ApplicationState.mockedAccount != null) {
                    ApplicationState.mockedAccount.addPinbox();
                    startActivity(new Intent(this, PinboxDetailSettings.class));
                    this.finish();
                }

            }
        }
    }

    /**
     * Compiles coloredString as a case-insensitive regular expression and applies a green
     * foreground span and a bold span to each match in fullString. With coloredString "read" and
     * fullString "Please read this", characters 7 to 11 become green and bold. setText is called
     * inside the loop, so if nothing matches, tv keeps whatever text it already had.
     */
    public static void colorTextviewString(TextView tv, String coloredString,
                                           String fullString) {

        SpannableStringBuilder sb = new SpannableStringBuilder(fullString);

        Pattern p = Pattern.compile(coloredString, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(fullString);
        while (m.find()) {
            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(72, 158,
                    74));
            // The colour span is inclusive at both ends and the bold span is exclusive at both
            // ends. Text inserted at a match edge would take the colour but not the bold style.
            sb.setSpan(fcs, m.start(), m.end(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            StyleSpan bss = new StyleSpan(Typeface.BOLD);
            sb.setSpan(bss, m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(sb);

        }

    }

    /**
     * Pairs with reportActivityStart in onStart, so that analytics sees this activity's visible
     * period open and close.
     */
    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }


}
