/*
 * Renders a list of InboxVo messages as chat bubbles. Each row is a receive or sent layout, chosen
 * by whether the item's type is "1". getView compares each item with the one before it: if the
 * view type and date match, the bubbles are grouped with tighter padding, a hidden side image and
 * a rounded bubble; otherwise the row gets a date separator and a side image. Received bubbles are
 * tinted with the themeColor set by the constructor. colorSearchedString then appends the time or
 * status text after the message so the layout keeps room for it.
 */
package pk.branolia.texter.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.ArrayList;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.vo.InboxVo;

public class ListViewBackupMessageAdapter extends ArrayAdapter<InboxVo> {
	Context context;
	int layoutResourceId;
	ArrayList<InboxVo> data = new ArrayList<InboxVo>();
	ImageView imageView;
	/**
	 * Static, so the constructor's assignment is shared by every instance, and a newer adapter
	 * overwrites the image used by older ones.
	 */
	public static Bitmap receiveSideImage;
	public static int count = 0;
	/**
	 * Also static, and it must be one of ApplicationState.threadColorsArray's values because
	 * getView looks up its lighter shade by index.
	 */
	public static int themeColor;

	public ListViewBackupMessageAdapter(Context context, int layoutResourceId, ArrayList<InboxVo> data,
			Bitmap receiveSideImage, int themeColor) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.receiveSideImage = receiveSideImage;
		this.themeColor = themeColor;

	}

	@Override
	public int getViewTypeCount() {
		// Two types, matching the 0 and 1 that getItemViewType returns.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		InboxVo str = data.get(position);
		// Type "1" maps to 0, which getView draws with the receive layout; every other type maps
		// to 1, the sent layout.
		return (str.getType().equals("1") ? 0 : 1);
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;

		int type = getItemViewType(position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A row is inflated fresh on every call, and convertView is not reused.
		if (type == 1) {
			row = inflater.inflate(R.layout.row_list_messages_sent, parent, false);

		} else {
			row = inflater.inflate(R.layout.row_list_messages_receive, parent, false);
		}
		final RecordHolder holder = new RecordHolder();
		holder.sms = (EmojiconTextView) row.findViewById(R.id.tSmsLog);
		holder.time = (TextView) row.findViewById(R.id.tSmsTime);
		holder.tDate = (TextView) row.findViewById(R.id.tDate);
		holder.mainLayout = (RelativeLayout) row.findViewById(R.id.mainRelativeLayout);
		holder.parentLayout = (RelativeLayout) row.findViewById(R.id.parentLayout);
		holder.sideImg = (ImageView) row.findViewById(R.id.sideImage);

		row.setTag(holder);
		InboxVo item = data.get(position);
		// At position 0 the -1 never equals a view type and flagDateChange stays true, so the
		// first row always gets full padding, a side image and a date separator.
		int previousViewType = -1;
		boolean flagDateChange = true;
		if (position != 0) {
			InboxVo previousRow = data.get(position - 1);
			if (previousRow.getType().equals("1")) {
				previousViewType = 0;
			} else {
				previousViewType = 1;
			}
			// Rows stay grouped only when the previous time is non-null and Common.isDateEqual
			// reports the same date.
			if (previousRow.getInboxTime() != null
					&& Common.isDateEqual(item.getInboxTime(), previousRow.getInboxTime())) {
				flagDateChange = false;
			} else {
				flagDateChange = true;
			}
		}
		// The layout's right padding is the base unit; for example 12 px gives grouped rows a top
		// padding of 4 and other rows 12.
		int pixel = holder.parentLayout.getPaddingRight();
		if (type == previousViewType && !flagDateChange) {
			holder.parentLayout.setPadding(pixel, pixel / 3, pixel, 0);
		} else {
			holder.parentLayout.setPadding(pixel, pixel, pixel, 0);
		}
		// Only the last row gets bottom padding, equal to the right padding.
		if (position == this.getCount() - 1) {
			holder.parentLayout.setPadding(holder.parentLayout.getPaddingLeft(), holder.parentLayout.getPaddingTop(),
					holder.parentLayout.getPaddingRight(), holder.parentLayout.getPaddingRight());
		}
		int timeInvisibleColor = 0;
		if (type == 1) {
			Drawable backgroundLayout;
			if (previousViewType == type && !flagDateChange) {
				holder.sideImg.setVisibility(View.GONE);
				backgroundLayout = context.getResources().getDrawable(R.drawable.layout_sent_round_bubble);
			} else {
				holder.sideImg.setVisibility(View.VISIBLE);
				holder.sideImg.setImageResource(R.drawable.side_img_sent);
				backgroundLayout = context.getResources().getDrawable(R.drawable.layout_sms_sent);
			}
			holder.sms.setTextColor(Color.BLACK);
			holder.time.setTextColor(context.getResources().getColor(R.color.smsTimeToSent));

			timeInvisibleColor = Color.rgb(231, 230, 235);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				holder.mainLayout.setBackground(backgroundLayout);
			} else {
				holder.mainLayout.setBackgroundDrawable(backgroundLayout);
			}

		} else {
			Drawable backgroundLayout;
			if (previousViewType == type && !flagDateChange) {
				holder.sideImg.setVisibility(View.GONE);
				backgroundLayout = context.getResources().getDrawable(R.drawable.layout_receive_round_bubble);
			} else {
				holder.sideImg.setVisibility(View.VISIBLE);
				holder.sideImg.setImageBitmap(receiveSideImage);
				backgroundLayout = context.getResources().getDrawable(R.drawable.layout_sms_receive);
			}
			holder.sms.setTextColor(Color.WHITE);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				holder.mainLayout.setBackground(backgroundLayout);
			} else {
				holder.mainLayout.setBackgroundDrawable(backgroundLayout);
			}
			// The cast requires the receive bubble drawables to be GradientDrawables; the fill is
			// set here because the theme color varies.
			GradientDrawable gradientDrawable = (GradientDrawable) holder.mainLayout.getBackground();
			gradientDrawable.setColor(themeColor);
			timeInvisibleColor = themeColor;
			// The lighter shade sits at the same index in lighterThreadsColorsArray as themeColor
			// in threadColorsArray, and indexOf returns -1 if the color is absent.
			holder.time.setTextColor(
					ApplicationState.lighterThreadsColorsArray.get(ApplicationState.threadColorsArray.indexOf(themeColor)));
			holder.sms.setLinkTextColor(
					ApplicationState.lighterThreadsColorsArray.get(ApplicationState.threadColorsArray.indexOf(themeColor)));
		}
		String timeText = Common.checkDayString(item.getInboxTime(), 0, context);
		// The type string is parsed as an int, so a non-numeric type throws here. Types 1 and 2
		// show the formatted time, 5 shows "Failed", 6 shows "Sending", and any other value shows
		// "Failed". The copy of that text appended to the message gets a leading space padding.
		switch (Integer.valueOf(item.getType())) {
		case 1: {
			holder.time.setText(timeText);
			timeText = "  " + timeText;
			break;
		}
		case 2: {
			holder.time.setText(timeText);
			timeText = "  " + timeText;
			break;
		}
		case 5: {
			holder.time.setText("Failed");
			timeText = "  Failed";
			break;
		}
		case 6: {
			holder.time.setText("Sending");
			timeText = "  Sending";
			break;
		}
		default: {
			holder.time.setText("Failed");
			timeText = "   Failed";
			break;
		}
		}
		if (type == 1) {
			colorSearchedString(holder.sms, item.getMessageContent(), timeText, true, timeInvisibleColor);
		} else {
			colorSearchedString(holder.sms, item.getMessageContent(), timeText, false, timeInvisibleColor);
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.time.getLayoutParams();
		// The time label goes to the left when Common.checkRtlWithLastLineBreak reports
		// right-to-left text, and to the right otherwise.
		boolean flagRTL = Common.checkRtlWithLastLineBreak(item.getMessageContent());
		if (flagRTL) {
			params.gravity = Gravity.LEFT;
			holder.time.setLayoutParams(params);
		} else {
			params.gravity = Gravity.RIGHT;
			holder.time.setLayoutParams(params);
		}
		if (flagDateChange) {
			holder.tDate.setVisibility(View.VISIBLE);
			// The separator text comes from inboxTime parsed as a long.
			holder.tDate.setText(Common.timeFormatForDateSeparator(Long.valueOf(item.getInboxTime())));
		} else {
			holder.tDate.setText("");
			holder.tDate.setVisibility(View.GONE);
		}

		return row;
	}

	/**
	 * The span covers just the appended part: "Hi" plus "  10:30" gives a nine-character string
	 * with the color span on indices 2 to 9.
	 */
	public void colorSearchedString(TextView tv, String fullString, String timeText, boolean messageReceived,
			int timeInvisibleColor) {

		// The appended time text takes the bubble color so it reserves space without being visible
		SpannableStringBuilder str = new SpannableStringBuilder(fullString);
		str.append(timeText);
		str.setSpan(new ForegroundColorSpan(timeInvisibleColor),
				str.length() - timeText.length(), str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		tv.setText(str);
	}

	/**
	 * Caches a row's child views; getView stores it as the row's tag after filling it.
	 */
	static class RecordHolder {
		RelativeLayout mainLayout;
		RelativeLayout parentLayout;
		ImageView sideImg;
		TextView time;
		EmojiconTextView sms;
		TextView tDate;
	}

}
