/*
 * A list adapter for backed-up inbox messages, using row_list_home_inbox rows. Each row shows the
 * sender name or number, a formatted time, the content and a contact photo drawn on a theme
 * colour. The constructor gives the superclass no items, so getCount, getItem and setArrayList
 * over messageListArray are what make any data appear. Each getView looks up the views again,
 * builds the avatar and resizes it with Common.getImageResize.
 */
package pk.branolia.texter.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.TypedValue;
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
import pk.branolia.texter.library.RoundedImageView;
import pk.branolia.texter.vo.InboxVo;

public class ListViewBackupInboxAdapter  extends ArrayAdapter<InboxVo> {

    private Context ctx;

    public ArrayList<InboxVo> messageListArray;
    public ListViewBackupInboxAdapter(Context context, int textViewResourceId, ArrayList<InboxVo> messageList) {
        super(context, textViewResourceId);
        messageListArray = messageList;
        ctx = context;

    }

    @Override
    public int getViewTypeCount() {
        // Two view types: 0 for items with an empty sender name and 1 otherwise. Both types
        // inflate the same layout, so recycling between them is harmless.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        final InboxVo inboxVo = getItem(position);
        // getSenderName must not return null here, or equals throws.
        if (inboxVo.getSenderName().equals("")) {
            return 0;

        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // assign the view we are converting to a local variable
        View row = convertView;
        int color = 0;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater
                    .inflate(R.layout.row_list_home_inbox,
                            parent, false);
        }


        // A fresh holder is filled on each call instead of being read from the row's tag, so
        // recycled rows need no tag.
        final RecordHolder holder = new RecordHolder();


        holder.messageContent = (TextView) row.findViewById(R.id.tSms);
        holder.user = (ImageView) row.findViewById(R.id.userIcon);
        holder.messageTime = (TextView) row.findViewById(R.id.tTime);
        holder.messageSenderName = (TextView) row.findViewById(R.id.tName);




        final InboxVo inboxVo = getItem(position);

        holder.messageTime.setText(Common.checkDayString(inboxVo.getInboxTime(), 0, ctx));
        // An empty sender name falls back to showing the phone number.
        if (!inboxVo.getSenderName().equalsIgnoreCase("")) {
            holder.messageSenderName.setText(inboxVo.getSenderName());

        } else {

            holder.messageSenderName.setText(inboxVo.getMessageNumber());
        }

        Bitmap bitmap = null;
        // The colour depends only on the message number; the person id and thread id are passed as
        // null.
        color = Common.getThemeColor(inboxVo.getMessageNumber(), null, null, ctx);

        // A non-empty contact id must parse as a long. A non-numeric id throws
        // NumberFormatException, which the catch below absorbs, so the row falls back to the
        // default image.
        if(!inboxVo.getContact_id().equals("")){
            final String id = inboxVo.getContact_id();
            try {
                final long con_id = Long.valueOf(id);
                final InputStream photo_stream = Common.openPhoto(con_id,ctx);
                if (photo_stream != null) {
                    final BufferedInputStream buf = new BufferedInputStream (photo_stream);
                    try {
                        bitmap = BitmapFactory.decodeStream(buf);
                    } finally {
                        // Closing the buffered wrapper in finally also closes the photo stream,
                        // even when decoding throws.
                        buf.close();
                    }

                }
            } catch (Exception e) {
                // no contact photo; the default image is used below
            }

        }
        // Covers no contact id, no photo stream, a failed decode and any caught exception.
        if (bitmap == null) {
            bitmap =  ApplicationState.sDefaultContactImage;
        }

        // The avatar is drawn over a bitmap of the same size filled with the theme colour, so its
        // transparent areas show that colour.
        final Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        final Canvas  canvas = new Canvas(newBitmap);

        // theme color behind the avatar
        canvas.drawColor(color);

        canvas.drawBitmap(bitmap, 0, 0, null);

        bitmap = Common.getImageResize(newBitmap, ctx);

        holder.user.setImageBitmap(bitmap);

        holder.messageContent.setText(inboxVo.getMessageContent());

        return row;

    }


    @Override
    public int getCount() {
        return messageListArray.size();
    }

    @Override
    public InboxVo getItem(int position) {
        return messageListArray.get(position);

    }


    public void setArrayList(ArrayList<InboxVo> messageList) {
        messageListArray = messageList;
        notifyDataSetChanged();
    }

    /**
     * Crops the bitmap to a round image of 50dp.
     */

    private Bitmap getImageResize(Bitmap bitmap) {
        // 50 dp in pixels is the crop diameter, for example 150 at a density of 3.0;
        // RoundedImageView crops the bitmap to a round image of that size.
        int px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                50,
                ctx.getResources().getDisplayMetrics()
        );
        return RoundedImageView.getCroppedBitmap(bitmap, px);
    }


    private class RecordHolder {
        public TextView messageContent;
        public ImageView user;
        public TextView messageTime;
        public TextView messageSenderName;


    }

}
