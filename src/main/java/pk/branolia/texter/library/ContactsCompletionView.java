/*
 * Renders each chip in a token-completion field as a contact badge. The token's Person supplies
 * the display label, an optional contact photo loaded by id, and a background color from
 * Common.getThemeColor. The photo, or ApplicationState's default image, is painted over that color
 * and then resized. When typed text matches no suggestion, defaultObject builds a Person from the
 * raw text. The constructor stores its Context in a static field, which getViewForObject later
 * passes to Common and ThreadsLib.
 */
package pk.branolia.texter.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;

import java.io.BufferedInputStream;
import java.io.InputStream;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.vo.Person;

public class ContactsCompletionView extends TokenCompleteTextView<Object> {

	/**
	 * Static, so it is shared by every instance and holds the context of the most recently
	 * constructed view.
	 */
	static Context context;

	public ContactsCompletionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected View getViewForObject(Object object) {

		Person p = (Person) object;

		LayoutInflater l = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) l.inflate(R.layout.contact_token,
				(ViewGroup) getParent(), false);

		ImageView img = (ImageView)view.findViewById(R.id.photo);
		TextView txtName = (TextView)view.findViewById(R.id.name);
		
		// A name of "NoName", in any case, marks an entry with no contact, so the phone number is
		// shown as the label instead.
		if (p.getName().equalsIgnoreCase("NoName")) {
			((TextView) view.findViewById(R.id.name)).setText(p.getNumber());

		} else {
			((TextView) view.findViewById(R.id.name)).setText(p.getName());
		}

		String conId;
		Bitmap cPic = null;
		
		// A null id becomes an empty string so the checks below can call equals and
		// equalsIgnoreCase without a null guard.
		conId = (p.getId() == null) ? "" : p.getId();
		
		if (!conId.equals("")) {

			conId = p.getId();

			try {

				// Long.valueOf throws on a non-numeric id. The empty catch swallows that and any
				// stream or decode failure, which leaves cPic null so the default image is used.
				long id = Long.valueOf(conId);
				InputStream contactImage = Common.openPhoto(id,
						context);
				if (contactImage != null) {
					BufferedInputStream buf = new BufferedInputStream(
							contactImage);
					cPic = BitmapFactory.decodeStream(buf);
				}
			} catch (Exception er) {
			}

		}

		cPic = (cPic == null) ? ApplicationState.sDefaultContactImage : cPic;

		int backgroundColor = 0;

		if (p.getName().equalsIgnoreCase("NoName")) {

			// Tokens with no contact name always take entry 7 of the shared color array.
			backgroundColor = ApplicationState.threadColorsArray.get(7);

		} else {

			// Without a contact id, the color is keyed by the conversation thread id for the
			// number, which ThreadsLib looks up or creates.
			if (conId.equalsIgnoreCase("")) {

				backgroundColor = Common.getThemeColor(
						p.getNumber(),
						null,
						String.valueOf(ThreadsLib
								.getOrCreateThreadId(context, p.getNumber())),
						context);

			} else {

				backgroundColor = Common.getThemeColor(p.getNumber(), conId,
						null, context);

			}

		}

		// A blank bitmap of the photo's size and config is filled with the background color before
		// the photo is drawn on top, so transparent areas of the photo show the color.
		Bitmap bmp = Bitmap.createBitmap(cPic.getWidth(), cPic.getHeight(),
				cPic.getConfig());
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(backgroundColor); // fill color
		canvas.drawBitmap(cPic, 0, 0, null);
		cPic = bmp;
		cPic = Common.getImageResize(cPic, context);
		img.setImageBitmap(cPic);
		return view;

	}

	@Override
	protected Object defaultObject(String completionText) {

		int index = completionText.indexOf('@');
		if (index == -1) {

			return new Person(completionText, "default object", completionText,
					completionText);

		} else {

			return new Person(completionText.substring(0, index),
					completionText, completionText, completionText);
		}
	}
}
