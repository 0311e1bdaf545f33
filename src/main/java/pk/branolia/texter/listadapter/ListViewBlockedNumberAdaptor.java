/*
 * Binds blocked-number entries to list rows, showing each entry's name or number, its blocked SMS
 * and call counts, its last blocked time, and a colored avatar or, when selected, a selection
 * icon. getView fills a cached RecordHolder for each row and attaches click and long-click
 * handlers to both the row and its icon. These handlers work with the static selection state of
 * SMSBlockedNumbersTabs: a long-click enters selection mode and later clicks toggle entries.
 * Outside selection mode, the icon opens or offers to add the contact, and the row opens the
 * conversation screen. The static helpers depend on the static context set by the constructor, so
 * an adapter must exist before they run.
 */
package pk.branolia.texter.listadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.ComposeThreadsActivity;
import pk.branolia.texter.library.AlertDialogForAddContact;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.RoundedImageView;
import pk.branolia.texter.library.ThreadsLib;
import pk.branolia.texter.tabs.SMSBlockedNumbersTabs;
import pk.branolia.texter.vo.InboxVo;

public class ListViewBlockedNumberAdaptor extends ArrayAdapter<InboxVo> {
    /**
     * Static, so each new adapter overwrites the value used by the static helpers getImageResize
     * and getImage's animations.
     */
    static Context context;


    int layoutResourceId;
    /**
     * Static default; the search highlighter takes its own parameter instead of reading this
     * field.
     */
    static String searchedString = "";
    ArrayList<InboxVo> data = new ArrayList<InboxVo>();
    ApplicationState state;
    public LayoutInflater inflater;
    /**
     * Defaults to the blocked-numbers type and is replaced by the constructor argument.
     */
    String number_type = ApplicationState.BLOCKED_NUMBERS;
    public ArrayList<InboxVo> mStringFilterList;
    /**
     * colorSearchedString highlights matches only while this is true; otherwise it sets the plain
     * text.
     */
    boolean flagSearchIsInProgress = false;
    /**
     * Holds the number ids that currently show the selection icon; getView and the click handlers
     * test membership with contains and look up positions with indexOf.
     */
    static public ArrayList<String> selectedNumberIdsList;
    static SharedPreferences getPrefs;

    /**
     * Stores the list and inflater, and resets the shared selection list to empty, so constructing
     * a new adapter clears any previous selection.
     */
    public ListViewBlockedNumberAdaptor(Context context, int layoutResourceId,
                                        ArrayList<InboxVo> data, String number_type) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        ListViewBlockedNumberAdaptor.context = context;
        this.data = data;
        state = new ApplicationState();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.number_type = number_type;
        selectedNumberIdsList = new ArrayList<String>();
        getPrefs = PreferenceManager.getDefaultSharedPreferences(context);

    }

    /**
     * Must equal the number of distinct values getItemViewType returns (0 and 1), or view
     * recycling could hand a row the wrong type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * 0 for number
     * 1 for contact
     */
    @Override
    public int getItemViewType(int position) {
        // An empty sender name means the entry is a bare number (type 0); any other name means a
        // contact (type 1). The sender name must be non-null here.
        InboxVo inboxVo = data.get(position);
        return (inboxVo.getSenderName().equals("")) ? 0 : 1;

    }

    @SuppressLint("CutPasteId")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The same type decides whether the name or the number is shown and whether getImage tries
        // a contact photo.
        int type = getItemViewType(position);


        View row = convertView;

        // Rows are inflated once and reused afterwards; getRecordHolder then returns the views
        // cached in the row's tag.
        if (row == null) {

            row = inflater.inflate(R.layout.row_list_blocked_numbers, null);
        }

        RecordHolder holder = getRecordHolder(row);
        final InboxVo inboxVo = getItem(position);

        // Get notification flag value of user from preferences
        boolean flagNotification = getPrefs.getBoolean(
                "notificationFlag"
                        + inboxVo.getThread_id(), true);

        // Set image to widget according to flagNotification value
        if (flagNotification) {
            holder.muteNotification
                    .setImageResource(android.R.color.transparent);
        } else {
            holder.muteNotification
                    .setImageResource(R.drawable.mute_notification);

        }


        // A null count is written back into the item as "0", so later reads of this item see "0"
        // rather than null.
        if (inboxVo.getSmsCount() == null) {
            inboxVo.setSmsCount("0");
            holder.tSmsCount.setText(inboxVo.getSmsCount());

        } else {
            holder.tSmsCount.setText(inboxVo.getSmsCount());
        }
        if (inboxVo.getCallCount() == null) {
            inboxVo.setCallCount("0");
            holder.TCallCount.setText(inboxVo.getCallCount());
        } else {
            holder.TCallCount.setText(inboxVo.getCallCount());
        }


        if (type == 1) {
            holder.messageSenderName.setText(inboxVo.getSenderName());

        } else {
            holder.messageSenderName.setText(inboxVo.getMessageNumber());
        }

        // The prefix depends on the log type: call or SMS entries get a "last blocked" label, and
        // other entries get the contact-blocked label unless the converted time is the literal
        // "Not available", which is shown bare.
        String timeString = Common.blockedNumberTimeConversion(inboxVo.getInboxTime(), context);

        if (inboxVo.getLogType() != null && inboxVo.getLogType().equalsIgnoreCase("call")) {
            timeString = context.getString(R.string.block_adapter_txt_last_call_blocked) + timeString;
        } else if (inboxVo.getLogType() != null && inboxVo.getLogType().equalsIgnoreCase("sms")) {
            timeString = context.getString(R.string.block_adapter_txt_last_sms_blocked) + timeString;
        } else if (!timeString.equalsIgnoreCase("Not available")) {
            timeString = context.getString(R.string.block_adapter_txt_contact_blocked) + timeString;
        }
        holder.tTime.setText(timeString);


        // Selected entries show the cropped selection icon instead of the avatar, so selection
        // survives scrolling and view recycling.
        if (selectedNumberIdsList.contains(inboxVo.getNumberId())) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_icon);
            bitmap = getImageResize(bitmap);
            holder.user.setImageBitmap(bitmap);

        } else {
            getImage(inboxVo, holder.user, type, context, false);
        }

        inboxVo.getMessageNumber();
        // Stores the view type as text so the icon's click handler can read it back with
        // Integer.valueOf and redraw the matching avatar.
        holder.user.setContentDescription(String.valueOf(type));

        holder.user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView view = (ImageView) v;

                // In selection mode a click toggles the entry. Deselecting redraws the avatar with
                // animation, and selecting animates in the selection icon; both then refresh the
                // title count.
                if (SMSBlockedNumbersTabs.selectionMode) {
                    if (selectedNumberIdsList.contains(inboxVo.getNumberId())) {
                        SMSBlockedNumbersTabs.removeSelectedItem(selectedNumberIdsList.indexOf(inboxVo.getNumberId()));
                        getImage(inboxVo, view, Integer.valueOf(String.valueOf(v.getContentDescription())), context, true);
                        SMSBlockedNumbersTabs.setTitleQuantity();

                    } else {


                        SMSBlockedNumbersTabs.addSelectedItemOnClickListener(inboxVo.getNumberId());
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_icon);
                        bitmap = getImageResize(bitmap);
                        ImageViewAnimatedChange(context, view, bitmap);
                        SMSBlockedNumbersTabs.setTitleQuantity();


                    }
                } else {
                    // A contact is opened only for a single, non-empty contact id. An id
                    // containing a comma, or no id at all, falls through to the add-contact dialog
                    // for the number.
                    if (inboxVo.getContact_id() != null && !inboxVo.getContact_id().equalsIgnoreCase("") && !inboxVo.getContact_id().contains(",")) {
                        Intent contactIntent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK lets startActivity work even when the stored context is not an
                        // Activity.
                        contactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                                String.valueOf(inboxVo.getContact_id()));
                        contactIntent.setData(uri);
                        context.startActivity(contactIntent);
                    } else {

                        AlertDialogForAddContact alert = new AlertDialogForAddContact(context);
                        alert.addContact(inboxVo.getMessageNumber(), state.getString(R.string.block_adapter_txt_add_contacts), inboxVo.getMessageNumber());
                    }
                }


            }
        });
        holder.user.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long-click starts selection mode with this entry as the first selection. Once
                // selection mode is active it returns false, leaving the event unconsumed.
                if (!SMSBlockedNumbersTabs.selectionMode) {
                    SMSBlockedNumbersTabs.addfirstSelectedItemOnLongClickListener(inboxVo.getNumberId());
                    ImageView view = (ImageView) v;
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_icon);
                    bitmap = getImageResize(bitmap);
                    ImageViewAnimatedChange(context, view, bitmap);
                    SMSBlockedNumbersTabs.setTitleQuantity();

                    return true;

                }
                return false;
            }
        });


        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row handler finds the icon inside the row so it can change the same image
                // the icon handler would.
                ImageView view = (ImageView) v.findViewById(R.id.userIcon);


                if (SMSBlockedNumbersTabs.selectionMode) {
                    if (selectedNumberIdsList.contains(inboxVo.getNumberId())) {
                        SMSBlockedNumbersTabs.removeSelectedItem(selectedNumberIdsList.indexOf(inboxVo.getNumberId()));
                        // The type is recomputed from the sender name here, while the icon handler
                        // reads it from the content description; both follow getItemViewType's
                        // rule.
                        int type = inboxVo.getSenderName().equals("") ? 0 : 1;
                        getImage(inboxVo, view, type, context, true);
                        SMSBlockedNumbersTabs.setTitleQuantity();

                    } else {


                        SMSBlockedNumbersTabs.addSelectedItemOnClickListener(inboxVo.getNumberId());
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_icon);
                        bitmap = getImageResize(bitmap);
                        ImageViewAnimatedChange(context, view, bitmap);
                        SMSBlockedNumbersTabs.setTitleQuantity();


                    }
                } else {
                    final Intent intent = new Intent(context, ComposeThreadsActivity.class);

                    // Gets an existing thread id for the number, or creates one, so the
                    // conversation screen always receives an id.
                    final String threadID = String.valueOf(ThreadsLib.getOrCreateThreadId(context, inboxVo.getMessageNumber()));

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.putExtra("name", inboxVo.getSenderName());
                    intent.putExtra("number", inboxVo.getMessageNumber());
                    intent.putExtra("contactID", inboxVo.getContact_id());
                    intent.putExtra("flagComposeMessages", false);
                    intent.putExtra("thread_id", threadID);

                    intent.putExtra("flagComposeMessages", false);
                    intent.putExtra("flagUnblockMenu", true);
                    // getImage stores the avatar color as text in sms_id, and it is parsed back
                    // here so the conversation can use the same color.
                    intent.putExtra("color", Integer.valueOf(inboxVo.getSms_id()));
                    intent.putExtra("number_id", inboxVo.getNumberId());


                    context.startActivity(intent);
                }

            }
        });

        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!SMSBlockedNumbersTabs.selectionMode) {

                    SMSBlockedNumbersTabs.addfirstSelectedItemOnLongClickListener(inboxVo.getNumberId());

                    ImageView view = (ImageView) v.findViewById(R.id.userIcon);
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_icon);
                    bitmap = getImageResize(bitmap);
                    ImageViewAnimatedChange(context, view, bitmap);
                    SMSBlockedNumbersTabs.setTitleQuantity();

                    return true;
                }
                return false;
            }
        });


        return row;

    }


    /**
     * Runs the shrink animation first and swaps in the new bitmap only when it ends, then plays
     * the grow animation, so the image changes while it is collapsed.
     */
    static public void ImageViewAnimatedChange(Context c, final ImageView v, final Bitmap new_image) {
        final Animation anim_out = AnimationUtils.loadAnimation(c, R.anim.shrink_to_middle);
        final Animation anim_in = AnimationUtils.loadAnimation(c, R.anim.grow_from_middle);
        anim_out.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation)
            {}
            @Override public void onAnimationRepeat(Animation animation)
            {}
            @Override public void onAnimationEnd(Animation animation)
            {
                v.setImageBitmap(new_image);
                anim_in.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override public void onAnimationStart(Animation animation)
                    {}
                    @Override public void onAnimationRepeat(Animation animation)
                    {}
                    @Override public void onAnimationEnd(Animation animation)
                    {}
                });
                v.startAnimation(anim_in);
            }
        });
        v.startAnimation(anim_out);
    }

    /**
     * Reuses the holder stored in the row's tag. A row without one gets its views looked up once
     * and cached, which avoids repeated findViewById calls during scrolling.
     */
    private RecordHolder getRecordHolder(View row) {
        RecordHolder holder = null;
        Object tag = row.getTag();

        if (tag != null && tag instanceof RecordHolder) {
            holder = (RecordHolder) tag;
        } else {
            holder = new RecordHolder();

            holder.tTime = (TextView) row.findViewById(R.id.tTime);
            holder.tSmsCount = (TextView) row.findViewById(R.id.tSmsCount);
            holder.TCallCount = (TextView) row.findViewById(R.id.tCallCount);
            holder.user = (ImageView) row.findViewById(R.id.userIcon);
            holder.muteNotification = (ImageView) row.findViewById(R.id.muteNotification);
            holder.messageSenderName = (TextView) row.findViewById(R.id.tName);
            row.setTag(holder);
        }
        return holder;
    }

    /**
     * Converts 50 dp to pixels for the current display, e.g. 100 px at density 2.0, and crops the
     * bitmap to that size. It needs the static context, so an adapter must already have been
     * constructed.
     */
    static public Bitmap getImageResize(Bitmap bitmap) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                50, context.getResources().getDisplayMetrics());
        bitmap = RoundedImageView.getCroppedBitmap(bitmap, px);
        return bitmap;
    }


    /**
     * The contact id must be non-null. A photo is loaded only for contact rows (type 1) with a
     * single id, parsed as a long; otherwise, or when no photo stream exists, the shared default
     * contact image is used.
     */
    static public void getImage(InboxVo inboxVo, ImageView user, int type, Context context, boolean flagAnimationOn) {
        Bitmap myBitmap = null;
        String id = null;
        if (!inboxVo.getContact_id().equals("")) {
            if (type == 1) {

                if (!inboxVo.getContact_id().contains(",")) {
                    id = inboxVo.getContact_id();
                    long con_id = Long.valueOf(id);
                    InputStream photo_stream = Common.openPhoto(con_id, context);
                    if (photo_stream != null) {
                        BufferedInputStream buf = new BufferedInputStream(photo_stream);
                        myBitmap = BitmapFactory.decodeStream(buf);
                    }
                }


            }
        }
        if (myBitmap == null) {
            myBitmap = ApplicationState.sDefaultContactImage;

        }
        int color;
        // Without a contact id, the theme color is keyed by the number and its thread id; with an
        // id, it is keyed by the contact id.
        if (id == null) {
            color = Common.getThemeColor(inboxVo.getMessageNumber(), null, String.valueOf(ThreadsLib.getOrCreateThreadId(context, inboxVo.getMessageNumber())), context);

        } else if (id.equalsIgnoreCase("")) {
            color = Common.getThemeColor(inboxVo.getMessageNumber(), null, String.valueOf(ThreadsLib.getOrCreateThreadId(context, inboxVo.getMessageNumber())), context);

        } else {
            color = Common.getThemeColor(inboxVo.getMessageNumber(), id, null, context);

        }
        // Saves the color on the item so the row click can pass it to the conversation screen.
        inboxVo.setSms_id(String.valueOf(color));

        // The image is drawn over a canvas filled with the theme color, so its transparent areas
        // show that color; the result is then resized.
        Bitmap newBitmap = Bitmap.createBitmap(myBitmap.getWidth(), myBitmap.getHeight(), myBitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(color);
        canvas.drawBitmap(myBitmap, 0f, 0f, null);
        myBitmap = newBitmap;
        myBitmap=Common.getImageResize(myBitmap, context);
        // Initial binding sets the bitmap directly, while deselection passes true to animate the
        // change.
        if (!flagAnimationOn) {
            user.setImageBitmap(myBitmap);
        } else {

            ImageViewAnimatedChange(context, user, myBitmap);


        }

    }


    /**
     * Caches a row's child views in its tag, so getView only does the lookups when a row is first
     * bound.
     */
    static class RecordHolder {

        public TextView tTime;

        public TextView tSmsCount;
        public TextView TCallCount;

        public ImageView user;
        public ImageView muteNotification;
        public TextView messageSenderName;
    }

    /**
     * Marks every case-insensitive literal match of searchedString in green bold. If the first
     * match found starts beyond 30 characters, the leading text is cut: a match at 45 removes the
     * first 15 characters, so the text starts 30 characters before the match.
     */
    public void colorSearchedString(TextView tv,
                                    String searchedString, String fullString) {

        if (flagSearchIsInProgress) {
            if (searchedString != null && !searchedString.equalsIgnoreCase("")) {
                SpannableStringBuilder sb = null;
                int startIndex = 0;
                int subStringSize = 30;
                Pattern p;
                Matcher m;
                sb = new SpannableStringBuilder(fullString);
                // The searched text is matched literally
                p = Pattern.compile(Pattern.quote(searchedString), Pattern.CASE_INSENSITIVE);
                m = p.matcher(fullString);

                while (m.find()) {
                    if (startIndex == 0) {
                        startIndex = m.start();
                    }

                    sb.setSpan(new ForegroundColorSpan(Color.rgb(72, 158, 74)),
                            m.start(), m.end(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    sb.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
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
        } else {
            tv.setText(fullString);
        }

    }

    /**
     * Tiles bitmaps onto a canvas twice the first part's width and height. With two parts, the
     * first is drawn at x 0.3w, y 0 and the second at x 0.7w, y h, where w and h are each part's
     * own size.
     */
    static public Bitmap getCombinedBitmap(ArrayList<Bitmap> parts) {
        Bitmap bmOverlay = null;
        try {


            if (parts.size() == 2) {
                bmOverlay = Bitmap.createBitmap(
                        parts.get(0).getWidth() * 2,
                        parts.get(0).getHeight() * 2, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bmOverlay);
                Paint paint = new Paint();

                canvas.drawBitmap(parts.get(0), (float) (parts.get(0).getWidth() * .3), parts.get(0).getHeight() * 0, paint);
                canvas.drawBitmap(parts.get(1), (float) (parts.get(1).getWidth() * .7), parts.get(1).getHeight() * 1, paint);


            } else {
                bmOverlay = Bitmap.createBitmap(
                        parts.get(0).getWidth() * 2,
                        parts.get(0).getHeight() * 2, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bmOverlay);
                Paint paint = new Paint();
                // With three or more parts, columns alternate by i % 2 and rows follow i / 2. A
                // lone third part is centered at x 0.5w on the second row, and a fourth fills the
                // bottom-right cell.
                for (int i = 0; i < parts.size(); i++) {
                    float leftConstant;
                    if (i == 2) {
                        if (parts.size() == 3) {
                            leftConstant = (float) .5;
                        } else {
                            leftConstant = (float) (i % 2);
                        }

                    } else {
                        leftConstant = (float) (i % 2);
                    }
                    canvas.drawBitmap(parts.get(i), parts.get(i).getWidth() * leftConstant, parts.get(i).getHeight() * (i / 2), paint);
                }
            }
        } catch (Exception e) {
            return null;
        }


        return bmOverlay;

    }

}
