/*
 * Backs the frequent contacts list: each row shows a name, a number and the contact's photo drawn
 * over a theme color. getView does the image work inline. It loads the photo by contact id or uses
 * the shared default image, picks a color by contact id or by the number's thread id, draws the
 * image over the color, then resizes it. Rows come from callListArray, which getCount and getItem
 * read and setArrayList replaces.
 */
package pk.branolia.texter.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThreadsLib;
import pk.branolia.texter.vo.Person;

public class ListViewFrequentContactAdapter extends ArrayAdapter<Person>{

private Context ctx;
/**
 * Backing list for getCount and getItem; public, and swapped by setArrayList.
 */
public ArrayList<Person> callListArray;
	
	public ListViewFrequentContactAdapter(Context context, int layoutResourceId,ArrayList<Person> callListArray) {
		super(context, layoutResourceId, callListArray);
		this.callListArray = callListArray;
		this.ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.row_list_contact_fragment, parent, false);
		}
		
		Holder holder = new Holder();
		holder.name = (TextView)row.findViewById(R.id.tName);
		holder.number = (TextView)row.findViewById(R.id.tNumber);
		holder.userIcon = (ImageView)row.findViewById(R.id.userIcon);
		row.setTag(holder);
		
		Person person = getItem(position);
		
		if(person.getNumber()!=null)
		{
			// Set first so the nameless branch below can overwrite it with an empty string.
			holder.number.setText(person.getNumber());
		}
		// A null name or "noname" shows the number in the name field and clears the number field.
		if(person.getName()!=null && !person.getName().equalsIgnoreCase("noname"))
		{
			holder.name.setText(person.getName());
		}
		else
		{
			holder.name.setText(person.getNumber());
			holder.number.setText("");
		}
		
		
		String id = person.getId();
		if (id == null) id = "";
		

		Bitmap bitmap = null;
		if (!id.equals(""))
		{
			// Parse and photo errors are swallowed, leaving bitmap null so the default image is
			// used.
			try {
				long con_id = Long.valueOf(id);
				InputStream photo_stream = Common.openPhoto(con_id,
						ctx);
				if (photo_stream != null) {
					BufferedInputStream buf = new BufferedInputStream(
							photo_stream);
					bitmap = BitmapFactory.decodeStream(buf);
				}

			} catch (Exception e) {

			}
		}

		if (bitmap == null)
			bitmap = ApplicationState.sDefaultContactImage;

		int color;

		// Without a contact id, the color is looked up by the thread id that
		// ThreadsLib.getOrCreateThreadId returns for the number.
		if (id.equalsIgnoreCase(""))
			color = Common.getThemeColor(person.getNumber(), null, String
					.valueOf(ThreadsLib.getOrCreateThreadId(ctx,
							person.getNumber())), ctx);
		else
			color = Common.getThemeColor(person.getNumber(), id, null, ctx);

		// The whole new bitmap is filled with the color before the image is drawn, so transparent
		// parts of the image show the color.
		Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), bitmap.getConfig());
		Canvas canvas = new Canvas(newBitmap);

		canvas.drawColor(color); // modify canvas
		canvas.drawBitmap(bitmap, 0, 0, null); // draw original bitmap

		bitmap = Common.getImageResize(newBitmap, ctx);
		holder.userIcon.setImageBitmap(bitmap);
		return row;
	}
	
	@Override
	public int getCount() {
		return callListArray.size();
	}

	@Override
	public Person getItem(int position) {
		return callListArray.get(position);
	}
	
	public void setArrayList(ArrayList<Person> callList) {
		this.callListArray = callList;
		notifyDataSetChanged();
	}
	
	private class Holder
	{
		public TextView number, name;
		public ImageView userIcon;
	}
}
