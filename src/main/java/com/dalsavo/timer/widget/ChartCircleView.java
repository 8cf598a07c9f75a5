/*
 * Draws up to four concentric coloured rings, each filled clockwise from twelve o'clock by its
 * share in precents, with a round dot at both ends. onDraw works from the outside in, drawing a
 * white disc, a faint tinted disc and an opaque wedge for each ring, so each inner layer covers
 * the centre of the one before and leaves a band one gap wide. setPrecents stores the shares and
 * counts the non-negative ones. When the given start value is about zero, it also runs a 0-to-1
 * animator whose listener writes progress and redraws; setValue sets progress directly.
 */
package com.dalsavo.timer.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.dalsavo.timer.theme.ThemeManager;

public class ChartCircleView extends View {
	private Paint paint;
	private float progress;
	/**
	 * Fraction of a full turn for each ring, indexed from the outside in; only the first four
	 * entries can be drawn.
	 */
	private float[] precents;
	/**
	 * Number of non-negative entries in precents; rings with an index below it get an opaque arc.
	 */
	private int count;
	private Context context;
	private DecelerateInterpolator interpolator = new DecelerateInterpolator(); 
	private ValueAnimator animator;

	public ChartCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint(context);
	}
	
	public ChartCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initPaint(context);
	}

	public ChartCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	public ChartCircleView(Context context) {
		super(context);
		initPaint(context);
	}
	
	private void initPaint(Context context) {
		this.context = context;
		paint = new TextPaint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setDither(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(getWidth() > 0 && getHeight() > 0) {
			// The outer radius leaves a margin of one fourteenth of the width, and each band is a
			// sixth of that radius; e.g. width 280 gives r 120 and gap 20, with integer division.
			int r = getWidth() / 2 - getWidth() / 14;
			double gap = r / 6;
			for (int i = 0; i < 4; i++) {
				float left = (float) (getWidth() / 2 - r + i * gap);
				float top = (float) (getHeight() / 2 - r + i * gap);
				float right = (float) (getWidth() / 2 + r - i * gap);
				float bottom = (float) (getHeight() / 2 + r - i * gap);
				
				paint.setColor(Color.WHITE);
				// The white disc clears what the outer ring drew inside this rectangle, which
				// narrows the outer ring to one band.
				canvas.drawArc(left, top, right, bottom, -90f, 360f, true, paint);
				
				paint.setColor(ChartCircleView.this.context.getResources().getColor(ThemeManager.getCurrentLevelTextColor(i)));
				// Faint track of the ring; the 2 px inset on inner rings leaves a thin white line
				// between neighbouring bands.
				paint.setAlpha(25);
				if(i == 0) {
					canvas.drawArc(left, top, right, bottom, -90f, 360f, true, paint);
				} else {
					canvas.drawArc(left + 2, top + 2, right - 2, bottom - 2, -90f, 360f, true, paint);
				}
				if(i < count) {
					paint.setAlpha(255);
					// Decelerate is applied here on top of the animator's accelerate curve.
					float sweep = 360f * interpolator.getInterpolation(progress);
					canvas.drawArc(left + 2, top + 2, right - 2, bottom - 2, -90f, precents[i] * sweep, true, paint);
					
					// distance from the centre to the end dots of this ring
					final double orbitRadius = (r - i * gap - gap / 2) - 2;
					// The start dot sits at twelve o'clock in the middle of the band, and its
					// radius of half a band rounds off the arc's start.
					canvas.drawCircle(getWidth()/2, (float)(getHeight()/2 - orbitRadius), (float)(gap / 2), paint);
					
					// The angle is measured clockwise from twelve o'clock, so sin gives x and cos
					// gives the upward offset; e.g. share 0.25 at full progress gives 90°, px =
					// orbitRadius and py = 0, a dot at three o'clock.
					final float px = (float) (orbitRadius * Math.sin((360f * interpolator.getInterpolation(progress)) * precents[i] * Math.PI / 180));
					final float py = (float) (orbitRadius * Math.cos((360f * interpolator.getInterpolation(progress)) * precents[i] * Math.PI / 180));
					canvas.drawCircle(getWidth()/2 + px, getHeight()/2 - py, (float)(gap / 2), paint);
				} else {
					// Rings without an arc still show their start dot, in the faint alpha-25
					// paint.
					canvas.drawCircle(getWidth()/2, (float)(getHeight()/2 - (r - i * gap - gap / 2)), (float)(gap / 2), paint);
				}
				
			}
			paint.setColor(Color.WHITE);
			// A last white disc four gaps in hollows out the centre, turning the innermost wedge
			// into a band.
			canvas.drawArc((float) (getWidth() / 2 - r + 4 * gap), (float) (getHeight() / 2 - r + 4 * gap), (float) (getWidth() / 2 + r - 4 * gap), (float) (getHeight() / 2 + r - 4 * gap), -90f, 360f, true, paint);
		}
	}
	
	public void setValue(float v) {
		progress = v;
		invalidate();
	}
	
	public float[] getPrecents() {
		return precents;
	}

	/**
	 * The view redraws at once with progress v, before any animation starts.
	 */
	public void setPrecents(float[] precents, float v) {
		this.precents = precents;
		this.progress = v;
		count = 0;
		if(precents != null)
			for (int i=0; i<precents.length; i++) {
				if(precents[i] >= 0)
					count++;
			}
		invalidate();
		
		if(animator == null) {
			animator = ValueAnimator.ofFloat(0f, 1f).setDuration(600);
			animator.setInterpolator(new AccelerateInterpolator());
	        animator.addUpdateListener(updateListener);
		}
		// Only a start at about zero runs the 600 ms animation; a larger v is drawn as fixed
		// progress. The animator is built on the first call and reused after that.
		if(v <= 0.00001f)
			animator.start();
	}
	
	private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        public void onAnimationUpdate(ValueAnimator animation) {
            progress = (Float) animation.getAnimatedValue();
            invalidate();
        }
    };
}
