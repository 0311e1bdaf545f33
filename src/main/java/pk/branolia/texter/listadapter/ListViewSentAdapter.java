/*
 * Fills the rows of a list of sent SMS records. Each row shows the contact name, the message text,
 * a repeat icon chosen from the record's repeat string, and a date and a time reformatted from the
 * stored sent_on string. getView binds one SentSMSVo from the shared data list and calls getImage,
 * which turns the record's contact id string into one bitmap: a default image when there is no id,
 * one photo for a single id, or up to four photos merged by getCombinedBitmap for a
 * comma-separated list. Each photo is painted over a theme color from Common and passed through
 * Common.getImageResize before it is shown.
 */
package pk.branolia.texter.listadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.RoundedImageView;
import pk.branolia.texter.vo.SentSMSVo;

public class ListViewSentAdapter extends ArrayAdapter<SentSMSVo> {

	public LayoutInflater inflater;
	/**
	 * Stored by the constructor, but getView does not read it; rows are always inflated from
	 * R.layout.row_list_schedule_fragment.
	 */
	int layoutResourceId;
	Context context;
	/**
	 * Groups the row's child views found by id; getView attaches it to the row as its tag.
	 */
	public static class  RecordHolder{
		ImageView iStatusIcon;
		TextView tSms;
		TextView tTime;
		TextView tFullDate;
		TextView tName;
		ImageView iUserIcon;
		ImageView iRepeat;
	}
	
	/**
	 * The pattern sent_on strings must match; getView parses with it twice, once for the date text
	 * and once for the time text.
	 */
	static SimpleDateFormat formatDateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	/**
	 * Replaced by the constructor's list, which is also handed to ArrayAdapter, so the adapter's
	 * count and data.get(position) read the same list.
	 */
	ArrayList<SentSMSVo> data = new ArrayList<SentSMSVo>();
	
	
	public ListViewSentAdapter(Context context, int layoutResourceId, ArrayList<SentSMSVo> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	/**
	 * Builds or reuses a row and fills it from the record at position. A recycled convertView
	 * keeps its views, but a new holder is filled with findViewById on every call.
	 */
	@SuppressLint("CutPasteId")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			
			row = inflater.inflate(R.layout.row_list_schedule_fragment, parent, false);
		
		}

		// A new holder is made even for a recycled row, and the tag set below replaces any holder
		// already stored there.
		RecordHolder holder = new RecordHolder();
		holder.iStatusIcon = (ImageView) row.findViewById(R.id.iStatusIcon);
		holder.tSms = (TextView) row.findViewById(R.id.tSms);
		holder.tName = (TextView) row.findViewById(R.id.tName);
		holder.tTime = (TextView) row.findViewById(R.id.tTime);
		holder.iUserIcon = (ImageView) row.findViewById(R.id.userIcon);
		holder.iRepeat = (ImageView) row.findViewById(R.id.iRepeat);
		holder.tFullDate = (TextView) row.findViewById(R.id.tFullDate);
		
		row.setTag(holder);
		
		SentSMSVo item = data.get(position);
		
		// Passing false sets the contact image at once, with no shrink and grow animation.
		getImage(item.getContact_id(), holder.iUserIcon,context,false);	
		
		// Matching is exact and case-sensitive; a value not listed here sets no image, so the view
		// keeps whatever it showed before.
		switch (item.getRepeat()) {
		
			case "NEVER" :
					holder.iRepeat.setImageResource(R.drawable.never);
					break;
			case "HOURLY" :
					holder.iRepeat.setImageResource(R.drawable.hourly);
					break;		
			case "DAILY" :
					holder.iRepeat.setImageResource(R.drawable.daily);
					break;	
			case "WEEKLY" :
					holder.iRepeat.setImageResource(R.drawable.weekly);
					break;	
			case "MONTHLY" :
					holder.iRepeat.setImageResource(R.drawable.monthly);
					break;	
			case "YEARLY" :
					holder.iRepeat.setImageResource(R.drawable.yearly);
					break;	
		
		}
		
	
		// Gives a 12-hour time with a marker, so a stored time of 14:30 becomes 02:30 PM in an
		// English locale.
		SimpleDateFormat convertTime = new SimpleDateFormat("hh:mm a");

		String date = "";
		// If sent_on does not match formatDateFull, the stack trace is printed and date stays
		// empty, so the row shows a blank date.
		try {
			Date d1 = formatDateFull.parse(item.getSent_on());
			
			DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yy");
			
			date = dateFormat.format(d1);
			
		} catch (ParseException e1) {

			e1.printStackTrace();
		}

		String time = "";

		// The same string is parsed again here; on failure time stays empty, independently of the
		// date text.
		try {

			Date d1 = formatDateFull.parse(item.getSent_on());
			
			time = convertTime.format(d1);
			
		} catch (ParseException e1) {

			e1.printStackTrace();
		}
		//set the values
		holder.tFullDate.setText(date);
		holder.tTime.setText(time);
		holder.tName.setText(item.getContact());
		holder.tSms.setText(item.getSms());
		//hide status
		holder.iStatusIcon.setVisibility(View.GONE);
		
		return row;
	}
	
	
	/**
	 * Chooses the image from contact_id and either sets it directly or, when flagAnimationOn is
	 * true, through Common.ImageViewAnimatedChange. Every non-"noId" id must parse as a long, or
	 * Long.valueOf throws NumberFormatException.
	 */
	private void getImage(String contact_id, ImageView user,Context ctx,boolean flagAnimationOn){
		
		Bitmap bMap = null;
		Bitmap RoundImgBitmap = null;
		Bitmap newBitmap;
		Canvas c;
		
		// "noId" and the empty string, in any letter case, both lead to the default image on the
		// neutral theme color.
		if (!contact_id.equalsIgnoreCase("noId") && !contact_id.equalsIgnoreCase("")) {
			
			if (contact_id.contains(",")) {
				
				String[] ids = contact_id.split(",");
				
				ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
				
				for (String id : ids) {
					
					// At most four photos are collected; "noId" entries are skipped and do not
					// count toward that limit.
					if (bitmapArray.size() < 4 && !id.equalsIgnoreCase("noId")) {
						
						bMap = null;
						
						long con_id = Long.valueOf(id);
						
						InputStream photo_stream = Common.openPhoto(con_id,ctx);
						
						if (photo_stream != null) {
							
							BufferedInputStream buf = new BufferedInputStream(photo_stream);
							
							bMap = BitmapFactory.decodeStream(buf);
							
						}
						
						// A missing photo stream or a failed decode both fall back to the shared
						// default contact image.
						if (bMap == null) {
							
							bMap = ApplicationState.sDefaultContactImage;
						}
						
						// Same-sized copy filled with this id's theme color, so transparent parts
						// of the photo show that color once it is drawn on top.
						newBitmap = Bitmap.createBitmap(bMap.getWidth(),bMap.getHeight(), bMap.getConfig());
						
						c = new Canvas(newBitmap);
						
						c.drawColor(Common.getThemeColor(null, id, null, ctx));
				      	
						c.drawBitmap(bMap, 0, 0, null);
						
						bMap = Common.getImageResize(newBitmap,ctx);
						
						bitmapArray.add(bMap);
					}
					
				}
				
				Bitmap multiPhotoBitmap =  getCombinedBitmap(bitmapArray);
				
				
				// Null comes back when every id was "noId": the empty list makes
				// getCombinedBitmap's parts.get(0) throw, and it returns null.
				if (multiPhotoBitmap == null) {
					
					multiPhotoBitmap = ApplicationState.sDefaultContactImage;
					
					newBitmap = Bitmap.createBitmap(multiPhotoBitmap.getWidth(),multiPhotoBitmap.getHeight(), multiPhotoBitmap.getConfig());
					
					c = new Canvas(newBitmap);
					
					c.drawColor(Common.getThemeColor(null, null, null, ctx));
			      	
					c.drawBitmap(multiPhotoBitmap, 0, 0, null);
					
					multiPhotoBitmap = Common.getImageResize(newBitmap,ctx);
					
				}
	
				if (!flagAnimationOn) {
					
					user.setImageBitmap(multiPhotoBitmap);
					
				}else {
					
					Common.ImageViewAnimatedChange(ctx, user, multiPhotoBitmap);
					
				}
				
			}else {
				

				long con_id = Long.valueOf(contact_id);
				
				InputStream photo_stream = Common.openPhoto(con_id,ctx);
				
				if (photo_stream != null) {
					
					BufferedInputStream buf = new BufferedInputStream(photo_stream);
					
					bMap = BitmapFactory.decodeStream(buf);
				}
				
				if (bMap == null) {
					
					bMap = ApplicationState.sDefaultContactImage;
					
				}
				
				newBitmap = Bitmap.createBitmap(bMap.getWidth(),bMap.getHeight(), bMap.getConfig());
				
				c = new Canvas(newBitmap);
				
				c.drawColor(Common.getThemeColor(null, contact_id, null, ctx));
		      	
				c.drawBitmap(bMap, 0, 0, null);
				
				RoundImgBitmap = Common.getImageResize(newBitmap,ctx);

				if (!flagAnimationOn) {

					user.setImageBitmap(RoundImgBitmap);
				}else {
					
					Common.ImageViewAnimatedChange(ctx, user, RoundImgBitmap);
					
				}
			}
			
			
		}else {
			
			bMap = ApplicationState.sDefaultContactImage;
			
			newBitmap = Bitmap.createBitmap(bMap.getWidth(),bMap.getHeight(), bMap.getConfig());
			
			c = new Canvas(newBitmap);
			
			c.drawColor(Common.getThemeColor(null, null, null, ctx));
	      	
			c.drawBitmap(bMap, 0, 0, null);
			
			RoundImgBitmap = Common.getImageResize(newBitmap,ctx);
			
			if (!flagAnimationOn) {
				
				user.setImageBitmap(RoundImgBitmap);
			}else {
				
				Common.ImageViewAnimatedChange(ctx, user, RoundImgBitmap);
				
			}
		}
		
	}
	// cropping image 
	private Bitmap getImageResize(Bitmap bitmap) {
		
		// Converts 50 dp to pixels for the current display, for example 100 px at density 2.0, and
		// hands that count with the bitmap to RoundedImageView.getCroppedBitmap.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
			50, context.getResources().getDisplayMetrics());
			
			bitmap = RoundedImageView.getCroppedBitmap(bitmap,px);
			return bitmap;
	}
	
	/**
	 * Plays shrink_to_middle on the view; only when it ends is the new bitmap set and
	 * grow_from_middle started, so the swap is hidden at the smallest point.
	 */
	public static void ImageViewAnimatedChange(Context c, final ImageView v, final Bitmap new_image) {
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
	 * Draws the parts onto a canvas twice the width and height of the first part. With width w and
	 * height h, two parts sit diagonally at (0.3w, 0) and (0.7w, h). Three parts go to (0, 0), (w,
	 * 0) and (0.5w, h), which centers the third on the bottom row. Four form a 2×2 grid, and a
	 * single part lands at (0, 0).
	 */
	public Bitmap getCombinedBitmap(ArrayList<Bitmap> parts) {
		Bitmap bitmap = null;
		float leftConstant;
		try {

			// Two parts take their own offsets and return early, so the loop below handles only
			// one, three or four parts.
			if (parts.size() == 2) {
				bitmap = Bitmap.createBitmap(parts.get(0).getWidth() * 2,
						parts.get(0).getHeight() * 2, Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(bitmap);
				Paint paint = new Paint();

				canvas.drawBitmap(parts.get(0),
						(float) (parts.get(0).getWidth() * 0.3),
						parts.get(0).getHeight() * 0, paint);
				canvas.drawBitmap(parts.get(1),
						(float) (parts.get(1).getWidth() * 0.7),
						parts.get(1).getHeight() * 1, paint);
				return bitmap;
			}

			bitmap = Bitmap.createBitmap(parts.get(0).getWidth() * 2,
					parts.get(0).getHeight() * 2, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();

			for (int i = 0; i < parts.size(); i++) {

				if (i == 2) {
					
					if (parts.size() == 3) {
						
						leftConstant = 0.5f;
						
					}else {
						
						leftConstant = (float) (i % 2);
					}
						
				} else {

					leftConstant = (float) (i % 2);
				}

				canvas.drawBitmap(parts.get(i), parts.get(i).getWidth() * leftConstant,
						parts.get(i).getHeight() * (i / 2), paint);
			}

		} catch (Exception e) {

			bitmap = null;

		}

		return bitmap;
	}
}
