/*
 * Turns an SQLiteException into a short low-storage toast when its message says the database file
 * could not be opened, and rethrows every other one to the caller.
 */
package pk.renredor.texter.conversation;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.widget.Toast;

/**
 * Handling of errors the phone's stores report through SQLite.
 */
public final class SqliteWrapper {

    private static final String SQLITE_EXCEPTION_DETAIL_MESSAGE = "unable to open database file";

    private SqliteWrapper() {
    }

    /**
     * A store that cannot open its database (the phone's storage is full) is reported to the user;
     * any other error is thrown on.
     */
    public static void checkSQLiteException(Context context, SQLiteException e) {
        // The null check comes first, so a message-less exception takes the rethrow branch instead
        // of failing on startsWith.
        if (e.getMessage() != null && e.getMessage().startsWith(SQLITE_EXCEPTION_DETAIL_MESSAGE)) {
            Toast.makeText(context, "Low storage: the messages cannot be read", Toast.LENGTH_SHORT).show();
        } else {
            throw e;
        }
    }
}
