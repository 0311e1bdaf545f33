/*
 * Binds scheduled SMS records to list rows, showing each record's message, recipients, time, date,
 * repeat icon, paused marker and contact avatar. getView inflates a row or reuses a recycled one,
 * finds its child views, fills them from the record at that position, and calls getImage to build
 * the avatar. getImage draws each contact photo, or the shared default image, over a theme colour
 * and resizes it through Common. For a comma-separated id list it merges up to four such images
 * with getCombinedBitmap.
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
import pk.branolia.texter.vo.NewSMSVo;

public class ListViewScheduleAdapter extends ArrayAdapter<NewSMSVo> {
    /**
     * This initial list is replaced in the constructor by the list also handed to the superclass,
     * and getView reads records from it by position.
     */
    ArrayList<NewSMSVo> data = new ArrayList<NewSMSVo>();
    Context context;
    int layoutResourceId;
    public LayoutInflater inflater;

    public ListViewScheduleAdapter(Context context, int layoutResourceId,
                                   ArrayList<NewSMSVo> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        // The inflater is fetched once here and reused for every row getView creates.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Suppresses lint's check on findViewById lookups that look copied from one another.
     */
    @SuppressLint("CutPasteId")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Only rows the ListView has not recycled are inflated. Passing the parent with
        // attachToRoot false applies its layout params without adding the row, which the ListView
        // does itself.
        if (row == null) {
            row = inflater.inflate(R.layout.row_list_schedule_fragment, parent, false);

        }

        // Child views are looked up again on every call, whether the row is new or recycled, and
        // the holder is then stored as the row's tag.
        RecordHolder holder = new RecordHolder();
        holder.iStatusIcon = (ImageView) row.findViewById(R.id.iStatusIcon);
        holder.tSms = (TextView) row.findViewById(R.id.tSms);
        holder.tName = (TextView) row.findViewById(R.id.tName);
        holder.tTime = (TextView) row.findViewById(R.id.tTime);
        holder.iUserIcon = (ImageView) row.findViewById(R.id.userIcon);
        holder.iRepeat = (ImageView) row.findViewById(R.id.iRepeat);
        holder.tFullDate = (TextView) row.findViewById(R.id.tFullDate);

        row.setTag(holder);

        NewSMSVo nsm = data.get(position);
        // A null repeat value makes this string switch throw NullPointerException. Any unmatched
        // value leaves the image untouched, so a recycled row keeps its previous icon.
        switch (nsm.getRepeat()) {

            case "NEVER":
                holder.iRepeat.setImageResource(R.drawable.never);
                break;

            case "HOURLY":
                holder.iRepeat.setImageResource(R.drawable.hourly);
                break;

            case "DAILY":
                holder.iRepeat.setImageResource(R.drawable.daily);
                break;

            case "WEEKLY":
                holder.iRepeat.setImageResource(R.drawable.weekly);
                break;

            case "MONTHLY":
                holder.iRepeat.setImageResource(R.drawable.monthly);
                break;

            case "YEARLY":
                holder.iRepeat.setImageResource(R.drawable.yearly);
                break;
        }

        // Both formats use the default locale. Text stored as yyyy-MM-dd is shown as a short
        // weekday, day, short month and two-digit year.
        DateFormat df = new SimpleDateFormat("EEE, d MMM yy");
        SimpleDateFormat convertDate = new SimpleDateFormat("yyyy-MM-dd");
        String date = nsm.getScheduledDate();
        Date dateToConvert = null;
        // If parsing fails, date still holds the stored text and is displayed unchanged.
        try {
            dateToConvert = convertDate.parse(date);
            date = df.format(dateToConvert);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.tFullDate.setText(date);
        // The avatar is built on the UI thread during every bind, with animation off so the bitmap
        // is set directly.
        getImage(null, nsm.getContactId(), holder.iUserIcon, context,false);
        holder.tTime.setText(nsm.getScheduledTime());
        // A space is added after each comma for display, so "Ann,Bob" becomes "Ann, Bob".
        String name = nsm.getContact().replace(",", ", ");
        holder.tName.setText(name);
        holder.tSms.setText(nsm.getSms());

        String isActive = nsm.isActive();
        // Only "1", compared case-insensitively, counts as active. The transparent image clears
        // any paused icon a recycled row still shows, while null or any other value shows the
        // paused icon.
        if (isActive != null && isActive.equalsIgnoreCase("1")) {
            holder.iStatusIcon.setImageResource(android.R.color.transparent);
        } else {
            holder.iStatusIcon.setImageResource(R.drawable.ic_action_schedule_task_paused);
        }

        return row;

    }

    /**
     * Holds the row's child views so they can be filled in one place after lookup.
     */
    static class RecordHolder {
        ImageView iStatusIcon;
        TextView tSms;
        TextView tFullDate;
        TextView tName;
        TextView tTime;
        ImageView iUserIcon;
        ImageView iRepeat;

    }

    /**
     * contact_id must not be null, because equalsIgnoreCase is called on it. number is passed to
     * getThemeColor, and getView always passes null for it.
     */
    private void getImage(String number, String contact_id, ImageView user,
                          Context ctx,boolean flagAnimationOn) {

        if (contact_id.equalsIgnoreCase("noId") || contact_id.equalsIgnoreCase("")) {
            Bitmap bitmap = ApplicationState.sDefaultContactImage;
            // A fresh bitmap of the same size and config is filled with the theme colour before
            // the image is drawn on it, so transparent parts of the image show the colour.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Common.getThemeColor(number, null,
                    null, ctx));
            canvas.drawBitmap(bitmap, 0, 0, null);
            bitmap = Common.getImageResize(newBitmap, ctx);
            if(!flagAnimationOn)
                user.setImageBitmap(bitmap);
            else
                Common.ImageViewAnimatedChange(ctx, user, bitmap);
            return;
        }

        // Ids other than "noId" must parse as longs, or Long.valueOf throws. For "12,noId,7", only
        // 12 and 7 produce images, giving two parts.
        if (contact_id.contains(",")) {
            String[] parts = contact_id.split(",");
            ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
            for (String id : parts) {
                // The cap of four matches the 2x2 grid that getCombinedBitmap lays out.
                if (bitmapArray.size() >= 4)
                    break;
                if (id.equalsIgnoreCase("noId"))
                    continue;
                Bitmap innerBitmap = null;
                long con_id = Long.valueOf(id);
                InputStream photo_stream = Common.openPhoto(con_id, ctx);
                if (photo_stream != null) {
                    BufferedInputStream buf = new BufferedInputStream(
                            photo_stream);
                    innerBitmap = BitmapFactory.decodeStream(buf);

                }
                // The default image is used both when no photo stream exists and when decoding it
                // returns null.
                if (innerBitmap == null)
                    innerBitmap = ApplicationState.sDefaultContactImage;

                Bitmap newBitmap = Bitmap.createBitmap(innerBitmap.getWidth(),
                        innerBitmap.getHeight(), innerBitmap.getConfig());
                Canvas canvas = new Canvas(newBitmap);
                // Passing this id lets each part get its own background colour.
                canvas.drawColor(Common.getThemeColor(number, id, null, ctx));
                canvas.drawBitmap(innerBitmap, 0, 0, null);
                innerBitmap = Common.getImageResize(newBitmap, ctx);
                bitmapArray.add(innerBitmap);
            }
            // A null result means getCombinedBitmap threw, for example on an empty list when every
            // id was "noId". A single default avatar is then built instead.
            Bitmap multiPhotoBitmap = getCombinedBitmap(bitmapArray);
            if (multiPhotoBitmap == null) {
                multiPhotoBitmap = ApplicationState.sDefaultContactImage;
                Bitmap newBitmap = Bitmap.createBitmap(
                        multiPhotoBitmap.getWidth(),
                        multiPhotoBitmap.getHeight(),
                        multiPhotoBitmap.getConfig());
                Canvas canvas = new Canvas(newBitmap);
                canvas.drawColor(Common.getThemeColor(number, null, null, ctx));
                canvas.drawBitmap(multiPhotoBitmap, 0, 0, null);
                multiPhotoBitmap = Common
                        .getImageResize(newBitmap, ctx);
            }
            if (!flagAnimationOn)
                user.setImageBitmap(multiPhotoBitmap);
            else
                Common.ImageViewAnimatedChange(ctx,
                        user, multiPhotoBitmap);

        } else {
            // A single id takes the same path as one part of the list branch, without combining.
            Bitmap bitmap = null;
            long con_id = Long.valueOf(contact_id);
            InputStream photo_stream = Common.openPhoto(con_id, ctx);
            if (photo_stream != null) {
                BufferedInputStream buf = new BufferedInputStream(photo_stream);
                bitmap = BitmapFactory.decodeStream(buf);
            }
            if (bitmap == null)
                bitmap = ApplicationState.sDefaultContactImage;
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Common.getThemeColor(number, contact_id, null
                    , ctx));
            canvas.drawBitmap(bitmap, 0, 0, null);
            bitmap = Common.getImageResize(newBitmap, ctx);
            if (!flagAnimationOn)
                user.setImageBitmap(bitmap);
            else
                Common.ImageViewAnimatedChange(ctx, user, bitmap);
        }
    }

    private Bitmap getImageResize(Bitmap bitmap) {

        // Converts 50 dp to pixels using the display density. At density 2.0 this is 100 px, the
        // size passed to RoundedImageView for cropping.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                50, context.getResources().getDisplayMetrics());
        bitmap = RoundedImageView.getCroppedBitmap(bitmap, px);
        return bitmap;
    }

    /**
     * Shrinks the view, swaps in the new bitmap only when the shrink ends, then grows it back. The
     * change therefore happens while the view is collapsed.
     */
    public static void ImageViewAnimatedChange(Context c, final ImageView v,
                                               final Bitmap new_image) {
        final Animation anim_out = AnimationUtils.loadAnimation(c,
                R.anim.shrink_to_middle);
        final Animation anim_in = AnimationUtils.loadAnimation(c,
                R.anim.grow_from_middle);
        anim_out.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                v.setImageBitmap(new_image);
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                    }
                });
                v.startAnimation(anim_in);
            }
        });
        v.startAnimation(anim_out);
    }

    /**
     * The canvas is twice the width and height of the first part, so all parts are assumed to be
     * that size. An empty list makes parts.get(0) throw, which the catch turns into null.
     */
    public Bitmap getCombinedBitmap(ArrayList<Bitmap> parts) {
        Bitmap bitmap;

        try {
            // Two parts are set diagonally. With 100 px parts on a 200 px canvas, the first sits
            // at (30, 0) and the second at (70, 100).
            if (parts.size()==2) {
                bitmap = Bitmap.createBitmap(parts.get(0).getWidth() * 2,
                        parts.get(0).getHeight() * 2, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                canvas.drawBitmap(parts.get(0), (float) (parts.get(0).getWidth() * 0.3),
                        parts.get(0).getHeight() * 0, paint);
                canvas.drawBitmap(parts.get(1), (float) (parts.get(1).getWidth() * 0.7),
                        parts.get(1).getHeight() * 1, paint);
            }else {
                bitmap = Bitmap.createBitmap(parts.get(0).getWidth() * 2,
                        parts.get(0).getHeight() * 2, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                // The column is i % 2 and the row is i / 2. Four 100 px parts land at (0,0),
                // (100,0), (0,100) and (100,100), and a single part sits alone in the top-left
                // quarter.
                for (int i = 0; i < parts.size(); i++) {
                    float leftConstant;
                    // When there are exactly three parts, the third is centred under the top two,
                    // at x = 0.5 × width, or 50 px for a 100 px part.
                    if (i == 2) {
                        if (parts.size() == 3)
                            leftConstant = (float) 0.5;
                        else
                            leftConstant = i % 2;
                    } else
                        leftConstant = i % 2;
                    canvas.drawBitmap(parts.get(i), parts.get(i).getWidth() * leftConstant,
                            parts.get(i).getHeight() * (i / 2), paint);
                }
            }
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }




}
