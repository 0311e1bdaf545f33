/*
 * Backs the contact picker's full contact list and its search. Each row shows a contact's name and
 * number, plus either a selected icon or the contact's photo drawn over a theme color. Rows come
 * from personArray, which getCount and getItem read. The filter replaces that list with results
 * from Common.populateContactsForSearch, or with the fragment's full list for queries shorter than
 * two characters, and reports empty results to ContactPickerAllFragment. The static
 * searchedString, set by the filter, drives the green bold highlighting in getView, and the static
 * helpers need an adapter constructed first because they read the static mContext.
 */
package pk.branolia.texter.listadapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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
import pk.branolia.texter.activity.ContactPickerActivity;
import pk.branolia.texter.fragment.ContactPickerAllFragment;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.RoundedImageView;
import pk.branolia.texter.library.ThreadsLib;
import pk.branolia.texter.vo.Person;

public class ListViewContactPickerAllAdapter extends ArrayAdapter<Person>{

	/**
	 * Rows come from this list rather than ArrayAdapter's own storage; the constructor,
	 * setArrayList and publishResults each replace it, and getCount and getItem are overridden to
	 * read it.
	 */
	public ArrayList<Person> personArray = new ArrayList<Person>();
	/**
	 * Static, so it holds the context of the most recently constructed adapter and serves the
	 * static helpers getImage and getImageResize, which take no context parameter.
	 */
	private static Context mContext;
	/**
	 * Last filter constraint; static, so every instance shares it, and getView reads it for
	 * highlighting.
	 */
	public static String searchedString = "";
	
	public ListViewContactPickerAllAdapter(Context context, int layoutResourceId,ArrayList<Person> callListArray) {
		super(context, layoutResourceId, callListArray);

		this.personArray = callListArray;
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.row_list_contact_picker, parent, false);
		}
		
		Holder holder = new Holder();
		holder.tNumber = (TextView)row.findViewById(R.id.tNumber);
		holder.tName = (TextView)row.findViewById(R.id.tName);
		holder.userIcon = (ImageView)row.findViewById(R.id.userIcon);
		row.setTag(holder);
		
		Person person = getItem(position);
		
		// A contact counts as selected when the activity's list holds its name and number joined
		// with no separator, e.g. name "Ann" and number "555" give "Ann555"; such rows show the
		// selected icon in place of the photo.
		if(ContactPickerActivity.selectedContactList.contains(person.getName()+person.getNumber()))
		{
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.selected_icon);
			bitmap = getImageResize(bitmap);
			
			holder.userIcon.setImageBitmap(bitmap);
			
		}
		else
		{
			getImage(person.getId(), holder.userIcon, false, person.getNumber());
		}
		
		// A null name shows the no-name string and is never highlighted, while the number always
		// goes through highlighting.
		if(person.getName() != null)
			colorSearchedString(holder.tName, searchedString, person.getName());
		else
			holder.tName.setText(R.string.contact_picker_adapter_txt_no_name);
		
		colorSearchedString(holder.tNumber, searchedString, person.getNumber());
		
		return row;
	}
	
	public static void colorSearchedString(TextView tv, String searchedString, String fullString)
	{
		// Highlights only while the fragment reports a search in progress and the query is
		// non-empty; otherwise plain text is set. Each non-overlapping match is spanned green and
		// bold, e.g. "an" in "Anna Andrews" marks characters 0–2 and 5–7.
		if (ContactPickerAllFragment.flagSearchIsInProgress && searchedString != null && !searchedString.equalsIgnoreCase("")) {
			SpannableStringBuilder  sb = new SpannableStringBuilder(fullString);
			// searched text is matched literally, ignoring case
			Pattern p = Pattern.compile(Pattern.quote(searchedString), Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(fullString); 

			while (m.find()) {      
				sb.setSpan( new ForegroundColorSpan(Color.rgb(72, 158, 74)), m.start(), m.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				sb.setSpan( new StyleSpan(android.graphics.Typeface.BOLD), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			tv.setText(sb);
		} else {
			tv.setText(fullString);
		}
	}

	@Override
	public int getCount() {
		return personArray.size();
	}

	@Override
	public Person getItem(int position) {
		return personArray.get(position);
	}
	
	public void setArrayList(ArrayList<Person> callList) {
		this.personArray = callList;
		notifyDataSetChanged();
	}

	/**
	 * Loads the contact's photo when id is non-empty, otherwise uses the shared default image,
	 * then paints it over a theme color and resizes it. The color is looked up by contact id when
	 * there is one, or by the thread id ThreadsLib.getOrCreateThreadId returns for the number when
	 * there is not. flagAnimate chooses between setting the image at once and the shrink-and-grow
	 * swap.
	 */
	public static void getImage(String id, ImageView image, boolean flagAnimate, String number)
	{
		Bitmap bitmap = null;

		String contactId = id;
		if(contactId==null)
		{
			contactId = "";
		}
		if(!contactId.equals(""))
		{
			{
				// The id must be a decimal number for Long.valueOf to parse.
				long con_id = Long.valueOf(contactId);
				InputStream photo_stream = Common.openPhoto(con_id, mContext);
				if (photo_stream != null) 
				{
					BufferedInputStream buf = new BufferedInputStream(photo_stream);
					bitmap = BitmapFactory.decodeStream(buf);
				}

			}
		}

		if(bitmap==null)
		{
			bitmap = ApplicationState.sDefaultContactImage;
		}

		int color = Color.WHITE;

		if(contactId.equalsIgnoreCase(""))
			color = Common.getThemeColor(number, null, String.valueOf(ThreadsLib.getOrCreateThreadId(mContext, number)), mContext);
		else
			color = Common.getThemeColor(number, contactId
					, null, mContext);	


		// Fresh bitmap with the source's size and config; it is filled with the color before the
		// source is drawn, so transparent source pixels show the color.
		Bitmap newBitmap = Bitmap.createBitmap(
				bitmap.getWidth(), bitmap.getHeight(), 
				bitmap.getConfig());
		Canvas canvas = new Canvas(newBitmap);

		canvas.drawColor(color); // modify canvas
		canvas.drawBitmap(bitmap, 0,0, null); // draw original bitmap
		bitmap = Common.getImageResize(newBitmap, mContext);
		
		if(!flagAnimate)
			image.setImageBitmap(bitmap);
		else
			ImageViewAnimatedChange(mContext, image, bitmap);
	}

	public static Bitmap getImageResize(Bitmap bitmap)
	{
		// 50 dp converted for this display, e.g. 100 px at density 2.0; the cast drops any
		// fraction.
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics());
		return RoundedImageView.getCroppedBitmap(bitmap, pixels);
	}
	
	/**
	 * Uses the system display density, so 10 dp at density 1.5 gives 15.
	 */
	public static int dpToPx(int dp, Context context) {

		Resources r = context.getResources();
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * View references for one row, stored as the row's tag.
	 */
	private class Holder{
		TextView tNumber, tName;
		ImageView userIcon;
	}
	
	/**
	 * Plays shrink_to_middle, swaps in the new bitmap when it ends, then plays grow_from_middle,
	 * so the change happens while the image is shrunk.
	 */
	public static void ImageViewAnimatedChange(Context c, ImageView v, Bitmap new_image) {
	    final Animation anim_out = AnimationUtils.loadAnimation(c, R.anim.shrink_to_middle);
	    final Animation anim_in  = AnimationUtils.loadAnimation(c, R.anim.grow_from_middle);
	    anim_out.setAnimationListener(new Animation.AnimationListener() 
	    {
	        @Override public void onAnimationStart(Animation animation) {}
	        @Override public void onAnimationRepeat(Animation animation) {}
	        @Override public void onAnimationEnd(Animation animation) 
	        {
	            v.setImageBitmap(new_image);
	            anim_in.setAnimationListener(new Animation.AnimationListener() 
	            {
	                @Override public void onAnimationStart(Animation animation) {}
	                @Override public void onAnimationRepeat(Animation animation) {}
	                @Override public void onAnimationEnd(Animation animation) {}
	            });
	            v.startAnimation(anim_in);
	        }
	    });
	    v.startAnimation(anim_out);
	}
	
	/**
	 * Creates the filter once and returns the same instance on later calls.
	 */
	public Filter getFilter() {
		if (valueFilter == null) {

			valueFilter=new ValueFilter();
		}

		return valueFilter;
	}

	ValueFilter valueFilter;


	//Custom Filter class

	private class ValueFilter extends Filter {
		//Invoked in a worker thread to filter the data according to the constraint.
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			ArrayList<Person>  filterList=new ArrayList<Person>();
			// Stored before the length check, so a one-character query is still recorded for
			// highlighting and for the empty-result text.
			searchedString = String.valueOf(constraint);
			// Queries of two or more characters are searched; shorter or null ones clear the
			// fragment's searched list and restore its full list.
			if (constraint !=null && constraint.length()>1) {
				

				filterList = Common.populateContactsForSearch(mContext, String.valueOf(constraint));
				
				ContactPickerAllFragment.setSearchedArrayListInbox(filterList);
				results.count=filterList.size();
				results.values=filterList;
			} 
			else {
				ContactPickerAllFragment.setSearchedArrayListInbox(null);
				filterList = ContactPickerAllFragment.getArrayListInbox();
				results.count= filterList.size();
				results.values = filterList;
			}
			return results;
		}
		//Invoked in the UI thread to publish the filtering results in the user interface.
		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {
			// Results with null values leave the current list in place.
			if(results.values != null)
			{
				// An empty search shows the fragment's empty text naming the query; any result
				// hides it.
				if(results.count ==0)
				{
					ContactPickerAllFragment.setEmptySearchText(String.valueOf(searchedString));
					ContactPickerAllFragment.setEmptyStringVisible(true);
				}
				else
				{
					ContactPickerAllFragment.setEmptyStringVisible(false);
				}
				
				// Swapping personArray and notifying makes getCount and getItem, and so the list,
				// show the new results.
				personArray = (ArrayList<Person>) results.values;
				notifyDataSetChanged();
			}

		}
	}
}
