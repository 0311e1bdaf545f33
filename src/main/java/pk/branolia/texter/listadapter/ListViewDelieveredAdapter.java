/*
 * Shows sent messages with their recipient, text, send date and time, and a colored delivery
 * status label. The sent_on string is parsed once for the date and again for the time, and a value
 * that does not parse leaves that field empty. The status code picks the pending, sent or failed
 * text and background color.
 */
package pk.branolia.texter.listadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.vo.SentSMSVo;

public class ListViewDelieveredAdapter extends ArrayAdapter<SentSMSVo> {
	Context context;
	int layoutResourceId;
	ArrayList<SentSMSVo> data = new ArrayList<SentSMSVo>();
	/**
	 * 12-hour clock with AM/PM, e.g. a stored 14:05 becomes 02:05 PM.
	 */
	SimpleDateFormat convertTime = new SimpleDateFormat("hh:mm a");
	
	DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
	/**
	 * Layout the stored sent_on values must follow: four-digit year, month, day, then 24-hour time
	 * such as 14:05.
	 */
	static SimpleDateFormat formatDateFull =new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public ListViewDelieveredAdapter(Context context, int layoutResourceId,
			ArrayList<SentSMSVo> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@SuppressLint("CutPasteId")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.row_list_sms_delivered, parent, false);
		}
		RecordHolder holder = new RecordHolder();
		holder.message = (TextView) row.findViewById(R.id.tText);
		holder.name = (TextView) row.findViewById(R.id.tName);
		holder.time = (TextView) row.findViewById(R.id.tTime);
		holder.date = (TextView) row.findViewById(R.id.tDate);
		holder.text = (TextView) row.findViewById(R.id.tStatus);
		row.setTag(holder);

		SentSMSVo item =  data.get(position);
		
		String date ="";
		Date d1 = null;
		try {
			// On ParseException the trace is printed and date stays empty.
			d1 = formatDateFull.parse(item.getSent_on());
			date = dateFormat.format(d1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		String time ="";
		Date d2 = null;
		try {
		  d2 = formatDateFull.parse(item.getSent_on());
		  time = convertTime.format(d2);
		  
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.date.setText(date);
		holder.time.setText(time);
		holder.name.setText(item.getContact());
		holder.message.setText(item.getSms());
		String status = item.getDelivery_status();
		// "0" is pending (blue), "1" is sent (green), and any other value is shown as failed in
		// red.
		if(status.equalsIgnoreCase("0")){
			status = context.getString(R.string.deliverd_adapter_pending) ;
			holder.text.setText(status);
			holder.text.setBackgroundColor(Color.BLUE);
		}else if(status.equalsIgnoreCase("1")){
			holder.text.setText(R.string.deliverd_adapter_send);
			holder.text.setBackgroundColor(Color.rgb(0x63, 0xA1, 0x45));
		}else {
				holder.text.setText(R.string.deliverd_adapter_failed);
				holder.text.setBackgroundColor(Color.RED);
		}
		return row;
	}

	/**
	 * Views of one row, kept as the row's tag.
	 */
	static class RecordHolder {
		TextView name, message, time, date, text;
	}
}
