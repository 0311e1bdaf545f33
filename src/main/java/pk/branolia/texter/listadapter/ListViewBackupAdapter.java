/*
 * A list adapter for backups. Each row shows a message count, backup name, backup date and
 * conversation count, with the date formatted through Common.checkDayString. getCount and getItem
 * read callListArray rather than the superclass's list. setArrayList swaps that list and asks the
 * list view to redraw.
 */
package pk.branolia.texter.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.vo.BackupVo;

public class ListViewBackupAdapter extends ArrayAdapter<BackupVo> {

    private Context ctx;
    public final LayoutInflater mFactory;
    public ArrayList<BackupVo> callListArray;
    /**
     * The same list is passed to the superclass, but after setArrayList only callListArray
     * changes, and the overridden getCount and getItem follow it.
     */
    public ListViewBackupAdapter(Context context, int layoutResourceId,int textViewResourceId, ArrayList<BackupVo> callList) {
        super(context, layoutResourceId, textViewResourceId, callList);
        callListArray = callList;
        ctx = context;
        mFactory = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // assign the view we are converting to a local variable
        View v = convertView;

        // first check to see if the view is null. if so, we have to inflate it.
        // to inflate it basically means to render, or show, the view.
        if (v == null) {
            // Rows are inflated into the parent without attaching them, as a ListView requires; a
            // non-null convertView is reused as is.
            v = mFactory.inflate(R.layout.row_list_backup, parent, false);
        }
        // The four TextViews are looked up again on every call, so a recycled row is filled
        // correctly without reading its tag.
        Holder holder = new Holder();
        holder.mCount = (TextView) v.findViewById(R.id.TMessagesCount);
        holder.backupName = (TextView) v.findViewById(R.id.TbackupName);
        holder.backupDate = (TextView) v.findViewById(R.id.TMessageTime);
        holder.cCount = (TextView)v.findViewById(R.id.TconversationCount);
        v.setTag(holder);

        BackupVo vo = getItem(position);
        String time = null;
        // The stored backup date goes through Common.checkDayString with 0 as its second argument,
        // and the result is shown as given.
        time = Common.checkDayString(vo.getBackupDate(), 0, ctx);

        holder.mCount.setText(vo.getMessageCount());
        holder.backupName.setText(vo.getBackupName());
        holder.backupDate.setText(time);
        holder.cCount.setText(vo.getConversationCount());

        return v;

    }


    @Override
    public int getCount() {
        return callListArray.size();
    }

    @Override
    public BackupVo getItem(int position) {
        return callListArray.get(position);

    }


    /**
     * Replacing the list and calling notifyDataSetChanged makes getCount and getItem report the
     * new items on the next layout.
     */
    public void setArrayList(ArrayList<BackupVo> callList) {
        this.callListArray = callList;
        this.notifyDataSetChanged();
    }


    private class Holder {
        public TextView mCount;
        public TextView backupName;
        public TextView backupDate;
        public TextView cCount;


    }

}
