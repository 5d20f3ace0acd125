/*
 * Draws one calendar day cell: a full fill whose paint depends on the selected and today flags, a
 * horizontally centered title and subtitle placed by their top paddings, and a black line along
 * the bottom and right edges. Callers set colors, texts, text sizes and paddings through the
 * setters, which only update paints and fields, and onDraw reads them on the next redraw. The day,
 * month, year and weekday values are stored and read back but play no part in drawing.
 */
package com.evlavan.SmartNotepad.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CalendarSupport extends View {
    /**
     * Setters change these paints in place and never call invalidate, so a new color or size shows
     * only after the view is redrawn.
     */
    private Paint backgroundPaint;
    private Paint selectedPaint;
    private Paint accentPaint;
    private Paint titlePaint;
    private Paint subtitlePaint;
    private Paint highlightPaint;
    private Paint borderPaint;

    private int day;
    private int month;
    private int year;
    private int weekday;

    private int titleOffsetX;
    /**
     * Top paddings in pixels come from the two padding setters; all four offsets start at 0 in
     * initPaints.
     */
    private int titleOffsetY;
    private int subtitleOffsetX;
    private int subtitleOffsetY;

    private String title;
    private String subtitle;

    /**
     * In onDraw this flag beats isToday, so a selected cell that is also today is filled with
     * selectedPaint.
     */
    private boolean selected;
    /**
     * Public so callers set it directly; it has no setter and, like the setters, needs a redraw to
     * take effect.
     */
    public boolean isToday = false;
    RectF bounds;
    Context context;

    public CalendarSupport(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaints();
        this.context = context;

    }

    public CalendarSupport(Context context) {
        super(context);
        this.initPaints();
    }

    /**
     * Both constructors call this so every paint exists before the first onDraw. selectedPaint
     * keeps Paint's default black until setBgSelectedDayPaint is called.
     */
    private void initPaints() {
        backgroundPaint = new Paint();
        selectedPaint = new Paint();
        accentPaint = new Paint();
        titlePaint = new Paint();
        subtitlePaint = new Paint();
        highlightPaint = new Paint();


        backgroundPaint.setColor(Color.WHITE);
        accentPaint.setColor(Color.YELLOW);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setAntiAlias(true);
        subtitlePaint.setColor(Color.WHITE);
        subtitlePaint.setAntiAlias(true);
        highlightPaint.setColor(Color.GREEN);

        bounds = new RectF();
        titleOffsetY = 0;
        titleOffsetX = 0;
        subtitleOffsetY = 0;
        subtitleOffsetX = 0;

        borderPaint = new Paint();

        selected = false;
    }

    public final void setBgTodayPaint(int color) {
        highlightPaint.setColor(color);
    }
    public final void setTextDayTopPadding(int offset) {
        this.titleOffsetY = offset;
    }
    public final void setTextDay(String title) {
        this.title = title;
    }
    public final void setBgDayPaint(int color) {
        backgroundPaint.setColor(color);
    }
    public final void setTextActcntTopPadding(int offset) {
        this.subtitleOffsetY = offset;
    }
    public final void setTextActCnt(String subtitle) {
        this.subtitle = subtitle;
    }
    public final void setBgSelectedDayPaint(int color) {
        selectedPaint.setColor(color);
    }
    public final void setTextDayColor(int color) {
        titlePaint.setColor(color);
    }
    public final void setBgActcntPaint(int color) {
        accentPaint.setColor(color);
    }
    public final void setTextDaySize(int size) {
        titlePaint.setTextSize(size);
    }
    public final String getTextDay() {
        return this.title;
    }
    public final void setTextActcntSize(int size) {
        subtitlePaint.setTextSize(size);
    }
    public final void setTextActcntColor(int color) {
        subtitlePaint.setColor(color);
    }
    public final void setYear(int year) {
        this.year = year;
    }
    public final int getYear() {
        return this.year;
    }
    public final void setMonth(int month) {
        this.month = Math.min(11, Math.max(0, month));
        this.month = month;
    }
    public final int getMonth() {
        return this.month;
    }
    public final void setDay(int day) {
        this.day = Math.min(31, Math.max(1, day));
        this.day = day;
    }
    public final int getDay() {
        return this.day;
    }
    public final void setDayOfWeek(int weekday) {
        this.weekday = Math.min(7, Math.max(1, weekday));
        this.weekday = weekday;
    }

    /**
     * title and subtitle must both be set before the first draw, since measureText is called on
     * each and rejects null.
     */
    protected void onDraw(Canvas canvas) {
        // Fill priority: selected, then today, then normal background.
        if (selected) {
            canvas.drawPaint(selectedPaint);
        } else if (isToday) {
            canvas.drawPaint(highlightPaint);
        } else {
            canvas.drawPaint(backgroundPaint);
        }
        // Integer division truncates twice: a title measured at 31.7 px becomes 31, then 15, so
        // the text can sit just under a pixel right of exact center.
        int xCenter = getWidth() / 2;
        int textCenterXOffset = (int)titlePaint.measureText(title) / 2;
        int subtextCenterXOffset = (int)subtitlePaint.measureText(subtitle) / 2;
        // x centers the text; y puts the top of the text at the top padding (baseline = padding
        // minus ascent). Example: width 100 and title width 30 give x = 50 - 15 = 35.
        canvas.drawText(title, xCenter - textCenterXOffset + titleOffsetX, titleOffsetY - titlePaint.ascent(), titlePaint);
        canvas.drawText(subtitle, xCenter - subtextCenterXOffset + subtitleOffsetX, subtitleOffsetY - subtitlePaint.ascent(), subtitlePaint);
        // Style and color are reset on every draw; borderPaint keeps its default stroke width of
        // 0, so the lines are one-pixel hairlines.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFF000000);
        // Lines sit on the last pixel row and column: for a 100 x 80 view the bottom line runs
        // from (0, 79) to (99, 79) and the right line from (99, 0) to (99, 79).
        canvas.drawLine(0.0f, (float)(getHeight() - 1), (float)(getWidth() - 1), (float)(getHeight() - 1), borderPaint);
        canvas.drawLine((float)(getWidth() - 1), 0.0f, (float)(getWidth() - 1), (float)(getHeight() - 1), borderPaint);
    }

    /**
     * Overrides View.setSelected without calling super, so the view's own selected state is not
     * changed and no redraw is requested.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
