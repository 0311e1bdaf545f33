/*
 * getCroppedBitmap draws an opaque circle into a new transparent ARGB bitmap, then draws the
 * scaled picture with SRC_IN so only the pixels inside the circle remain.
 */
package pk.branolia.texter.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Round contact pictures.
 */
public class RoundedImageView {

	/**
	 * The picture scaled to a square of `radius` pixels and cut to the circle inside it.
	 */
	public static Bitmap getCroppedBitmap(Bitmap bmp, int radius) {
		Bitmap scaled = bmp;
		// A picture already at the target size is used as is, with no scaled copy.
		if (bmp.getWidth() != radius || bmp.getHeight() != radius) {
			scaled = Bitmap.createScaledBitmap(bmp, radius, radius, true);
		}
		Bitmap output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The circle's diameter is radius pixels, centred in the square.
		canvas.drawCircle(radius / 2f, radius / 2f, radius / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect rect = new Rect(0, 0, radius, radius);
		canvas.drawBitmap(scaled, rect, rect, paint);
		return output;
	}
}
