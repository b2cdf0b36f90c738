package com.oblavan.base.mapoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblavan.base.gamelogic.MapAnnotation;

import common.utils.MeasureUtils;

/**
 * The callout over a tapped pin: a bubble with the annotation's title and a small triangle on its
 * top edge pointing up, or on its bottom edge pointing down.
 */
public class AnnotationInfoView extends TextView {
	private int arrowSize = MeasureUtils.dipToPixel(10); // height and half base of the arrow
	private int radius = MeasureUtils.dipToPixel(6); // of the bubble's corners
	private int margin = MeasureUtils.dipToPixel(8); // between the text and the bubble's edge
	private boolean arrowTop = true;
	private boolean arrowFromRight = false;
	private int arrowWantedOffset = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF bubble = new RectF();
	private Path arrow = new Path();

	public AnnotationInfoView(Context context, AttributeSet attrs, MapAnnotation mapAnnotation) {
		super(context, attrs);
		// FrameLayout.addView would give MATCH_PARENT, which the positioning margins would stretch
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setTextColor(Color.WHITE);
		paint.setColor(0xFF303030);
		setArrowTop();
		if (mapAnnotation != null) {
			renderMapAnnotation(mapAnnotation);
		}
	}

	public void renderMapAnnotation(MapAnnotation mapAnnotation) {
		setText(mapAnnotation.title);
	}

	public void setArrowTop() {
		arrowTop = true;
		setPadding(margin, margin + arrowSize, margin, margin);
		invalidate();
	}

	public void setArrowBottom() {
		arrowTop = false;
		setPadding(margin, margin, margin, margin + arrowSize);
		invalidate();
	}

	public void setArrowWantedLeftOffset(int offset) {
		arrowWantedOffset = offset;
		arrowFromRight = false;
		invalidate();
	}

	public void setArrowWantedRightOffset(int offset) {
		arrowWantedOffset = offset;
		arrowFromRight = true;
		invalidate();
	}

	/**
	 * The arrow tip's distance from the left edge: the wanted offset, kept on the bubble's straight
	 * edge.
	 */
	public int getArrowOffsetPixelsLeft() {
		int min = radius + arrowSize;
		int offset = Math.max(min, Math.min(arrowWantedOffset, getWidth() - min));
		return arrowFromRight ? getWidth() - offset : offset;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float top = arrowTop ? arrowSize : 0;
		float bottom = getHeight() - (arrowTop ? 0 : arrowSize);
		bubble.set(0, top, getWidth(), bottom);
		canvas.drawRoundRect(bubble, radius, radius, paint);
		float tip = getArrowOffsetPixelsLeft();
		float base = arrowTop ? top : bottom;
		arrow.reset();
		arrow.moveTo(tip - arrowSize, base);
		arrow.lineTo(tip, arrowTop ? 0 : getHeight());
		arrow.lineTo(tip + arrowSize, base);
		arrow.close();
		canvas.drawPath(arrow, paint);
		super.onDraw(canvas);
	}
}
