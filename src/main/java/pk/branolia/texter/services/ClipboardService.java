/*
 * Copies the "copyToClip" string extra from the starting intent to the system clipboard, shows a
 * toast with the outcome and stops itself. copyToClipboard picks the old text clipboard or the
 * ClipData API by SDK level.
 */
package pk.branolia.texter.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.ClipboardManager;
import android.widget.Toast;

public class ClipboardService extends Service {
	/**
	 * Kept between starts, so an intent without extras reuses the text of an earlier start.
	 */
	String text;
	boolean flag = false ;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			text = extras.getString("copyToClip");
		}
		// Missing or empty text copies nothing and shows no toast.
		if (text != null && !text.equalsIgnoreCase("")) {
			flag = copyToClipboard(getApplicationContext());
			if (flag)
				Toast.makeText(getApplicationContext(), "SMS copied Successfully", Toast.LENGTH_LONG).show();
			else
				Toast.makeText(getApplicationContext(), "failed , copy to clipboard", Toast.LENGTH_LONG).show();
		}
		stopSelf();
		return START_STICKY_COMPATIBILITY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("NewApi")
	@TargetApi(11)
	public boolean copyToClipboard(Context context) {
		boolean copied = false;
		try {
			// Before API 11 only android.text.ClipboardManager exists; the annotations let the
			// newer branch build against older SDK levels.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("clip", text);
				clipboard.setPrimaryClip(clip);
			}
			// Reached only when no exception occurred, so any failure returns false.
			copied = true;
		} catch (Exception e) {
		}
		return copied;
	}
}
