/*
 * Binds each row of a message cursor into a list row, where the row shows the sender name or
 * number, the message text, the time, read state, pinbox marker and an avatar. bindView reads the
 * columns _id, name, number, message, read, inbox_time, last_update_time, contact_id and
 * pinbox_type. When a search is active, colorSearchedString highlights the search term. getImage
 * builds the avatar from contact photos drawn over a theme color. The avatar's click and
 * long-click listeners work with PrivateTab's static selection state and the static
 * selectedSMSIdsList. The constructor must run before getImageResize is called, because it sets
 * the static mContext that getImageResize reads.
 */
package pk.branolia.texter.listadapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.library.AlertDialogForAddContact;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.RoundedImageView;
import pk.branolia.texter.model.PinboxSettingModel;
import pk.branolia.texter.tabs.PrivateTab;

/**
 * Cursor-backed adapter whose views and avatar listeners all depend on the row's _id and
 * contact_id columns, plus the selection state held statically here and in PrivateTab.
 */
public class PinboxAdapter extends CursorAdapter implements AbsListView.RecyclerListener {
    private static final String TAG = "ConversationListAdapter";
    private static final boolean LOCAL_LOGV = false;
    public final LayoutInflater mFactory;
    /**
     * These view fields are reassigned on every bindView call, so they only ever point at the
     * views of the row bound last.
     */
    public TextView messageContent;
    public TextView time;
    public TextView messageSenderName;
    public ImageView user;
    public ImageView iUnread;
    public int position;
    /**
     * Holds the _id strings of selected rows. It is static, so every adapter instance shares it,
     * and each new adapter replaces it with an empty list. bindView shows the selected icon for
     * ids in it, and the click listener passes an id's index in it to
     * PrivateTab.removeSelectedItem.
     */
    public static ArrayList<String> selectedSMSIdsList;
    public ImageView iPinType;
    /**
     * Static so that the static helpers getImageResize and getImage can reach resources. The
     * constructor and each bindView call overwrite it.
     */
    static Context mContext;

    /**
     * Search term applied by bindView to both the message and the sender field. It only takes
     * effect while PrivateTab.flagSearchIsInProgress is true.
     */
    public static String searchedString = "";
    private OnContentChangedListener mOnContentChangedListener;
    /**
     * Last cursor handed to bindView. onContentChanged checks it to skip notifying once the cursor
     * is closed.
     */
    Cursor mCursor;
    public PinboxAdapter(Context context, Cursor cursor) {
        // Auto-requery is off, so a data change reaches onContentChanged below, which forwards it
        // to the listener instead of requerying.
        super(context, cursor, false /* auto-requery */);

        mFactory = LayoutInflater.from(context);
        mContext = context;
        selectedSMSIdsList = new ArrayList<String>();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void bindView(View view, Context context, final Cursor cursor) {

        mCursor = cursor;
        mContext = context;
        messageContent = (TextView) view.findViewById(R.id.tSms);
        time = (TextView) view.findViewById(R.id.tTime);
        user = (ImageView) view.findViewById(R.id.userIcon);
        iUnread = (ImageView) view.findViewById(R.id.iUnread);
        iPinType = (ImageView) view.findViewById(R.id.muteNotification);
        messageSenderName = (TextView) view.findViewById(R.id.tName);
        // Rows are recycled, so visibility and images are reset on every bind rather than trusting
        // the previous row's state.
        iUnread.setVisibility(View.VISIBLE);
        iPinType.setVisibility(View.VISIBLE);
        view.setTag(cursor.getString(cursor.getColumnIndex("_id")));
        // The cursor is shared and moves on later binds. The listeners therefore capture this
        // position and move back to it before reading any column.
        final int rowPosition = cursor.getPosition();
        final int type;
        // type is 0 when the name column is empty and 1 otherwise. It decides whether the name or
        // the number is shown, and whether getImage looks up contact photos.
        if (cursor.getString(cursor.getColumnIndex("name"))
                .equals("")) {
            type = 0;
        } else {
            type = 1;
        }
        final String isRead = cursor.getString(cursor
                .getColumnIndex("read"));
        String message = cursor.getString(cursor
                .getColumnIndex("message"));
        if (TextUtils.isEmpty(message)) {
            message = context
                    .getString(R.string.pin_box_adapter_txt_no_message);
        }
        String timestamp = cursor.getString(cursor.getColumnIndex("inbox_time"));
        if (TextUtils.isEmpty(timestamp)) {
            timestamp = cursor.getString(cursor.getColumnIndex("last_update_time"));
        }
        // A read value of "0" marks the row unread, so it is drawn bold with the unread icon. The
        // else branch restores normal style because a recycled view may still carry the bold look.
        if ((isRead != null) && isRead.equalsIgnoreCase("0")) {
            messageContent.setTypeface(null, Typeface.BOLD);
            messageSenderName.setTypeface(null, Typeface.BOLD);
            messageSenderName.setTextColor(Color.BLACK);
            iUnread.setImageResource(R.drawable.ic_markunread);

        } else {
            iUnread.setImageResource(android.R.color.transparent);
            time.setTypeface(null, Typeface.NORMAL);
            messageContent.setTypeface(null, Typeface.NORMAL);
            messageSenderName.setTypeface(null, Typeface.NORMAL);
            messageContent.setTextColor(context.getResources().getColor(R.color.grey));
        }
        colorSearchedString(messageContent, searchedString, message);
        time.setText(Common.checkDayString(timestamp, 0, context));
        // The secondary icon appears only when the logged-in pin is of the primary-private type
        // and this row's pinbox_type is non-null and different. In every other case the icon is
        // cleared to transparent.
        String primaryprivateflag = PinboxSettingModel.getPinboxType(ApplicationState.LOGIN_PINBOX_PINCODE);
        if (primaryprivateflag.equalsIgnoreCase(ApplicationState.PRIMARY_PRIVATE_NUMBERS)) {
            String pinType = cursor.getString(cursor.getColumnIndex("pinbox_type"));
            if (((pinType != null) && !pinType
                    .equalsIgnoreCase(ApplicationState.PRIMARY_PRIVATE_NUMBERS))) {
                iPinType.setImageResource(R.drawable.secondary_icon);
            } else {
                iPinType.setImageResource(android.R.color.transparent);
            }
        } else {
            iPinType.setImageResource(android.R.color.transparent);
        }
        if (type == 1) {
            colorSearchedString(messageSenderName, searchedString, cursor.getString(cursor
                    .getColumnIndex("name")));
        } else {
            colorSearchedString(messageSenderName, searchedString, cursor.getString(cursor
                    .getColumnIndex("number")));
        }
        // A selected row shows the cropped selected icon instead of the contact avatar, so the
        // selection survives scrolling and rebinding.
        if (selectedSMSIdsList.contains(cursor.getString(cursor.getColumnIndex("_id")))) {
            Bitmap imageBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.selected_icon);
            imageBitmap = getImageResize(imageBitmap);
            user.setImageBitmap(imageBitmap);
        } else {
            getImage(cursor, user, type, mContext, false);
        }
        // Stores type as the text "0" or "1" on the avatar view, so the click listener can parse
        // it back with Integer.valueOf when restoring the avatar.
        user.setContentDescription(String.valueOf(type));
        user.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cursor.moveToPosition(rowPosition);
                ImageView image;
                image = (ImageView) v;
                // In selection mode, a tap toggles the row. If the row is already selected, it is
                // removed by its index in selectedSMSIdsList and its avatar is rebuilt with
                // animation. Otherwise it is added and the selected icon is animated in. Either
                // way, the title count is then refreshed.
                if (PrivateTab.selectionMode) {
                    if (selectedSMSIdsList.contains(cursor.getString(cursor.getColumnIndex("_id")))) {
                        PrivateTab.removeSelectedItem(
                                selectedSMSIdsList.indexOf(cursor
                                        .getString(cursor.getColumnIndex("_id")))
                        );
                        getImage(cursor,
                                image,
                                Integer.valueOf(String.valueOf(v.getContentDescription())),
                                mContext,
                                true);
                        PrivateTab.setTitleQuantity();

                    } else {
                        PrivateTab.addSelectedItemOnClickListener(
                                cursor.getString(cursor.getColumnIndex("_id")),
                                cursor
                        );
                        Bitmap imageBitmap = BitmapFactory.decodeResource(
                                mContext.getResources(),
                                R.drawable.selected_icon
                        );
                        imageBitmap = getImageResize(imageBitmap);
                        Common.ImageViewAnimatedChange(mContext, image, imageBitmap);
                        PrivateTab.setTitleQuantity();

                    }

                } else {
                    // Outside selection mode, an empty, missing or comma-separated contact_id
                    // (several contacts) opens the add-contact dialog for the number. A single id
                    // opens that contact's entry under Contacts.CONTENT_URI.
                    String contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
                    if ((contactId == null) || contactId.equalsIgnoreCase("")
                            || contactId.contains(",")) {
                        AlertDialogForAddContact alert = new AlertDialogForAddContact(mContext);
                        alert.addContact(cursor.getString(cursor.getColumnIndex("number")),
                                mContext.getString(R.string.pin_box_adapter_add_contacts),
                                cursor.getString(cursor.getColumnIndex("number")));
                    } else {
                        Intent res = new Intent(Intent.ACTION_VIEW);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is an
                        // application context rather than an Activity.
                        res.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri rnLookupUri = Uri.withAppendedPath(
                                ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
                        res.setData(rnLookupUri);
                        mContext.startActivity(res);
                    }
                }
            }
        });
        user.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                cursor.moveToPosition(rowPosition);
                // A long press starts selection with this row only when selection mode is off, and
                // returns true to consume the event. When selection mode is already on, it returns
                // false, so the press is not consumed and the normal click handler still runs on
                // release.
                if (!PrivateTab.selectionMode) {
                    PrivateTab.addfirstSelectedItemOnLongClickListener(cursor.getString(cursor
                            .getColumnIndex("_id")), cursor);
                    ImageView image;
                    image = (ImageView) arg0;
                    Bitmap imageBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.selected_icon);
                    imageBitmap = getImageResize(imageBitmap);
                    Common.ImageViewAnimatedChange(mContext, image, imageBitmap);
                    PrivateTab.setTitleQuantity();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /*
     * This method is for color the searched string
     */
    public static void colorSearchedString(TextView tv, String searchedString, String fullString) {
        // Highlighting happens only while a search is in progress with a non-empty term; otherwise
        // the plain text is set.
        if (PrivateTab.flagSearchIsInProgress && !(searchedString == null)
                && !(searchedString.equalsIgnoreCase(""))) {

            SpannableStringBuilder sb = new SpannableStringBuilder(fullString);

            // Pattern.quote makes characters such as "." or "+" in the term match literally, and
            // CASE_INSENSITIVE lets "abc" match "ABC".
            Pattern p = Pattern.compile(Pattern.quote(searchedString), Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(fullString); // match is case insensitive

            int startIndex = 0; //index of search term start
            int subStringSize = 30;

            // Every match gets a green color span and a bold span. startIndex keeps the first
            // nonzero match start, which is used for trimming below.
            while (m.find()) {
                //get the index of where theString exists
                if (startIndex == 0) {
                    startIndex = m.start();
                }
                sb.setSpan(new ForegroundColorSpan(Color.rgb(72, 158, 74)),
                        m.start(),
                        m.end(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                );
                sb.setSpan(new StyleSpan(Typeface.BOLD),
                        m.start(),
                        m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }

            // Trims the text so that it starts 30 characters before the first match. For example,
            // a first match at index 45 removes characters 0 to 14, so the match then sits at
            // index 30 and stays visible in a short row.
            if (startIndex > subStringSize) {
                int minusIndex = startIndex - subStringSize;
                sb.replace(0, minusIndex, "");
                tv.setText(sb);
            } else {
                tv.setText(sb);
            }
        } else {
            tv.setText(fullString);
        }

    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without attaching to parent, because the list attaches the returned row itself.
        return mFactory.inflate(R.layout.row_list_home_inbox, parent, false);
    }

    // setListener to adaptor
    public void setOnContentChangedListener(OnContentChangedListener l) {
        mOnContentChangedListener = l;
    }

    @Override
    protected void onContentChanged() {
        // Forwards the change only while the last bound cursor is still open. No requery is done
        // here; the listener decides how to reload.
        if ((mCursor != null) && !mCursor.isClosed()) {
            if (mOnContentChangedListener != null) {
                mOnContentChangedListener.onContentChanged(this);
            }
        }
    }


    public interface OnContentChangedListener {
        void onContentChanged(PinboxAdapter adapter);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }


    public void onMovedToScrapHeap(View view) {

    }

    /**
     * Converts using the system display density and truncates toward zero. For example, 10 dp at
     * density 2.0 gives 20 px, and at density 1.5 gives 15 px.
     */
    public static int dpToPx(int dp, Context context) {
        context.getResources();
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    public static Bitmap getImageResize(Bitmap b) {
        // The target size is 50 dp converted with the static mContext's metrics, so this method
        // needs an adapter to have been constructed first. For example, 50 dp at density 3.0 gives
        // 150 px.
        int imgHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext
                .getResources().getDisplayMetrics());
        b = RoundedImageView.getCroppedBitmap(b, imgHeight);
        return b;

    }

    /*
     * get contact image
     */
    @SuppressWarnings("deprecation")
    public static void getImage(Cursor cursor, final ImageView user, int type, Context mContext,
                                boolean flagAnimationOn) {
        Bitmap bitmap;
        InputStream photo_stream;
        String contactId = cursor
                .getString(cursor.getColumnIndex("contact_id"));

        if ((contactId != null) && !contactId.equals("") && (type == 1)) {
            // At most four ids are used. Entries that are "noId" or empty, or that have no photo
            // stream, fall back to the default contact image. The color for each is derived from
            // the number together with that id.
            if (contactId.contains(",")) {
                String[] contactIds = contactId.toString().split(",");
                ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
                for (String s : contactIds) {
                    if (bitmapArray.size() < 4) {
                        bitmap = null;
                        if (!(s.equalsIgnoreCase("noId") || s.equalsIgnoreCase(""))) {
                            long con_id = Long.valueOf(s);
                            photo_stream = Common.openPhoto(con_id, mContext);
                            if (photo_stream != null) {
                                BufferedInputStream buf = new BufferedInputStream(photo_stream);
                                bitmap = BitmapFactory.decodeStream(buf);
                                bitmap = getImageResize(bitmap);
                            }
                        }
                        if (bitmap == null) {
                            bitmap = ApplicationState.sDefaultContactImage;
                        }

                        int color = Common.getThemeColor(cursor.getString(cursor
                                        .getColumnIndex("number")), s, null,
                                mContext);
                        // Copies to a blank bitmap of the same size and config, fills it with the
                        // color, then draws the avatar on top, so transparent parts of the image
                        // show the tint.
                        Bitmap workingBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                                bitmap.getHeight(), bitmap.getConfig());
                        Canvas canvas = new Canvas(workingBitmap);
                        canvas.drawColor(color);
                        canvas.drawBitmap(bitmap, 0, 0, null);
                        bitmap = Common.getImageResize(workingBitmap, mContext);
                        bitmapArray.add(bitmap);
                    }
                }
                // The tiles are merged by Common.getCombinedBitmap. If that yields null, the
                // default image is used with a color taken from the number alone.
                bitmap = Common.getCombinedBitmap(bitmapArray);
                if (bitmap != null) {
                    int imgHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext
                            .getResources().getDisplayMetrics());
                    // The composite is forced to a 50 dp square so that it matches the size of
                    // single avatars.
                    bitmap = Bitmap.createScaledBitmap(bitmap, imgHeight, imgHeight, true);
                    if (!flagAnimationOn) {
                        user.setImageBitmap(bitmap);
                    } else {
                        Common.ImageViewAnimatedChange(mContext, user, bitmap);
                    }
                } else {
                    bitmap = ApplicationState.sDefaultContactImage;
                    int color = Common.getThemeColor(
                            cursor.getString(cursor.getColumnIndex("number")),
                            null,
                            null,
                            mContext
                    );
                    Bitmap workingBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                    Canvas canvas = new Canvas(workingBitmap);
                    canvas.drawColor(color);
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    bitmap = Common.getImageResize(workingBitmap, mContext);
                    if (!flagAnimationOn) {
                        user.setImageBitmap(bitmap);
                    } else {
                        Common.ImageViewAnimatedChange(mContext, user, bitmap);
                    }
                }


            } else {
                // A single id is parsed as a long to open its photo. A missing photo falls back to
                // the default image, and the tint comes from the number alone.
                bitmap = null;

                String s = cursor.getString(cursor.getColumnIndex("contact_id"));
                long con_id = Long.valueOf(s);

                photo_stream = Common.openPhoto(con_id, mContext);
                if (photo_stream != null) {
                    BufferedInputStream buf = new BufferedInputStream(photo_stream);
                    bitmap = BitmapFactory.decodeStream(buf);
                    bitmap = getImageResize(bitmap);
                }
                if (bitmap == null) {
                    bitmap = ApplicationState.sDefaultContactImage;
                }

                int color = Common.getThemeColor(
                        cursor.getString(cursor.getColumnIndex("number")),
                        null,
                        null,
                        mContext
                );
                Bitmap workingBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                Canvas canvas = new Canvas(workingBitmap);
                canvas.drawColor(color);
                canvas.drawBitmap(bitmap, 0, 0, null);
                bitmap = Common.getImageResize(workingBitmap, mContext);
                if (!flagAnimationOn) {
                    user.setImageBitmap(bitmap);
                } else {
                    Common.ImageViewAnimatedChange(mContext, user, bitmap);
                }

            }
        } else {
            // With no contact id, or for a row without a name, the default image is tinted by the
            // number's theme color.
            bitmap = ApplicationState.sDefaultContactImage;
            int color = Common.getThemeColor(
                    cursor.getString(cursor.getColumnIndex("number")),
                    null,
                    null,
                    mContext
            );
            Bitmap workingBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(workingBitmap);
            canvas.drawColor(color);
            canvas.drawBitmap(bitmap, 0, 0, null);
            bitmap = Common.getImageResize(workingBitmap, mContext);
            if (!flagAnimationOn) {
                user.setImageBitmap(bitmap);
            } else {
                Common.ImageViewAnimatedChange(mContext, user, bitmap);
            }

        }
    }

    @Override
    public Object getItem(int position) {
        // CursorAdapter returns the shared cursor moved to this position, not a copy of the row.
        return super.getItem(position);
    }

}
