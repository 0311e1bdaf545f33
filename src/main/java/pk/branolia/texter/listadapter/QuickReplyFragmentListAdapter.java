/*
 * Turns the rows of an SMS cursor into chat bubbles for a quick-reply list, with a sent or a
 * received layout chosen from each row's "type" column. newView inflates one of two layouts and
 * keeps its child views in a holder stored as the view tag. bindView then looks at the previous
 * cursor row to decide whether to show a date or scheduled header, tighten the top padding and
 * hide the side arrow when consecutive bubbles come from the same side on the same day. The time
 * is appended to the body in the bubble's own fill colour by colorSearchedString, which also
 * highlights search matches taken from ComposeThreadsActivity's static fields. viewType,
 * previousViewType and flagDateChange are scratch fields overwritten for every bound row, so the
 * order of steps inside bindView matters.
 */
package pk.branolia.texter.listadapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.ComposeThreadsActivity;
import pk.branolia.texter.library.Common;

public class QuickReplyFragmentListAdapter extends CursorAdapter implements AbsListView.RecyclerListener {
    private static final String TAG = "ConversationListAdapter";
    private static final boolean LOCAL_LOGV = false;
    private final LayoutInflater mFactory;
    /**
     * Last cursor passed to bindView; onContentChanged checks that it is set and open before
     * notifying the listener.
     */
    Cursor mCursor;
    /**
     * 0 for the received layout, 1 for the sent layout, as returned by getItemViewType(Cursor).
     */
    private int viewType = 0;
    private int previousViewType = -1;
    /**
     * Written by getPreviousItemViewType: true when the row is the first one or its date differs
     * from the previous row's, false otherwise.
     */
    private boolean flagDateChange = true;
    Context mContext;
    /**
     * Arrow image supplied by the caller for received bubbles; the three sent-side bitmaps below
     * are built once in the constructor.
     */
    public Bitmap receiveSideImage;
    public Bitmap sentSideImagePressed;
    public int themeColor;
    public Bitmap sentSideImageLight;
    public Bitmap sentSideImageDark;
    private OnContentChangedListener mOnContentChangedListener;

    /**
     * Called from onContentChanged only while a bound cursor is open and a listener has been set.
     */
    public interface OnContentChangedListener {
        void onContentChanged(QuickReplyFragmentListAdapter conversationListAdapter);
    }

    /**
     * Child views of one row, looked up once in newView and fetched again in bindView through the
     * view tag.
     */
    private static class QuickThreadListHolder {
        RelativeLayout mainLayout;
        RelativeLayout parentLayout;
        ImageView sideImg;
        ImageView iFailedSms;
        EmojiconTextView tSms;
        TextView tTime;
        TextView tDate;
        ImageView iSchedulerIcon;
    }

    public QuickReplyFragmentListAdapter(Context context, Cursor c, Bitmap image, int color) {
        // Passing false as autoRequery makes CursorAdapter register a content observer instead of
        // requerying, so cursor changes arrive through onContentChanged below.
        super(context, c, false);
        mFactory = LayoutInflater.from(context);
        mContext = context;
        receiveSideImage = image;
        themeColor = color;
        // All three sent-side bitmaps come from the same drawable with the same first colour and a
        // different second colour: (0,51,102) for selected rows, (231,230,235) for the light theme
        // and (75,72,75) for the dark theme, which match the fill colours bindView uses for those
        // bubbles.
        sentSideImagePressed = Common.setSentSideImageColor(((BitmapDrawable) context.getResources().getDrawable(R.drawable.side_img_sent)).getBitmap(), Color.rgb(229, 230, 234), Color.rgb(0, 51, 102));
        sentSideImageLight = Common.setSentSideImageColor(((BitmapDrawable) context.getResources().getDrawable(R.drawable.side_img_sent)).getBitmap(), Color.rgb(229, 230, 234), Color.rgb(231, 230, 235));
        sentSideImageDark = Common.setSentSideImageColor(((BitmapDrawable) context.getResources().getDrawable(R.drawable.side_img_sent)).getBitmap(), Color.rgb(229, 230, 234), Color.rgb(75, 72, 75));
    }

    /**
     * Two types let the list recycle sent and received rows separately; the values 0 and 1 from
     * getItemViewType must stay below this count.
     */
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Only the type string "1" gives 0 (received layout); every other value, such as "2", "5", "6"
     * or "777", gives 1.
     */
    private int getItemViewType(Cursor cursor) {
        if (cursor.getString(cursor.getColumnIndex("type")).equals("1")) {
            return 0;
        }
        return 1;
    }

    /**
     * Moves one row back to read its date and type, then moves forward again, so the caller's
     * position is kept. For row 0 it returns -1, prevDate stays null and flagDateChange becomes
     * true; otherwise flagDateChange is true only when Common.isDateEqual reports different dates.
     */
    private int getPreviousItemViewType(Cursor cursor) {
        int ret = -1;
        String thisDate = cursor.getString(cursor.getColumnIndex("date"));
        String prevDate = null;
        if (cursor.getPosition() > 0) {
            if (cursor.moveToPrevious()) {
                prevDate = cursor.getString(cursor.getColumnIndex("date"));
                if (cursor.getString(cursor.getColumnIndex("type")).equals("1")) {
                    ret = 0;
                } else {
                    ret = 1;
                }
                // bindView reads the current row's columns after this call, so without this step
                // it would bind the previous row's body and date.
                cursor.moveToNext();
            }
        }
        if (prevDate == null || !Common.isDateEqual(thisDate, prevDate)) {
            flagDateChange = true;
        } else {
            flagDateChange = false;
        }
        return ret;
    }

    /**
     * Returns true only when the previous row's type equals this row's, ignoring case. bindView
     * calls it only for "777" rows, so a run of scheduled messages gets a single header. The
     * cursor is moved back forward in both branches.
     */
    private boolean isPreviousScheduleSms(Cursor cursor) {
        boolean ret = false;
        String thisType = cursor.getString(cursor.getColumnIndex("type"));
        if (cursor.getPosition() > 0) {
            if (cursor.moveToPrevious()) {
                String prevType = cursor.getString(cursor.getColumnIndex("type"));
                if (thisType == null || prevType == null || !thisType.equalsIgnoreCase(prevType)) {
                    cursor.moveToNext();
                } else {
                    ret = true;
                    cursor.moveToNext();
                }
            }
        }
        return ret;
    }

    /**
     * CursorAdapter.getItem returns the cursor moved to the position, so the cursor-based overload
     * can read that row.
     */
    public int getItemViewType(int position) {
        return getItemViewType((Cursor) getItem(position));
    }

    /**
     * Steps run in a fixed order: view type, previous-row lookup (which sets flagDateChange),
     * header, padding, colours and background, time text, time gravity and finally the click
     * listener. The padding and bubble choices depend on the values from the first two steps.
     */
    public void bindView(View view, Context context, Cursor cursor) {
        mCursor = cursor;
        mContext = context;
        QuickThreadListHolder holder = (QuickThreadListHolder) view.getTag();
        viewType = getItemViewType(cursor);
        // Recycled sent rows may still hold state from another row, so the failed icon is cleared,
        // the time is shown again (type 5 hides it) and the clock icon is shown only for type
        // "777".
        if (viewType == 1) {
            holder.tSms.setLinkTextColor(context.getResources().getColor(R.color.sentSmsLinkColor));
            holder.iFailedSms.setImageResource(android.R.color.transparent);
            holder.tTime.setVisibility(View.VISIBLE);
            if (cursor.getString(cursor.getColumnIndex("type")).equalsIgnoreCase("777")) {
                holder.iSchedulerIcon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_access_time_black_24dp));
            } else {
                holder.iSchedulerIcon.setImageResource(android.R.color.transparent);
            }
        }
        previousViewType = getPreviousItemViewType(cursor);
        String smsBody = cursor.getString(cursor.getColumnIndex("body"));
        // Scheduled rows get one "Scheduled Messages" header above a run instead of a date
        // separator; other rows show a separator only when the day changes.
        if (cursor.getString(cursor.getColumnIndex("type")).equalsIgnoreCase("777")) {
            if(isPreviousScheduleSms(cursor)){
                holder.tDate.setText("");
                holder.tDate.setVisibility(View.GONE);
            }else{
                holder.tDate.setText("Scheduled Messages");
                holder.tDate.setVisibility(View.VISIBLE);
            }
        } else if (flagDateChange) {
            holder.tDate.setVisibility(View.VISIBLE);
            holder.tDate.setText(Common.timeFormatForDateSeparator(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date")))));
        } else {
            holder.tDate.setText("");
            holder.tDate.setVisibility(View.GONE);
        }
        // Right padding is the base unit. For example, with right padding 12, a bubble that
        // follows one from the same side on the same day gets a top padding of 4; otherwise it
        // gets 12. The bottom is 0 in both cases.
        int pixel = holder.parentLayout.getPaddingRight();
        if (viewType == previousViewType && !flagDateChange) {
            holder.parentLayout.setPadding(pixel, pixel / 3, pixel, 0);
        } else {
            holder.parentLayout.setPadding(pixel, pixel, pixel, 0);
        }
        // Only the last row gets bottom padding, equal to the right padding, to leave space below
        // the final bubble.
        if (cursor.getPosition() == cursor.getCount() - 1) {
            holder.parentLayout.setPadding(holder.parentLayout.getPaddingLeft(), holder.parentLayout.getPaddingTop(), holder.parentLayout.getPaddingRight(), holder.parentLayout.getPaddingRight());
        }
        try {
            String timeText;
            int timeInvisibleColor;
            Drawable backgroundLayout;
            // Rows whose _id string is in ComposeThreadsActivity.selectedSMSidsList use the
            // multiple-selection backgrounds and white text, whichever side they are on.
            if (ComposeThreadsActivity.selectedSMSidsList != null && ComposeThreadsActivity.selectedSMSidsList.contains(cursor.getString(cursor.getColumnIndex("_id")))) {
                if (viewType == 1) {
                    // A bubble that follows one from the same side on the same day drops its arrow
                    // and takes the rounded background, so the bubbles read as one group.
                    if (previousViewType == viewType && !flagDateChange) {
                        holder.sideImg.setVisibility(View.GONE);
                        backgroundLayout = context.getResources().getDrawable(R.drawable.layout_round_bubble_multiple_selection);
                    } else {
                        holder.sideImg.setVisibility(View.VISIBLE);
                        holder.sideImg.setImageBitmap(sentSideImagePressed);
                        backgroundLayout = context.getResources().getDrawable(R.drawable.layout_sent_multiple_selection);
                    }
                    // setBackground exists from API 16 (JELLY_BEAN); older devices use the
                    // deprecated setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.mainLayout.setBackground(backgroundLayout);
                    } else {
                        holder.mainLayout.setBackgroundDrawable(backgroundLayout);
                    }
                } else {
                    if (previousViewType == viewType && !flagDateChange) {
                        holder.sideImg.setVisibility(View.GONE);
                        backgroundLayout = context.getResources().getDrawable(R.drawable.layout_round_bubble_multiple_selection);
                    } else {
                        holder.sideImg.setVisibility(View.VISIBLE);
                        holder.sideImg.setImageResource(R.drawable.multiple_recieve_side_img);
                        backgroundLayout = context.getResources().getDrawable(R.drawable.layout_receive_multiple_selection);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.mainLayout.setBackground(backgroundLayout);
                    } else {
                        holder.mainLayout.setBackgroundDrawable(backgroundLayout);
                    }
                }
                // Matches the selected bubble's fill, so the time text appended to the body cannot
                // be seen.
                timeInvisibleColor = Color.rgb(0, 51, 102);
                holder.tSms.setTextColor(Color.WHITE);
                holder.tTime.setTextColor(Color.WHITE);
                holder.tSms.setLinkTextColor(context.getResources().getColor(R.color.LightBlue));
            } else if (viewType == 1) {
                if (previousViewType == viewType && !flagDateChange) {
                    holder.sideImg.setVisibility(View.GONE);
                    backgroundLayout = context.getResources().getDrawable(R.drawable.layout_sent_round_bubble);
                } else {
                    holder.sideImg.setVisibility(View.VISIBLE);
                    holder.sideImg.setImageBitmap(sentSideImageLight);
                    backgroundLayout = context.getResources().getDrawable(R.drawable.layout_sms_sent);
                }
                // Any value of "prefsSelectedTheme" other than "Light" (ignoring case) selects the
                // dark colours. This also replaces the side image set just above, even when the
                // image is hidden.
                if (ApplicationState.getPrefs.getString("prefsSelectedTheme", "Light").equalsIgnoreCase("Light")) {
                    timeInvisibleColor = Color.rgb(231, 230, 235);
                    holder.sideImg.setImageBitmap(sentSideImageLight);
                    holder.tSms.setTextColor(context.getResources().getColor(R.color.Black));
                } else {
                    timeInvisibleColor = Color.rgb(75, 72, 75);
                    holder.sideImg.setImageBitmap(sentSideImageDark);
                    holder.tSms.setTextColor(context.getResources().getColor(R.color.DarkThemeConsListTitleName));
                }
                holder.tTime.setTextColor(context.getResources().getColor(R.color.smsTimeToSent));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.mainLayout.setBackground(backgroundLayout);
                } else {
                    holder.mainLayout.setBackgroundDrawable(backgroundLayout);
                }
                ((GradientDrawable) holder.mainLayout.getBackground()).setColor(timeInvisibleColor);
            } else {
                if (previousViewType == viewType && !flagDateChange) {
                    holder.sideImg.setVisibility(View.GONE);
                    backgroundLayout = context.getResources().getDrawable(R.drawable.layout_receive_round_bubble);
                } else {
                    holder.sideImg.setVisibility(View.VISIBLE);
                    holder.sideImg.setImageBitmap(receiveSideImage);
                    backgroundLayout = context.getResources().getDrawable(R.drawable.layout_sms_receive);
                }
                holder.tSms.setTextColor(Color.WHITE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.mainLayout.setBackground(backgroundLayout);
                } else {
                    holder.mainLayout.setBackgroundDrawable(backgroundLayout);
                }
                ((GradientDrawable) holder.mainLayout.getBackground()).setColor(themeColor);
                // Received bubbles are filled with themeColor, so the time text appended in the
                // same colour cannot be seen.
                timeInvisibleColor = themeColor;
                // The time colour is the entry of lighterThreadsColorsArray at themeColor's index
                // in threadColorsArray. If themeColor is absent, indexOf returns -1, get throws,
                // and the catch below skips every later step of this try block.
                holder.tTime.setTextColor(ApplicationState.lighterThreadsColorsArray.get(ApplicationState.threadColorsArray.indexOf(Integer.valueOf(themeColor))));
                holder.tSms.setLinkTextColor(Color.WHITE);
            }
            // "777" rows take this branch, so case 777 in the switch is reached only by falling
            // through from case 2.
            if (cursor.getString(cursor.getColumnIndex("type")).equalsIgnoreCase("777")) {
                timeText = Common.formatTimeForScheduledSms(cursor.getString(cursor.getColumnIndex("date")), mContext);
                holder.tTime.setText(timeText);
                // The two leading spaces go only into the hidden copy, keeping a gap between the
                // visible body and the time.
                timeText = "  " + timeText;
            } else {
                timeText = Common.checkDayString(cursor.getString(cursor.getColumnIndex("date")), 0, mContext);
                switch (Integer.valueOf(cursor.getInt(cursor.getColumnIndex("type"))).intValue()) {
                    case 1:
                        holder.tTime.setText(timeText);
                        timeText = "  " + timeText;
                        break;
                    case 2:
                        holder.tTime.setText(timeText);
                        timeText = "  " + timeText;
                        // falls through: sent messages get the time set and prefixed a second time
                    case 777:
                        holder.tTime.setText(timeText);
                        timeText = "  " + timeText;
                        break;
                    // Type 5 hides the time and shows the error icon; type 6 shows "Sending".
                    // Other types keep the checkDayString text without the prefix and leave
                    // tTime's text unchanged.
                    case 5:
                        holder.tTime.setText("      ");
                        timeText = "  Failed";
                        holder.iFailedSms.setImageResource(R.drawable.ic_action_error);
                        holder.tTime.setVisibility(View.GONE);
                        break;
                    case 6:
                        holder.tTime.setText("Sending");
                        timeText = "  Sending";
                        break;
                    default:
                        break;
                }
            }
            // These tags carry data to the click listener: the raw date string, the body, and the
            // hidden colour as a decimal string.
            holder.tTime.setTag("" + cursor.getString(cursor.getColumnIndex("date")));
            holder.tSms.setTag(smsBody);
            holder.tDate.setTag("" + timeInvisibleColor);
            if (viewType == 1) {
                colorSearchedString(holder.tSms, smsBody, timeText, true, timeInvisibleColor);
            } else {
                colorSearchedString(holder.tSms, smsBody, timeText, false, timeInvisibleColor);
            }
            // A body that ends in right-to-left text puts the time on the left.
            LinearLayout.LayoutParams tTimeParams = (LinearLayout.LayoutParams) holder.tTime.getLayoutParams();
            boolean flagRTL = Common.checkRtlWithLastLineBreak(smsBody);
            // Sent rows move the failed icon to the same side as the time; on received rows only
            // the time is moved.
            if (viewType == 1) {
                LinearLayout.LayoutParams iFailedSMSParams = (LinearLayout.LayoutParams) holder.iFailedSms.getLayoutParams();
                if (flagRTL) {
                    tTimeParams.gravity = Gravity.LEFT;
                    holder.tTime.setLayoutParams(tTimeParams);
                    iFailedSMSParams.gravity = Gravity.LEFT;
                    holder.iFailedSms.setLayoutParams(iFailedSMSParams);
                } else {
                    tTimeParams.gravity = Gravity.RIGHT;
                    holder.tTime.setLayoutParams(tTimeParams);
                    iFailedSMSParams.gravity = Gravity.RIGHT;
                    holder.iFailedSms.setLayoutParams(iFailedSMSParams);
                }
            } else if (flagRTL) {
                tTimeParams.gravity = Gravity.LEFT;
                holder.tTime.setLayoutParams(tTimeParams);
            } else {
                tTimeParams.gravity = Gravity.RIGHT;
                holder.tTime.setLayoutParams(tTimeParams);
            }
        } catch (Exception e) {
        }
        // The anonymous listener needs a final reference to this row's holder.
        final QuickThreadListHolder finalHolder = holder;
        // A tap redraws the body with the full date in the pattern "d MMM yy , h:mm:ss aa" as the
        // hidden tail and also shows it as the visible time, both rebuilt from the tags set above.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String body = finalHolder.tSms.getTag().toString();
                String timeTag = finalHolder.tTime.getTag().toString();
                Long Timing = Long.parseLong(timeTag);
                String dateString = new SimpleDateFormat("d MMM yy , h:mm:ss aa").format(new Date(Timing.longValue()));
                String col = finalHolder.tDate.getTag().toString();
                int color = Integer.parseInt(col);
                if (viewType == 1) {
                    colorSearchedString(finalHolder.tSms, body, dateString, true, color);
                } else {
                    colorSearchedString(finalHolder.tSms, body, dateString, false, color);
                }
                finalHolder.tTime.setText(dateString);
            }
        });
    }

    /**
     * Sets the body text with timeText appended in timeInvisibleColor, so it fills the space the time
     * occupies without being seen. When a search is active, every case-insensitive literal match
     * is coloured and made bold.
     */
    public void colorSearchedString(TextView tv, String fullString, String timeText, boolean messageReceived, int timeInvisibleColor) {
        // Without an active, non-empty search, the body is shown as it is and only the time tail
        // is added.
        if (ComposeThreadsActivity.searchedString == null || !ComposeThreadsActivity.flagSearchMessages || ComposeThreadsActivity.searchedString.equalsIgnoreCase("")) {
            SpannableStringBuilder sb = new SpannableStringBuilder(fullString);
            // Example: body "Hi" and timeText "  5:30" give "Hi|  5:30", length 9. The span runs from
            // 9 - 6 - 1 = 2 to 9, so the "|" is hidden too.
            sb.append("|" + timeText);
            sb.setSpan(new ForegroundColorSpan(timeInvisibleColor), (sb.length() - timeText.length()) - 1, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tv.setText(sb);
            return;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(fullString);
        // Pattern.quote makes the search text literal. Offsets found in fullString are valid in
        // sb because sb starts with the same text.
        Matcher m = Pattern.compile(Pattern.quote(ComposeThreadsActivity.searchedString), Pattern.CASE_INSENSITIVE).matcher(fullString);
        // find() steps through the matches without overlap, so each one is coloured and made bold
        // once.
        while (m.find()) {
            if (messageReceived) {
                sb.setSpan(new ForegroundColorSpan(Color.rgb(72, 158, 74)), m.start(), m.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                sb.setSpan(new ForegroundColorSpan(Color.rgb(255, 227, 76)), m.start(), m.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // The colour above depends on the flag: green when it is true, yellow when it is
            // false.
            sb.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Here no "|" is inserted. For example, body "Hi" and tail "  5:30" give "Hi  5:30", and
        // the span runs from 8 - 6 = 2 to 8, so only the time is hidden.
        sb.append(timeText);
        sb.setSpan(new ForegroundColorSpan(timeInvisibleColor), sb.length() - timeText.length(), sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(sb);
    }

    /**
     * Both branches look up the same view ids. bindView uses every holder field for sent rows, so
     * the sent layout must contain all of them.
     */
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view;
        QuickThreadListHolder holder;
        viewType = getItemViewType(cursor);
        if (viewType == 1) {
            view = this.mFactory.inflate(R.layout.row_list_messages_sent, parent, false);
            holder = new QuickThreadListHolder();
            holder.mainLayout = (RelativeLayout) view.findViewById(R.id.mainRelativeLayout);
            holder.parentLayout = (RelativeLayout) view.findViewById(R.id.parentLayout);
            holder.sideImg = (ImageView) view.findViewById(R.id.sideImage);
            holder.iSchedulerIcon = (ImageView) view.findViewById(R.id.iSchedulerIcon);
            holder.iFailedSms = (ImageView) view.findViewById(R.id.iFailedSms);
            holder.tSms = (EmojiconTextView) view.findViewById(R.id.tSmsLog);
            holder.tTime = (TextView) view.findViewById(R.id.tSmsTime);
            holder.tDate = (TextView) view.findViewById(R.id.tDate);
            view.setTag(holder);
        } else {
            view = this.mFactory.inflate(R.layout.row_list_messages_receive, parent, false);
            holder = new QuickThreadListHolder();
            holder.mainLayout = (RelativeLayout) view.findViewById(R.id.mainRelativeLayout);
            holder.parentLayout = (RelativeLayout) view.findViewById(R.id.parentLayout);
            holder.sideImg = (ImageView) view.findViewById(R.id.sideImage);
            holder.iSchedulerIcon = (ImageView) view.findViewById(R.id.iSchedulerIcon);
            holder.iFailedSms = (ImageView) view.findViewById(R.id.iFailedSms);
            holder.tSms = (EmojiconTextView) view.findViewById(R.id.tSmsLog);
            holder.tTime = (TextView) view.findViewById(R.id.tSmsTime);
            holder.tDate = (TextView) view.findViewById(R.id.tDate);
            view.setTag(holder);
        }
        return view;
    }

    /**
     * Recycled views need no cleanup because bindView resets each field it changes for the new
     * row.
     */
    public void onMovedToScrapHeap(View view) {
    }

    /**
     * Uses the system display density, not the density of the given context. For example, 3 dp at
     * density 1.5 gives 4.5, which the cast truncates to 4.
     */
    public static int dpToPx(int dp, Context c) {
        c.getResources();
        return (int) (((float) dp) * Resources.getSystem().getDisplayMetrics().density);
    }

    public void setOnContentChangedListener(OnContentChangedListener l) {
        this.mOnContentChangedListener = l;
    }

    protected void onContentChanged() {
        // Changes that arrive before any bind, after the cursor closes, or without a listener are
        // ignored, and nothing is requeried.
        if (this.mCursor != null && !this.mCursor.isClosed() && this.mOnContentChangedListener != null) {
            this.mOnContentChangedListener.onContentChanged(this);
        }
    }

    public int getCount() {
        return super.getCount();
    }
}
