package pk.branolia.texter.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.model.PeopleSettingModel;
import pk.branolia.texter.vo.PeopleSettingVo;
import pk.branolia.texter.vo.Person;

/**
 * Helpers shared by the screens: day and time texts from timestamps (today, yesterday or any
 * other day), contact look-ups, number matching, thread colours and bitmaps, saved images and
 * files, and permissions.
 */
public class Common
{

	/**
	 * Takes epoch milliseconds as a decimal string; a non-numeric value throws
	 * NumberFormatException. Formats use the default locale and time zone.
	 */
	public static String checkDayString(String date, int type, Context context)
	{
		String dayString = "";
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
				dayString = sdf.format(new Date(longTime));
			}
			else

				// if it is Yesterday

				if (msgDay == yesterday)
				{
					long longTime = Long.parseLong(date);
					SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
					String time = sdf.format(new Date(longTime));
					// The formatted time above is not part of the returned text.
					dayString = "Yesterday";
				}
				else
				{
					long longTime = Long.parseLong(date);
					// Same year gives no year, e.g. "Tue, 5 Mar"; other years append yyyy.
					SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM");
					dayString = sdf.format(new Date(longTime));
				}
		}
		else
		{
			long longTime = Long.parseLong(date);
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy");
			dayString = sdf.format(new Date(longTime));
		}

		return dayString;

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

	/**
	 * Two sender addresses are the same when they are equal ignoring case and spaces; phone
	 * numbers (digits, '+', separators) are also the same when Android's loose comparison
	 * matches them, e.g. "+92 300 1234567" and "03001234567". An address with letters (a
	 * sender name like "TELENOR") only matches itself.
	 */
	public static boolean doesNumbersMatch(String first, String second)
	{
		if (first == null || second == null)
		{
			return false;
		}
		String a = first.replace(" ", "");
		String b = second.replace(" ", "");
		if (a.equalsIgnoreCase(b))
		{
			return a.length() > 0;
		}
		if (stringCheck(a) || stringCheck(b))
		{
			return false;
		}
		return PhoneNumberUtils.compare(a, b);
	}

	/**
	 * True when the text has a letter in it, i.e. it is a name or a sender name rather than a
	 * phone number that can be called.
	 */
	public static boolean stringCheck(String str)
	{
		if (str == null)
		{
			return false;
		}
		for (int i = 0; i < str.length(); i++)
		{
			if (Character.isLetter(str.charAt(i)))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The thread's colour from threadColorsArray. A given thread without a people_setting row gets
	 * one (the next colour in turn). No thread is looked up or made for the number: with no thread,
	 * a contact id picks a colour of its own, and with nothing the default colour (index 7) is used.
	 */
	public static int getThemeColor(String number, String contact_id, String thread_id, Context context)
	{
		int size = ApplicationState.threadColorsArray.size();
		if (thread_id != null && !thread_id.equals("") && !thread_id.equals("-1"))
		{
			PeopleSettingVo setting = PeopleSettingModel.getThreadSettings(thread_id);
			if (setting == null)
			{
				PeopleSettingModel.AddSetting(thread_id, context);
				setting = PeopleSettingModel.getThreadSettings(thread_id);
			}
			if (setting != null)
			{
				return ApplicationState.threadColorsArray.get(Math.abs(setting.getColorIndex()) % size);
			}
		}
		if (contact_id != null && !contact_id.equals(""))
		{
			return ApplicationState.threadColorsArray.get(Math.abs(contact_id.hashCode() % size));
		}
		return ApplicationState.threadColorsArray.get(7 % size);
	}

	/**
	 * The colour a little darker (80% brightness), for the status bar under a toolbar colour.
	 */
	public static int darkenColor(int color)
	{
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.8f;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}

	/**
	 * A background that shows the colour while pressed and nothing otherwise.
	 */
	public static Drawable setState(int pressedColor)
	{
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[]
		{ android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
		states.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
		return states;
	}

	/**
	 * A copy of the bubble-side image with every pixel of colour `from` (alpha kept) painted in
	 * colour `to`.
	 */
	public static Bitmap setSentSideImageColor(Bitmap image, int from, int to)
	{
		Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		result.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++)
		{
			if ((pixels[i] & 0x00FFFFFF) == (from & 0x00FFFFFF))
			{
				pixels[i] = (pixels[i] & 0xFF000000) | (to & 0x00FFFFFF);
			}
		}
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * Gives the text cursor the colour (Android 10 and later can set it).
	 */
	public static void setCursorDrawableColor(TextView editText, int color)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			GradientDrawable cursor = new GradientDrawable();
			cursor.setColor(color);
			cursor.setSize(dptoPxCoversion(editText.getContext(), 2), 0);
			editText.setTextCursorDrawable(cursor);
		}
	}

	/**
	 * The image shrunk to fit in a square of maxImageSize pixels, keeping its proportions; a
	 * smaller image is returned as it is, null as null.
	 */
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter)
	{
		if (realImage == null)
		{
			return null;
		}
		float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
		if (ratio >= 1)
		{
			return realImage;
		}
		int width = Math.round(ratio * realImage.getWidth());
		int height = Math.round(ratio * realImage.getHeight());
		return Bitmap.createScaledBitmap(realImage, width, height, filter);
	}

	/**
	 * Saves the image as a JPEG named after `name` in the app's private image folder and returns
	 * its path (null when there is no image or it cannot be written).
	 */
	public static String saveToInternalStorage(Context context, Bitmap bitmapImage, String name)
	{
		if (bitmapImage == null)
		{
			return null;
		}
		File directory = new ContextWrapper(context).getDir("imageDir", Context.MODE_PRIVATE);
		File path = new File(directory, name.replaceAll("[^A-Za-z0-9_-]", "_") + ".jpg");
		return writeJpeg(bitmapImage, path) ? path.getAbsolutePath() : null;
	}

	/**
	 * Shows a thread's wallpaper: a saved image path or a colour stored as its decimal int. A
	 * thread without one shows the app background chosen in the settings.
	 */
	public static void loadImageFromStorage(String path, ImageView img, Context context)
	{
		if (path == null || path.equals("") || path.equals("null"))
		{
			path = PreferenceManager.getDefaultSharedPreferences(context).getString("prefsAppBackground", "");
		}
		showBackground(path, img);
	}

	/**
	 * Shows the app background chosen in the settings (image path or colour) in its preview.
	 */
	public static void loadImageFromStorageSerrings(String path, ImageView img, Context context)
	{
		showBackground(path, img);
	}

	private static void showBackground(String path, ImageView img)
	{
		if (img == null)
		{
			return;
		}
		if (path == null || path.equals("") || path.equals("null"))
		{
			img.setImageDrawable(null);
		}
		else if (path.matches("-?\\d+"))
		{
			img.setImageDrawable(new ColorDrawable(Integer.parseInt(path)));
		}
		else
		{
			Bitmap bitmap = new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
			img.setImageBitmap(bitmap);
		}
	}

	/**
	 * Deletes a saved wallpaper image; a colour or an empty value has no file.
	 */
	public static void DeleteImageFromStorage(String path, Context context)
	{
		if (path != null && !path.equals(""))
		{
			File file = new File(path);
			if (file.isFile())
			{
				file.delete();
			}
		}
	}

	/**
	 * Saves the image as a JPEG in the phone's Pictures/Texter folder and lets the gallery know.
	 */
	public static void saveImageToExternalStorage(Context context, Bitmap image)
	{
		File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Texter");
		directory.mkdirs();
		File file = new File(directory, "IMG_" + System.currentTimeMillis() + ".jpg");
		if (writeJpeg(image, file))
		{
			MediaScannerConnection.scanFile(context, new String[]
			{ file.getPath() }, null, null);
		}
	}

	/**
	 * The contact picture at list size (50dp square).
	 */
	public static Bitmap getImageResize(Bitmap image, Context context)
	{
		int size = dptoPxCoversion(context, 50);
		return Bitmap.createScaledBitmap(image, size, size, true);
	}

	/**
	 * Fades the image view out, puts the new image in and fades it back in.
	 */
	public static void ImageViewAnimatedChange(Context context, final ImageView imageView, final Bitmap newImage)
	{
		final Animation animOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		final Animation animIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		animOut.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				imageView.setImageBitmap(newImage);
				imageView.startAnimation(animIn);
			}
		});
		imageView.startAnimation(animOut);
	}

	/**
	 * One picture made of up to four contact pictures: two side by side, three as one half and
	 * two quarters, four as quarters. Null for none, the picture itself for one.
	 */
	public static Bitmap getCombinedBitmap(ArrayList<Bitmap> bitmaps)
	{
		if (bitmaps == null || bitmaps.isEmpty())
		{
			return null;
		}
		if (bitmaps.size() == 1)
		{
			return bitmaps.get(0);
		}
		int width = bitmaps.get(0).getWidth();
		int height = bitmaps.get(0).getHeight();
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		int count = Math.min(bitmaps.size(), 4);
		Rect[] cells;
		if (count == 2)
		{
			cells = new Rect[]
			{ new Rect(0, 0, width / 2, height), new Rect(width / 2, 0, width, height) };
		}
		else if (count == 3)
		{
			cells = new Rect[]
			{ new Rect(0, 0, width / 2, height), new Rect(width / 2, 0, width, height / 2),
					new Rect(width / 2, height / 2, width, height) };
		}
		else
		{
			cells = new Rect[]
			{ new Rect(0, 0, width / 2, height / 2), new Rect(width / 2, 0, width, height / 2),
					new Rect(0, height / 2, width / 2, height), new Rect(width / 2, height / 2, width, height) };
		}
		for (int i = 0; i < count; i++)
		{
			Bitmap bitmap = bitmaps.get(i);
			Rect cell = cells[i];
			Rect source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			if (cell.height() > cell.width())
			{
				// a half cell shows the middle strip of the picture
				int stripWidth = bitmap.getWidth() * cell.width() / cell.height();
				int left = (bitmap.getWidth() - stripWidth) / 2;
				source = new Rect(left, 0, left + stripWidth, bitmap.getHeight());
			}
			canvas.drawBitmap(bitmap, source, cell, paint);
		}
		return result;
	}

	/**
	 * The round contact picture sized for the toolbar logo (40dp), with room after it (8dp) so
	 * the title does not touch it.
	 */
	public static Bitmap cropBitmapForToolbarLog(Context context, Bitmap bitmap)
	{
		int size = dptoPxCoversion(context, 40);
		int margin = dptoPxCoversion(context, 8);
		Bitmap result = Bitmap.createBitmap(size + margin, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, size, size), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	public static int dptoPxCoversion(Context context, int dp)
	{
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * A size as text, e.g. 1536 bytes as "1.5 KiB" (or "1.5 kB" with si).
	 */
	public static String humanReadableByteCount(long bytes, boolean si)
	{
		int unit = si ? 1000 : 1024;
		if (bytes < unit)
		{
			return bytes + " B";
		}
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	/**
	 * The day header between messages of different days, e.g. "Tuesday, 5 March 2024".
	 */
	public static String timeFormatForDateSeparator(Long time)
	{
		return new SimpleDateFormat("EEEE, d MMMM yyyy").format(new Date(time));
	}

	/**
	 * True when both epoch-millisecond strings fall on the same calendar day.
	 */
	public static boolean isDateEqual(String first, String second)
	{
		try
		{
			Calendar a = Calendar.getInstance();
			a.setTimeInMillis(Long.parseLong(first));
			Calendar b = Calendar.getInstance();
			b.setTimeInMillis(Long.parseLong(second));
			return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
					&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * When a scheduled message will go, from its epoch milliseconds, e.g. "Tue, 5 Mar 3:05 PM".
	 */
	public static String formatTimeForScheduledSms(String date, Context context)
	{
		return new SimpleDateFormat("EEE, d MMM h:mm a").format(new Date(Long.parseLong(date)));
	}

	/**
	 * The time of a blocked number's last event as checkDayString gives it, or "Not available"
	 * when there is none.
	 */
	public static String blockedNumberTimeConversion(String time, Context context)
	{
		if (time == null || !time.matches("\\d+"))
		{
			return "Not available";
		}
		return checkDayString(time, 0, context);
	}

	/**
	 * True when the last line of the text reads right to left (its first strong character is
	 * Arabic, Urdu, Hebrew...).
	 */
	public static boolean checkRtlWithLastLineBreak(String text)
	{
		if (text == null)
		{
			return false;
		}
		String lastLine = text.substring(text.lastIndexOf('\n') + 1);
		for (int i = 0; i < lastLine.length(); i++)
		{
			byte direction = Character.getDirectionality(lastLine.charAt(i));
			if (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT
					|| direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)
			{
				return true;
			}
			if (direction == Character.DIRECTIONALITY_LEFT_TO_RIGHT)
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * The numbers of the contacts whose name contains the text.
	 */
	public static HashSet<String> getNumberByName(Context context, String name)
	{
		HashSet<String> numbers = new HashSet<String>();
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]
				{ ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ?", new String[]
				{ "%" + name + "%" }, null);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				numbers.add(cursor.getString(0));
			}
			cursor.close();
		}
		return numbers;
	}

	/**
	 * Every phone number of the phone's contacts as a Person (name, number, contact id), in
	 * name order.
	 */
	public static ArrayList<Person> populateContacts(Context context)
	{
		return queryPhones(context, null, null);
	}

	/**
	 * The contacts' phone numbers whose name or number contains the text.
	 */
	public static ArrayList<Person> populateContactsForSearch(Context context, String search)
	{
		String like = "%" + search + "%";
		return queryPhones(context, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ? or "
				+ ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?", new String[]
		{ like, like });
	}

	private static ArrayList<Person> queryPhones(Context context, String selection, String[] selectionArgs)
	{
		ArrayList<Person> people = new ArrayList<Person>();
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]
				{ ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, selection, selectionArgs,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				people.add(new Person(cursor.getString(1), cursor.getString(2), cursor.getString(0), null));
			}
			cursor.close();
		}
		return people;
	}

	/**
	 * True while a phone call is going on.
	 */
	public static boolean isCallActive(Context context)
	{
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return manager.getMode() == AudioManager.MODE_IN_CALL;
	}

	/**
	 * The phone's maker and model, e.g. "Samsung GT-I9300".
	 */
	public static String getDeviceName()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
		{
			return capitalize(model);
		}
		return capitalize(manufacturer) + " " + model;
	}

	private static String capitalize(String s)
	{
		if (s == null || s.length() == 0)
		{
			return "";
		}
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	public static boolean isValidEmail(CharSequence target)
	{
		return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * The backup files (.xml) in the folder; empty when the folder does not exist.
	 */
	public static List<File> getListFiles(File parentDir)
	{
		ArrayList<File> files = new ArrayList<File>();
		File[] list = parentDir.listFiles();
		if (list != null)
		{
			for (File file : list)
			{
				if (file.isFile() && file.getName().toLowerCase().endsWith(".xml"))
				{
					files.add(file);
				}
			}
		}
		return files;
	}

	/**
	 * The named backup file in the folder, or null when it is not there.
	 */
	public static File getBackupFile(File parentDir, String backupName)
	{
		File file = new File(parentDir, backupName);
		return file.isFile() ? file : null;
	}

	public static void copy(File src, File dst) throws IOException
	{
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		try
		{
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
		}
		finally
		{
			in.close();
			out.close();
		}
	}

	public static boolean CheckPermission(Context context, String permission)
	{
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void RequestPermission(Activity activity, String permission, int requestCode)
	{
		ActivityCompat.requestPermissions(activity, new String[]
		{ permission }, requestCode);
	}

	/**
	 * Writes the image to the file as a JPEG at full quality; false when the file cannot be
	 * written.
	 */
	private static boolean writeJpeg(Bitmap image, File file)
	{
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			closeQuietly(fos);
		}
	}

	private static void closeQuietly(OutputStream stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

}
