/*
 * Records a signature: touches build a smoothed path for the stroke in progress, and each lifted
 * stroke is painted into the 450x288 bitmap that getSign returns. onDraw shows that bitmap with
 * the live path over it, and clear wipes both.
 */
package kr.co.linkapp.apppay.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The signature pad. Touch strokes are drawn into a 450x288 bitmap that starts filled with the
 * background colour, the way CardBack.MyView draws them.
 */
public class SignView extends View {
	/**
	 * Moves shorter than this in both x and y are skipped, so jitter adds no curve segments.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private static final int BACKGROUND_COLOR = 0xFFAAAAAA;

	private final Bitmap mBitmap;
	private final Canvas mCanvas;
	private final Path mPath = new Path();
	private final Paint mPaint = new Paint();
	private float mX, mY;

	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBitmap = Bitmap.createBitmap(450, 288, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(12);
		clear();
	}

	public Bitmap getSign() {
		return mBitmap;
	}

	public int getBackgroundColor() {
		return BACKGROUND_COLOR;
	}

	public void clear() {
		mPath.reset();
		mBitmap.eraseColor(BACKGROUND_COLOR);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, null);
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - mX) >= TOUCH_TOLERANCE || Math.abs(y - mY) >= TOUCH_TOLERANCE) {
				// Curves toward the midpoint of the last and the new point: from (20,20) to
				// (50,40) the control point is (20,20) and the end is (35,30).
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(mX, mY);
			// The finished stroke is committed into the bitmap and the path emptied, so onDraw
			// only overlays the next stroke in progress.
			mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
			break;
		}
		invalidate();
		return true;
	}
}
