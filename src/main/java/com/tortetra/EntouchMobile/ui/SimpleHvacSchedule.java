/*
 * Draws each day's set points as dots with time labels, plus a bar from the first point to the
 * second, or to the grid's right edge when there is one point. The selected point's time goes in a
 * speech bubble above its row. onSizeChanged builds the dot and bubble bitmaps from the base class
 * geometry, and base onDraw calls it again after releaseCache drops them. isActiveAt reads the
 * same first two points as a start and end time.
 */
package com.tortetra.EntouchMobile.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.tortetra.mobile.R;

/**
 * HVAC schedule mode with simple horizontal bar
 */
public class SimpleHvacSchedule extends HvacScheduleView
{
    private Bitmap dotBitmap;
    private Bitmap bubbleBitmap;
    private Rect labelBounds;
    private Rect bubbleBounds;

    private Paint barPaint;
    private Paint labelPaint2;
    private Paint bubblePaint;

    public SimpleHvacSchedule(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SimpleHvacSchedule(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // The default bar color has alpha 0x88, so the bar is partly see-through over the grid.
        int barColor = 0x88B3AAB1;
        if (attrs != null)
        {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleHvacSchedule);
            barColor = ta.getColor(0, 0x88B3AAB1);
            ta.recycle();
        }

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Style.FILL);
        barPaint.setColor(barColor);

        labelPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint2.setTextSize(30);
        labelPaint2.setColor(Color.BLACK);

        bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Gives 30 for now, and onSizeChanged sets the size again.
        bubblePaint.setTextSize(clampTextSize(30));
        bubblePaint.setColor(Color.BLACK);
    }

    /**
     * Doubles the size but caps it at 30, so 12 becomes 24 and 20 becomes 30.
     */
    private static float clampTextSize(float inSize)
    {
        return Math.min(30, inSize * 2);
    }

    @Override
    protected void releaseCache()
    {
        // The dot and bubble bitmaps are dropped too, and the onSizeChanged call in base onDraw
        // rebuilds them.
        super.releaseCache();
        if (dotBitmap != null)
        {
            dotBitmap.recycle();
            dotBitmap = null;
        }

        if (bubbleBitmap != null)
        {
            bubbleBitmap.recycle();
            bubbleBitmap = null;
        }
    }

    @Override
    protected void drawSetPoints(SetPoint[][] points, RectF gridRect, Canvas canvas)
    {
        int len = points.length;
        int currentDay = getSelectedDay();
        Integer selectedIndex = this.selectedIndex;
        // -1 matches no index, so no point is shown as selected when nothing is being dragged.
        int selectedSetPoint = (selectedIndex == null) ? -1 : selectedIndex;

        for (int i = 0; i < len; ++i)
        {
            SetPoint[] daysPoints = points[i];
            int pointCount = daysPoints.length;
            for (int j = 0; j < pointCount; ++j)
            {
                SetPoint point = daysPoints[j];
                boolean isSelected = selectedSetPoint == j && i == currentDay;

                // Centres the dot on the point's x, and the 2 pixel offset matches the 4 pixels
                // the dot is smaller than dotSize.
                canvas.drawBitmap(dotBitmap, point.xPosition - (dotSize / 2), point.yPosition + 2, null);

                // Only the first point of a day draws the bar.
                if (j == 0)
                {
                    float dotYPos = point.yPosition + 2;
                    canvas.drawRect(
                            point.xPosition,
                            dotYPos,
                            (daysPoints.length > 1) ? daysPoints[j + 1].xPosition : gridRect.right,
                            dotYPos + dotSize - 4,
                            barPaint);
                }

                float textLeft  = point.xPosition;

                if (!isSelected)
                {
                    // Centres the time label inside the dot's width.
                    textLeft -= (dotSize / 2) - (((dotSize) - labelBounds.width()) / 2);
                    float textTop   = point.yPosition + ((dotSize + labelBounds.height()) / 2);

                    canvas.drawText(point.getTimeText(), textLeft, textTop, labelPaint2);
                }
                else
                {
                    // The bubble is centred on the point and sits above the row, with its tail
                    // touching the row top.
                    textLeft -= bubbleBitmap.getWidth() / 2;

                    float textTop =  point.yPosition - bubbleBitmap.getHeight();
                    canvas.drawBitmap(bubbleBitmap, textLeft, textTop, null);

                    textLeft += (bubbleBitmap.getWidth() - bubbleBounds.width()) / 2;
                    textTop += (bubbleBitmap.getHeight() + bubbleBounds.height()) / 2;

                    canvas.drawText(String.format(point.getTimeText()), textLeft, textTop, bubblePaint);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        Bitmap tempBmp = (dotBitmap != null) ? dotBitmap : null;
        // The dot is 4 pixels smaller than dotSize.
        Bitmap bmp = Bitmap.createBitmap((int)(dotSize - 4), (int)(dotSize - 4), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(bmp);
        float center = (dotSize - 4) / 2f;
        tempCanvas.drawCircle(center, center, center, barPaint);

        dotBitmap = bmp;

        if (tempBmp != null)
        {
            tempBmp.recycle();
        }

        // labelPaint2 is 30 on the first call and 20 afterwards, so both give min(30, 60) or
        // min(30, 40), which is 30.
        bubblePaint.setTextSize(clampTextSize(labelPaint2.getTextSize()));

        bubbleBounds = new Rect();
        bubblePaint.getTextBounds("12:30 PM", 0, 8, bubbleBounds);

        int bubbleWidth = bubbleBounds.width() + 20;
        // The body is 5 pixels shorter than the header, leaving room for the tail.
        float bubbleHeight = headerHeight - 5;
        RectF bubbleRect = new RectF(0, 0, bubbleWidth, bubbleHeight);

        Path bubblePath = new Path();
        bubblePath.addRoundRect(bubbleRect, 10, 10, Path.Direction.CCW);
        // The tail runs from two thirds to half to one third of the width, using integer division,
        // and its tip is at headerHeight.
        bubblePath.moveTo(bubbleWidth * 2/3, bubbleHeight);
        bubblePath.lineTo(bubbleWidth / 2, headerHeight);
        bubblePath.lineTo(bubbleWidth / 3, bubbleHeight);
        bubblePath.close();

        bmp = Bitmap.createBitmap(bubbleWidth, (int)headerHeight, Bitmap.Config.ARGB_8888);
        tempCanvas = new Canvas(bmp);

        // labelPaint2 draws the bubble fill and outline first and is reset for the time labels
        // afterwards, so the reset must stay after the bubble drawing.
        labelPaint2.setColor(Color.WHITE);
        labelPaint2.setStyle(Style.FILL);
        tempCanvas.drawPath(bubblePath, labelPaint2);

        labelPaint2.setStyle(Style.STROKE);
        labelPaint2.setColor(Color.BLACK);
        labelPaint2.setStrokeWidth(3);
        tempCanvas.drawPath(bubblePath, labelPaint2);

        // The new bitmap is assigned before the old one is recycled, so the field never points at
        // a recycled bitmap.
        tempBmp = bubbleBitmap;
        bubbleBitmap = bmp;

        if (tempBmp != null)
        {
            tempBmp.recycle();
        }

        labelPaint2.setTextSize(20);
        labelPaint2.setStrokeWidth(1);
        labelPaint2.setStyle(Style.FILL);
        labelPaint2.setColor(Color.BLACK);
        labelBounds = new Rect();
        // labelBounds sizes a worst case time label for centring in drawSetPoints.
        labelPaint2.getTextBounds("12:30 PM", 0, 8, labelBounds);
    }
    
    /**
     * True only when the time lies from the first point to the second inclusive, so with 8:00 and
     * 17:30, 17:30 is active and 17:31 is not. Days with fewer than two points are never active.
     */
    public boolean isActiveAt(int day, int hours, int minutes)
    {
        SetPoint[] points = getSetPoints(day);
        if (points == null || points.length < 2)
        {
            return false;
        }

        // get times in minutes
        int totalTime = hours * 60 + minutes;

        int startAt = points[0].hour * 60 + points[0].minute;
        if (totalTime < startAt)
        {
            return false;
        }

        int endAt = points[1].hour * 60 + points[1].minute;
        return (totalTime <= endAt);
    }
}
