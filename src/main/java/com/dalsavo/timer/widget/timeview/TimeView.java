/*
 * Draws a full-screen timer face for one Program: a background (theme gradient or lock colors),
 * the program name, a pie-shaped progress wedge sweeping clockwise from twelve o'clock, and a
 * central disc holding the time, a caption and a unit line. setProgram must run before the first
 * sized draw, because draw reads the static program and the colors it sets; it also drops the
 * cached layout and gradient and zeroes alpha, and setContentAlpha then fades the name and stars
 * in. Each instance adds itself to TimeTicker on construction and leaves through unregister.
 * refresh posts a message whose handler invalidates either one quadrant or the whole view. The
 * program, the timing flags and the measured text sizes are static, so every instance shares them.
 */
package com.dalsavo.timer.widget.timeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.Program;
import com.dalsavo.timer.theme.ThemeManager;
import com.dalsavo.timer.util.DisplayUtil;
import com.dalsavo.timer.widget.MyTextView;

import java.util.HashMap;

public class TimeView extends View {
    /**
     * Used as the right and bottom of the wedge's oval. It is computed on the first draw that has
     * a size and then kept, as the square root of twice the height squared: about 1131 for an 800
     * px height.
     */
    private float diagonal = 0;
    /**
     * Content opacity from 0 to 1. It scales the name, the stars, the caption and the unit text,
     * and zero skips the name and stars entirely.
     */
    private float alpha = 255 / 255f;//用来表示透明度的alpha
    private long preLastMinuteTime = 0;
    /**
     * Creation time in milliseconds, returned by getTid.
     */
    private long tid;
    /**
     * Solid color painted under everything; in the masked pass it is the color the name and stars
     * blend toward.
     */
    private int bgColor;
    private TextPaint paint, arcPaint;
    /**
     * Color of the progress wedge, and the color the name and stars blend from inside it.
     */
    private int backgroundColor;
    private int circleColor;
    private int labelColor;
    private int orientation = 0;
    /**
     * Widths keyed by text and shared by all instances. The time width is stored under the fixed
     * key "00:00", whatever digits were measured first. clearCache empties this map, but the
     * static heights below are kept.
     */
    private static HashMap<String, Integer> textWidths = new HashMap<>();
    /**
     * Each holds the height from the last measurement of its kind; a zero forces a new
     * measurement.
     */
    private static int labelHeight = 0, timeHeight = 0, hourHeight = 0, tomatoHeight = 0;
    /**
     * Wall-clock milliseconds of the last setProgram call outside lock mode.
     */
    private static long setTime = 0;
    /**
     * Replaced only by setProgram outside lock mode; draw and the refresh handler dereference it,
     * so it must be set before either runs.
     */
    private static Program program;
    private static boolean stopped = false, paused = false;
    private Typeface mediumTypeface, regularTypeface, condensedTypeface;
    /**
     * Star source plus two scratch bitmaps of the same size, with canvases drawing into them;
     * setProgram creates them for pomodoro programs only, and drawStar uses them.
     */
    private Bitmap starBitmap, fadedStarBitmap, starMaskBitmap;
    private Canvas maskCanvas, fadedCanvas;
    private StopListener stopListener;
    private MinuteListener minuteListener;
    private NotificationListener notificationListener;
    /**
     * When true, draw skips the gradient, and setProgram keeps the current program and only
     * switches to the lock colors.
     */
    private boolean lockMode = false;
    /**
     * Wrap width for the program name: the shorter screen side minus the xxxlarge margin on both
     * sides.
     */
    private int contentWidth;
    private LinearGradient gradient;
    private StaticLayout nameLayout;
    /**
     * Seconds driving the wedge for programs that are neither pomodoro nor countdown, one full
     * turn per 3600; setProgram resets it to 0 outside lock mode.
     */
    private static float startTime = 0;
    /**
     * When true, draw paints only the solid background color.
     */
    private boolean finished = false;

    /**
     * English defaults. initView overwrites them with localized strings, and because they are
     * static, the most recently constructed view sets them for all views.
     */
    private static String addUpText = "ADD UP", finishedText = "FINISHED",
            hourText = "HOUR", pomodoroText = "POMODORO",
            workingText = "WORKING", restInText = "REST IN",
            skipText = "SKIP", countdownText = "COUNTDOWN",
            continueText = "CONTINUE";

    /**
     * Quadrant 0 to 3 of the wedge edge at the last refresh, or -1 after a full invalidate.
     */
    private int lastRegion = -1;

    public TimeView(Context context) {
        super(context);
        initView(context);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        bgColor = Color.WHITE;
        tid = System.currentTimeMillis();
        paint = new TextPaint();

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTypeface(MyTextView.getTypeface(1, GApplication.appContext));

        // The same margin is used again as the name's left and top offset in drawNameAndStars.
        contentWidth = DisplayUtil.getMinScreenSide(getContext()) - GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.dp_view_margin_xxxlarge) * 2;

        // Adds this view to the shared TimeTicker; unregister is the matching removal.
        TimeTicker.getInstance().addView(this);

        hourText = context.getString(R.string.hour_upcase);
        addUpText = context.getString(R.string.addup);
        finishedText = context.getString(R.string.finish_upcase);
        pomodoroText = context.getString(R.string.pomodoro);
        workingText = context.getString(R.string.working);
        restInText = context.getString(R.string.restin);
        skipText = context.getString(R.string.jumpover);
        countdownText = context.getString(R.string.countdown_up);
        continueText = context.getString(R.string.continue_upcase);

        // Regular is used for the name and the small captions, medium is set after the name, and
        // condensed is used for the time.
        mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        condensedTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
    }

    public static void clearCache() {
        textWidths.clear();
    }

    public long getTid() {
        return tid;
    }

    /**
     * Redraws at once, so a finished view shows only its background color.
     */
    public void setIsfinish(boolean isfinish) {
        finished = isfinish;
        invalidate();
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void draw(Canvas canvas) {
        // The solid color is painted first, so it remains visible when finished or a zero size
        // stops the drawing below.
        canvas.drawColor(bgColor);
        super.draw(canvas);

        if (getWidth() > 0 && getHeight() > 0) {
            if (finished) {
                return;
            }

            if (diagonal == 0) {
                diagonal = (float) Math.sqrt(getHeight() * getHeight() + getHeight() * getHeight());
            }

            if (!lockMode) {
                // Built from the program level on the first non-lock draw, then reused until
                // setProgram.
                if (gradient == null) {
                    gradient = new LinearGradient(0, 0, getWidth(), getHeight(), ThemeManager.getCurrentGradientColors(program.getLevel()), null, Shader.TileMode.CLAMP);
                }
                // The gradient is drawn fully opaque; then the shader is cleared and the content
                // alpha restored, so later text on this paint is faded.
                paint.setAlpha(255);
                paint.setShader(gradient);

                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
                paint.setShader(null);
                paint.setAlpha((int) (alpha * 255));
            }

            // First pass: the name and stars sit on the background, blended toward white by 70
            // percent of alpha.
            drawNameAndStars(bgColor, Color.WHITE, false, canvas, paint);

            // An offscreen layer, so that the SRC_IN pass below composites only with the wedge
            // drawn into it and not with the background.
            int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            if (arcPaint == null) {
                arcPaint = new TextPaint();
            }
            arcPaint.setTypeface(regularTypeface);
            arcPaint.setStyle(Paint.Style.FILL);
            arcPaint.setAntiAlias(true);
            arcPaint.setDither(true);
            // type 0: pomodoro, type 2: countdown, otherwise: add-up
            if (program.getType() == Program.TYPE_POMODORO) {
                arcPaint.setColor(backgroundColor);
                // The wedge grows with elapsed time across the current phase. A sweep of exactly
                // 360 becomes 0, so a completed phase shows no wedge.
                float sweepAngle = program.getNowTime() / (program.getNowType() == Program.NOWTYPE_REST ? AppSettings.getBreakDuration() : AppSettings.getWorkDuration()) * 360;
                // The oval is centered on the view and larger than it, so the slice from -90
                // degrees, twelve o'clock, reaches the corners; with useCenter set it is a filled
                // pie.
                canvas.drawArc(-(diagonal - getWidth()), -(diagonal - getHeight()), diagonal, diagonal, -90, sweepAngle == 360 ? 0 : sweepAngle, true, arcPaint);
            } else if (program.getType() == Program.TYPE_BYO) {
                arcPaint.setColor(backgroundColor);
                // Elapsed time is capped at the countdown length, so an overrun looks like the
                // end: a sweep of 360, drawn as 0.
                float sweepAngle = (program.getNowTime() > program.getDownTime() ? program.getDownTime() : program.getNowTime()) / program.getDownTime() * 360;
                canvas.drawArc(-(diagonal - getWidth()), -(diagonal - getHeight()), diagonal, diagonal, -90, sweepAngle == 360 ? 0 : sweepAngle, true, arcPaint);
            } else {
                arcPaint.setColor(backgroundColor);
                // One turn per hour of startTime: 900 gives 900 / 3600 * 360 = 90 degrees, and
                // 4500 also gives 90.
                float sweepAngle = startTime % 3600 / 3600 * 360;
                canvas.drawArc(-(diagonal - getWidth()), -(diagonal - getHeight()), diagonal, diagonal, -90, sweepAngle == 360 ? 0 : sweepAngle, true, arcPaint);
            }
            // SRC_IN keeps the next pass only where the wedge has pixels. Inside the wedge, the
            // name and stars blend from the wedge color toward the background color, cut exactly
            // at the wedge edge.
            arcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            drawNameAndStars(backgroundColor, bgColor, true, canvas, arcPaint);
            // Restoring the layer merges the masked result. The xfermode is cleared next, so the
            // wedge fill on the following draw does not use SRC_IN.
            canvas.restoreToCount(layerId);

            arcPaint.setXfermode(null);
            paint.setColor(circleColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(condensedTypeface);
            // A disc with a radius of a quarter of the width, centered in the view; the time,
            // caption and unit positions are all derived from this radius.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 4, paint);
            if (program.getType() == Program.TYPE_POMODORO) {
                if (program.getNowType() == Program.NOWTYPE_REST) {
                    // Shows what is left of the current phase: a work length of 1500 with nowTime
                    // 100 leaves 1400, drawn as "23:20".
                    drawTime(canvas, String.format("%02d:%02d", (int) ((AppSettings.getBreakDuration() - program.getNowTime()) / 60), (int) ((AppSettings.getBreakDuration() - program.getNowTime()) % 60)));
                } else {
                    drawTime(canvas, String.format("%02d:%02d", (int) ((AppSettings.getWorkDuration() - program.getNowTime()) / 60), (int) ((AppSettings.getWorkDuration() - program.getNowTime()) % 60)));
                }
                // The pomodoro caption always uses the content alpha, even in lock mode, while the
                // unit line below is fully opaque in lock mode.
                paint.setAlpha((int) (alpha * 255));
                drawCaption(canvas, pomodoroText);
                if (lockMode) {
                    paint.setAlpha(255);
                } else {
                    paint.setAlpha((int) (alpha * 255));
                }
                if (program.getNowType() == Program.NOWTYPE_DOING) {
                    drawUnit(canvas, workingText, false);
                } else {
                    drawUnit(canvas, restInText, false);
                }
            } else if (program.getType() == Program.TYPE_BYO) {
                // Remaining countdown seconds, never below zero. For example, 3725 splits into h =
                // 1 and m = 125, drawn as "02:05" with "1" on the hour line.
                int time = (int) (program.getDownTime() - program.getNowTime());
                if (time < 0) {
                    time = 0;
                }
                int h = time / 3600;
                int m = time % 3600;
                drawTime(canvas, String.format("%02d:%02d", m / 60, m % 60));
                if (lockMode) {
                    paint.setAlpha(255);
                } else {
                    paint.setAlpha((int) (alpha * 255));
                }
                drawCaption(canvas, countdownText);
                if (h > 0) {
                    drawUnit(canvas, h + "", true);
                }
            } else if (program.getType() == Program.TYPE_ADD) {
                // Elapsed seconds are split the same way: 3725 gives one hour and "02:05", and the
                // hour line reads "1 " followed by the hour word.
                int hours = (int) (program.getNowTime() / 3600);
                int t = (int) program.getNowTime() % 3600;
                drawTime(canvas, String.format("%02d:%02d", t / 60, t % 60));
                if (lockMode) {
                    paint.setAlpha(255);
                } else {
                    paint.setAlpha((int) (alpha * 255));
                }
                drawCaption(canvas, addUpText);
                if (hours > 0) {
                    // From 1000 hours on, the count is shown in thousands as a float, so 1500
                    // hours becomes "1.5k ".
                    drawUnit(canvas, ((hours >= 1000) ? hours / 1000f + "k" : hours) + " ", true);
                }
            }
        }
    }

    /**
     * Draws nothing while alpha is 0. setProgram sets alpha to 0, so name and stars stay hidden
     * until setContentAlpha raises it.
     */
    private void drawNameAndStars(int bg, int fg, boolean fill, Canvas canvas, TextPaint pt) {
        if (alpha != 0) {

            paint.setTypeface(regularTypeface);

            canvas.save();
            pt.setStyle(Paint.Style.FILL);
            // The first pass blends by 70 percent of alpha and the masked pass by the full alpha,
            // so at alpha 1 the name inside the wedge takes the fg color exactly.
            pt.setColor(blendColor(bg, fg, fill ? alpha : 0.7f * alpha));
            pt.setTextSize(GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.sp_body));
            // The layout is built from the program name with the paint of this pass, and reused
            // until setProgram or the other pass's paint.
            if (nameLayout == null || nameLayout.getPaint() != pt) {
                nameLayout = new StaticLayout(program.getName(), pt, contentWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
            }
            // The offset equals the margin subtracted on each side for contentWidth, so the
            // centered name fits between the screen margins.
            canvas.translate(GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.dp_view_margin_xxxlarge), GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.dp_view_margin_xxxlarge));
            nameLayout.draw(canvas);
            canvas.restore();
            paint.setTypeface(mediumTypeface);
            if (program.getType() == Program.TYPE_POMODORO) {
                if (program.getNowStar() > 0) {
                    // The stars' bottom edge sits at the midpoint of the space between the disc's
                    // bottom and a strip of dp_op_height at the bottom of the view.
                    float top = getHeight() / 2 + getWidth() / 4 + (getHeight() / 2 - getWidth() / 4 - GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.dp_op_height)) / 2 - starBitmap.getHeight();
                    // One star is centered. Two sit on either side of the center with a
                    // dp_view_margin_medium_s gap between them. Three or more draw three: the
                    // middle one centered and each neighbor one star width plus the gap away.
                    if (program.getNowStar() == 1) {
                        drawStar(bg, fg, getWidth() / 2 - starBitmap.getWidth() / 2, top, fill, pt, canvas);
                    } else if (program.getNowStar() == 2) {
                        drawStar(bg, fg, getWidth() / 2 - starBitmap.getWidth() - GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.dp_view_margin_medium_s) / 2, top, fill, pt, canvas);
                        drawStar(bg, fg, getWidth() / 2 + GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.dp_view_margin_medium_s) / 2, top, fill, pt, canvas);
                    } else {
                        drawStar(bg, fg, getWidth() / 2 - starBitmap.getWidth() / 2 * 3 - GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.dp_view_margin_medium_s), top, fill, pt, canvas);
                        drawStar(bg, fg, getWidth() / 2 - starBitmap.getWidth() / 2, top, fill, pt, canvas);
                        drawStar(bg, fg, getWidth() / 2 + starBitmap.getWidth() / 2 + GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.dp_view_margin_medium_s), top, fill, pt, canvas);
                    }
                }
            }
        }
    }

    /**
     * The width is measured once, from the first string drawn, and stored under "00:00"; every
     * later time is placed by that width, so the text does not shift as digits change, and 5 px
     * moves it further left. The baseline at center plus half the height centers the digits
     * vertically.
     */
    private void drawTime(Canvas canvas, String content) {
        paint.setColor(labelColor);
        paint.setTextSize(GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.sp_display2));
        paint.setFakeBoldText(true);
        if (textWidths.get("00:00") == null || timeHeight == 0) {
            Rect bounds = new Rect();
            paint.getTextBounds(content, 0, content.length(), bounds);
            textWidths.put("00:00", bounds.width());
            timeHeight = bounds.height();
        }
        // Only the time is rotated about the view center, and the rotation is undone right after,
        // so the caption and unit stay upright.
        if (orientation != 0) {
            canvas.rotate(-orientation, getWidth() / 2, getHeight() / 2);
        }
        canvas.drawText(content, getWidth() / 2 - textWidths.get("00:00") / 2 - 5, getHeight() / 2 + timeHeight / 2, paint);
        if (orientation != 0) {
            canvas.rotate(orientation, getWidth() / 2, getHeight() / 2);
        }
    }

    /**
     * Each caption's width is cached by its text, while labelHeight holds whichever height was
     * measured last.
     */
    private void drawCaption(Canvas canvas, String content) {
        paint.setTypeface(regularTypeface);
        paint.setTextSize(GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.sp_caption));
        paint.setFakeBoldText(false);
        if (textWidths.get(content) == null || labelHeight == 0) {
            Rect bounds = new Rect();
            paint.getTextBounds(content, 0, content.length(), bounds);
            textWidths.put(content, bounds.width());
            labelHeight = bounds.height();
        }
        // The baseline sits halfway through the gap between the top of the time and the top of the
        // disc, plus half the label height, then 7 dp lower.
        canvas.drawText(content, getWidth() / 2 - textWidths.get(content) / 2, getHeight() / 2 - timeHeight / 2 - (getWidth() / 4 - timeHeight / 2) / 2 + labelHeight / 2 + 7 * DisplayUtil.getDensity(getContext()), paint);
    }

    /**
     * The height always comes from the hour word, so every unit line shares one baseline below the
     * time: halfway down the gap between the time's bottom and the disc's bottom, raised by half
     * that height.
     */
    private void drawUnit(Canvas canvas, String content, boolean hour) {
        paint.setTypeface(regularTypeface);
        paint.setTextSize(GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.sp_caption));
        paint.setFakeBoldText(false);
        if (textWidths.get(hourText) == null || hourHeight == 0) {
            Rect bounds = new Rect();
            paint.getTextBounds(hourText, 0, hourText.length(), bounds);
            textWidths.put(hourText, bounds.width());
            hourHeight = bounds.height();
        }
        if (hour) {
            // With the hour flag, the drawn text is the content, a space and the hour word,
            // centered on the sum of the hour word's cached width and the content's measured
            // width.
            float twidth = textWidths.get(hourText) + paint.measureText(content);
            canvas.drawText(content + " " + hourText, getWidth() / 2 - twidth / 2.0f, (float) (getHeight() / 2 + timeHeight / 2 + (getWidth() / 4 - timeHeight / 2) / 2 - hourHeight / 2), paint);
        } else {
            float twidth = paint.measureText(content);
            canvas.drawText(content, getWidth() / 2 - twidth / 2.0f, (float) (getHeight() / 2 + timeHeight / 2 + (getWidth() / 4 - timeHeight / 2) / 2 - hourHeight / 2), paint);
        }
    }

    /**
     * Mixes the red, green and blue channels linearly, from color1 at ratio 0 to color2 at ratio
     * 1; the input alphas are ignored. Mixing black toward white at 0.5 gives 127 per channel,
     * that is 0xFF7F7F7F.
     */
    private int blendColor(int color1, int color2, float ratio) {
        int r1 = (0xff0000 & color1) >> 16;
        int g1 = (0xff00 & color1) >> 8;
        int b1 = 0xff & color1;
        int r2 = (0xff0000 & color2) >> 16;
        int g2 = (0xff00 & color2) >> 8;
        int b2 = 0xff & color2;
        int r = (int) ((r2 - r1) * ratio + r1);
        int g = (int) ((g2 - g1) * ratio + g1);
        int b = (int) ((b2 - b1) * ratio + b1);
        // Subtracting 16777216 from a value below 0x1000000 wraps the top byte to 0xFF, so the
        // result is always fully opaque.
        return (r << 16) - 16777216 + (g << 8) + b;

    }

    /**
     * Outside the wedge, the star is copied at the content alpha into the cleared faded bitmap and
     * drawn with the pass's paint. Inside the wedge, the mask is filled green, the star is drawn
     * over it, and every pixel is recolored: exactly opaque white becomes the blended star color
     * and everything else becomes bg. This makes a solid square that SRC_IN clips to the wedge,
     * and the loop visits width times height pixels on each draw.
     */
    private void drawStar(int bg, int fg, float x, float y, boolean fill, Paint pt, Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);
        if (!fill) {
            fadedCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            paint.setAlpha((int) (alpha * 255));
            fadedCanvas.drawBitmap(starBitmap, 0, 0, paint);
            canvas.drawBitmap(fadedStarBitmap, x, y, pt);
        } else {
            maskCanvas.drawColor(Color.GREEN);
            maskCanvas.drawBitmap(starBitmap, 0, 0, paint);
            int width = starMaskBitmap.getWidth();
            int height = starMaskBitmap.getHeight();
            int color = blendColor(bg, fg, alpha);
            for (int h = 0; h < height; h++) {
                for (int w = 0; w < width; w++) {
                    int pix = starMaskBitmap.getPixel(w, h);
                    if (pix == 0xffffffff) {
                        starMaskBitmap.setPixel(w, h, color);
                    } else {
                        starMaskBitmap.setPixel(w, h, bg);
                    }
                }
            }

            canvas.drawBitmap(starMaskBitmap, x, y, pt);
        }
    }

    /**
     * Removes this view from the shared TimeTicker that initView added it to.
     */
    public void unregister() {
        TimeTicker.getInstance().removeView(this);
    }

    public static long getSetTime() {
        return setTime;
    }

    public static float getStartTime() {
        return startTime;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Degrees; drawTime rotates only the time, by the negative of this value.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    /**
     * Does not invalidate, so the wedge moves on the next draw or refresh.
     */
    public static void setStartTime(float mstartTime) {
        startTime = mstartTime;
    }

    /**
     * Outside lock mode, it replaces the shared program, restamps setTime, zeroes startTime,
     * clears stopped, paused and finished, and takes colors from the program; in lock mode, only
     * the lock colors change.
     */
    public void setProgram(Program p, boolean islock) {
        lockMode = islock;
        if (!islock) {
            program = p;
            setTime = System.currentTimeMillis();
            startTime = 0;
            // The background comes from the program's own color resource; the wedge uses the app
            // background, and the disc is white.
            bgColor = GApplication.appContext.getResources().getColor(p.getColorRes());
            backgroundColor = GApplication.appContext.getResources().getColor(R.color.app_background);
            labelColor = GApplication.appContext.getResources().getColor(R.color.text_color);
            circleColor = Color.WHITE;
            stopped = false;
            paused = false;
            finished = false;
        } else {
            bgColor = GApplication.appContext.getResources().getColor(R.color.lockworkbg);
            backgroundColor = GApplication.appContext.getResources().getColor(R.color.lockworkcircle);
            labelColor = GApplication.appContext.getResources().getColor(R.color.text_color_white);
            circleColor = GApplication.appContext.getResources().getColor(R.color.lockworkcircle);
        }
        if (p.getType() == Program.TYPE_POMODORO) {
            // Pomodoro programs need the star and two scratch bitmaps of its size, rebuilt on each
            // call, in lock mode too.
            starBitmap = ((BitmapDrawable) GApplication.appContext.getResources().getDrawable(R.mipmap.ic_star)).getBitmap();
            fadedStarBitmap = Bitmap.createBitmap(starBitmap.getWidth(), starBitmap.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            starMaskBitmap = Bitmap.createBitmap(starBitmap.getWidth(), starBitmap.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            fadedCanvas = new Canvas(fadedStarBitmap);
            maskCanvas = new Canvas(starMaskBitmap);
            if (!islock) {
                // A fresh start clears elapsed time and stars; lock mode keeps the running values.
                p.setNowTime(0);
                p.setNowStar(0);
            }
        } else if (p.getType() == Program.TYPE_ADD) {
            if (!islock) {
                // Add-up programs resume from their stored working time instead of zero.
                p.setNowTime(p.getUseTimeWork());
            }
        } else {
            Log.i("test", "islock 7195");
            if (!islock)
                p.setNowTime(0);
        }
        // The cached layout and gradient depend on the program and its colors, so they are dropped
        // here and rebuilt on the next draw.
        nameLayout = null;
        gradient = null;
        alpha = 0;
        invalidate();
    }

    public static Program getProgram() {
        return program;
    }

    public float getContentAlpha() {
        return alpha;
    }

    /**
     * Expected range 0 to 1; draw multiplies it by 255 for paint alpha.
     */
    public void setContentAlpha(float alpha) {
        this.alpha = alpha;
        invalidate();
    }

    public long getPreLastMinuiteTime() {
        return preLastMinuteTime;
    }

    public void setPreLastMinuiteTime(long preLastMinuiteTime) {
        TimeView.this.preLastMinuteTime = preLastMinuiteTime;
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * No invalidate here; the new color shows on the next draw.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public StopListener getStopListener() {
        return stopListener;
    }

    public void setStopListener(StopListener stopListener) {
        this.stopListener = stopListener;
    }

    public MinuteListener getMinuteListener() {
        return minuteListener;
    }

    public void setMinuteListener(MinuteListener minuteListener) {
        this.minuteListener = minuteListener;
    }

    public static boolean isStopped() {
        return stopped;
    }

    /**
     * Writes the static flag, so it applies to every instance and to isRefreshSuspended.
     */
    public void setStop(boolean stop) {
        stopped = stop;
    }

    /**
     * While a phase has ended and waits for the screen to take it up, the ticker neither redraws
     * nor calls the listeners again.
     */
    public static boolean isRefreshSuspended() {
        return stopped;
    }

    public NotificationListener getNotificationListener() {
        return notificationListener;
    }

    public void setNotificationListener(NotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * Static and shared by all instances; setProgram clears it outside lock mode.
     */
    public static void setPause(boolean pause) {
        paused = pause;
    }

    public interface StopListener {
        public void onTimeUp();
    }

    public interface NotificationListener {
        public void onNotification(String content);
    }

    public interface MinuteListener {
        public void onLastMinuteReached();
    }

    /**
     * Message code the handler acts on; refresh removes any queued copy before sending a new one.
     */
    private final int refreshMessage = 22;
    // Redraws only the quadrant the arc is currently sweeping when it stays in the same quadrant
    private Handler refreshHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Base dispatch runs first, and the redraw logic then acts only on refreshMessage.
            super.dispatchMessage(msg);
            if (msg.what == refreshMessage) {
                // Repeats draw's sweep formula, so the chosen quadrant matches the wedge the next
                // draw paints.
                float angle = 0;
                if (program.getType() == Program.TYPE_POMODORO) {
                    angle = program.getNowTime() / (program.getNowType() == Program.NOWTYPE_REST ? AppSettings.getBreakDuration() : AppSettings.getWorkDuration()) * 360;
                } else if (program.getType() == Program.TYPE_BYO) {
                    angle = (program.getNowTime() > program.getDownTime() ? program.getDownTime() : program.getNowTime()) / program.getDownTime() * 360;
                } else {
                    angle = (startTime % 3600) / 3600 * 360;
                }

                // For a width of 400 and a height of 800, a repeat of quadrant 0 repaints (100, 0,
                // 400, 500): from a quarter width left of center to the right edge, and from the
                // top down to the disc's bottom.
                if (angle >= 0 && angle < 90) {
                    if (lastRegion == 0) {
                        invalidate((getWidth() / 2) - (getWidth() / 4), 0, getWidth(), (getHeight() / 2) + (getWidth() / 4));
                    } else {
                        // A changed quadrant, or -1 after a full invalidate, repaints the whole
                        // view, so the part of the wedge outside the new rectangle is redrawn as
                        // well.
                        invalidate(0, 0, getWidth(), getHeight());
                    }
                    lastRegion = 0;
                } else if (angle >= 90 && angle < 180) {
                    if (lastRegion == 1) {
                        invalidate((getWidth() / 2) - (getWidth() / 4), (getHeight() / 2) - (getWidth() / 4), getWidth(), getHeight());
                    } else {
                        invalidate(0, 0, getWidth(), getHeight());
                    }
                    lastRegion = 1;
                } else if (angle >= 180 && angle < 270) {
                    if (lastRegion == 2) {
                        invalidate(0, (getHeight() / 2) - (getWidth() / 4), (getWidth() / 2) + (getWidth() / 4), getHeight());
                    } else {
                        invalidate(0, 0, getWidth(), getHeight());
                    }
                    lastRegion = 2;
                } else {
                    if (lastRegion == 3) {
                        invalidate(0, 0, (getWidth() / 2) + (getWidth() / 4), (getHeight() / 2) + (getWidth() / 4));
                    } else {
                        invalidate(0, 0, getWidth(), getHeight());
                    }
                    lastRegion = 3;
                }
            }
        }
    };

    /**
     * Removing the queued message first collapses repeated calls before the handler runs into one
     * redraw; the handler runs on the looper of the thread that created this view.
     */
    public void refresh() {
        refreshHandler.removeMessages(refreshMessage);
        refreshHandler.sendEmptyMessage(refreshMessage);
    }

    @Override
    public void invalidate() {
        // A full invalidate, including those from setters, resets lastRegion so the next refresh
        // repaints everything; the rectangle invalidate calls in the handler do not pass through
        // this override.
        super.invalidate();
        lastRegion = -1;
    }
}
