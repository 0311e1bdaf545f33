// Stand-in for FileUtils of the aFileChooser library (com.ipaulpro.afilechooser), which is not
// served: the intent to pick a file, and the local path behind a picked file's Uri.
package com.ipaulpro.afilechooser.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FileUtils {

    private FileUtils() {
    }

    /** An ACTION_GET_CONTENT intent for any openable file. */
    public static Intent createGetContentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /** Whether url names a file on this device rather than a web address. */
    public static boolean isLocal(String url) {
        return url != null && !url.startsWith("http://") && !url.startsWith("https://");
    }

    /**
     * The file system path of uri: the path of a file:// Uri, the path of a primary external
     * storage document, or the data column a content provider gives for it; null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            if ("primary".equalsIgnoreCase(split[0]) && split.length == 2) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            // In this stub only primary external storage documents resolve to a path. The library
            // also maps downloads and media documents to file paths through their providers, while
            // here those documents only get the plain query below.
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
