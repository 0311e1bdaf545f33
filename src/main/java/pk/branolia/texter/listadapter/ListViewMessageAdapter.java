/*
 * Renders a conversation thread as chat bubbles: items of type "1" use the receive layout and all
 * others use the sent layout. Each getView call inflates a fresh row and adds a date separator
 * when the day differs from the previous item's. Consecutive bubbles on the same side are merged
 * by hiding the side image and tightening the padding. Bubble colour comes from the selection
 * state, the theme preference or the thread colour, and the time is appended to the body in that
 * colour so it takes up space but stays hidden. The adapter reads and changes static state on
 * Messages (selection mode, selected ids, search text), and its side bitmaps and theme colour are
 * static fields that the most recently constructed adapter sets for every instance.
 */
package pk.branolia.texter.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.Messages;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.vo.InboxVo;

public class ListViewMessageAdapter extends ArrayAdapter<InboxVo> {
// ------------------------------------------- Variables ---------------------------------------------------

    Context context;
    int layoutResourceId;
    ArrayList<InboxVo> data;
    public static int count = 0;
    /**
     * Static, so shared by every instance; each constructor call overwrites these along with
     * receiveSideImage and themeColor.
     */
    public static Bitmap sentSideImageLight, sentSideImageDark, sentSideImagePressed;
    public static Bitmap receiveSideImage;
    /**
     * Bubble colour for received messages; it must be an entry of
     * ApplicationState.threadColorsArray, because getView looks up its lighter pair by index.
     */
    public static int themeColor;
    ImageView imageView;

    private LayoutInflater inflater;

//------------------------------------------- Constructor  ---------------------------------------------------

    public ListViewMessageAdapter(Context context, int layoutResourceId,
                                  ArrayList<InboxVo> data, Bitmap receiveSideImage, int themeColor) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        ListViewMessageAdapter.receiveSideImage = receiveSideImage;
        ListViewMessageAdapter.themeColor = themeColor;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The sent side image is recoloured three times with the same first colour and a different
        // second colour. The second colours match the bubble colours getView uses for selected
        // rows (dark blue), the light theme and the dark theme.
        Drawable sideImageDrawable = context.getResources().getDrawable(R.drawable.side_img_sent);
        Bitmap image = ((BitmapDrawable) sideImageDrawable).getBitmap();
        sentSideImagePressed = Common.setSentSideImageColor(image, Color.rgb(229, 230, 234), Color.rgb(0, 51, 102));
        sentSideImageLight = Common.setSentSideImageColor(image, Color.rgb(229, 230, 234), Color.rgb(231, 230, 235));
        sentSideImageDark = Common.setSentSideImageColor(image, Color.rgb(229, 230, 234), Color.rgb(75, 72, 75));

    }

//------------------------------------------- Implementation of Methods  ---------------------------------------------------

    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end of data count as 0. Type "1" maps to 0 and the receive layout;
        // every other type, including 5 (failed) and 6 (sending), maps to 1 and the sent layout.
        // getType() must not be null.
        if (position < data.size()) {
            InboxVo item = getItem(position);
            if (!item.getType().equals(
                    "1")) {
                return 1;
            }
            return 0;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Every call builds a new holder and inflates a new row, ignoring convertView, so no state
        // from a recycled row carries over.
        final RecordHolder holder = new RecordHolder();
        final int viewType = getItemViewType(position);
        // -1 for the first row never matches a real type, so the first bubble always gets its side
        // image and full top padding.
        int previousViewType = -1;
        if (position != 0) {
            previousViewType = getItemViewType(position - 1);
        }
        int timeInvisibleColor;

        if (viewType == 1) {
            row = inflater.inflate(
                    R.layout.row_list_messages_sent, parent, false);

        } else {
            row = inflater.inflate(
                    R.layout.row_list_messages_receive, parent,
                    false);

        }

        holder.tSms = (EmojiconTextView) row.findViewById(R.id.tSmsLog);
        holder.tTime = (TextView) row.findViewById(R.id.tSmsTime);
        holder.mainLayout = (RelativeLayout) row.findViewById(R.id.mainRelativeLayout);
        holder.sideImg = (ImageView) row.findViewById(R.id.sideImage);
        holder.tDate = (TextView) row.findViewById(R.id.tDate);
        holder.parentLayout = (RelativeLayout) row.findViewById(R.id.parentLayout);
        holder.tSms.setLinkTextColor(context.getResources().getColor(R.color.sentSmsLinkColor));

        // Only the sent layout has the failed icon; it is cleared here and set again only for type
        // 5. Types 5 and 6 are never "1", so they always take this layout and the icon is present
        // when the switch below uses it.
        if (viewType == 1) {
            holder.iFailedSms = (ImageView) row.findViewById(R.id.iFailedSms);
            holder.iFailedSms.setImageResource(android.R.color.transparent);
        }

        if (position < data.size()) {
            final InboxVo item = getItem(position);
            row.setTag(item.getSms_id());


            // A separator shows for the first item and whenever Common.isDateEqual finds this
            // item's time on a different date from the previous one. Inbox times are millisecond
            // strings, which is why Long.valueOf parses them for the separator text.
            Boolean flagDateChange = false;
            String thisDate = item.getInboxTime();
            String prevDate = null;

            if (position > 0) {
                prevDate = getItem(position - 1).getInboxTime();
            }

            if (prevDate == null || !Common.isDateEqual(thisDate, prevDate)) {
                flagDateChange = true;
            }

            if (flagDateChange) {
                holder.tDate.setVisibility(View.VISIBLE);
                holder.tDate.setText(Common.timeFormatForDateSeparator(Long.valueOf(thisDate)));
            } else {
                holder.tDate.setText("");
                holder.tDate.setVisibility(View.GONE);
            }


            // The layout's right padding serves as the spacing unit. A bubble that continues the
            // same side on the same date gets a third of it on top (e.g. 12 px becomes 4); other
            // bubbles get the full amount. The bottom is 0 except on the last row, which takes the
            // right padding again.
            int pixel = holder.parentLayout.getPaddingRight();

            if (viewType == previousViewType && !flagDateChange) {
                holder.parentLayout.setPadding(pixel, pixel / 3, pixel, 0);
            } else {
                holder.parentLayout.setPadding(pixel, pixel, pixel, 0);
            }

            if (position == getCount() - 1) {
                holder.parentLayout.setPadding(holder.parentLayout.getPaddingLeft(), holder.parentLayout.getPaddingTop(),
                        holder.parentLayout.getPaddingRight(), holder.parentLayout.getPaddingRight());
            }

            // Selected rows get the multiple-selection backgrounds, white body and time text, and
            // light-blue links. Their hidden-time colour is the same dark blue used for
            // sentSideImagePressed.
            if (Messages.selectedSMSidsList.contains(item.getSms_id())) { // Multiple Selection Case

                Drawable backgroundLayout;

                // A continuation bubble (same side as the previous row, no date change) uses the
                // rounded background without a side image. The first bubble of a run shows the
                // side image and the pointed background.
                if (viewType == 1) {
                    if (previousViewType == viewType && !flagDateChange) {
                        holder.sideImg.setVisibility(View.GONE);
                        backgroundLayout = context.getResources().getDrawable(R.drawable.layout_round_bubble_multiple_selection);

                    } else {
                        holder.sideImg.setVisibility(View.VISIBLE);
                        holder.sideImg.setImageBitmap(sentSideImagePressed);
                        backgroundLayout = context.getResources().getDrawable(R.drawable.layout_sent_multiple_selection);
                    }
                    // setBackground needs API 16; older versions fall back to
                    // setBackgroundDrawable.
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

                timeInvisibleColor = Color.rgb(0, 51, 102);
                holder.tSms.setTextColor(Color.WHITE);
                holder.tTime.setTextColor(Color.WHITE);
                holder.tSms.setLinkTextColor(context.getResources().getColor(R.color.LightBlue));

            } else if (viewType == 1) {

                Drawable backgroundLayout;

                if (previousViewType == viewType && !flagDateChange) {
                    holder.sideImg.setVisibility(View.GONE);
                    backgroundLayout = context.getResources().getDrawable(R.drawable.layout_sent_round_bubble);
                } else {
                    holder.sideImg.setVisibility(View.VISIBLE);
                    holder.sideImg.setImageBitmap(sentSideImageLight);
                    backgroundLayout = context.getResources().getDrawable(R.drawable.layout_sms_sent);
                }

                // The sent bubble colour follows the prefsSelectedTheme preference, which defaults
                // to Light; any other value takes the dark colours.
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
                // The sent background must be a GradientDrawable for this cast. setColor fills it
                // with the same colour given to the appended time, and that is what hides the
                // time.
                GradientDrawable drawable = (GradientDrawable) holder.mainLayout.getBackground();
                drawable.setColor(timeInvisibleColor);

            } else {

                Drawable backgroundLayout;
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
                // Received bubbles are filled with themeColor, and the time uses the entry at the
                // same index in lighterThreadsColorsArray. If themeColor is not in
                // threadColorsArray, indexOf yields -1 for that lookup.
                GradientDrawable drawable = (GradientDrawable) holder.mainLayout.getBackground();
                drawable.setColor(themeColor);
                timeInvisibleColor = themeColor;

                holder.tTime.setTextColor(ApplicationState.lighterThreadsColorsArray.get(ApplicationState.threadColorsArray.indexOf(themeColor)));
                holder.tSms.setLinkTextColor(Color.WHITE);
            }

            String timeText = Common.checkDayString(thisDate, 0, context);


            // Types other than 1, 2, 5 and 6 keep the layout's default time text and a plain,
            // unpadded timeText. The two leading spaces keep the hidden time apart from the body.
            switch (Integer.valueOf(item.getType())) {

                case 1:
                    holder.tTime.setText(timeText);
                    timeText = "  " + timeText;
                    break;

                case 2:

                    holder.tTime.setText(timeText);
                    timeText = "  " + timeText;
                    break;

                // Failed messages hide the time view, show the error icon, and use the failed text
                // as the hidden tail of the body.
                case 5:
                    holder.tTime.setText(R.string.messages_adapter_txt_failed);
                    timeText = context.getString(R.string.messages_adapter_txt_failed1);
                    holder.iFailedSms.setImageResource(R.drawable.ic_action_error);
                    holder.tTime.setVisibility(View.GONE);
                    break;

                // Sending messages show the sending text in the time view and use its second
                // variant as the hidden tail.
                case 6:
                    holder.tTime.setText(R.string.messages_adapter_txt_sending);
                    timeText = context.getString(R.string.messages_adapter_txt_sending1);
                    break;

            }

            // The click listener reads these three tags back: the raw millisecond time, the plain
            // body, and the hidden-time colour as a decimal string.
            holder.tTime.setTag("" + thisDate);
            holder.tSms.setTag(item.getMessageContent());
            holder.tDate.setTag("" + timeInvisibleColor);


            // View type 0 is a received message, which selects the green highlight in
            // colorSearchedString; sent messages get yellow.
            if (viewType == 0) {
                colorSearchedString(holder.tSms, Messages.searchedString, item.getMessageContent(), timeText, true, timeInvisibleColor);
            } else {
                colorSearchedString(holder.tSms, Messages.searchedString, item.getMessageContent(), timeText, false, timeInvisibleColor);
            }


            LinearLayout.LayoutParams tTimeParams = (LinearLayout.LayoutParams) holder.tTime.getLayoutParams();

            // When Common.checkRtlWithLastLineBreak reports right-to-left text, the time (and the
            // failed icon on sent rows) is pulled to the left; otherwise both go to the right.
            boolean flagRTL = Common.checkRtlWithLastLineBreak(item.getMessageContent());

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
            } else {
                if (flagRTL) {
                    tTimeParams.gravity = Gravity.LEFT;
                    holder.tTime.setLayoutParams(tTimeParams);

                } else {
                    tTimeParams.gravity = Gravity.RIGHT;
                    holder.tTime.setLayoutParams(tTimeParams);

                }
            }

            row.setContentDescription(String.valueOf(viewType));


            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {

                    boolean flag = false;

                    // Outside selection mode, a long press makes this message the first selection,
                    // redraws the list, updates the title, and returns true to consume the event.
                    // In selection mode it returns false and the press is not consumed.
                    if (!Messages.selectionMode) {
                        Messages.addfirstSelectedItemOnLongClickListener(item.getSms_id());
                        notifyDataSetChanged();
                        Messages.setTitleQuantity();
                        flag = true;
                    }

                    return flag;
                }
            });

            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (Messages.selectionMode) {

                        // In selection mode a tap toggles this message. Removal takes its index in
                        // selectedSMSidsList and adding takes the id; both redraw the list and
                        // refresh the title count.
                        if (Messages.selectedSMSidsList.contains(item.getSms_id())) {

                            Messages.removeSelectedItem(Messages.selectedSMSidsList.indexOf(item.getSms_id()));
                            notifyDataSetChanged();
                            Messages.setTitleQuantity();

                        } else {

                            Messages.addSelectedItemOnClickListener(item.getSms_id());
                            notifyDataSetChanged();
                            Messages.setTitleQuantity();
                        }
                    } else {

                        // Outside selection mode, a tap replaces the short time with the full date
                        // and time in the pattern d MMM yy , h:mm:ss aa. The new text appears both
                        // in the time view and as the hidden tail of the body, keeping the
                        // highlight and the bubble colour read from the tags. It lasts until the
                        // row is rebuilt.
                        String body = holder.tSms.getTag().toString();
                        String timeTag = holder.tTime.getTag().toString();

                        Long Timing = Long.parseLong(timeTag);
                        SimpleDateFormat formatter = new SimpleDateFormat("d MMM yy , h:mm:ss aa");
                        String dateString = formatter.format(new Date(Timing));
                        String col = holder.tDate.getTag().toString();
                        int color = Integer.parseInt(col);

                        if (viewType == 0) {
                            colorSearchedString(holder.tSms, Messages.searchedString, body, dateString, true, color);
                        } else {
                            colorSearchedString(holder.tSms, Messages.searchedString, body, dateString, false, color);
                        }
                        holder.tTime.setText(dateString);

                    }
                }

            });

        }

        return row;

    }

// ------------------------------------------- UserDefined Methods  ---------------------------------------------------

    // Highlights search matches and appends the time in the bubble colour so it only reserves space
    public void colorSearchedString(TextView tv, String searchedString, String fullString, String timeText, boolean messageReceived, int timeInvisibleColor) {

        // Highlighting runs only while Messages.flagSearchMessages is set and the search text is
        // non-empty. The text is quoted, so regex characters match literally, and matching ignores
        // case.
        if (Messages.flagSearchMessages && (searchedString != null && !searchedString.equalsIgnoreCase(""))) {


            SpannableStringBuilder sb = new SpannableStringBuilder(fullString);

            Pattern p = Pattern.compile(Pattern.quote(searchedString), Pattern.CASE_INSENSITIVE);

            Matcher m = p.matcher(fullString);

            // Match offsets come from fullString and stay valid in sb, because the builder starts
            // as an exact copy and the time is appended only after the loop.
            while (m.find()) {

                if (messageReceived) {
                    sb.setSpan(new ForegroundColorSpan(Color.rgb(72, 158, 74)), m.start(), m.end(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    sb.setSpan(new ForegroundColorSpan(Color.rgb(255, 227, 76)), m.start(), m.end(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                sb.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // With search on, the tail is just timeText: body Hi with "  9:00" gives Hi  9:00,
            // with the colour span over indices 2 to 8.
            sb.append(timeText);
            sb.setSpan(new ForegroundColorSpan(timeInvisibleColor), sb.length() - timeText.length(), sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            tv.setText(sb);

        } else {

            SpannableStringBuilder sb = new SpannableStringBuilder(fullString);

            // Without search, a "|" separator is added and the span starts one character earlier
            // to cover it. Hi with "  9:00" gives Hi|  9:00 with the span over 2 to 9, so the bar
            // is hidden along with the time.
            sb.append("|" + timeText);
            sb.setSpan(new ForegroundColorSpan(timeInvisibleColor), sb.length() - timeText.length() - 1, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            tv.setText(sb);
        }

    }

//------------------------------------------ Setters & Getters Methods ---------------------------------------------------

    static class RecordHolder {
        EmojiconTextView tSms;
        TextView tTime;
        RelativeLayout mainLayout;
        ImageView sideImg;
        TextView tDate;
        RelativeLayout parentLayout;
        /**
         * Set only for sent rows.
         */
        ImageView iFailedSms;
    }

    @Override
    public int getCount() {
        // The count and the items come straight from data, the list given to the constructor.
        return data.size();
    }

    @Override
    public InboxVo getItem(int position) {
        return data.get(position);
    }

}
