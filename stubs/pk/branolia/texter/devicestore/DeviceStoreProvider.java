/*
 * Stand-in for the phone's own content providers, which Robolectric does not have: the telephony
 * providers (authorities "sms", "mms", "mms-sms"), the call log ("call_log") and the contacts
 * provider ("com.android.contacts"). One SQLite database (in memory) holds them all. Only the URIs,
 * columns and operations the app uses are answered. Thread ids are given per set of addresses as
 * the phone does (threads keyed by canonical address ids; message_count, snippet, date and read
 * follow the messages). The app's manifest does not declare it: the start runner and the tests
 * register it (DeviceStore.register() in the test sources).
 */
package pk.branolia.texter.devicestore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DeviceStoreProvider extends ContentProvider {

    public static final String AUTHORITIES = "sms;mms;mms-sms;call_log;com.android.contacts";

    private static final int SMS_ALL = 1, SMS_ID = 2, SMS_INBOX = 3, SMS_SENT = 4, SMS_CONVERSATIONS = 5,
            SMS_CONVERSATION_ID = 6;
    private static final int MMS_ALL = 10, MMS_ID = 11, MMS_INBOX = 12, MMS_SENT = 13, MMS_PART_OF = 14,
            MMS_ADDR_OF = 15, PART_ALL = 16, PART_ID = 17;
    private static final int THREADS = 20, THREAD_MESSAGES = 21, THREAD_ID = 22, CANONICAL_ADDRESSES = 23,
            OBSOLETE_THREADS = 24;
    private static final int CALLS = 30, CALL_ID = 31;
    private static final int CONTACTS = 40, CONTACT_ID = 41, CONTACT_PHOTO = 42, PHONES = 43, PHONE_LOOKUP = 44;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("sms", null, SMS_ALL);
        MATCHER.addURI("sms", "#", SMS_ID);
        MATCHER.addURI("sms", "inbox", SMS_INBOX);
        MATCHER.addURI("sms", "sent", SMS_SENT);
        MATCHER.addURI("sms", "conversations", SMS_CONVERSATIONS);
        MATCHER.addURI("sms", "conversations/#", SMS_CONVERSATION_ID);
        MATCHER.addURI("mms", null, MMS_ALL);
        MATCHER.addURI("mms", "#", MMS_ID);
        MATCHER.addURI("mms", "inbox", MMS_INBOX);
        MATCHER.addURI("mms", "sent", MMS_SENT);
        MATCHER.addURI("mms", "#/part", MMS_PART_OF);
        MATCHER.addURI("mms", "#/addr", MMS_ADDR_OF);
        MATCHER.addURI("mms", "part", PART_ALL);
        MATCHER.addURI("mms", "part/#", PART_ID);
        MATCHER.addURI("mms-sms", "conversations", THREADS);
        MATCHER.addURI("mms-sms", "conversations/#", THREAD_MESSAGES);
        MATCHER.addURI("mms-sms", "conversations/obsolete", OBSOLETE_THREADS);
        MATCHER.addURI("mms-sms", "threadID", THREAD_ID);
        MATCHER.addURI("mms-sms", "canonical-addresses", CANONICAL_ADDRESSES);
        MATCHER.addURI("call_log", "calls", CALLS);
        MATCHER.addURI("call_log", "calls/#", CALL_ID);
        MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
        MATCHER.addURI("com.android.contacts", "contacts/#", CONTACT_ID);
        MATCHER.addURI("com.android.contacts", "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
        MATCHER.addURI("com.android.contacts", "phone_lookup/*", PHONE_LOOKUP);
    }

    private static final String[] SCHEMA = {
            "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER,"
                    + " date INTEGER, date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1,"
                    + " type INTEGER, subject TEXT, body TEXT, service_center TEXT, locked INTEGER DEFAULT 0,"
                    + " error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)",
            "CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
                    + " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, m_id TEXT, sub TEXT,"
                    + " sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER,"
                    + " m_size INTEGER, pri INTEGER, rr INTEGER, d_rpt INTEGER, resp_st INTEGER, st INTEGER, tr_id TEXT,"
                    + " locked INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, text_only INTEGER DEFAULT 0,"
                    + " err_type INTEGER DEFAULT 0)",
            // The column order is the phone's: callers read a part row by position (3 ct, 12 _data, 13 text).
            "CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT,"
                    + " name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT,"
                    + " _data TEXT, text TEXT)",
            "CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, contact_id INTEGER,"
                    + " address TEXT, type INTEGER, charset INTEGER)",
            "CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
                    + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0,"
                    + " read INTEGER DEFAULT 1, type INTEGER DEFAULT 0, error INTEGER DEFAULT 0,"
                    + " has_attachment INTEGER DEFAULT 0)",
            "CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)",
            "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER DEFAULT 0,"
                    + " type INTEGER, new INTEGER DEFAULT 1, name TEXT)",
            "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, photo BLOB)",
            // data1, data2, data3 are Phone.NUMBER, Phone.TYPE, Phone.LABEL.
            "CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT,"
                    + " data2 INTEGER DEFAULT 2, data3 TEXT)",
            "CREATE VIEW contacts_view AS SELECT _id, display_name, CASE WHEN photo IS NULL THEN NULL ELSE _id END"
                    + " AS photo_id, EXISTS (SELECT 1 FROM phones WHERE contact_id = contacts._id) AS has_phone_number"
                    + " FROM contacts",
            "CREATE VIEW phones_view AS SELECT phones._id AS _id, contact_id, display_name, data1, data2, data3,"
                    + " photo_id, has_phone_number FROM phones JOIN contacts_view ON contacts_view._id = contact_id",
    };

    /** Latest SMS of each thread with the thread's SMS count, as the phone's sms/conversations answers. */
    private static final String SMS_CONVERSATIONS_TABLE = "(SELECT sms.thread_id AS thread_id, groups.msg_count AS"
            + " msg_count, sms.body AS snippet, sms.date AS date FROM sms, (SELECT thread_id AS group_thread_id,"
            + " MAX(date) AS group_date, COUNT(*) AS msg_count FROM sms GROUP BY thread_id) AS groups"
            + " WHERE sms.thread_id = group_thread_id AND sms.date = group_date)";

    /** Columns of a thread's messages when the caller names none. */
    private static final String[] THREAD_MESSAGES_DEFAULT = {"transport_type", "_id", "thread_id", "address", "body",
            "date", "date_sent", "read", "type", "status", "locked", "error_code", "sub", "sub_cs", "m_type", "msg_box",
            "exp", "m_size"};

    private SQLiteOpenHelper helper;
    private Set<String> smsColumns;
    private Set<String> pduColumns;

    @Override
    public boolean onCreate() {
        // With a null name the helper opens an in-memory database, so everything stored here is
        // lost with the helper or the process, unlike the phone's providers, which keep their data
        // in database files.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        smsColumns = columnsOf("sms");
        pduColumns = columnsOf("pdu");
        return true;
    }

    private Set<String> columnsOf(String table) {
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        Set<String> columns = new HashSet<String>(Arrays.asList(c.getColumnNames()));
        c.close();
        return columns;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI has a null type here, while the phone's sms and mms providers answer MIME
        // types such as vnd.android.cursor.dir/sms.
        return null;
    }

    // ---------------------------------------------------------------- query

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        int match = MATCHER.match(uri);
        String table;
        String where = uriWhere(match);
        String[] whereArgs = uriWhereArgs(match, uri);
        String defaultSort = "date DESC";
        switch (match) {
            case SMS_ALL:
            case SMS_ID:
            case SMS_INBOX:
            case SMS_SENT:
            case SMS_CONVERSATION_ID:
                table = "sms";
                break;
            case SMS_CONVERSATIONS:
                table = SMS_CONVERSATIONS_TABLE;
                break;
            case MMS_ALL:
            case MMS_ID:
            case MMS_INBOX:
            case MMS_SENT:
                table = "pdu";
                break;
            case MMS_PART_OF:
            case PART_ALL:
            case PART_ID:
                table = "part";
                defaultSort = null;
                break;
            case MMS_ADDR_OF:
                table = "addr";
                defaultSort = null;
                break;
            case THREADS:
                // The phone's mms-sms/conversations answers the newest message of each thread
                // unless the query asks simple=true for the threads table; here every query on it
                // gets rows of the threads table.
                table = "threads";
                break;
            case THREAD_MESSAGES:
                return queryThreadMessages(db, uri, projection, selection, selectionArgs, sortOrder);
            case THREAD_ID:
                List<String> recipients = uri.getQueryParameters("recipient");
                long threadId = recipients.isEmpty() ? -1 : getOrCreateThreadId(db, recipients);
                return db.rawQuery("SELECT _id FROM threads WHERE _id = ?", new String[]{String.valueOf(threadId)});
            case CANONICAL_ADDRESSES:
                table = "canonical_addresses";
                defaultSort = null;
                break;
            case CALLS:
            case CALL_ID:
                table = "calls";
                break;
            case CONTACTS:
            case CONTACT_ID:
                table = "contacts_view";
                defaultSort = null;
                break;
            case CONTACT_PHOTO:
                // Photo.PHOTO is the column data15.
                table = "(SELECT _id AS contact_id, photo AS data15 FROM contacts WHERE photo IS NOT NULL)";
                defaultSort = null;
                break;
            case PHONES:
                table = "phones_view";
                defaultSort = null;
                break;
            case PHONE_LOOKUP:
                // One row per phone row whose number the phone would take as the one looked up.
                table = "(SELECT _id AS phone_id, contact_id AS _id, display_name, photo_id, data1 AS number,"
                        + " data2 AS type, data3 AS label, has_phone_number FROM phones_view)";
                List<String> ids = matchingPhoneIds(db, uri.getLastPathSegment());
                where = "phone_id IN (" + placeholders(ids.size()) + ")";
                whereArgs = ids.toArray(new String[ids.size()]);
                defaultSort = null;
                break;
            default:
                return null;
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);
        if (where != null) {
            qb.appendWhere(where);
        }
        Cursor c = qb.query(db, projection, selection, concat(whereArgs, selectionArgs), null, null,
                TextUtils.isEmpty(sortOrder) ? defaultSort : sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * The messages of one thread, SMS and MMS together, oldest first, as the phone's
     * mms-sms/conversations/<id> answers: each named column comes from the row's own table, or is
     * NULL when that table has no such column; transport_type is "sms" or "mms".
     */
    private Cursor queryThreadMessages(SQLiteDatabase db, Uri uri, String[] projection, String selection,
                                       String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : THREAD_MESSAGES_DEFAULT;
        String threadId = uri.getLastPathSegment();
        StringBuilder sms = new StringBuilder("SELECT ");
        StringBuilder mms = new StringBuilder("SELECT ");
        StringBuilder outer = new StringBuilder("SELECT ");
        Set<String> seen = new HashSet<String>();
        for (int i = 0; i < columns.length; i++) {
            String name = columns[i];
            // A name asked for twice keeps its own name once; the repeat gets a private alias.
            String alias = seen.add(name) ? name : "c" + i;
            sms.append(smsColumnOrNull(name)).append(" AS \"").append(alias).append("\", ");
            mms.append(mmsColumnOrNull(name)).append(" AS \"").append(alias).append("\", ");
            outer.append(i > 0 ? ", " : "").append('"').append(alias).append("\" AS \"").append(name).append('"');
        }
        String filter = TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")";
        sms.append("date AS normalized_date FROM sms WHERE thread_id = ?").append(filter);
        mms.append("date * 1000 AS normalized_date FROM pdu WHERE thread_id = ?").append(filter);
        outer.append(" FROM (").append(sms).append(" UNION ALL ").append(mms).append(") ORDER BY ")
                .append(TextUtils.isEmpty(sortOrder) ? "normalized_date ASC" : sortOrder);
        String[] half = concat(new String[]{threadId}, selectionArgs);
        Cursor c = db.rawQuery(outer.toString(), concat(half, half));
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    private String smsColumnOrNull(String name) {
        if (name.equals("transport_type")) {
            return "'sms'";
        }
        return smsColumns.contains(name) ? name : "NULL";
    }

    private String mmsColumnOrNull(String name) {
        if (name.equals("transport_type")) {
            return "'mms'";
        }
        return pduColumns.contains(name) ? name : "NULL";
    }

    // ---------------------------------------------------------------- insert

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
        int match = MATCHER.match(uri);
        long id;
        Uri result;
        switch (match) {
            case SMS_ALL:
            case SMS_INBOX:
            case SMS_SENT:
                id = insertSms(db, match, values);
                result = ContentUris.withAppendedId(Uri.parse("content://sms"), id);
                break;
            case MMS_ALL:
            case MMS_INBOX:
            case MMS_SENT:
                if (!values.containsKey("msg_box")) {
                    values.put("msg_box", match == MMS_SENT ? 2 : 1);
                }
                if (!values.containsKey("date")) {
                    values.put("date", System.currentTimeMillis() / 1000L);
                }
                id = db.insertOrThrow("pdu", null, values);
                updateThread(db, values.getAsLong("thread_id"));
                result = ContentUris.withAppendedId(Uri.parse("content://mms"), id);
                break;
            case MMS_PART_OF:
                String mid = uri.getPathSegments().get(0);
                values.put("mid", mid);
                id = db.insertOrThrow("part", null, values);
                String ct = values.getAsString("ct");
                if (!"text/plain".equals(ct) && !"application/smil".equals(ct)) {
                    ContentValues data = new ContentValues();
                    data.put("_data", new File(getContext().getDir("devicestore_parts", Context.MODE_PRIVATE),
                            "PART_" + id).getPath());
                    db.update("part", data, "_id = ?", new String[]{String.valueOf(id)});
                }
                updateThreadsOf(db, threadsOf(db, "pdu", "_id = ?", new String[]{mid}));
                result = ContentUris.withAppendedId(Uri.parse("content://mms/part"), id);
                break;
            case MMS_ADDR_OF:
                values.put("msg_id", uri.getPathSegments().get(0));
                id = db.insertOrThrow("addr", null, values);
                result = Uri.parse("content://mms/" + uri.getPathSegments().get(0) + "/addr/" + id);
                break;
            case CALLS:
                if (!values.containsKey("date")) {
                    values.put("date", System.currentTimeMillis());
                }
                id = db.insertOrThrow("calls", null, values);
                result = ContentUris.withAppendedId(Uri.parse("content://call_log/calls"), id);
                break;
            case CONTACTS:
                // data15 is Photo.PHOTO: a contact's photo may come with it.
                if (values.containsKey("data15")) {
                    values.put("photo", values.getAsByteArray("data15"));
                    values.remove("data15");
                }
                id = db.insertOrThrow("contacts", null, values);
                result = ContentUris.withAppendedId(Uri.parse("content://com.android.contacts/contacts"), id);
                break;
            case PHONES:
                // A phone row names its contact_id, or brings a display_name for a new contact.
                if (!values.containsKey("contact_id")) {
                    ContentValues contact = new ContentValues();
                    contact.put("display_name", values.getAsString("display_name"));
                    values.put("contact_id", db.insertOrThrow("contacts", null, contact));
                }
                values.remove("display_name");
                id = db.insertOrThrow("phones", null, values);
                result = ContentUris.withAppendedId(Uri.parse("content://com.android.contacts/data/phones"), id);
                break;
            default:
                return null;
        }
        notifyChange(uri);
        return result;
    }

    private long insertSms(SQLiteDatabase db, int match, ContentValues values) {
        Integer given = values.getAsInteger("type");
        // As on the phone, the inbox and sent folders set their own type.
        int type = match == SMS_INBOX ? 1 : match == SMS_SENT ? 2 : given != null ? given : 1;
        values.put("type", type);
        if (type != 1) {
            // As on the phone, a message that does not go into the inbox is read.
            values.put("read", 1);
        }
        if (!values.containsKey("date")) {
            values.put("date", System.currentTimeMillis());
        }
        Long threadId = values.getAsLong("thread_id");
        String address = values.getAsString("address");
        if ((threadId == null || threadId == 0) && !TextUtils.isEmpty(address)) {
            threadId = getOrCreateThreadId(db, Arrays.asList(address));
            values.put("thread_id", threadId);
        }
        if (threadId != null && Integer.valueOf(3).equals(values.getAsInteger("type"))) {
            // A new draft replaces the thread's earlier draft.
            db.delete("sms", "thread_id = ? AND type = 3", new String[]{String.valueOf(threadId)});
        }
        long id = db.insertOrThrow("sms", null, values);
        updateThread(db, threadId);
        return id;
    }

    // ---------------------------------------------------------------- update and delete

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = MATCHER.match(uri);
        String where = and(uriWhere(match), selection);
        String[] args = concat(uriWhereArgs(match, uri), selectionArgs);
        int count;
        Set<Long> threads = new HashSet<Long>();
        switch (match) {
            case SMS_ALL:
            case SMS_ID:
            case SMS_INBOX:
            case SMS_SENT:
            case SMS_CONVERSATION_ID:
                threads = threadsOf(db, "sms", where, args);
                count = db.update("sms", values, where, args);
                break;
            case MMS_ALL:
            case MMS_ID:
            case MMS_INBOX:
            case MMS_SENT:
                threads = threadsOf(db, "pdu", where, args);
                count = db.update("pdu", values, where, args);
                break;
            case THREAD_MESSAGES:
                // Marks a whole thread, e.g. as read: its SMS and its MMS alike.
                threads = threadsOfMessages(db, where, args);
                count = db.update("sms", values, where, args) + db.update("pdu", values, where, args);
                break;
            case CALLS:
                count = db.update("calls", values, where, args);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        updateThreadsOf(db, threads);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = MATCHER.match(uri);
        String where = and(uriWhere(match), selection);
        String[] args = concat(uriWhereArgs(match, uri), selectionArgs);
        int count;
        Set<Long> threads = new HashSet<Long>();
        switch (match) {
            case SMS_ALL:
            case SMS_ID:
            case SMS_INBOX:
            case SMS_SENT:
            case SMS_CONVERSATION_ID:
                threads = threadsOf(db, "sms", where, args);
                count = db.delete("sms", where, args);
                break;
            case MMS_ALL:
            case MMS_ID:
            case MMS_INBOX:
            case MMS_SENT:
                threads = threadsOf(db, "pdu", where, args);
                count = deleteMms(db, where, args);
                break;
            case THREADS:
            case THREAD_MESSAGES:
                threads = threadsOfMessages(db, where, args);
                count = db.delete("sms", where, args) + deleteMms(db, where, args);
                break;
            case OBSOLETE_THREADS:
                // Threads that no message points at any more.
                count = db.delete("threads", "NOT EXISTS (SELECT 1 FROM sms WHERE thread_id = threads._id)"
                        + " AND NOT EXISTS (SELECT 1 FROM pdu WHERE thread_id = threads._id)", null);
                break;
            case CALLS:
            case CALL_ID:
                count = db.delete("calls", where, args);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        updateThreadsOf(db, threads);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /** Deletes MMS rows with their parts (and the parts' files) and addresses. */
    private int deleteMms(SQLiteDatabase db, String where, String[] args) {
        Cursor c = db.query("pdu", new String[]{"_id"}, where, args, null, null, null);
        while (c.moveToNext()) {
            String[] mid = {c.getString(0)};
            Cursor parts = db.query("part", new String[]{"_data"}, "mid = ? AND _data IS NOT NULL", mid, null, null, null);
            while (parts.moveToNext()) {
                new File(parts.getString(0)).delete();
            }
            parts.close();
            db.delete("part", "mid = ?", mid);
            db.delete("addr", "msg_id = ?", mid);
        }
        c.close();
        return db.delete("pdu", where, args);
    }

    // ---------------------------------------------------------------- part files

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != PART_ID) {
            throw new FileNotFoundException("No file at " + uri);
        }
        Cursor c = helper.getReadableDatabase().query("part", new String[]{"_data"}, "_id = ?",
                new String[]{uri.getLastPathSegment()}, null, null, null);
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        if (path == null) {
            throw new FileNotFoundException("No file at " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    // ---------------------------------------------------------------- threads

    /**
     * The thread of exactly these recipients, made when there is none. Each address gets one
     * canonical id (phone numbers that the phone would take as the same number share it); a
     * thread is keyed by its sorted, space-separated canonical ids.
     */
    private long getOrCreateThreadId(SQLiteDatabase db, Collection<String> recipients) {
        Set<Long> ids = new TreeSet<Long>();
        for (String address : recipients) {
            ids.add(canonicalAddressId(db, address));
        }
        String recipientIds = TextUtils.join(" ", ids);
        Cursor c = db.query("threads", new String[]{"_id"}, "recipient_ids = ?", new String[]{recipientIds},
                null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("date", System.currentTimeMillis());
        values.put("recipient_ids", recipientIds);
        values.put("type", ids.size() > 1 ? 1 : 0);
        return db.insertOrThrow("threads", null, values);
    }

    private long canonicalAddressId(SQLiteDatabase db, String address) {
        boolean email = address.contains("@");
        Cursor c = db.query("canonical_addresses", new String[]{"_id", "address"}, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                String known = c.getString(1);
                if (email ? address.equalsIgnoreCase(known) : PhoneNumberUtils.compare(address, known)) {
                    return c.getLong(0);
                }
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("address", address);
        return db.insertOrThrow("canonical_addresses", null, values);
    }

    private Set<Long> threadsOf(SQLiteDatabase db, String table, String where, String[] args) {
        Set<Long> threads = new HashSet<Long>();
        Cursor c = db.query(true, table, new String[]{"thread_id"}, where, args, null, null, null, null);
        while (c.moveToNext()) {
            if (!c.isNull(0)) {
                threads.add(c.getLong(0));
            }
        }
        c.close();
        return threads;
    }

    /** The threads of the SMS and the MMS that match. */
    private Set<Long> threadsOfMessages(SQLiteDatabase db, String where, String[] args) {
        Set<Long> threads = threadsOf(db, "sms", where, args);
        threads.addAll(threadsOf(db, "pdu", where, args));
        return threads;
    }

    private void updateThreadsOf(SQLiteDatabase db, Set<Long> threads) {
        for (Long threadId : threads) {
            updateThread(db, threadId);
        }
    }

    /**
     * Brings a thread's row in line with its messages, as the phone does after each change: a
     * thread left without messages goes; otherwise its count (drafts left out), date and snippet
     * of the newest message, read (no unread inbox message), failed messages and attachments.
     */
    private void updateThread(SQLiteDatabase db, Long threadId) {
        if (threadId == null) {
            return;
        }
        Object[] id = {threadId};
        db.execSQL("DELETE FROM threads WHERE _id = ?1 AND NOT EXISTS (SELECT 1 FROM sms WHERE thread_id = ?1)"
                + " AND NOT EXISTS (SELECT 1 FROM pdu WHERE thread_id = ?1)", id);
        String newest = "(SELECT date AS d, body AS s, 0 AS cs FROM sms WHERE thread_id = ?1"
                + " UNION ALL SELECT date * 1000, sub, sub_cs FROM pdu WHERE thread_id = ?1)";
        db.execSQL("UPDATE threads SET"
                + " message_count = (SELECT COUNT(*) FROM sms WHERE thread_id = ?1 AND type <> 3)"
                + " + (SELECT COUNT(*) FROM pdu WHERE thread_id = ?1 AND msg_box <> 3),"
                + " date = (SELECT MAX(d) FROM " + newest + "),"
                + " snippet = (SELECT s FROM " + newest + " ORDER BY d DESC LIMIT 1),"
                + " snippet_cs = (SELECT cs FROM " + newest + " ORDER BY d DESC LIMIT 1),"
                + " read = NOT EXISTS (SELECT 1 FROM sms WHERE thread_id = ?1 AND read = 0 AND type = 1)"
                + " AND NOT EXISTS (SELECT 1 FROM pdu WHERE thread_id = ?1 AND read = 0 AND msg_box = 1),"
                + " error = (SELECT COUNT(*) FROM sms WHERE thread_id = ?1 AND type = 5)"
                + " + (SELECT COUNT(*) FROM pdu WHERE thread_id = ?1 AND msg_box = 5),"
                + " has_attachment = EXISTS (SELECT 1 FROM part JOIN pdu ON part.mid = pdu._id"
                + " WHERE pdu.thread_id = ?1 AND part.ct NOT IN ('text/plain', 'application/smil'))"
                + " WHERE _id = ?1", id);
    }

    // ---------------------------------------------------------------- helpers

    /** Ids of the phone rows whose number the phone would take as the one looked up. */
    private List<String> matchingPhoneIds(SQLiteDatabase db, String number) {
        List<String> ids = new ArrayList<String>();
        Cursor c = db.query("phones", new String[]{"_id", "data1"}, null, null, null, null, null);
        while (c.moveToNext()) {
            if (number != null && c.getString(1) != null && PhoneNumberUtils.compare(number, c.getString(1))) {
                ids.add(c.getString(0));
            }
        }
        c.close();
        return ids;
    }

    /**
     * The rows a URI names within its table (one row, a box or a thread's messages), or null for
     * the whole table.
     */
    private static String uriWhere(int match) {
        switch (match) {
            case SMS_ID:
            case MMS_ID:
            case PART_ID:
            case CALL_ID:
            case CONTACT_ID:
                return "_id = ?";
            case SMS_INBOX:
                return "type = 1";
            case SMS_SENT:
                return "type = 2";
            case MMS_INBOX:
                return "msg_box = 1";
            case MMS_SENT:
                return "msg_box = 2";
            case SMS_CONVERSATION_ID:
            case THREAD_MESSAGES:
                return "thread_id = ?";
            case MMS_PART_OF:
                return "mid = ?";
            case MMS_ADDR_OF:
                return "msg_id = ?";
            case CONTACT_PHOTO:
                return "contact_id = ?";
            default:
                return null;
        }
    }

    /** The value for uriWhere's "?": the URI's one numeric path segment (the '#' its pattern matched). */
    private static String[] uriWhereArgs(int match, Uri uri) {
        String where = uriWhere(match);
        if (where == null || !where.endsWith("?")) {
            return null;
        }
        for (String segment : uri.getPathSegments()) {
            if (TextUtils.isDigitsOnly(segment)) {
                return new String[]{segment};
            }
        }
        return null;
    }

    private static String and(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return TextUtils.isEmpty(b) ? null : b;
        }
        return TextUtils.isEmpty(b) ? a : "(" + a + ") AND (" + b + ")";
    }

    private static String[] concat(String[] a, String[] b) {
        if (a == null || a.length == 0) {
            return b;
        }
        if (b == null || b.length == 0) {
            return a;
        }
        String[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static String placeholders(int n) {
        StringBuilder sb = new StringBuilder(n == 0 ? "NULL" : "?");
        for (int i = 1; i < n; i++) {
            sb.append(", ?");
        }
        return sb.toString();
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        String authority = uri.getAuthority();
        if ("sms".equals(authority) || "mms".equals(authority)) {
            getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
        }
    }
}
