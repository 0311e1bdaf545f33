/*
 * Binds the thread cursor to list rows, with two view types so that blocked rows and normal rows
 * are recycled separately. For each row, the type is found by building a Conversation from it and
 * checking its single recipient against the shared blockedCursor. newView inflates the matching
 * layout, and bindView fills the row according to its class. Content changes are not requeried
 * here but passed to a listener. Rows leaving the screen drop their contact listener in
 * onMovedToScrapHeap.
 */
package pk.branolia.texter.listadapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import pk.renredor.texter.conversation.ContactList;
import pk.renredor.texter.conversation.Conversation;
import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.library.Common;

/**
 * The threads of a Conversation.startQueryForAll cursor as rows of the inbox list
 * (ConversationListItem) or of the inbox picker (InboxListItem). A thread with a blocked number
 * gets an empty row, so it is not shown.
 */
public class ConversationListAdapter extends CursorAdapter implements AbsListView.RecyclerListener {
    private static final int ITEM_TYPE_THREAD = 0;
    private static final int ITEM_TYPE_BLOCKED = 1;

    public final LayoutInflater mFactory;
    /**
     * The blocked numbers (NumberModel.getBlockedNumberCursor). The screens set it again before
     * each new thread cursor, so rows are bound against the current block list.
     */
    public static Cursor blockedCursor;
    // true: rows of the inbox list; false: rows of the inbox picker
    private final boolean flagInboxList;
    private OnContentChangedListener mOnContentChangedListener;

    public ConversationListAdapter(Context context, Cursor cursor, boolean flagInboxList) {
        // No auto-requery: a content change is handed to the listener, which queries again.
        super(context, cursor, false);
        mFactory = LayoutInflater.from(context);
        this.flagInboxList = flagInboxList;
    }

    public interface OnContentChangedListener {
        void onContentChanged(ConversationListAdapter adapter);
    }

    public void setOnContentChangedListener(OnContentChangedListener l) {
        mOnContentChangedListener = l;
    }

    @Override
    protected void onContentChanged() {
        Cursor cursor = getCursor();
        // A change that arrives after the cursor is closed, or before a listener is set, is
        // dropped.
        if (cursor != null && !cursor.isClosed() && mOnContentChangedListener != null) {
            mOnContentChangedListener.onContentChanged(this);
        }
    }

    @Override
    public int getViewTypeCount() {
        // With two types, the list never hands an empty blocked row to a thread row, or the other
        // way round.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // getItem moves the adapter's cursor to the position and returns it, so the check reads
        // that row.
        return getItemViewType((Cursor) getItem(position));
    }

    private int getItemViewType(Cursor cursor) {
        ContactList recipients = Conversation.from(mContext, cursor).getRecipients();
        // Only a one-recipient thread can be blocked.
        if (recipients.size() == 1 && blockedCursor != null && !blockedCursor.isClosed()) {
            String number = recipients.get(0).getNumber();
            // blockedCursor is shared and is rewound and scanned from the start for every row
            // checked. The first match ends the scan.
            blockedCursor.moveToPosition(-1);
            while (blockedCursor.moveToNext()) {
                if (Common.doesNumbersMatch(blockedCursor.getString(0), number)) {
                    return ITEM_TYPE_BLOCKED;
                }
            }
        }
        return ITEM_TYPE_THREAD;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The same check as getItemViewType chooses the layout, so a blocked row is always
        // inflated from the empty layout, in either list.
        if (getItemViewType(cursor) == ITEM_TYPE_BLOCKED) {
            return mFactory.inflate(R.layout.row_list_empty, parent, false);
        }
        if (flagInboxList) {
            return mFactory.inflate(R.layout.row_list_conversation, parent, false);
        }
        return mFactory.inflate(R.layout.row_list_inbox_picker, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Rows are told apart by their view class, so an empty blocked row falls through both
        // branches and is left unbound. The row layouts must inflate these classes for binding to
        // happen.
        if (view instanceof ConversationListItem) {
            Conversation conv = Conversation.from(context, cursor);
            ((ConversationListItem) view).bind(context, new ConversationListItemData(context, conv));
        } else if (view instanceof InboxListItem) {
            Conversation conv = Conversation.from(context, cursor);
            ((InboxListItem) view).bind(context, new ConversationListItemData(context, conv));
        }
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // Unregistering here stops contact updates for rows that no longer show a thread.
        if (view instanceof ConversationListItem) {
            ((ConversationListItem) view).unbind();
        } else if (view instanceof InboxListItem) {
            ((InboxListItem) view).unbind();
        }
    }
}
