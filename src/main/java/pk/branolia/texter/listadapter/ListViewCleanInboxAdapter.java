/*
 * Adapts clean-inbox items to rows showing a title, a day text, a count, a subtitle and a select
 * control. Each row's control carries its position in its content description, and clicking it
 * passes that position as text to CleanInboxFragment.deleteSMSFromInbox.
 */
package pk.branolia.texter.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.fragment.CleanInboxFragment;

public class ListViewCleanInboxAdapter extends ArrayAdapter<ListViewCleanInboxItem> {

	public ArrayList<ListViewCleanInboxItem> callListArray;
	private Context ctx;
	
	public ListViewCleanInboxAdapter(Context context, int textViewResourceId,ArrayList<ListViewCleanInboxItem> callListArray) {
		// The list goes both to the superclass and to callListArray, so the inherited getItem
		// reads the same list that was passed in.
		super(context, textViewResourceId, callListArray);
		this.callListArray = callListArray;
		ctx = context;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_list_clean_inbox, parent, false);
        }
        // A new holder is built and the child views are looked up on every call, recycled rows
        // included.
        Holder holder = new Holder();
        holder.title = (TextView) row.findViewById(R.id.tTitle);
        holder.titleDays = (TextView) row.findViewById(R.id.tTitle2);
        holder.count = (TextView) row.findViewById(R.id.tQuantity);
        holder.subTitle = (TextView) row.findViewById(R.id.tSubTitle);

        holder.chk = (ImageView) row.findViewById(R.id.cSelectOption);
        holder.chk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                ListViewCleanInboxItem item = (ListViewCleanInboxItem) cb.getTag();
                item.setSelected(cb.isChecked());
            }
        });
        ListViewCleanInboxItem item = getItem(position);
        holder.count.setText(item.getCount());
        holder.title.setText(item.getTitle());
        holder.subTitle.setText(item.getSubTitle());
        holder.titleDays.setText(item.getDaString());
        // The position is stored as text, for example "2" for the third row, and read back by the
        // click handler below.
        holder.chk.setContentDescription("" + position);
        holder.chk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description is cast back to String, the type it was set from.
                String description = (String) v.getContentDescription();
                CleanInboxFragment.deleteSMSFromInbox(description);
            }
        });
        return row;
    }

    private class Holder {
		public TextView title;
		public TextView count;
		public TextView subTitle;
		public TextView titleDays;
		public ImageView chk;
	}
}
