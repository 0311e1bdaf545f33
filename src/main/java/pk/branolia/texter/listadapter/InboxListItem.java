/*
 * A list row that shows one conversation. It displays the sender, a message preview, the date,
 * status icons for mute, error and unread, and an avatar. onFinishInflate looks up the child
 * views, and bind fills them from a ConversationListItemData, registers the row as a Contact
 * listener and picks the avatar through setPresenceIcon. onUpdate posts a refresh of the name and
 * avatar to the row's Handler, and unbind removes the listener again. mContext and getPrefs are
 * static, so every row and the static getImage share them; only the two-argument constructor
 * assigns them.
 */
package pk.branolia.texter.listadapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.EmojiconSimpleTextView;

import java.util.ArrayList;
import java.util.Locale;

import pk.renredor.texter.conversation.Contact;
import pk.renredor.texter.conversation.ContactList;
import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.InboxContactPickerActivity;
import pk.branolia.texter.library.Common;

/**
 * This class manages the view for given conversation .
 */
public class InboxListItem extends RelativeLayout implements Contact.UpdateListener {
    private static  final String TAG = "ConversationListItem";
    private static final boolean DEBUG = false;
    private static final StyleSpan STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    /**
     * Static so that the static getImage can reach resources; it holds whichever context the most
     * recently inflated row was built with.
     */
    static Context mContext;
    private LinearLayout baseTheme;
    private TextView mFromView;
    private TextView mDateView;
    private EmojiconSimpleTextView tSms;
    private ImageView muteNotification;
    private ImageView iError;
    private ImageView iUnread;
    private ImageView mPresenceView;
    private ConversationListItemData mConversationHeader;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the row.
     */
    private Handler mHandler = new Handler();
    static SharedPreferences getPrefs;

    /**
     * Leaves mContext and getPrefs unset, so bind and getImage depend on some earlier row built
     * with the two-argument constructor.
     */
    public InboxListItem(Context context) {
        super(context);
    }

    public InboxListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        getPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Only the first character of the locale's display name decides the result: if that character
     * has right-to-left or right-to-left Arabic directionality, the method returns true. An empty
     * display name makes charAt(0) throw.
     */
    public static boolean isRTL(java.util.Locale lc) {

        final int directionality = Character.getDirectionality(lc.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These view ids must exist in the inflated layout; the fields stay null until inflation
        // finishes, so bind must not run before this.
        mFromView = (TextView) findViewById(R.id.tName);

        tSms = (EmojiconSimpleTextView) findViewById(R.id.tSms);

        mDateView = (TextView) findViewById(R.id.tTime);

        mPresenceView = (ImageView) findViewById(R.id.userIcon);

        muteNotification = (ImageView) findViewById(R.id.muteNotification);
        iError = (ImageView) findViewById(R.id.iError);
        iUnread = (ImageView) findViewById(R.id.iUnread);
        baseTheme = (LinearLayout)findViewById(R.id.parentLayoutTheme);

    }


    /**
     * Clears the error, unread and mute icons by loading a transparent colour, so a selected row
     * shows only the selection mark.
     */
    public void setSelectedIcon() {
        iError.setImageResource(android.R.color.transparent);
        iUnread.setImageResource(android.R.color.transparent);
        muteNotification.setImageResource(android.R.color.transparent);
    }

    /**
     * The selection test uses the thread id of mConversationHeader, converted to a string, rather
     * than the thread_id argument, so the header must already be set. A selected thread gets the
     * resized selection drawable and blank status icons; any other thread gets its contact avatar
     * without animation.
     */
    public void setPresenceIcon(int iconId, String thread_id) {
        if (InboxContactPickerActivity.selectedThreadList.contains(String.valueOf(mConversationHeader.getThreadId()))) {
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.selected_icon);
            bitmap = Common.getImageResize(bitmap, mContext);
            mPresenceView.setImageBitmap(bitmap);
            setSelectedIcon();
        } else {
            getImage(mConversationHeader.getContacts(), mPresenceView, false, thread_id);
        }
    }

    public ConversationListItemData getConversationHeader() {
        return mConversationHeader;
    }

    private void setConversationHeader(ConversationListItemData header) {
        mConversationHeader = header;
    }

    /**
     * Sets only the name and preview text; the header, date, icons and avatar keep whatever a
     * previous bind left.
     */
    public void bind(String title, String explain) {
        mFromView.setText(title);
        tSms.setText(explain);
    }

    /**
     * Bolds the whole sender string when the conversation is unread; a read conversation gets a
     * plain builder with no spans.
     */
    private CharSequence formatMessage(ConversationListItemData ch) {
        final String from = ch.getFrom();
        SpannableStringBuilder buf = new SpannableStringBuilder(from);

        if (!ch.isRead()) {
            buf.setSpan(STYLE_BOLD, 0, buf.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return buf;
    }

    /**
     * For a draft whose subject is "Hi", the result is "Draft: Hi". Bold and the toolbar colour
     * cover characters 0 to 7, and if the conversation is unread the shared bold span then covers
     * all 9 characters. A new builder is made on each call, so the shared STYLE_BOLD instance is
     * never attached twice to the same text.
     */
    private CharSequence formatSMS(ConversationListItemData ch) {
        final String subject = ch.getSubject();
        SpannableStringBuilder buf = new SpannableStringBuilder();
        int before = buf.length();
        if (ch.hasDraft()) {
            buf.append("Draft: ");
            buf.setSpan(new StyleSpan(Typeface.BOLD), before, buf.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            buf.setSpan(new ForegroundColorSpan(
                            mContext.getResources().getColor(R.color.themeToolbarColor)),
                    before, buf.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        }
        buf.append(subject);

        if (!ch.isRead()) {
            buf.setSpan(STYLE_BOLD, 0, buf.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return buf;
    }

    private void updateFromView() {
        ConversationListItemData ch = mConversationHeader;
        // Recipients are refreshed before formatting so the name and avatar reflect the updated
        // contact data; the date and preview are left as they are.
        ch.updateRecipients();

        mFromView.setText(formatMessage(ch));

        setPresenceIcon(ch.getContacts().getPresenceResId(), String.valueOf(ch.getThreadId()));
    }

    @Override
    public void onUpdate(Contact updated) {
        // The update is posted instead of run directly so that the view changes happen on the
        // Handler's thread, whichever thread reported the contact change.
        mHandler.post(new Runnable() {
            public void run() {
                updateFromView();
            }
        });
    }

    public final void bind(final Context context, final ConversationListItemData ch) {
        // Must come first: setPresenceIcon and later updateFromView read mConversationHeader.
        setConversationHeader(ch);

        mDateView.setText(ch.getDate());

        mFromView.setText(formatMessage(ch));

        ContactList contacts = ch.getContacts();
        // Registers this row with Contact's static listener set so contact changes reach onUpdate;
        // unbind is the matching removal.
        Contact.addListener(this);


        tSms.setText(formatSMS(ch));


        // The preference key is "notificationFlag" followed by the thread id, for example
        // "notificationFlag12" for thread 12. A missing key counts as true, meaning not muted, so
        // the mute icon appears only when the flag is stored as false.
        if (getPrefs.getBoolean("notificationFlag" + ch.getThreadId(),true)) {
            muteNotification.setImageResource(android.R.color.transparent);
        } else {
            muteNotification.setImageResource(R.drawable.mute_notification);
        }


        if (ch.hasError()) {
            iError.setImageResource(R.drawable.ic_action_error);

        } else {
            iError.setImageResource(android.R.color.transparent);
        }


        if (!ch.isRead()) {
            iUnread.setImageResource(R.drawable.ic_markunread);
        } else {
            iUnread.setImageResource(android.R.color.transparent);
        }

        setPresenceIcon(contacts.getPresenceResId(), String.valueOf(ch.getThreadId()));

        // Only the value "Light" (in any letter case) selects the light background and black name
        // colour; every other stored value gets the dark variants.
        if(getPrefs.getString("prefsSelectedTheme","Light").equalsIgnoreCase("Light")){
            baseTheme.setBackground(getResources().getDrawable(R.drawable.home_inbox_listview_selecter));
            mFromView.setTextColor(getResources().getColor(R.color.Black));
        }else{
            baseTheme.setBackground(getResources().getDrawable(R.drawable.home_inbox_listview_selecter_dark));
            mFromView.setTextColor(getResources().getColor(R.color.DarkThemeConsListTitleName));
        }
    }

    /**
     * Sets the contact image (or a combined image for group conversations) on the given view.
     *
     * @param contacts
     * @param user
     */
    public static void getImage(ContactList contacts, ImageView user, boolean flagAnimate, String thread_id) {

        // Exactly one contact uses that contact's number and person id for the theme colour. Any
        // other count, including zero, takes the group branch.
        if (contacts.size() == 1) {
            Contact contact = contacts.get(0);

            int color;
            color = Common.getThemeColor(contact.getNumber(), String.valueOf(contact.getPersonId()), thread_id, mContext);
            Bitmap bitmap = null;
            // The avatar bytes are decoded when present; if they are absent or cannot be decoded,
            // the shared default contact image is used.
            if (contact.mAvatarData != null) {
                bitmap = BitmapFactory.decodeByteArray(contact.mAvatarData, 0, contact.mAvatarData.length);
            }
            if (bitmap == null) {
                bitmap = ApplicationState.sDefaultContactImage;
            }
            // A new bitmap of the same size is filled with the theme colour before the avatar is
            // drawn over it, so transparent pixels of the avatar show that colour.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(newBitmap);

            // theme color behind the avatar
            canvas.drawColor(color);

            canvas.drawBitmap(bitmap, 0, 0, null);

            bitmap = Common.getImageResize(newBitmap, mContext);

            // flagAnimate chooses between an immediate set and Common's animated image change.
            if (!flagAnimate) {
                user.setImageBitmap(bitmap);
            } else {
                Common.ImageViewAnimatedChange(mContext, user, bitmap);
            }


        } else {
            int color;
            // Group colour depends on the thread id alone, because number and person id are passed
            // as null.
            color = Common.getThemeColor(null, null, thread_id, mContext);


            ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
            for (Contact contact : contacts) {
                // At most four avatars are collected; further contacts are skipped.
                if (bitmapArray.size() >= 4) {
                    break;
                }
                Bitmap bitmap = null;
                if (contact.mAvatarData != null) {
                    bitmap = BitmapFactory.decodeByteArray(contact.mAvatarData, 0, contact.mAvatarData.length);
                }
                if (bitmap == null) {
                    bitmap = ApplicationState.sDefaultContactImage;
                }
                Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                Canvas canvas = new Canvas(newBitmap);

                // theme color behind the avatar
                canvas.drawColor(color);

                canvas.drawBitmap(bitmap, 0, 0, null);

                bitmap = Common.getImageResize(newBitmap, mContext);

                bitmapArray.add(bitmap);
            }
            // If Common returns no combined bitmap, the default contact image is shown instead.
            Bitmap multiPhotoBitmap = Common.getCombinedBitmap(bitmapArray);
            if (multiPhotoBitmap != null) {
                // 50 dp converted to pixels; at a density of 2.0 this gives a 100 by 100 pixel
                // square.
                int px = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        50,
                        mContext.getResources().getDisplayMetrics()
                );

                multiPhotoBitmap = Bitmap.createScaledBitmap(multiPhotoBitmap, px, px, true);

                if (!flagAnimate) {
                    user.setImageBitmap(multiPhotoBitmap);
                } else {
                    Common.ImageViewAnimatedChange(mContext, user, multiPhotoBitmap);
                }
            } else {
                if (!flagAnimate) {
                    user.setImageBitmap(ApplicationState.sDefaultContactImage);
                } else {
                    Common.ImageViewAnimatedChange(mContext, user, ApplicationState.sDefaultContactImage);
                }
            }

        }


    }

    /**
     * Removes this row from Contact's listeners so later contact changes no longer post refreshes
     * to it.
     */
    public final void unbind() {
        Contact.removeListener(this);
    }

}
