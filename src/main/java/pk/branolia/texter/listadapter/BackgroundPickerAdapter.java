/*
 * Feeds the picker grid one ImageView per entry of items. The ints are read as colours for type 0
 * and as drawable resource ids for any other type. getView builds a cell once, then reuses the
 * convert view, and sets both the image and the background on every call.
 */
package pk.branolia.texter.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Cells of the background picker grid. Type 0 shows each of the colours as a solid cell; type 1
 * shows each of the wallpaper drawables. The picker saves a tapped wallpaper cell's drawing, so
 * the cell draws the whole wallpaper.
 */
public class BackgroundPickerAdapter extends BaseAdapter {
	Context mContext;
	int[] items;
	int type;

	public BackgroundPickerAdapter(Context context, int[] items, int type) {
		mContext = context;
		this.items = items;
		this.type = type;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw int, a colour or a resource id, boxed.
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView cell;
		if (convertView == null) {
			cell = new ImageView(mContext);
			// 100 dp high; the grid stretches the width to its column.
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
					mContext.getResources().getDisplayMetrics());
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			cell = (ImageView) convertView;
		}
		// Each branch also clears what the other one sets, so a reused cell never shows a leftover
		// image or colour.
		if (type == 0) {
			cell.setImageDrawable(null);
			cell.setBackgroundColor(items[position]);
		} else {
			cell.setBackgroundColor(Color.TRANSPARENT);
			cell.setImageResource(items[position]);
		}
		return cell;
	}
}
