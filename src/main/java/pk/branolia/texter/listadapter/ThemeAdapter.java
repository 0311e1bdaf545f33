/*
 * Builds the swipeable pages of a theme picker from a list of Theme items, one page per theme,
 * showing its like count, title, paid status and image. The page's action button hands off to
 * ThemeSelectionActivity.getNowClicked, choosing a mode from the theme stored in
 * ApplicationState's shared preferences. The like area toggles a like: it changes the shown count,
 * stores the new count with a "P" or "M" suffix in preferences, copies it into
 * ApplicationState.themes, and sends a background HTTP GET carrying URL-encoded JSON about the
 * device, the app and the like.
 */
package pk.branolia.texter.listadapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.fenvovel.expandablepager.adapter.ExpandablePagerAdapter;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.ThemeSelectionActivity;
import pk.branolia.texter.vo.Theme;

/**
 * Pager adapter whose items come from the base class's items list; each page's listeners read and
 * write the shared preferences and theme list held statically in ApplicationState.
 */
public class ThemeAdapter extends ExpandablePagerAdapter<Theme> {
    /**
     * Used both as the target of getNowClicked, only when it is a ThemeSelectionActivity, and
     * never for anything else here.
     */
    Context mContext;
    /**
     * Passed to getNowClicked and used as the Context for package, telephony and locale lookups in
     * the like request.
     */
    Activity activity;

    public ThemeAdapter(Context context, Activity activity, ArrayList<Theme> items) {
        super(items);
        this.activity = activity;
        mContext = context;
    }

    /**
     * Inflates and fills one page, sets its button label and listeners, then hands the view to the
     * base adapter's attach, whose result is returned to the pager.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ViewGroup rootView = (ViewGroup) LayoutInflater
                .from(container.getContext()).inflate(R.layout.theme_pager_item,
                        container, false);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) rootView.findViewById(R.id.txt_like)).setText(items.get(position).getLikes());
        ((TextView) rootView.findViewById(R.id.txt_theme_name)).setText(items.get(position).getTitle());
        ((TextView) rootView.findViewById(R.id.txt_theme_type)).setText(items.get(position).getIsPaid());
        ((ImageView) rootView.findViewById(com.software.shell.fab.R.id.image)).setImageResource(items.get(position).getImage());

        ((Button) rootView.findViewById(R.id.btn_getNow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A page already labelled "Applied" ignores taps; the label is set below from the
                // stored theme.
                if (!((Button) rootView.findViewById(R.id.btn_getNow)).getText().toString().equalsIgnoreCase("Applied")) {
                    // The mode passed is 1 when the stored theme is "Light", or when none is
                    // stored since the default is "Light", and 2 otherwise, whichever page was
                    // tapped.
                    if (ApplicationState.getPrefs.getString("prefsSelectedTheme", "Light").equalsIgnoreCase("Light")) {
                        if (mContext instanceof ThemeSelectionActivity)
                            ((ThemeSelectionActivity) mContext).getNowClicked(activity, 1);

                    } else {
                        if (mContext instanceof ThemeSelectionActivity)
                            ((ThemeSelectionActivity) mContext).getNowClicked(activity, 2);
                    }
            }
            }
        });
        // Non-free themes get "Buy"; a free theme gets "Applied" when its title matches the stored
        // theme ignoring case, e.g. stored "dark" and title "Dark", else "Apply".
        if(items.get(position).getIsPaid().equalsIgnoreCase("Free")) {
            if(ApplicationState.getPrefs.getString("prefsSelectedTheme", "Light").equalsIgnoreCase(items.get(position).getTitle())){
                ((Button)rootView.findViewById(R.id.btn_getNow)).setText("Applied");
            }
            else{
                ((Button)rootView.findViewById(R.id.btn_getNow)).setText("Apply");
            }
        }else{
            ((Button)rootView.findViewById(R.id.btn_getNow)).setText("Buy");
        }

        ((MaterialRippleLayout) rootView.findViewById(R.id.layout_like1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                              // Only a theme titled "Light" uses the "prefsIsLikeTheme" key and
                              // themes index 0; every other title uses the other key and index 1.
                              if (items.get(position).getTitle().equalsIgnoreCase("Light")) {
                    // The stored value is the last count plus a suffix, "P" after a like and "M"
                    // after an unlike; e.g. "13P" means liked, so this tap unlikes, showing 12 and
                    // storing "12M". The txt_like text must parse as an integer or parseInt
                    // throws.
                    if (!ApplicationState.getPrefs.getString("prefsIsLikeTheme", "").equalsIgnoreCase("") && ApplicationState.getPrefs.getString("prefsIsLikeTheme", "").contains("P")) {
                        HitTheUrlForLiking("light", 0);
                        ((TextView) rootView.findViewById(R.id.txt_like)).setText("" + (Integer.parseInt(((TextView) rootView.findViewById(R.id.txt_like)).getText().toString()) - 1));

                        // Storing the "M" suffix makes the next tap fall to the like branch, so
                        // taps alternate between like and unlike.
                        ApplicationState.getPrefs.edit().putString("prefsIsLikeTheme", ((TextView) rootView.findViewById(R.id.txt_like)).getText().toString() + "M").apply();
                        // Stripping the suffix leaves the plain count, e.g. "12", so pages built
                        // later show the updated number.
                        ApplicationState.themes.get(0).setLikes(ApplicationState.getPrefs.getString("prefsIsLikeTheme", "").replace("M", ""));

                    } else {
                        HitTheUrlForLiking("light", 1);
                        ((TextView) rootView.findViewById(R.id.txt_like)).setText("" + (Integer.parseInt(((TextView) rootView.findViewById(R.id.txt_like)).getText().toString()) + 1));

                        ApplicationState.getPrefs.edit().putString("prefsIsLikeTheme", ((TextView) rootView.findViewById(R.id.txt_like)).getText().toString() + "P").apply();
                        ApplicationState.themes.get(0).setLikes(ApplicationState.getPrefs.getString("prefsIsLikeTheme", "").replace("P", ""));
                    }

                } else  {
                    // Same toggle as above for the non-Light theme, keyed on "prefsIsDeslikeTheme"
                    // and reported as "dark".
                    if (!ApplicationState.getPrefs.getString("prefsIsDeslikeTheme", "").equalsIgnoreCase("") && ApplicationState.getPrefs.getString("prefsIsDeslikeTheme", "").contains("P")) {
                        HitTheUrlForLiking("dark", 0);
                        ((TextView) rootView.findViewById(R.id.txt_like)).setText("" + (Integer.parseInt(((TextView) rootView.findViewById(R.id.txt_like)).getText().toString()) - 1));

                        ApplicationState.getPrefs.edit().putString("prefsIsDeslikeTheme", ((TextView) rootView.findViewById(R.id.txt_like)).getText().toString() + "M").apply();
                        ApplicationState.themes.get(1).setLikes(ApplicationState.getPrefs.getString("prefsIsDeslikeTheme", "").replace("M", ""));

                    } else {
                        HitTheUrlForLiking("dark", 1);
                        ((TextView) rootView.findViewById(R.id.txt_like)).setText("" + (Integer.parseInt(((TextView) rootView.findViewById(R.id.txt_like)).getText().toString()) + 1));

                        ApplicationState.getPrefs.edit().putString("prefsIsDeslikeTheme", ((TextView) rootView.findViewById(R.id.txt_like)).getText().toString() + "P").apply();
                        ApplicationState.themes.get(1).setLikes(ApplicationState.getPrefs.getString("prefsIsDeslikeTheme", "").replace("P", ""));
                    }
                }
            }
        });

        return attach(container, rootView, position);

    }
    /**
     * Runs the request on a new thread, since Android rejects network calls on the main thread;
     * any exception is caught inside the thread, so a failed request never reaches the UI. what is
     * 1 for a like, 0 for an unlike.
     */
    private void HitTheUrlForLiking(final String type,final int what) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    storeRegistrationId(activity, type, what);

                } catch (Exception e) {
                    String msg = "Error :" + e.getMessage();
                }

            }
        }).start();
    }
    /**
     * Compiles txt as a regex, finds its first match in the view's text, and enlarges the first N
     * characters by 1.5, where N is the match length; e.g. text "12 likes" with "\\d+" enlarges
     * "12". No match leaves the text unchanged.
     */
    private void setSpan(TextView tv, String txt) {
        int end;
        Pattern pat = Pattern.compile(txt);
        Matcher m = pat.matcher(tv.getText());
        float proportion = 1.5f;
        if (m.find()) {
            SpannableString spanString = new SpannableString(tv.getText());
            end = m.group(0).length();
            spanString
                    .setSpan(new RelativeSizeSpan(proportion), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spanString);
        }

    }
    /**
     * Gathers the registration id, app version, device id, locale and device name, builds a JSON
     * object from them and the theme and like flag, URL-encodes it as UTF-8 and sends it as the
     * devicedata query parameter.
     */
    private void storeRegistrationId(Context context, String theme,  int like) {
        String regId = ApplicationState.regId;
        String versionName = null;
        int versionCode = 0;

        try {
            // If the lookup fails, versionName stays null and versionCode 0, which concatenation
            // writes as "null" and "0".
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        // getDeviceId can throw SecurityException without the phone-state permission; that
        // exception is caught by the thread in HitTheUrlForLiking.
        String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        String language = Locale.getDefault().toString();
        String identifier = "YOUR_APP_IDENTIFIER";
        String encodedRegId1 = "";
        String div = "";
        try {
            // For theme "light" and like 1 the JSON ends with "theme":{"light":{"like":"1"}};
            // values are concatenated as-is into the string.
            div = URLEncoder.encode("{\"device\":{\"id\":\"" + regId
                    + "\",\"os\":\"" + Build.VERSION.RELEASE + "\",\"make\":\"" + getDeviceName()
                    + "\",\"imei\":\"" + imei + "\",\"language\":\"" + language
                    + "\"},\"app\":{\"identifier\":\"" + identifier
                    + "\",\"version\":\"" + versionName + "\",\"versioncode\":\"" + versionCode
                    + "\",\"source\":\"" + ApplicationState.source
                    + "\"},\"theme\":{\"" + theme + "\":{\"like\":\"" + like + "\"}}}", "utf-8");
            encodedRegId1 = "https://apps.registry.example/register/?devicedata=" + div;
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        InputStream resultStream = getInputStreamFromUrl(encodedRegId1);

    }
    /**
     * Avoids repeating the maker when the model already begins with it (case-sensitive); e.g.
     * maker "acme", model "X1" gives "Acme X1", while model "acme X1" gives "Acme X1" from the
     * model alone.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Uppercases only the first character and leaves the rest unchanged; null or empty input gives
     * "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    /**
     * Sends a GET with DefaultHttpClient and reads the whole body with EntityUtils.toString,
     * logging the URL and response at info level; any failure is logged at debug level and not
     * rethrown.
     */
    public InputStream getInputStreamFromUrl(String url) {
        InputStream content = null;
        try {

            Log.i("Like url" , url);
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(new HttpGet(url));
            String contentOfMyInputStream = EntityUtils.toString(response.getEntity());
            Log.i("Like response" ,contentOfMyInputStream);
        } catch (Exception e) {
            Log.d("[GET REQUEST]", "Network exception while hitting app server (Registertation)",
                    e);
        }
        return content;
    }
}
