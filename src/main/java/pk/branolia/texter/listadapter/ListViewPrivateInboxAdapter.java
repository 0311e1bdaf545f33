/*
 * Shows the private inbox as a list with one recycled row per conversation, and filters that list
 * by a search term. getView binds each InboxVo to the views cached in a RecordHolder: bold text
 * for unread rows, highlighted search matches, a secondary-pinbox icon, and an avatar built by
 * getImage. Tapping an avatar toggles its id in the static selectedSMSIdsList while
 * PrivateTab.selectionMode is on; otherwise it opens the contact or offers to add it. ValueFilter
 * runs a database search and swaps the returned rows into messageListArray. It also sets the
 * static searchedString and flagSearchIsInProgress that colorSearchedString reads on the next
 * bind.
 */
package pk.branolia.texter.listadapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import pk.branolia.texter.library.AlertDialogForAddContact;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.RoundedImageView;
import pk.branolia.texter.model.LogModel;
import pk.branolia.texter.model.PinboxSettingModel;
import pk.branolia.texter.tabs.PrivateTab;
import pk.branolia.texter.vo.InboxVo;

public class ListViewPrivateInboxAdapter extends ArrayAdapter<InboxVo>
{
	/**
	 * The list the adapter actually shows; getCount and getItem read it, and setArrayList or a
	 * filter result replaces it.
	 */
	public ArrayList<InboxVo> messageListArray;
	public ArrayList<InboxVo> mStringFilterList;
	
	ValueFilter valueFilter;
	
	private LayoutInflater inflater;
	private static Context ctx;
	ApplicationState state;
	/**
	 * Static, so every adapter shares it and PrivateTab can read it; each new adapter replaces it
	 * with an empty list. It holds InboxVo number ids, not row positions.
	 */
	public static ArrayList<String> selectedSMSIdsList;
	static SharedPreferences getPrefs;
	/**
	 * Set by performFiltering and read by getView on each bind, so the highlight follows the
	 * latest constraint passed to the filter.
	 */
	public static String searchedString = "";
	/**
	 * True only while the last filtered constraint was longer than one character;
	 * colorSearchedString highlights nothing when it is false.
	 */
	static boolean flagSearchIsInProgress = false;

	/**************************************************************************************************************
	 * 
	 * @param context
	 * @param currentListViewID
	 * @param messageListArray
	 *            **************************************************************************************************************/
	public ListViewPrivateInboxAdapter(Context context, int currentListViewID, ArrayList<InboxVo> messageListArray)
	{
		// The super constructor is given no list, so ArrayAdapter's own storage stays empty;
		// getCount and getItem are overridden to read messageListArray instead.
		super(context, currentListViewID);
		this.messageListArray = messageListArray;
		this.ctx = context;

		state = new ApplicationState();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mStringFilterList = messageListArray;
		selectedSMSIdsList = new ArrayList<String>();
		getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount()
	{
		// Two row types let the ListView recycle number-only rows and named-contact rows
		// separately.
		return 2;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position)
	{
		// Type 0 when the sender name is empty (the row shows the phone number), type 1 otherwise;
		// getSenderName must not be null.
		InboxVo inboxVo = getItem(position);
		//0 for number // 1 for Conatct_number
		return inboxVo.getSenderName().equals("") ? 0 : 1;
	}
	
	/**************************************************************************************************************
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return **************************************************************************************************************/
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// type picks whether the name line shows the sender name or the number, and tells getImage
		// whether to try contact photos.
		final int type = getItemViewType(position);
		View row = convertView;

		if (row == null) 
		{
			//PRIVATE ROW_LIST_HOME_INBOX: -----Setting Layout
			row = inflater.inflate(R.layout.row_list_home_inbox, null);
		}

		// The holder comes from the row's tag, so findViewById runs only once per inflated row.
		final RecordHolder holder = getRecordHolder(row);
		final InboxVo inboxVo = getItem(position);
		
		// Both icons are made visible again because recycled rows keep whatever state the last
		// bind left; the branches below then set either a real image or a transparent one.
		holder.iUnread.setVisibility(View.VISIBLE);
		holder.iPinType.setVisibility(View.VISIBLE);
		
		//PRIVATE ROW_LIST_HOME_INBOX: ----- Setting Message_Content to Bold if Read = 0 else Normal Font
		if ((inboxVo.isRead() != null) && (inboxVo.isRead().equalsIgnoreCase("0")))
		{
			holder.messageContent.setTypeface(null, Typeface.BOLD);
			holder.messageSenderName.setTypeface(null, Typeface.BOLD);
			holder.messageContent.setTextColor(Color.BLACK);
			holder.messageSenderName.setTextColor(Color.BLACK);
			holder.iUnread.setImageResource(R.drawable.ic_markunread);
		}
		else
		{
			holder.iUnread.setImageResource(android.R.color.transparent);
			holder.time.setTypeface(null, Typeface.NORMAL);
			holder.messageContent.setTypeface(null, Typeface.NORMAL);
			holder.messageSenderName.setTypeface(null, Typeface.NORMAL);
			holder.messageContent.setTextColor(ctx.getResources().getColor(R.color.grey));
		}

		//PRIVATE ROW_LIST_HOME_INBOX: ----- Setting Message_Content to Searched String
		colorSearchedString(holder.messageContent, searchedString, inboxVo.getMessageContent());

		//PRIVATE ROW_LIST_HOME_INBOX: ----- Setting Inbox_Msg_Time to Inbox Time
		holder.time.setText(Common.checkDayString(inboxVo.getInboxTime(), 0, ctx));
		
		//PRIVATE ROW_LIST_HOME_INBOX: ----- Setting custom pinbox icon if it saved to Secondary Pin Inbox
		if (PinboxSettingModel.getPinboxType(state.LOGIN_PINBOX_PINCODE).equalsIgnoreCase(ApplicationState.PRIMARY_PRIVATE_NUMBERS))
		{
			// Only when the logged-in pinbox is the primary one are secondary-pinbox rows marked;
			// a row with a null pinbox type counts as primary and gets no icon.
			String pinType = inboxVo.getPinboxType();
			if((pinType != null) && (!inboxVo.getPinboxType().equalsIgnoreCase(ApplicationState.PRIMARY_PRIVATE_NUMBERS)))
				holder.iPinType.setImageResource(R.drawable.secondary_icon);
			else 
				holder.iPinType.setImageResource(android.R.color.transparent);
		}
		else
		{
			holder.iPinType.setImageResource(android.R.color.transparent);
		}
		
		//PRIVATE ROW_LIST_HOME_INBOX: -----Setting Sender_Name to Inbox Sender Name
		if(type == 1)
			colorSearchedString(holder.messageSenderName, searchedString, inboxVo.getSenderName());
		else
			colorSearchedString(holder.messageSenderName, searchedString, inboxVo.getMessageNumber());
		
		// A selected row shows the selected_icon, cropped round, instead of the avatar; this lets
		// selection survive scrolling and row recycling.
		if (selectedSMSIdsList.contains(inboxVo.getNumberId())) 
		{
			Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.selected_icon);
			bitmap = getImageResize(bitmap);
			holder.user.setImageBitmap(bitmap);
		}
		else 
		{
			getImage(inboxVo, holder.user, type, ctx, false);
		}
		
		// The row type is stored in the content description so the click listener can recover it
		// and rebuild the avatar when deselecting.
		holder.user.setContentDescription(String.valueOf(type));
		holder.user.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						ImageView view = (ImageView) v;
						if (PrivateTab.selectionMode) 
						{
							if (selectedSMSIdsList.contains(inboxVo.getNumberId())) 
							{
								// The index in selectedSMSIdsList is passed to
								// PrivateTab.removeSelectedItem, so the list's order matters here.
								int pos = selectedSMSIdsList.indexOf(inboxVo.getNumberId());
								// REMOVING VALUE FROM ADAPTER
								PrivateTab.removeSelectedItem(pos);
								// Rebuilds the normal avatar with animation, parsing the type back
								// from the content description set above.
								getImage(inboxVo, view, Integer.valueOf(String.valueOf(v.getContentDescription())), ctx, true);
								PrivateTab.setTitleQuantity();
							} 
							else 
							{
								Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.selected_icon);
								bitmap = getImageResize(bitmap);
								Common.ImageViewAnimatedChange(ctx, view, bitmap);
								selectedSMSIdsList.add(inboxVo.getNumberId());
								PrivateTab.setTitleQuantity();
							}
						} 
						else 
						{
							// A single, non-empty contact id opens that contact; an empty id or a
							// comma-joined list of ids (a group conversation) falls through to the
							// add-contact dialog.
							if (inboxVo.getContact_id() != null && !(inboxVo.getContact_id().equalsIgnoreCase("")) && !(inboxVo.getContact_id().contains(","))) 
							{
								Intent contactIntent = new Intent(Intent.ACTION_VIEW);
								// Starting an activity from a non-Activity context requires
								// FLAG_ACTIVITY_NEW_TASK, and ctx may be any Context.
								contactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,String.valueOf(inboxVo.getContact_id()));
								contactIntent.setData(uri);
								ctx.startActivity(contactIntent);
							} 
							else 
							{
								AlertDialogForAddContact alert = new AlertDialogForAddContact(ctx);
								alert.addContact(inboxVo.getMessageNumber(), state.getString(R.string.private_box_adapter_add_contacts), inboxVo.getMessageNumber());
							}
						}
					}
				});

		holder.user.setOnLongClickListener(new View.OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View v) 
			{
				// Returning true consumes the long press so a click does not also fire; once
				// selection mode is on, the long press is not consumed.
				boolean result = false;
				{
					if (!PrivateTab.selectionMode) 
					{
						ImageView view = (ImageView) v;
						Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.selected_icon);
						bitmap = getImageResize(bitmap);
						Common.ImageViewAnimatedChange(ctx, view, bitmap);
						PrivateTab.setTitleQuantity();
						result = true;
					}
				}
				return result;
			}
		});
		return row;
	}
	
	/**************************************************************************************************************
	 * 
	 * @return count
	 *************************************************************************************************************/
	@Override
	public int getCount() 
	{
		// Counts messageListArray, not ArrayAdapter's internal list.
		return messageListArray.size();
	}

	/**************************************************************************************************************
	 * 
	 * @param position
	 * @return InboxVo instance
	 */
	@Override
	public InboxVo getItem(int position)
	{
		// position must be within messageListArray, or ArrayList.get throws
		// IndexOutOfBoundsException.
		return messageListArray.get(position);
	}
	
	/*************************************************************************************************************
	 * @param bitmap
	 * @return
	 ************************************************************************************************************/
	public static Bitmap getImageResize(Bitmap bitmap) 
	{	
		//Changing the size of the bitmap
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, ctx.getResources().getDisplayMetrics());
		// Crops the bitmap round at 50 dp in pixels: at density 2.0 that is 100 px. It reads the
		// static ctx, so an adapter must have been constructed first.
		return RoundedImageView.getCroppedBitmap(bitmap, px);
	}
	
	/*************************************************************************************************************
	 * @param inboxVo
	 * @param user
	 * @param ctx
	 ************************************************************************************************************/
	public static void getImage(InboxVo inboxVo,ImageView user, int type, Context ctx, boolean flagAnimationOn) 
	{
		// Only named rows (type 1) with a non-empty contact id try contact photos; every other
		// case falls to the default image on a coloured background. getContact_id must not be
		// null.
		if(!inboxVo.getContact_id().equals("") && type == 1)
		{
			if(inboxVo.getContact_id().contains(","))
			{
				// For a group the ids are comma-joined, e.g. "12,noId,34" gives three tiles: the
				// photo of 12 (or the default), the default for noId, and the photo of 34.
				String[] parts = inboxVo.getContact_id().toString().split(",");
				final ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
				
				for (String id : parts)
				{
					// At most four tiles are built; with five ids the fifth is skipped.
					if (bitmapArray.size() < 4) 
					{
						Bitmap bitmap = null;
						if (!id.equalsIgnoreCase("noId") && !id.equalsIgnoreCase("")) 
						{
							// Every part other than "noId" and the empty string must parse as a
							// long, or Long.valueOf throws NumberFormatException.
							long con_id = Long.valueOf(id);
							InputStream photo_stream = Common.openPhoto(con_id, ctx);
							if (photo_stream != null) 
							{
								BufferedInputStream buf = new BufferedInputStream(photo_stream);
								bitmap = BitmapFactory.decodeStream(buf);
								bitmap = getImageResize(bitmap);
							}
						}
						
						if (bitmap == null) 
						{
							bitmap = ApplicationState.sDefaultContactImage;
						}
						// Each tile's background colour comes from the number and that part's id.
						// The tile is drawn over the colour on a new bitmap so transparent areas
						// of the photo show it.
						int color = Common.getThemeColor(inboxVo.getMessageNumber(), id, null, ctx);
						Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
						Canvas canvas = new Canvas(newBitmap);
						canvas.drawColor(color);
						canvas.drawBitmap(bitmap, 0f, 0f, null);
						bitmap = Common.getImageResize(newBitmap, ctx);
						bitmapArray.add(bitmap);
					}
				}

				// Merges the tiles into one image, then scales it to a 50 dp square; a null result
				// falls back to a single default avatar.
				Bitmap multiPhotoBitmap = Common.getCombinedBitmap(bitmapArray);
				if (multiPhotoBitmap != null) 
				{
					int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, ctx.getResources().getDisplayMetrics());
					multiPhotoBitmap = Bitmap.createScaledBitmap(multiPhotoBitmap, px, px, true);
					if (!flagAnimationOn) 
					{
						user.setImageBitmap(multiPhotoBitmap);
					} 
					else 
					{
						Common.ImageViewAnimatedChange(ctx, user, multiPhotoBitmap);
					}
				} 
				else 
				{
					Bitmap bitmap = ApplicationState.sDefaultContactImage;
					int color = Common.getThemeColor(inboxVo.getMessageNumber(), null, null, ctx);
					Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
					Canvas canvas = new Canvas(newBitmap);
					canvas.drawColor(color);
					canvas.drawBitmap(bitmap, 0f, 0f, null);
					bitmap = Common.getImageResize(newBitmap, ctx);
					if (!flagAnimationOn) 
					{
						user.setImageBitmap(bitmap);
					} 
					else 
					{
						Common.ImageViewAnimatedChange(ctx, user, bitmap);
					}
				}
			}
			else 
			{
				Bitmap bitmap = null;
				String id = inboxVo.getContact_id();
				// The single-id branch parses the whole contact id as a long, so it must be
				// numeric.
				long con_id = Long.valueOf(id);
				InputStream photo_stream = Common.openPhoto(con_id, ctx);
				if (photo_stream != null) 
				{
					BufferedInputStream buf = new BufferedInputStream(photo_stream);
					bitmap = BitmapFactory.decodeStream(buf);
					bitmap = getImageResize(bitmap);
				}
				
				if (bitmap == null) 
				{
					bitmap = ApplicationState.sDefaultContactImage;
				}
				// The colour here uses the number alone, so a one-contact row and a number-only
				// row with the same number get the same background.
				int color = Common.getThemeColor(inboxVo.getMessageNumber(), null, null, ctx);
				Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
				Canvas canvas = new Canvas(newBitmap);
				canvas.drawColor(color);
				canvas.drawBitmap(bitmap, 0f, 0f, null);
				bitmap = Common.getImageResize(newBitmap, ctx);
				if (!flagAnimationOn) 
				{
					user.setImageBitmap(bitmap);
				} 
				else 
				{
					Common.ImageViewAnimatedChange(ctx, user, bitmap);
				}
			}
		}
		else
		{
			// Number-only rows and rows without a contact id always get the default image over a
			// theme colour.
			Bitmap bitmap = ApplicationState.sDefaultContactImage;
			int color = Common.getThemeColor(inboxVo.getMessageNumber(), null, null, ctx);
			Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
			Canvas canvas = new Canvas(newBitmap);
			canvas.drawColor(color);
			canvas.drawBitmap(bitmap, 0f, 0f, null);
			bitmap = Common.getImageResize(newBitmap, ctx);
			if (!flagAnimationOn) 
			{
				user.setImageBitmap(bitmap);
			} 
			else 
			{
				Common.ImageViewAnimatedChange(ctx, user, bitmap);
			}
		}
	}
	/**************************************************************************************************************
	 * @param tv
	 * @param searchedString
	 * @param fullString
	 **************************************************************************************************************/
	public static void colorSearchedString(TextView tv, String searchedString, String fullString) 
	{
		// Highlighting needs an active search with a non-empty term; otherwise the plain text is
		// set, which also clears spans left by a recycled row.
		if(flagSearchIsInProgress && (searchedString != null) && (!searchedString.equalsIgnoreCase("")))
		{
			SpannableStringBuilder sb = new SpannableStringBuilder(fullString);
			// Pattern.quote makes the term match literally, so characters such as "." or "+" typed
			// by the user are not regex syntax; matching ignores case.
			Pattern p = Pattern.compile(Pattern.quote(searchedString), Pattern.CASE_INSENSITIVE);
		    Matcher m = p.matcher(fullString);

		    int startIndex = 0;
		    int subStringSize = 30;
		    while(m.find())
		    {
		        if(startIndex == 0)
		            startIndex=m.start();

		        // Every match is coloured green and made bold, not just the first.
		        sb.setSpan(new ForegroundColorSpan(Color.rgb(72, 158, 74)), m.start(), m.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);//Span to set text color to some RGB value
		        sb.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    }

		    // Long text is trimmed so the first match stays visible: a first match at index 45
		    // gives minusIndex 15, the first 15 characters are removed, and the match now starts
		    // at index 30. A first match at index 30 or less leaves the text untouched.
		    if(startIndex>subStringSize)
		    {
		    	int minusIndex = startIndex-subStringSize;
		        sb.replace(0, minusIndex, "");
		        tv.setText(sb);
		    }
		    else
		    {
		        tv.setText(sb);
		    }
		}
		else
		{
			tv.setText(fullString);
		}
	}
	
	/*************************************************************************************************************
	 * @param row
	 * @return RecordHolder holder
	 ************************************************************************************************************/
	private RecordHolder getRecordHolder(View row) 
	{
		Object tag = row.getTag();
		RecordHolder holder = null;
		// A row inflated elsewhere may carry a tag of another type, so the instanceof check makes
		// sure a fresh holder is built instead of a bad cast.
		if ((tag != null) && (tag instanceof RecordHolder)) 
		{
			holder = (RecordHolder) tag;
		} 
		else 
		{
			holder = new RecordHolder();
			holder.messageContent = (TextView) row.findViewById(R.id.tSms);
			holder.time = (TextView) row.findViewById(R.id.tTime);
			holder.user = (ImageView) row.findViewById(R.id.userIcon);
			holder.iUnread = (ImageView) row.findViewById(R.id.iUnread);
			holder.iPinType = (ImageView) row.findViewById(R.id.muteNotification);
			holder.messageSenderName = (TextView) row.findViewById(R.id.tName);
			row.setTag(holder);
		}

		return holder;
	}
	
	/**************************************************************************************************************
	 * @param messageList
	 **************************************************************************************************************/
	public void setArrayList(ArrayList<InboxVo> messageList) 
	{
		// The new list is used directly for display.
		this.messageListArray = messageList;
		// Without this call the UI won't get updated
		notifyDataSetChanged();
	}
	
	/**************************************************************************************************************
	 * @param s
	 * @return **************************************************************************************************************/
	public boolean isAlphaNumeric(String s) 
	{
		// Returns true when every character is in the first pattern's class, which lists ASCII
		// letters, digits and the '|' characters written inside the brackets. An empty string
		// passes because '*' allows zero characters.
		String pattern = "^[a-z|A-Z|0-9]*$"; 
		String alpabetPattern = "^[a-zA-Z]+$";
		return s.matches(pattern) || s.matches(alpabetPattern);
	}
	
	/**************************************************************************************************************
	 * 
	 * @return the filter for searching the list
	 **************************************************************************************************************/
	@Override
	public Filter getFilter() 
	{
		// Created lazily once, so every getFilter call returns the same filter instance.
		if (valueFilter == null) 
		{
			valueFilter = new ValueFilter();
		}

		return valueFilter;
	}
	
	/**************************************************************************************************************
	 * Filters the list by the searched string
	 **************************************************************************************************************/
	private class ValueFilter extends Filter 
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint) 
		{
			// Filter runs performFiltering on a worker thread, so this method only builds results;
			// list and view changes wait for publishResults.
			FilterResults results = new FilterResults();
			ArrayList<InboxVo> filterList = new ArrayList<InboxVo>();
			ArrayList<String> filterIds = new ArrayList<String>();

			searchedString = String.valueOf(constraint);
			// A constraint of one character or less returns an empty list and turns highlighting
			// off. For example "a" yields count 0, and publishResults then shows the empty-search
			// text.
			if ((constraint != null) && (constraint.length() > 1)) 
			{
				ArrayList<InboxVo> numberIds = new ArrayList<InboxVo>();
				// A primary pinbox searches the primary private numbers; any other pinbox type
				// searches with the login pincode.
				if (PinboxSettingModel.getPinboxType(state.LOGIN_PINBOX_PINCODE).equalsIgnoreCase(ApplicationState.PRIMARY_PRIVATE_NUMBERS)) 
				{
					numberIds = LogModel.getAllSmsForMainSearchPrimary(
							ApplicationState.PRIVATE_NUMBERS,
							String.valueOf(constraint));
				} 
				else 
				{
					numberIds = LogModel.getAllSmsForMainSearchSecondary(
							ApplicationState.PRIVATE_NUMBERS,
							String.valueOf(constraint), state.LOGIN_PINBOX_PINCODE);
				}

				for (InboxVo inboxVo : numberIds) 
				{
					filterIds.add(inboxVo.getNumberId());
					// Each hit is tagged with the constraint and marked selected before being
					// added to the result list.
					inboxVo.setSearchedString(String.valueOf(constraint));
					inboxVo.setSelected(true);
					filterList.add(inboxVo);
				}
				results.count = filterList.size();
				results.values = filterList;
				flagSearchIsInProgress = true;
			} 
			else 
			{
				flagSearchIsInProgress = false;
				results.count = filterList.size();
				results.values = filterList;
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) 
		{
			// publishResults runs on the UI thread. performFiltering here always returns a
			// non-null list, so this branch always replaces the displayed list.
			if (results.values != null) 
			{
				if(results.count == 0)
				{
					// With no hits, PrivateTab shows the searched term in its empty-state text;
					// any hit hides that text again.
					PrivateTab.setEmptySearchText(String.valueOf(searchedString));
					PrivateTab.setEmptyStringVisible(true);
				}
				else
				{
					PrivateTab.setEmptyStringVisible(false);
				}
				
				// The raw cast is needed because FilterResults.values is typed Object; it always
				// holds the ArrayList built in performFiltering.
				messageListArray = (ArrayList<InboxVo>) results.values;
				notifyDataSetChanged();
			}
		}
	}
	
	/**************************************************************************************************************
	 * Inner Class: This class holds all the data needed for a row
	 **************************************************************************************************************/
	private class RecordHolder 
	{
		/**
		 * View references are cached in the row tag by getRecordHolder, so getView avoids repeated
		 * findViewById calls on recycled rows.
		 */
		public TextView messageContent;
		public TextView time;
		public ImageView user;
		public ImageView iUnread;
		public ImageView iPinType;
		public TextView messageSenderName;
	}
}
