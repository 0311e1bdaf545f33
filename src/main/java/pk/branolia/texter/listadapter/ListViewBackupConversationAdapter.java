/*
 * A list adapter for the messages of one backed-up conversation. Each row shows the number, the
 * content, a time label and a fixed round face icon. Views are inflated once and their lookups are
 * kept in a RecordHolder stored as the row's tag; recycled rows take the holder back from that
 * tag. The time label depends on the day category that Common.checkDay returns for the message
 * time.
 */
package pk.branolia.texter.listadapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.vo.InboxVo;

public class ListViewBackupConversationAdapter extends ArrayAdapter<InboxVo> {
	 
	ImageView imageView;
    Context context;
    public static int count = 0;
    int layoutResourceId;
    ArrayList<InboxVo> data = new ArrayList<>();

    public ListViewBackupConversationAdapter(Context context, int layoutResourceId, ArrayList<InboxVo> data)
    {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        // The passed list is kept by reference, and getView reads rows from this field.
        this.data = data;
        
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	
        View row = convertView;
        RecordHolder holder;
        if(row == null)
        {
            // The context is cast to Activity to get its inflater, so the adapter must be built
            // with an Activity context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new RecordHolder();
            holder.sms = (TextView)row.findViewById(R.id.tSms);
            holder.time = (TextView)row.findViewById(R.id.tDate);
            holder.number = (TextView)row.findViewById(R.id.tNumber);
            holder.img = (ImageView)row.findViewById(R.id.userIcon);
            
            
            row.setTag(holder);
        }
        else
        {
            holder = (RecordHolder)row.getTag();
        }
        
        InboxVo item = data.get(position);
        
        String time = "";
        Common c = new Common();
        int res=0;
        
        // checkDay codes: 1 gives "Today :" plus an "hh:mm a" time, 2 gives "Yesterday :" plus
        // that time, 3 gives a full "EEE, d MMM yyyy, hh:mm a" date, and any other value gives the
        // not-available string. For example, code 1 with a time of 14:05 shows "Today :02:05 PM"
        // in an English locale.
        res = c.checkDay(item.getInboxTime());
        
        if(res == 1) {

        	// The inbox time must be epoch milliseconds stored as decimal text, or Long.parseLong
        	// throws NumberFormatException.
        	long longTime = Long.parseLong(item.getInboxTime());
        	
        	   String dateString = new SimpleDateFormat("hh:mm a").format(new Date(longTime));
        	   
        	   time = "Today :"+dateString;
		}else if(res == 2) {
        	long longTime = Long.parseLong(item.getInboxTime());
        	
        	   String dateString = new SimpleDateFormat("hh:mm a").format(new Date(longTime));
        	   
        	  time = "Yesterday :"+dateString;
		}else if(res == 3) {
        	long longTime = Long.parseLong(item.getInboxTime());
        	String dateString = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a").format(new Date(longTime));
        	   
        	   time = dateString;
        	
        }else {
        	 time = context.getString(R.string.backup_converation_adapter_txt_not_avalible);   
          }

       
        
        holder.number.setText(item.getMessageNumber());
        holder.sms.setText(item.getMessageContent());
        holder.time.setText(time);
        // Every row gets the same round face drawable; no contact photo is loaded.
        holder.img.setImageResource(R.drawable.round_face);
       
        return row;
        
    }
    
   
    static class RecordHolder
    {
    	TextView sms;
    	TextView time;
    	TextView number;
    	ImageView img;
    }
   
}
