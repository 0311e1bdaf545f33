/*
 * Adapts a list of Person entries to contact rows with a name, a number and a contact picture.
 * Consecutive entries with the same non-empty id form one group: the first row shows name, number
 * and picture, and each following row shows only its number in a separate field, with no name and
 * no picture. Pictures come from the contact photo or the default image, drawn over a theme-colour
 * background. setArrayList swaps the list that getCount and getItem read.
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
import pk.branolia.texter.vo.Person;

public class ListViewContactFragmentAdapter extends ArrayAdapter<Person> {

	public ArrayList<Person> callListArray;
	private Context ctx;
	
	public ListViewContactFragmentAdapter(Context context, int resource,ArrayList<Person> callListArray) {
		super(context,resource, callListArray);
		this.callListArray = callListArray;
		ctx = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.row_list_contact_fragment, parent, false);
		}

		Holder holder = new Holder();

		holder.name = (TextView) row.findViewById(R.id.tName);
		holder.number = (TextView) row.findViewById(R.id.tNumber);
		holder.userIcon = (ImageView) row.findViewById(R.id.userIcon);

		holder.numberOnly = (TextView) row.findViewById(R.id.tNumberOnly);

		row.setTag(holder);
		Person person = getItem(position);
		// The previous entry is fetched only after the first row, and it decides whether this row
		// continues a group.
		Person previousPerson = null;

		if(position!=0){
			previousPerson = getItem(position-1);
		}

		// A null number leaves the number field as it was.
		if(person.getNumber()!=null){
			holder.number.setText(person.getNumber());
		}
		// Cleared first so a recycled row does not keep a number from its earlier entry; only
		// grouped rows set it again.
		holder.numberOnly.setText("");
		// For example, if entries 4 and 5 both have id "12", row 5 blanks name and number and
		// shows its number in numberOnly. Ids are compared ignoring case, and a null or empty id
		// never groups.
		if(position!=0 && person.getId()!=null && previousPerson.getId()!=null && person.getId().equalsIgnoreCase(previousPerson.getId()) && !person.getId().equalsIgnoreCase("")){
			holder.name.setText("");
			holder.number.setText("");
			holder.numberOnly.setText(person.getNumber());
		}else{
			if(person.getName()!=null){
				holder.name.setText(person.getName());
			}
		}
		// Grouped rows show no picture, so each group shows a single picture on its first row.
		if(position!=0 && person.getId()!=null && previousPerson.getId()!=null && person.getId().equalsIgnoreCase(previousPerson.getId()) && !person.getId().equalsIgnoreCase("")){
			holder.userIcon.setImageBitmap(null);
		}else{
			String id = person.getId();

			// A missing id is treated as empty, which leads to the default image.
			if(id==null){
				id = "";
			}
			Bitmap bitmap = null;

			if(!id.equals("")) {
				// A non-empty id must be numeric, or Long.valueOf throws NumberFormatException.
				long con_id = Long.valueOf(id);
				InputStream photo_stream = Common.openPhoto(con_id, ctx);

				if (photo_stream != null) {
					BufferedInputStream buf = new BufferedInputStream(photo_stream);
					bitmap = BitmapFactory.decodeStream(buf);
				}
			}
			if(bitmap==null){
				bitmap = ApplicationState.sDefaultContactImage;
			}
			int color = Common.getThemeColor(person.getNumber(),id,null,ctx);
			// The picture is redrawn onto a same-size bitmap filled with the theme colour, so its
			// transparent parts show that colour, and is then resized by Common.getImageResize.
			Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),bitmap.getConfig());
			Canvas canvas = new Canvas(newBitmap);
			canvas.drawColor(color);
			canvas.drawBitmap(bitmap,0,0,null);

			bitmap = Common.getImageResize(newBitmap,ctx);
			holder.userIcon.setImageBitmap(bitmap);
		}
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

	/**
	 * Replaces the list read by getCount and getItem and redraws; the list handed to the
	 * superclass at construction is left as it was.
	 */
	public void setArrayList(ArrayList<Person> callList) {
		this.callListArray = callList;
		notifyDataSetChanged();
	}

	private class Holder {
		public TextView name;
		public TextView number;
		public ImageView userIcon;
		public TextView numberOnly;
	}
}
