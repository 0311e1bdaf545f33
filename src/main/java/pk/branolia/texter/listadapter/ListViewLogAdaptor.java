/*
 * Binds blocked-log entries (InboxVo) into rows of R.layout.row_list_log. getView takes the item
 * at the position and uses getItemViewType(String) to choose between the sender name and the
 * number. When contact pictures are on and the item has a contact id, it loads a round photo
 * through openPhoto. It then fills the message line according to the number type and the log type.
 * getRoundedShape offers a separate way to clip a bitmap to a fixed-size circle.
 */
package pk.branolia.texter.listadapter;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.RoundedImageView;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.vo.InboxVo;

@SuppressLint("ViewHolder")
public class ListViewLogAdaptor extends ArrayAdapter<InboxVo> {

    Context context;
    int layoutResourceId;
    /**
     * The constructor replaces this with the caller's list, the same list handed to the
     * ArrayAdapter base, so both read the same entries.
     */
    ArrayList<InboxVo> data = new ArrayList<InboxVo>();


    public ListViewLogAdaptor(Context context, int layoutResourceId, ArrayList<InboxVo> data) {

        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // Type checking method
    public int getItemViewType(String name) {

        // Returns 0 for an empty sender name and 1 otherwise; name must be non-null because equals
        // is called on it. getView shows the name for 1 and falls back to the number for 0.
        if (name.equals("")) {
            return 0;
        } else {
            return 1;
        }

    }

    @SuppressLint("CutPasteId")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Declarations
        View row = convertView;

        new NumberModel(context);

        InboxVo lv = data.get(position);

        String name = lv.getSenderName();


        // Final type value
        int type = getItemViewType(name);


        // A recycled row is kept as it is; only a null convertView is inflated, with attachToRoot
        // false so the list view does the attaching.
        if (row == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_list_log, parent, false);

        }

        // A new holder is built and its views looked up on every call, then stored as the row's
        // tag.
        RecordHolder holder = new RecordHolder();
        holder.tName = (TextView) row.findViewById(R.id.tName);
        holder.tSms = (TextView) row.findViewById(R.id.tSms);
        holder.tTime = (TextView) row.findViewById(R.id.tTime);
        holder.user = (ImageView) row.findViewById(R.id.userIcon);
        row.setTag(holder);

        InboxVo item = data.get(position);

        String id = item.getContact_id();

        // Contact ids can arrive as the literal text "null" or as null; both become empty, so the
        // checks below fall through to the default face.
        if ("null".equals(id)) {
            id = "";
        }
        if (id == null) {
            id = "";
        }
        {
            if (ApplicationState.Show_Contact_Pictures) {

                if (!id.equals("")) {
                    // A non-empty id must be all digits, or Long.valueOf throws
                    // NumberFormatException.
                    long con_id = Long.valueOf(id);

                    InputStream photo_stream = openPhoto(con_id);
                    // openPhoto returns null when the contact has no stored photo, and the default
                    // round face is used instead.
                    if (photo_stream != null) {


                        // 50 dp converted to pixels for this screen, e.g. 100 px at a density of
                        // 2.0; this is the size passed to RoundedImageView.getCroppedBitmap.
                        int px = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 50, context
                                        .getResources().getDisplayMetrics());
                        BufferedInputStream buf = new BufferedInputStream(
                                photo_stream);
                        Bitmap my_btmp = BitmapFactory.decodeStream(buf);
                        Bitmap roundedBitmap = RoundedImageView
                                .getCroppedBitmap(my_btmp, px);

                        holder.user.setImageBitmap(roundedBitmap);

                    } else {
                        holder.user.setImageResource(R.drawable.round_face);
                    }
                } else {

                    holder.user.setImageResource(R.drawable.round_face);

                }

            } else {
                holder.user.setImageResource(R.drawable.round_face);

            }


        }


        String time = Common.checkDayString(item.getInboxTime(), 0, context);


        // Private-type numbers show their message text. Other entries show a fixed blocked-sms,
        // blocked-mms or blocked-call string chosen by log type; a null or unrecognised log type
        // counts as a call. getNumberType() must not be null here.
        if (item.getNumberType()
                .equalsIgnoreCase(ApplicationState.PRIVATE_NUMBERS)) {
            holder.tSms.setText(item.getMessageContent());
        } else if (item.getLogType() != null
                && item.getLogType().equalsIgnoreCase("sms")) {
            holder.tSms.setText(R.string.log_adatper_sms_blocked);
        } else if (item.getLogType() != null
                && item.getLogType().equalsIgnoreCase("mms")) {
            holder.tSms.setText(R.string.log_adatper_mms_blocked);
        } else {
            holder.tSms.setText(R.string.log_adatper_call_blocked);
        }
        holder.tTime.setText(time);


        // Show the sender name when known, otherwise the number
        if (type == 1) {

            holder.tName.setText(name);
        } else {
            holder.tName.setText(item.getMessageNumber());

        }

        return row;

    }


    /**
     * Reads the photo blob from the contact's photo directory and wraps it in an in-memory stream.
     * Returns null when the cursor is null, has no row, or holds a null blob. The finally block
     * closes the cursor even on the early return, and the stream stays readable because it reads
     * the byte array already fetched.
     */
    public InputStream openPhoto(long contactId) {
        Uri photoUri = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, contactId);
        photoUri = Uri.withAppendedPath(photoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        InputStream stream = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    byte[] data = cursor.getBlob(0);
                    if (data != null) {
                        stream = new ByteArrayInputStream(data);
                        return stream;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return stream;
    }

    /**
     * Draws onto a new 125 by 125 ARGB_8888 bitmap clipped to a circle centred at (62, 62) with
     * radius 62.5. The whole source is scaled into the 125 square, so non-square sources are
     * stretched.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int targetWidth = 125;
        int targetHeight = 125;
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth), ((float) targetHeight)) / 2),
                Path.Direction.CCW);
        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;
        canvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(),
                sourceBitmap.getHeight()), new Rect(0, 0, targetWidth,
                targetHeight), null);
        return targetBitmap;
    }

    static class RecordHolder {
        TextView tName;
        TextView tTime;
        TextView tSms;
        ImageView user;

    }

}
