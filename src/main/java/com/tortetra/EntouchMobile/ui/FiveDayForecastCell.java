/*
 * Shows a five-day weather forecast for one location, drawn directly on a canvas from rows in the
 * app's weather content provider. setLocation stores the location and calls loadCachedForecast,
 * which reads up to five rows into parallel per-day arrays. If the cache is short or stale, it
 * starts a ForecastFetchTask. The content observer registered in the constructor re-runs that load
 * whenever the weather table changes. onMeasure picks the wide or narrow layout from the width,
 * onSizeChanged computes the rectangles for that layout, and onDraw paints the arrays into them.
 * The narrow layout shows one day at a time, and horizontal swipes move selectedIndex across five
 * dots.
 */
package com.tortetra.EntouchMobile.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.solvolor.library.common.Restful.Request.WeatherRequest;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import app.io.RequestSender;
import app.util.CursorUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import model.TemperatureUnit;

public class FiveDayForecastCell extends View {

    /**
     * Maps an icon URL to a bundled drawable: it keeps the text after the last slash, drops ".png"
     * and looks that name up among the app's drawables, so ".../wsymbol_0001_sunny.png" becomes
     * "wsymbol_0001_sunny". A null URL, or a name that getIdentifier reports as 0, falls back to
     * the unknown-weather symbol. The result is cast to BitmapDrawable, so the resource found must
     * be a bitmap drawable.
     */
    protected final static Bitmap loadIcon(Context context, String iconUrl) {
                int touid = R.drawable.wsymbol_0999_unknown;
                if(iconUrl != null) {
                    // With no slash, lastIndexOf returns -1, so the whole string is used as the
                    // name.
                    String resName = iconUrl.substring(iconUrl.lastIndexOf("/") + 1).replace(".png", "");
                    touid = context.getResources().getIdentifier(resName, "drawable", context.getApplicationInfo().packageName);
                    if(touid == 0) {
                        touid = R.drawable.wsymbol_0999_unknown;
                    }

                }

                return ((BitmapDrawable)context.getResources().getDrawable(touid)).getBitmap();
            }
    /**
     * Runs a weather search for the view's country, city and zip code on a background thread. It
     * hands no data back to the view; the view sees new forecast rows only through the weather
     * table observer registered in the constructor.
     */
    private class ForecastFetchTask extends AsyncTask<Void, Integer, Void> {
                public ForecastFetchTask() {
                    super();
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // onPreExecute runs on the calling thread before execute returns, so onDraw's
                    // empty-state message reads "Loading" as soon as a fetch is started.
                    ++activeFetches;
                    loadingForecast = true;
                    return;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // The location fields are read when the background work starts, not when the
                    // task is created.
                    WeatherRequest.Search req = new WeatherRequest.Search(FiveDayForecastCell.this.country, FiveDayForecastCell.this.city, FiveDayForecastCell.this.zipCode);
                    RequestSender.execute(FiveDayForecastCell.this.getContext(), req);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // This is cleared on the UI thread once the last running request call has
                    // returned.
                    loadingForecast = --activeFetches > 0;
                    FiveDayForecastCell.this.invalidate();
                }


    }
            /**
             * Set only by setLocation; while zipCode is null, loadCachedForecast returns without
             * querying.
             */
            private String city;
            private String country;
            private String zipCode;
            private Paint bitmapPaint;
            private Paint dateTextPaint;
            private Paint descriptionPaint;
            private Paint currentTempPaint;
            private Paint dotPaint;
            private Paint tempTextPaint;
            private Paint headerTextPaint;
    /**
     * Parallel per-day arrays of length five, filled by loadCachedForecast. Index 0 is the
     * earliest row dated on or after today's midnight. Temperatures are boxed so that null marks a
     * missing value, and they are held in tempUnit.
     */
    protected String[] descriptions;
    protected Bitmap[] icons;
    /**
     * An entry is null when the row's current-temperature column is null; drawForecast then shows
     * an empty string.
     */
    protected Byte[] currentTemps;
    protected Date[] dates;
    protected Byte[] highTemps;
    protected Byte[] lowTemps;
            /**
             * Registered in the constructor and on each attach, and unregistered in
             * onDetachedFromWindow; it stays
             * null in edit mode.
             */
            private ContentObserver weatherObserver;
            /**
             * Five page-indicator circles, laid out and drawn only in the narrow layout.
             */
            private Rect[] dotBounds;
    /**
     * Width reported when an AT_MOST width limit is too small for fullWidth; computed in
     * measureTextSizes.
     */
    private int minWidth;
            /**
             * Set by whichever layout method ran last; the drawing code reads them without null
             * checks.
             */
            private Rect descriptionBounds;
            private Rect currentTempBounds;
            /**
             * Slot 0 always shows the selected day. Slots 1 to 4 are the extra day columns and are
             * filled only by layoutWide.
             */
            private Rect[] iconBounds;
            private Rect[] tempBounds;
            private Rect[] dateBounds;
            /**
             * fullWidth, wideHeight and narrowHeight are natural sizes in pixels, computed once
             * from the paints in measureTextSizes.
             */
            private int fullWidth;
            private int wideHeight;
            private int narrowHeight;
            /**
             * Day shown in the main slots, kept between 0 and 4 by onTouchEvent and reset to 0 on
             * every size change.
             */
            private int selectedIndex;
    /**
     * -1 until the first load finishes, then the number of cached rows found; 0 makes onDraw show
     * the loading or unavailable message instead of the forecast.
     */
    private int forecastCount;
            private boolean loadingForecast;
            private int activeFetches;
    /**
     * Unit the stored temperatures are in; database values are Fahrenheit and are converted into
     * this unit.
     */
    private TemperatureUnit tempUnit;

    /**
     * Point where the current swipe began or last advanced a day; null when no gesture is active.
     */
    private PointF touchAnchor;
            /**
             * Decided in onMeasure and read by onSizeChanged, drawing and touch handling.
             */
            private boolean wideLayout;

    /**
     * Relies on the paint's alignment being CENTER, which every text paint inherits from
     * dateTextPaint, so x is the middle of the text. Paint ascent is negative, so subtracting half
     * of it moves the baseline down: with centerY 100 and ascent -40, the baseline is 120 and the
     * glyphs sit roughly centered. Null text draws nothing.
     */
    protected static final void drawCenteredText(Canvas canvas, String text, Rect bounds, Paint paint) {
                if(text == null) {
                    return;
                }

                // Center horizontally
                float x = bounds.centerX();

                // Center vertically
                float baseline = bounds.centerY() - (paint.ascent()/2f);
                canvas.drawText(text, x, baseline, paint);
            }
    /**
     * Stacks the lines from the top of bounds. Each line gets a band as tall as the tight bounds
     * of the first line, with a 2 px gap between bands. If the first line is 30 px tall, the bands
     * are 0–30, 32–62 and so on. Lines are not clipped at bounds.bottom.
     */
    protected static final void drawCenteredLines(Canvas canvas, String[] lines, Rect bounds, Paint paint) {
                if(lines == null || lines.length == 0) {
                    return;
                }

                // Determine the line bounds based on the first line
                Rect lineBounds = new Rect();
                paint.getTextBounds(lines[0], 0, lines[0].length(), lineBounds);
                lineBounds.set(bounds.left, bounds.top, bounds.right, bounds.top + lineBounds.height());

                int count = lines.length;
                for(int i = 0; i < count; ++i) {
                    // Center horizontally
                    float x = lineBounds.centerX();

                    // Center vertically
                    float baseline = lineBounds.centerY() - (paint.ascent()/2f);
                    canvas.drawText(lines[i], x, baseline, paint);

                    // Move the line bounds down one line
                    int step = lineBounds.height() + 2;
                    lineBounds.top += step;
                    lineBounds.bottom += step;
                }
            }
    protected static final void drawWrappedText(Canvas canvas, String text, Rect bounds, Paint paint) {
                if(text == null) {
                    return;
                }

                // Get the line height
                Rect rect = new Rect();
                paint.getTextBounds(text, 0, text.length(), rect);
                int height = rect.height();
                float baseline = paint.ascent()/2f;

                Rect lbounds = new Rect(bounds);
                lbounds.set(lbounds.left, lbounds.top, lbounds.right, lbounds.top + height);

                int startIndex = 0;
                while(startIndex < text.length()) {
                    int endIndex = startIndex + paint.breakText(text, startIndex, text.length(), true, bounds.width(), null);

                    // Center horizontally
                    float centerX = lbounds.centerX();

                    // Center vertically
                    float centerY = lbounds.centerY() - (baseline);

                    canvas.drawText(text, startIndex, endIndex, centerX, centerY, paint);

                    startIndex = endIndex;

                    // Move the line bounds down one line
                    lbounds.top += height;
                    lbounds.bottom += height;
                    if(lbounds.bottom > bounds.bottom)
                        break;
                }
            }

    /**
     * Two-argument form used by XML inflation; it passes defStyle 0.
     */
    public FiveDayForecastCell(Context context, AttributeSet attrs) {
                this(context, attrs, 0);
            }
           /**
            * All per-day and bounds arrays are fixed at five entries. The provider observer is set
            * up only outside edit mode, because the layout editor preview has no content resolver
            * data to watch.
            */
           public FiveDayForecastCell(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);
                this.selectedIndex = 0;
                this.forecastCount = -1;
                this.loadingForecast = false;
                this.fullWidth = 0;
                this.wideHeight = 0;
                this.minWidth = 0;
                this.narrowHeight = 0;
                this.tempUnit = TemperatureUnit.F;
                this.dates = new Date[5];
                this.highTemps = new Byte[5];
                this.lowTemps = new Byte[5];
                this.currentTemps = new Byte[5];
                this.descriptions = new String[5];
                this.icons = new Bitmap[5];
                this.dotBounds = new Rect[5];
                this.iconBounds = new Rect[5];
                this.tempBounds = new Rect[5];
                this.dateBounds = new Rect[5];

                if(!this.isInEditMode()) {
                    // Callbacks arrive through a main-looper Handler, so loadCachedForecast writes
                    // the arrays on the UI thread. The one-argument onChange forwards to the
                    // two-argument overload, so both callback forms reload.
                    class LocalContentObserver extends ContentObserver {

                        public LocalContentObserver(Handler handler) {
                            super(handler);
                        }
                        @Override
                        public void onChange(boolean selfChange) {
                            this.onChange(selfChange, null);
                        }

                        @Override
                        public void onChange(boolean selfChange, Uri uri) {
                            loadCachedForecast();
                        }
                    }

                    this.weatherObserver = new LocalContentObserver(new Handler(Looper.getMainLooper()));
                    // With notifyForDescendants false, only changes reported on exactly this URI
                    // trigger a reload.
                    context.getContentResolver().registerContentObserver(EntouchContract.WeatherTable.CONTENT_URI, false, this.weatherObserver);
                }

                // The typed array is recycled in finally, even if building a paint throws.
                TypedArray arr = this.getContext().obtainStyledAttributes(attrs, R.styleable.FiveDayForecastCell, defStyle, 0);

                try {
                    this.bitmapPaint = new Paint();
                    this.bitmapPaint.setAntiAlias(true);
                    // The dot paint copies anti-aliasing only; its color is set for each dot at
                    // draw time.
                    this.dotPaint = new Paint(this.bitmapPaint);
                    this.dateTextPaint = new Paint();
                    this.dateTextPaint.setAntiAlias(true);
                    // -16777216 is opaque black. The other text paints copy dateTextPaint, so they
                    // inherit black, anti-aliasing and CENTER alignment, which the centering
                    // helpers depend on; they differ only in text size. Sizes default to 65 px for
                    // indices 2 and 0 and to 45 px for the others.
                    this.dateTextPaint.setColor(-16777216);
                    this.dateTextPaint.setTextSize((float)arr.getDimensionPixelSize(2, 65));
                    this.dateTextPaint.setTextAlign(Paint.Align.CENTER);
                    this.descriptionPaint = new Paint(this.dateTextPaint);
                    this.descriptionPaint.setTextSize((float)arr.getDimensionPixelSize(4, 45));
                    this.currentTempPaint = new Paint(this.dateTextPaint);
                    this.currentTempPaint.setTextSize((float)arr.getDimensionPixelSize(1, 45));
                    this.tempTextPaint = new Paint(this.dateTextPaint);
                    this.tempTextPaint.setTextSize((float)arr.getDimensionPixelSize(3, 45));
                    this.headerTextPaint = new Paint(this.dateTextPaint);
                    this.headerTextPaint.setTextSize((float)arr.getDimensionPixelSize(0, 65));
                } finally {
                    arr.recycle();
                }

                // Must come after the paints exist, because every natural size is measured with
                // them.
                this.measureTextSizes();
            }

    /**
     * Measures fixed sample strings with each paint to get the natural sizes. Unit 1 in
     * applyDimension is dip, so day icons are 64 dp and the current icon is 96 dp. wideHeight is
     * the tallest of three columns: header text, current temp and description plus 8; the big icon
     * plus 6 and a temp line; and two temp lines and two date lines, each plus 2, plus 4 and a day
     * icon. At density 2 with the header measuring 500 px, fullWidth is 500+4+192+2+4×(128+4) =
     * 1226.
     */
    private void measureTextSizes() {
                DisplayMetrics dmm = this.getResources().getDisplayMetrics();
                Rect rect = new Rect();
                this.tempTextPaint.getTextBounds("High: 176\nLow: -60", 0, "High: 176\nLow: -60".length(), rect);
                int tempHeight = rect.height();
                this.dateTextPaint.getTextBounds("TUE\nJan 25", 0, "TUE\nJan 25".length(), rect);
                int dateHeight = rect.height();
                this.headerTextPaint.getTextBounds("Wednesday, December 25", 0, "Wednesday, December 25".length(), rect);
                int headerHeight = rect.height();
                this.currentTempPaint.getTextBounds("-174C", 0, "-174C".length(), rect);
                int currentTempHeight = rect.height();
                this.descriptionPaint.getTextBounds("Partially Cloudy", 0, "Partially Cloudy".length(), rect);
                int descriptionHeight = rect.height();
                float dayIconSize = TypedValue.applyDimension(1, 64.0F, dmm);
                float currentIconSize = TypedValue.applyDimension(1, 96.0F, dmm);
                this.wideHeight = Math.max(headerHeight + currentTempHeight + descriptionHeight + 8, Math.max((int)(currentIconSize + 6.0F + (float)tempHeight), (int)((float)((tempHeight + 2) * 2 + (dateHeight + 2) * 2 + 4) + dayIconSize)));
                this.fullWidth = (int)(this.headerTextPaint.measureText("Wednesday, December 25") + 4.0F + currentIconSize + 2.0F + (dayIconSize + 4.0F) * 4.0F);
                // The narrow layout needs either the text column plus a 16 dp dot row, or the icon
                // column above a temp line, whichever is taller.
                this.narrowHeight = (int)Math.max((float)(dateHeight + descriptionHeight + currentTempHeight + 10) + TypedValue.applyDimension(1, 16.0F, dmm), currentIconSize + (float)tempHeight + 6.0F);
                this.minWidth = (int)Math.max(this.dateTextPaint.measureText("Wednesday, December 25"), Math.max(this.descriptionPaint.measureText("Partially Cloudy"), this.currentTempPaint.measureText("-174C")));
                // minWidth is the widest of the three text samples, plus the one-line temp sample,
                // plus 8.
                this.minWidth = (int)((float)this.minWidth + this.tempTextPaint.measureText("High: 176 / Low: -60")) + 8;
            }

    /**
     * An AsyncTask instance can execute only once, so a new one is created for every fetch.
     */
    private void fetchForecast() {
                ForecastFetchTask ft = new ForecastFetchTask();
                ft.execute(new Void[0]);
            }

    /**
     * Lays out the wide form inside the padded content box. The current day is a big icon with its
     * temperature underneath, centered on x = (right-left)/2. The header text column is to its
     * left, and four equal day columns run to its right.
     */
    private void layoutWide(int left, int top, int right, int bottom) {
                Rect textBounds = new Rect();
                DisplayMetrics dmm = this.getResources().getDisplayMetrics();
                TypedValue.applyDimension(1, 96.0F, dmm);
                int dayWidth = (right - left) / 2;
                int height = bottom - top;
                String sizeText = "High: 176 / Low: -60";
                this.tempTextPaint.getTextBounds(sizeText, 0, sizeText.length(), textBounds);
                // The icon side is the height left after a temp line plus 6. Dividing by 96 and
                // multiplying back only truncates: with height 300 and a 40 px temp line, the
                // scale is 254/96 and iconSize is 254.
                double iconScale = (float)(height - (textBounds.height() + 6)) / 96.0F;
                int iconSize = (int)(iconScale * 96.0);
                int tempTop = bottom - (textBounds.height() + 4);
                Rect currentBounds = new Rect(dayWidth - iconSize / 2, tempTop - iconSize, dayWidth + iconSize / 2, tempTop);
                this.iconBounds[0] = currentBounds;
                // The current temperature sits 2 px under the icon, as wide as the sample temp
                // text.
                this.tempBounds[0] = new Rect(dayWidth - textBounds.width() / 2, this.iconBounds[0].bottom + 2, dayWidth + textBounds.width() / 2, this.iconBounds[0].bottom + textBounds.height() + 4);
                // The right edge of the current-day column; the day columns start 2 px after it.
                int currentEnd = Math.max(this.iconBounds[0].right, this.tempBounds[0].right);
                int dateRight = this.iconBounds[0].left - 2;
                int dateTop = this.iconBounds[0].top;
                this.headerTextPaint.getTextBounds("Wednesday, December 25", 0, "Wednesday, December 25".length(), textBounds);
                // The header date runs from left+2 to 2 px short of the big icon, top-aligned with
                // the icon.
                currentBounds = new Rect(left + 2, dateTop, dateRight, dateTop + textBounds.height());
                this.dateBounds[0] = currentBounds;
                this.currentTempPaint.getTextBounds("-174C", 0, "-174C".length(), textBounds);
                int tempBottom = bottom - 2;
                // The current temperature takes the bottom of the text column, and the description
                // fills the space between the header and it, with 2 px gaps.
                this.currentTempBounds = new Rect(currentBounds.left, bottom - (textBounds.height() + 4), currentBounds.right, tempBottom);
                this.descriptionPaint.getTextBounds("Partially Cloudy", 0, "Partially Cloudy".length(), textBounds);
                this.descriptionBounds = new Rect(currentBounds.left, currentBounds.bottom + 2, currentBounds.right, this.currentTempBounds.top - 2);
                int nextLeft = currentEnd + 2;
                // The second lines of the two-line samples give the single-line heights used to
                // size the two-line day labels.
                String lowText = "High: 176\nLow: -60".split("\\n")[1];
                String widthDate = "TUE\nJan 25".split("\\n")[1];
                Rect lowBounds = new Rect();
                this.tempTextPaint.getTextBounds(lowText, 0, lowText.length(), lowBounds);
                Rect dateLineBounds = new Rect();
                this.dateTextPaint.getTextBounds(widthDate, 0, widthDate.length(), dateLineBounds);
                // Each of the four day columns gets a quarter of the remaining width, capped at
                // the height. The icon side is further capped at 64 dp and centered by iconInset.
                // With 600 px remaining, height 300 and density 2, widthTemp is 150, w is 128 and
                // the inset is 11.
                int widthTemp = Math.min((right - nextLeft) / 4, height);
                int w = Math.min(widthTemp, (int)TypedValue.applyDimension(1, 64.0F, dmm));
                int dayTempTop = tempBottom - (lowBounds.height() * 2 + 2);
                int dayDateTop = top + 2;
                int dayDateBottom = dayDateTop + 2 + dateLineBounds.height() * 2;
                // Center the day icons vertically between the date and temperature rows
                int iconTop = (dayTempTop - dayDateBottom - w) / 2 + 2 + dayDateBottom;
                int iconBottom = iconTop + w;
                int iconInset = (widthTemp - w) / 2;

                // Columns 1 to 4 are placed edge to edge from left to right; slot 0 was filled
                // above with the current day.
                for(int day = 1; day < 5; ++day) {
                    int nextRight = nextLeft + widthTemp;
                    this.dateBounds[day] = new Rect(nextLeft, dayDateTop, nextRight, dayDateBottom);
                    this.tempBounds[day] = new Rect(nextLeft, dayTempTop, nextRight, tempBottom);
                    this.iconBounds[day] = new Rect(nextLeft + iconInset, iconTop, nextLeft + w + iconInset, iconBottom);
                    nextLeft = nextRight;
                }

            }

    /**
     * Lays out the narrow form. A left column holds the temperature line at the bottom and the
     * icon above it. The right column stacks the date, description, current temperature and the
     * dot row.
     */
    private void layoutNarrow(int left, int top, int right, int bottom) {
                Rect textBounds = new Rect();
                String sizeText = "High: 176 / Low: -60";
                this.tempTextPaint.getTextBounds(sizeText, 0, sizeText.length(), textBounds);
                Rect currentBounds = new Rect(left + 2, bottom - (textBounds.height() + 4), left + textBounds.width() - 2, bottom - 2);
                this.tempBounds[0] = currentBounds;
                // Finds the largest square that fits both the column width minus 4 and the height
                // above the temp line minus 4. With width 300 and space 200, min(4.625, 3.125)×64
                // gives 200.
                double iconWidth = (float)(this.tempBounds[0].width() - 4) / 64.0F;
                double iconHeight = this.tempBounds[0].top - top - 4;
                int iconSize = (int)(Math.min(iconWidth, iconHeight / 64.0) * 64.0);
                int leftIcon = left + (this.tempBounds[0].width() - iconSize) / 2;
                int topIcon = top + (this.tempBounds[0].top - iconSize) / 2;
                currentBounds = new Rect(leftIcon, topIcon, leftIcon + iconSize, topIcon + iconSize);
                this.iconBounds[0] = currentBounds;
                this.dateTextPaint.getTextBounds("Wednesday, December 25", 0, "Wednesday, December 25".length(), textBounds);
                // The date text begins 2 px right of the temperature column and 2 px below the
                // top.
                this.dateBounds[0] = new Rect(this.tempBounds[0].right + 2, top + 2, right - 2, top + textBounds.height() + 2);
                this.descriptionPaint.getTextBounds("Partially Cloudy", 0, "Partially Cloudy".length(), textBounds);
                currentBounds = this.dateBounds[0];
                this.descriptionBounds = new Rect(currentBounds.left, currentBounds.bottom + 2, currentBounds.right, currentBounds.bottom + textBounds.height() + 2);
                this.currentTempPaint.getTextBounds("-174C", 0, "-174C".length(), textBounds);
                this.currentTempBounds = new Rect(currentBounds.left, this.descriptionBounds.bottom + 2, currentBounds.right, this.descriptionBounds.bottom + textBounds.height());
                DisplayMetrics dmm = this.getResources().getDisplayMetrics();
                // Five dots with 3 px gaps, each at most 16 dp. With a 400 px date column at
                // density 2, (400-18)/5 = 76 is capped to 32, and the row is 5×35+3 = 178 px wide.
                // The row is centered horizontally and placed in the space below the current
                // temperature.
                int maxDotSize = (int)TypedValue.applyDimension(1, 16.0F, dmm);
                int dotSize = Math.min((this.dateBounds[0].width() - 18) / 5, maxDotSize);
                int headerWidth = 5 * (dotSize + 3) + 3;
                int headerleft = currentBounds.left + (currentBounds.width() - headerWidth) / 2;
                int headertop = this.currentTempBounds.bottom + (bottom - this.currentTempBounds.bottom - 4 - dotSize) / 2 + 2;

                for(int i = 0; i < 5; ++i) {
                    // Each dot is a square that the next one follows dotSize+3 px to the right;
                    // drawForecast draws the inscribed circle.
                    this.dotBounds[i] = new Rect(headerleft, headertop, headerleft + dotSize, headertop + dotSize);
                    headerleft += dotSize + 3;
                }

            }

    /**
     * Reads up to five rows, ordered by Date ascending and dated on or after local midnight today.
     * A row matches if it has this country and city with an empty zip code, or this zip code with
     * an empty country and city. It fills the per-day arrays, may start a network fetch, then
     * records the count and redraws.
     */
    private void loadCachedForecast() {
                if(this.isInEditMode() || this.zipCode == null) {
                    return;
                }

                String[] projection = new String[]{"Date", "HighTemp", "LowTemp", "CurrentTemp", "Description", "IconUrl", "_LastUpdated"};
                // Zeroing the time fields gives today's midnight in the default time zone, so
                // today's row still qualifies.
                Calendar sqlW = Calendar.getInstance();
                sqlW.set(Calendar.HOUR_OF_DAY, 0);
                sqlW.set(Calendar.MINUTE, 0);
                sqlW.set(Calendar.MILLISECOND, 0);
                sqlW.set(Calendar.SECOND, 0);
                Cursor cur = null;

                int count;
                long lastUpdated;
                try {
                    cur = TableQuery.forTable(EntouchContract.WeatherTable.class).setLimit(5).setProjection(projection).orderBy("Date", true).where("(Country = ? And City = ? And Zipcode= \'\') OR (Country = \'\' And City = \'\' And Zipcode = ?) ", new String[]{this.country, this.city, this.zipCode}).andWhere("Date >= ?", sqlW.getTimeInMillis()).query(this.getContext());
                    count = cur.getCount();
                    // Starting at Long.MAX_VALUE makes the minimum the oldest _LastUpdated. With
                    // no rows it stays at the maximum, and only the count test can trigger a
                    // refresh.
                    lastUpdated = 9223372036854775807L;

                    // Column indices follow the projection order, from 0 for Date to 6 for
                    // _LastUpdated. The limit of five keeps recordCount within the five-slot
                    // arrays. Database temperatures are Fahrenheit, converted to tempUnit and
                    // narrowed to byte, so values outside -128 to 127 wrap.
                    for(int recordCount = 0; cur.moveToNext(); ++recordCount) {
                        long date = cur.getLong(0);
                        lastUpdated = Math.min(lastUpdated, cur.getLong(6));
                        this.dates[recordCount] = new Date(date);
                        this.highTemps[recordCount] = (byte)TemperatureUnit.F.convert(this.tempUnit, cur.getShort(1));
                        this.lowTemps[recordCount] = (byte)TemperatureUnit.F.convert(this.tempUnit, (byte)cur.getShort(2));
                        this.currentTemps[recordCount] = cur.isNull(3)?null:Byte.valueOf((byte)TemperatureUnit.F.convert(this.tempUnit, cur.getShort(3)));
                        this.descriptions[recordCount] = cur.getString(4);
                        Bitmap oldIcon = this.icons[recordCount];
                        this.icons[recordCount] = loadIcon(this.getContext(), cur.getString(5));
                    }

                    for(int i = count; i < this.dates.length; ++i) {
                        this.dates[i] = null;
                        this.highTemps[i] = null;
                        this.lowTemps[i] = null;
                        this.currentTemps[i] = null;
                        this.descriptions[i] = null;
                        this.icons[i] = null;
                    }
                } finally {
                    // The cursor is closed in finally even if reading a row throws.
                    CursorUtils.close(cur);
                }

                // Refresh when fewer than five days are cached or the data is over an hour old. A
                // short count is fetched once: a fetch that brings no more rows leaves it as it was.
                if((count < 5 && count != this.forecastCount) || lastUpdated < (new Date()).getTime() - 3600000L) {
                    this.fetchForecast();
                }

                // forecastCount is set after any fetch has been started, so a zero-row load
                // redraws with the "Loading" message.
                this.forecastCount = count;
                this.postInvalidate();
            }

    /**
     * The main slots always show selectedIndex; in the wide layout that index stays 0, because
     * touch is ignored and a size change resets it. Days 1 to 4 are drawn only in the wide layout.
     * In edit mode, fixed sample values stand in for data.
     */
    private void drawForecast(Canvas canvas) {
                boolean isEditMode = this.isInEditMode();
                int dayCount = this.wideLayout?5:1;
                String content = "-174C";
                if(!isEditMode) {
                    // The current temperature is shown as a bare number with no unit letter.
                    content = this.currentTemps[this.selectedIndex] != null ? String.format(Locale.US, "%d", new Object[]{this.currentTemps[this.selectedIndex]}) : "";
                }

                drawCenteredText(canvas, content, this.currentTempBounds, this.currentTempPaint);
                content = !isEditMode?this.descriptions[this.selectedIndex]:" a really, really, really, really, really, really, really, really, long string";
                drawWrappedText(canvas, content, this.descriptionBounds, this.descriptionPaint);
                // US-locale full date, such as "Wednesday, December 25". It uses the header paint
                // in the wide layout and the date paint in the narrow one.
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd", Locale.US);
                content = null;
                if(!isEditMode) {
                    content = this.dates[this.selectedIndex] != null?sdf.format(this.dates[this.selectedIndex]):null;
                } else {
                    content = "Wednesday, December 25";
                }

                drawCenteredText(canvas, content, this.dateBounds[0], this.wideLayout?this.headerTextPaint:this.dateTextPaint);
                content = "High: 176 / Low: -60";
                if(!isEditMode) {
                    // The high/low line is drawn only when both values are present; a null content
                    // draws nothing.
                    content = this.highTemps[this.selectedIndex] != null && this.lowTemps[this.selectedIndex] != null?String.format(Locale.US, "High: %d / Low: %d", new Object[]{this.highTemps[this.selectedIndex], this.lowTemps[this.selectedIndex]}):null;
                } else {
                    content = "High: 176 / Low: -60";
                }

                drawCenteredText(canvas, content, this.tempBounds[0], this.tempTextPaint);
                Bitmap icon = null;
                if(!isEditMode) {
                    icon = this.icons[this.selectedIndex];
                } else {
                    // In edit mode the sample icon is decoded again on every draw.
                    icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.wsymbol_0001_sunny);
                }

                if(icon != null) {
                    // A null source rectangle scales the whole bitmap into the destination bounds.
                    canvas.drawBitmap(icon, null, this.iconBounds[0], this.bitmapPaint);
                }

                if(!this.wideLayout) {
                    for(int dot = 0; dot < this.dotBounds.length; ++dot) {
                        // The selected dot gets one fixed color and the others another; all five
                        // dots are drawn however many rows were loaded.
                        this.dotPaint.setColor(dot == this.selectedIndex?-14531390:-15170098);
                        canvas.drawCircle((float)this.dotBounds[dot].centerX(), (float)this.dotBounds[dot].centerY(), (float)(this.dotBounds[dot].width() / 2), this.dotPaint);
                    }
                } else {
                    // The same formatter is reused for the day columns. The newline is not a
                    // pattern letter, so output such as "TUE\nJan 25" is split into two lines by
                    // drawCenteredLines.
                    sdf.applyPattern("EEE\nMMM dd");
                    int day = 1;

                    // Days run from 1 to dayCount-1; reaching dayCount leaves the method through
                    // the return.
                    while(true) {
                        Bitmap icon1;
                        String temp;
                        if(day >= dayCount) {
                            return;
                        }

                        if(isEditMode) {
                            icon1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.wsymbol_0001_sunny);
                            temp = "High: 176\nLow: -60";
                            content = "TUE\nJan 25";
                        } else {
                            icon1 = this.icons[day];
                            temp = null;
                            if(this.highTemps[day] != null && this.lowTemps[day] != null) {
                                temp = String.format(Locale.US, "High: %d\nLow: %d", new Object[]{this.highTemps[day], this.lowTemps[day]});
                            }

                            content = null;
                            if(this.dates[day] != null) {
                                content = sdf.format(this.dates[day]);
                            }
                        }

                        if(temp != null) {
                            drawCenteredLines(canvas, temp.split("\\n"), this.tempBounds[day], this.tempTextPaint);
                        }

                        if(content != null) {
                            drawCenteredLines(canvas, content.split("\\n"), this.dateBounds[day], this.dateTextPaint);
                        }

                        if(icon1 != null) {
                            canvas.drawBitmap(icon1, null, this.iconBounds[day], this.bitmapPaint);
                        }

                        ++day;
                    }
                }
            }

    @Override
    protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if(!this.isInEditMode()) {
                    // Unregistering first keeps the first attach from adding a second registration.
                    this.getContext().getContentResolver().unregisterContentObserver(this.weatherObserver);
                    this.getContext().getContentResolver().registerContentObserver(EntouchContract.WeatherTable.CONTENT_URI, false, this.weatherObserver);
                }
            }

    @Override
    protected void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                if(!this.isInEditMode()) {
                    this.getContext().getContentResolver().unregisterContentObserver(this.weatherObserver);
                }

            }
        @Override
        protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                if(this.forecastCount == 0) {
                    Paint.FontMetrics header = this.headerTextPaint.getFontMetrics();
                    String text = null;
                    if(this.loadingForecast) {
                        text = String.format(Locale.US, "Loading Forecast For %s", new Object[]{this.zipCode});
                    } else {
                        text = String.format(Locale.US, "Forecast unavailable For %s", new Object[]{this.zipCode});
                    }

                    int headerHeight = (int)(-header.top + header.bottom);
                    int headerWidth = (int)this.headerTextPaint.measureText(text) + 2;
                    int headerLeft = (canvas.getWidth() - headerWidth) / 2;
                    int headerTop = (canvas.getHeight() - headerHeight) / 2;
                    drawWrappedText(canvas, text, new Rect(headerLeft, headerTop, headerLeft + headerWidth, headerTop + headerHeight), this.headerTextPaint);
                } else {
                    this.drawForecast(canvas);
                }

            }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int widthMode = MeasureSpec.getMode(widthMeasureSpec);
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightMode = MeasureSpec.getMode(heightMeasureSpec);
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                if(widthMode != 1073741824) {
                    if(widthMode == -2147483648) {
                        widthSize = widthSize > this.fullWidth?this.fullWidth:this.minWidth;
                    } else {
                        widthSize = this.fullWidth;
                    }
                }

                // The layout is chosen from the width before resolveSize, so an exact width of at
                // least fullWidth selects the wide form.
                this.wideLayout = widthSize >= this.fullWidth;
                int fullHeight = -1;
                // An exact height is used as given. Otherwise the chosen layout's natural height
                // is requested, and resolveSize then clamps it to an AT_MOST limit.
                if(heightMode == 1073741824) {
                    fullHeight = heightSize;
                } else if(heightMode == -2147483648) {
                    fullHeight = this.wideLayout?this.wideHeight:this.narrowHeight;
                } else {
                    fullHeight = this.wideLayout?this.wideHeight:this.narrowHeight;
                }

                heightSize = resolveSize(fullHeight, heightMeasureSpec);
                widthSize = resolveSize(widthSize, widthMeasureSpec);
                this.setMeasuredDimension(widthSize, heightSize);
            }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                this.selectedIndex = 0;
                int paddingLeft = this.getPaddingLeft();
                int paddingRight = w - this.getPaddingRight();
                int paddingTop = this.getPaddingTop();
                int paddingBottom = h - this.getPaddingBottom();
                if(this.wideLayout) {
                    this.layoutWide(paddingLeft, paddingTop, paddingRight, paddingBottom);
                } else {
                    this.layoutNarrow(paddingLeft, paddingTop, paddingRight, paddingBottom);
                }

            }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
            public boolean onTouchEvent(MotionEvent event) {
                if(!super.onTouchEvent(event) && !this.wideLayout) {
                    switch(event.getAction()) {
                        case 0:
                            this.touchAnchor = new PointF(event.getX(), event.getY());
                            return true;
                        case 1:
                        case 3:
                            this.touchAnchor = null;
                            return true;
                        case 2:
                            if(this.touchAnchor != null) {
                                float xdelta = this.touchAnchor.x - event.getX();
                                // Moving more than a quarter of the width steps one day. Dragging
                                // right makes xdelta negative and goes to the previous day. With
                                // width 400, pressing at x 300 and moving to 190 gives xdelta 110
                                // and the next day.
                                if(Math.abs(xdelta) > (float)(this.getWidth() / 4)) {
                                    if(xdelta < 0.0F) {
                                        --this.selectedIndex;
                                    } else {
                                        ++this.selectedIndex;
                                    }

                                    this.selectedIndex = Math.min(Math.max(0, this.selectedIndex), 4);
                                    // Re-anchoring means each further day needs another
                                    // quarter-width of travel in the same gesture.
                                    this.touchAnchor = new PointF(event.getX(), event.getY());
                                    this.postInvalidate();
                                }

                                return true;
                            }
                        default:
                            return false;
                    }
                } else {
                    return false;
                }
            }

    /**
     * Stores the location and reloads from the provider on the calling thread; a null zipCode
     * leaves the arrays untouched.
     */
    public void setLocation(String zipCode, String country, String city) {
                this.zipCode = zipCode;
                this.country = country;
                this.city = city;
                // A new location fetches a short cache again, whatever the last count was.
                this.forecastCount = -1;
                this.loadCachedForecast();
            }

    /**
     * Converts the stored per-day temperatures in place from the current unit to the new one,
     * narrowing each to byte again; null entries are skipped. Later loads convert from Fahrenheit
     * straight into the new unit. Setting the unit already in use does nothing.
     */
    public void setTempScale(TemperatureUnit scale) {
                if(this.tempUnit == scale) {
                    return;
                }

                int count = this.highTemps.length;

                int i;
                for(i = 0; i < count; ++i) {
                    if(this.highTemps[i] != null) {
                        this.highTemps[i] = (byte)this.tempUnit.convert(scale, this.highTemps[i].byteValue());
                    }
                }

                count = this.lowTemps.length;

                for(i = 0; i < count; ++i) {
                    if(this.lowTemps[i] != null) {
                        this.lowTemps[i] = (byte)this.tempUnit.convert(scale, this.lowTemps[i].byteValue());
                    }
                }

                count = this.currentTemps.length;

                for(i = 0; i < count; ++i) {
                    if(this.currentTemps[i] != null) {
                        this.currentTemps[i] = (byte)this.tempUnit.convert(scale, this.currentTemps[i].byteValue());
                    }
                }

                this.tempUnit = scale;
                this.postInvalidate();
            }


}
