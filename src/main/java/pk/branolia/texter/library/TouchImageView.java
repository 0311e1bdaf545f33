/*
 * Draws its image through one Matrix, which fitImage resets whenever the bitmap or the view size
 * changes and which touch handling then scales and translates. Pinches go through the
 * ScaleGestureDetector, which updates zoom and scales about the fingers' focus point. One-finger
 * moves pan only while zoomed in and not mid-pinch. After every change, keepInView maps the image
 * bounds through the matrix and shifts the image back so it is centred or leaves no gap.
 */
package pk.branolia.texter.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The full-screen picture of ImageViewActivity: the image fits the view, two fingers zoom it (up
 * to four times) and one finger moves a zoomed image, which is kept filling the view.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	/**
	 * The full transform from image pixels to view pixels. zoom only tracks the factor over the
	 * fit, so the 1..4 limits can be kept.
	 */
	private final Matrix matrix = new Matrix();
	// zoom over the fitted size; 1 is the whole image in the view
	private float zoom = 1f;
	private final PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The total zoom is clamped to 1..4 and only the ratio is applied to the matrix.
				// Example: at zoom 3, a gesture factor of 2 gives min(4, 6) = 4, so the matrix is
				// scaled by 4/3.
				float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
				float factor = newZoom / zoom;
				zoom = newZoom;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInView();
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	// The whole image, centred, as large as the view allows.
	private void fitImage() {
		Drawable d = getDrawable();
		// With no drawable, or before layout when the size is 0, there is nothing to fit.
		// onSizeChanged calls this again once the view has a size.
		if (d == null || d.getIntrinsicWidth() <= 0 || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Worked example: a 2000×1000 image in a 1000×1500 view gives min(0.5, 1.5) = 0.5. That
		// makes it 1000×500, moved down by (1500 − 500) / 2 = 500.
		float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2f,
				(getHeight() - d.getIntrinsicHeight() * scale) / 2f);
		zoom = 1f;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the detector first so it can track pinches. Returning true keeps the
		// later events of the gesture coming to this view.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scaleDetector.isInProgress() && zoom > 1f) {
					matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
					keepInView();
				}
				// last is updated on every move, also during a pinch, so the first pan step after
				// a pinch does not jump.
				last.set(event.getX(), event.getY());
				break;
		}
		return true;
	}

	// An image smaller than the view stays centred; a larger one leaves no gap at its edges.
	private void keepInView() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	/**
	 * Returns the offset along one axis that brings the mapped span start..end back into a view of
	 * length size. With size 1000: a span of 200..800 returns (1000 − 600) / 2 − 200 = 0, and a
	 * span of 100..1600 returns −100 to close the left gap. A span of −700..900 returns 100 to
	 * close the right gap.
	 */
	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
