/*
 * Lays out one thread row and keeps it current. bind fills the row from a
 * ConversationListItemData, registers it as a Contact listener, sets the mute, error and unread
 * marks, and picks the picture and the theme background. When any contact changes, onUpdate
 * reposts to the row's thread to refresh the names and picture, and unbind removes the listener.
 * The static getImage builds a contact or group picture over a per-thread colour.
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

import pk.renredor.texter.conversation.Contact;
import pk.renredor.texter.conversation.ContactList;
import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.fragment.ConversationFragment;
import pk.branolia.texter.library.Common;

/**
 * One row of the inbox list (ConversationFragment): the contact picture, or the check mark while
 * the thread is selected, the names, snippet and date, and the mute, error and unread marks.
 */
public class ConversationListItem extends RelativeLayout implements Contact.UpdateListener {
    private static final StyleSpan STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    private LinearLayout baseTheme;
    private TextView mFromView;
    private TextView mDateView;
    private EmojiconSimpleTextView tSms;
    private ImageView muteNotification;
    private ImageView iErrorr;
    private ImageView iUnread;
    private ImageView mPresenceView;
    /**
     * The data last bound. onUpdate and setPresenceIcon read it, so they rely on bind having run
     * first.
     */
    private ConversationListItemData mConversationHeader;
    // Contact updates come from the contacts loader thread; the views are changed on this one.
    private Handler mHandler = new Handler();
    /**
     * Static, so all rows share one preferences object, which each constructor sets again.
     */
    static SharedPreferences getPrefs;

    public ConversationListItem(Context context) {
        super(context);
        getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public ConversationListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These ids must exist in the inflated row layout; bind uses every one of these fields.
        mFromView = (TextView) findViewById(R.id.tName);
        tSms = (EmojiconSimpleTextView) findViewById(R.id.tSms);
        mDateView = (TextView) findViewById(R.id.tTime);
        mPresenceView = (ImageView) findViewById(R.id.userIcon);
        muteNotification = (ImageView) findViewById(R.id.muteNotification);
        iErrorr = (ImageView) findViewById(R.id.iErrorr);
        iUnread = (ImageView) findViewById(R.id.iUnread);
        baseTheme = (LinearLayout) findViewById(R.id.parentLayoutTheme);
    }

    /**
     * Blanks the mute, error and unread marks of a row, so only the check mark shows while it is
     * selected.
     */
    public static void setImagesNull(ImageView muteNotification, ImageView iErrorr, ImageView iUnread) {
        muteNotification.setImageResource(android.R.color.transparent);
        iErrorr.setImageResource(android.R.color.transparent);
        iUnread.setImageResource(android.R.color.transparent);
    }

    /**
     * thread_id is the thread id as text, matched against the fragment's selection. A selected row
     * gets the resized check-mark bitmap with its other marks blanked; any other row gets the
     * contact picture without animation.
     */
    private void setPresenceIcon(String thread_id) {
        // Selected threads are kept as strings in the fragment's list.
        if (ConversationFragment.selectedThreadList != null
                && ConversationFragment.selectedThreadList.contains(thread_id)) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.selected_icon);
            bitmap = Common.getImageResize(bitmap, getContext());
            mPresenceView.setImageBitmap(bitmap);
            setImagesNull(muteNotification, iErrorr, iUnread);
        } else {
            getImage(mConversationHeader.getContacts(), mPresenceView, false, thread_id);
        }
    }

    public ConversationListItemData getConversationHeader() {
        return mConversationHeader;
    }

    private CharSequence formatMessage(ConversationListItemData ch) {
        SpannableStringBuilder buf = new SpannableStringBuilder(ch.getFrom());

        // An unread thread shows its names in bold.
        if (!ch.isRead()) {
            // Only unread threads get bold names; read ones keep the view's normal style.
            buf.setSpan(STYLE_BOLD, 0, buf.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return buf;
    }

    private CharSequence formatSMS(ConversationListItemData ch) {
        SpannableStringBuilder buf = new SpannableStringBuilder();
        // A draft puts a bold, toolbar-coloured "Draft: " before the snippet.
        if (ch.hasDraft()) {
            buf.append("Draft: ");
            // These spans are set while the buffer holds only "Draft: " (7 characters), and their
            // end is exclusive. The snippet appended next therefore stays plain unless the thread
            // is unread.
            buf.setSpan(new StyleSpan(Typeface.BOLD), 0, buf.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            buf.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.themeToolbarColor)),
                    0, buf.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        buf.append(ch.getSubject());

        if (!ch.isRead()) {
            // For an unread thread, bold covers the whole text, the draft prefix included.
            buf.setSpan(STYLE_BOLD, 0, buf.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return buf;
    }

    private void updateFromView() {
        ConversationListItemData ch = mConversationHeader;
        // The names are recomputed first, because a contact update may have changed them.
        ch.updateRecipients();
        mFromView.setText(formatMessage(ch));
        setPresenceIcon(String.valueOf(ch.getThreadId()));
    }

    @Override
    public void onUpdate(Contact updated) {
        // Every contact update refreshes this row, whether or not that contact is one of its
        // recipients.
        mHandler.post(new Runnable() {
            public void run() {
                updateFromView();
            }
        });
    }

    public final void bind(Context context, final ConversationListItemData ch) {
        mConversationHeader = ch;

        mDateView.setText(ch.getDate());
        mFromView.setText(formatMessage(ch));
        // Paired with unbind() when the row goes to the scrap heap.
        Contact.addListener(this);
        tSms.setText(formatSMS(ch));

        // A missing preference counts as notifications on; the mute mark shows only when the
        // thread's flag is stored as false.
        if (getPrefs.getBoolean("notificationFlag" + ch.getThreadId(), true)) {
            muteNotification.setImageResource(android.R.color.transparent);
        } else {
            muteNotification.setImageResource(R.drawable.mute_notification);
        }

        // Each mark is set in both cases, to an icon or to transparent, so a reused row never
        // keeps the previous thread's mark.
        if (ch.hasError()) {
            iErrorr.setImageResource(R.drawable.ic_action_error);
        } else {
            iErrorr.setImageResource(android.R.color.transparent);
        }

        if (!ch.isRead()) {
            iUnread.setImageResource(R.drawable.ic_markunread);
        } else {
            iUnread.setImageResource(android.R.color.transparent);
        }

        // The picture is set after the marks because a selected row blanks them again. Setting it
        // earlier would let the marks come back.
        setPresenceIcon(String.valueOf(ch.getThreadId()));

        // The theme comes from the prefsSelectedTheme preference, default Light. Any other value
        // gets the dark background and name colour.
        if (getPrefs.getString("prefsSelectedTheme", "Light").equalsIgnoreCase("Light")) {
            baseTheme.setBackground(getResources().getDrawable(R.drawable.home_inbox_listview_selecter));
            mFromView.setTextColor(getResources().getColor(R.color.Black));
        } else {
            baseTheme.setBackground(getResources().getDrawable(R.drawable.home_inbox_listview_selecter_dark));
            mFromView.setTextColor(getResources().getColor(R.color.DarkThemeConsListTitleName));
        }
    }

    /**
     * Puts the contact picture of a one-recipient thread, or a picture combined of up to four
     * contact pictures for a group, on the given view, each over the thread's colour.
     */
    public static void getImage(ContactList contacts, ImageView user, boolean flagAnimate, String thread_id) {
        Context context = user.getContext();
        Bitmap image;

        // An empty contact list also goes to the group branch, where a null combined picture falls
        // back to the default image.
        if (contacts.size() == 1) {
            Contact contact = contacts.get(0);
            // A single contact's colour is keyed by number, person id and thread; a group's colour
            // is keyed by the thread only.
            int color = Common.getThemeColor(contact.getNumber(), String.valueOf(contact.getPersonId()), thread_id, context);
            image = getContactPicture(contact, color, context);
        } else {
            int color = Common.getThemeColor(null, null, thread_id, context);
            ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
            for (Contact contact : contacts) {
                // At most four pictures are drawn. For example, a six-member group uses its first
                // four contacts in list order.
                if (bitmapArray.size() >= 4) {
                    break;
                }
                bitmapArray.add(getContactPicture(contact, color, context));
            }
            image = Common.getCombinedBitmap(bitmapArray);
            if (image != null) {
                // The combined picture is scaled to 50 dp square, for example 150 px at a density
                // factor of 3.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                        context.getResources().getDisplayMetrics());
                image = Bitmap.createScaledBitmap(image, px, px, true);
            } else {
                image = ApplicationState.sDefaultContactImage;
            }
        }

        // With flagAnimate false the bitmap is set at once, as the row always does; with true it
        // is handed to Common.ImageViewAnimatedChange.
        if (!flagAnimate) {
            user.setImageBitmap(image);
        } else {
            Common.ImageViewAnimatedChange(context, user, image);
        }
    }

    // The contact's photo, or the default picture, drawn over the colour at list size.
    private static Bitmap getContactPicture(Contact contact, int color, Context context) {
        Bitmap bitmap = null;
        // Stored avatar bytes are decoded. decodeByteArray returns null for bytes it cannot
        // decode, so those also fall back to the default picture.
        if (contact.mAvatarData != null) {
            bitmap = BitmapFactory.decodeByteArray(contact.mAvatarData, 0, contact.mAvatarData.length);
        }
        if (bitmap == null) {
            bitmap = ApplicationState.sDefaultContactImage;
        }
        // A new bitmap of the same size and config is filled with the colour and the picture is
        // drawn on top. Transparent parts of the picture show the thread colour, and the source
        // bitmap is not drawn on.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return Common.getImageResize(newBitmap, context);
    }

    public final void unbind() {
        // Only the listener is removed; the views keep what was last bound until the next bind.
        Contact.removeListener(this);
    }
}
