/*
 * Backs the contact picker's frequent contact list: each row shows a name and number, plus either
 * a selected icon or the contact's photo drawn over a theme color. Rows come from personArray,
 * which getCount and getItem read and setArrayList replaces. Unlike the all-contacts adapter it
 * has no filter and no search highlighting, though searchedString is declared. The static image
 * helpers rely on the static mContext set by the constructor.
 */
package pk.branolia.texter.listadapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.ContactPickerActivity;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.RoundedImageView;
import pk.branolia.texter.library.ThreadsLib;
import pk.branolia.texter.vo.Person;

public class ListViewContactPickerFrequentAdapter extends ArrayAdapter<Person>{

	public ArrayList<Person> personArray = new ArrayList<Person>();
	/**
	 * Static and shared with the static helpers; holds the context of the last adapter
	 * constructed.
	 */
	private static Context mContext;
	public static String searchedString = "";
	
	public ListViewContactPickerFrequentAdapter(Context context, int layoutResourceId,ArrayList<Person> callListArray) {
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
		
		// Selection is matched on name and number concatenated, e.g. "Ann" and "555" give
		// "Ann555".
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
		
		// A null name or the literal "noname" in any case puts the number in the name field and
		// blanks the number field, so a nameless entry shows its number once.
		if(person.getName()!=null && !person.getName().equalsIgnoreCase("noname"))
		{
			holder.tNumber.setText(person.getNumber());
			holder.tName.setText(person.getName());
		}
		else
		{
			holder.tName.setText(person.getNumber());
			holder.tNumber.setText("");
		}
		return row;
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
	 * Photo by contact id or the default image, filled behind with a theme color chosen by contact
	 * id or, with no id, by the number's message thread id, then resized and either set directly
	 * or animated.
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
			// Any failure parsing the id or reading the photo is swallowed, leaving bitmap null so
			// the default image is used.
			try{
				long con_id = Long.valueOf(contactId);
				InputStream photo_stream = Common.openPhoto(con_id, mContext);
				if (photo_stream != null) 
				{
					BufferedInputStream buf = new BufferedInputStream(photo_stream);
					bitmap = BitmapFactory.decodeStream(buf);
				}

			}catch(Exception e)
			{
				
			}
		}

		if(bitmap==null)
		{
			bitmap = ApplicationState.sDefaultContactImage;
		}

		int color;

		if(contactId.equalsIgnoreCase(""))
			color = Common.getThemeColor(number, null, String.valueOf(ThreadsLib.getOrCreateThreadId(mContext, number)), mContext);
		else
			color = Common.getThemeColor(number, contactId
					, null, mContext);	


		// New bitmap matching the source's size and config; the color fill goes under the drawn
		// image.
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
		// 50 dp converted for this display, e.g. 150 px at density 3.0.
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics());
		return RoundedImageView.getCroppedBitmap(bitmap, pixels);
	}
	
	/**
	 * System density is used, so 20 dp at density 2.0 gives 40.
	 */
	public static int dpToPx(int dp, Context context) {

		Resources r = context.getResources();
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	private class Holder{
		TextView tNumber, tName;
		ImageView userIcon;
	}
	
	/**
	 * Shrinks the view, swaps the bitmap when that animation ends, then grows it back.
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
}
