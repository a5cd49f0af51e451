/*
 * Shows a month grid from which the user picks a day of recorded archive for one camera, returning
 * the chosen day's timestamp as the activity result or cancelling. The starting day and month come
 * from the launching intent, and prev/next buttons or horizontal swipes move displayedMonth one
 * month at a time, never past the current month. Each month change goes through loadMonth, which
 * uses the per-camera ArchiveDayCache or else a network request. Results, loading and errors all
 * reach the UI as messages on MessageHandler, which sets archiveCalendar and redraws the grid
 * through renderMonth, so days with records become clickable.
 */
package com.zentarix.client.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.zentarix.client.DrawableIds;
import com.zentarix.client.LayoutIds;
import com.zentarix.client.PluralsIds;
import com.zentarix.client.ResourceIds;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.di.ZentarixNetworkSdkKt;
import com.zentarix.client.model.NetworkErrorMessage;
import com.zentarix.client.ui.player.PlayerController;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v5.ArchiveCalendar;
import com.zentarix.sdk.network.data.v5.ArchiveCalendarMonth;
import com.zentarix.sdk.network.data.v5.GetArchiveCalendarRequest;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import locator.ServiceLocator;
import archive.ArchiveDayCache;
import player.analytics.PlayerAnalytics;
import dates.DateFormats;
import sync.cache.SyncCache;
import logging.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.TimeZone;

/**
 * Calendar activity
 */
public class CalendarController extends GestureActivity {

    private final Logger logger = ServiceLocator.get(Logger.class);

    private Button prevButton;
    private Button nextButton;
    private LinearLayout statusLayout;
    private TextView statusText;
    private View overlay;
    private TextView monthTitle;
    private TextView yearTitle;
    private LinearLayout gridLayout;
    private ProgressBar progressBar;
    private TextView retryView;
    private Button closeButton;
    /**
     * The day the intent asked for or the user last picked, stored as separate fields so the grid
     * can highlight it in any month shown; selectedMonth uses zero-based Calendar.MONTH values.
     */
    private int selectedDay;
    private int selectedMonth;
    private int selectedYear;
    private String[] monthNames;
    /**
     * Always the first day of the shown month, and mutated in place by month navigation, so anyone
     * needing a fixed month must clone it first.
     */
    private Calendar displayedMonth;
    private Handler handler;
    /**
     * Archive data for the shown month; null while loading, after an error or after onStop, and
     * then no day is enabled except the selected one.
     */
    private ArchiveCalendar archiveCalendar;
    /**
     * Created lazily by getArchiveCache and dropped by releaseArchiveCache, so it may be null
     * while a network response is still in flight.
     */
    private ArchiveDayCache archiveCache;

    /**
     * True until switchLayout has run once, because on the first pass there is no previous layout
     * state to carry over.
     */
    boolean firstLayoutPass = true;

    /**
     * Rebinds views for the new orientation and redraws the grid, so the activity keeps its month
     * and selection without being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupViews();
        renderMonth();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug(null);
        handler = new MessageHandler(this);

        // The activity needs both a resolvable camera and a non-zero "timestamp" extra; failing
        // either cancels it.
        Intent intent = getIntent();
        boolean initDataPresent = false;
        try {
            // Only used as a check: a NoSuchElementException means no camera or server is
            // available for this context.
            createBaseCameraContext().getCameraAndServer(getCameraRepository());
            initDataPresent = true;
        } catch (NoSuchElementException ignored) {
        }
        long timestamp = intent.getLongExtra("timestamp", 0);
        if (timestamp == 0) {
            initDataPresent = false;
        } else {
            // The day is read from the exact timestamp before the calendar is moved to the start
            // of its month, whose month and year then become the selection.
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(timestamp);
            selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.setTimeInMillis(DateFormats.startOfMonth(timestamp));
            displayedMonth = calendar;
            selectedMonth = displayedMonth.get(Calendar.MONTH);
            selectedYear = displayedMonth.get(Calendar.YEAR);

        }

        if (!initDataPresent) {
            logger.error("Not enough setup information supplied.");
            cancelAndFinish();
            return;
        }

        monthNames = getResources().getStringArray(LayoutIds.monthNames);

        setContentView(StringIds.calendarActivity);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setupViews();

        // A what 0 message with no object leaves archiveCalendar unchanged and only hides the
        // status overlay.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        logger.debug(null);
        releaseArchiveCache();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        logger.debug(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.debug(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.debug(null);
        // Loading starts here rather than in onCreate, so the month is fetched again each time the
        // activity comes back to the foreground after onStop.
        loadMonth(displayedMonth);
    }

    @Override
    protected void onStop() {
        logger.debug(null);
        // Clearing the data and redrawing leaves no stale days enabled while stopped; onStart
        // reloads them.
        releaseArchiveCache();
        archiveCalendar = null;
        renderMonth();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        cancelAndFinish();
    }

    @Override
    public void onSwipeLeft() {
        // The first flag passed to logCalendarMonthChanged is true for a move to the next month;
        // the second is true for swipes and false for button taps.
        goToNextMonth();
        PlayerAnalytics playerAnalytics = getCameraStateValue();
        if (playerAnalytics != null) {
            playerAnalytics.logCalendarMonthChanged(true, true);
        }
    }

    @Override
    public void onSwipeRight() {
        goToPreviousMonth();
        PlayerAnalytics playerAnalytics = getCameraStateValue();
        if (playerAnalytics != null) {
            playerAnalytics.logCalendarMonthChanged(false, true);
        }
    }

    @Override
    public void onSwipeUp() {
        // Nothing
    }

    @Override
    public void onSwipeDown() {
        // Nothing
    }

    /**
     * Cancel and finish.
     */
    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        releaseArchiveCache();
        finish();
    }

    /**
     * Animate overlay.
     */
    private void animateOverlay(boolean show) {
        // Fades over 200 ms to the alpha chosen by overlayAlpha, dimming the view while a status
        // is shown.
        overlay.animate().alpha(overlayAlpha(show)).setDuration(200L);
    }

    /**
     * Get archive cache.
     */
    private ArchiveDayCache getArchiveCache() {
        if (archiveCache == null) {
            // Keyed on the current camera id, so the cache only holds that camera's months.
            archiveCache = new ArchiveDayCache(this, createBaseCameraContext().getCameraId());
        }
        return archiveCache;
    }

    /**
     * Load archive data for the given month.
     */
    private void loadMonth(final Calendar displayedMonth) {
        // A cache hit with at least one entry skips the network entirely and still reaches the UI
        // through the handler.
        SyncCache.CacheResult<ArchiveCalendar> cacheResult =
                getArchiveCache().getEntriesForDate(displayedMonth.getTimeInMillis());
        if (cacheResult.hasResults() && !cacheResult.getValues().isEmpty()) {
            onCalendarLoaded(cacheResult.getValues().get(0));
            logger.debug("ArchiveDayCache - records gained from cache");
            return;
        }
        // Year, month, time zone and a clone are captured now because displayedMonth may change
        // before the response arrives. Calendar.MONTH is zero-based, so the request adds one, e.g.
        // March is MONTH 2 and is sent as 3.
        final int originalMonthValue = displayedMonth.get(Calendar.MONTH);
        final int originalYearValue = displayedMonth.get(Calendar.YEAR);
        final String timeZoneId = TimeZone.getDefault().getID();
        final Calendar requestedMonth = (Calendar) displayedMonth.clone();
        ZentarixNetworkSdkKt.createZentarixNetworkSdk(this).getApi5Service().getArchiveCalendar(createBaseCameraContext().getCameraId(), new GetArchiveCalendarRequest(originalYearValue, originalMonthValue + 1, timeZoneId)).enqueue(
                (call, status, months, error) -> onCalendarResponse(originalYearValue, originalMonthValue, timeZoneId, requestedMonth, call, status,
                        months, error));
    }

    /**
     * Returns the label for a given weekday.
     */
    private String weekdayLabel(int day) {
        String dayLabel;
        // Index 0 is Monday and 6 is Sunday, matching the Monday-first columns in renderMonth;
        // other values fall back to the number itself.
        switch (day) {
            case 0:
                dayLabel = getString(ResourceIds.weekdayMonday);
                break;
            case 1:
                dayLabel = getString(ResourceIds.weekdayTuesday);
                break;
            case 2:
                dayLabel = getString(ResourceIds.weekdayWednesday);
                break;
            case 3:
                dayLabel = getString(ResourceIds.weekdayThursday);
                break;
            case 4:
                dayLabel = getString(ResourceIds.weekdayFriday);
                break;
            case 5:
                dayLabel = getString(ResourceIds.weekdaySaturday);
                break;
            case 6:
                dayLabel = getString(ResourceIds.weekdaySunday);
                break;
            default:
                dayLabel = String.valueOf(day);
                break;
        }
        return dayLabel;
    }

    /**
     * On calendar response.
     */
    private void onCalendarResponse(
            int originalYearValue,
            int originalMonthValue,
            String timeZoneId,
            Calendar displayedMonth,
            NetworkCall call,
            CallStatusListener.CallStatus status,
            ArchiveCalendarMonth calendarMonth,
            NetworkError error
    ) {
        switch (status) {
            case PREPARED:
                // Only posts what 1, so showLoading runs on the main looper.
                handler.sendEmptyMessage(1);
                break;
            case SUCCEEDED:
                ArchiveCalendar archivePeriod =
                        new ArchiveCalendar(calendarMonth, originalYearValue, originalMonthValue, timeZoneId);
                // Checks the field directly rather than calling getArchiveCache, so a response
                // arriving after the cache was released does not create a new one.
                if (archiveCache != null) {
                    List<ArchiveCalendar> calendarList = new ArrayList<ArchiveCalendar>(1);
                    calendarList.add(archivePeriod);
                    // Stored under the requested month's timestamp, not the one shown now.
                    archiveCache.updateEntries(calendarList, displayedMonth.getTimeInMillis());
                }
                logger.debug("ArchiveDayCache - updated");
                // A response for a month the user has already left is cached but not shown, so it
                // cannot overwrite the current month's grid.
                if (this.displayedMonth.get(Calendar.YEAR) == originalYearValue
                        && this.displayedMonth.get(Calendar.MONTH) == originalMonthValue) {
                    onCalendarLoaded(archivePeriod);
                }
                break;
            case FAILED:
                // what 2 carries the error text; showError substitutes a generic load-error string
                // if it is null.
                Message message = Message.obtain(handler, 2, NetworkErrorMessage.getMessageForCalendar(error, this));
                handler.sendMessage(message);
                break;
        }
    }

    /**
     * On previous click.
     */
    private void onPreviousClick(@SuppressWarnings("UnusedParameters") View v) {
        goToPreviousMonth();
        PlayerAnalytics playerAnalytics = getCameraStateValue();
        if (playerAnalytics != null) {
            playerAnalytics.logCalendarMonthChanged(false, false);
        }
    }

    /**
     * On next click.
     */
    private void onNextClick(@SuppressWarnings("UnusedParameters") View v) {
        goToNextMonth();
        PlayerAnalytics playerAnalytics = getCameraStateValue();
        if (playerAnalytics != null) {
            playerAnalytics.logCalendarMonthChanged(true, false);
        }
    }

    /**
     * Go to next month.
     */
    private void goToNextMonth() {
        logger.debug("Next month requested.");
        Calendar now = new GregorianCalendar();
        // Advances only if the current date is in a later month than the one shown, e.g. shown
        // March and now May moves to April, while shown May and now May is refused.
        if (now.get(Calendar.YEAR) > displayedMonth.get(Calendar.YEAR) ||
                (now.get(Calendar.YEAR) == displayedMonth.get(Calendar.YEAR) &&
                        now.get(Calendar.MONTH) > displayedMonth.get(Calendar.MONTH))) {
            displayedMonth.add(Calendar.MONTH, 1);
            updateNextButton();
            loadMonth(displayedMonth);
        } else {
            logger.warning("Viewing the future is not allowed.");
        }
    }

    /**
     * Update next button.
     */
    private void updateNextButton() {
        Calendar now = new GregorianCalendar();
        // Disabled when the shown month is the current month or later, compared by year and then
        // month.
        boolean disabled = displayedMonth.get(Calendar.YEAR) >= now.get(Calendar.YEAR) &&
                displayedMonth.get(Calendar.MONTH) >= now.get(Calendar.MONTH);
        nextButton.setEnabled(!disabled);
    }

    /**
     * On retry click.
     */
    private void onRetryClick(@SuppressWarnings("UnusedParameters") View v) {
        loadMonth(displayedMonth);
    }

    /**
     * On close click.
     */
    private void onCloseClick(@SuppressWarnings("UnusedParameters") View v) {
        cancelAndFinish();
    }

    /**
     * On day click.
     */
    private void onDayClick(int day, @SuppressWarnings("UnusedParameters") View v) {
        selectDay(day);
    }

    /**
     * Show error with message.
     */
    private void showError(String message) {
        // Clearing the data before redrawing leaves every day except the selected one disabled
        // while the error is visible.
        archiveCalendar = null;
        animateOverlay(true);
        statusLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
        statusText.setText(message == null ? getString(ResourceIds.calendarLoadError) : message);
        renderMonth();
    }

    /**
     * Hide loading status.
     */
    private void hideStatus() {
        animateOverlay(false);
        statusLayout.setVisibility(View.GONE);
        renderMonth();
    }

    /**
     * Show loading.
     */
    private void showLoading() {
        // Like showError but with the spinner visible and the retry view hidden.
        archiveCalendar = null;
        animateOverlay(true);
        statusLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        statusText.setText(getString(ResourceIds.calendarLoading));
        renderMonth();
    }

    /**
     * Overlay alpha
     */
    private float overlayAlpha(boolean show) {
        float alpha;
        // True dims the view to 0.2 alpha while a status is shown, and false restores full
        // opacity.
        if (show) {
            alpha = 0.2f;
        } else {
            alpha = 1f;
        }
        return alpha;
    }

    /**
     * Select day with index.
     */
    private void selectDay(int index) {
        selectedDay = index;
        selectedYear = displayedMonth.get(Calendar.YEAR);
        selectedMonth = displayedMonth.get(Calendar.MONTH);

        logger.debug(String.format(Locale.US, "Day selected: %d", selectedDay));
        // displayedMonth is the first of the month, so setting DATE yields the picked day in the
        // same month.
        Calendar date = (Calendar) displayedMonth.clone();
        date.set(Calendar.DATE, selectedDay);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("timestamp", date.getTimeInMillis());
        setResult(RESULT_OK, resultIntent);

        // The cache is released before finish, as in cancelAndFinish.
        releaseArchiveCache();
        finish();
    }

    /**
     * Switch layout.
     */
    private void switchLayout() {
        // Portrait is the short layout and landscape the wide one; both view sets exist in the
        // same content view.
        boolean isShort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Binds the other orientation's views first, records their visibility and hides them; the
        // fields then point at the views that were on screen before the rotation.
        View[] viewsToUndo = bindViews(!isShort);
        int[] savedVisibility = new int[viewsToUndo.length];
        // Read while statusText still points at the previous layout's text view, so the loading or
        // error text survives the switch.
        CharSequence status = statusText.getText();
        for (int index = 0; index < viewsToUndo.length; ++index) {
            View view = viewsToUndo[index];
            if (view != null) {
                savedVisibility[index] = view.getVisibility();
                viewsToUndo[index].setVisibility(View.GONE);
            } else {
                // A missing view, such as yearTitle in portrait, counts as visible so its slot
                // does not hide the matching view in the other layout.
                savedVisibility[index] = View.VISIBLE;
            }
        }
        // Rebinding with the current orientation leaves every field pointing at the views now on
        // screen; bindViews returns both arrays in the same order, so indexes match.
        View[] currentViews = bindViews(isShort);
        if (firstLayoutPass) {
            firstLayoutPass = false;
        } else {
            // Copies each saved visibility onto the matching view, so a spinner, error or overlay
            // state carries across the rotation.
            for (int index = 0; index < currentViews.length; ++index) {
                View view = currentViews[index];
                if (view != null) {
                    view.setVisibility(savedVisibility[index]);
                }
            }
            statusText.setText(status);
        }
        if (isShort) {
            PlayerController.showSystemUi(this);
        } else {
            PlayerController.hideSystemUi(this);
        }
    }

    /**
     * Go to previous month.
     */
    private void goToPreviousMonth() {
        logger.debug("Previous month requested.");
        displayedMonth.add(Calendar.MONTH, -1);
        updateNextButton();
        loadMonth(displayedMonth);
    }

    /**
     * Release archive cache.
     */
    private void releaseArchiveCache() {
        // flushAndClear runs before the reference is dropped; the next getArchiveCache call builds
        // a new cache.
        if (archiveCache != null) {
            archiveCache.flushAndClear();
            archiveCache = null;
        }
    }

    /**
     * Bind views.
     */
    private View[] bindViews(boolean short_) {
        monthTitle = findViewById(short_ ? ViewIds2.portraitMonthTitle : ViewIds2.landscapeMonthTitle);
        prevButton = findViewById(short_ ? ViewIds2.portraitPrevButton : ViewIds2.landscapePrevButton);
        nextButton = findViewById(short_ ? ViewIds2.portraitNextButton : ViewIds2.landscapeNextButton);
        statusLayout = findViewById(short_ ? ViewIds2.portraitStatusLayout : ViewIds2.landscapeStatusLayout);
        statusText = findViewById(short_ ? ViewIds2.portraitStatusText : ViewIds2.landscapeStatusText);
        overlay = findViewById(short_ ? ViewIds2.portraitOverlay : ViewIds2.landscapeOverlay);
        // Only the landscape layout has a separate year title; portrait puts the year into
        // monthTitle.
        yearTitle = short_ ? null : findViewById(ViewIds2.landscapeYearTitle);
        gridLayout = findViewById(short_ ? ViewIds2.portraitGridLayout : ViewIds2.landscapeGridLayout);
        progressBar = findViewById(short_ ? ViewIds2.portraitProgressBar : ViewIds2.landscapeProgressBar);
        retryView = findViewById(short_ ? ViewIds2.portraitRetryView : ViewIds2.landscapeRetryView);
        closeButton = findViewById(short_ ? ViewIds2.portraitCloseButton : ViewIds2.landscapeCloseButton);
        return new View[]{
                monthTitle,
                prevButton,
                nextButton,
                statusLayout,
                statusText,
                overlay,
                yearTitle,
                gridLayout,
                progressBar,
                retryView,
                closeButton
        };
    }

    /**
     * Layout view.
     */
    private void setupViews() {
        // Landscape is forced before switchLayout reads the orientation.
        AppUtils.ScreenOrientation.forceLandscape(this);
        switchLayout();

        // Listeners are attached again on every call because switchLayout may have bound a
        // different set of buttons.
        prevButton.setOnClickListener(this::onPreviousClick);
        nextButton.setOnClickListener(this::onNextClick);
        retryView.setOnClickListener(this::onRetryClick);
        closeButton.setOnClickListener(this::onCloseClick);

        renderMonth();
        updateNextButton();
    }

    /**
     * Render month layout
     */
    private void renderMonth() {
        int month = displayedMonth.get(Calendar.MONTH);
        int year = displayedMonth.get(Calendar.YEAR);
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            if (yearTitle != null) {
                yearTitle.setText(String.valueOf(year));
            }
            monthTitle.setText(monthNames[month]);
        } else {
            // Portrait shows month and year together, e.g. "March  2024".
            monthTitle.setText(String.format(Locale.US, "%s  %d", monthNames[month], year));
        }
        Calendar now = new GregorianCalendar();
        // The next button is enabled only before the current month of the current year.
        nextButton.setEnabled(year != now.get(Calendar.YEAR) || month < now.get(Calendar.MONTH));
        GregorianCalendar startCalendar = (GregorianCalendar) displayedMonth.clone();
        // Column of the first day of the month, weeks start on Monday
        int firstWeekday = (startCalendar.get(Calendar.DAY_OF_WEEK) + 7 - Calendar.MONDAY) % 7;
        int numDays = displayedMonth.getActualMaximum(Calendar.DATE);
        gridLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(gridLayout.getContext());
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Cells are square and sized from the shorter screen side, e.g. a 1080 px side gives 154
        // px, capped at the calendarCellMaxSize dimension.
        int i = Math.min(size.x, size.y);
        int columnSize = Math.min(Math.round(i / 7.0f),
                getResources().getDimensionPixelSize(DrawableIds.calendarCellMaxSize));
        boolean blockAll = false;
        // Row -1 holds the weekday headers and rows 0 to 5 the six weeks, 42 day cells, enough for
        // any month and start column.
        for (int day = -1; day < 6; ++day) {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            new HashSet<String>();
            for (int weekday = 0; weekday < 7; ++weekday) {
                // create cell
                if (day == -1) {
                    // Weekday header
                    ViewGroup dayHeader = (ViewGroup) inflater.inflate(StringIds.calendarWeekdayCell, layout, false);
                    dayHeader.setLayoutParams(new LinearLayout.LayoutParams(columnSize, columnSize));
                    TextView label = dayHeader.findViewById(ViewIds2.weekdayLabel);
                    label.setText(weekdayLabel(weekday));
                    layout.addView(dayHeader);
                } else {
                    // Day cell
                    ViewGroup dayCell = (ViewGroup) inflater.inflate(StringIds.calendarDayCell,
                            layout, false);
                    Button dayText = dayCell.findViewById(ViewIds2.dayButton);
                    dayText.setLayoutParams(new LinearLayout.LayoutParams(columnSize, columnSize));
                    View dayDot = dayCell.findViewById(ViewIds2.dayDot);
                    // With firstWeekday 2, row 0 column 0 gives shift -2 and day -1, which is
                    // blank, while column 2 gives day 1; row 4 column 6 gives day 33, blank in a
                    // 31-day month.
                    int  shift = day * 7 + weekday - firstWeekday;
                    int currentDay = shift + 1;
                    if (currentDay < 1 || currentDay > numDays) {
                        // Cell in the previous or subsequent month
                        dayText.setVisibility(View.INVISIBLE);
                        // Just draw nothing instead of the date
                        if (day > 0 && !blockAll && weekday == 0) {
                            blockAll = true;
                        }
                        if (blockAll) {
                            dayDot.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // Cell of the current month
                        dayText.setVisibility(View.VISIBLE);
                        dayText.setText(String.format(Locale.US, "%d", currentDay));
                        final int thisDay = currentDay;
                        dayText.setOnClickListener(v -> onDayClick(thisDay, v));
                        Calendar currentDate = (Calendar) displayedMonth.clone();
                        // Adding shift days to the first of the month gives the cell's own date,
                        // used both for the archive lookup and for the selection check.
                        currentDate.add(Calendar.DAY_OF_MONTH, shift);
                        long timestamp = currentDate.getTimeInMillis();
                        boolean hasRecords = isDayArchived(timestamp);
                        boolean selected = currentDate.get(Calendar.YEAR) == selectedYear &&
                                currentDate.get(Calendar.MONTH) == selectedMonth &&
                                currentDate.get(Calendar.DATE) == selectedDay;
                        // Enable clicking if either records are present
                        // for the day or if current day matches the last
                        // selected day
                        dayText.setEnabled(hasRecords || selected);
                        dayText.setActivated(selected);
                        TextViewCompat.setTextAppearance(dayText, selected || hasRecords ? PluralsIds.calendarDayEnabled : PluralsIds.calendarDayDisabled);
                        dayDot.setVisibility(View.VISIBLE);
                    }
                    layout.addView(dayCell);
                }
            }
            gridLayout.addView(layout);
        }
    }

    /**
     * Callback for the Calendar response.
     */
    private void onCalendarLoaded(ArchiveCalendar resp) {
        // The month goes with the message, so a loading message queued before it cannot clear it.
        handler.sendMessage(Message.obtain(handler, 0, resp));
    }

    /**
     * Returns true if there are records to show on a given day.
     */
    private boolean isDayArchived(long date) {
        return (archiveCalendar != null) && archiveCalendar.hasRecordForDay(date);
    }

    /**
     * Message handler.
     */
    private static class MessageHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding a finished activity; messages that
         * arrive after it has been collected are dropped.
         */
        private WeakReference<CalendarController> controllerRef;

        MessageHandler(CalendarController outer) {
            // Bound to the main looper, so network callbacks posting here always update views on
            // the UI thread.
            super(outer.getMainLooper());
            controllerRef = new WeakReference<CalendarController>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            CalendarController controller = controllerRef.get();
            if (controller == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    // update UI with calendar data
                    if (msg.obj != null) {
                        controller.archiveCalendar = (ArchiveCalendar) msg.obj;
                    }
                    controller.hideStatus();
                    break;

                case 2:
                    // Show error for this response
                    controller.showError((String) msg.obj);
                    break;

                // what 1 clears the data and shows the spinner until a what 0 or what 2 message
                // follows.
                case 1:
                    controller.showLoading();
                    break;
            }
        }
    }
}
