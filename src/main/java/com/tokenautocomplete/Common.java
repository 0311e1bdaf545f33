package com.tokenautocomplete;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * this class is to check the day (if it is today or yesterday or any other day)
 * and convert timestamp into date string
 */
public class Common
{

	/**
	 * Takes epoch milliseconds as a decimal string; a non-numeric value throws
	 * NumberFormatException. Formats use the default locale and time zone.
	 */
	public static String checkDayString(String date)
	{
		String time1 = "";
		long longDate = Long.parseLong(date);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(longDate);
		int msgDay = c.get(Calendar.DAY_OF_YEAR);

		Calendar todate = Calendar.getInstance();
		Date now = todate.getTime();

		int today = todate.get(Calendar.DAY_OF_YEAR);

		int msgYear = c.get(Calendar.YEAR);
		int thisYear = todate.get(Calendar.YEAR);

		int yesterday = today - 1;

		// if it is today

		if (msgYear == thisYear)
		{

			if (msgDay == today)
			{
				long longTime = Long.parseLong(date);
				// Today gives only the time, e.g. "3:05 PM".
				SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
				time1 = sdf.format(new Date(longTime));
			}
			else

				// if it is Yesterday

				if (msgDay == yesterday)
				{
					long longTime = Long.parseLong(date);
					SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
					String time = sdf.format(new Date(longTime));
					// The formatted time above is not part of the returned text.
					time1 = "Yesterday";
				}
				else
				{
					long longTime = Long.parseLong(date);
					// Same year gives no year, e.g. "Tue, 5 Mar"; other years append yyyy.
					SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM");
					time1 = sdf.format(new Date(longTime));
				}
		}
		else
		{
			long longTime = Long.parseLong(date);
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy");
			time1 = sdf.format(new Date(longTime));
		}

		return time1;

	}

	/**
	 * this method is for to get contact name according to some number
	 * 
	 * @param context
	 * @param phoneNumber
	 * @return contact name
	 */
	@SuppressLint("NewApi")
	public static String getContactName(Context context, String phoneNumber)
	{
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));

		// Stays empty when the cursor is null or no contact matches; only the first row is read.
		String contactName = "";

		Cursor cursor = cr.query(uri, new String[]
		{ ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				contactName = cursor.getString(cursor
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}

			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		return contactName;
	}

	/**
	 * this method is to fetch contactid according to phone number
	 * 
	 * @param context
	 * @param phoneNumber
	 * @return contactId
	 */
	@SuppressLint("NewApi")
	public static String fetchContactIdFromPhoneNumber(Context context, String phoneNumber)
	{

		String contactId = "";
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		String[] projection =
		{ ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID,
				ContactsContract.PhoneLookup.PHOTO_ID };
		// Rows arrive in localized name order, so a later row overwrites an earlier one.
		String sortOrder = ContactsContract.PhoneLookup.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, sortOrder);

		if (cursor.moveToFirst())
		{
			do
			{
				String contactImageUri = cursor.getString(cursor
						.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_ID));
				String id = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
				// Keeps the _ID of the last matching row with a non-null PHOTO_ID; empty if none
				// has one.
				if (contactImageUri != null)
				{
					contactId = id;
				}

			}
			while (cursor.moveToNext());
		}
		cursor.close();

		return contactId;
	}

	public boolean checkTime(String date)
	{

		// Only an exact "dd/MM/yyyy" string with zero-padded day and month matches today.
		String currentdate = new SimpleDateFormat("dd/MM/yyyy").format((new Date()));

		if (date.equals(currentdate))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Uses the same day and year rules as checkDayString, returning a code instead of text.
	 */
	public int checkDay(String date)
	{
		int res;
		long longDate = Long.parseLong(date);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(longDate);
		int msgDay = c.get(Calendar.DAY_OF_YEAR);

		Calendar todate = Calendar.getInstance();
		Date now = todate.getTime();

		int today = todate.get(Calendar.DAY_OF_YEAR);

		int msgYear = c.get(Calendar.YEAR);
		int thisYear = todate.get(Calendar.YEAR);

		int yesterday = today - 1;

		// 1 = today, 2 = yesterday, 3 = any other day

		if (msgYear == thisYear)
		{
			if (msgDay == today)
			{
				res = 1;
			}
			else if (msgDay == yesterday)
			{
				res = 2;
			}
			else
			{
				res = 3;
			}

		}
		else
		{
			res = 3;
		}

		return res;
	}


	@SuppressLint("NewApi")
	public static InputStream openPhoto(long contactId, Context context)
	{
		Uri contactUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId);
		Uri photoUri = Uri.withAppendedPath(contactUri,
				ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		Cursor cursor = context.getContentResolver().query(
				photoUri,
				new String[]
				{ ContactsContract.Contacts.Photo.DATA15 }, null, null, null);
		// Returns null when the query gives no cursor, no row or a null blob.
		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					byte[] data = cursor.getBlob(0);
					if (data != null)
					{
						return new ByteArrayInputStream(data);
					}
				}
			}
			finally
			{
				// Runs even on the early return above, so the cursor is always closed.
				cursor.close();
			}
		}
		return null;
	}

}
