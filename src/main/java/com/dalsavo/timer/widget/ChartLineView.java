/*
 * Plots each series of Statistic times as a smooth curve over a seven-column, seven-row grid on
 * white, revealed left to right as progress advances. setStatistics stores the series and a colour
 * table and turns the largest time into a seconds-based maxTime with headroom. It then resets the
 * cached scale and restarts an 800 ms animator whose listener writes progress and redraws. onDraw
 * draws the grid up to the revealed width and then every curve with its end marker. Finally it
 * paints white over the unrevealed part and redraws the grid there, so only the curves appear to
 * grow.
 */
package com.dalsavo.timer.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.entity.Statistic;

import java.util.ArrayList;

public class ChartLineView extends View {
	private Paint paint;
	private float progress;
	private ArrayList<ArrayList<Statistic>> statistics;
	/**
	 * Milliseconds for seven hours until setStatistics runs; after that it holds seconds.
	 */
	private long maxTime = 1000 * 3600 * 7;
	/**
	 * Pixels per second of time; -1 means it is recomputed on the next draw from the current
	 * height and maxTime.
	 */
	private double scale;
	/**
	 * Row 0 holds tag ids and row 1 the colour at the same column index.
	 */
	private int[][] colorMap;
	private Context context;
	private ValueAnimator animator;
	private DecelerateInterpolator interpolator = new DecelerateInterpolator(); 
	
	public ChartLineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint(context);
	}
	
	public ChartLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initPaint(context);
	}

	public ChartLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	public ChartLineView(Context context) {
		super(context);
		initPaint(context);
	}
	
	private void initPaint(Context context) {
		this.context = context;
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);// 设置空心
		paint.setAntiAlias(true);
		paint.setDither(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL); 
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	
		if(getWidth() > 0 && getHeight() > 0) {
			paint.setStyle(Paint.Style.STROKE);// 设置空心
			paint.setStrokeWidth(1);
			paint.setColor(getResources().getColor(R.color.text_color_light));
			final float wg = getWidth() / 7f;
			// hg is the baseline y for zero time, leaving a margin below; h spaces eight lines so
			// the first lies at the top margin and the eighth at hg.
			final float hg = getHeight() - getResources().getDimensionPixelSize(R.dimen.dp_view_margin_medium_large);
			final float h = (hg - getResources().getDimensionPixelSize(R.dimen.dp_statistic_lineviewmt)) / 7f;
			for (int i = 0; i < 8; i++) {
				canvas.drawLine(0, i * h + getResources().getDimensionPixelSize(R.dimen.dp_statistic_lineviewmt), getWidth() * interpolator.getInterpolation(progress), i * h + getResources().getDimensionPixelSize(R.dimen.dp_statistic_lineviewmt), paint);
			}
			for (int i = 0; i < 8; i++) {
				if(i != 0 && i != 8) {
					// Vertical lines stop at the revealed width; the remaining ones are drawn
					// after the white cover.
					if((i) * wg > getWidth() * interpolator.getInterpolation(progress))
						break;
					canvas.drawLine(wg * i, 0, wg * i, hg, paint);
				}
			}
			if(statistics != null && statistics.size() > 0) {
				// Scale is computed once per setStatistics, so maxTime maps to the top line; e.g.
				// 400 px between margin and baseline with maxTime 14000 gives about 0.0286 px per
				// second.
				if(scale < 0) {
					scale = (double) (hg - getResources().getDimensionPixelSize(R.dimen.dp_statistic_lineviewmt))
							/ maxTime;
				}
				// Series are walked in reverse so the first one is drawn last and lies on top.
				for (int i = statistics.size() - 1; i >= 0; i--) {
					// 取tag对应的点
					ArrayList<Statistic> statistic = statistics.get(i);
					paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dp_view_margin_micro));
					paint.setStyle(Paint.Style.STROKE);
					// The colour comes from the first entry's tag, so every series must be
					// non-empty.
					paint.setColor(getColorForTag(statistics.get(i).get(0).getTag().getId()));
					
					Path path = new Path();
					// Point j sits at x = wg*j and y = baseline minus whole seconds times scale.
					path.moveTo(0, (float) (hg - (statistic.get(0).getTime() / 1000) * scale));
					
					// last index with a non-zero time
					int s = statistic.size() - 1;
					// Trailing zero entries are left off the curve.
					for (; s>=0 && statistic.get(s).getTime() == 0; s--) {
					}
					// If only the first entry is non-zero, the curve still runs to point 1. If all
					// entries are zero, s is -1 and nothing is drawn; a single-entry series is
					// never drawn either.
					if(s == 0 && statistic.size() > 1)
						s = 1;
					if(s > 0) {
						float scy = -1;
						float scy_b = getHeight() + getResources().getDimensionPixelSize(R.dimen.dp_view_margin_medium_large) * 5 / 4
								- getResources().getDimensionPixelSize(R.dimen.dp_view_margin_micro);
						float scx = -1;
						for (int j = 1; j <= s; j++) {
							// A two-point curve bends through a control point half a column in, at
							// the first point's height.
							if(j == 1 && j == s) {
								path.quadTo(wg / 2, (float) (hg - (statistic.get(j-1).getTime() / 1000) * scale), wg * j, (float) (hg - (statistic.get(j).getTime() / 1000) * scale));
							} else if(j == s) {
								// The last segment is a quadratic using the outgoing control point
								// left by the previous interior point.
								path.quadTo(scx, scy, wg * j, (float) (hg - (statistic.get(j).getTime() / 1000) * scale));
							} else {
								// x0,y0 and x1,y1 are the midpoints of the segments to the
								// previous and the next point.
								float x0 = wg * j - wg / 2;
								float y0 = (float) (hg - ((statistic.get(j).getTime() + statistic.get(j-1).getTime()) / 2f / (1000)) * scale);
								float x1 = wg * j + wg / 2;
								float y1 = (float) (hg - ((statistic.get(j).getTime() + statistic.get(j+1).getTime()) / 2f / (1000)) * scale);

								// k1 and k2 are the pixel lengths of those two segments.
								float k1 = (float) Math.sqrt(wg * wg + ((statistic.get(j).getTime() / 1000) * scale - (statistic.get(j-1).getTime() / 1000) * scale) * ((statistic.get(j).getTime() / 1000) * scale - (statistic.get(j-1).getTime() / 1000) * scale));
								float k2 = (float) Math.sqrt(wg * wg + ((statistic.get(j).getTime() / 1000) * scale - (statistic.get(j+1).getTime() / 1000) * scale) * ((statistic.get(j).getTime() / 1000) * scale - (statistic.get(j+1).getTime() / 1000) * scale));
								
								// split point between the two midpoints, weighted by the neighbouring segment lengths
								float dk = k1 / (k1+k2);
								
								// Moving the midpoint line so its split point lands on point j
								// gives b1 before and b2 after it, so the curve's tangent at j is
								// parallel to that line; e.g. equal lengths give dk 0.5, dx at
								// wg*j, and dx1, dx2 on x0 and x1.
								float dx = (x1 - x0) * dk + x0;
								float dy = y0 + (y1 - y0) * dk;
								
								// b1
								float dx1 = j * wg + x0 - dx;
								float dy1 = (float) (hg - (statistic.get(j).getTime() / 1000) * scale + y0 - dy);
								
								// b2
								float dx2 = j * wg + x1 - dx;
								float dy2 = (float) (y1 + (hg - (statistic.get(j).getTime() / 1000) * scale) - dy);
								
								// scx stays -1 until the first interior point, so the first
								// segment is a quadratic into b1; later ones are cubics from the
								// previous b2 to the current b1.
								if(scx == -1) {
									path.quadTo(dx1, dy1, wg * j, (float) (hg - (statistic.get(j).getTime() / 1000) * scale));
								}else {
									// Two zero entries in a row give a straight line along the
									// baseline.
									if(statistic.get(j).getTime() == 0 && statistic.get(j-1).getTime() == 0)
										path.lineTo(wg * j, (float) (hg - (statistic.get(j).getTime() / 1000) * scale));
									else
										path.cubicTo(scx, scy, dx1, dy1, wg * j, (float) (hg - (statistic.get(j).getTime() / 1000) * scale));
								}
								
								// b2 is kept as the outgoing control point for the next segment.
								scx = dx2;
								scy = dy2;
							}
						}
						canvas.drawPath(path, paint);
						paint.setStrokeWidth(0);
						paint.setStyle(Paint.Style.FILL);
						// The end marker at the last drawn point is a series-coloured dot with a
						// white dot of the micro size on top at the same centre.
						canvas.drawCircle(wg * s, (float) (hg - (statistic.get(s).getTime() / 1000) * scale), getResources().getDimensionPixelSize(R.dimen.dp_view_margin_small_micro), paint);
						paint.setColor(Color.WHITE);
						canvas.drawCircle(wg * s, (float) (hg - (statistic.get(s).getTime() / 1000) * scale), getResources().getDimensionPixelSize(R.dimen.dp_view_margin_micro), paint);
					}
				}
			}
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
	        // The white cover hides the curves beyond the revealed width; grid lines are redrawn
	        // on it so the grid stays full width.
	        canvas.drawRect(getWidth() * interpolator.getInterpolation(progress), 0, getWidth(), getHeight(), paint);
	        paint.setStyle(Paint.Style.STROKE);// 设置空心
	        paint.setStrokeWidth(1);
			paint.setColor(getResources().getColor(R.color.text_color_light));
			
			for (int i = 0; i < 8; i++) {
				canvas.drawLine(getWidth() * interpolator.getInterpolation(progress), i * h + getResources().getDimensionPixelSize(R.dimen.dp_statistic_lineviewmt), getWidth(), i * h + getResources().getDimensionPixelSize(R.dimen.dp_statistic_lineviewmt), paint);
			}
			for (int i = 0; i < 8; i++) {
				// Redraws only the columns the first vertical-line loop skipped.
				if(i != 0 && i != 8 && !((i) * wg < getWidth() * interpolator.getInterpolation(progress))) {
					canvas.drawLine(wg * i, 0, wg * i, hg, paint);
				}
			}
		}
	}
	
	private int getColorForTag(int tagId) {
		// Returns the colour of the first matching id, or black; colorMap must already be set by
		// setStatistics.
		for (int i=0; i<colorMap[0].length; i++) {
			if(tagId == colorMap[0][i])
				return colorMap[1][i];
		}
		return Color.BLACK;
	}

	public void setValue(float v) {
		progress = v;
		invalidate();
	}

	public void setStatistics(ArrayList<ArrayList<Statistic>> statistics, float v,
			int[][] colorMap) {
		this.statistics = statistics;
		this.progress = v;
		this.colorMap = colorMap;
		maxTime = 0;
		// statistics must be non-null here.
		for (ArrayList<Statistic> s : statistics) {
			for (Statistic p : s) {
				if(p.getTime() > maxTime) {
					maxTime = p.getTime();
					GApplication.appContext.getString(p.getTag().getName());
				}
			}
		}
		// Converts to seconds and adds 14/13 headroom; e.g. a peak of 13 000 000 ms gives 13000,
		// then 14000, so the highest point sits at 13/14 of the plotted height.
		maxTime = (long) (maxTime / 1000 / 13.0 * 14.0);
		scale = -1;
		invalidate();
		
		if(animator == null) {
			animator = ValueAnimator.ofFloat(0f, 1f).setDuration(800);
			animator.setInterpolator(new AccelerateInterpolator());
	        animator.addUpdateListener(updateListener);
		}
		// Every call restarts the animation from 0, unlike ChartCircleView.
		animator.start();
	}
	
	public long getMaxTime() {
		return maxTime;
	}
	
	private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        public void onAnimationUpdate(ValueAnimator animation) {
            progress = (Float) animation.getAnimatedValue();
            invalidate();
        }
    };
}
