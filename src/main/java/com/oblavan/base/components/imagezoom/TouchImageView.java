/*
 * Shows a picture under a zoom matrix that one finger pans and a pinch scales. A new bitmap, or a
 * layout with changed bounds, runs startWhenLaidOut. Once a drawable and a non-zero size exist, it
 * seeds the matrix from restoreMatrix or by fitting the whole picture, and marks the view ready.
 * Every later change passes through applyMatrix, which clamps scale and translation, shows the
 * matrix and tells the optional delegate. Touches are ignored until ready and while touch is off.
 */
package com.oblavan.base.components.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import common.utils.Point2D;

/**
 * A picture that one finger pans and two fingers zoom, between the fitted scale and MAX_ZOOM
 * times it. A side larger than the view shows no gap at its edges, a smaller side stays centred.
 */
public class TouchImageView extends ImageView {
	static final float MAX_ZOOM = 4f; // times the fitted scale

	public TouchImageViewDelegate delegate;

	private Matrix matrix = new Matrix();
	private Matrix restoreMatrix;
	private boolean ready = false;
	private boolean touchActive = true;
	private boolean tap; // true while the touch is neither a drag nor a pinch
	/**
	 * down is where the first finger landed, for the slop test; last is where panning last left
	 * off.
	 */
	private PointF down = new PointF(), last = new PointF();
	private int touchSlop;
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, Matrix restoreMatrix) {
		super(context);
		this.restoreMatrix = restoreMatrix;
		setScaleType(ScaleType.MATRIX);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// Ratio that brings the total scale inside the limits: with a fitted scale of 1.6,
				// a current 1.6 and a detector factor of 5 ask for 8, which is limited to 6.4, so
				// the factor is 4.
				float factor = limitScale(scale * detector.getScaleFactor()) / scale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
	}

	public void setBitmapWaitingLayout(Bitmap bitmap) {
		setImageBitmap(bitmap);
		ready = false;
		startWhenLaidOut();
	}

	public boolean isReady() {
		return ready;
	}

	public void setTouchActive(boolean touchActive) {
		this.touchActive = touchActive;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			startWhenLaidOut();
		}
	}

	private void startWhenLaidOut() {
		Drawable d = getDrawable();
		if ((d == null) || (getWidth() == 0) || (getHeight() == 0)) {
			return;
		}
		if (!ready) {
			if (restoreMatrix != null) {
				matrix.set(restoreMatrix);
			} else {
				// The whole picture, unpadded: a 200x100 picture in a 320x414 view takes min(1.6,
				// 4.14) = 1.6 and sits at y = 207 − 80 = 127.
				showRegion(new Point2D(0, 0), new Point2D(1, 1), 0);
			}
			ready = true;
		}
		applyMatrix();
	}

	/**
	 * a and b are opposite corners as fractions of the picture, y downward.
	 */
	public void showRegion(Point2D a, Point2D b, int padding) {
		Drawable d = getDrawable();
		float left = (float) Math.min(a.x, b.x) * d.getIntrinsicWidth();
		float right = (float) Math.max(a.x, b.x) * d.getIntrinsicWidth();
		float top = (float) Math.min(a.y, b.y) * d.getIntrinsicHeight();
		float bottom = (float) Math.max(a.y, b.y) * d.getIntrinsicHeight();
		// Largest scale fitting the region inside the padded view; a region of zero width divides
		// to infinity, so the other side decides.
		float scale = limitScale(Math.min((getWidth() - 2 * padding) / (right - left), (getHeight() - 2 * padding) / (bottom - top)));
		matrix.setScale(scale, scale);
		matrix.postTranslate(getWidth() / 2f - scale * (left + right) / 2, getHeight() / 2f - scale * (top + bottom) / 2);
		applyMatrix();
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private float limitScale(float scale) {
		Drawable d = getDrawable();
		// Scale at which the whole picture just fits; 1.6 here, so zoom runs from 1.6 to 6.4.
		float fitted = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		return Math.max(fitted, Math.min(scale, fitted * MAX_ZOOM));
	}

	/**
	 * A picture no larger than the view is centred whatever the translation; a larger one keeps
	 * its edges past the view's, so 1280 wide in 320 allows −960 to 0.
	 */
	private static float limitTranslation(float translation, float viewSize, float pictureSize) {
		if (pictureSize <= viewSize) {
			return (viewSize - pictureSize) / 2;
		}
		return Math.max(viewSize - pictureSize, Math.min(translation, 0));
	}

	/**
	 * Keeps the matrix within the scale and edge rules, and shows it.
	 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		float[] values = new float[9];
		matrix.getValues(values);
		float scale = limitScale(values[Matrix.MSCALE_X]);
		values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = scale;
		values[Matrix.MTRANS_X] = limitTranslation(values[Matrix.MTRANS_X], getWidth(), d.getIntrinsicWidth() * scale);
		values[Matrix.MTRANS_Y] = limitTranslation(values[Matrix.MTRANS_Y], getHeight(), d.getIntrinsicHeight() * scale);
		matrix.setValues(values);
		setImageMatrix(matrix);
		if (delegate != null) {
			delegate.touchImageViewUpdated();
		}
	}

	/**
	 * What clamping absorbed is passed on as unused offset: with the fitted picture exactly as
	 * wide as the view, a 60 px sideways drag moves nothing and all 60 is reported.
	 */
	private void pan(float dx, float dy) {
		float[] before = new float[9], after = new float[9];
		matrix.getValues(before);
		matrix.postTranslate(dx, dy);
		applyMatrix();
		matrix.getValues(after);
		float unusedX = dx - (after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X]);
		float unusedY = dy - (after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y]);
		if ((delegate != null) && ((unusedX != 0) || (unusedY != 0))) {
			delegate.unusedTouchMoveOffset(unusedX, unusedY);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchActive || !ready) {
			return false;
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down.set(event.getX(), event.getY());
			last.set(down);
			tap = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			tap = false; // a pinch
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger that stays goes on panning from where it is
			int stays = (event.getActionIndex() == 0) ? 1 : 0;
			last.set(event.getX(stays), event.getY(stays));
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves during a pinch belong to the scale listener.
			if ((event.getPointerCount() == 1) && !scaleDetector.isInProgress()) {
				// Until the finger leaves the touchSlop circle round down it stays a tap; last
				// still equals down then, so the first pan includes the slop distance.
				if (tap && (Math.hypot(event.getX() - down.x, event.getY() - down.y) > touchSlop)) {
					tap = false;
				}
				if (!tap) {
					pan(event.getX() - last.x, event.getY() - last.y);
					last.set(event.getX(), event.getY());
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only a touch that never became a drag or pinch clicks; ACTION_UP then falls through
			// to tell the delegate, as a cancel does.
			if (tap) {
				performClick();
			}
			// the drag is over too
		case MotionEvent.ACTION_CANCEL:
			if (delegate != null) {
				delegate.touchMoveOver();
			}
			break;
		}
		return true;
	}

	@Override
	public Matrix getMatrix() {
		// A copy, so callers may keep or change it without moving this view.
		return new Matrix(matrix);
	}

	public void onDestroy() {
		Drawable d = getDrawable();
		// Detached before recycling, so the view no longer draws the recycled bitmap.
		setImageDrawable(null);
		ready = false;
		if (d instanceof BitmapDrawable) {
			((BitmapDrawable) d).getBitmap().recycle();
		}
	}
}
