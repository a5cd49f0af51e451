/*
 * Draws one day of a recordings archive as a 24-hour strip that can be zoomed and dragged, with
 * record bars, a tick scale, the edges of neighbouring days, a range highlight and a selected-time
 * marker. The day's geometry is shared state: the day spans x from baseOffset to baseOffset +
 * visibleWidth, and scaleFactor stays between 1 and 240. updateArchive fills the strip from a
 * cache and then from a gateway request. Results are cropped and converted asynchronously, then
 * swapped in under recordsLock, and onDraw reads them from there. Touches go through gesture
 * detectors into the inner GestureHandler, which scrolls, zooms, switches days and selects records
 * for the delegate. initialize must run before any touch or archive update.
 */
package com.zentarix.sdk.ui.timeline;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;

import archive.ArchiveRecordUtils;
import playback.PlaybackRecord;
import playback.ProfileRepository;
import archive.RecordsRequest;
import cache.ArchiveRecordsCache;
import app.camera.CameraId;
import app.color.DefaultColorMapper;
import app.color.SliceSource;
import dates.DateFormats;
import res.DefaultStyleRes;
import res.StyleDefaults;
import res.StyleableAttrs;
import sync.cache.SyncCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class Timeline extends View {
    /**
     * Kept as a double so that time / MILLIS_PER_DAY gives a fraction of the day rather than an
     * integer quotient; noon gives 0.5.
     */
    static final double MILLIS_PER_DAY = TimeUnit.DAYS.toMillis(1);
    // Sizes
    private final float edgeWidth;
    /**
     * Together with edgeWidth, converted from dp to pixels once in the constructor; edgeWidth is
     * the width of the opaque edges drawn by drawRangeHighlight.
     */
    private final float hairlineWidth;
    // popup date related properties
    private final RectF dateRect;
    /**
     * Horizontal and vertical padding around the date label text, truncated to whole pixels from
     * 14sp and 4sp in initDimensions.
     */
    private float labelPadding;
    private float labelVerticalPadding;
    // Times
    private GregorianCalendar todayCalendar;
    // Configuration
    private boolean drawDate = true;
    /**
     * Pixel x of the shown day's left edge. After settling it lies between viewWidth -
     * visibleWidth and 0. A drag can push it past either bound until onTouchUp animates it back or
     * switches day.
     */
    private float baseOffset;
    // day index for which the last archive update was applied
    private int archiveDay = Integer.MAX_VALUE;
    /**
     * Day offset from the day todayCalendar was built on: 0 is that day and -1 the day before.
     * isCurrentDay and scrollBy treat 0 as the last reachable day.
     */
    private int dayIndex;
    /**
     * Zoom factor, kept between 1 and 240 by applyScaleDelta; onSizeChanged sets visibleWidth to
     * viewWidth times this value.
     */
    private double scaleFactor = 1;
    /**
     * Epoch milliseconds marked by drawSelectedMarker, but only when they fall inside the shown
     * day; initialize resets it to 0.
     */
    private long selectedTime;
    /**
     * Highlighted range in epoch milliseconds; a 0 in either bound means no highlight is drawn.
     */
    private long rangeFrom = 0, rangeTo = 0;
    /**
     * Pixel gap between adjacent days. It is 36 by default and becomes twice the day drawable's
     * intrinsic width when the style supplies one.
     */
    private float sliderWidth = 36;
    /**
     * Pixel width of the whole day at the current zoom, usually wider than the view.
     */
    private float visibleWidth;
    private int viewWidth, viewHeight;
    private Paint backgroundPaint;
    private Paint dateBackgroundPaint, dateTextPaint;
    private Paint highlightPaint;
    private Paint scalePaint, scaleTextPaint;
    private Paint sliderPaint;
    private Drawable sliderDrawable;
    /**
     * Tick lengths in pixels, truncated from 6, 4.5 and 3 sp.
     */
    private int majorTickHeight;
    private int mediumTickHeight;
    private int minorTickHeight;
    private float labelBaseline;
    /**
     * Minimum bar width of 1dp, so that record slices too short to span a pixel still show.
     */
    private int minBarWidth;
    /**
     * Marker geometry: lineWidth is the width of the vertical line, markerHalfWidth is the full
     * base of the bottom triangle (half of it on each side), and markerInset is the triangle's
     * height.
     */
    private double lineWidth;
    private double markerHalfWidth;
    private double markerInset;
    private float scaledDensity;
    private float density;
    /**
     * Read from the style. When false, updateArchiveRecords drops records whose playback is not
     * allowed; when true, all records are kept.
     */
    private boolean filterRecords = true;
    /**
     * The view's own enabled flag, read by onTouchEvent, nudge, setVisibleRange and updateArchive.
     */
    private boolean enabled = true;
    /**
     * Only selectRecordAt reads it: when false, taps on records whose playback is not allowed
     * select nothing.
     */
    private boolean drawUnavailable = true;
    /**
     * Failure counter logged by onFailure; it is reset to 0 after a failure is reported to the
     * delegate and on every success.
     */
    private int attemptCount;
    /**
     * Colour mappers handed to TimelineKt.constructDrawingRecords. The constructor adds one
     * DefaultColorMapper built from the recordColor and unavailableRecordColor attributes.
     */
    private final List<SliceSource> colorSegments = new ArrayList<>();
    // Action handling
    private GestureDetector gestureDetector;
    /**
     * Both detectors are created in initialize and stay null until then, so onTouchEvent needs
     * initialize to have run first.
     */
    private ScaleGestureDetector scaleDetector;
    /**
     * The GestureHandler created by initialize. The detector listeners, onTouchEvent and nudge all
     * drive the view through it.
     */
    private TimelineActionHandler gestureHandler;
    /**
     * Walks through the label times while drawDayScale draws. Only its time of day reaches the
     * labels, and it is reset to midnight at the start of each day scale.
     */
    private Calendar tickCalendar;
    /**
     * A single instance that tickSettingsFor overwrites on each call, so the settings it returns
     * are valid only until the next call.
     */
    private final TickSettings tickSettings;
    // Archive data
    private List<DrawingRecord> records = new ArrayList<DrawingRecord>();
    /**
     * records holds the shown day's DrawingRecords and is null while a day is switched or loading.
     * Code that reads or replaces it synchronizes on this lock object's monitor, and playingLock
     * is used the same way for playingRecords.
     */
    private final ReentrantLock recordsLock = new ReentrantLock();
    /**
     * The list playback follows. selectTime and selectRecordAt point it at the same list object as
     * records, so it keeps the old day's list after records is set to null. An in-place clear
     * through clearRecords empties both while they share the list.
     */
    private List<DrawingRecord> playingRecords;
    private final ReentrantLock playingLock = new ReentrantLock();
    /**
     * Repeating update timer, used only for the current day; null when no updates are scheduled.
     */
    private Timer archiveTimer;
    /**
     * Time and position of the last ACTION_DOWN; onTouchEvent compares them with ACTION_UP to
     * detect a click.
     */
    private long touchDownTime;
    private float touchDownX, touchDownY;
    /**
     * Set on a short tap at ACTION_UP and reset on the next ACTION_DOWN; onTouchUp then selects
     * the record under lastClickPoint.
     */
    private boolean clicked;
    private PointF lastClickPoint = new PointF();
    // result of the last isWithinReach check
    boolean thresholdReached = false;
    // playback time of the last isWithinReach check
    long lastUpdateTime = 0;
    /**
     * Created lazily by getOrCreateArchiveRecordsCache and kept afterwards, so its name reflects
     * archiveId and streamId as they were on first use.
     */
    private ArchiveRecordsCache archiveCache;
    /**
     * archiveId and streamId together form the CameraId used for record requests and the cache
     * name.
     */
    private String archiveId = "";
    private Integer streamId = 0;
    /**
     * Set by initialize; getGateway throws until then.
     */
    private ProfileRepository gateway;
    // Delegation
    TimelineControls delegate;
    // time of the last update request per day
    private Map<Long, Long> lastUpdateTimes = new ConcurrentHashMap<>();
    /**
     * Serves as both the throttle window in updateArchive and the period of the repeating timer.
     * Timer.schedule rejects a period that is not positive, so the value must be positive whenever
     * updates for the current day are scheduled.
     */
    private long archiveUpdateInterval;

    public Timeline(Context context, AttributeSet attrs) {
        this(context, attrs, StyleDefaults.timelineStyle);
    }

    public Timeline(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, DefaultStyleRes.timeline);
    }

    /**
     * The shorter constructors delegate here with StyleDefaults.timelineStyle and
     * DefaultStyleRes.timeline as the defaults.
     */
    public Timeline(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        dateRect = new RectF();
        tickSettings = new TickSettings();
        edgeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        hairlineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        // Must run before applyPaints: text sizes are multiplied by scaledDensity, which is still
        // 0 until initDimensions sets it.
        initDimensions();

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.timeline, defStyle, defStyleRes);

        try {
            // recordColor and unavailableRecordColor feed the colour mapper, as its second and
            // first arguments. The sliderColor attribute below colours the selected-time marker,
            // and highlightColor colours the range highlight.
            int sliderColor = getColorAttr(context, a, StyleableAttrs.recordColor, Color.DKGRAY);
            int highlightColor = getColorAttr(context, a, StyleableAttrs.unavailableRecordColor, Color.LTGRAY);
            //init color mapper
            colorSegments.add(new DefaultColorMapper(highlightColor, sliderColor));

            sliderDrawable = a.getDrawable(StyleableAttrs.dayDrawable);

            if (sliderDrawable != null) {
                // Bounds start at the origin so the drawable paints where drawDayScale has
                // translated the canvas; the gap between days is made twice its width.
                sliderDrawable.setBounds(0, 0, sliderDrawable.getIntrinsicWidth(), sliderDrawable.getIntrinsicHeight());
                sliderWidth = sliderDrawable.getIntrinsicWidth() * 2;
            }
            int drawableColor = getColorAttr(context, a, StyleableAttrs.sliderColor, Color.CYAN);
            int dateTextColor = getColorAttr(context, a, StyleableAttrs.dateTextColor, Color.BLACK);
            int dateBackgroundColor = getColorAttr(context, a, StyleableAttrs.dateBackgroundColor, Color.WHITE);
            int scaleTxtColor = getColorAttr(context, a, StyleableAttrs.scaleTextColor, Color.BLACK);
            int scaleColor = getColorAttr(context, a, StyleableAttrs.scaleColor, Color.BLACK);
            int highlightRecordColor = getColorAttr(context, a, StyleableAttrs.highlightColor, Color.YELLOW);
            int backgroundColor = getColorAttr(context, a, StyleableAttrs.backgroundColor, Color.TRANSPARENT);
            applyPaints(drawableColor, dateTextColor, dateBackgroundColor, highlightRecordColor, scaleTxtColor,
                    scaleColor, backgroundColor);
            // Defaults to true when the attribute is absent.
            filterRecords = a.getBoolean(StyleableAttrs.filterRecords, filterRecords);
        } finally {
            // Recycled in finally so the TypedArray is released even if a colour lookup throws.
            a.recycle();
        }
    }

    /**
     * Throws IllegalStateException before initialize. Logging goes through here, so many methods,
     * touch handling among them, need initialize first.
     */
    private ProfileRepository getGateway() {
        if (gateway == null) {
            throw new IllegalStateException("Timeline must be initialized first.");
        }
        return gateway;
    }

    /**
     * Lets distance report in dp, so the 15-unit click tolerance in onTouchEvent does not depend
     * on screen density.
     */
    private float pxToDp(float px) {
        return px / density;
    }

    /**
     * getTopY and getBottomY bound the band that record bars and the range highlight fill. It runs
     * from 24sp below the top, rounded up, to 6sp above the bottom, leaving the top strip for
     * ticks and hour labels.
     */
    private float getTopY() {
        return (float) Math.ceil(24 * scaledDensity);
    }

    private float getBottomY() {
        return viewHeight - (float) Math.ceil(6 * scaledDensity);
    }

    /**
     * Zoom 1 with the day exactly filling the view; the delegate is not told about the scale
     * change.
     */
    private void resetScale() {
        baseOffset = 0;
        visibleWidth = viewWidth;
        scaleFactor = 1;
    }

    /**
     * Maps scaleFactor 1..240 linearly onto 0..100. For example, scaleFactor 13 gives 12 / 239 ×
     * 100 ≈ 5.02, which tickSettingsFor places in the 4–8 tier.
     */
    private double getScalePercent() {
        return ((scaleFactor - 1) / 239) * 100;
    }

    /**
     * Pixels per hour inside the 16sp insets on both ends. With visibleWidth 1080 and
     * scaledDensity 3 this is (1080 - 96) / 24 = 41.
     */
    private double getPixelsPerHour() {
        return (visibleWidth - 32 * scaledDensity) / 24.0;
    }

    /**
     * Inverse of getScalePercent plus 0.0001, so the percent computed back from the result does
     * not round below p and drop into a lower tick tier. For example, 8 gives 1 + 0.08 × 239 =
     * 20.12, then 20.1201.
     */
    private double percentToScale(double p) {
        return (p / 100) * (240 - 1) + 1 + 0.0001;
    }

    /**
     * Keeps the calendar's date and zeroes its time of day.
     */
    private void clearTimeOfDay() {
        // Calculate tickCalendar for drawing date
        tickCalendar.set(Calendar.HOUR_OF_DAY, 0);
        tickCalendar.set(Calendar.MINUTE, 0);
        tickCalendar.set(Calendar.SECOND, 0);
        tickCalendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Clones todayCalendar so the original is unchanged, then moves by whole days. Because
     * todayCalendar holds the moment of construction rather than midnight, the result carries that
     * time of day. Callers that need the day's bounds pass it through DateFormats.startOfDay or
     * endOfDay.
     */
    private long getDayStartMillis(int dayIndexInput) {
        if (todayCalendar == null) {
            return 0;
        }

        Calendar archiveCalendar = (Calendar) todayCalendar.clone();
        archiveCalendar.add(Calendar.DAY_OF_MONTH, dayIndexInput);
        return archiveCalendar.getTimeInMillis();
    }

    /**
     * Maps a time of day in milliseconds onto the span between from and to, inset by 16sp at each
     * end and rounded up. With from 0, to 1080 and scaledDensity 3, the inner span is 48..1032 and
     * noon lands at 540. selectRecordAt applies the inverse mapping.
     */
    private float timeToX(long timeOfDay, float from, float to) {
        float left = from + 16 * scaledDensity;
        float right = to - 16 * scaledDensity;
        // A time outside 0..one day lands outside the inset span, and callers draw such x values
        // off screen or skip them.
        double relativePos = left + (right - (double) left) * (timeOfDay / MILLIS_PER_DAY);
        return (float) Math.ceil(relativePos);
    }

    /**
     * Solves timeToX(time) = viewWidth / 2 for baseOffset, then clamps so the day still covers the
     * view. With viewWidth 1080, visibleWidth 2160 and scaledDensity 3, noon gives 540 - 2112 ×
     * 0.5 - 48 × 0.5 = -540, and timeToX(noon, -540, 1620) returns 540.
     */
    private void centerOnTime(long time) {
        float maxWidth = visibleWidth;
        float scaledDensity = this.scaledDensity;
        int viewWidth = this.viewWidth;

        baseOffset = (float) (viewWidth / 2.0 - (maxWidth - 16 * scaledDensity) * (time / MILLIS_PER_DAY) -
                16
                        * scaledDensity * (1 - time / MILLIS_PER_DAY));
        // Keeps the right edge at or beyond the view's right side, and the next check keeps the
        // left edge at or before 0.
        baseOffset = Math.max(-maxWidth + viewWidth, baseOffset);
        if (baseOffset > 0) {
            baseOffset = 0;
        }
        invalidate();
    }

    /**
     * Returns the factor by which visibleWidth must change. With scaleFactor 1 and delta viewWidth
     * / 8, the acceleration is 1 and the multiplier is 1.125.
     */
    private double applyScaleDelta(float delta, boolean byGesture) {
        // Acceleration grows linearly from 1 at scale 1 to 5 at scale 240, so the same drag zooms
        // faster the further in the view already is.
        double newScale = 1 + 4 * (scaleFactor - 1) / 239;
        double scaleMultiplier = 1 + (delta / viewWidth) * newScale;
        scaleFactor *= scaleMultiplier;
        // Clamping rescales the multiplier to the change that actually happened. Zooming out from
        // 1.1 with delta -viewWidth / 8 multiplies by about 0.875, landing near 0.96. The clamp
        // sets the scale to 1 and the multiplier to 1 / 1.1.
        if (scaleFactor > 240) {
            scaleMultiplier *= 240 / scaleFactor;
            scaleFactor = 240;
        } else if (scaleFactor < 1) {
            scaleMultiplier *= 1 / scaleFactor;
            scaleFactor = 1;
        }
        // The delegate is called without a null check, so it must be set before any zoom.
        delegate.onScaleChanged(scaleFactor, byGesture);
        return scaleMultiplier;
    }

    /**
     * Initializes view dimensions.
     */
    private void initDimensions() {
        // Most sizes are in sp, so ticks and labels follow the font scale; only the bar width is
        // in dp.
        minBarWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());

        DisplayMetrics dm = getResources().getDisplayMetrics();
        scaledDensity = dm.scaledDensity;
        density = dm.density;

        majorTickHeight = (int) (6 * scaledDensity);
        mediumTickHeight = (int) (4.5 * scaledDensity);
        minorTickHeight = (int) (3 * scaledDensity);
        labelBaseline = (int) (18 * scaledDensity);
        lineWidth = Math.ceil(1 * scaledDensity);
        markerHalfWidth = 8 * scaledDensity;
        markerInset = 5 * scaledDensity;
        labelPadding = (int) (14 * scaledDensity);
        labelVerticalPadding = (int) (4 * scaledDensity);
        // Captures the moment the view is built. dayIndex, getDayStartMillis and setDate all count
        // from it, and nothing here moves it forward later.
        todayCalendar = new GregorianCalendar();
        tickCalendar = Calendar.getInstance(Locale.getDefault());
    }

    private void createBackgroundPaint(int color) {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(color);
    }

    private void createSliderPaint(int color) {
        sliderPaint = new Paint();
        sliderPaint.setColor(color);
        sliderPaint.setStyle(Paint.Style.FILL);
        sliderPaint.setStrokeWidth(0);
        sliderPaint.setAntiAlias(true);
    }

    private void createDateBackgroundPaint(int color) {
        dateBackgroundPaint = new Paint();
        dateBackgroundPaint.setColor(color);
        dateBackgroundPaint.setStyle(Paint.Style.FILL);
        dateBackgroundPaint.setAntiAlias(true);
    }

    private void createDateTextPaint(int color) {
        dateTextPaint = new Paint();
        dateTextPaint.setColor(color);
        dateTextPaint.setStyle(Paint.Style.FILL);
        dateTextPaint.setAntiAlias(true);
        dateTextPaint.setTextSize(14 * scaledDensity);
        dateTextPaint.setTypeface(Typeface.create("Helvetica", Typeface.NORMAL));
    }

    private void createHighlightPaint(int color) {
        highlightPaint = new Paint();
        highlightPaint.setColor(color);
        highlightPaint.setStyle(Paint.Style.FILL);
    }

    private void createScalePaint(int color) {
        scalePaint = new Paint();
        scalePaint.setColor(color);
        scalePaint.setStyle(Paint.Style.FILL);
        scalePaint.setStrokeWidth(0);
    }

    private void createScaleTextPaint(int color) {
        scaleTextPaint = new Paint();
        scaleTextPaint.setColor(color);
        scaleTextPaint.setStyle(Paint.Style.FILL);
        scaleTextPaint.setAntiAlias(true);
        scaleTextPaint.setStrokeWidth(0);
        scaleTextPaint.setTextSize(12 * scaledDensity);
    }

    /**
     * Creates all seven paints. The colour setters later change these objects in place, except
     * setSliderColor, which builds a new slider paint.
     */
    private void applyPaints(int drawableColor, int dateTextColor, int dateBackgroundColor, int highlightColor, int
            scaleTxtColor, int scaleColor, int backgroundColor) {
        createBackgroundPaint(backgroundColor);
        createSliderPaint(drawableColor);
        createDateTextPaint(dateTextColor);
        createDateBackgroundPaint(dateBackgroundColor);
        createHighlightPaint(highlightColor);
        createScaleTextPaint(scaleTxtColor);
        createScalePaint(scaleColor);
    }

    /**
     * Scales about anchor x, so the point under x keeps its position: baseOffset' = x - (x -
     * baseOffset) × relative. With viewWidth 1000, visibleWidth 2000, baseOffset -500 and x 500,
     * relative 0.4 gives width 800 and offset 100. The offset check then pins it to offset 0 with
     * width 1000.
     */
    private void applyZoom(double x, double relative) {
        visibleWidth *= relative;
        baseOffset = (float) (x - (x - baseOffset) * relative);
        // When the left edge has moved right of the view, it is pinned to 0 and the width drops by
        // the overshoot, but never below viewWidth.
        if (baseOffset > 0) {
            visibleWidth = Math.max(visibleWidth - baseOffset, viewWidth);
            baseOffset = 0;
        }
        // Empty pixels to the right of the day's end. The day is shifted right to close them, and
        // if the offset hits 0 the width is stretched to reach the right edge.
        float occupied = viewWidth - (visibleWidth + baseOffset);
        if (occupied > 0) {
            baseOffset += occupied;
            // make sure we don't fall to positive offsets
            baseOffset = Math.min(baseOffset, 0);
            visibleWidth = viewWidth - baseOffset;
        }
        invalidate();
    }

    /**
     * Euclidean distance converted to dp.
     */
    private float distance(float startX, float startY, float endX, float endY) {
        float dx = startX - endX;
        float dy = startY - endY;
        return pxToDp((float) Math.sqrt(dx * dx + dy * dy));
    }

    private void drawDateLabel(float startX, float endX, int dayIndexInput, Canvas canvas) {
        // TextPaint is initialized in createDateTextPaint()
        if (dateTextPaint == null) {
            return;
        }
        // The label shows the date of the given day, formatted with DateFormats.dayFormat.
        String text = DateFormats.dayFormat().format(new Date(getDayStartMillis(dayIndexInput)));
        float textWidth = dateTextPaint.measureText(text);
        //draw date
        if (drawDate) {
            float centerX = startX + (endX - startX) / 2;
            float rectX = centerX - textWidth / 2 - labelPadding;
            // The rectangle extends one vertical padding above the text's half-height band and two
            // below it, around a baseline at viewHeight / 2 plus half the text size.
            float rectY = viewHeight / 2f - (dateTextPaint.getTextSize() / 2) - labelVerticalPadding;
            float rectRight = centerX + textWidth / 2 + labelPadding;
            float rectBottom = viewHeight / 2f + dateTextPaint.getTextSize() / 2 + 2 * labelVerticalPadding;
            dateRect.set(rectX, rectY, rectRight, rectBottom);
            canvas.drawRoundRect(dateRect, 8, 8, dateBackgroundPaint);
            canvas.drawText(text, centerX - textWidth / 2, viewHeight / 2f + dateTextPaint.getTextSize() / 2,
                    dateTextPaint);
        }
    }

    /**
     * Selects tick layout for the given zoom percent.
     */
    private TickSettings tickSettingsFor(double percent) {
        // Overwrites the shared tickSettings instance rather than building a new one.
        TickSettings settings = tickSettings;
        // unitMinutes divides pixelsPerHour, so it is the number of ticks per hour. labelEvery is
        // the number of ticks per label, and stepMinutes the number of minutes per label. Every
        // tier keeps stepMinutes = 60 × labelEvery / unitMinutes, for example 60 × 10 / 120 = 5,
        // which keeps label text in step with tick positions.
        if (percent >= 0 && percent < 0.5) {
            settings.unitMinutes = 1;
            settings.majorEvery = 2;
            settings.mediumEvery = 0;
            // In Java x % -1 is always 0, but mediumEvery 0 already makes every non-major tick
            // medium. This tier therefore draws hourly ticks, long every second hour, labelled
            // every four hours.
            settings.phase = -1;
            settings.stepMinutes = 240;
            settings.labelEvery = 4;
        } else if (percent >= 0.5 && percent < 1.5) {
            settings.unitMinutes = 2;
            settings.majorEvery = 4;
            settings.mediumEvery = 2;
            settings.phase = 0;
            settings.stepMinutes = 120;
            settings.labelEvery = 4;
        } else if (percent >= 1.5 && percent < 4) {
            settings.unitMinutes = 6;
            settings.majorEvery = 6;
            settings.mediumEvery = 3;
            settings.phase = 0;
            settings.stepMinutes = 60;
            settings.labelEvery = 6;
        } else if (percent >= 4 && percent < 8) {
            settings.unitMinutes = 12;
            settings.majorEvery = 6;
            settings.mediumEvery = 3;
            settings.phase = 0;
            settings.stepMinutes = 30;
            settings.labelEvery = 6;
        } else if (percent >= 8 && percent < 30) {
            settings.unitMinutes = 60;
            settings.majorEvery = 10;
            settings.mediumEvery = 5;
            settings.phase = 0;
            settings.stepMinutes = 10;
            settings.labelEvery = 10;
        } else if (percent >= 30 && percent < 75) {
            settings.unitMinutes = 120;
            settings.majorEvery = 10;
            settings.mediumEvery = 2;
            settings.phase = 0;
            settings.stepMinutes = 5;
            settings.labelEvery = 10;
        } else {
            settings.unitMinutes = 360;
            settings.majorEvery = 6;
            settings.mediumEvery = 3;
            settings.phase = 0;
            settings.stepMinutes = 1;
            settings.labelEvery = 6;
        }
        return settings;
    }

    /**
     * Draws scale for single day.
     *
     * @param drawAfterDay true when the day is drawn to the right of the selected one
     */
    private void drawDayScale(float startX, float endX, double pixelsPerHour, TickSettings settings, int dayIndex,
                              Canvas canvas, boolean drawAfterDay) {
        // Draw date scale
        if (sliderDrawable != null) {
            // The drawable sits 0.75 × sliderWidth left of the day's start, vertically centred.
            // For the day to the right of the selected one, it is turned 180° about its own
            // centre.
            Rect r = sliderDrawable.getBounds();
            int left = (int) (startX - sliderWidth * 0.75);
            int top = (viewHeight - r.height()) / 2;
            canvas.save();
            {
                canvas.translate(left, top);
                if (drawAfterDay) {
                    canvas.rotate(180f, r.centerX(), r.centerY());
                }
                sliderDrawable.draw(canvas);
            }
            canvas.restore();
            // The label under the drawable shows the date of the given day when drawAfterDay is
            // true, and otherwise the date of the day before it, the day on the far side of the
            // boundary.
            long dayStart = drawAfterDay ? getDayStartMillis(dayIndex) : getDayStartMillis(dayIndex) - DateUtils.DAY_IN_MILLIS;
            String text = DateFormats.dayFormat().format(new Date(dayStart));
            float textWidth = scaleTextPaint.measureText(text);
            canvas.drawText(text, startX - sliderWidth / 2 - textWidth / 2,
                    viewHeight / 2f + r.height() + dateTextPaint.getTextSize() / 2, scaleTextPaint);
        } else {
            // Without a drawable, both separators are solid bars of sliderWidth filled with the
            // scale paint.
            canvas.drawRect(startX - sliderWidth, 0, startX, viewHeight, scalePaint);// left
            canvas.drawRect(endX, 0, endX + sliderWidth, viewHeight, scalePaint);// right
        }
        // Now drawing tick lines left to right
        double hourPixels = pixelsPerHour / settings.unitMinutes;
        float horizontalMargin = 16 * scaledDensity;
        double tickX = startX + horizontalMargin;
        double rightX = endX - horizontalMargin + 0.001 /* workaround for approximation */;
        int tickIndex = 0;

        // Resets the calendar to midnight so the labels count from the start of the day.
        clearTimeOfDay();
        // ticks are drawn only when date drawing is enabled
        if (drawDate) {
            // Kept across iterations: a tick that matches no length branch reuses the previous
            // tick's height.
            int tickHeight = 0;
            while (tickX <= rightX) {
                // Draw only visible tick lines
                if (tickX >= 0 && tickX <= viewWidth) {
                    // Select tick length
                    if (tickIndex == 0 || tickIndex % settings.majorEvery == 0) {
                        tickHeight = majorTickHeight;
                    } else if ((settings.mediumEvery == 0) || (tickIndex % settings.mediumEvery == 0)) {
                        tickHeight = mediumTickHeight;
                    } else if ((settings.phase == 0) || (tickIndex % settings.phase == 0)) {
                        tickHeight = minorTickHeight;
                    }
                    canvas.drawRect((float) tickX, 0, (float) tickX + 1 * scaledDensity, tickHeight, scalePaint);
                    // Draw time label
                    if (tickIndex % settings.labelEvery == 0) {
                        String label = DateFormats.hourFormat().format(tickCalendar.getTime());
                        // The day's final tick, whose next step would pass the inset right edge,
                        // is labelled 24:00 instead of the calendar's next-midnight time.
                        if (tickX + hourPixels > (endX - horizontalMargin)) {
                            label = "24:00";
                        }
                        canvas.drawText(label, (float) tickX, labelBaseline, scaleTextPaint);
                    }
                }
                tickX += hourPixels;
                // After each labelled tick the calendar jumps by stepMinutes, covering the
                // labelEvery ticks until the next label.
                if ((tickIndex % settings.labelEvery) == 0) {
                    tickCalendar.add(Calendar.MINUTE, settings.stepMinutes);
                }
                tickIndex++;
            }
        }
    }


    private void drawRangeHighlight(Canvas canvas) {
        // A 0 in either bound is the cleared state set by clearRangeHighlight.
        if ((rangeFrom == 0) || (rangeTo == 0)) {
            return;
        }
        float paddingStart = baseOffset;
        float paddingEnd = baseOffset + visibleWidth;
        long dayStart = getDayStartMillis(dayIndex);
        long todayStart = DateFormats.startOfDay(dayStart);
        long todayEnd = DateFormats.endOfDay(dayStart);

        // A range starting after the shown day is skipped. One ending before the day maps to x
        // values left of the view and draws nothing visible.
        if (rangeFrom > todayEnd) {
            return;
        }

        // to is the x of rangeFrom and from is the x of rangeTo, so the fill runs from left to
        // right.
        float to = timeToX(rangeFrom - todayStart, paddingStart, paddingEnd);
        float from = timeToX(rangeTo - todayStart, paddingStart, paddingEnd);
        float top = getTopY();
        float bottom = getBottomY();
        // Half-transparent fill, then full alpha for the two edges. The paint's alpha is left at
        // 255, replacing any alpha given through setHighlightColor.
        highlightPaint.setAlpha(122);
        canvas.drawRect(to, top, from, bottom, highlightPaint);
        highlightPaint.setAlpha(255);
        // opaque edges of the range
        canvas.drawRect(to, top, to + edgeWidth, bottom, highlightPaint);
        canvas.drawRect(from - edgeWidth, top, from, bottom, highlightPaint);
    }

    private void drawRecords(float paddingStart, float paddingEnd, Canvas canvas) {
        // Holds the lock while iterating so swapRecords and clearRecords cannot change the list
        // mid-draw; a null list, as during loading, draws no bars.
        synchronized (recordsLock) {
            if (records == null) {
                return;
            }
            long dayStart = getDayStartMillis(dayIndex);
            // Midnight of the shown day, derived from the non-midnight value getDayStartMillis
            // returns.
            long startDayStamp = DateFormats.startOfDay(dayStart);
            double startX = 0;
            double stopX = 0;
            for (DrawingRecord rec : records) {
                for (RecordPainter painter : rec.getColorSlices()) {
                    startX = timeToX(painter.getStart() - startDayStamp, paddingStart, paddingEnd);
                    stopX = timeToX(painter.getEnd() - startDayStamp, paddingStart, paddingEnd);
                    // Skips slices lying wholly outside the view.
                    if ((stopX < 0) || (startX > viewWidth)) {
                        continue;
                    }
                    double width = Math.max(minBarWidth, stopX - startX);
                    canvas.drawRect((float) startX, getTopY(), (float) (startX + width), getBottomY(), painter
                            .getPaint());
                }
            }
        }
    }

    /**
     * Neighbouring days reuse the current day's pixels per hour and tick tier, and only the
     * current day gets record bars.
     */
    private void drawScale(Canvas canvas) {
        double pixelsPerHour = getPixelsPerHour();
        TickSettings settings = tickSettingsFor(getScalePercent());
        float startX = baseOffset;
        float endX = baseOffset + visibleWidth;

        // drawing current day
        drawDayScale(startX, endX, pixelsPerHour, settings, dayIndex, canvas, false);
        // draw date for today
        if (drawDate) {
            drawDateLabel(0, viewWidth, dayIndex, canvas);
        }

        // Draw yesterday
        if (baseOffset > sliderWidth) {
            endX = baseOffset - sliderWidth;
            startX = endX - visibleWidth;
            int currentDayIndex = dayIndex - 1;
            drawDayScale(startX, endX, pixelsPerHour, settings, currentDayIndex, canvas, false);
        }

        // Draw tomorrow
        startX = baseOffset + visibleWidth + sliderWidth;
        if (startX < viewWidth) {
            endX = startX + visibleWidth;
            int currentDayIndex = dayIndex + 1;
            drawDayScale(startX, endX, pixelsPerHour, settings, currentDayIndex, canvas, true);
        }
    }

    private void drawSelectedMarker(float startX, float endX, Canvas canvas) {
        if (!drawDate) {
            return;
        }
        long dayStart = getDayStartMillis(dayIndex);
        long startDayStamp = DateFormats.startOfDay(dayStart);
        long endDayStamp = DateFormats.endOfDay(dayStart);
        // The marker appears only when selectedTime is inside the shown day and its x is on
        // screen.
        if ((selectedTime >= startDayStamp) && (selectedTime <= endDayStamp)) {
            double x = timeToX(selectedTime - startDayStamp, startX, endX);
            if ((x < 0) || (x > viewWidth)) {
                return;
            }
            // The vertical line runs from 2sp below the top to lineWidth below the triangle's
            // apex, so the two overlap.
            canvas.drawRect((float) (x - lineWidth / 2), 2 * scaledDensity, (float) (lineWidth / 2 + x),
                    (float) (
                            viewHeight - (markerInset - lineWidth)), sliderPaint);
            // Triangle with its apex markerInset above the bottom edge and a base of
            // markerHalfWidth along the bottom.
            Path path = new Path();
            path.moveTo((float) (x), (float) (viewHeight - markerInset));
            path.lineTo((float) (markerHalfWidth / 2 + x), viewHeight);
            path.lineTo((float) (x - markerHalfWidth / 2), viewHeight);
            path.lineTo((float) (x), (float) (viewHeight - markerInset));
            path.close();
            canvas.drawPath(path, sliderPaint);
            // report marker position to the delegate
            if (delegate != null) {
                delegate.onMarkerPositionChanged((int) x);
            }
        }
    }

    /**
     * Finds the index of the record containing the time or of the first record starting after it.
     *
     * @param time            time to look for
     * @param selectedRecords true to search the selected day records, false to search the playing ones
     * @return record index or -1 if none found
     */

    private int searchRecordIndex(long time, boolean selectedRecords) {
        // A linear scan that returns the first record, in list order, that contains time or starts
        // after it. It is the next record in time only when the list is ordered by start. The
        // result is -1 for a null or empty list, or when every record ends before time.
        int nextIndex = -1;
        ReentrantLock lock = (selectedRecords ? recordsLock : playingLock);
        synchronized (lock) {
            List<DrawingRecord> currentRecords = (selectedRecords ? records : playingRecords);
            if (currentRecords != null && (currentRecords.size() > 0)) {
                int size = currentRecords.size();
                for (int index = 0; index < size; index++) {
                    PlaybackRecord currentRecord = currentRecords.get(index).getRecord();
                    if (ArchiveRecordUtils.contains(currentRecord, time) || (time < currentRecord.getStartDate().getTime())) {
                        nextIndex = index;
                        Date date = new Date(currentRecord.getStartDate().getTime());
                        // Logs through getGateway, so a search before initialize throws.
                        getGateway().getLogger().info(String.format("%s record #%d selected, starts at %s %s",
                                selectedRecords ? "Selected day" : "Playing day",
                                index,
                                DateFormats.dateFormat().format(date), DateFormats.timeFormat().format(date)));
                        break;
                    }
                }
            }
        }
        return nextIndex;
    }

    /**
     * Returns null for index -1, an index past the end, or a null list. The log shows a one-based
     * number.
     */
    private PlaybackRecord getRecordAt(int index, boolean selected) {
        PlaybackRecord result = null;
        ReentrantLock lock = (selected ? recordsLock : playingLock);
        synchronized (lock) {
            List<DrawingRecord> currentRecords = (selected ? records : playingRecords);
            if (index != -1 && currentRecords != null && index < currentRecords.size()) {
                result = currentRecords.get(index).getRecord();
            }
        }
        if (result != null) {
            Date date = new Date(result.getStartDate().getTime());
            String datetime = String.format("#%d, starts at %s", index + 1, DateFormats.dateFormat().format
                    (date) + " " + DateFormats.timeFormat().format(date));
            getGateway().getLogger().info("Next record - " + datetime);
        }
        return result;
    }

    /**
     * Return color assigned in given attribute index. It could be color or color resource id.
     *
     * @param defColor default color if neither color or resource specified
     */
    private int getColorAttr(Context context, TypedArray arr, int attrIndex, int defColor) {
        // An attribute that references a colour resource resolves through ContextCompat to that
        // list's default colour, and a literal colour is read with getColor. An absent attribute
        // yields defColor.
        int result = defColor;
        if (arr.hasValue(attrIndex)) {
            int resId = arr.getResourceId(attrIndex, 0);
            if (resId != 0) {
                ColorStateList clrs = ContextCompat.getColorStateList(context, resId);
                if (clrs != null) {
                    result = clrs.getDefaultColor();
                } else {
                    // fall to default color value
                    result = arr.getColor(attrIndex, defColor);
                }
            } else {
                result = arr.getColor(attrIndex, defColor);
            }
        } else {
            result = arr.getColor(attrIndex, defColor);
        }
        return result;
    }

    // *** public interface ***

    /**
     * Return true when more than the given amount of playback is left in the playing records after the given time.
     * The result is recalculated at most once per second of playback time.
     *
     * @param defaultThreshold amount of playback left which is considered sufficient
     * @param time             the current playback time
     * @return true when the distance between playing record and selected time is sufficient to wait for update
     */
    public boolean isWithinReach(long defaultThreshold, long time) {
        // Example with a 70000 ms threshold: time is 10000 ms into a 60000 ms record, so 50000 ms
        // are left and the threshold is not passed. The next 30000 ms record brings the total to
        // 80000 ms, which passes it and makes the result true.
        synchronized (recordsLock) {
            // Recomputes only when time has moved more than 1000 ms past the last check. A time
            // that moves backward returns the stored result; selectTime sets lastUpdateTime to 0
            // to force the next recomputation.
            if ((time - lastUpdateTime) > 1000) {
                // Takes playingLock while recordsLock is held. selectTime and selectRecordAt nest the two
                // locks in the same order, recordsLock first.
                int index = findPlayingIndex(time);
                thresholdReached = false;
                // When no playing record matches, the result is false and lastUpdateTime is not
                // advanced, so the next call tries again.
                if (index != -1) {
                    long durationHolder = 0;
                    for (int i = index; i < playingRecords.size() && !thresholdReached; i++) {
                        PlaybackRecord record = playingRecords.get(i).getRecord();
                        durationHolder += record.getDuration();
                        if (i == index) {
                            // Only the part of the first record from time onward counts.
                            durationHolder -= (time - record.getStartDate().getTime());
                        }
                        thresholdReached = (durationHolder > defaultThreshold);
                    }
                    lastUpdateTime = time;
                }
            }
            return thresholdReached;
        }
    }

    /**
     * Initializes data required for timeline initialization
     */
    public void initialize(ProfileRepository gateway, long intervalMillis, String archiveId, int streamId,
                           TimelineControls controller) {
        // Resets dayIndex and selectedTime but not records, scale or range. Each call builds a new
        // handler and new detectors.
        this.gateway = gateway;
        this.archiveUpdateInterval = intervalMillis;
        this.archiveId = archiveId;
        this.streamId = streamId;
        this.delegate = controller;
        this.dayIndex = 0;
        this.selectedTime = 0;

        this.gestureHandler = new GestureHandler();
        this.gestureDetector = new GestureDetector(getContext(), new TimelineGestureListener(gestureHandler));
        this.scaleDetector = new ScaleGestureDetector(getContext(), new TimelineScaleListener(gestureHandler));
    }

    /**
     * Zooms about the view's centre with a delta of one eighth of the width; the first step in
     * from scale 1 reaches 1.125.
     */
    public void nudge(boolean zoomIn) {
        if (!enabled) {
            return;
        }
        float factor = viewWidth / 2f;
        float direction = (zoomIn) ? 1 : -1;
        gestureHandler.zoomBy(factor, direction * (viewWidth / 8f), false);
    }


    /**
     * Zooms the timeline to show the given range.
     *
     * @throws IllegalArgumentException if from is bigger to
     */
    public void setVisibleRange(long from, long to) {

        // check that from is less then to
        if (from > to) {
            // Equal bounds are accepted. 0 and 0 resets the scale even when the view is disabled.
            throw new IllegalArgumentException("from cannot be larger then to");
        }

        // reset to default in case 0 range passed
        if (from == 0 && to == 0) {
            resetScale();
        } else {

            if (!enabled) {
                return;
            }
            Calendar c1 = Calendar.getInstance(), c2 = Calendar.getInstance();
            c2.setTimeInMillis(from);
            // Day index computed as the difference in DAY_OF_YEAR between from and the current
            // calendar date.
            int dayIndex = c2.get(Calendar.DAY_OF_YEAR) - c1.get(Calendar.DAY_OF_YEAR);
            // For the day already shown only the scale is reset; any other day also goes through
            // switchToDay, which clears and reloads its records.
            if (dayIndex == this.dayIndex) {
                resetScale();
            } else {
                switchToDay(dayIndex);
            }
            // The delegate is called without a null check.
            scaleFactor = getScaleForRange(from, to);
            delegate.onScaleChanged(scaleFactor, false);
            long todayStart = DateFormats.startOfDay(getDayStartMillis(this.dayIndex));
            // After the reset visibleWidth equals viewWidth, so zooming from x 0 by scaleFactor
            // makes it viewWidth × scaleFactor. A 20-minute range picks percent 8, scale about
            // 20.12, and then centres on the range's middle.
            applyZoom(0, scaleFactor);
            // center on the middle of the range
            centerOnTime((long) (((double) (from - todayStart) + (to - todayStart)) / 2));
        }
    }

    /**
     * <p> Finds the appropriate scale to represent whole range on single day unit screen </p>
     */
    private double getScaleForRange(long from, long to) {
        // The length is truncated to whole minutes. Each chosen percent is the lower bound of a
        // tick tier in tickSettingsFor, so the range is drawn with that tier's layout. For
        // example, 45 minutes gives percent 4 and scale 10.56. Ranges of 300 minutes or more give
        // percent 0, about scale 1.
        long time = TimeUnit.MILLISECONDS.toMinutes(to - from);
        float percent = 0;
        if (time < 5) {
            return percentToScale(75);
        } else if (time < 10) {
            return percentToScale(30);
        } else if (time < 30) {
            return percentToScale(8);
        } else if (time < 60) {
            return percentToScale(4);
        } else if (time < 120) {
            return percentToScale(1.5f);
        } else if (time < 300) {
            return percentToScale(0.5f);
        }
        return percentToScale(percent);
    }


    public int selectTime(long time) {
        // Picks the record containing time, or the next one. Playback starts at time when it is
        // inside the record, otherwise at the record start. With no such record, the delegate is
        // told the archive's end is reached.
        int index = findRecordIndex(time);
        PlaybackRecord toPlay = null;
        synchronized (recordsLock) {
            if (index != -1) {
                toPlay = records.get(index).getRecord();
            }
            if (toPlay != null) {
                synchronized (playingLock) {
                    // The played list becomes the same object as the shown list, so
                    // findPlayingIndex and isWithinReach follow the day the selection came from.
                    playingRecords = records;
                }
            }
        }
        if (delegate != null) {
            if (toPlay != null) {
                boolean inside = ArchiveRecordUtils.contains(toPlay, time);
                long startTime = (!inside) ? toPlay.getStartDate().getTime() : time;
                delegate.onRecordSelected(toPlay, index, startTime, false);
            } else {
                delegate.onArchiveEndReached(time);
            }
        }
        // use selection time to check upon update
        lastUpdateTime = 0;
        return index;
    }

    /**
     * A 0 in either bound hides the highlight, and from > to throws.
     */
    public void setRangeHighlight(long from, long to) {
        if (from > to) {
            throw new IllegalArgumentException("from is larger then to");
        }

        rangeFrom = from;
        rangeTo = to;
        invalidate();
    }

    /**
     * Clears in place. While playingRecords and records share one list, both are emptied by the
     * first clear.
     */
    public void clearRecords() {
        synchronized (recordsLock) {
            if (records != null) {
                records.clear();
            }

        }
        synchronized (playingLock) {
            if (playingRecords != null) {
                playingRecords.clear();
            }
        }
    }

    /**
     * Cancels any previous timer first. For the current day it starts a repeating timer; for other
     * days it runs one update straight away on the caller's thread.
     */
    public void scheduleArchiveUpdate(long startDelayMillis, final long time) {
        cancelArchiveUpdates();
        if (isCurrentDay()) {
            archiveTimer = new Timer("ArchiveRecordsUpdater");
            // The task runs on the Timer's own thread: first after startDelayMillis, then every
            // archiveUpdateInterval. updateArchive therefore runs off the UI thread there.
            archiveTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getGateway().getLogger().debug("archive-update: auto started");
                    updateArchive(time);
                    getGateway().getLogger().debug("TIMELINE_UPDATER: " + new Date(time) + " tried by timer");
                }
            }, startDelayMillis, archiveUpdateInterval);
        } else {
            updateArchive(time);
            getGateway().getLogger().debug("TIMELINE_UPDATER: " + new Date(time) + " tried for old date");
        }
    }

    public void clearRangeHighlight() {
        rangeTo = rangeFrom = 0;
        invalidate();
    }

    /**
     * Logs only when a timer existed; afterwards archiveTimer is null again.
     */
    public void cancelArchiveUpdates() {
        if (archiveTimer != null) {
            archiveTimer.cancel();
            archiveTimer.purge();
            archiveTimer = null;
            getGateway().getLogger().debug("mArchiveRecordsUpdateTimer cancelled.");
        }
    }

    /**
     * Clearing records first means nothing is drawn for the new day until its load completes.
     * archiveDay is left as it was and is compared with the new index in updateArchive.
     */
    public void switchToDay(int dayIndex) {
        this.dayIndex = dayIndex;
        getGateway().getLogger().debug(String.format("switched to day index: %d", this.dayIndex));
        synchronized (recordsLock) {
            records = null;
        }
        resetScale();
        refreshArchive();
    }

    /**
     * Schedules loading for the now current day, then hands the delegate getDayStartMillis, which
     * carries the construction time of day.
     */
    private void refreshArchive() {
        scheduleArchiveUpdateNow();
        if (delegate != null) {
            delegate.onDayRefreshed(getDayStartMillis(dayIndex));
        }
    }

    /**
     * An empty result is passed on as null, which leaves the current records untouched and only
     * tells the delegate the records were loaded.
     */
    private void onArchiveRecordsLoaded(boolean playing, List<PlaybackRecord> updatedRecords) {
        if (updatedRecords.size() > 0) {
            getGateway().getLogger().debug("archive-update success, count: " + updatedRecords.size());
            updateArchiveRecords(updatedRecords, playing);
        } else {
            getGateway().getLogger().debug("archive-update success, empty; day: " + dayIndex);
            updateArchiveRecords(null, playing);
        }

    }

    /**
     * Animates baseOffset over 250 ms. onFinished runs on the update whose value equals toValue
     * exactly, the animator's last frame.
     */
    private void animateBase(float fromValue, final float toValue, final Runnable onFinished) {
        ValueAnimator animator = ValueAnimator.ofFloat(fromValue, toValue);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                baseOffset = value;
                invalidate();

                if (Float.compare(baseOffset, toValue) == 0 && onFinished != null) {
                    onFinished.run();
                }
            }
        });
        animator.start();
    }

    private void animateToStart() {
        animateBase(baseOffset, 0, null);
    }

    /**
     * Animates until the day's right edge lines up with the view's right edge.
     */
    private void animateToEnd() {
        animateBase(baseOffset, viewWidth - visibleWidth, null);
    }

    public boolean isCurrentDay() {
        return dayIndex == 0;
    }

    /**
     * archiveDay is set when records are applied and reset to Integer.MAX_VALUE after a failed
     * first load, which no dayIndex reaches in normal use.
     */
    private boolean isArchiveLoadedForDay() {
        return archiveDay == dayIndex;
    }

    /**
     * Defaults to 0 for a key never requested, so the first request for it passes the throttle.
     */
    private Long getLastUpdateTime(long time) {
        Long updateTime = lastUpdateTimes.get(time);
        if (updateTime == null) {
            updateTime = 0l;
        }
        return updateTime;
    }

    ArchiveRecordsCache getOrCreateArchiveRecordsCache() {
        if (archiveCache == null) {
            archiveCache = new ArchiveRecordsCache(gateway, getContext(), archiveId + "-" + streamId);
        }
        return archiveCache;
    }

    /**
     * Requests archive records for the day of the given time.
     */
    public void updateArchive(final long time) {
        // Steps: move dayIndex to time's day, apply the throttle, show cached records, tell the
        // delegate loading began, then request the day's records from the gateway. A disconnected
        // gateway stops the timer after the cached step.
        if (!enabled) {
            return;
        }
        getGateway().getLogger().debug(null);
        setDate(DateFormats.startOfDay(time));
        getGateway().getLogger().debug(null);
        long now = System.currentTimeMillis();
        // Skips only when records for this day were already applied and the last request for this
        // exact key is at most one interval old. With a 60000 ms interval and a request 30000 ms
        // ago, the update is skipped.
        if (isArchiveLoadedForDay() && (now - getLastUpdateTime(time)) <= archiveUpdateInterval) {
            // archive is already loaded for day, skip update
            getGateway().getLogger().debug("archive-update ignored for day #" + dayIndex);
            return;
        }
        // Stored before the request is answered. A failure on a not-yet-loaded day resets
        // archiveDay, so the next attempt still passes the throttle.
        lastUpdateTimes.put(time, now);
        // restore archive from cache if possible
        SyncCache.CacheResult cached = getOrCreateArchiveRecordsCache().get(getCurrentDayStart());

        // Stays true when cached results were shown or the day was already loaded, and is false on
        // a first load with nothing to show. It is passed to onRecordsLoading and carried into
        // both callbacks.
        boolean playing = true;
        if (cached.hasResults()) {
            List<PlaybackRecord> values;
            // A placeholder entry becomes an empty list, which onArchiveRecordsLoaded turns into a
            // plain notification.
            if (cached.isPlaceholder) {
                values = new ArrayList<PlaybackRecord>();
            } else {
                values = new ArrayList<PlaybackRecord>(cached.getValues());
            }
            onArchiveRecordsLoaded(playing, values);
            getGateway().getLogger().debug("ArchiveRecordsCache - records gained from cache, size: " + values.size());
        }
        if (!cached.hasResults() && !isArchiveLoadedForDay()) {
            playing = false;
        }

        getGateway().getLogger().debug("ArchiveRecordsCache - update records");
        if (delegate != null) {
            delegate.onRecordsLoading(playing);
        }
        final boolean updateRequired = playing;
        Date dayStart = new Date(DateFormats.startOfDay(time));
        Date dayEnd = new Date(DateFormats.endOfDay(time));
        // Captured now, so onSuccess can drop an answer for a day the timeline has since left.
        final long dayStartTime = getCurrentDayStart();
        // Offline, the timer is stopped; records already applied from the cache stay shown.
        if (!getGateway().isConnected()) {
            stopArchiveUpdates();
            return;
        }
        final CameraId id = CameraId.create(archiveId, streamId);
        final RecordsRequest<List<PlaybackRecord>> request = getGateway().requestRecords(id.toString(), dayStart, dayEnd);
        RecordsRequest.RecordsCallback<List<PlaybackRecord>> callback = new RecordsRequest.RecordsCallback<List<PlaybackRecord>>() {

            @Override
            public void onFailure(RecordsRequest<List<PlaybackRecord>> request, RecordsRequest.RequestError error) {
                String reason;
                // A failure before the day has records resets archiveDay and tells the delegate.
                // Once records are shown, a failure is only logged and they are kept.
                if (!isArchiveLoadedForDay()) {
                    ++attemptCount;
                    getGateway().getLogger().debug(String.format("Getting arch, attempt:%d failed", attemptCount));
                    resetArchiveDay();
                    reason = "show";
                    if (delegate != null) {
                        delegate.onRecordsLoadFailed(updateRequired, error);
                    }
                    attemptCount = 0;
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("ignored[ arch=");
                    sb.append(archiveDay);
                    sb.append(", di=");
                    sb.append(dayIndex);
                    sb.append("]");
                    reason = sb.toString();
                }

                getGateway().getLogger().debug(
                        new StringBuilder().append("archive-update failed: ").append(request).append(", ").append(reason)
                                .append(" error[").append(error != null ? error.toString() : "{null}")
                                .append("]")
                                .toString());
                getGateway().getLogger().debug("TIMELINE_UPDATER: " + new Date(time) + " onFailed");
            }

            @Override
            public void onSuccess(RecordsRequest<List<PlaybackRecord>> request, List<PlaybackRecord> archiveInfos) {

                attemptCount = 0;
                long currentDay = getCurrentDayStart();

                // save archive to cache
                if (archiveCache != null) {
                    // The answer is cached under the requested day even when that day is no longer
                    // shown.
                    archiveCache.put(archiveInfos, dayStartTime);
                }
                if (DateFormats.isSameDay(dayStartTime, currentDay)) {
                    onArchiveRecordsLoaded(updateRequired, archiveInfos);
                } else {
                    getGateway().getLogger().debug("archive-update success: " + request + ", ignored");
                }
                getGateway().getLogger().debug("TIMELINE_UPDATER: " + new Date(time) + " onSuccess");
            }
        };
        getGateway().getLogger().debug("archive-update prepared: " + request);
        request.enqueue(callback);
        getGateway().getLogger().debug("TIMELINE_UPDATER: " + new Date(time) + " enqueued");
    }

    /**
     * A null list only notifies the delegate. Otherwise records are filtered, cropped to the shown
     * day and converted asynchronously, and the delegate is notified once the new list is swapped
     * in.
     */
    private void updateArchiveRecords(List<PlaybackRecord> updatedRecords, final boolean playing) {
        Runnable action = new Runnable() {

            @Override
            public void run() {
                notifyDelegate(playing);
            }
        };
        if (updatedRecords == null) {
            action.run();
            return;
        }
        if (!filterRecords) {
            // Removes entries from the passed list itself.
            ListIterator<PlaybackRecord> iterator = updatedRecords.listIterator();
            while (iterator.hasNext()) {
                PlaybackRecord record = iterator.next();
                if (!record.isPlaybackAllowed()) {
                    iterator.remove();
                }
            }
        }
        // Cropping runs through TimelineKt on the executor from ExecutorProvider.of, and its
        // result goes on to clearAndLoadRecords.
        TimelineKt.cropRecordsToDay(getGateway(), updatedRecords, getDayStartMillis(dayIndex),
                ExecutorProvider.of(this), croppedRecords -> clearAndLoadRecords(action, croppedRecords));
        postInvalidate();
        // Set without waiting for the cropping callback, so isArchiveLoadedForDay can be true
        // before the new records are in place.
        archiveDay = dayIndex;
    }

    /**
     * Nulls records under the lock so stale bars vanish while the drawing records are built.
     */
    private void clearAndLoadRecords(Runnable action, List<? extends PlaybackRecord> records) {
        synchronized (recordsLock) {
            this.records = null;
            // reset records to prevent them being drawn during second loading phase
            loadRecordsAsync(records, action);
        }
    }

    /**
     * Builds DrawingRecords with colorSegments through TimelineKt, and the result goes to
     * swapRecords.
     */
    private void loadRecordsAsync(List<? extends PlaybackRecord> updatedRecords, Runnable action) {
        TimelineKt.constructDrawingRecords(
                updatedRecords,
                colorSegments,
                ExecutorProvider.of(this),
                drawingRecords -> swapRecords(action, drawingRecords)
        );
    }

    /**
     * Installs the list and runs the notification under recordsLock, so the delegate sees hasData
     * from the new list.
     */
    private void swapRecords(Runnable action, List<? extends DrawingRecord> records) {
        synchronized (recordsLock) {
            this.records = (List<DrawingRecord>) records;
            if (action != null) {
                action.run();
            }
        }
    }

    private void resetArchiveDay() {
        archiveDay = Integer.MAX_VALUE;
    }

    /**
     * hasData is false for a null or empty list.
     */
    private void notifyDelegate(boolean playing) {
        if (delegate != null) {
            boolean hasData = records != null && (records.size() > 0);
            delegate.onRecordsLoaded(playing, hasData);
        }
    }

    public void onTimelineShown() {

    }

    public void onTimelineHidden() {

    }

    public void stopArchiveUpdates() {
        cancelArchiveUpdates();
    }


    /**
     * Looks up the key scheduleArchiveUpdateNow uses, the current day start; returns 0 when that
     * day was never requested.
     */
    public Long getCurrentDayUpdateTime() {
        return getLastUpdateTime(getCurrentDayStart());
    }

    public int getSelectedDayIndex() {
        return dayIndex;
    }

    /**
     * Slides the shown day out to the left. On the animator's last frame it tells the delegate,
     * advances dayIndex and clears the records. It then puts the new day's start at the left edge
     * and reloads.
     */
    public void slideToNextDay() {
        animateBase(baseOffset, -visibleWidth, new Runnable() {

            @Override
            public void run() {
                delegate.onDayChanged(1);
                dayIndex++;
                getGateway().getLogger().debug(String.format("switched to NEXT, day index: %d", dayIndex));
                synchronized (recordsLock) {
                    records = null;
                }
                baseOffset = 0;
                refreshArchive();
            }
        });
    }

    /**
     * Mirror of slideToNextDay: the day slides right, and the previous day opens with its end
     * flush against the view's right edge.
     */
    public void slideToPrevDay() {
        animateBase(baseOffset, visibleWidth, new Runnable() {

            @Override
            public void run() {
                delegate.onDayChanged(-1);
                dayIndex--;
                getGateway().getLogger().debug(String.format("switched to PREV, day index: %d", dayIndex));
                synchronized (recordsLock) {
                    records = null;
                }
                baseOffset = viewWidth - visibleWidth;
                refreshArchive();
            }
        });
    }


    public double getScaleFactor() {
        return scaleFactor;
    }

    public long getCurrentDayStart() {
        return getDayStartMillis(dayIndex);
    }

    /**
     * Searches playingRecords rather than the shown records.
     */
    public int findPlayingIndex(long time) {
        return searchRecordIndex(time, false);
    }

    public void setArchiveRecordsUpdateInterval(long archiveRecordsUpdateInterval) {
        this.archiveUpdateInterval = archiveRecordsUpdateInterval;
    }

    public void setDelegate(TimelineControls delegate) {
        this.delegate = delegate;
    }

    /**
     * Uses postInvalidate, so it can be called from any thread.
     */
    public void setSelectedTime(long time) {
        selectedTime = time;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paint order: background, record bars, scale, range highlight, then the marker on top.
        drawBackground(canvas);

        float startX = baseOffset;
        float endX = baseOffset + visibleWidth;

        drawRecords(startX, endX, canvas);

        drawScale(canvas);

        // draw highlight
        drawRangeHighlight(canvas);

        startX = baseOffset;
        endX = baseOffset + visibleWidth;
        // draw timeline marker
        drawSelectedMarker(startX, endX, canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On the first layout viewWidth is still 0, so the factor is 0 and baseOffset resets to 0.
        // A resize from 1080 to 1920 moves an offset of -540 to -960, and visibleWidth is
        // recomputed from scaleFactor.
        float wFactor = (viewWidth != 0) ? (float) w / viewWidth : 0;
        viewWidth = w;
        viewHeight = h;
        // fix offset a-la resize image
        baseOffset *= wFactor;
        visibleWidth = (float) ((float) w * scaleFactor);
    }

    /**
     * Fills the whole view with the background paint.
     */
    private void drawBackground(Canvas canvas) {

        canvas.drawPaint(backgroundPaint);

    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only stores the flag; super is not called, so View's own enabled state is unchanged.
        this.enabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // a disabled timeline consumes all touches
        boolean handled = true;
        if (enabled) {
            handled = false;
            //save event type for further processing
            int action = event.getAction();
            getGateway().getLogger().debug(String.format("action: %d", event.getAction()));
            // ACTION_DOWN is not marked handled, so it also reaches the gesture detector.
            if (action == MotionEvent.ACTION_DOWN) {
                touchDownTime = System.currentTimeMillis();
                touchDownX = event.getX();
                touchDownY = event.getY();
                clicked = false;
            } else if (action == MotionEvent.ACTION_UP) {
                /*
				 * check that we are in good position to detect click
				 */
                if ((System.currentTimeMillis() - touchDownTime < 1000) &&
                        (distance(touchDownX, touchDownY, event.getX(), event.getY()) < 15)) {
                    // Under one second and under 15dp counts as a click. The event is then marked
                    // handled, so neither detector sees this ACTION_UP.
                    clicked = true;
                    lastClickPoint.set(event.getX(), event.getY());
                    handled = true;
                }
                // Runs on every ACTION_UP, click or not, so snapping and day switching happen
                // after each gesture.
                gestureHandler.onTouchUp();
            }
            // The scroll/fling detector is bypassed while a pinch is in progress, until onTouchUp
            // clears the zooming flag.
            if ((!handled) && !gestureHandler.isZooming()) {
                handled = gestureDetector.onTouchEvent(event);
            }
            if (!handled) {
                try {
                    handled = scaleDetector.onTouchEvent(event);
                } catch (Exception e) {
                    // Exceptions from the scale detector are logged and swallowed, leaving the
                    // event unhandled.
                    getGateway().getLogger().error(String.format("ScaleDetector: %s", e.getLocalizedMessage()));
                }
            }
        }
        return handled;
    }

    @Override
    public void setBackgroundColor(int color) {
        // applied to the background paint, not to the view background
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setDate(long timestamp) {
        // Only timestamps before the construction moment change the day, and the division
        // truncates toward zero. Built at 15:00, the previous midnight is 15 h earlier, giving 0.
        // Yesterday's midnight is 39 h earlier, giving -1.
        if (timestamp < todayCalendar.getTimeInMillis()) {
            int day = (int) (-(todayCalendar.getTimeInMillis() - timestamp) / DateUtils.DAY_IN_MILLIS);
            if (day != dayIndex) {
                dayIndex = day;
                getGateway().getLogger().debug(String.format("New day index: %d.", this.dayIndex));
                postInvalidate();
            }
        } else {
            getGateway().getLogger().debug("wrong timestamp passed");
        }
    }

    public void setDateBackgroundColor(int color) {
        dateBackgroundPaint.setColor(color);
        invalidate();
    }

    public void setDateTextColor(int color) {
        dateTextPaint.setColor(color);
        invalidate();
    }

    public void setHighlightColor(int color) {
        highlightPaint.setColor(color);
        invalidate();
    }

    /**
     * Also switches off ticks, the date label, the marker and date clicks; no redraw is requested.
     */
    public void setIsDrawingDate(boolean drawDate) {
        this.drawDate = drawDate;
    }

    public void setNeedToDrawUnAvailableRecords(boolean needToDraw) {
        this.drawUnavailable = needToDraw;
        invalidate();
    }

    public void setScaleColor(int color) {
        scalePaint.setColor(color);
        invalidate();
    }

    public void setScaleTextColor(int color) {
        scaleTextPaint.setColor(color);
        invalidate();
    }

    /**
     * Sets the index only: no reload and no redraw.
     */
    public void setSelectedDayIndex(int index) {
        this.dayIndex = index;
    }

    /**
     * Replaces the paint used for the selected-time marker.
     */
    public void setSliderColor(int color) {
        createSliderPaint(color);
        invalidate();
    }

    public int findRecordIndex(long time) {
        return searchRecordIndex(time, true);
    }

    public void scheduleArchiveUpdateNow() {
        long currentDayTime = getCurrentDayStart();
        scheduleArchiveUpdate(0, currentDayTime);
    }

    public void scheduleArchiveUpdateAt(long time) {
        scheduleArchiveUpdate(0, time);
    }

    public PlaybackRecord getPlayingRecord(int index) {
        return getRecordAt(index, false);
    }

    /** The record at index of the shown records, the list findRecordIndex searches. */
    public PlaybackRecord getRecord(int index) {
        return getRecordAt(index, true);
    }

    /**
     * Last in list order, or null when no records are shown.
     */
    public PlaybackRecord getLastRecord() {
        synchronized (recordsLock) {
            if (records == null || records.isEmpty()) {
                return null;
            }
            return records.get(records.size() - 1).getRecord();
        }
    }


    /**
     * Tick layout for one zoom tier. unitMinutes is ticks per hour, and majorEvery, mediumEvery
     * and phase pick tick lengths by index, with 0 matching every tick. labelEvery is ticks per
     * label and stepMinutes is minutes per label.
     */
    private static class TickSettings {
        public int unitMinutes = 1;
        public int majorEvery;
        public int mediumEvery;
        public int phase;
        public int labelEvery;
        public int stepMinutes;
    }

    /**
     * Turns detector callbacks into changes of baseOffset, visibleWidth and scaleFactor on the
     * enclosing view.
     */
    private class GestureHandler implements TimelineActionHandler {

        public boolean scrolling = false;
        public boolean zooming = false;

        @Override
        public void onTouchDown() {
            scrolling = true;
            zooming = false;
        }

        @Override
        public void onTouchUp() {
            // Dragging the day more than 150 dp past the left edge moves to the previous day.
            // Leaving more than 150 dp empty on the right moves to the next day, or, on today,
            // only resets the scale. Smaller overshoots animate back to the nearest edge. A click
            // is handled only when no day switch started; it selects the record under it and
            // tells the delegate when it hit the date label.
            boolean cleanup = false;
            scrolling = false;
            zooming = false;
            // With density 3 this is 450 pixels of overshoot.
            float threshold = 150 * density;
            if (baseOffset > threshold) {
                slideToPrevDay();
                cleanup = true;
            } else if (baseOffset + visibleWidth < viewWidth - threshold) {
                // On the current day, with no later day to show, the view only returns to scale 1
                // with the day filling it.
                if (dayIndex == 0) {
                    resetScale();
                } else {
                    slideToNextDay();
                    cleanup = true;
                }
            } else if (baseOffset > 0) {
                animateToStart();
            } else if (baseOffset + visibleWidth < viewWidth) {
                animateToEnd();
            }
            if (!cleanup && clicked) {
                getGateway().getLogger().debug("click detected");
                gestureHandler.selectRecordAt(lastClickPoint.x);
                // Tested against the label rectangle from the last draw.
                if (drawDate && dateRect.contains(lastClickPoint.x, lastClickPoint.y)) {
                    delegate.onDateClicked();
                }
            }
            getGateway().getLogger().debug("slide detected: " + cleanup);
            invalidate();
        }

        @Override
        public void scrollBy(float dx) {
            // On the current day, a drag that would pull the day's right edge left of the view's
            // right edge is ignored whole. With viewWidth 1080, baseOffset -1000 and width 2160,
            // dx -100 gives 1060 < 1080 and is blocked.
            boolean inLastDay = (dayIndex == 0) && (baseOffset + visibleWidth + dx < viewWidth);
            if (!inLastDay) {
                baseOffset += dx;
                getGateway().getLogger().debug(String.format("timeline swipe: dx=%f; current base: %f", dx, baseOffset));
                invalidate();
            }
        }

        @Override
        public void selectRecordAt(float x) {
            //check the selected record - set for playing and seek to it
            getGateway().getLogger().debug(null);
            long currentDayStart = getDayStartMillis(dayIndex);
            Long todayStart = DateFormats.startOfDay(currentDayStart);
            Long todayEnd = DateFormats.endOfDay(currentDayStart);
            // Inverse of timeToX. With offset 0, width 1080 and scaledDensity 3 the span is
            // 48..1032, so x 540 maps halfway between the day's start and end.
            double start = baseOffset + 16 * scaledDensity;
            double end = baseOffset + visibleWidth - 16 * scaledDensity;
            long timeToFind = (long) (todayStart + (todayEnd - todayStart) * ((x - start) / (end - start)));
            int index = findRecordIndex(timeToFind);
            PlaybackRecord toSelect = null;
            synchronized (recordsLock) {
                if (index != -1) {
                    DrawingRecord drawingRecord = records.get(index);
                    toSelect = drawingRecord.getRecord();
                    // Records whose playback is not allowed are selectable only when
                    // drawUnavailable is true.
                    if (!(toSelect.isPlaybackAllowed() || drawUnavailable)) {
                        toSelect = null;
                    } else {
                        if (toSelect != null) {
                            synchronized (playingLock) {
                                // As in selectTime, the played list becomes the shown list object.
                                playingRecords = records;
                            }
                        }
                    }
                }
            }
            if (delegate != null) {
                if (toSelect != null) {
                    boolean inside = ArchiveRecordUtils.contains(toSelect, timeToFind);
                    long startTime = (!inside) ? toSelect.getStartDate().getTime() : timeToFind;
                    delegate.onRecordSelected(toSelect, index, startTime, true);
                }
            }
        }

        @Override
        public void zoomBy(float x, float delta, boolean byGesture) {
            // Acts only when the scale can still move in delta's direction, so no scale callback
            // fires at the limits.
            if (((delta > 0 && scaleFactor < 240) || (delta < 0 && scaleFactor > 1))) {
                double scaleMultiplier = applyScaleDelta(delta, byGesture);
                applyZoom(x, scaleMultiplier);
            }
        }

        @Override
        public void onZoomStart() {
            // Set when a pinch starts; onTouchEvent then stops passing events to the scroll/fling
            // detector.
            zooming = true;
            scrolling = false;
        }

        @Override
        public boolean isZooming() {
            return zooming;
        }
    }
}
