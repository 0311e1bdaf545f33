/*
 * Shows the stored scheduled SMS tasks in a list, with an empty-state placeholder, a floating
 * button to create a task, and a bottom dialog of actions for each row: edit, pause or activate,
 * delete, and send now. RefreshList rebuilds the shared static list and adapter from
 * NewSMSModel.group_contact. It runs when the view is created, on resume, and after every status
 * change or delete, and it needs the static views that onCreateView assigns. Send-now writes one
 * SentModel row per recipient, then sendSMS splits and sends the text and registers one-shot
 * receivers that update that row and can copy it into the system SMS store. For unpaid users, a
 * native ad manager may load ads, and the first ad returned is inflated as a list header.
 */
package pk.branolia.texter.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.EditScheduleSMSActivity;
import pk.branolia.texter.activity.NewScheduleSMSActivity;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.listadapter.ListViewScheduleAdapter;
import pk.branolia.texter.model.MessageContact;
import pk.branolia.texter.model.NewSMSModel;
import pk.branolia.texter.model.SentModel;
import pk.branolia.texter.vo.NewSMSVo;
import pk.branolia.texter.vo.Person;

/**
 * The fragment is its own item-click, click and ad listener, so the list, the placeholder image
 * and the ad manager all call back into this instance.
 */
public class ScheduleFragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener,AdListener, NativeAdsManager.Listener {
	public View rootView;
	/**
	 * Minute-precision timestamp pattern used for the time stored with each manually sent row; it
	 * has no seconds field.
	 */
	static SimpleDateFormat formatDateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	static String playStoreLink = "";
    private static final String SMS_SEND_ACTION = "pk.branolia.smsmanager.library.SMS_SENT";
    private static final String SMS_DELIVERY_ACTION = "pk.branolia.smsmanager.library.CTS_SMS_DELIVERY_ACTION";
    /**
     * Kept static so the static showActiveDialog and RefreshList can build dialogs and adapters
     * without an instance; onCreateView assigns it, so both need the view to have been created
     * first.
     */
    private static Activity activity;
    /**
     * These views are static so the static RefreshList can toggle the list and empty-state views
     * from any caller; they point at the most recently created view hierarchy.
     */
    public static ListView listView;
    public static TextView alert;
    public static ImageView alertImage;
    public static TextView alertShort;
    public static ListViewScheduleAdapter customAdapter;
    /**
     * Counts RefreshList calls; the first call skips clearing because customAdapter is still null
     * then.
     */
    public static int count =0;
	ApplicationState state;
	String timeNowString ="";

	/**
	 * Backing data shared with customAdapter; onItemClick indexes it by the list position minus
	 * any header.
	 */
	public static ArrayList<NewSMSVo> listArray = new ArrayList<>();
    /**
     * Created only by LoadAdds when its ad conditions hold; onAdsLoaded reads from it.
     */
    private NativeAdsManager listNativeAdsManager;

    /**
     * Native ad currently shown in the header, kept so it can be unregistered before a new one
     * replaces it.
     */
    private NativeAd ad;
    AdRequest adRequest;
    AdView adView;
	/**
	 * First visible row from the previous scroll callback, compared with the new one to tell the
	 * scroll direction.
	 */
	int mLastFirstVisibleItem = 0;

	String adMsg = "", adTitle = "", adHtml = "", adImageLink = "", adId = "",
			adIcon = "", adDownloads = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tells the host that this fragment contributes options-menu items.
		setHasOptionsMenu(true);
	}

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
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * Takes the next ad from the manager, detaches its per-ad listener so only the manager-level
     * callbacks remain, and hands it to addNativeAd for display.
     */
    @Override
    public void onAdsLoaded() {
        NativeAd ad = listNativeAdsManager.nextNativeAd();
        ad.setAdListener(null);
        addNativeAd(ad);
    }

    @Override
    public void onAdError(AdError adError) {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(R.layout.fragment_schedule_sms, container,
				false);
		activity = getActivity();
		listView = (ListView) rootView.findViewById(R.id.listNumber);
		alert = (TextView) rootView.findViewById(R.id.tNumberAlert);
		
		alertShort = (TextView) rootView.findViewById(R.id.tNumberAlertShort);
		alertImage = (ImageView) rootView.findViewById(R.id.iNoMessage);
		alertImage.setOnClickListener(this);
		activity = getActivity();
		// Must follow the findViewById calls above, because RefreshList reads listView and the
		// alert views through the static fields.
		RefreshList("", getActivity().getApplicationContext());
		listView.setOnItemClickListener(this);
		
		final ActionButton actionButton = (ActionButton) rootView
				.findViewById(R.id.fab_activity_action_button);
		actionButton.setButtonColor(getActivity().getResources().getColor(
				R.color.SchedulerToolbarColor));
		actionButton.setButtonColorPressed(getResources().getColor(
				R.color.SchedulerTabColor));
		actionButton.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_action_new));
		actionButton.setHideAnimation(ActionButton.Animations.ROLL_TO_DOWN);
		actionButton.setShowAnimation(ActionButton.Animations.ROLL_FROM_DOWN);
		
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings are reloaded before isPaid is read, so the flag reflects the current
				// purchase state.
				ApplicationState.checkSettings();
				if (ApplicationState.isPaid) {
                    Intent intent6 = new Intent(getActivity(),
                            NewScheduleSMSActivity.class);
                    startActivity(intent6);
                } else {
                    NewSMSModel nm = new NewSMSModel(getActivity());
                    // Free users are capped: if the stored task count is already at or above
                    // allowed_scheduled_tasks, no editor opens. For example, with a limit of 3 and
                    // 3 stored tasks, only the limit toast appears.
                    boolean exists = nm.getCount() >= ApplicationState.allowed_scheduled_tasks;
                    if (exists) {
                        Toast.makeText(getActivity(),
                                R.string.scheduler_toast_msg_limit,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent6 = new Intent(getActivity(),
                                NewScheduleSMSActivity.class);
                        startActivity(intent6);
                    }
                }
            }
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Hides the button while scrolling down and shows it while scrolling up. For
				// example, first visible 4 to 5 hides it and 5 to 3 shows it; an unchanged
				// position leaves it as it is.
				if (firstVisibleItem > mLastFirstVisibleItem) {
					actionButton.hide();
				} else if (firstVisibleItem < mLastFirstVisibleItem) {
					actionButton.show();
				}
				mLastFirstVisibleItem = firstVisibleItem;
			}

		});


        // Any failure while setting up ads is swallowed, so the fragment still returns its view.
        try {
            LoadAdds(rootView);
        } catch (Exception e) {
        }
        return rootView;
	}
    /**
     * Synchronized so that ad callbacks cannot interleave while the header and this.ad are being
     * swapped. A null ad leaves the current header untouched.
     */
    public synchronized void addNativeAd(NativeAd ad) {

        if (ad == null) {
            return;
        }

        // The previous ad is unregistered so it stops tracking the view it was bound to.
        if (this.ad != null) {
            this.ad.unregisterView();
            this.ad = null;
        }
        this.ad = ad;
        // Uses the adapter's inflater, so customAdapter must already exist; RefreshList in
        // onCreateView ensures that.
        View adView = customAdapter.inflater.inflate(R.layout.ad_list, null);
        inflateAd(ad, adView);

        if (adView != null) {
            if (listView.getHeaderViewsCount() > 0) {
                listView.removeHeaderView(adView);
                adView.setVisibility(View.VISIBLE);
                // The adapter is detached before addHeaderView and reattached after it, because
                // older platform versions reject adding a header once an adapter is set;
                // reattaching also makes the list pick up the header.
                listView.setAdapter(null);
                listView.addHeaderView(adView);
                listView.setAdapter(customAdapter);

            } else {
                adView.setVisibility(View.VISIBLE);
                listView.setAdapter(null);
                listView.addHeaderView(adView);
                listView.setAdapter(customAdapter);
            }
            // The icon is resized only after a layout pass, once the downloaded drawable is in
            // place. The listener is removed only after getImage succeeds, so if getImage throws,
            // the next layout pass retries.
            final ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
            ViewTreeObserver vto = nativeAdIcon.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    try {
                        getImage(nativeAdIcon);
                        nativeAdIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } catch (Exception e) {
                    }
                }
            });

        }
    }
    /**
     * Binds an ad to a view built from the ad row layout. The four status icons from that layout
     * are cleared so the ad row shows none of them.
     */
    private void inflateAd(NativeAd nativeAd, View adView) {

        ImageView muteNotificationFA = (ImageView) adView.findViewById(R.id.muteNotificationFA);
        ImageView iErrorrFA = (ImageView) adView.findViewById(R.id.iErrorrFA);
        ImageView iUnreadFA = (ImageView) adView.findViewById(R.id.iUnreadFA);
        ImageView mms_iconFA = (ImageView) adView.findViewById(R.id.mms_iconFA);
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

        // The icon stays hidden until getImage has resized it and made it visible.
        nativeAdIcon.setVisibility(View.GONE);

        // Downloading and setting the ad icon.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Registers the whole row with the ad so that clicks and impressions on it are handled by
        // the ad library.
        nativeAd.registerViewForInteraction(adView);
    }
    /**
     * Copies the ImageView's bitmap into a new bitmap of the same size and config, resizes it with
     * Common.getImageResize, and then shows the view after a 100 ms delay. The drawable must be a
     * BitmapDrawable; otherwise the cast throws and the caller's catch lets the next layout pass
     * retry.
     */
    public void getImage(final ImageView user) {
        BitmapDrawable drawable = (BitmapDrawable) user.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap = Common.getImageResize(newBitmap, getActivity().getApplicationContext());
        user.setImageBitmap(bitmap);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                user.setVisibility(View.VISIBLE);
            }
        }, 100);
    }
	/**
	 * Rebuilds listArray from NewSMSModel.group_contact, switches between the list and the
	 * empty-state views, and installs a fresh adapter. It is static and works through the static
	 * view fields, so it can be called from dialogs and other callers.
	 */
	public static void RefreshList(String searchString, Context context) {

		// From the second call on, the old adapter and list are emptied before reloading, so rows
		// are not duplicated.
		if (count>0){
			customAdapter.clear();
			listArray.clear();
		}
		count++;
		NewSMSModel model = new NewSMSModel(context);
        ArrayList<NewSMSVo> list = model.group_contact();

		for (NewSMSVo smsVo : list) {

			// Each row is copied with its last field replaced by the current
			// ApplicationState.selectedSim as a string; for example, a selectedSim of 1 gives "1".
			NewSMSVo vo = new NewSMSVo(smsVo.getId(), smsVo.getContact(),
					smsVo.getSms(), smsVo.getCreatedDate(),
					smsVo.getCreatedTime(), smsVo.getCreatedOn(),
					smsVo.getScheduledDate(), smsVo.getScheduledTime(),
					smsVo.getEndsOn(), smsVo.getEndsAfter(),
					smsVo.isConfirm(), smsVo.isActive(), smsVo.getEnds(),
					smsVo.getStatus(), smsVo.getRepeat(),
					smsVo.getIteration_Count(), smsVo.getc_sent_on(),
					smsVo.getc_responce(), smsVo.getFull_date_schedule(),
					smsVo.getContactId(), smsVo.getThreadId(), ApplicationState.selectedSim +"");
			listArray.add(vo);

		}
		// Any task shows the list; zero tasks hide it and show the text and image placeholder.
		if (listArray.size() > 0) {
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

		// A new adapter is built over the same listArray each time and bound with setAdapter,
		// which also drops any existing header from the current adapter wrapping.
		customAdapter = new ListViewScheduleAdapter(activity,
				R.layout.row_list_number_name, listArray);

		listView.setAdapter(customAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on resume so that tasks created or edited in the other activities appear on
		// return.
		RefreshList("", getActivity().getApplicationContext());
	}

	/**
	 * On confirmation, looks up the task's recipients and, for each one, inserts a sent row with
	 * status "0" and the current time, then sends the text tagged with that row's id. One
	 * recipient shows the single toast, several show the multi toast, and zero recipients send
	 * nothing and show no toast.
	 */
	public void showConfirmationDialogToSendSMS(String messageTitle,
			String message, final NewSMSVo newSMS) {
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
				MessageContact mc = new MessageContact(getActivity()
						.getApplicationContext());
				SentModel sm = new SentModel(getActivity()
						.getApplicationContext());
				ArrayList<Person> numbers = mc.getNumbers(newSMS.getId());

				Calendar cal = Calendar.getInstance();
				Date d = cal.getTime();
				timeNowString = formatDateFull.format(d);

				for (int j = 0; j < numbers.size(); j++) {
					sm.AddSMS(newSMS.getId(), numbers.get(j).getPersonId(), timeNowString, "0");
                    // Must be read immediately after AddSMS, so the id matches the row just
                    // inserted for this recipient; sendSMS later updates that row by this id.
                    String id = sm.getLastInsertedId();
					sendSMS(numbers.get(j).getNumber(), newSMS.getSms(),
							getActivity().getApplicationContext(), id);
				}
				if (numbers.size() == 1) {
					Toast.makeText(
							getActivity(),
							R.string.scheduler_toast_msg_sending_single,
							Toast.LENGTH_LONG).show();
				} else if (numbers.size() > 1) {
					Toast.makeText(getActivity(),
							R.string.scheduler_toast_msg_sending_multi,
							Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		});
		final TextView cancel = (TextView) dialog.findViewById(R.id.tCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * On confirmation, removes the task and then its contact links. Only when both deletes report
	 * success does it toast, reset the alarm and reload the list. The dialog closes in every case.
	 */
	public void showConfirmationDialog(String messageTitle, String message,
			final String id) {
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
				NewSMSModel nsm = new NewSMSModel(getActivity()
						.getApplicationContext());
				boolean flag = nsm.RemoveSMS(id);
				if (flag == true) {
					MessageContact mc = new MessageContact(getActivity()
							.getApplicationContext());
					boolean deleted = mc.deleteSMS(id);
					if (deleted == true) {
						Toast.makeText(getActivity(),
								R.string.scheduler_toast_msg_cancelled,
								Toast.LENGTH_LONG).show();
						// The alarm reset runs only after both deletes succeed, and the list
						// reload follows it.
						ApplicationState.setAlarmAfterDatabaseCheck();
						RefreshList("", getActivity());
					}
				}
				dialog.dismiss();
			}
		});
		final TextView cancel = (TextView) dialog.findViewById(R.id.tCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Static toggle dialog for a task's active flag. "1" offers pause and writes "0"; any other
	 * value, including "0", offers activate and writes "1". It uses the static activity as its
	 * context, so onCreateView must have run. On API 21 and above it uses the Material light alert
	 * theme.
	 */
	public static void showActiveDialog(final String id, final Context context,
			String isActive) {
		AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        }else{
			builder = new AlertDialog.Builder(activity);
		}
		String newIsActive;
        if (isActive.equals("1")) {
            newIsActive = "0";
            builder.setTitle(R.string.scheduler_dailog_title_pause);
            builder.setMessage(R.string.scheduler_dailog_msg_want_to_pasue);
        } else {
            newIsActive = "1";
            builder.setTitle(R.string.scheduler_dailog_title_activate);
            builder.setMessage(R.string.scheduler_dailog_msg_want_to_activate);

        }
        // The new flag is copied into a final local so the positive-button listener can capture
        // it.
        final String s = newIsActive;
		builder.setCancelable(false)
				.setNegativeButton(R.string.scheduler_btn_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setPositiveButton(R.string.scheduler_btn_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								NewSMSModel nm = new NewSMSModel(context);
								boolean isSaved = nm
										.ChangeStatus(s, id);
                                // The toast, alarm reset and refresh happen only when ChangeStatus
                                // reports the row was saved.
                                if (isSaved) {
                                    if (s.equals("1")) {
                                        Toast.makeText(
                                                context,
                                                R.string.scheduler_dailog_msg_activated_successfully,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(
                                                context,
                                                R.string.scheduler_dailog_msg_paused_successfully,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    ApplicationState.setAlarmAfterDatabaseCheck();
                                    RefreshList("", context);
                                }
                            }
						});
		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Sends one message to one number and reports the result through broadcasts named with the
	 * sent-row id appended, for example SMS_SEND_ACTION + "42", so concurrent sends each reach
	 * their own receivers. It returns true even when sending throws; failures show only as a
	 * toast.
	 */
	public boolean sendSMS(final String number, final String message,
			final Context context, final String id) {
		try {
			final SmsManager sm = SmsManager.getDefault();
            IntentFilter sendIntentFilter = new IntentFilter(
                    SMS_SEND_ACTION + id);
            IntentFilter receiveIntentFilter = new IntentFilter(SMS_DELIVERY_ACTION + id);

            // Registered on the application context so it outlives this fragment. It unregisters
            // itself on the first broadcast, so for a multipart message only the first part's
            // result is processed.
            BroadcastReceiver messageSentReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    context.getApplicationContext().unregisterReceiver(this);
                    SentModel sm = new SentModel(context);
                    // The id, number and text come from the broadcast's extras, which the send
                    // loop below attaches to each sent intent.
                    String id = intent.getStringExtra("SENT");
                    String number = intent.getStringExtra("number");
                    String message = intent.getStringExtra("message");
                    // SMS provider message type: 2 = sent, 5 = failed
                    int sent = 0;
                    // RESULT_OK marks the sent row "1" and broadcasts "get_msg" as "id:message" to
                    // this package only; the four listed error codes mark it "2" and show a
                    // matching toast. Any other code leaves sent at 0, so nothing is stored.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK: {
                            sent = 2;
                            sm.updateSMS(id, "1");
                            Intent in = new Intent("SmsMessage.intent.MAIN");
                            in.putExtra("get_msg", id + ":" + message);
                            in.setPackage(context.getPackageName());
                            context.sendBroadcast(in);
                            break;
                        }
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE: {
                            sent = 5;
                            sm.updateSMS(id, "2");
                            Toast.makeText(context,
                                    R.string.scheduler_toast_failure,
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case SmsManager.RESULT_ERROR_RADIO_OFF: {
                            sent = 5;
                            sm.updateSMS(id, "2");
                            Toast.makeText(
                                    context,
                                    R.string.scheduler_toast_failure_radio_off,
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }

                        case SmsManager.RESULT_ERROR_NULL_PDU: {
                            sent = 5;
                            sm.updateSMS(id, "2");
                            Toast.makeText(context,
                                    R.string.scheduler_toast_failure_pdus,
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case SmsManager.RESULT_ERROR_NO_SERVICE: {
                            sent = 5;
                            sm.updateSMS(id, "2");
                            Toast.makeText(
                                    context,
                                    R.string.scheduler_toast_service_failure,
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }

                    // The message is copied into the system SMS store only for handled result
                    // codes, and only when the copy preference is on; that preference defaults to
                    // true.
                    if (sent != 0) {
                        boolean copyToInbox = PreferenceManager
                                .getDefaultSharedPreferences(context)
                                .getBoolean(
                                        "prefsSMSSchedulerCopyToInbox",
                                        true);
                        if (copyToInbox == true) {

                            Uri uriSms = Uri.parse("content://sms/");
                            // Store the message in the content provider.
                            ContentValues cv2 = new ContentValues();
                            cv2.put("address", number);
                            cv2.put("date", System.currentTimeMillis());
                            cv2.put("read", 1);
                            cv2.put("type", sent);
                            cv2.put("body", message);

                            context.getApplicationContext().getContentResolver()
                                    .insert(uriSms, cv2);
                        }
                    }

                }
            };

            context.getApplicationContext().registerReceiver(messageSentReceiver,
                    sendIntentFilter);

            // Delivery receiver that also unregisters after its first broadcast. A cancelled
            // result shows the not-delivered toast using the context passed to sendSMS.
            BroadcastReceiver messageReceiveReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    receiverContext.getApplicationContext().unregisterReceiver(this);

                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            intent.getExtras();
                            break;
                        case Activity.RESULT_CANCELED:
                            Toast.makeText(context,
                                    R.string.scheduler_toast_not_delivered,
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }

                }
            };

            context.getApplicationContext().registerReceiver(messageReceiveReceiver,
                    receiveIntentFilter);
            // divideMessage splits text longer than one SMS into parts, and each part gets its own
            // sent and delivery intent, as sendMultipartTextMessage expects lists of matching
            // length.
            ArrayList<String> parts = sm.divideMessage(message);
            ArrayList<PendingIntent> sentIntents = new ArrayList<>();
            ArrayList<PendingIntent> deliveryIntents = new ArrayList<>();
            for (int i = 0; i < parts.size(); i++) {
                // Each sent intent carries the row id, number and text, because the receiver reads
                // these from the intent rather than from this call.
                Intent intent = new Intent(SMS_SEND_ACTION + id);
                intent.putExtra("SENT", id);
                intent.putExtra("number", number);
                intent.putExtra("message", message);
                sentIntents.add(PendingIntent.getBroadcast(context, (int) Math.random() * 500, intent, PendingIntent.FLAG_ONE_SHOT));
                deliveryIntents.add(PendingIntent.getBroadcast(context, 0, new Intent(SMS_DELIVERY_ACTION + id), 0));
            }
            sm.sendMultipartTextMessage(number, null, parts, sentIntents, deliveryIntents);
		} catch (Exception ex) {
			Toast.makeText(context, ex.getMessage().toString(),
					Toast.LENGTH_LONG).show();
			ex.printStackTrace();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The ad header, when present, shifts list positions by one
		final int position;
		// With the ad header present, list positions are shifted by one. For example, tapping
		// position 3 reads listArray index 2.
		if (listView.getHeaderViewsCount() > 0) {
			position = pos - 1;
		} else {
			position = pos;
		}
		final NewSMSVo editSms;
			editSms = listArray.get(position);

		LayoutInflater li = LayoutInflater.from(getActivity());
		View promptsView = li
				.inflate(R.layout.options_scheduler_task, null);
		final Dialog alertDialogBuilder = new Dialog(getActivity(), R.style.DialogSlideAnim);
		alertDialogBuilder.getWindow().setGravity(Gravity.BOTTOM);
		alertDialogBuilder.setContentView(promptsView);
		alertDialogBuilder.setCancelable(true);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(alertDialogBuilder.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		alertDialogBuilder.getWindow().setAttributes(lp);

		final TextView tStatus = (TextView) promptsView.findViewById(R.id.tStatus);
		final ImageView iStatus = (ImageView) promptsView.findViewById(R.id.iStatus);
		final ImageView iStatusIcon = (ImageView) promptsView.findViewById(R.id.iStatusIcon);
		TextView tSms = (TextView) promptsView.findViewById(R.id.tSms);

		TextView tName = (TextView) promptsView.findViewById(R.id.tName);
		TextView tTime = (TextView) promptsView.findViewById(R.id.tTime);

		ImageView iRepeat = (ImageView) promptsView.findViewById(R.id.iRepeat);
		TextView tFullDate = (TextView) promptsView.findViewById(R.id.tFullDate);

        // Picks the repeat icon for each known repeat value; any other value leaves the layout's
        // default image.
        switch (editSms.getRepeat()) {
            case "NEVER":
                iRepeat.setImageResource(R.drawable.never);
                break;
            case "HOURLY":
                iRepeat.setImageResource(R.drawable.hourly);
                break;
            case "DAILY":
                iRepeat.setImageResource(R.drawable.daily);
                break;
            case "WEEKLY":
                iRepeat.setImageResource(R.drawable.weekly);
                break;
            case "MONTHLY":
                iRepeat.setImageResource(R.drawable.monthly);
                break;
            case "YEARLY":
                iRepeat.setImageResource(R.drawable.yearly);
                break;
        }


		// Reformats the stored "yyyy-MM-dd" date into the short "EEE, d MMM yy" form; if parsing
		// fails, the raw stored string is shown.
		DateFormat df = new SimpleDateFormat("EEE, d MMM yy");
		SimpleDateFormat convertDate = new SimpleDateFormat("yyyy-MM-dd");
        String date = editSms.getScheduledDate();
        try {
            Date dateToConvert = convertDate.parse(date);
            date = df.format(dateToConvert);
        } catch (ParseException e) {

            e.printStackTrace();
        }

		tFullDate.setText(date);
		tTime.setText(editSms.getScheduledTime());
		String name = editSms.getContact();
		// Contact names are stored comma-separated; a space is added after each comma, so "A,B"
		// shows as "A, B".
		name = name.replace(",", ", ");
		tName.setText(name);
		tSms.setText(editSms.getSms());

		String isActive = editSms.isActive();
        // A null or any non-"1" flag is shown as paused, with the activate action and the paused
        // marker.
        if (isActive != null && isActive.equalsIgnoreCase("1")) {
            iStatusIcon.setImageResource(android.R.color.transparent);
            iStatus.setImageResource(R.drawable.ic_action_pause_black);
            tStatus.setText(R.string.scheduler_txt_pause_task);

        } else {
            tStatus.setText(R.string.scheduler_txt_activate_task);
            iStatus.setImageResource(R.drawable.ic_action_play_black);
            iStatusIcon.setImageResource(R.drawable.ic_action_schedule_task_paused);
        }
        RelativeLayout rEdit = (RelativeLayout) promptsView.findViewById(R.id.rEdit);
        rEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onClick(View v) {
                // The row is read again from listArray at click time, and its fields are passed as
                // extras to the edit screen.
                NewSMSVo editSms = listArray.get(position);
                Intent intent4 = new Intent(getActivity(),
                        EditScheduleSMSActivity.class);
                intent4.putExtra("intent", "edit");
                intent4.putExtra("id", editSms.getId());
                intent4.putExtra("date", editSms.getCreatedDate());
                intent4.putExtra("created_on", editSms.getCreatedOn());
                intent4.putExtra("time", editSms.getCreatedTime());
                intent4.putExtra("ends", editSms.getEnds());
                intent4.putExtra("ends_after", editSms.getEndsAfter());
                intent4.putExtra("ends_on", editSms.getEndsOn());
                intent4.putExtra("repeat", editSms.getRepeat());
                intent4.putExtra("next_date", editSms.getScheduledDate());
                intent4.putExtra("next_time", editSms.getScheduledTime());
                intent4.putExtra("message", editSms.getSms());
                intent4.putExtra("status", editSms.getStatus());
                intent4.putExtra("isactive", editSms.isActive());
                intent4.putExtra("confirm", editSms.isConfirm());
                intent4.putExtra("iteration_count",
                        editSms.getIteration_Count());
                startActivity(intent4);
                alertDialogBuilder.dismiss();
            }
        });
        RelativeLayout rStatus = (RelativeLayout) promptsView.findViewById(R.id.rStatus);
        rStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewSMSModel nm = new NewSMSModel(getActivity()
                        .getApplicationContext());
                String s;
                // Toggles the flag the same way showActiveDialog does. The list reloads only when
                // the save succeeds, but the alarm reset and dismiss run in every case.
                if (editSms.isActive().equals("1")) {
                    s = "0";
                } else {
                    s = "1";
                }
                boolean isSaved = nm.ChangeStatus(s, editSms
                        .getId());
                if (isSaved) {
                    if (s.equals("1")) {
                        Toast.makeText(
                                getActivity().getApplicationContext(),
                                getActivity()
                                        .getString(
                                                R.string.scheduler_dailog_msg_activated_successfully),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(
                                getActivity()
                                        .getApplicationContext(),
                                getActivity()
                                        .getString(
                                                R.string.scheduler_dailog_msg_paused_successfully),
                                Toast.LENGTH_SHORT).show();
                    }
                    RefreshList("", getActivity()
                            .getApplicationContext());
                }
                ApplicationState.setAlarmAfterDatabaseCheck();
                alertDialogBuilder.dismiss();
            }
        });

        RelativeLayout rDelete = (RelativeLayout) promptsView.findViewById(R.id.rDelete);
        rDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting goes through showConfirmationDialog, so nothing is removed until the
                // user confirms.
                showConfirmationDialog(
                        getActivity().getString(
                                R.string.scheduler_dailog_title_removed),
                        getActivity()
                                .getString(
                                        R.string.scheduler_dailog_msg_want_to_remove),
                        listArray.get(position).getId());
                alertDialogBuilder.dismiss();
            }
        });
        RelativeLayout rSend = (RelativeLayout) promptsView.findViewById(R.id.rSend);
        rSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending also waits for a confirmation dialog, which performs the per-recipient
                // sends.
                NewSMSVo newSMS = listArray.get(position);
                showConfirmationDialogToSendSMS(
                        getActivity().getString(
                                R.string.scheduler_dailog_title_send_now),
                        getActivity().getString(
                                R.string.scheduler_dailog_msg_want_send),
                        newSMS);

                alertDialogBuilder.dismiss();
            }
        });
		alertDialogBuilder.show();
	}

    /**
     * Native ads load only for unpaid users when bottom ads are enabled and the ad type matches.
     * Two ads are requested, and the results arrive at onAdsLoaded or onAdError on this fragment.
     */
    private void LoadAdds(final View head) {
        if (!ApplicationState.isPaid && ApplicationState.BOTTOM_ADS && ApplicationState.AD_TYPE() == "BOTTOM_ADS") {
            listNativeAdsManager = new NativeAdsManager(getActivity(),getString(R.string.facebookNativeAd_placement), 2);
            listNativeAdsManager.setListener(this);
            listNativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
        }
    }

   /**
    * Loads adRequest into adView; both fields must be assigned before this runs.
    */
   private void initAdView() {
       adView.loadAd(adRequest);
    }
}
