package pk.branolia.texter.listadapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pk.com.android.mms.transaction.TransactionService;
import pk.com.android.mms.util.DownloadManager;
import pk.com.android.mms.util.ItemLoadedFuture;
import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.AudioPlayerActivity;
import pk.branolia.texter.activity.ComposeThreadsActivity;
import pk.branolia.texter.activity.ViedoPlayerActivity;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ExpandableHeightGridView;
import pk.branolia.texter.vo.InboxVo;

/**
 * Row adapter for the conversation screen; the cursor it is given must use the column order of
 * PROJECTION, because every read is by fixed index through ColumnsMap or the COLUMN_ constants.
 */
public class ComposeThreadsListAdapter extends CursorAdapter implements
		AbsListView.RecyclerListener {
	/**
	 * Single listener told about content changes; setOnContentChangedListener replaces it, and it
	 * may stay null.
	 */
	private OnContentChangedListener mOnContentChangedListener;
	/**
	 * Column order shared by the SMS and MMS halves of the cursor: 28 entries, indices 0 to 27,
	 * matching the COLUMN_ constants and ColumnsMap. "date", "date_sent", "read" and "locked" each
	 * appear twice, so lookups by name with getColumnIndex return only one of the two positions.
	 */
	public final static String[] PROJECTION = new String[] {
			"transport_type", "_id", // 1
			"thread_id", // 2
			"address", // 3
			"body", // 4
			"date", // 5
			"date_sent", // 6
			"read", // 7
			"type", // 8
			"status", // 9
			"locked", // 10
            "error_code", // 11
			"sub", // 12
			"sub_cs", // 13
			"date", // 14
			"date_sent", // 15
			"read", // 16
			"m_type", // 17
			"msg_box", // 18
			"d_rpt", // 19
			"rr", // 20
			"err_type", // 21
			"locked", // 22
			"st", // 23
			"text_only", // 24
			 "exp", // 25
			"m_size", // 26
			"scheduler_id", // 27
	};

    /**
     * Log tag string for this adapter.
     */
    private static final String TAG = "ConversationListAdapter";

	
	/**
	 * Fixed cursor indices into PROJECTION; moving or inserting a column there means updating
	 * these, the ColumnsMap constructor and the literal index 1 used for the id in the click
	 * handlers.
	 */
	static final int COLUMN_MSG_TYPE = 0;
	static final int COLUMN_ID = 1;
	static final int COLUMN_THREAD_ID = 2;
	static final int COLUMN_SMS_ADDRESS = 3;
	static final int COLUMN_SMS_BODY = 4;
	static final int COLUMN_SMS_DATE = 5;
	static final int COLUMN_SMS_DATE_SENT = 6;
	static final int COLUMN_SMS_READ = 7;
	static final int COLUMN_SMS_TYPE = 8;
	static final int COLUMN_SMS_STATUS = 9;
	static final int COLUMN_SMS_LOCKED = 10;
	static final int COLUMN_SMS_ERROR_CODE = 11;	
	static final int COLUMN_MMS_SUBJECT = 12;
	static final int COLUMN_MMS_SUBJECT_CHARSET = 13;
	static final int COLUMN_MMS_DATE = 14;
	static final int COLUMN_MMS_DATE_SENT = 15;
	static final int COLUMN_MMS_READ = 16;
	static final int COLUMN_MMS_MESSAGE_TYPE = 17;
	static final int COLUMN_MMS_MESSAGE_BOX = 18;
	static final int COLUMN_MMS_DELIVERY_REPORT = 19;
	static final int COLUMN_MMS_READ_REPORT = 20;
	static final int COLUMN_MMS_ERROR_TYPE = 21;
	static final int COLUMN_MMS_LOCKED = 22;
	static final int COLUMN_MMS_STATUS = 23;
	static final int COLUMN_MMS_TEXT_ONLY = 24;
    static final int COLUMN_MMS_EXPIRY = 25;
    static final int COLUMN_MMS_SIZE = 26;
    static final int COLUMN_SMS_SCHEDULERID = 27;

	/**
	 * Verbose-logging switch, false here.
	 */
	private static final boolean LOCAL_LOGV = false;
    /**
     * Holds the most recent grid adapter made by SettingStageredAdapter; each MMS row bind
     * replaces it.
     */
    StaggeredAdapter adapter;

    /**
     * Whether the row being bound starts a new day compared with the row above it. Set by
     * getPreviousItemViewType and read later in the same bindView; being static, it is shared by
     * all instances.
     */
    private static boolean flagDateChange = true;

    /**
     * Values of the MMS msg_box column, matching the platform's Telephony MMS box numbers: 0 all,
     * 1 inbox, 2 sent, 3 drafts, 4 outbox, 5 failed.
     */
    public static final int MESSAGE_BOX_ALL = 0;
	public static final int MESSAGE_BOX_INBOX = 1;
	public static final int MESSAGE_BOX_SENT = 2;
	public static final int MESSAGE_BOX_DRAFTS = 3;
	public static final int MESSAGE_BOX_OUTBOX = 4;
	public static final int MESSAGE_BOX_FAILED = 5;
	
	// message types
	public static final int INCOMING_ITEM_TYPE_SMS = 0;
	/**
	 * Intermediate classifications that getItemViewType and getPreviousItemViewType collapse to 0
	 * for incoming and 1 for outgoing. Since OUTGOING_ITEM_TYPE_SMS is also 1, a check for
	 * viewType == OUTGOING_ITEM_TYPE_SMS on the collapsed value is true for outgoing MMS rows as
	 * well.
	 */
	public static final int OUTGOING_ITEM_TYPE_SMS = 1;
	public static final int INCOMING_ITEM_TYPE_MMS = 2;
	public static final int OUTGOING_ITEM_TYPE_MMS = 3;

    /**
     * Collapsed side (0 incoming, 1 outgoing) of the row being bound and of the row above it;
     * previousViewType is -1 for the first row, so the first row never counts as part of a run.
     */
    private static  int viewType=0, previousViewType=-1;

	/**
	 * Inflater used by newView for the row layouts.
	 */
	private final LayoutInflater mFactory;
	/**
	 * Holds fixed column indices; created once in the constructor.
	 */
	private final ColumnsMap mColumnsMap;
	/**
	 * Not assigned anywhere in the shown code.
	 */
	private ItemLoadedFuture mItemLoadedFuture;

    /**
     * Tail bitmaps beside sent bubbles, built once per adapter in the constructor for the
     * selected, light-theme and dark-theme looks; static, so every instance shares the last set
     * built.
     */
    public static Bitmap sentSideImagePressed = null;
    public static Bitmap sentSideImageLight=null;
    public static  Bitmap sentSideImageDark=null;
    public static Bitmap receiveSideImage=null;
    public static  int themeColor = 0;
    /**
     * True when the row being bound is an SMS; set by getPreviousItemViewType, which bindView must
     * call before the branches that read it.
     */
    private boolean isSMS = true;
    /**
     * Static context, replaced by the constructor and on every bindView; the retry and player
     * click handlers start services and activities with it.
     */
    static Context mContext;
    LayoutInflater inflater;
    /**
     * One retriever for the whole adapter; each audio or video part calls setDataSource on it
     * again before reading duration or a frame.
     */
    MediaMetadataRetriever retriever;
    /**
     * Image part URIs gathered for the current MMS row; bindView makes a fresh list per row and
     * SettingStageredAdapter hands it to the grid adapter.
     */
    ArrayList<String> urls;


    /**
     * receiveSideImage and themeColor are stored in static fields, so they apply to every instance
     * of the adapter. The last argument is not read by the shown code.
     */
    public ComposeThreadsListAdapter(Context context, Cursor cursor,Bitmap receiveSideImage,int themeColor,
			boolean useDefaultColumnsMap) {
		// Passes false as the third CursorAdapter argument, so the cursor is not requeried
		// automatically.
		super(context, cursor, false);
		mFactory = LayoutInflater.from(context);
		mContext = context;
        ComposeThreadsListAdapter.receiveSideImage=receiveSideImage;
        ComposeThreadsListAdapter.themeColor=themeColor;
        // Second inflater from the same context; newView uses mFactory instead.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mColumnsMap = new ColumnsMap();
        retriever = new MediaMetadataRetriever();
        // Sets up the shared image loader before any row is bound.
        initImageLoader(mContext.getApplicationContext());
        // Each variant recolors the same side_img_sent bitmap through Common.setSentSideImageColor
        // with one target color. The targets match the colors bindView uses for the bubble:
        // rgb(0,51,102) for selected rows, rgb(231,230,235) for the light theme and rgb(75,72,75)
        // for the dark theme.
        sentSideImagePressed = Common.setSentSideImageColor(((BitmapDrawable) context.getResources().getDrawable(R.drawable.side_img_sent)).getBitmap(), Color.rgb(229,230,234), Color.rgb(0,51,102));
        sentSideImageLight = Common.setSentSideImageColor(((BitmapDrawable)context.getResources().getDrawable(R.drawable.side_img_sent)).getBitmap(), Color.rgb(229,230,234), Color.rgb(231,230,235));
        sentSideImageDark = Common.setSentSideImageColor(((BitmapDrawable)context.getResources().getDrawable(R.drawable.side_img_sent)).getBitmap(), Color.rgb(229,230,234), Color.rgb(75,72,75));
	}

	/**
	 * Only defers to the base class.
	 */
	@Override
	public void notifyDataSetChanged(){

		super.notifyDataSetChanged();
	}

	/**
	 * Configures the global ImageLoader singleton with an unlimited disc cache in the app's own
	 * cache directory "texterimages", naming cached files by hash code, and stores the singleton
	 * in the static imageLoader field. It runs on each constructor call.
	 */
	public void initImageLoader(Context context) {


		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"texterimages");

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)

				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();

		ImageLoader.getInstance().init(config);

		imageLoader = ImageLoader.getInstance();

	}
	/**
	 * Last cursor passed to bindView; onContentChanged checks that it is set and open before
	 * notifying the listener.
	 */
	Cursor mCursor;

    /**
     * Must be 2 because getItemViewType only returns 0 or 1; ListView requires every type to lie
     * in the range 0 to count minus 1.
     */
    @Override
	public int getViewTypeCount () {
		return 2;
	}
	
	/**
	 * Classifies the row under the cursor's current position. For SMS the type column decides:
	 * inbox (1) or all (0) is incoming, and every other value, including sent, queued, failed and
	 * 777, is outgoing. For MMS the msg_box column decides the same way. Example: an MMS with
	 * msg_box 2 gives OUTGOING_ITEM_TYPE_MMS (3), which is then collapsed to 1.
	 */
	private int getItemViewType(Cursor cursor) {

            int viewType;
            // Column 0 holds "sms" for SMS rows; any other value, including null, is treated as
            // MMS.
            String type = cursor.getString(mColumnsMap.mColumnMsgType);
            if ("sms".equals(type)) {
                int boxId = cursor.getInt(mColumnsMap.mColumnSmsType);
                viewType = (boxId == Telephony.Sms.MESSAGE_TYPE_INBOX || boxId == Telephony.Sms.MESSAGE_TYPE_ALL) ? INCOMING_ITEM_TYPE_SMS
                        : OUTGOING_ITEM_TYPE_SMS;
            }
		else {
                int boxId = cursor.getInt(mColumnsMap.mColumnMmsMessageBox);
                viewType = (boxId == MESSAGE_BOX_INBOX || boxId == MESSAGE_BOX_ALL) ? INCOMING_ITEM_TYPE_MMS
						: OUTGOING_ITEM_TYPE_MMS;
			}
            // Collapses the four classes to the two layouts newView knows.
            if (viewType == INCOMING_ITEM_TYPE_SMS || viewType == INCOMING_ITEM_TYPE_MMS)
                viewType = 0;
            else
                viewType = 1;


		return viewType;
	}
    /**
     * Classifies the row above the current one and returns its collapsed side, or -1 for the first
     * row. As side effects it sets isSMS for the current row and sets flagDateChange to false only
     * when both rows have a date and Common.isDateEqual says they are the same. The cursor must
     * sit on the row being bound and is left there on return.
     */
    private int getPreviousItemViewType(Cursor cursor) {
        String prevDate = null, thisDate = "" ;
        int ret = -1;

        // The position check keeps the first row from moving off the cursor; prevDate then stays
        // null, which forces flagDateChange to true so the first row always shows its date header.
        if (cursor.getPosition() > 0 && cursor.moveToPrevious()) {
            String type = cursor.getString(mColumnsMap.mColumnMsgType);
            if ("sms".equals(type)) {
                int boxId = cursor.getInt(mColumnsMap.mColumnSmsType);
                ret = (boxId == Telephony.Sms.MESSAGE_TYPE_INBOX || boxId == Telephony.Sms.MESSAGE_TYPE_ALL) ? INCOMING_ITEM_TYPE_SMS
                        : OUTGOING_ITEM_TYPE_SMS;
                // SMS dates are already in milliseconds and are read as text.
                prevDate = cursor.getString(mColumnsMap.mColumnSmsDate);
            } else {
                int boxId = cursor.getInt(mColumnsMap.mColumnMmsMessageBox);
                ret = (boxId == MESSAGE_BOX_INBOX || boxId == MESSAGE_BOX_ALL) ? INCOMING_ITEM_TYPE_MMS
                        : OUTGOING_ITEM_TYPE_MMS;
                // MMS dates are stored in seconds, so they are scaled by 1000 to compare with SMS
                // milliseconds. The read uses mColumnSmsDate (index 5) for both transports.
                // Example: 1500 seconds becomes "1500000".
                prevDate = String.valueOf(cursor.getLong(mColumnsMap.mColumnSmsDate) * 1000);
            }
            if (ret == INCOMING_ITEM_TYPE_SMS || ret  == INCOMING_ITEM_TYPE_MMS)
                ret = 0;
            else
                ret = 1;

            // Steps back to the row being bound; every later read in bindView assumes this
            // position.
            cursor.moveToNext();
        }
        // Current row's transport and date, read after the cursor has been restored.
        String type = cursor.getString(mColumnsMap.mColumnMsgType);
        if ("sms".equals(type)) {
            isSMS = true;
            thisDate = cursor.getString(mColumnsMap.mColumnSmsDate);
        } else {
            thisDate = String.valueOf(cursor.getLong(mColumnsMap.mColumnSmsDate) * 1000);
            isSMS = false;
        }
        // A missing date on either side counts as a day change and shows a header.
        if (thisDate != null && prevDate != null && Common.isDateEqual(thisDate, prevDate))
            flagDateChange = false;
        else
            flagDateChange = true;

        return ret;
    }

    /**
     * Returns true when the row above has the same type column text as the current row, ignoring
     * case, and false for the first row. bindView calls it only for type 777 SMS rows, so true
     * means the previous row is also 777 and the header can be skipped. The cursor is moved back
     * in both branches.
     */
    private boolean isPreviousScheduleSms(Cursor cursor){
        boolean flag = false;
        // The type is read as a string so it can be compared as text.
        String thisType = cursor.getString(mColumnsMap.mColumnSmsType);
        if (cursor.getPosition() > 0 && cursor.moveToPrevious()) {
            String prevType = cursor.getString(mColumnsMap.mColumnSmsType);
            if (thisType != null && prevType != null && thisType.equalsIgnoreCase(prevType)){
                cursor.moveToNext();
                flag = true;
            }
            else{
                cursor.moveToNext();
                flag = false;
            }
        }

        return flag;
    }

	/**
	 * getItem moves the adapter's cursor to the position and returns it, so the cursor overload
	 * classifies that row.
	 */
	@Override
	public int getItemViewType(int position) {
		return getItemViewType((Cursor) getItem(position));
	}



    /**
     * Fills a row created by newView. The order matters: the side and the previous-row state are
     * computed first because the later visibility, header, padding, background and time steps all
     * read viewType, previousViewType, isSMS and flagDateChange.
     */
    @Override
public void bindView(View view, Context context, Cursor cursor){
        // The holder exists only on views from newView; a view without it fails at the first
        // holder access.
        final ComoseThreadListHolder holder  = (ComoseThreadListHolder)view.getTag();
        // Kept so onContentChanged can tell whether a live cursor has been bound.
        mCursor = cursor;
        mContext = context;
        // Views are recycled, so the position is refreshed here; the media click handlers use it
        // to fetch this row's cursor from the list.
        holder.position = cursor.getPosition();
        // viewType is the collapsed side (0 or 1) of this row.
        viewType = getItemViewType(cursor);
        // Also sets isSMS and flagDateChange for this row.
        previousViewType = getPreviousItemViewType(cursor);
        // Pixel sizes of 300 dp and 150 dp, worked out by Common.dptoPxCoversion.
        imageHieght = Common.dptoPxCoversion(mContext, 300);
        VideoHeight = Common.dptoPxCoversion(mContext, 150);
        // Fresh list per row so image parts of a previously bound MMS do not show in this row's
        // grid.
        urls = new ArrayList<>();



        // All three content areas are reset on every bind because a recycled view may last have
        // shown another kind of message; the not-downloaded area is turned on later only when
        // needed.
        if(isSMS){
            holder.smsView.setVisibility(View.VISIBLE);
            holder.mmsView.setVisibility(View.GONE);
            holder.mmsNotDownloadView.setVisibility(View.GONE);
        }
        else{
            holder.smsView.setVisibility(View.GONE);
            holder.mmsView.setVisibility(View.VISIBLE);
            holder.mmsNotDownloadView.setVisibility(View.GONE);
        }
        // True for outgoing SMS and outgoing MMS rows alike, because viewType holds the collapsed
        // value 1.
        if (viewType == OUTGOING_ITEM_TYPE_SMS) {
            holder.tSmsText.setLinkTextColor(context.getResources().getColor(R.color.sentSmsLinkColor));
            // Looks the icon up again from the view; newView has already stored the same view in
            // the holder.
            holder.iSchedulerIcon = (ImageView) view.findViewById(R.id.iSchedulerIcon);
            // Clears any failed-send icon a recycled view may still carry; the SMS switch further
            // down sets it again for failed messages.
            holder.iFailedSms.setImageResource(android.R.color.transparent);

            holder.tSMSTime.setVisibility(View.VISIBLE);

            // The returned value is not used.
            cursor.getString(cursor.getColumnIndex("type"));
            // Type 777 SMS rows get the clock icon; all others, and MMS rows through the isSMS
            // check, get a transparent image. A null type would throw here, and the catch leaves
            // the icon as it was.
            try{
                if(isSMS && cursor.getString(cursor.getColumnIndex("type")).equalsIgnoreCase("777")){
                    holder.iSchedulerIcon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_access_time_black_24dp));
                }
                else{
                    holder.iSchedulerIcon.setImageResource(android.R.color.transparent);
                }
            }catch(Exception ex){

            }
		}

        // The date ends up in milliseconds as text in both branches; the click handler parses it
        // back from tSMSTime's tag.
        String date = "";
        String smsText = null;
        if (isSMS) {
            // For SMS the body and the marker "sms" go into view tags, which the row's click
            // handler reads to rebuild the text with a full timestamp.
            date = String.valueOf(cursor.getLong(mColumnsMap.mColumnSmsDate));
            smsText = cursor.getString(mColumnsMap.mColumnSmsBody);
            holder.tSMSTime.setTag(date);
            holder.tSmsText.setTag(smsText);
            holder.mmsView.setTag("sms");
        }
        else {
            // MMS seconds are scaled by 1000; the body tag for MMS is filled later by getMMSText
            // from the text part.
            date = String.valueOf(cursor.getLong(mColumnsMap.mColumnSmsDate) * 1000);
            holder.tSMSTime.setTag(date);
            holder.mmsView.setTag("mms");
        }
        // Keeps colorSearchedString and the RTL check from receiving null when an SMS has no body;
        // MMS rows always take this path.
        if(smsText == null)
            smsText = "   ";

        // Section header rule: type 777 SMS rows show the header text only on the first of a run
        // of consecutive 777 rows; any other row shows the formatted day only when flagDateChange
        // says the day differs from the row above.
        if (isSMS && cursor.getString(mColumnsMap.mColumnSmsType).equalsIgnoreCase("777")){
            // Leaves the cursor on the current row, as the code below requires.
            if(isPreviousScheduleSms(cursor)){
                holder.tSectionDate.setText("");
                holder.tSectionDate.setVisibility(View.GONE);
            }
            else {
                holder.tSectionDate.setText(R.string.compose_adapter_txt_scheduled);
                holder.tSectionDate.setVisibility(View.VISIBLE);
            }
        }else if(flagDateChange){
            // Header for a new day, formatted by Common.timeFormatForDateSeparator from the
            // millisecond date.
            holder.tSectionDate.setVisibility(View.VISIBLE);
            String dateString = Common.timeFormatForDateSeparator(Long.valueOf(date));
            holder.tSectionDate.setText(dateString);
        }else{
            holder.tSectionDate.setText("");
            holder.tSectionDate.setVisibility(View.GONE);
        }

        // The right padding from the layout is the base gap. A row on the same side and same day
        // as the row above gets a third of it on top so grouped bubbles sit closer. Example: 12 px
        // right padding gives a top of 4 px in a run and 12 px otherwise.
        int pixel = holder.parentLayout.getPaddingRight();
        if(viewType == previousViewType && !flagDateChange)
            holder.parentLayout.setPadding(pixel, pixel/3, pixel, 0);
        else
            holder.parentLayout.setPadding(pixel, pixel, pixel, 0);


        // The last row also gets a bottom padding equal to its right padding, leaving space under
        // the final bubble.
        if ( (cursor.getPosition() == (cursor.getCount() -1))) {
            holder.parentLayout.setPadding(holder.parentLayout.getPaddingLeft(), holder.parentLayout.getPaddingTop(), holder.parentLayout.getPaddingRight(), holder.parentLayout.getPaddingRight());
        }

		// An exception anywhere in this block is caught and ignored, so the remaining steps of the
		// block are skipped for that row while the click handlers below are still attached.
		try {
			int timeStrokeColor, mmsTextColor, mmsViewStrokeColor, textColor;

            // A row whose id is in the activity's selection list is drawn with the selection look
            // whatever its side, replacing the normal sent or received bubble.
            if ( ComposeThreadsActivity.selectedSMSidsList != null && ComposeThreadsActivity.selectedSMSidsList.contains(cursor.getString(mColumnsMap.mColumnMsgId)) ) {

                Drawable backgroundLayout;
                if(viewType == OUTGOING_ITEM_TYPE_SMS){
                    // Same grouping rule as the padding: a bubble that continues a same-side,
                    // same-day run hides its tail image and uses the rounded background without a
                    // tail.
                    if(previousViewType == viewType && !flagDateChange) {
                        holder.sideImg.setVisibility(View.GONE);
                        backgroundLayout = context.getResources().getDrawable(R.drawable.layout_round_bubble_multiple_selection);
                    }
                    else{
                        holder.sideImg.setVisibility(View.VISIBLE);
                        holder.sideImg.setImageBitmap(sentSideImagePressed);
                        backgroundLayout = context.getResources().getDrawable(R.drawable.layout_sent_multiple_selection);
                    }

                    // setBackground only exists from API 16; earlier versions use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        holder.mainLayout.setBackground(backgroundLayout);
                    else
                        holder.mainLayout.setBackgroundDrawable(backgroundLayout);
                }
                else{
                    if(previousViewType == viewType && !flagDateChange) {
                        holder.sideImg.setVisibility(View.GONE);
                        backgroundLayout = context.getResources().getDrawable(R.drawable.layout_round_bubble_multiple_selection);
                    }
                    else {
                        holder.sideImg.setVisibility(View.VISIBLE);
                        holder.sideImg.setImageResource(R.drawable.multiple_recieve_side_img);
                        backgroundLayout = context.getResources().getDrawable(R.drawable.layout_receive_multiple_selection);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        holder.mainLayout.setBackground(backgroundLayout);
                    else
                        holder.mainLayout.setBackgroundDrawable(backgroundLayout);
                }


                // Selection colors: the hidden time text takes the selection background color so
                // it stays invisible. -1 is the int value of opaque white, so mmsViewStrokeColor
                // and the MMS text color here are both white.
                timeStrokeColor = Color.rgb(0,51,102);
                mmsViewStrokeColor = -1;
                textColor = Color.WHITE;
                holder.tSmsText.setTextColor(textColor);
                holder.tSMSTime.setTextColor(Color.WHITE);
                holder.tSmsText.setLinkTextColor(context.getResources().getColor(R.color.LightBlue));
                // In both this branch and the received branch, MMS text ends up white, since -1
                // equals Color.WHITE.
                mmsTextColor = isSMS ? Color.WHITE : -1;
            } else if(viewType == OUTGOING_ITEM_TYPE_SMS) {

                Drawable backgroundLayout;
                if(previousViewType == viewType && !flagDateChange) {
                    holder.sideImg.setVisibility(View.GONE);
                    backgroundLayout = context.getResources().getDrawable(R.drawable.layout_sent_round_bubble);
                }
                else {
                    holder.sideImg.setVisibility(View.VISIBLE);
                    holder.sideImg.setImageBitmap(sentSideImageLight);
                    backgroundLayout = context.getResources().getDrawable(R.drawable.layout_sms_sent);
                }

                // Theme comes from the shared preferences, defaulting to "Light"; the bubble fill
                // and the hidden time color are the same value, so the filler text blends into the
                // bubble.
                String theme = ApplicationState.getPrefs.getString("prefsSelectedTheme", "Light");
                if (theme.equalsIgnoreCase("Light")) {
                    timeStrokeColor = Color.rgb(231, 230, 235);
                    holder.sideImg.setImageBitmap(sentSideImageLight);
                    holder.tSmsText.setTextColor(context.getResources().getColor(R.color.Black));
                } else {
                    timeStrokeColor = Color.rgb(75, 72, 75);
                    holder.sideImg.setImageBitmap(sentSideImageDark);
                    holder.tSmsText.setTextColor(context.getResources().getColor(R.color.DarkThemeConsListTitleName));
                }
                mmsViewStrokeColor = context.getResources().getColor(R.color.smsTimeToSent);
                mmsTextColor = Color.BLACK;
                holder.tSMSTime.setTextColor(context.getResources().getColor(R.color.smsTimeToSent));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    holder.mainLayout.setBackground(backgroundLayout);
                else
                    holder.mainLayout.setBackgroundDrawable(backgroundLayout);

                // Assumes both sent backgrounds are shape drawables; the cast fails for any other
                // drawable type, and the catch then skips the rest of the row.
                GradientDrawable drawable = (GradientDrawable) holder.mainLayout.getBackground();
                drawable.setColor(timeStrokeColor);
            } else {
                // Received rows are filled with the theme color passed to the constructor.
                Drawable backgroundLayout;
                if(previousViewType == viewType && !flagDateChange) {
                    holder.sideImg.setVisibility(View.GONE);
                    backgroundLayout = context.getResources().getDrawable(R.drawable.layout_receive_round_bubble);
                }
                else{
                    holder.sideImg.setVisibility(View.VISIBLE);
                    holder.sideImg.setImageBitmap(receiveSideImage);
                    backgroundLayout = context.getResources().getDrawable(R.drawable.layout_sms_receive);
                }


                holder.tSmsText.setTextColor(Color.WHITE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    holder.mainLayout.setBackground(backgroundLayout);
                else
                    holder.mainLayout.setBackgroundDrawable(backgroundLayout);

                // Same shape-drawable requirement as the sent branch.
                GradientDrawable drawable = (GradientDrawable) holder.mainLayout.getBackground();
                drawable.setColor(themeColor);

                timeStrokeColor = themeColor;
                // themeColor must be an entry of threadColorsArray; the lighter color at the same
                // index is used for the time text and the MMS stroke. If it is absent, indexOf
                // gives -1, get throws, and the catch skips the rest of the binding.
                mmsViewStrokeColor = ApplicationState.lighterThreadsColorsArray.get(ApplicationState.threadColorsArray.indexOf(themeColor));
                textColor = -1;
                holder.tSMSTime.setTextColor(mmsViewStrokeColor);
                holder.tSmsText.setLinkTextColor(Color.WHITE);
				mmsTextColor = isSMS ? Color.WHITE : -1;
			}

            // SMS rows: pick the time or status text, then draw the body with that text appended
            // as hidden filler.
            if(isSMS){
                String timeText;



                // Scheduled rows show a time formatted by Common.formatTimeForScheduledSms instead
                // of the day-based format.
                if(cursor.getString(cursor.getColumnIndex("type")).equalsIgnoreCase("777") ){

                    timeText = Common.formatTimeForScheduledSms(cursor.getString(cursor.getColumnIndex("date")),context);
                    holder.tSMSTime.setText(timeText);
                    timeText = "  " +timeText  ;
                }
                else{
                    // Common.checkDayString gives the default time text; the switch below then
                    // decides what the time view and the filler show for each SMS type.
                    timeText = Common.checkDayString(cursor.getString(cursor.getColumnIndex("date")), 0, context);
                    // Types not listed, such as draft or outbox, leave the time view as the
                    // recycled view had it, while timeText keeps the day text without the leading
                    // spaces.
                    switch (Integer.valueOf(cursor.getInt(cursor.getColumnIndex("type")))) {
                        case Telephony.Sms.MESSAGE_TYPE_INBOX:
                            holder.tSMSTime.setText(timeText);
                            timeText = "  " +timeText  ;
                            break;

                        case Telephony.Sms.MESSAGE_TYPE_SENT:
                            holder.tSMSTime.setText(timeText);
                            timeText = "  " +timeText  ;
                            // falls through
                        case 777:
                            holder.tSMSTime.setText(timeText);
                            timeText = "  " +timeText  ;
                            break;

                        // Queued messages show the sending label in place of a time.
                        case Telephony.Sms.MESSAGE_TYPE_QUEUED:
                            holder.tSMSTime.setText(R.string.compose_adapter_txt_sending);
                            timeText = context.getString(R.string.compose_adapter_txt_sending);
                            break;

                        // Failed messages hide the time view and show the error icon; the failed
                        // label still goes into the hidden filler text so the bubble keeps room
                        // for it.
                        case Telephony.Sms.MESSAGE_TYPE_FAILED:
                            holder.tSMSTime.setText("      ");
                            timeText = context.getString(R.string.compose_adapter_txt_failed);
                            holder.iFailedSms.setImageResource(R.drawable.ic_action_error);
                            holder.tSMSTime.setVisibility(View.GONE);
                            break;
                    }
                }

                // The hidden color is kept as decimal text in the header's tag; the click handler
                // parses it back to redraw the body with the same hidden filler.
                holder.tSectionDate.setTag(""+timeStrokeColor);
                if(viewType == OUTGOING_ITEM_TYPE_SMS)
                    colorSearchedString(holder.tSmsText, smsText, timeText, true, timeStrokeColor);
                else
                    colorSearchedString(holder.tSmsText, smsText, timeText, false, timeStrokeColor);

                LinearLayout.LayoutParams tTimeParams = (LinearLayout.LayoutParams)holder.tSMSTime.getLayoutParams();
                // Common.checkRtlWithLastLineBreak decides which side of the bubble the time sits
                // on: left for right-to-left text, right otherwise. Outgoing rows move the failed
                // icon along with it.
                boolean flagRTL = Common.checkRtlWithLastLineBreak(smsText);
                if(viewType == OUTGOING_ITEM_TYPE_SMS){
                    LinearLayout.LayoutParams iFailedSMSParams = (LinearLayout.LayoutParams)holder.iFailedSms.getLayoutParams();
                    if(flagRTL){
                        tTimeParams.gravity = Gravity.LEFT;
                        holder.tSMSTime.setLayoutParams(tTimeParams);
                        iFailedSMSParams.gravity = Gravity.LEFT;
                        holder.iFailedSms.setLayoutParams(iFailedSMSParams);
                    }
                    else{
                        tTimeParams.gravity = Gravity.RIGHT;
                        holder.tSMSTime.setLayoutParams(tTimeParams);
                        iFailedSMSParams.gravity = Gravity.RIGHT;
                        holder.iFailedSms.setLayoutParams(iFailedSMSParams);
                    }
                }
                else{
                    if(flagRTL){
                        tTimeParams.gravity = Gravity.LEFT;
                        holder.tSMSTime.setLayoutParams(tTimeParams);
                    }
                    else{
                        tTimeParams.gravity = Gravity.RIGHT;
                        holder.tSMSTime.setLayoutParams(tTimeParams);
                    }
                }
            }
            else{
				// Effectively final so the retry click handler can capture it.
				int _id = cursor.getInt(mColumnsMap.mColumnMsgId);
                // Message type 130 means the MMS has no downloaded parts yet and gets the download
                // panel instead.
                if (isDownloaded(cursor.getInt(mColumnsMap.mColumnMmsMessageType))) {
                    // Part views are only built when a stroke color was set; 0 skips them.
                    if(mmsViewStrokeColor != 0) {
                        holder.tSectionDate.setTag(""+timeStrokeColor);
                        // One density-independent pixel in pixels, e.g. 2 at a density of 2.0.
                        int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                1, context.getResources().getDisplayMetrics());
                        // getMMSText fills the text, audio, video and image areas;
                        // addDateFailedView then sets the time or failure marker from the MMS box.
                        getMMSText(context, cursor.getString(mColumnsMap.mColumnMsgId),mmsTextColor,mmsViewStrokeColor,strokeWidth,holder);
                        addDateFailedView(context,cursor.getString(mColumnsMap.mColumnMsgId),mmsViewStrokeColor, Common.checkDayString(date, 0, context),cursor.getInt(mColumnsMap.mColumnMmsMessageBox),holder);
                    }

                } else {
                    // The not-downloaded panel replaces both the SMS and MMS areas; the visibility
                    // is also set through findViewById on the row view.
                    holder.mmsView.setTag("" + context.getString(R.string.compose_adapter_txt_not_downloaded));
                    holder.mmsNotDownloadView.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.mmsNotDonwloadedView).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.mmsView).setVisibility(View.GONE);
                    view.findViewById(R.id.smsView).setVisibility(View.GONE);

                    // Expiry is stored in seconds and scaled to milliseconds; the Long goes into
                    // the time tag, so a tap parses it from there.
                    Long expiryDate = cursor.getLong(mColumnsMap.mColumnMmsExpiry)*1000;
                    Long currentDate = System.currentTimeMillis();
                    holder.tSMSTime.setTag(expiryDate);
                    holder.tSectionDate.setTag(""+ mmsViewStrokeColor);
                    // Past the expiry time the message can no longer be fetched, so the retry
                    // control is hidden and only size and expiry are shown.
                    if (currentDate > expiryDate) {
                        String format = "MMM d, yy";
                        String timeFormat = "h:mm a";
                        String expiry = "Size "+ Common.humanReadableByteCount(cursor.getInt(mColumnsMap.mColumnMmsSize),false) + ", Expired on "+ (new SimpleDateFormat(format)).format(new Date(expiryDate))+" at "+ (new SimpleDateFormat(timeFormat)).format(new Date(expiryDate));
                        holder.tExpiryDate.setText(expiry);
                        holder.tExpiryDate.setTextColor(mmsViewStrokeColor);
                        // The body tag holds the string resource id, so a later toString gives the
                        // id's digits rather than the text.
                        holder.tNotDownloaded.setText(R.string.compose_adapter_txt_mms_cannot_downloaded);
                        holder.tSmsText.setTag(Integer.valueOf(R.string.compose_adapter_txt_mms_cannot_downloaded));
                        holder.tNotDownloaded.setTextColor(mmsTextColor);
                        holder.tRetryDownload.setVisibility(View.GONE);
                    } else {
                        // Not yet expired: show size and expiry, and offer the retry control.
                        String format = "MMM d, yy";
                        String timeFormat ="h:mm a";
                        String expiry = context.getString(R.string.compose_adapter_txt_size)+ Common.humanReadableByteCount(cursor.getInt(mColumnsMap.mColumnMmsSize),false) + context.getString(R.string.compose_adapter_txt_expires)+ (new SimpleDateFormat(format)).format(new Date(expiryDate))+" at "+ (new SimpleDateFormat(timeFormat)).format(new Date(expiryDate));
                        holder.tExpiryDate.setText(expiry);
                        holder.tNotDownloaded.setText(R.string.compose_adapter_txt_new_mms_download);
                        holder.tSmsText.setTag(Integer.valueOf(R.string.compose_adapter_txt_new_mms_download));
                        holder.tExpiryDate.setTextColor(mmsViewStrokeColor);
                        holder.tRetryDownload.setTextColor(mmsTextColor);
                        holder.tNotDownloaded.setTextColor(mmsTextColor);
                        holder.tRetryDownload.setVisibility(View.VISIBLE);
                        // Retry asks TransactionService to fetch this MMS by its content URI with
                        // a type extra of 1. It then records state 136 for the same URI with
                        // DownloadManager.
                        holder.tRetryDownload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(mContext,TransactionService.class);
                                intent.putExtra("uri", ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, _id).toString());
                                intent.putExtra("type",1);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startService(intent);
                                DownloadManager.getInstance().markState(ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, _id), 136);
                            }
                        });
                    }
				}
            }
        } catch (Exception e){

        }


        // Position kept as text so the click handler can hand it to the list in selection mode.
        holder.mainLayout.setTag(""+cursor.getPosition());
        // A new listener is attached on every bind and replaces the one from the row's previous
        // use.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In selection mode, unless the activity's selectionFlag is set, a tap is
                // forwarded to the list as an item click so the activity toggles the row.
                if(!ComposeThreadsActivity.selectionFlag && ComposeThreadsActivity.selectionMode) {
                    String s = holder.mainLayout.getTag().toString();
                    ComposeThreadsActivity.listView.performItemClick(v, Integer.parseInt(s), 0);
                }
                else{
                    // Otherwise a tap redraws the body with the full timestamp (pattern "d MMM yy
                    // , h:mm:ss aa") as filler and puts the same timestamp in the time view for
                    // the row's kind, chosen by the mmsView tag. Tag values other than the three
                    // compared here do nothing.
                    if(holder.mmsView.getTag() != null) {
                        if (holder.mmsView.getTag().toString().equalsIgnoreCase("sms")) {
                            String body = holder.tSmsText.getTag().toString();
                            String timeTag = holder.tSMSTime.getTag().toString();
                            // The tag holds milliseconds as text; anything that is not a number
                            // makes parseLong throw.
                            Long Timing = Long.parseLong(timeTag);
                            String dateString = new SimpleDateFormat("d MMM yy , h:mm:ss aa").format(new Date(Timing));
                            String col = holder.tSectionDate.getTag().toString();
                            int color = Integer.parseInt(col);
                            // viewType here is the static field as it stands when the tap happens.
                            if(viewType == OUTGOING_ITEM_TYPE_SMS)
                                colorSearchedString(holder.tSmsText, body, dateString, true, color);
                            else
                                colorSearchedString(holder.tSmsText, body, dateString, false, color);
                            holder.tSMSTime.setText(dateString);
                        } else if (holder.mmsView.getTag().toString().equalsIgnoreCase("mms")) {
                            String body = holder.tSmsText.getTag().toString();
                            String timeTag = holder.tSMSTime.getTag().toString();
                            Long Timing = Long.parseLong(timeTag);
                            String dateString = new SimpleDateFormat("d MMM yy , h:mm:ss aa").format(new Date(Timing));
                            String col = holder.tSectionDate.getTag().toString();
                            int color = Integer.parseInt(col);
                            if(viewType == OUTGOING_ITEM_TYPE_SMS)
                                colorSearchedString(holder.tSmsText, body, dateString, true, color);
                            else
                                colorSearchedString(holder.tSmsText, body, dateString, false, color);
                            holder.txtDateTime.setText(dateString);
                        } else if (holder.mmsView.getTag().toString().equalsIgnoreCase("notdownloaded")) {
                            String body = holder.tSmsText.getTag().toString();
                            String timeTag = holder.tSMSTime.getTag().toString();
                            Long Timing = Long.parseLong(timeTag);
                            String dateString = new SimpleDateFormat("d MMM yy , h:mm:ss aa").format(new Date(Timing));
                            String col = holder.tSectionDate.getTag().toString();
                            int color = Integer.parseInt(col);
                            if(viewType == OUTGOING_ITEM_TYPE_SMS)
                                colorSearchedString(holder.tSmsText, body, dateString, true, color);
                            else
                                colorSearchedString(holder.tSmsText, body, dateString, false, color);
                            holder.tExpiryDate.setText(dateString);
                        }
                    }

                }

            }
        });
        // Long press is handed to the list's own long click; returning false leaves the event
        // unconsumed.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Calls performLongClick on the list view itself rather than on this row.
                ComposeThreadsActivity.listView.performLongClick();
                return false;
            }
        });



    }

    /**
     * Builds the bubble text: the body with search matches highlighted, followed by timeText drawn
     * in the bubble color. Callers pass true for messageReceived on outgoing rows, which gives
     * green matches; false gives yellow. timeInvisibleColor should equal the bubble fill so the
     * appended text cannot be seen.
     */
    public void colorSearchedString(TextView tv, String fullString,String timeText, boolean messageReceived, int timeInvisibleColor){
        // Highlighting applies only while message search is on and the query is non-empty;
        // otherwise the plain branch below runs.
        if(ComposeThreadsActivity.searchedString != null && ComposeThreadsActivity.flagSearchMessages && !ComposeThreadsActivity.searchedString.equalsIgnoreCase("")) {
            String text = fullString;
            SpannableStringBuilder sb = new SpannableStringBuilder(text);

            // the search text is matched literally, not as a regular expression
            Pattern p = Pattern.compile(Pattern.quote(ComposeThreadsActivity.searchedString), Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(text);
            // Every case-insensitive match gets a color and bold. Example: query "hi" in "Hi hi"
            // marks characters 0 to 2 and 3 to 5.
            while (m.find()) {
                if (messageReceived)
                    sb.setSpan(new ForegroundColorSpan(Color.rgb(72, 158, 74)), m.start(), m.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                else
                    sb.setSpan(new ForegroundColorSpan(Color.rgb(255, 227, 76)), m.start(), m.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // Bold uses exclusive bounds so text typed at a match edge would not inherit it;
                // the color span uses inclusive bounds.
                sb.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            sb.append(timeText);
            // The time is appended to the body in the bubble's own background color. It reserves
            // room on the last line under the visible time view without being seen. The span
            // starts at the first character of timeText.
            sb.setSpan(new ForegroundColorSpan(timeInvisibleColor), sb.length() - timeText.length(), sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tv.setText(sb);
        }
        else{

            // Plain branch: no search highlighting, only the hidden separator and time.
            SpannableStringBuilder sb = new SpannableStringBuilder(fullString);
            // Without a search, a "|" separator goes before the time and is hidden along with it,
            // so the span starts one character earlier. Example: body "Hi" and timeText "  9:05" give
            // "Hi|  9:05", with the span running from 2 to 9.
            sb.append("|"+timeText);
            sb.setSpan(new ForegroundColorSpan(timeInvisibleColor), sb.length() - timeText.length() - 1, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tv.setText(sb);
        }
    }

	/**
	 * Inflates the sent or received row layout by the row's collapsed side and caches every child
	 * view in a new holder. Both layouts must contain all the ids looked up here, because the
	 * holder fields are filled the same way for either side.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Also stores the side in the static viewType, which bindView recomputes anyway.
		viewType = getItemViewType(cursor);
        View convertView;

        if(viewType == OUTGOING_ITEM_TYPE_SMS) {
            convertView = mFactory.inflate(R.layout.row_list_messages_sent,
                    parent, false);
            ComoseThreadListHolder holder = new ComoseThreadListHolder();
            holder.mainLayout = (RelativeLayout)convertView.findViewById(R.id.mainRelativeLayout);
            holder.tSmsText = (EmojiconTextView) convertView.findViewById(R.id.tSmsLog);
            holder.tSMSTime = (TextView) convertView.findViewById(R.id.tSmsTime);
            holder.tSectionDate = (TextView) convertView.findViewById(R.id.tDate);
            holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.parentLayout);
            holder.sideImg = (ImageView) convertView.findViewById(R.id.sideImage);
            holder.smsView = (LinearLayout) convertView.findViewById(R.id.smsView);
            holder.mmsView = (LinearLayout) convertView.findViewById(R.id.mmsView);
            holder.mmsNotDownloadView = (LinearLayout) convertView.findViewById(R.id.mmsNotDonwloadedView);
            // The grid is set to expand so it shows all image parts inside the list row.
            holder.gridView = (ExpandableHeightGridView) convertView.findViewById(R.id.staggeredGridView1);
            holder.gridView.setExpanded(true);
            holder.mmsTextxml=(EmojiconTextView) convertView.findViewById(R.id.mmsTextxml);
            holder.iSchedulerIcon = (ImageView) convertView.findViewById(R.id.iSchedulerIcon);
            holder.iFailedSms = (ImageView) convertView.findViewById(R.id.iFailedSms);
            holder.imgFailed= (ImageView)convertView.findViewById(R.id.imageView1);
            holder.txtDateTime= (TextView) convertView.findViewById(R.id.textView1);
            // The position is set when the view is created and again on every bind. The media
            // click handlers use it to fetch the row's cursor from the list.
            holder.position = cursor.getPosition();
            holder.AudioDesignLayout=(LinearLayout) convertView.findViewById(R.id.mmsAudioLayout);
            holder.VideoDesignLayout=(LinearLayout) convertView.findViewById(R.id.mmsVideoLayout);
            holder.tNotDownloaded = (TextView) convertView.findViewById(R.id.tNotDownloaded);
            holder.tExpiryDate = (TextView) convertView.findViewById(R.id.tMmsExpiryDate);
            holder.tRetryDownload = (TextView) convertView.findViewById(R.id.tRetryDownload);

            convertView.setTag(holder);
            }
        else {
            // Received rows get the receive layout; the holder fields are the same as for sent
            // rows.
            convertView = mFactory.inflate(R.layout.row_list_messages_receive,
                    parent, false);
            ComoseThreadListHolder holder = new ComoseThreadListHolder();
            holder.mainLayout = (RelativeLayout)convertView.findViewById(R.id.mainRelativeLayout);
            holder.tSmsText = (EmojiconTextView) convertView.findViewById(R.id.tSmsLog);
            holder.tSMSTime = (TextView) convertView.findViewById(R.id.tSmsTime);
            holder.tSectionDate = (TextView) convertView.findViewById(R.id.tDate);
            holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.parentLayout);
            holder.sideImg = (ImageView) convertView.findViewById(R.id.sideImage);
            holder.smsView = (LinearLayout) convertView.findViewById(R.id.smsView);
            holder.mmsView = (LinearLayout) convertView.findViewById(R.id.mmsView);
            holder.mmsNotDownloadView = (LinearLayout) convertView.findViewById(R.id.mmsNotDonwloadedView);
            holder.gridView = (ExpandableHeightGridView) convertView.findViewById(R.id.staggeredGridView1);
            holder.gridView.setExpanded(true);
            holder.mmsTextxml=(EmojiconTextView) convertView.findViewById(R.id.mmsTextxml);
            holder.iSchedulerIcon = (ImageView) convertView.findViewById(R.id.iSchedulerIcon);
            holder.iFailedSms = (ImageView) convertView.findViewById(R.id.iFailedSms);
            holder.imgFailed= (ImageView)convertView.findViewById(R.id.imageView1);
            holder.txtDateTime= (TextView) convertView.findViewById(R.id.textView1);
            holder.position = cursor.getPosition();
            holder.AudioDesignLayout=(LinearLayout) convertView.findViewById(R.id.mmsAudioLayout);
            holder.VideoDesignLayout=(LinearLayout) convertView.findViewById(R.id.mmsVideoLayout);
            holder.tNotDownloaded = (TextView) convertView.findViewById(R.id.tNotDownloaded);
            holder.tExpiryDate = (TextView) convertView.findViewById(R.id.tMmsExpiryDate);
            holder.tRetryDownload = (TextView) convertView.findViewById(R.id.tRetryDownload);

            convertView.setTag(holder);
        }
		// The view type given by getItemViewType must match the layout chosen here, or the list
		// could hand a sent layout to a received row.
		return convertView;
	}

    int imageHieght;
    int VideoHeight;
    // 130 is the notification indication type of an MMS that was not downloaded yet
    public boolean isDownloaded(int mMessageType) {
		return mMessageType != 130;
	}

	/**
	 * Nothing is cleared when a row is recycled; bindView resets the views it uses on the next
	 * bind.
	 */
	@Override
	public void onMovedToScrapHeap(View view) {
	}


	/**
	 * Converts dp to whole pixels using the system display density, truncating. Example: 150 dp at
	 * density 2.0 gives 300; at 1.5 gives 225. The context's own resources are fetched but not
	 * used.
	 */
	public static int dpToPx(int dp, Context context) {
		context.getResources();
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dp * density);

	}

    /**
     * Adds one video tile to the row: the given frame as thumbnail and a play button. In selection
     * mode a tap toggles the row's selection; otherwise it opens ViedoPlayerActivity with the part
     * URI under "path". The tile is appended, so getMMSText clears the container before adding
     * parts.
     */
    public void addVideoView(Bitmap bitmap,final Context mContext,int strokeColor, int strokeWidth,final String uri,final ComoseThreadListHolder holder){
        View view;

        // Inflated without a parent, so the layout's root parameters are not applied until
        // addView.
        view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mms_design_video_pasting, null);
        ImageView frame = (ImageView) view.findViewById(R.id.mmsVideoBackxml);
        ImageView playBtn = (ImageView) view.findViewById(R.id.mmsVideoPlayxml);
        frame.setImageBitmap(bitmap);
        playBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("stagered  click", "OK");

            // The selection toggle builds an InboxVo from the row's cursor, found by the holder
            // position stored at bind time.
            if (ComposeThreadsActivity.selectionMode) {
                InboxVo item = new InboxVo();

                // getItemAtPosition moves the list's cursor to that row and returns it.
                Cursor cursor = (Cursor)ComposeThreadsActivity.listView.getItemAtPosition(holder.position);
                String type = cursor.getString(COLUMN_MSG_TYPE);
                if (!"sms".equals(type)) {
                    item.setSMSflag(false);
                    // Column 1 holds the message id.
                    item.setSms_id(cursor.getString(1));
                    item.setMessageContent(cursor.getString(cursor.getColumnIndex("body")));
                    // MMS dates are in seconds and are scaled to milliseconds to match SMS rows.
                    item.setInboxTime(String.valueOf(cursor.getLong(cursor.getColumnIndex("date")) * 1000));
                    item.setThread_id(ComposeThreadsActivity.thread_id);
                    item.setCursor(cursor);
                }else {
                    item.setSMSflag(true);
                    item.setCursor(cursor);
                    item.setSms_id(cursor.getString(1));
                    item.setMessageContent(cursor.getString(cursor.getColumnIndex("body")));
                    item.setInboxTime(cursor.getString(cursor.getColumnIndex("date")));
                    item.setThread_id(ComposeThreadsActivity.thread_id);

                    // The scheduler id column is optional in cursors read by name; -1 means it is
                    // absent.
                    int index = cursor.getColumnIndex("scheduler_id");
                    if(index != -1){
                        item.setSchedulerId(cursor.getString(index));
                    }
                }

                // Toggle: an id already in the list is removed by its index, otherwise the item is
                // added; either way the adapter is refreshed and the title count updated.
                if (ComposeThreadsActivity.selectedSMSidsList.contains(item.getSms_id())) {
                    ComposeThreadsActivity.removeSelectedItem(ComposeThreadsActivity.selectedSMSidsList.indexOf(item.getSms_id()));
                    ComposeThreadsActivity.customAdapter.notifyDataSetChanged();
                    ComposeThreadsActivity.setTitleQuantity();


                } else {
                    ComposeThreadsActivity.addSelectedItemOnClickListener(item);
                    ComposeThreadsActivity.customAdapter.notifyDataSetChanged();
                    ComposeThreadsActivity.setTitleQuantity();


                }
            } else {
                // Outside selection mode, opens the player in a new task because mContext may not
                // be an activity.
                Intent playAudioIntent = new Intent(mContext, ViedoPlayerActivity.class);
                playAudioIntent.putExtra("path",uri);
                playAudioIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(playAudioIntent);
            }
        }
    });
        // Long press only logs and returns false, so the event continues to other handlers.
        playBtn.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Log.i("stagered long click", "OK");
            return false;
        }
    });


        // Shows the container with a stroked background whose width and color come from the
        // caller.
        holder.VideoDesignLayout.addView(view);
    holder.VideoDesignLayout.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            holder.VideoDesignLayout.setBackground(mContext.getResources().getDrawable(R.drawable.mms_views_stroke));
        else
            holder.VideoDesignLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mms_views_stroke));

        // The stroke is set on the drawable just applied, which must be a shape drawable for the
        // cast to work.
        GradientDrawable drawable = (GradientDrawable) holder.VideoDesignLayout.getBackground();
        drawable.setStroke(strokeWidth, strokeColor);
    }

    /**
     * Returns a new bitmap that frames bmp with borderSize pixels of borderColor on every side.
     * Example: a 100x80 bitmap with border 4 becomes 108x88, with the original drawn at (4,4). The
     * input bitmap is not changed.
     */
    private Bitmap addWhiteBorder(Bitmap bmp, int borderSize,int borderColor) {
        Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
        Canvas canvas = new Canvas(bmpWithBorder);
        canvas.drawColor(borderColor);
        canvas.drawBitmap(bmp, borderSize, borderSize, null);
        return bmpWithBorder;
    }
    /**
     * Sets the MMS row's footer from its msg_box: boxes 0 to 3 and unknown values show the date in
     * strokeColor, outbox (4) and failed (5) show the failed image instead of the time, and box 6
     * shows the literal "Sending".
     */
    private void addDateFailedView(Context mContext,String _id,int strokeColor,String date,int boxId,ComoseThreadListHolder holder){

            switch (boxId) {
                case ComposeThreadsListAdapter.MESSAGE_BOX_ALL:
                    holder.txtDateTime.setText(date);
                    holder.txtDateTime.setContentDescription("time");
                    holder.txtDateTime.setTextColor(strokeColor);
                    holder.txtDateTime.setVisibility(View.VISIBLE);
                    holder.imgFailed.setVisibility(View.GONE);
                    break;
                case ComposeThreadsListAdapter.MESSAGE_BOX_INBOX:
                    holder.txtDateTime.setText(date);
                    holder.txtDateTime.setContentDescription("time");
                    holder.txtDateTime.setTextColor(strokeColor);
                    holder.txtDateTime.setVisibility(View.VISIBLE);
                    holder.imgFailed.setVisibility(View.GONE);
                    break;
                case ComposeThreadsListAdapter.MESSAGE_BOX_SENT:
                    holder.txtDateTime.setText(date);
                    holder.txtDateTime.setContentDescription("time");
                    holder.txtDateTime.setTextColor(strokeColor);
                    holder.txtDateTime.setVisibility(View.VISIBLE);
                    holder.imgFailed.setVisibility(View.GONE);
                    break;
                case ComposeThreadsListAdapter.MESSAGE_BOX_DRAFTS:
                    holder.txtDateTime.setText(date);
                    holder.txtDateTime.setContentDescription("time");
                    holder.txtDateTime.setTextColor(strokeColor);
                    holder.txtDateTime.setVisibility(View.VISIBLE);
                    holder.imgFailed.setVisibility(View.GONE);
                    break;
                // Outbox and failed both swap the time for the failed image.
                case ComposeThreadsListAdapter.MESSAGE_BOX_OUTBOX:
                    holder.imgFailed.setVisibility(View.VISIBLE);
                    holder.txtDateTime.setVisibility(View.GONE);
                    break;
                case ComposeThreadsListAdapter.MESSAGE_BOX_FAILED:
                    holder.imgFailed.setVisibility(View.VISIBLE);
                    holder.txtDateTime.setVisibility(View.GONE);
                    break;
                // Box 6 uses a fixed English label rather than a string resource.
                case 6:
                    holder.txtDateTime.setText("Sending");
                    holder.txtDateTime.setVisibility(View.VISIBLE);
                    holder.txtDateTime.setContentDescription("time");
                    holder.txtDateTime.setTextColor(strokeColor);
                    holder.imgFailed.setVisibility(View.GONE);
                    break;
                default:
                    holder.txtDateTime.setText(date);
                    holder.txtDateTime.setContentDescription("time");
                    holder.txtDateTime.setTextColor(strokeColor);
                    holder.txtDateTime.setVisibility(View.VISIBLE);
                    holder.imgFailed.setVisibility(View.GONE);
                    break;
            }

    }
    /**
     * Shows the failed image; nothing else changes.
     */
    private void addFailedImageView(Context mContext, ComoseThreadListHolder holder){

                holder.imgFailed.setVisibility(View.VISIBLE);

    }
    /**
     * Shows text in the MMS text view in textColor; the stroke arguments are not used.
     */
    private void addMMSTextView(Context mContext,String text,int textColor,int strokeColor,int strokeWidth,ComoseThreadListHolder holder){



        holder.mmsTextxml.setText(text);
        holder.mmsTextxml.setVisibility(View.VISIBLE);
        holder.mmsTextxml.setTextColor(textColor);

    }
    /**
     * Shows time in the MMS footer in textColor and labels it "time" for accessibility.
     */
    private void addTimeView(Context mContext,String time,int textColor,ComoseThreadListHolder holder){

        holder.txtDateTime.setText(time);
        holder.txtDateTime.setVisibility(View.VISIBLE);
        holder.txtDateTime.setContentDescription("time");
        holder.txtDateTime.setTextColor(textColor);
    }
    /**
     * Shared image loader singleton, set in initImageLoader.
     */
    public static ImageLoader imageLoader;
    /**
     * The duration comes from the part's metadata; a part without it shows "00:00". The button
     * shows minutes and leftover seconds, e.g. 125000 ms gives "02:05"; 100 minutes or more print
     * with three digits.
     */
    private void addAudioView(final Context mContext,int textColor, final Uri partURI,final int strokeColor,final int strokeWidth, final ComoseThreadListHolder holder){
        // The shared retriever is pointed at this part; reading metadata opens the part through
        // the content resolver.
        retriever.setDataSource(mContext, partURI);
        // Duration is returned as text in milliseconds, or null when absent.
        String time =  retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long timeInMillisec = time == null ? 0 : Long.parseLong( time );


            View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mms_design_audio_pasting, null);
            Button AudioButton = (Button) view.findViewById(R.id.mmsAudiopastingbtn);
        // Minutes, then the seconds left after whole minutes, each padded to two digits.
        AudioButton.setText(String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(timeInMillisec),
                        TimeUnit.MILLISECONDS.toSeconds(timeInMillisec) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillisec))
                )
        );
        // Same selection toggle as the video tile; outside selection mode it opens
        // AudioPlayerActivity with the part URI under "path".
        AudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("stagered  click", "OK");
                if (ComposeThreadsActivity.selectionMode) {
                    InboxVo item = new InboxVo();

                    Cursor cursor = (Cursor)ComposeThreadsActivity.listView.getItemAtPosition(holder.position);
                    String type = cursor.getString(COLUMN_MSG_TYPE);
                    if (!"sms".equals(type)) {
                        item.setSMSflag(false);
                        item.setSms_id(cursor.getString(1));
                        item.setMessageContent(cursor.getString(cursor.getColumnIndex("body")));
                        item.setInboxTime(String.valueOf(cursor.getLong(cursor.getColumnIndex("date")) * 1000));
                        item.setThread_id(ComposeThreadsActivity.thread_id);
                        item.setCursor(cursor);
                    }else {
                        item.setSMSflag(true);
                        item.setCursor(cursor);
                        item.setSms_id(cursor.getString(1));
                        item.setMessageContent(cursor.getString(cursor.getColumnIndex("body")));
                        item.setInboxTime(cursor.getString(cursor.getColumnIndex("date")));
                        item.setThread_id(ComposeThreadsActivity.thread_id);

                        int index = cursor.getColumnIndex("scheduler_id");
                        if(index != -1){
                            item.setSchedulerId(cursor.getString(index));
                        }
                    }

                    if (ComposeThreadsActivity.selectedSMSidsList.contains(item.getSms_id())) {
                        ComposeThreadsActivity.removeSelectedItem(ComposeThreadsActivity.selectedSMSidsList.indexOf(item.getSms_id()));
                        ComposeThreadsActivity.customAdapter.notifyDataSetChanged();
                        ComposeThreadsActivity.setTitleQuantity();


                    } else {
                        ComposeThreadsActivity.addSelectedItemOnClickListener(item);
                        ComposeThreadsActivity.customAdapter.notifyDataSetChanged();
                        ComposeThreadsActivity.setTitleQuantity();


                    }
                } else {
                    Intent playAudioIntent = new Intent(mContext, AudioPlayerActivity.class);
                    playAudioIntent.putExtra("path",partURI.toString());
                    playAudioIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(playAudioIntent);
                }
            }
        });
        AudioButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.i("stagered long click", "OK");
                return false;
            }
        });

            // Appended to the audio container, so several audio parts stack in order.
            holder.AudioDesignLayout.addView(view);
            holder.AudioDesignLayout.setVisibility(View.VISIBLE);


    }
    /**
     * Reads every part of MMS _id and lays it out in the row: text into the MMS text view, audio
     * and video as tiles, images into urls for the grid. Containers are cleared first because
     * recycled rows would otherwise keep earlier parts.
     */
    public void getMMSText(Context mContext,String _id,int textColor,int strokeColor,int strokeWidth,ComoseThreadListHolder holder) {
        holder.AudioDesignLayout.removeAllViews();
        holder.VideoDesignLayout.removeAllViews();
        holder.mmsTextxml.setVisibility(View.GONE);
        // The body tag starts empty and takes the text of the last text part found, which the tap
        // handler reads.
        holder.tSmsText.setTag("");
        String[] values = null;
        // A null projection returns all columns; the code then reads values[0] as the part id,
        // values[3] as the MIME type and values[13] as the text.
        Cursor curPart = mContext.getContentResolver().query(Uri.parse("content://mms/" + _id + "/part"), null, null, null, null);
        while (curPart.moveToNext()) {
            String[] columns = curPart.getColumnNames();
            // One array is reused for every part row, sized by the first row's column count.
            if (values == null) {
                values = new String[columns.length];
            }
            for (int i = 0; i < curPart.getColumnCount(); i++) {
                values[i] = curPart.getString(i);
            }
            // Parts are matched by MIME prefix; other types are ignored.
            if (values[3].startsWith("text/")) {
                holder.mmsTextxml.setText(values[13]);
                holder.mmsTextxml.setVisibility(View.VISIBLE);
                holder.mmsTextxml.setTextColor(textColor);
                holder.tSmsText.setTag(values[13]);

            } else if (values[3].startsWith("audio/")) {
                Uri partURI = Uri.parse("content://mms/part/" + values[0]);
                addAudioView(mContext, textColor, partURI, strokeColor, strokeWidth, holder);

            } else if (values[3].startsWith("video/")) {
                Uri partURI = Uri.parse("content://mms/part/" + values[0]);
                // The frame is taken at 1000 microseconds, i.e. one millisecond in.
                retriever.setDataSource(mContext, partURI);
                addVideoView(retriever.getFrameAtTime(1000), mContext, strokeColor, strokeWidth,partURI.toString(),holder);

            } else if (values[3].startsWith("image/")) {
                // Images are only collected here; the grid is filled once after the loop.
                Uri partURI = Uri.parse("content://mms/part/" + values[0]);
                urls.add(partURI.toString());
            }
        }
        // Closed only after the loop finishes; an exception inside the loop leaves it open.
        curPart.close();

        // Called even when no image part was found, so the grid is shown with an empty list.
        SettingStageredAdapter(holder, _id);
    }
    /**
     * Like getMMSText, but skips text parts, sends other parts through the GetMms helpers, which
     * catch their own failures, and does not clear the containers first.
     */
    public void getMMS(Context mContext,String _id,int strokeColor,int strokeWidth,int mmsTextColor,ComoseThreadListHolder holder) {
        String[] values = null;
        Cursor curPart = mContext.getContentResolver().query(Uri.parse("content://mms/" + _id + "/part"), null, null, null, null);

        while (curPart.moveToNext()) {
            String[] columns = curPart.getColumnNames();
            if (values == null) {
                values = new String[columns.length];
            }
            for (int i = 0; i < curPart.getColumnCount(); i++) {
                values[i] = curPart.getString(i);
            }
            // Text parts are left out here; non-text parts are routed by MIME prefix.
            if(!values[3].startsWith("text/")) {

            if (values[3].startsWith("audio/")) {
                    GetMmsAudio(mContext, values[0],mmsTextColor, strokeColor, strokeWidth, holder);

            } else if (values[3].startsWith("video/")) {

                    GetMmsVideo(mContext, values[0], values[12],strokeColor, strokeWidth, holder);

            } else if (values[3].startsWith("image/")) {

                    GetMmsImage(mContext, values[0], values[12],strokeColor, strokeWidth, holder);

            }
            }
        }
        // The grid is set up once after all parts are read.
        curPart.close();
       SettingStageredAdapter(holder, _id);
    }
    /**
     * Makes a new StaggeredAdapter over urls with the current side and row position, shows the
     * grid and sets it. The item click listener does nothing, and the id argument is not read.
     */
    void SettingStageredAdapter(final ComoseThreadListHolder holder,String id){

        // The grid adapter receives the urls list itself; since bindView makes a new list per row,
        // each grid keeps its own list.
        adapter = new StaggeredAdapter(mContext,urls,viewType,holder.position);
        holder.gridView.setVisibility(View.VISIBLE);
        holder.gridView.setAdapter(adapter);

        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

    }

    /**
     * Adds the image part's URI to urls for the grid; the other arguments are not read.
     */
    private void GetMmsImage(final Context mContext,final String _id,final String _data,int strokeColor,int strokeWidth,final ComoseThreadListHolder holder){
        Uri partURI = Uri.parse("content://mms/part/" + _id);
        urls.add(partURI.toString());
    }
    /**
     * Adds an audio tile, printing the stack trace if the part cannot be read so the remaining
     * parts are still handled.
     */
    private void GetMmsAudio(final Context mContext,final String _id,int textColor,int strokeColor,int strokeWidth,final ComoseThreadListHolder holder){
        final Uri partURI = Uri.parse("content://mms/part/" + _id);
        try {
            addAudioView(mContext, textColor, partURI, strokeColor, strokeWidth, holder);

        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Shows _data as MMS text in textColor; failures print a stack trace.
     */
    private void GetMmsText(final Context mContext,final String _id,final String _data,int textColor,int strokeColor,int strokeWidth,final ComoseThreadListHolder holder){
        try {


                    holder.mmsTextxml.setText(_data);
                    holder.mmsTextxml.setVisibility(View.VISIBLE);
                    holder.mmsTextxml.setTextColor(textColor);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Adds a video tile using the frame at one millisecond; on failure the stack trace is printed
     * and no tile is added.
     */
    private void GetMmsVideo(final Context mContext,final String _id,final String _data, int strokeColor, int strokeWidth,final ComoseThreadListHolder holder){

        final Uri partURI = Uri.parse("content://mms/part/" + _id);
        try {
            retriever.setDataSource(mContext, partURI);
            addVideoView(retriever.getFrameAtTime(1000), mContext, strokeColor, strokeWidth, partURI.toString(),holder);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Fixed column indices into the cursor, matching PROJECTION. Fields not assigned in the
	 * constructor, such as mColumnMmsDate and mColumnSmsRead, keep Java's default 0, which is the
	 * transport column; the code reads dates through mColumnSmsDate for both transports.
	 */
	public static class ColumnsMap {
		public int mColumnMsgType;
		public int mColumnMsgId;
		public int mColumnSmsAddress;
		public int mColumnSmsBody;
		public int mColumnSmsDate;
		public int mColumnSmsDateSent;
		public int mColumnSmsRead;
		public int mColumnSmsType;
		public  int mColumnSmsStatus;
		public int mColumnSmsLocked;
		public int mColumnMmsSubject;
		public int mColumnMmsSubjectCharset;
		public int mColumnMmsDate;
		public int mColumnMmsDateSent;
		public int mColumnMmsRead;
		public int mColumnMmsMessageType;
		public int mColumnMmsMessageBox;
		public int mColumnMmsDeliveryReport;
		public int mColumnMmsReadReport;
		public int mColumnMmsErrorType;
		public int mColumnMmsLocked;
		public int mColumnSmsErrorCode;
		public int mColumnMmsStatus;
		public int mColumnMmsTextOnly;
        public int mColumnMmsExpiry;
        public int mColumnMmsSize;
        public int mColumnSmsSchedulerId;

		/**
		 * Each index must stay equal to its position in PROJECTION.
		 */
		public ColumnsMap() {
			mColumnMsgType = 0;
			mColumnMsgId = 1;
			mColumnSmsAddress = 3;
			mColumnSmsBody = 4;
			mColumnSmsDate = 5;
			mColumnSmsDateSent = 6;
			mColumnSmsType = 8;
			mColumnSmsStatus = 9;
			mColumnSmsLocked = 10;
			mColumnSmsErrorCode = 11;
			mColumnMmsSubject = 12;
			mColumnMmsSubjectCharset = 13;
			mColumnMmsMessageType = 17;
			mColumnMmsMessageBox = 18;
			mColumnMmsDeliveryReport = 19;
			mColumnMmsReadReport = 20;
			mColumnMmsErrorType = 21;
			mColumnMmsLocked=22;
			mColumnMmsStatus=23;
			mColumnMmsTextOnly=24;
            mColumnMmsExpiry=25;
            mColumnMmsSize=26;
            mColumnSmsSchedulerId=27;
		}
	}

	/**
	 * Replaces the base behavior with a notification to the listener. Nothing happens until
	 * bindView has stored a cursor, or after that cursor is closed.
	 */
	@Override
	protected void onContentChanged() {
		if (mCursor != null && !mCursor.isClosed()) {
			if (mOnContentChangedListener != null) {
				mOnContentChangedListener.onContentChanged(this);
			}
		}
	}

	/**
	 * Only defers to the base class.
	 */
	@Override
	public int getCount() {
		return super.getCount();
	}

	/**
	 * Callback for content changes; receives this adapter.
	 */
	public interface OnContentChangedListener {
		void onContentChanged(ComposeThreadsListAdapter adapter);
	}

	/**
	 * Passing null turns the notification off.
	 */
	public void setOnContentChangedListener(OnContentChangedListener l) {
		mOnContentChangedListener = l;
	}

	/**
	 * Child views of one row, filled once in newView and stored as the row view's tag; bindView
	 * and the MMS helpers reach the views only through it.
	 */
	static private class ComoseThreadListHolder {
		public RelativeLayout mainLayout;
		public EmojiconTextView tSmsText;
		public TextView tSMSTime;
		public TextView tSectionDate;
		public RelativeLayout parentLayout;
		public LinearLayout AudioDesignLayout;
		public LinearLayout VideoDesignLayout;
		public ImageView sideImg;
		public LinearLayout smsView;
		public LinearLayout mmsView;
		public LinearLayout mmsNotDownloadView;
        public ExpandableHeightGridView gridView;
		public EmojiconTextView mmsTextxml;
        public TextView tNotDownloaded;
        public TextView tExpiryDate;
        public TextView tRetryDownload;
		public ImageView iSchedulerIcon;
		public ImageView iFailedSms;
		public ImageView imgFailed;
		public TextView txtDateTime;
		/**
		 * Cursor position of the row this view last showed; set in newView and on every bind, and
		 * read by the media click handlers.
		 */
		public int position;
	}

}
