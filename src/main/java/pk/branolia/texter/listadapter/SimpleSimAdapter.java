/*
 * Lists SIM subscriptions for a chooser; each row shows the display name from
 * ApplicationState.subInfoList and the icon from ApplicationState.sims at the same position. The
 * popup flag picks one of two row layouts, and rows are recycled through a holder kept in the view
 * tag.
 */
package pk.branolia.texter.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;

public class SimpleSimAdapter extends BaseAdapter{
	Context mContext;
	boolean popup=false;
	
	public SimpleSimAdapter(Context context,boolean popup) {
		mContext = context;
		this.popup=popup;
	}
	
	static class ViewHolder{
		ImageView imageView;
		TextView name;
	}
	
	 
	@Override
	public int getCount() {
		// The count comes from subInfoList alone, so getView also needs an icon entry in
		// ApplicationState.sims for every position.
		return ApplicationState.subInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return ApplicationState.subInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView==null){
			
				LayoutInflater layoutInflator = LayoutInflater.from(mContext);
				// Inflating with a null parent means the root's layout_ attributes from XML are
				// not applied.
				if(popup)
					convertView = layoutInflator.inflate(R.layout.sim_selection_layout_popup, null);
				else
					convertView = layoutInflator.inflate(R.layout.sim_selection_layout, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.sim_selection_layout_icon);
				holder.name = (TextView) convertView.findViewById(R.id.sim_selection_layout_txt);
				convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.name.setText(ApplicationState.subInfoList.get(position).getDisplayName());
		holder.imageView.setImageResource(ApplicationState.sims.get(position));
		// Clears the background on every bind, including recycled rows.
		holder.imageView.setBackgroundColor(Color.TRANSPARENT);
		return convertView;
	}

}
