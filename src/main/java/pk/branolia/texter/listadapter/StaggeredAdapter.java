/*
 * Feeds a grid of image paths that belong to one message row into a list view. Each cell loads its
 * picture through the shared image loader, with sent-style or received-style placeholders chosen
 * by ViewType. A tap either toggles the whole owning message in ComposeThreadsActivity's
 * multi-select state, using the cursor row at rowPosition, or opens the image full screen. The
 * display options live in a static field, so every instance uses whichever set was built last, by
 * a constructor or by initImageLoader.
 */
package pk.branolia.texter.listadapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ComposeThreadsActivity;
import pk.branolia.texter.activity.ImageViewActivity;
import pk.branolia.texter.vo.InboxVo;

public class StaggeredAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so addItem also grows the list the caller passed in.
	 */
	ArrayList<String> objects;
	Context mContext;
	/**
	 * rowPosition is the owning message's position in ComposeThreadsActivity.listView, and every
	 * image in this adapter maps back to that one row.
	 */
	int ViewType, rowPosition;
	static DisplayImageOptions options;

	public StaggeredAdapter(Context context, ArrayList<String> objects,
			int ViewType, int rowPosition) {
		super();
		this.mContext = context;
		this.objects = objects;
		this.ViewType = ViewType;
		this.rowPosition = rowPosition;

		// ViewType 0 picks the sent placeholder and 1 the received one; any other value leaves
		// options as an earlier instance set them, or null if none did. RGB_565 uses 2 bytes per
		// pixel instead of 4, so a 400x300 image takes 240,000 bytes rather than 480,000.
		if (ViewType == 0) {
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.mms_loading_sent)
			.showImageForEmptyUri(R.drawable.mms_loading_sent)
			.showImageOnFail(R.drawable.mms_loading_sent)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		} else if (ViewType == 1) {

			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.mms_loading_receive)
			.showImageForEmptyUri(R.drawable.mms_loading_receive)
			.showImageOnFail(R.drawable.mms_loading_receive)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

		}

	}

	/**
	 * Appends and then notifies, so the grid redraws with the new cell at the end; existing
	 * positions, which double as item ids, do not shift.
	 */
	void addItem(final String path) {
		objects.add(path);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView imageView;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when there is no recycled view to reuse; the holder cached in the tag
		// saves a findViewById on every later bind.
		if (convertView == null) {
			final LayoutInflater layoutInflater = LayoutInflater
					.from(mContext
							);
			convertView = layoutInflater.inflate(R.layout.row_staggered_demo,
					null);

			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.mmsVideoBackxml);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Uri partURI = Uri.parse(objects.get(position));
		String str = partURI.toString();
		// Loading is asynchronous: the placeholder from options shows until the bitmap arrives,
		// and again if the path is empty or the load fails.
		ComposeThreadsListAdapter.imageLoader.displayImage(str, holder.imageView, options);

		// The listener is replaced on every bind, so after recycling it captures the current
		// position rather than a stale one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("stagered  click", "OK");
				// In selection mode a tap selects or deselects the parent message, not the single
				// image.
				if (ComposeThreadsActivity.selectionMode) {
					InboxVo setSelectedItem = new InboxVo();

					Cursor c = (Cursor) ComposeThreadsActivity.listView
							.getItemAtPosition(rowPosition);
					// Column 0 separates SMS rows from the rest. For non-SMS rows the date column
					// is multiplied by 1000, so 1700000000 becomes 1700000000000, and the type
					// comes from column 8; SMS dates are stored as read.
					String t = c.getString(0);
					if (!"sms".equals(t)) {
						setSelectedItem.setSMSflag(false);
						setSelectedItem.setSms_id(c.getString(1));
						setSelectedItem
								.setMessageContent(c.getString(c.getColumnIndex("body")));
						setSelectedItem.setInboxTime(String.valueOf(c.getLong(c
								.getColumnIndex("date")) * 1000));
						setSelectedItem
								.setThread_id(ComposeThreadsActivity.thread_id);
						setSelectedItem.setType(c.getString(8));
						setSelectedItem.setCursor(c);
					} else {
						setSelectedItem.setSMSflag(true);
						setSelectedItem.setCursor(c);
						setSelectedItem.setSms_id(c.getString(1));
						setSelectedItem
								.setMessageContent(c.getString(c.getColumnIndex("body")));
						setSelectedItem.setInboxTime(c.getString(c
								.getColumnIndex("date")));
						setSelectedItem
								.setThread_id(ComposeThreadsActivity.thread_id);
						// getColumnIndex returns -1 when the cursor has no scheduler_id column, so
						// the scheduler id is set only where that column exists.
						int schedulerIDIndex = c.getColumnIndex("scheduler_id");
						if (schedulerIDIndex != -1)
							setSelectedItem.setSchedulerId(c
									.getString(schedulerIDIndex));
					}

					// An id already in selectedSMSidsList is removed at its index, and any other
					// item is added; both branches then refresh the thread list and the title
					// count.
					if (ComposeThreadsActivity.selectedSMSidsList
							.contains(setSelectedItem.getSms_id())) {
						int foundRowIndex = ComposeThreadsActivity.selectedSMSidsList
								.indexOf(setSelectedItem.getSms_id());
						ComposeThreadsActivity.removeSelectedItem(foundRowIndex);
						ComposeThreadsActivity.customAdapter.notifyDataSetChanged();
						ComposeThreadsActivity.setTitleQuantity();
					} else {
						ComposeThreadsActivity
								.addSelectedItemOnClickListener(setSelectedItem);
						ComposeThreadsActivity.customAdapter.notifyDataSetChanged();
						ComposeThreadsActivity.setTitleQuantity();
					}
				} else {

					Intent play = new Intent(mContext, ImageViewActivity.class);
					play.putExtra("path", objects.get(position));
					play.putExtra("toolbarTitle", ComposeThreadsActivity.toolbarTitle);
					play.putExtra("toolbarSubtitle", ComposeThreadsActivity.toolbarSubtitle);
					play.putExtra("contactId", ComposeThreadsActivity.contactID);
					play.putExtra("ToolbarColor", ComposeThreadsActivity.themeColor);
					// Required because mContext may not be an Activity, and starting an activity
					// from any other context needs a new task.
					play.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					mContext.startActivity(play);
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Log.i("stagered long click", "OK");
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		return convertView;

	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids; they stay stable because items are only ever appended.
		return position;
	}

	/**
	 * Configures the global ImageLoader with an unlimited disk cache in the app's own texterimages
	 * cache directory, naming files by hash code. It then rebuilds the static options with the
	 * same ViewType rule as the constructor.
	 */
	public void initImageLoader(Context context, int type) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"texterimages");

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

		if (ViewType == 0) {

			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.mms_loading_sent)
					.showImageForEmptyUri(R.drawable.mms_loading_sent)
					.showImageOnFail(R.drawable.mms_loading_sent)
					.cacheInMemory(true).cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

		} else if (ViewType == 1) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.mms_loading_receive)
					.showImageForEmptyUri(R.drawable.mms_loading_receive)
					.showImageOnFail(R.drawable.mms_loading_receive)
					.cacheInMemory(true).cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
	}

}
