/*
 * Draws an editable weekly schedule grid and turns touches into days, times and set point drags.
 * Each row is a day and each column covers timeStep hours, with hour labels drawn rotated along
 * the top. onSizeChanged works out the geometry, places every set point and paints the static grid
 * into a cached bitmap. onDraw copies that bitmap and then lets the subclass draw the set points
 * on top. A touch down picks a day and rebuilds the cache to show the highlight, a move drags the
 * grabbed set point along its row, and a long press goes to the listener through GestureHandler.
 */
package com.tortetra.EntouchMobile.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tortetra.mobile.R;

import java.util.Locale;

import app.common.TimeFormatter;

/**
 * A scheduling view for a basic schedule for hvac controls
 */
public abstract class HvacScheduleView extends View
{
    /**
     * Both callbacks get hours and minutes as resolveTime produces them, so minutes are 0, 15, 30
     * or 45 and hours can be 24 at the right edge of the grid.
     */
    public static interface OnDaySelectedListener
    {
        void onTimeSelected(int day, int hours, int minutes);

        void onTimeLongPressed(int day, int hours, int minutes);
    }

    /**
     * xPosition and yPosition are view pixels set by setSetPointLocation and moved while dragging,
     * and hour and minute hold the time.
     */
    public static class SetPoint implements Comparable<SetPoint>
    {
        protected float xPosition;

        protected float yPosition;

        public byte hour;

        public byte minute;

        @Override
        public int compareTo(SetPoint another)
        {
            // Orders points by minutes since midnight, so 6:30 gives 390 and comes before 7:00,
            // which gives 420.
            int timeA = hour * 60 + minute;
            int timeB = another.hour * 60 + another.minute;
            if (timeA > timeB)
            {
                return 1;
            }
            else if (timeA < timeB)
            {
                return -1;
            }

            return 0;
        }

        public String getTimeText()
        {
            return TimeFormatter.format(hour, minute);
        }
    }

    /**
     * Index into the selected day's set points of the point being dragged, or null when no point
     * is grabbed.
     */
    protected Integer selectedIndex;

    private int hoursPerDay = 24;

    /**
     * One array per day, indexed by the same day number as the grid rows and the listener
     * callbacks.
     */
    private SetPoint setPoints[][] = new SetPoint[][] {
            new SetPoint[0],
            new SetPoint[0],
            new SetPoint[0],
            new SetPoint[0],
            new SetPoint[0],
            new SetPoint[0],
            new SetPoint[0] };

    private RectF contentRect;
    private RectF gridRect;
    private float rowHeight;
    private float columnWidth;

    private float labelWidth;
    private float labelHeight;
    private Rect clipRect = new Rect();
    private Bitmap cacheBitmap;
    private OnDaySelectedListener listener;

    protected float dotSize;

    /**
     * getContext() already works here because field initializers run after the View superclass
     * constructor.
     */
    private GestureHandler gestureDetector = new GestureHandler(getContext());
    private boolean showColumnLines = true;
    /**
     * Hours covered by one grid column, so the grid has hoursPerDay / timeStep columns.
     */
    private byte timeStep = 2;
    private int highlightColor = Color.WHITE;
    private String dayNames[] = { "Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat" };

    protected Paint textPaint;
    private Paint bitmapPaint;
    private Paint labelPaint;

    private Paint highlightPaint;
    private int selectedDay = -1;

    protected float headerHeight;

    public HvacScheduleView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HvacScheduleView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        int highlightTextColor = Color.GREEN;
        if (attrs != null)
        {
            // The integer arguments below are attribute indices within this styleable.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.BaseGraphActivity);
            try
            {
                highlightTextColor = ta.getColor(4, Color.GREEN);
                showColumnLines = ta.getBoolean(5, showColumnLines);
                highlightColor = ta.getColor(3, highlightColor);

                int timeStepValue = ta.getInt(1, timeStep);
                // Only steps from 1 to hoursPerDay - 1 are kept, which keeps the column count at 1
                // or more and the later divisions by timeStep nonzero.
                if (timeStepValue > 0 && timeStepValue < hoursPerDay)
                {
                    timeStep = (byte) timeStepValue;
                }

                int dayValuesId = ta.getResourceId(0, -1);
                // The day name resource is skipped when the view runs in the layout editor, which
                // then shows the defaults.
                if (dayValuesId != -1 && !isInEditMode())
                {
                    dayNames = getResources().getStringArray(dayValuesId);
                }
            }
            finally
            {
                ta.recycle();
            }
        }

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Style.FILL);
        textPaint.setTextSize(30);
        textPaint.setColor(Color.BLACK);

        highlightPaint = new Paint();
        highlightPaint.setColor(highlightTextColor);
        highlightPaint.setStyle(Style.FILL);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setStyle(Style.FILL);
        labelPaint.setTextSize(15);
        labelPaint.setColor(Color.BLACK);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
    }

    // Shrinks the hour label text until the rotated labels fit, returns { rowHeight, columnWidth }
    private float[] computeCellSize(float width, float height)
    {
        int len = hoursPerDay / timeStep;
        Rect bounds = new Rect();
        float textSize = labelPaint.getTextSize();
        float dotWidth, leftOverWidth;

        // dotWidth is the horizontal span of the first label after its 45 degree turn, and
        // leftOverWidth is the horizontal space each later label needs. For example, with 12
        // columns and a label 40 by 12 pixels, the loop stops once width is at least 28.28 + 11 *
        // 16.97, which is about 215.
        do
        {
            labelPaint.setTextSize(textSize);
            labelPaint.getTextBounds("12 AM", 0, 5, bounds);
            dotWidth = bounds.width() * 0.707f;
            // The size shrinks after it is measured, so labelPaint is left at the size whose
            // bounds passed the test.
            textSize -= 0.5;
            leftOverWidth = (float) (bounds.height() * Math.sqrt(2));
        }
        while (width < dotWidth + (len - 1) * leftOverWidth);

        // The first label's overhang is taken out before splitting the rest into equal columns.
        width -= dotWidth;

        float columnWidth = width / len;
        float result[] = new float[2];

        // Columns are never narrower than one rotated label, even if the grid then grows past the
        // width it was given.
        result[1] = (leftOverWidth < columnWidth) ? columnWidth : leftOverWidth;
        // Also sets headerHeight, the height taken by the rotated labels, and splits what is left
        // among the day rows.
        result[0] = (height - (headerHeight = dotWidth + (float) (bounds.height() * 0.707f))) / dayNames.length;
        return result;
    }

    private float[] clampToGrid(float x, float y)
    {
        float newPosition[] = new float[2];
        // Pulls the point onto the grid's edges, so a drag that leaves the grid still maps to a
        // time on it.
        newPosition[0] = Math.min(gridRect.right, Math.max(gridRect.left, x));
        newPosition[1] = Math.min(gridRect.bottom, Math.max(gridRect.top, y));
        return newPosition;
    }

    private void drawGrid(Canvas canvas)
    {
        // Horizontal lines start at contentRect.left so they also run under the day name column.
        float startY = gridRect.top;
        float startX = contentRect.left;
        float endX = gridRect.right;
        float endY = gridRect.bottom;
        float lineY = gridRect.top + rowHeight;
        float headerY = gridRect.top + (rowHeight + labelHeight) / 2;
        float rowY = startY;
        int textColor = textPaint.getColor();
        // Fills the grid with highlightColor, then puts the text color back for the lines and
        // names.
        textPaint.setColor(highlightColor);
        textPaint.setStyle(Style.FILL);
        canvas.drawRect(gridRect, textPaint);
        textPaint.setColor(textColor);
        textPaint.setStyle(Style.FILL);
        canvas.drawLine(startX, startY, endX, startY, textPaint);
        for (int i = 0; i < dayNames.length; ++i)
        {
            if (i == selectedDay)
            {
                // Highlight is baked into the cache, which a tap on a day rebuilds.
                canvas.drawRect(startX, rowY, endX, rowY + rowHeight, highlightPaint);
            }

            // Uses a baseline halfway down the row plus half the tallest name, which centres the
            // names roughly in the row.
            canvas.drawText(dayNames[i], startX, headerY, textPaint);
            canvas.drawLine(startX, lineY, endX, lineY, textPaint);
            lineY += rowHeight;
            headerY += rowHeight;
            rowY += rowHeight;
        }

        if (showColumnLines)
        {
            startX = gridRect.left;
            startY = gridRect.top;
            endY = gridRect.bottom;
            for (int i = 0; i < hoursPerDay / timeStep; ++i)
            {
                canvas.drawLine(startX, startY, startX, endY, textPaint);
                startX += columnWidth;
            }
        }

        // Inside the -45 degree rotation, a step of 0.707 * columnWidth along both axes moves
        // exactly one columnWidth to the right on screen, so each label starts at its column.
        float offsetX = columnWidth * .707f;
        float offsetY = columnWidth * .707f;

        startX = gridRect.left;
        startY = gridRect.top - 4;
        canvas.save();
        canvas.rotate(-45, startX, startY);
        for (int i = 0; i < hoursPerDay; i += timeStep)
        {
            // format the hour label
            String ap;
            int writeThis;
            // Hour 0 is shown as 12 AM, 12 as 12 PM and later hours minus 12, so i = 14 gives "02
            // PM".
            if (i < 12)
            {
                ap = "AM";
            }
            else
            {
                ap = "PM";
            }
            if (i == 0)
            {
                writeThis = 12;
            }
            else if (i < 13)
            {
                writeThis = i;
            }
            else
            {
                writeThis = i - 12;
            }

            String timeText = String.format(Locale.US, "%02d %s", writeThis, ap);

            canvas.drawText(timeText, startX, startY, labelPaint);
            startX += offsetX;
            startY += offsetY;
        }
        // Undoes the rotation so the canvas transform is back to normal for later drawing.
        canvas.restore();
    }

    // Returns { day, hour, minute }, only { day } when x is outside the grid, or null when y is
    private int[] resolveTime(float x, float y)
    {
        if (y > gridRect.bottom)
        {
            return null;
        }

        if (y < gridRect.top)
        {
            return null;
        }

        // Row from y, so a y exactly on the bottom edge gives dayNames.length and returns null
        // below.
        int day = (int) ((y - gridRect.top) / rowHeight);
        if (day >= dayNames.length)
        {
            return null;
        }

        if (x < gridRect.left)
        {
            return new int[] { day };
        }
        else if (x > gridRect.right)
        {
            return new int[] { day };
        }

        float currentX = x - gridRect.left;

        // Worked example with columnWidth 60 and timeStep 2, so 30 pixels per hour: an offset of
        // 100 gives hour 3, a remainder of 10 and one 7.5 pixel quarter, which makes 3:15.
        int value = (int) (timeStep * currentX / columnWidth);
        float modX = (float) (currentX % (columnWidth / timeStep));
        // Minutes are quarter-hour slots times 15, measured within the current hour.
        int minute = (int) (modX / (0.25 * (columnWidth / timeStep)));
        minute *= 15;
        // At the right edge the offset equals the full grid width, which resolves to hour 24 with
        // minutes set to 0.
        if (value >= 24)
        {
            minute = 0;
            value = 24;
        }

        return new int[] { day, value, minute };
    }

    /**
     * Tests only x against a dotSize wide band around each point of the day and returns the first
     * match, or -1.
     */
    private int findSetPointIndex(int currentDay, float x, float y)
    {
        if (currentDay < 0 || currentDay >= setPoints.length)
        {
            return -1;
        }

        SetPoint[] positions = setPoints[currentDay];
        int len = positions.length;
        for (int i = 0; i < len; ++i)
        {
            SetPoint pos = positions[i];
            if (x >= pos.xPosition - dotSize / 2 &&
                x <= pos.xPosition + dotSize / 2)
            {
                return i;
            }
        }

        return -1;
    }

    private void createCache(float width, float height)
    {
        if (cacheBitmap != null)
        {
            cacheBitmap.recycle();
        }

        // The bitmap covers the whole view, not just the grid, so onDraw can copy the clip rect at
        // the same coordinates.
        cacheBitmap = Bitmap.createBitmap((int) width, (int) height, Config.ARGB_4444);
        Canvas canvas = new Canvas(cacheBitmap);
        drawGrid(canvas);
    }

    /**
     * Determines the screen location of each set point of a day
     * 
     * @param day
     *            the day to determine the location for
     */
    private void setSetPointLocation(int day)
    {
        // Before the first layout there is no geometry, and onSizeChanged places every day's
        // points once it exists.
        if (gridRect == null)
        {
            return;
        }

        float pixelsPerHour = columnWidth / timeStep;
        SetPoint[] currDays = setPoints[day];
        for (SetPoint currSet : currDays)
        {
            currSet.yPosition = (day * rowHeight) + gridRect.top;
            // Example: at 30 pixels per hour, 7:30 sits 7.5 * 30 = 225 pixels right of the grid's
            // left edge.
            currSet.xPosition = (float) (pixelsPerHour * currSet.hour + (currSet.minute / 60d * pixelsPerHour)) + gridRect.left;
        }
    }

    protected void releaseCache()
    {
        if (cacheBitmap != null)
        {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
    }

    /**
     * Out of range days are ignored.
     */
    public void clearDay(int day)
    {
        if (day >= 0 && day < setPoints.length)
        {
            setPoints[day] = new SetPoint[0];
            invalidate();
        }
    }

    /**
     * Frees the cached bitmaps if the view is collected without being detached.
     */
    @Override
    protected void finalize() throws Throwable
    {
        releaseCache();
        super.finalize();
    }

    /**
     * Called on every draw after the cached grid has been copied, with the view's own set point
     * arrays and grid rect.
     */
    protected abstract void drawSetPoints(SetPoint[][] points, RectF gridRect, Canvas canvas);

    public int getSelectedDay()
    {
        return selectedDay;
    }

    /**
     * Returns the stored array itself, so changes to its points show on the next draw.
     */
    public SetPoint[] getSetPoints(int day)
    {
        if (day >= 0 && day < setPoints.length)
        {
            return setPoints[day];
        }

        return null;
    }

    public String getDayName(int day)
    {
        if (day >= 0 && day < dayNames.length)
        {
            return dayNames[day];
        }

        return null;
    }

    /**
     * No range check, so a day outside the array throws. Drag limits treat each day's points as
     * sorted left to right, so callers should pass them in time order.
     */
    public void setSetPoints(int day, SetPoint[] setPoints)
    {
        this.setPoints[day] = setPoints;
        setSetPointLocation(day);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // releaseCache may be overridden, and onDraw rebuilds the cache if the view is attached
        // again.
        releaseCache();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (cacheBitmap == null)
        {
            // Detaching released the caches, and a view attached again at the same size gets no
            // onSizeChanged, so everything built there is built here.
            if (getWidth() == 0 || getHeight() == 0)
            {
                return;
            }
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }

        // Copies only the dirty region of the cache.
        if (canvas.getClipBounds(clipRect))
        {
            // Copies only the dirty region of the cache.
            canvas.drawBitmap(cacheBitmap, clipRect, clipRect, bitmapPaint);
        }
        else
        {
            canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
        }

        // Set points are drawn every frame on top of the cache, so dragging needs no cache
        // rebuild.
        drawSetPoints(setPoints, gridRect, canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();

        // find the size of the labels
        labelWidth = 0;
        labelHeight = 0;
        Rect bounds = new Rect();
        for (String label : dayNames)
        {
            textPaint.getTextBounds(label, 0, label.length(), bounds);
            labelHeight = Math.max(labelHeight, bounds.height());
            // The day name column is 1.5 times the widest name.
            labelWidth = Math.max(labelWidth, (float) (bounds.width() * 1.5));
        }

        float[] result = computeCellSize(contentWidth - labelWidth, contentHeight);
        rowHeight = result[0];
        columnWidth = result[1];

        // Dots are as big as the larger of the two cell sides, and the same value sets touch and
        // drag distances.
        dotSize = Math.max(rowHeight, columnWidth);


        contentRect = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

        // create the grid rect
        float gridLeft = contentRect.left + labelWidth;
        float gridTop = contentRect.top + headerHeight;
        float gridWidth = columnWidth * (hoursPerDay / timeStep);
        float gridHeight = rowHeight * dayNames.length;

        gridRect = new RectF(gridLeft, gridTop, gridLeft + gridWidth, gridTop + gridHeight);

        // Must run after gridRect, rowHeight and columnWidth are set, because drawGrid reads them.
        createCache(w, h);

        // Set point pixels depend on the new geometry, so every day is placed again.
        for (int i = 0; i < dayNames.length; ++i)
        {
            setSetPointLocation(i);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every event goes to the detector first so it can time a long press.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            int[] time = resolveTime(event.getX(), event.getY());
            if (time != null)
            {
                selectedDay = time[0];
                // The selection highlight is part of the cached grid, so a tap on any row rebuilds
                // it.
                createCache(getWidth(), getHeight());

                // Only a touch inside the grid reports a time, and a touch on a day name selects
                // the row without a callback.
                if (this.listener != null && time.length == 3)
                {
                    this.listener.onTimeSelected(time[0], time[1], time[2]);
                }

                float[] touchPoint = clampToGrid(event.getX(), event.getY());
                // Null means the touch missed every point, so moves are ignored until the next
                // down.
                selectedIndex = findSetPointIndex(time[0], touchPoint[0], touchPoint[1]);

                if (selectedIndex < 0)
                {
                    selectedIndex = null;
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (selectedIndex != null)
            {
                float[] clampedPoint = clampToGrid(event.getX(), event.getY());
                float moveX = clampedPoint[0];
                // Both axes are clamped, so the move resolves to a row and a time on the grid, and
                // leaving the selected row stops the drag.
                time = resolveTime(moveX, clampedPoint[1]);
                if (time != null && time[0] == selectedDay)
                {
                    SetPoint[] currentPoints = setPoints[selectedDay];
                    SetPoint point = currentPoints[selectedIndex];
                    float gridWidth = gridRect.width();
                    // Works out to one quarter hour in pixels, since gridWidth / (hoursPerDay * 4)
                    // = columnWidth / (timeStep * 4), for example 60 / 8 = 7.5.
                    float tolerance = gridWidth / (hoursPerDay * 4);
                    float currentX = moveX;

                    // make sure we dont coincide with each other
                    if (Math.abs(point.xPosition - currentX) < tolerance)
                    {
                        // These early returns skip invalidate, so nothing changes on screen.
                        return true;
                    }
                    else if (moveX > point.xPosition)
                    {
                        // moving right
                        if (currentPoints.length > selectedIndex + 1)
                        {
                            // check next selected index
                            if (moveX >= currentPoints[selectedIndex + 1].xPosition - dotSize)
                            {
                                return true;
                            }
                        }
                    }
                    else if (moveX < point.xPosition)
                    {
                        // moving left
                        if (selectedIndex > 0)
                        {
                            if (moveX <= currentPoints[selectedIndex - 1].xPosition + dotSize)
                            {
                                return true;
                            }
                        }
                    }

                    // The dot follows the finger exactly, while the stored time is the value
                    // rounded down to a quarter hour.
                    point.xPosition = moveX;
                    point.hour = (byte) time[1];
                    point.minute = (byte) time[2];
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Ends any drag, and the day stays selected.
            selectedIndex = null;
            break;
        }

        invalidate();
        return true;
    }

    public void setOnDaySelected(OnDaySelectedListener listener)
    {
        this.listener = listener;
    }

    private class GestureHandler extends GestureDetector
    {
        private GestureHandler(Context context)
        {
            super(context, new SimpleOnGestureListener()
            {
                @Override
                public boolean onDown(MotionEvent e)
                {
                    // Returning true here lets the detector track the gesture, which it needs
                    // before it will report a long press.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e)
                {
                    super.onLongPress(e);
                    if (listener != null)
                    {
                        // A long press over the day names or outside the rows is not reported.
                        int[] result = resolveTime(e.getX(), e.getY());
                        if (result != null && result.length == 3)
                        {
                            listener.onTimeLongPressed(result[0], result[1], result[2]);
                        }
                    }
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
                {
                    // Scrolls are consumed, and dragging is handled in onTouchEvent.
                    return true;
                }
            });

            setIsLongpressEnabled(true);
        }
    }
}
