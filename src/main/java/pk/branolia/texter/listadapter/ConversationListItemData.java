/*
 * Copies a Conversation's fields into a snapshot for one row. It turns the date into display text
 * via Common.checkDayString and the unread flag into isRead. Only the names can change:
 * updateRecipients formats them again from the held ContactList, and the constructor calls it
 * once.
 */
package pk.branolia.texter.listadapter;

import android.content.Context;

import pk.renredor.texter.conversation.ContactList;
import pk.renredor.texter.conversation.Conversation;
import pk.branolia.texter.library.Common;

/**
 * What one row of the inbox list (ConversationListItem) or of the inbox picker (InboxListItem)
 * shows of a conversation: its recipients, the snippet, the day text of its date and its read,
 * draft and error states.
 */
public class ConversationListItemData {
    private final long mThreadId;
    private final String mSubject;
    private final String mDate;
    private final boolean mIsRead;
    private final boolean mHasError;
    private final boolean mHasDraft;
    private final ContactList mRecipients;
    private String mFrom;

    public ConversationListItemData(Context context, Conversation conv) {
        mThreadId = conv.getThreadId();
        mSubject = conv.getSnippet();
        mDate = Common.checkDayString(String.valueOf(conv.getDate()), 0, context);
        // The negation of hasUnreadMessages, so a thread with any unread message reads as unread.
        mIsRead = !conv.hasUnreadMessages();
        mHasError = conv.hasError();
        mHasDraft = conv.hasDraft();
        // Later calls to updateRecipients format whatever this list holds at that time.
        mRecipients = conv.getRecipients();
        updateRecipients();
    }

    /**
     * Takes the recipients' names again, e.g. once a contact look-up has found a name for a
     * number. A group shows its names joined by ", ".
     */
    public void updateRecipients() {
        mFrom = mRecipients.formatNames(", ");
    }

    public long getThreadId() {
        return mThreadId;
    }

    public String getFrom() {
        return mFrom;
    }

    public ContactList getContacts() {
        return mRecipients;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getDate() {
        return mDate;
    }

    public boolean isRead() {
        return mIsRead;
    }

    public boolean hasError() {
        return mHasError;
    }

    public boolean hasDraft() {
        return mHasDraft;
    }
}
