/*
 * Adapts a list of call-log entries to rows that show a number, a name or the number again, a
 * call-direction icon, a formatted time and a contact picture. getView picks one of two row types
 * from the entry's name, fills the text through colorSearchedString, and fills the picture through
 * getImage or a selection icon. The inner ValueFilter reloads entries from CallLogActivity, keeps
 * those whose name or number contains the query, and hands them to publishResults, which swaps
 * messageListArray and redraws. The static searchedString, flagSearchIsInProgress,
 * selectedThreadList and ctx are shared by every instance and by the static helpers, so the
 * constructor must run before those helpers are called.
 */
package pk.branolia.texter.listadapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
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
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.CallLogActivity;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.RoundedImageView;
import pk.branolia.texter.vo.CallLogVo;

public class ListViewCallAdapterForRecentFrag extends ArrayAdapter<CallLogVo> {

    /**
     * Backing list that getCount and getItem read; the filter and setArrayList replace it, so it
     * can differ from the list passed to the constructor.
     */
    public ArrayList<CallLogVo> messageListArray;
    /**
     * Source the filter searches; it starts as the constructor's list, and each search of two or
     * more characters reloads it from CallLogActivity.
     */
    public ArrayList<CallLogVo> mStringFilterList;
    /**
     * Numbers of the currently selected entries; getView draws the selection icon for them. Being
     * static, it is emptied each time an adapter is constructed.
     */
    public static ArrayList<String> selectedThreadList;
    /**
     * Last query passed to the filter, kept so publishResults can show it in the empty-result
     * text; a null query is stored as the text "null".
     */
    static String searchedString = "";
    ApplicationState state;
    ValueFilter valueFilter;
    static SharedPreferences getPrefs;
    /**
     * True only while a filter query of two or more characters is active; colorSearchedString
     * highlights matches only when it is set.
     */
    static boolean flagSearchIsInProgress = false;
    /**
     * Static so the static image helpers can reach resources; every new adapter overwrites it with
     * its own context.
     */
    private static Context ctx;
    private LayoutInflater inflater;

    public ListViewCallAdapterForRecentFrag(Context context, int textViewResourceId, ArrayList<CallLogVo> messageList) {
        // The superclass gets no list, so the adapter's contents come only from messageListArray
        // through the overridden getCount and getItem.
        super(context, textViewResourceId);
        this.messageListArray = messageList;
        ctx = context;
        state = new ApplicationState();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mStringFilterList = messageList;
        selectedThreadList = new ArrayList<String>();
        getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 1 marks an entry with a real name (not empty and not "noname" in any case), type 0 one
     * with only a number; getView uses it to decide what the name line shows, though both types
     * inflate the same layout.
     */
    public int getItemViewType(int position) {
        CallLogVo callLogVo = this.getItem(position);
        return !callLogVo.getName().equals("") && !callLogVo.getName().equalsIgnoreCase("noname") ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.row_list_call_name, null);
        }
        RecordHolder holder = getRecordHolder(row);
        final CallLogVo callLogVo = this.getItem(position);
        holder.position = position;
        // The number line is highlighted against the entry's own stored query; for unnamed entries
        // it is cleared again below.
        colorSearchedString(holder.callTo, callLogVo.getSearchedString(), callLogVo.getCallNumber());
        // A null status shows the back icon; a status other than incoming, outgoing or missed
        // (compared ignoring case) leaves whatever icon the row already had.
        if (callLogVo.getCallStatus() == null) {
            holder.callType.setImageResource(R.drawable.ic_action_back);
        } else {
            if (callLogVo.getCallStatus().equalsIgnoreCase("incoming")) {
                holder.callType.setImageResource(R.drawable.coming);
            } else if (callLogVo.getCallStatus().equalsIgnoreCase("outgoing")) {
                holder.callType.setImageResource(R.drawable.forward);
            } else if (callLogVo.getCallStatus().equalsIgnoreCase("missed")) {
                holder.callType.setImageResource(R.drawable.missed);
            }
        }
        String time = Common.checkDayString(callLogVo.getCallTime(), 0, ctx);
        holder.callTime.setText(time);
        // Named entries show the name on the main line; unnamed ones move the number to the main
        // line and blank the number line so it does not appear twice.
        if (type == 1) {
            colorSearchedString(holder.callName, callLogVo.getSearchedString(), callLogVo.getName());
        } else {
            colorSearchedString(holder.callName, callLogVo.getSearchedString(), callLogVo.getCallNumber());
            holder.callTo.setText("");
        }
        // Selected numbers show the selection icon, cropped to the same 50 dp size, instead of the
        // contact picture.
        if (ListViewCallAdapterForRecentFrag.selectedThreadList.contains(callLogVo.getCallNumber())) {
            Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.selected_icon);
            bitmap = getImageResize(bitmap);
            holder.user.setImageBitmap(bitmap);
        } else {
            getImage(callLogVo, holder.user, type, ctx, false);
        }
        // Records the row type as "0" or "1" in the view's content description, readable from the
        // view alone.
        row.setContentDescription(String.valueOf(type));
        return row;
    }

    @Override
    public int getCount() {
        return messageListArray.size();
    }

    @Override
    public CallLogVo getItem(int position) {
        return messageListArray.get(position);
    }

    /**
     * Converts 50 dp to pixels with the screen's display metrics (at a density of 2.0 that is 100
     * px) and crops the bitmap to that size with RoundedImageView; it reads the static ctx, so an
     * adapter must have been constructed first.
     */
    public static Bitmap getImageResize(Bitmap bitmap) {
        int multipleSize;
        multipleSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, ctx.getResources().getDisplayMetrics()));
        bitmap = RoundedImageView.getCroppedBitmap(bitmap, multipleSize);
        return bitmap;
    }

    /**
     * Uses a real photo only for type 1 entries with a single contact id, and the default image
     * for a comma-separated id list or a missing photo. A single id that is not numeric makes
     * Long.valueOf throw NumberFormatException.
     */
    public static void getImage(CallLogVo callLogVo, ImageView user, int type, Context ctx, boolean flagAnimationOn) {
        Bitmap bitmap = null;
        int color = Common.getThemeColor(callLogVo.getCallNumber(), callLogVo.getContact_id(), null, ctx);
        if (!callLogVo.getContact_id().equals("") && type == 1) {
            if (callLogVo.getContact_id().contains(",")) {
                bitmap = ApplicationState.sDefaultContactImage;
            } else {
                String id = callLogVo.getContact_id();
                long con_id = Long.valueOf(id);
                InputStream photo_stream = Common.openPhoto(con_id, ctx);

                if (photo_stream != null) {
                    BufferedInputStream buf = new BufferedInputStream(photo_stream);
                    bitmap = BitmapFactory.decodeStream(buf);
                    bitmap = getImageResize(bitmap);
                }
            }
        }
        // The picture is copied onto a new bitmap of the same size that is first filled with the
        // theme colour from Common.getThemeColor, so transparent parts of the picture show that
        // colour.
        if (bitmap == null) bitmap = ApplicationState.sDefaultContactImage;
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, 0, 0, null);

        bitmap = Common.getImageResize(newBitmap, ctx);

        // With animation the old picture shrinks away and the new one grows in; otherwise it is
        // replaced at once.
        if (!flagAnimationOn) {
            user.setImageBitmap(bitmap);
        } else {
            ImageViewAnimatedChange(ctx, user, bitmap);
        }
    }

    /**
     * Builds the picture exactly as getImage does, and returns the same ImageView it was given.
     */
    public static ImageView getImageBack(CallLogVo callLogVo, ImageView user, int type, Context ctx, boolean flagAnimationOn) {
        Bitmap bitmap = null;
        int color = Common.getThemeColor(callLogVo.getCallNumber(), callLogVo.getContact_id(), null, ctx);
        if (!callLogVo.getContact_id().equals("") && type == 1) {
            if (callLogVo.getContact_id().contains(",")) {
                bitmap = ApplicationState.sDefaultContactImage;
            } else {
                String id = callLogVo.getContact_id();
                long con_id = Long.valueOf(id);
                InputStream photo_stream = Common.openPhoto(con_id, ctx);

                if (photo_stream != null) {
                    BufferedInputStream buf = new BufferedInputStream(photo_stream);
                    bitmap = BitmapFactory.decodeStream(buf);
                    bitmap = getImageResize(bitmap);
                }
            }
        }
        if (bitmap == null) bitmap = ApplicationState.sDefaultContactImage;
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, 0, 0, null);

        bitmap = Common.getImageResize(newBitmap, ctx);

        if (!flagAnimationOn) {
            user.setImageBitmap(bitmap);
        } else {
            ImageViewAnimatedChange(ctx, user, bitmap);
        }
        return user;
    }

    public static void colorSearchedString(TextView tv, String searchedString, String fullString) {
        // When a search of two or more characters is active and the entry carries a non-empty
        // query, every case-insensitive occurrence of the query is coloured green and made bold;
        // otherwise the plain text is shown.
        if (flagSearchIsInProgress && searchedString != null && !searchedString.equalsIgnoreCase("")) {
            SpannableStringBuilder sb = new SpannableStringBuilder(fullString);
            // the search text is matched literally, not as a regular expression
            Pattern p = Pattern.compile(Pattern.quote(searchedString), Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(fullString);

            // startIndex ends as the start of the match used for trimming, and subStringSize is
            // how many characters are kept before it.
            int startIndex = 0;
            int subStringSize = 30;

            while (m.find()) {
                if (startIndex == 0) {
                    startIndex = m.start();
                }

                ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.rgb(72, 158, 74));
                sb.setSpan(greenSpan, m.start(), m.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                sb.setSpan(boldSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // To keep a late match in view, the text is cut to leave 30 characters before it: a
            // match at 45 removes the first 15, which puts the match at 30. The builder shifts its
            // spans along with the text.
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

    /**
     * Reuses a RecordHolder only when the row's tag already holds one; otherwise it looks the
     * child views up in the row.
     */
    private RecordHolder getRecordHolder(View row) {
        RecordHolder holder = null;

        Object tag = row.getTag();
        if (tag != null && tag instanceof RecordHolder) {
            holder = (RecordHolder) tag;
        } else {
            holder = new RecordHolder();
            holder.callTo = (TextView) row.findViewById(R.id.tvNumberMain);
            holder.callName = (TextView) row.findViewById(R.id.tvNameMain);
            holder.callType = (ImageView) row.findViewById(R.id.iType);
            holder.callTime = (TextView) row.findViewById(R.id.tvDate);
            holder.user = (ImageView) row.findViewById(R.id.userIcon);
            holder.callName = (TextView) row.findViewById(R.id.tvNameMain);
        }
        return holder;
    }

    /**
     * Replaces the displayed list directly, bypassing the filter, and redraws.
     */
    public void setArrayList(ArrayList<CallLogVo> messageList) {
        this.messageListArray = messageList;
        notifyDataSetChanged();
    }

    /**
     * Returns true when every character is an ASCII letter, a digit or '|' (the bars inside the
     * brackets are literal), and also for the empty string; the second pattern only accepts
     * strings the first already accepts.
     */
    public boolean isAlphaNumeric(String s) {
        String pattern = "^[a-z|A-Z|0-9]*$";
        String alpabetPattern = "^[a-zA-Z]+$";
        if (s.matches(pattern) || s.matches(alpabetPattern)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Combines two or more bitmaps into one.
     */
    public static Bitmap getCombinedBitmap(ArrayList<Bitmap> parts) {
        // In every branch the canvas is twice the first part's width and height.
        Bitmap bitmap;
        try {

            // Two parts overlap diagonally: the first at (0.3w, 0) and the second at (0.7w, h),
            // with w and h taken from each part.
            if (parts.size() == 2) {
                bitmap = Bitmap.createBitmap(parts.get(0).getWidth() * 2,
                        parts.get(0).getHeight() * 2, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();

                canvas.drawBitmap(parts.get(0), (float) (parts.get(0)
                                .getWidth() * 0.3),
                        parts.get(0).getHeight() * 0, paint);

                canvas.drawBitmap(parts.get(1), (float) (parts.get(1)
                                .getWidth() * 0.7),
                        parts.get(1).getHeight() * 1, paint);

            } else {

                // Other counts fill a two-column grid: part i goes to column i % 2 and row i / 2
                // (integer division). With 50x50 parts on a 100x100 canvas, four parts land at
                // (0,0), (50,0), (0,50) and (50,50).
                bitmap = Bitmap.createBitmap(parts.get(0).getWidth() * 2, parts
                        .get(0).getHeight() * 2, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                for (int i = 0; i < (parts.size()); i++) {
                    float f = i % 2;
                    // With exactly three parts the third is centred on the bottom row, at (25,50)
                    // in the example above.
                    if (i == 2) {
                        if (parts.size() == 3) {
                            f = (float) 0.5;
                        } else {
                            f = i % 2;
                        }
                    }
                    canvas.drawBitmap(parts.get(i), parts.get(i).getWidth() * f,
                            parts.get(i).getHeight() * (i / 2), paint);
                }
            }
        } catch (Exception e) {
            // Any failure, such as an empty list making get(0) throw, yields null instead of a
            // bitmap.
            bitmap = null;
        }
        return bitmap;
    }

    // filter class for search
    @Override
    public Filter getFilter() {

        // One ValueFilter is created lazily and reused for every later search.
        if (valueFilter == null) {

            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    /**
     * Holds the row's child views; position records the list index the row last showed.
     */
    private class RecordHolder {
        public TextView callTo;
        public TextView callName;
        public ImageView callType;
        public TextView callTime;
        public ImageView user;
        public int position;
    }

    /**
     * Searches on the Filter's worker thread in performFiltering and applies the result on the UI
     * thread in publishResults.
     */
    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<CallLogVo> filterList = new ArrayList<CallLogVo>();
            ArrayList<String> filterThreads = new ArrayList<String>();

            ListViewCallAdapterForRecentFrag.searchedString = String.valueOf(constraint);

            // Queries of two or more characters filter the list; a null, empty or one-character
            // query restores the full inbox list and turns highlighting off, so "a" shows
            // everything while "ab" filters.
            if (constraint != null && constraint.length() > 1) {
                mStringFilterList = CallLogActivity.getArrayListInbox();

                for (int i = 0; i < mStringFilterList.size(); i++) {
                    // Matches when the upper-cased name or number contains the upper-cased query;
                    // for example, "ab" matches the name "Abby".
                    if ((mStringFilterList.get(i).getName().toUpperCase()).contains((constraint.toString()).toUpperCase())
                            || mStringFilterList.get(i).getCallNumber().toUpperCase().contains((constraint.toString()).toUpperCase())) {
                        filterThreads.add(mStringFilterList.get(i).getCallNumber());
                        CallLogVo vo = mStringFilterList.get(i);
                        // The matching entry object itself is changed: it keeps the query for
                        // highlighting, and it is marked selected when its number is in
                        // selectedThreadList.
                        vo.setSearchedString(String.valueOf(constraint));
                        if (selectedThreadList != null && selectedThreadList.contains(vo.getCallNumber())) {
                            vo.setSelected(true);
                        }
                        filterList.add(vo);
                    }
                }

                // The matched numbers and entries are also handed to CallLogActivity, so it sees
                // the same search result as the list.
                CallLogActivity.setSearchedThreadList(filterThreads);
                CallLogActivity.setSearchedArrayListInbox(filterList);
                results.count = filterList.size();
                results.values = filterList;
                flagSearchIsInProgress = true;
            } else {
                flagSearchIsInProgress = false;
                filterList = CallLogActivity.getArrayListInbox();
                results.count = filterList.size();
                results.values = filterList;

            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // An empty result shows the empty-search message with the stored query; any non-null
            // result, even an empty one, replaces the list and redraws it.
            if (results.values != null) {
                if (results.count == 0) {
                    CallLogActivity.setEmptySearchText(String.valueOf(searchedString));
                    CallLogActivity.setEmptyStringVisible(true);
                } else {
                    CallLogActivity.setEmptyStringVisible(false);
                }
                messageListArray = (ArrayList<CallLogVo>) results.values;
                notifyDataSetChanged();

            }
        }
    }

    /**
     * Shrinks the view to its middle, swaps in the new bitmap when that animation ends, then grows
     * the view back, so the change happens while the image is collapsed.
     */
    public static void ImageViewAnimatedChange(Context c, final ImageView v, final Bitmap new_image) {
        final Animation anim_out = AnimationUtils.loadAnimation(c, R.anim.shrink_to_middle);
        final Animation anim_in = AnimationUtils.loadAnimation(c, R.anim.grow_from_middle);
        anim_out.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                v.setImageBitmap(new_image);
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                    }
                });
                v.startAnimation(anim_in);
            }
        });
        v.startAnimation(anim_out);
    }
}
