/*
 * Lists the scheduled SMS messages that have been sent, and can put a Facebook native ad above
 * them as a list header. The list views, the adapter and the message list are static fields, so
 * the static RefreshList can rebuild the screen from the database. Because of that, onCreateView
 * must assign those views before any refresh runs. The list is rebuilt when the view is created,
 * on every resume, when an "SmsMessage.intent.MAIN" broadcast arrives and after the user deletes
 * all messages. The broadcast receiver is registered in onResume and unregistered in onPause, so
 * the two calls always come in pairs.
 */
package pk.branolia.texter.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.ScheduleSentActivity;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.listadapter.ListViewSentAdapter;
import pk.branolia.texter.model.SentModel;
import pk.branolia.texter.vo.SentSMSVo;

public class SentFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener,AdListener , NativeAdsManager.Listener
{
    /**
     * Static so that RefreshList, which has no instance, can switch between the list and the
     * empty-state views.
     */
    public static TextView alert,alertShort;
    static String playStoreLink="";

    ApplicationState state;
    public static ImageView alertImage;
    private static Activity activity;
    /**
     * Backing rows for the adapter, in the order RefreshList builds them; onItemClick indexes into
     * it directly.
     */
    public static ArrayList<SentSMSVo> listArraySentMessages = new ArrayList<SentSMSVo>();
    AlertDialog alertDialog = null;
    public static ListViewSentAdapter customAdapter;
    /**
     * Counts RefreshList calls; only the first call skips clearing, because the adapter does not
     * exist yet.
     */
    public static int count=0;
    public static android.widget.ListView listView;
    /**
     * Created anew in each onResume and passed to unregisterReceiver in onPause.
     */
    BroadcastReceiver mIntentReceiver;
    String adMsg="",adTitle="",adHtml="",adImageLink="",adId="",adIcon="",adDownloads="";
    private NativeAdsManager listNativeAdsManager;
    /**
     * The native ad currently bound to the header view; it is unregistered before a newer ad
     * replaces it.
     */
    private NativeAd ad;

    @Override
    public void onError(Ad ad, AdError adError) {

    }
    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onAdsLoaded() {
        // Takes the next ad the manager loaded and clears its listener before handing it to
        // addNativeAd for display.
        NativeAd ad = listNativeAdsManager.nextNativeAd();
        ad.setAdListener(null);
        addNativeAd(ad);
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onAdError(AdError adError) {

    }
    public synchronized void addNativeAd(NativeAd nativeAd) {

        // A null ad leaves the current header unchanged.
        if (nativeAd == null) {
            return;
        }

        // Unregistering the previous ad stops it from tracking clicks on a view that is about to
        // be replaced.
        if (ad != null) {
            ad.unregisterView();
            ad = null;
        }

        ad = nativeAd;

        // Inflated with the adapter's inflater and a null parent, so the header gets no layout
        // parameters from the list.
        View adView = customAdapter.inflater.inflate(R.layout.ad_list, null);
        inflateAd(ad, adView);
        if (adView!=null){
            if (listView.getHeaderViewsCount()>0){
                listView.removeHeaderView(adView);
                adView.setVisibility(View.VISIBLE);
                // The header is added while the adapter is detached, and the adapter is then set
                // again, so the ListView wraps it to include the new header row.
                listView.setAdapter(null);
                listView.addHeaderView(adView);
                listView.setAdapter(customAdapter);
            }
            else {
                adView.setVisibility(View.VISIBLE);
                listView.setAdapter(null);
                listView.addHeaderView(adView);
                listView.setAdapter(customAdapter);
            }

            final ImageView ivImageSent=(ImageView)adView.findViewById(R.id.native_ad_icon);
            final ImageView finalIvImageSent = ivImageSent;
            ViewTreeObserver viewTreeObserver = finalIvImageSent.getViewTreeObserver();
            // This listener is not removed, so it runs on every layout pass of the icon. Each run
            // resizes whatever bitmap the icon holds at that moment.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try{
                        // Any exception is ignored, for example when the icon has no
                        // BitmapDrawable yet, and the next layout pass tries again.
                        getImage(finalIvImageSent);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });



        }
    }
    private void inflateAd(NativeAd nativeAd, View adView) {

        final ImageView muteNotificationFA = (ImageView) adView.findViewById(R.id.muteNotificationFA);
        final ImageView iErrorrFA = (ImageView) adView.findViewById(R.id.iErrorrFA);
        final ImageView iUnreadFA = (ImageView) adView.findViewById(R.id.iUnreadFA);
        final ImageView mms_iconFA = (ImageView) adView.findViewById(R.id.mms_iconFA);



        // Clears the four message-status icons in the ad layout so the ad row shows none of them.
        muteNotificationFA.setImageResource(android.R.color.transparent);
        iErrorrFA.setImageResource(android.R.color.transparent);
        iUnreadFA.setImageResource(android.R.color.transparent);
        mms_iconFA.setImageResource(android.R.color.transparent);


        final ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);

        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_social_context);

        sponsoredLabel.setText("Ad");
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        // The icon stays hidden while it downloads; getImage makes it visible once it has been
        // resized.
        nativeAdIcon.setVisibility(View.GONE);
        //Create native UI using the ad metadata.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Makes the whole header view clickable and trackable for the ad, which is why addNativeAd
        // must unregister the old ad first.
        nativeAd.registerViewForInteraction(adView);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_schedule_sms, container, false);
        activity = getActivity();

        // These static views must be set before RefreshList below, which reads them.
        listView= (android.widget.ListView) rootView.findViewById(R.id.listNumber);
        alert = (TextView) rootView.findViewById(R.id.tNumberAlert);
        alertShort= (TextView) rootView.findViewById(R.id.tNumberAlertShort);
        alertImage = (ImageView) rootView.findViewById(R.id.iNoMessage);
        activity=getActivity();

        alert.setText(R.string.sent_scheduler_txt_no_msg_sent);

        listView.setOnItemClickListener(this);
        RefreshList("", getActivity().getApplicationContext());
        ActionButton actionButton = (ActionButton) rootView.findViewById(R.id.fab_activity_action_button);
        // The floating button is hidden here, so this screen offers no add action.
        actionButton.setVisibility(View.GONE);
        try {
            // Ad loading failures are swallowed so they cannot stop the view from being returned.
            LoadAdds(rootView);
        }
        catch (Exception e)
        {}

        return rootView;
    }
    public void getImage(ImageView user){


        // The cast throws if the drawable is not a BitmapDrawable, and a null drawable also throws
        // here. Both cases end in the caller's catch.
        BitmapDrawable drawable = (BitmapDrawable ) user.getDrawable();
        Bitmap finalBitmap = drawable.getBitmap();
        // Draws the icon onto a new bitmap with the same width, height and config, and
        // Common.getImageResize then works on that copy.
        Bitmap newBitmap=Bitmap.createBitmap(finalBitmap.getWidth(), finalBitmap.getHeight(), finalBitmap.getConfig());

        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(finalBitmap, 0, 0, null);


        finalBitmap= Common.getImageResize(newBitmap,getActivity().getApplicationContext());
        user.setImageBitmap(finalBitmap);


        final ImageView ivUser=user;
        Handler customHandler = new Handler();
        // Shows the icon 100 ms after the resized bitmap is set.
        customHandler.postDelayed(new Runnable(){
            public void run(){
                ivUser.setVisibility(View.VISIBLE);
            }
        }, 100);

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }

    }

    @Override
    public void onPause() {

        // Pairs with registerReceiver in onResume; each pause drops the receiver that the last
        // resume created.
        getActivity().unregisterReceiver(mIntentReceiver);
        super.onPause();
    }
    public static void RefreshList(String searchString,Context context) {
        // On the first call customAdapter is still null, so clearing is skipped; every later call
        // empties both the adapter and the backing list before refilling.
        if (count>0){
            customAdapter.clear();
            listArraySentMessages.clear();
        }
        count++;
        SentModel vm=new SentModel(context);
        ArrayList<SentSMSVo> sentSMS=vm.getSentConversations();
        SharedPreferences getPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // When auto-delete is on, only the first limit rows are kept and the rest are removed from
        // storage. The limit defaults to 100.
        boolean autoDelete = getPrefs.getBoolean("prefsSMSSchedulerAutoDelete", false);
        if (autoDelete) {
            int autoDeleteLimit = getPrefs.getInt("prefsSMSSchedulerAutoDeleteLimit", 100);
            // If the limit covers every row, nothing is deleted. For example, a limit of 100 with
            // 80 rows shows all 80.
            if (autoDeleteLimit>=sentSMS.size())
            {
                for (SentSMSVo scheduled : sentSMS) {
                    listArraySentMessages.add(new SentSMSVo(scheduled.getMessage_id(),"0",scheduled.getContact_id(),
                            scheduled.getContact(),scheduled.getSms(),scheduled.getRepeat(),scheduled.getSent_on()));
                }
            }
            else
            {
                for (int iCount=0;iCount<sentSMS.size();iCount++)
                {
                    SentSMSVo scheduled=sentSMS.get(iCount);
                    // With limit 100 and 130 rows, indices 0 to 99 are listed and indices 100 to
                    // 129 are deleted through deleteTask. Which messages fall past the limit
                    // depends on the order getSentConversations returns.
                    if (iCount<autoDeleteLimit)
                    {
                        listArraySentMessages.add(new SentSMSVo(scheduled.getMessage_id(),"0",scheduled.getContact_id(),
                                scheduled.getContact(),scheduled.getSms(),scheduled.getRepeat(),scheduled.getSent_on()));
                    }
                    else {
                        vm.deleteTask(scheduled.getMessage_id(),scheduled.getSent_on());
                    }
                }
            }

        }
        else {
            for (SentSMSVo scheduled: sentSMS)
            {
                listArraySentMessages.add(new SentSMSVo(scheduled.getMessage_id(),"0",scheduled.getContact_id(),scheduled.getContact(),
                        scheduled.getSms(), scheduled.getRepeat(),scheduled.getSent_on()));
            }
        }

        // With no rows, the list is hidden and the no-message text, short text and image are shown
        // instead.
        if (listArraySentMessages.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            alert.setVisibility(View.GONE);
            alertShort.setVisibility(View.GONE);
            alertImage.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            alert.setVisibility(View.VISIBLE);
            alertImage.setVisibility(View.VISIBLE);
            alertShort.setVisibility(View.VISIBLE);
        }
        // A new adapter is built on every refresh; addNativeAd and getImage rely on the current
        // instance through the static field.
        customAdapter = new ListViewSentAdapter(activity,  R.layout.row_list_number_name, listArraySentMessages);
        listView.setAdapter(customAdapter);
    }
    @Override
    public void onResume() {

        super.onResume();
        // Refreshes first, so changes made while the fragment was paused show up before new
        // broadcasts arrive.
        RefreshList("", getActivity().getApplicationContext());
        IntentFilter intentFilter = new IntentFilter("SmsMessage.intent.MAIN");
        mIntentReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getStringExtra("get_msg");
                // Any broadcast on this action rebuilds the whole list from storage.
                RefreshList("", getActivity().getApplicationContext());
            }
        };

        getActivity().registerReceiver(mIntentReceiver, intentFilter);

    }

    /**
     * Confirmation dialog
     *
     * @param messageTitle
     */
    public void showConfirmationDialog(String messageTitle, String message) {
        // Without an attached activity, no dialog can be built, so nothing happens.
        if (getActivity()!=null){
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.import_backup_popup);
            TextView title = (TextView) dialog.findViewById(R.id.tTitle);
            title.setText(messageTitle);
            TextView mess = (TextView) dialog.findViewById(R.id.tText);
            mess.setText(message);
            TextView Save = (TextView) dialog.findViewById(R.id.tOk);
            Save.setText(R.string.dailog_btn_yes);
            Save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SentModel sm = new SentModel(getActivity().getApplicationContext());
                    // Both outcomes refresh the list; only the toast text shows whether the
                    // delete-all succeeded.
                    boolean flag = sm.deleteAllSMS();
                    if (flag) {
                        Toast.makeText(getActivity(), R.string.sent_scheduler_toast_msg_deleted, Toast.LENGTH_LONG).show();
                        RefreshList("", getActivity());
                    } else {
                        Toast.makeText(getActivity(), R.string.sent_scheduler_toast_msg_not_deleted_again, Toast.LENGTH_LONG).show();
                        RefreshList("", getActivity());
                    }
                    dialog.dismiss();
                }
            });
            TextView cancel = (TextView) dialog.findViewById(R.id.tCancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }
    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    //Create optionmenu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_scheduler_tab, menu);

        return;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // The delete action only opens the confirmation dialog; deletion happens when the
                // user taps yes there.
                showConfirmationDialog(activity.getString(R.string.sent_scheduler_dailog_title_delete),activity.getString(R.string.sent_scheduler_dailog_txt_delete_all));
                break;
            default:
                break;


        }
        // Every item, including delete, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {

        // Positions count header rows, so with the ad header a tap at position 1 maps to
        // listArraySentMessages index 0.
        if (listView.getHeaderViewsCount()>0){
            posi--;
        }
        Intent scheduleSentActivity = new Intent(getActivity(), ScheduleSentActivity.class);
        // The message id, send time and text of the tapped row go to ScheduleSentActivity as
        // extras.
        scheduleSentActivity.putExtra("message_id", listArraySentMessages.get(posi).getMessage_id());
        scheduleSentActivity.putExtra("sent_on", listArraySentMessages.get(posi).getSent_on());
        scheduleSentActivity.putExtra("sms", listArraySentMessages.get(posi).getSms());

        startActivity(scheduleSentActivity);
    }
    @Override
    public void onClick(View v) {
    }

    AdView adView;
    AdRequest adRequest;

    private void LoadAdds(View head) {

        // Native ads are requested only for unpaid users, when bottom ads are enabled and the ad
        // type check passes.
        if (!ApplicationState.isPaid&&ApplicationState.BOTTOM_ADS&&ApplicationState.AD_TYPE()=="BOTTOM_ADS")
        {
                // Asks for up to 2 ads with all media cached; results arrive in onAdsLoaded or
                // onAdError, since this fragment is the listener.
                listNativeAdsManager = new NativeAdsManager(getActivity(), getString(R.string.facebookNativeAd_placement), 2);
                listNativeAdsManager.setListener(this);
                listNativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);

        }
    }




    private void initAdView() {
        // Loads adRequest into adView; both fields must be set before this is called.
        adView.loadAd(adRequest);
    }


}
