/*
 * Supplies the rows of a call log list. Each CallLogVo becomes a row with its number, the contact
 * name when there is one, a direction icon, a formatted time and a round avatar drawn over a color
 * from Common.getThemeColor. The adapter keeps its rows in messageListArray rather than in
 * ArrayAdapter's storage. The nested filter replaces that list with matches taken from
 * CallLogActivity's inbox list and then notifies the view. Search and selection state are static
 * and shared: the filter sets flagSearchIsInProgress and each item's search text, which
 * colorSearchedString reads to highlight matches, and selectedThreadList holds the call numbers
 * that getView draws as selected.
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
import android.widget.AdapterView;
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

/**
 * Static fields are shared by all instances, so creating a new adapter replaces ctx,
 * selectedThreadList and getPrefs for every other instance.
 */
public class ListViewCallAdapter extends ArrayAdapter<CallLogVo> {

    /**
     * Rows currently displayed. getCount and getItem read this list, and setArrayList and
     * publishResults replace it.
     */
    public  ArrayList<CallLogVo> messageListArray;
    public LayoutInflater inflater;
    /**
     * Starts as the same list object as messageListArray. Each filter run with a constraint of two
     * or more characters points it at CallLogActivity.getArrayListInbox().
     */
    public ArrayList<CallLogVo> mStringFilterList;
    ValueFilter valueFilter;
    ApplicationState state;

    /**
     * Set by the constructor and read by static helpers such as getImageResize, so those helpers
     * need an adapter to have been built first.
     */
    private static Context ctx;
    /**
     * Call numbers of the selected rows. getView shows the selected icon for any row whose number
     * is listed, and the filter marks matching items as selected.
     */
    public static ArrayList<String> selectedThreadList;
    /**
     * Last filter constraint as text; publishResults puts it in the empty-search message.
     */
    static String searchedString="";

    static SharedPreferences getPrefs;

    /**
     * The list is never handed to ArrayAdapter, and textViewResourceId only reaches the
     * superclass; getView inflates rows from row_list_call_name.
     */
    public ListViewCallAdapter(Context context, int textViewResourceId, ArrayList<CallLogVo> messageListArray) {
        super(context, textViewResourceId);
        this.messageListArray=messageListArray;
        ListViewCallAdapter.ctx =context;
        this.state=new ApplicationState();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mStringFilterList = messageListArray;
        // Replaces the shared selection with an empty list, so building an adapter clears any
        // selection held by earlier ones.
        this.selectedThreadList = new ArrayList<String>();
        this.getPrefs = PreferenceManager.getDefaultSharedPreferences(context);

    }

    /**
     * Caches a row's child views; position records the row last bound.
     */
    private class RecordHolder {
        public TextView callTo,callName,callTime;
        public ImageView user;
        public ImageView callType;
        public  int position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        CallLogVo item = getItem(position);
        // Type 1 means a usable name, one that is not empty and not "noname" in any letter case.
        // Every other item is type 0 and is shown by number only.
        return ((!item.getName().equals("")&&!item.getName().equalsIgnoreCase("noname"))?1:0);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListViewCallAdapter.RecordHolder holder = null;
        final int type = getItemViewType(position);

        View row = convertView;

        // Both view types inflate the same layout, so a recycled row of either type can be rebound
        // here.
        if(row==null)
        {
                row = inflater.inflate(R.layout.row_list_call_name, null);
        }

        holder = this.getRecordHolder(row);

        final CallLogVo callLogVo  = this.getItem(position);

        holder.position=position;

        // The number goes into callTo first. For type 0 rows it is cleared further down, because
        // the number moves into the name field.
        colorSearchedString(holder.callTo, callLogVo.getSearchedString(), callLogVo.getCallNumber());

        // A null status gets the back-arrow icon. A status matching none of the three names sets
        // no icon, so a recycled row keeps its previous one.
        if(callLogVo.getCallStatus()==null)
        {
            holder.callType.setImageResource(R.drawable.ic_action_back);
        }
        else if(callLogVo.getCallStatus().equalsIgnoreCase("incoming"))
        {
            holder.callType.setImageResource(R.drawable.coming);
        }
        else if(callLogVo.getCallStatus().equalsIgnoreCase("outgoing"))
        {
            holder.callType.setImageResource(R.drawable.forward);
        }
        else if(callLogVo.getCallStatus().equalsIgnoreCase("missed"))
        {
            holder.callType.setImageResource(R.drawable.missed);
        }


        // Formats the stored call time through Common.checkDayString.
        String time = Common.checkDayString(callLogVo.getCallTime(),0,ctx);

        holder.callTime.setText(time);

        if(type == 1) {
            ListViewCallAdapter.colorSearchedString(holder.callName, callLogVo.getSearchedString(), callLogVo.getName());
        }
        else {
            ListViewCallAdapter.colorSearchedString(holder.callName, callLogVo.getSearchedString(), callLogVo.getCallNumber());
            holder.callTo.setText("");
        }

        // Selected rows show the selected icon, cropped to the same 50dp size, in place of the
        // avatar.
        if(ListViewCallAdapter.selectedThreadList.contains(callLogVo.getCallNumber())) {
            Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(),
                    R.drawable.selected_icon);
            bitmap = ListViewCallAdapter.getImageResize(bitmap);
            holder.user.setImageBitmap(bitmap);
        }
        else {
            ListViewCallAdapter.getImage(callLogVo, holder.user, type, ctx,false);
        }

        // Stores the view type as the row's content description, as the text "0" or "1".
        row.setContentDescription(String.valueOf(type));

        // The row's own listeners take the tap from the list, so it is handed on to the list's
        // item click (CallLogActivity.onItemClick), which selects the row.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int listPosition = list.getPositionForView(v);
                list.performItemClick(v, listPosition, list.getItemIdAtPosition(listPosition));
            }
        });

        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                boolean flag = false;

                // A long press starts selection only when selection mode is off. It registers this
                // number with the activity, flips the avatar to the selected icon with the
                // animation and updates the title count.
                if(CallLogActivity.selectionMode == false) {

                    CallLogActivity.addfirstSelectedItemOnLongClickListener(callLogVo.getCallNumber());

                    ImageView view = (ImageView) v.findViewById(R.id.userIcon);
                    Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(),
                            R.drawable.selected_icon);
                    bitmap = ListViewCallAdapter.getImageResize(bitmap);
                    ImageViewAnimatedChange(ctx, view, bitmap);
                    flag = true;
                    CallLogActivity.setTitleQuantity();
                }

                // Returning true consumes the press, so the click listener does not also fire. In
                // selection mode false is returned and the press is left unconsumed.
                return flag;
            }
        });


        return row;

    }

    /**
     * Overridden together with getItem because the list was never given to ArrayAdapter; without
     * them the superclass would report zero rows.
     */
    @Override
    public int getCount() {
        return this.messageListArray.size();
    }

    public CallLogVo getItem(int position) {
        return this.messageListArray.get(position);
    }

    /**
     * Converts 50dp to pixels for the current screen, for example 100 px at density 2.0, and crops
     * the bitmap to that size through RoundedImageView. Uses the static ctx set by the
     * constructor.
     */
    public static Bitmap getImageResize(Bitmap bitmap)
    {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                50F, ctx.getResources().getDisplayMetrics());
        return RoundedImageView.getCroppedBitmap(bitmap, px);
    }

    /**
     * Builds the avatar from a contact photo for type 1 rows with a single contact id, and from
     * the default image otherwise. The image is drawn over the Common.getThemeColor color and
     * resized by Common.getImageResize. With flagAnimationOn set, the change plays the
     * shrink-and-grow animation.
     */
    public static void getImage(CallLogVo callLogVo,ImageView user, int type, Context ctx, boolean flagAnimationOn)
    {
        int color = 0;
        Bitmap bitmap = null;

        color = Common.getThemeColor(callLogVo.getCallNumber(), callLogVo.getContact_id(), null, ctx);

        if(!callLogVo.getContact_id().equals("") && type == 1)
        {

            // A comma-separated id lists more than one contact, so no single photo is loaded. A
            // single id must parse as a long, or Long.valueOf throws NumberFormatException.
            if(callLogVo.getContact_id().contains(","))
            {
                bitmap =  ApplicationState.sDefaultContactImage;
            }
            else {
                String id = callLogVo.getContact_id();
                long con_id = Long.valueOf(id);
                InputStream photo_stream = Common.openPhoto(con_id, ctx);

                if (photo_stream != null) {
                    BufferedInputStream buf = new BufferedInputStream(photo_stream);
                    bitmap = BitmapFactory.decodeStream(buf);
                    bitmap = ListViewCallAdapter.getImageResize(bitmap);
                }
            }
        }

        // Covers a missing photo stream as well as rows that are not type 1 or have no contact id.
        if(bitmap == null)
        {
            bitmap = ApplicationState.sDefaultContactImage;
        }

        // The fill color is drawn first, so transparent areas of the avatar show it as a
        // background.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), bitmap.getConfig());

        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, 0, 0, null);

        bitmap = Common.getImageResize(newBitmap,ctx);

        if(!flagAnimationOn) {
            user.setImageBitmap(bitmap);
        }
        else
        {
            ImageViewAnimatedChange(ctx, user, bitmap);
        }

    }

    /**
     * Runs the same avatar steps as getImage, then returns the ImageView it was given so callers
     * can keep using it.
     */
    public static ImageView getImageBack(CallLogVo callLogVo,ImageView user, int type, Context ctx, boolean flagAnimationOn)
    {
        int color = 0;
        Bitmap bitmap = null;

        color = Common.getThemeColor(callLogVo.getCallNumber(), callLogVo.getContact_id(), null, ctx);

        if(!callLogVo.getContact_id().equals("") && type == 1)
        {
            if(callLogVo.getContact_id().contains(","))
            {
                bitmap =  ApplicationState.sDefaultContactImage;
            }
            else {
                String id = callLogVo.getContact_id();
                long con_id = Long.valueOf(id);
                InputStream photo_stream = Common.openPhoto(con_id, ctx);

                if (photo_stream != null) {
                    BufferedInputStream buf = new BufferedInputStream(photo_stream);
                    bitmap = BitmapFactory.decodeStream(buf);
                    bitmap = ListViewCallAdapter.getImageResize(bitmap);
                }
            }
        }

        if(bitmap == null)
        {
            bitmap = ApplicationState.sDefaultContactImage;
        }

        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), bitmap.getConfig());

        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, 0, 0, null);

        bitmap = Common.getImageResize(newBitmap,ctx);

        if(!flagAnimationOn)
        {
            user.setImageBitmap(bitmap);
        }
        else
        {
            ImageViewAnimatedChange(ctx, user, bitmap);
        }
        return user;
    }

    /**
     * Set by the filter, true only while the current constraint has two or more characters.
     * colorSearchedString highlights nothing while it is false.
     */
    static boolean flagSearchIsInProgress=false;

    /**
     * Shows fullString in tv with every case-insensitive, literal occurrence of searchedString in
     * green bold. Pattern.quote keeps characters such as '+' in phone numbers from acting as regex
     * syntax.
     */
    public static void colorSearchedString(final TextView tv, String searchedString, String fullString)
    {
        if (flagSearchIsInProgress && searchedString!= null && !searchedString.equalsIgnoreCase("")) {
            SpannableStringBuilder sb = new SpannableStringBuilder(fullString);
            Pattern p = Pattern.compile(Pattern.quote(searchedString), Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(fullString);

            int startIndex =0;
            int subStringSize=30;
            while (m.find()) {

                // Records the start of the first match found at a nonzero offset, which decides
                // the cut below.
                if(startIndex==0) {
                    startIndex = m.start();
                }

                sb.setSpan(new ForegroundColorSpan(Color.rgb(72, 158, 74)), m.start(), m.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                sb.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Cut leading text so the first match stays visible
            if(startIndex>subStringSize){
                // Example: a first match at index 45 gives minusIndex 15, so 15 leading characters
                // are removed and the match begins at index 30. A match at index 30 or earlier
                // leaves the text whole.
                int minusIndex = startIndex-subStringSize;
                sb.replace(0, minusIndex, "");
                tv.setText(sb);
            }
            else {
                tv.setText(sb);
            }
        } else {
            tv.setText(fullString);
        }
    }

    /**
     * Reuses the holder only when the row already carries one as its tag; otherwise it looks up
     * each child view by id.
     */
    private RecordHolder getRecordHolder(View row) {

        ListViewCallAdapter.RecordHolder holder;
       Object tag = row.getTag();

       if (tag!= null && tag instanceof ListViewCallAdapter.RecordHolder ) {

           holder = (ListViewCallAdapter.RecordHolder) row.getTag();

       } else {
           holder = new ListViewCallAdapter.RecordHolder();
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
     * Replaces the displayed list and redraws; a later filter result replaces it again.
     */
    public void setArrayList(ArrayList<CallLogVo> messageList) {
        this.messageListArray=messageList;
        notifyDataSetChanged();
    }

    /**
     * The first pattern accepts the empty string and any mix of ASCII letters, digits and '|',
     * since '|' inside brackets is a literal character. The second accepts one or more ASCII
     * letters only.
     */
    public boolean isAlphaNumeric(String s){
        String pattern= "^[a-z|A-Z|0-9]*$";
        String alpabetPattern = "^[a-zA-Z]+$";
        return s.matches(pattern) || s.matches(alpabetPattern);
    }


    /**
     * Lays bitmaps of the first part's size onto a canvas twice that part's width and height. Any
     * exception, such as from an empty list, yields null.
     */
    public static Bitmap getCombinedBitmap(ArrayList<Bitmap> parts)
    {
        Bitmap bmp = null;

        try {

            // Two parts overlap diagonally, the first at x 0.3w on the top row and the second at x
            // 0.7w on the bottom row. Example with w = h = 100: the canvas is 200x200, the first
            // part is drawn at (30,0) and the second at (70,100).
            if(parts.size() == 2) {
                bmp = Bitmap.createBitmap(parts.get(0).getWidth() * 2, parts.get(0).getHeight() * 2, Bitmap.Config.ARGB_8888);
                Canvas canvasLarge = new Canvas(bmp);
                Paint paint = new Paint();

                canvasLarge.drawBitmap(parts.get(0), (float) (parts.get(0).getWidth() * 0.3), parts.get(0).getHeight() * 0, paint);
                canvasLarge.drawBitmap(parts.get(1), (float) (parts.get(1).getWidth() * 0.7), parts.get(1).getHeight() * 1, paint);
            }
            else
            {
                bmp = Bitmap.createBitmap(parts.get(0).getWidth() * 2, parts.get(0).getHeight() * 2, Bitmap.Config.ARGB_8888);
                Canvas canvasLarge = new Canvas(bmp);
                Paint paint = new Paint();

                // Other counts use a grid of column i%2 and row i/2, so four parts fill (0,0),
                // (w,0), (0,h) and (w,h). With exactly three parts, the third is centered at x
                // 0.5w on the bottom row.
                for(int i = 0 ; i<parts.size(); i++)
                {
                    float leftConstant;

                    if(i == 2)
                    {
                        if(parts.size()==3) {
                            leftConstant = (float) 0.5;
                        }
                        else
                        {
                            leftConstant = i%2;
                        }

                    }
                    else
                    {
                        leftConstant = i%2;
                    }

                    canvasLarge.drawBitmap(parts.get(i), parts.get(i).getWidth()*leftConstant, parts.get(i).getHeight()*(i/2), paint);
                }
            }
        }
        catch(Exception e)
        {
            bmp = null;
        }
        return bmp;
    }

    /**
     * Creates the filter once and returns the same instance afterward.
     */
    @Override
    public Filter getFilter() {
        if(valueFilter==null) {

            valueFilter=new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results=new FilterResults();
            ArrayList<CallLogVo> filterList=new ArrayList<>();
            ArrayList<String> filterThreads=new ArrayList<>();

            searchedString = String.valueOf(constraint);

            // A null constraint, or one of zero or one character, skips matching and restores the
            // full inbox list.
            if(constraint != null && constraint.length()>1) {
                mStringFilterList = CallLogActivity.getArrayListInbox();
                for(int i=0;i<mStringFilterList.size();i++) {
                    // Matches case-insensitively by uppercasing both sides and checking whether
                    // the name or the number contains the constraint. For example, "ann" matches
                    // "Joanne".
                    if ((mStringFilterList.get(i).getName().toUpperCase()).contains(constraint.toString().toUpperCase())||
                            (mStringFilterList.get(i).getCallNumber().toUpperCase()).contains(constraint.toString().toUpperCase())) {
                        filterThreads.add(mStringFilterList.get(i).getCallNumber());
                        CallLogVo callObj = mStringFilterList.get(i);
                        // Changes the shared item itself, so the search text stays on the object
                        // in the inbox list for getView to highlight.
                        callObj.setSearchedString(String.valueOf(constraint));

                        if(ListViewCallAdapter.selectedThreadList != null && ListViewCallAdapter.selectedThreadList.contains(callObj.getCallNumber())) {
                            callObj.setSelected(true);
                        }

                        filterList.add(callObj);
                    }

                }

                // Hands the matched numbers and items to the activity before the results are
                // published.
                CallLogActivity.setSearchedThreadList(filterThreads);
                CallLogActivity.setSearchedArrayListInbox(filterList);
                results.count=filterList.size();

                results.values=filterList;
                flagSearchIsInProgress = true;

            } else {
                flagSearchIsInProgress = false;
                filterList=CallLogActivity.getArrayListInbox();
                results.count=filterList.size();
                results.values=filterList;


            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // A zero count shows the activity's empty-search message with the searched text;
            // otherwise that message is hidden. The result list then becomes the displayed list.
            if(results.values!=null) {
                if (results.count == 0) {

                    CallLogActivity.setEmptySearchText(String.valueOf(searchedString));
                    CallLogActivity.setEmptyStringVisible(true);
                }
                else {
                    CallLogActivity.setEmptyStringVisible(false);
                }
                messageListArray = (ArrayList<CallLogVo>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Plays the out animation, swaps in the new bitmap when it ends, then plays the in animation,
     * so the image changes while it is shrunk.
     */
    public static void ImageViewAnimatedChange(Context c, final ImageView v, final Bitmap new_image) {
        final Animation anim_out = AnimationUtils.loadAnimation(c, R.anim.shrink_to_middle);
        final Animation anim_in  = AnimationUtils.loadAnimation(c, R.anim.grow_from_middle);
        anim_out.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation)
            {
                v.setImageBitmap(new_image);
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {}
                });
                v.startAnimation(anim_in);
            }
        });
        v.startAnimation(anim_out);
    }
}
