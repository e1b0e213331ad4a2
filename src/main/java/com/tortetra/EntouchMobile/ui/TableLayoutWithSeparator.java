package com.tortetra.EntouchMobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import java.util.Calendar;

public class TableLayoutWithSeparator extends TableLayout
{
    /**
     * Column index of the day before today, or -1 when the separator is off.
     */
    private int separatorColumn = -1;

    public TableLayoutWithSeparator(Context context,
            AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Draw a red separator next to the separator column
        if (separatorColumn != -1 && getChildCount() > 0)
        {
            // The separator is painted before the children, so cells with an opaque background
            // cover it.
            Paint paint = new Paint();
            paint.setColor(Color.RED);

            ViewGroup row1 = (ViewGroup) getChildAt(0);
            // Uses the second-to-last child as the last data row; with a single child this index
            // is -1.
            ViewGroup lastRow = (ViewGroup) getChildAt(getChildCount() - 2);

            // Check the row at both childcount to handle any empty tables.
            if (lastRow != null && row1.getChildCount() > 0 && lastRow.getChildCount() > 0)
            {
                int startX, stopX;

                // getChildAt returns null for an index past the row's cells, so day can be null on
                // short rows.
                View day = row1.getChildAt(separatorColumn);

                int startY = row1.getTop();
                int stopY = lastRow.getBottom();
                int paddingLeft = getPaddingLeft();
                int paddingRight = getPaddingRight();

                // The first column has no left neighbour, so the band starts at the table edge.
                if (separatorColumn == 0)
                {
                    startX = 0;
                    stopX = day.getLeft() + paddingLeft;
                }
                else if (separatorColumn == row1.getChildCount() - 1)
                {
                    startX = row1.getChildAt(separatorColumn).getRight();
                    stopX = row1.getRight() + paddingRight;
                    startX += paddingLeft;
                }
                else
                {
                    startX = row1.getChildAt(separatorColumn - 1).getRight();
                    stopX = day.getLeft() + paddingLeft;
                    startX += paddingLeft;
                }

                canvas.drawRect(startX, startY, stopX, stopY, paint);
            }
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Enable or disable the period separator
     * 
     * If enabling the separator, the table must be fully constructed for the
     * separator to draw at the correct location
     * 
     * @param enableSeparator
     *            T to enable separator, F to disable
     */
    public void setEnableSeparator(boolean enableSeparator)
    {
        if (!enableSeparator)
        {
            separatorColumn = -1;
        }
        else
        {
            Calendar cal = Calendar.getInstance();
            // DAY_OF_WEEK runs Sunday=1 to Saturday=7, so this gives 0 to 6 with Sunday as 0.
            int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
            // The day before today, wrapping Sunday (0) back to Saturday (6).
            separatorColumn = day - 1 >= 0 ? day - 1 : 6;
        }

        invalidate();
    }
}
