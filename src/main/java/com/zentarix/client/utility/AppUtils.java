/*
 * Static helpers used across the client: time and date text (relative "ago" labels,
 * today/yesterday, day and month in locale order), camera status and mute text, file naming, size
 * and free space, media scanning, logcat dumps, opening the tariff page, and screen orientation
 * locks. Most methods stand alone and read strings and settings from the Context they are given.
 * formatTimestamp is the main path for time text: it uses formatTimeShort and formatDateOrToday,
 * and getMuteText and getCameraStatusText both call it. The tariff flow runs from
 * openTariffOrPrompt either straight to openTariffPage, or through showTariffPrompt, whose
 * positive button reaches openTariffPage through onTariffPromptConfirmed. The nested
 * ScreenOrientation keeps one static OrientationState that all of its methods share.
 */
package com.zentarix.client.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zentarix.client.DimenIds;
import com.zentarix.client.LayoutIds;
import com.zentarix.client.ResourceIds;
import com.zentarix.client.StyleIds;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.client.utility.kt.AppUtilsKt;
import com.zentarix.sdk.network.data.v4.camera.AutoValue;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings;
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettingsUtil;
import app.analytics.AnalyticsTracker;
import app.weblinks.WebLinkBuilder;
import recording.RecordingConfig;
import locator.ServiceLocator;
import dialog.AlertDialogBuilder;
import dates.DateFormats;
import logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AppUtils
{
    /**
     * The logger is resolved from ServiceLocator once, when the class is initialised, so a Logger
     * must be registered before AppUtils is first touched.
     */
    private static final Logger log = ServiceLocator.get(Logger.class);
    public static boolean enabled = true;
    /**
     * Used only by buildFileName to stamp file names. The fixed US locale keeps the digits and
     * separators the same on every device.
     */
    private static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);

    static Logger getLogger()
    {
        return log;
    }

    /**
     * Runs as the completion callback of scanMediaFile. It logs the scanned path and URI, then
     * broadcasts the URI as a media scan request. A failed broadcast is only logged, so the caller
     * never sees an error.
     */
    private static void notifyMediaScanned( Context context, final String path, final Uri uri )
    {
        log.info("Scanned " + path + ":");
        log.info("-> uri=" + uri);

        try
        {
            final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            context.sendBroadcast(intent);
        }
        catch( Exception ex )
        {
            log.warn("Unable to send ACTION_MEDIA_SCANNER_SCAN_FILE intent");
        }
    }

    /**
     * Logs an analytics event chosen from the source, then opens the "my-tariff" web link in a
     * viewer activity. Two sources share the Archive event. Any source with no case below leaves
     * event null, so no event is logged, but the page still opens.
     */
    public static void openTariffPage(Context context, WebLinkBuilder.AnalyticsEvent source, String serverId, int cameraId, String appVersion, AnalyticsTracker analytics) {
        RecordingConfig event = null;
        switch (source) {
            case VideoRecordingProposalEvents: {
                event = RecordingConfig.Events.INSTANCE;
                break;
            }
            case VideoRecordingProposalArchive:
            case CameraAddCloudRecording: {
                event = RecordingConfig.Archive.INSTANCE;
                break;
            }
            case CameraCloudRecordingManage: {
                event = RecordingConfig.Manage.INSTANCE;
                break;
            }
        }

        if (event != null) {
            analytics.logEvent(event);
        }

        // The link carries a single camera: a map from serverId to a one-item list holding
        // cameraId as text. For example, server "s1" and camera 42 give {s1=[42]}.
        Map<String, List<String>> cameras = Maps.mapOf(serverId, Lists.listOf(String.valueOf(cameraId)));
        String link = new WebLinkBuilder(context, "my-tariff")
                .withAction("configure", source)
                .withCameras(cameras)
                .build().toString();

        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * Copies until read returns -1 (end of stream) and returns the total number of bytes written.
     * Neither stream is closed here; the caller owns both.
     */
    public static long copyStream(InputStream in, OutputStream out, int bufferSize) throws IOException
    {
        byte[] buffer = new byte[bufferSize];
        long totalBytes = 0;

        int bytesRead = -1;
        while( (bytesRead = in.read(buffer)) > -1 )
        {
            out.write(buffer, 0, bytesRead);
            totalBytes += bytesRead;
        }

        return totalBytes;
    }

    private static long copyStreamDefault(InputStream in, OutputStream out) throws IOException
    {
        // 16 KiB buffer (16 * 1024 = 16384 bytes).
        return copyStream(in, out, 16 * 1024);
    }

    /**
     * skipPrompt chooses between opening the page at once and asking the user first through a
     * non-cancelable dialog.
     */
    public static void openTariffOrPrompt( Context context, String serverId, int cameraId, WebLinkBuilder.AnalyticsEvent event, boolean skipPrompt, String appVersion, AnalyticsTracker analytics )
    {
        if( skipPrompt )
        {
            openTariffPage(context, event, serverId, cameraId, appVersion, analytics);
        }
        else
        {
            showTariffPrompt(context, event, serverId, cameraId, appVersion, analytics);
        }
    }

    public static void scanMediaFile( final Context context, File file )
    {
        String path = file.getAbsolutePath();
        // The scan runs asynchronously. notifyMediaScanned is called later with the path and
        // content URI the scanner reports, not on the calling thread's timeline.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, (onScanCompletedPath, uri) -> notifyMediaScanned(context, onScanCompletedPath, uri));
    }


    public static Bitmap rotateBitmap( Bitmap bitmap, float degrees )
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        // Builds a new bitmap from the whole source, rotated about the origin, with filtering
        // enabled. For 90 or 270 degrees the result's width and height are swapped relative to the
        // source.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Finds whether the locale's medium date format puts the day or the month first. Each format
     * call fills its FieldPosition with where that field begins. The text written into the buffers
     * is thrown away; only the two begin indexes are used.
     */
    private static String formatDayMonth(final Context context, final Date date) {
        Locale locale = context.getResources().getConfiguration().locale;
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);

        FieldPosition firstPosition = new FieldPosition(DateFormat.DATE_FIELD);
        FieldPosition secondPosition = new FieldPosition(DateFormat.MONTH_FIELD);
        StringBuffer buffer = new StringBuffer();
        dateFormat.format(date, buffer, firstPosition);
        buffer = new StringBuffer();
        dateFormat.format(date, buffer, secondPosition);

        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", locale);
        String month = monthFormat.format(date);
        // Forces the short month name into first-letter-upper, rest-lower case, because some
        // locales give it all lower case.
        String monthCapitalized = month.substring(0, 1).toUpperCase(locale) + month.substring(1).toLowerCase(locale);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));

        String result;
        // The day's begin index being smaller means the locale writes the day before the month, so
        // the day goes first, as in "7 Mar"; otherwise the month goes first, as in "Mar 7".
        if (firstPosition.getBeginIndex() < secondPosition.getBeginIndex()) {
            result = day + " " + monthCapitalized;
        } else {
            result = monthCapitalized + " " + day;
        }

        return result;
    }

    public static void showTariffPrompt( final Context context, final WebLinkBuilder.AnalyticsEvent event, final String serverId, final int cameraId, final String appVersion, final AnalyticsTracker analytics )
    {
        // The negative button has a null listener, so it only closes the dialog. Only the positive
        // button leads on to the tariff page. setCancelable(false) means back or an outside tap
        // cannot close it.
        new AlertDialogBuilder(context)
                .setMessage(LocalizedStrings.getString(ResourceIds.tariffPromptMessage, context))
                .setCancelable(false)
                .setNegativeButton(ResourceIds.tariffPromptCancel, null)
                .setPositiveButton(ResourceIds.tariffPromptConfigure, (dlg, which) -> onTariffPromptConfirmed(context, event, serverId, cameraId, appVersion, analytics, dlg, which))
                .show();
    }

    public static boolean isCameraMissing( String cameraId, CamerasProvider camerasProvider )
    {
        return !camerasProvider.containsCamera(cameraId);
    }

    /**
     * The dialog and the button id are accepted only to match the click listener's shape; the page
     * opens the same way openTariffOrPrompt does when skipping the prompt.
     */
    private static void onTariffPromptConfirmed( Context context, WebLinkBuilder.AnalyticsEvent event, String serverId, int cameraId, String appVersion, AnalyticsTracker analytics, DialogInterface dlg, int which )
    {
        openTariffPage(context, event, serverId, cameraId, appVersion, analytics);
    }

    public static void removeLayoutListener( ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener )
    {
        observer.removeOnGlobalLayoutListener(listener);
    }

    /**
     * Returns the localized "today" string when the date falls on the current day, and otherwise
     * the day and month alone, with no year or time.
     */
    public static String formatDateOrToday( Context context, Date date )
    {
        if( DateUtils.isToday(date.getTime()) )
        {
            return context.getString(ResourceIds.today);
        }

        return formatDayMonth(context, date);
    }

    /**
     * Picks the pattern from the device's 24-hour setting. With 24-hour on and clampSeconds false
     * the pattern is "HH:mm:ss"; with 12-hour and clampSeconds true it is "h:mm a". The pattern is
     * formatted in the default locale.
     */
    private static String formatTimeOfDay( Context context, Date date, boolean clampSeconds )
    {
        String secondsPart = clampSeconds ? "" : ":ss";
        String pattern = android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" + secondsPart : "h:mm" + secondsPart + " a";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatTime( Context context, Date date )
    {
        // Passes false, the same as formatTimeWithSeconds, so this also shows seconds.
        return formatTimeOfDay(context, date, false);
    }

    public static String formatTimeWithSeconds( Context context, Date date )
    {
        return formatTimeOfDay(context, date, false);
    }

    public static String formatTimeShort( Context context, Date date )
    {
        // Hours and minutes only; this is the form formatTimestamp uses for its time part.
        return formatTimeOfDay(context, date, true);
    }

    /**
     * Returns null, not an empty string, when alerts are not temporarily muted. getMuteUntil is in
     * seconds and is multiplied by 1000 to give the millisecond time used by Date.
     */
    public static String getMuteText(NotificationSettings ns, Context context) {
        String muteText = null;
        if (NotificationSettingsUtil.isAlertsTemporaryMuted(ns)) {
            Date dateOnly = new Date(ns.getMuteUntil() * 1000);

            // useAgo false skips the relative "ago" wording, and shortFormat true gives "time and
            // day" for dates earlier than yesterday.
            String time = formatTimestamp(context, dateOnly.getTime(), false, true);
            muteText = context.getString(ResourceIds.alertsMutedUntil, time);
        }
        return muteText;
    }

    public static String getCameraStatusText( Camera camera, CamerasProvider cameras, Context context, boolean capitalize )
    {
        // Fake cameras and a null camera get no status at all, so callers can show the result as
        // it is.
        if( (camera == null) || (cameras.getCameraMap().isFakeCamera(camera)) )
        {
            return "";
        }

        StringBuilder statusText = new StringBuilder();

        // temporary offline or imitated offline takes precedence over the connection status
        if( camera.isImitatingOffline() )
        {
            if( camera.isTemporaryOffline() ) {
                Long temporaryOfflineUntil = camera.getTemporaryOfflineUntil();
                // A missing temporaryOfflineUntil is treated as epoch 0, which formatTimestamp
                // then shows as a long-past date.
                long time = temporaryOfflineUntil != null ? temporaryOfflineUntil : 0L;
                String timeStr = formatTimestamp(context, time, false, true);
                statusText.append(context.getString(ResourceIds.cameraOfflineUntil, timeStr));
            }
            else
            {
                // The offline reason comes from the camera's online mode: AUTO gives the automatic
                // text, and any other mode gives the manual text.
                statusText.append(context.getString((camera.getOnlineMode() == AutoValue.AUTO) ? ResourceIds.cameraOfflineAuto : ResourceIds.cameraOfflineManual));
            }
        }
        // camera is not connected
        else if( !camera.isConnected() )
        {
            statusText.append(context.getString(ResourceIds.cameraNotConnected));
        }

        // payment status is appended to the text above
        if( !camera.isPaid() )
        {
            // The ", " separator is added only when an offline or not-connected text is already
            // there, so a camera that is only unpaid shows just the unpaid text.
            if( !TextUtils.isEmpty(statusText) )
            {
                statusText.append(", ");
            }

            statusText.append(context.getString(ResourceIds.cameraNotPaid));
        }

        if( !TextUtils.isEmpty(statusText) )
        {
            String generatedText = statusText.toString();
            return capitalize ? capitalize(generatedText) : generatedText;
        }

        return "";
    }

    public static String getCapitalizedCameraStatus( Camera camera, CamerasProvider cameras, Context context )
    {
        return getCameraStatusText(camera, cameras, context, true);
    }

    /**
     * Play services are treated as available only for a result of 0, which is the success code of
     * GoogleApiAvailability. Missing, outdated or disabled services all give false.
     */
    public static boolean isPlayServicesAvailable( Context context )
    {
        int result = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return (result == 0);
    }

    /*
     * Returns available size in a specified path
     */
    public static long getAvailableSpace( File path )
    {
        return availableBytesOf(path.getPath());
    }

    private static long availableBytesOf( String path )
    {
        StatFs stats = new StatFs(path);
        // Free bytes open to the app, found by multiplying block size by the number of available
        // blocks. Both values are longs, so large volumes do not overflow int.
        return stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
    }

    /**
     * Null and empty input both give "". Only the first char changes; the rest of the string is
     * kept as it is.
     */
    public static String capitalize(final String str)
    {
        if( (str == null) || (str.length() == 0) )
        {
            return "";
        }

        char first = str.charAt(0);
        if( Character.isUpperCase(first) )
        {
            return str;
        }
        else
        {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * Starts the walk at the activity's content frame (android.R.id.content), so the window decor
     * above it is not visited.
     */
    public static void walkActivityViews( Activity activity, ViewMatcher handler )
    {
        View root = getContentView(activity);
        walkViews(root, handler);
    }

    /*
     * Goes through the whole views hierarchy calling provided handler for each view. Terminates if any
     * of the viewsMatchers return false.
     */
    private static boolean walkViews( View view, ViewMatcher handler )
    {
        boolean result = false;
        try
        {
            // The handler sees a parent before its children (depth-first). Once it returns false,
            // the remaining children of every enclosing group are skipped too, because that false
            // travels back up through the loop condition.
            result = handler.matches(view);

            // The cast is what tells a group from a leaf. A leaf throws ClassCastException here,
            // and the handler's own result is returned.
            ViewGroup items = (ViewGroup) view;
            for( int i = 0; result && (i < items.getChildCount()); ++i )
            {
                result = walkViews(items.getChildAt(i), handler);
            }
        }
        catch( ClassCastException ex )
        {
            // not a view group, nothing to descend into
        }

        return result;
    }

    public static View getContentView( Activity parent )
    {
        return parent.getWindow().getDecorView().findViewById(android.R.id.content);
    }


    public static String getAndroidVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static int getScreenWidth( Context context )
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Builds cameraName-yyyy-MM-dd-HH-mm-ss with an optional suffix. With a proposed name and an
     * extension, the suffix is AppUtilsKt.stripExtension(proposed) plus "." and the extension.
     * With only a proposed name, it is AppUtilsKt.getFileName(proposed). With only an extension
     * "mp4", the suffix is ".mp4", which gives "Cam-<stamp>-.mp4".
     */
    public static String buildFileName( String cameraName, long timestamp, String proposedFileName, String extension )
    {
        String fileNameSuffix;
        if( (proposedFileName != null) && !kotlin.text.StringsKt.isBlank(proposedFileName) )
        {
            String fileName;
            if( (extension != null) && !kotlin.text.StringsKt.isBlank(extension) )
            {
                // replace extension, if available
                fileName = AppUtilsKt.stripExtension(proposedFileName) + "." + extension;
            }
            else
            {
                fileName = AppUtilsKt.getFileName(proposedFileName);
            }

            fileNameSuffix = fileName;
        }
        else
        {
            fileNameSuffix = ((extension == null) || kotlin.text.StringsKt.isBlank(extension)) ? "" : "." + extension;
        }

        String dateTime = fileNameFormat.format(new Date(timestamp));
        // A blank suffix adds nothing, so with no proposed name and no extension the result is
        // just cameraName-stamp.
        return cameraName + "-" + dateTime + ((fileNameSuffix == null) || kotlin.text.StringsKt.isBlank(fileNameSuffix) ? "" : "-" + fileNameSuffix);
    }

    public static String formatFileSize( Context context, long fileSize )
    {
        // Zero or negative sizes return "0" before log10, which would give negative infinity or
        // NaN for them.
        if( fileSize <= 0 )
        {
            return "0";
        }

        final String[] units = context.getResources().getStringArray(LayoutIds.fileSizeUnits);

        // The unit index is the power of 1024 below the size. For 1536 bytes,
        // log10(1536)/log10(1024) is about 1.06, which truncates to 1, so the value is 1536/1024 =
        // 1.5, shown as "1.5" with units[1]. The index is not capped, so the resource array needs
        // an entry for every power reached.
        int index = (int) (Math.log10(fileSize) / Math.log10(1024));
        DecimalFormat df = new DecimalFormat("###0.#");

        String value = df.format(fileSize / Math.pow(1024, index));

        return context.getString(ResourceIds.fileSizeFormat, value, units[index]);
    }

    public static File getRecordingsDir( Context context )
    {
        File dir;
        // In a replaceAll replacement a backslash escapes the next character. Each space is
        // therefore replaced with a plain space.
        String folderName = "Example Recorder".replaceAll(" ", "\\ ");
        // Uses the external storage root only when it is mounted and is a directory. Every other
        // case falls back to a folder under the app's cache dir. The directory is only named here,
        // not created.
        if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
        {
            File extDir = Environment.getExternalStorageDirectory();
            if( extDir.isDirectory() )
            {
                dir = new File(extDir, folderName);
            }
            else
            {
                dir = null;
            }
        }
        else
        {
            dir = null;
        }

        if( dir == null )
        {
            dir = new File(context.getApplicationContext().getCacheDir(), folderName);
        }

        return dir;
    }

    public static String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the brand when the model string already begins with it. The check is
        // case-sensitive.
        if( model.startsWith(manufacturer) )
        {
            return capitalize(model);
        }
        else
        {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static File dumpLogcat( Context context )
    {
        String directory = context.getFilesDir().getAbsolutePath();
        File output = new File(directory, "logcat.txt");

        try
        {
            // "logcat -d" dumps the current log buffer and exits. Its stdout is copied into
            // logcat.txt in the app's files dir, replacing any earlier dump.
            Process proc = Runtime.getRuntime().exec("logcat -d");
            try( InputStream stream = proc.getInputStream();
                 FileOutputStream fos = new FileOutputStream(output) )
            {
                copyStreamDefault(stream, fos);
            }
        }
        catch( IOException ex )
        {
            // On any I/O failure the error is logged and null is returned, so callers must handle
            // a missing file.
            log.logException(ex);
            output = null;
        }

        return output;
    }

    public static boolean isValidEmail( String email )
    {
        // Matches the whole string against the platform's email pattern; partial matches do not
        // count.
        return (Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    public static String formatTimeAgo(Context context, long epochTimeMillis) {
        return formatTimestampOptionalAgo(context, epochTimeMillis, true);
    }

    public static String formatTimestampOptionalAgo(Context context, long epochTimeMillis, boolean useAgo) {
        return formatTimestamp(context, epochTimeMillis, useAgo, false);
    }

    public static String formatTimestamp(Context context, long epochTimeMillis, boolean useAgo, boolean shortFormat) {

        long now = System.currentTimeMillis();
        String str = null;

        if (useAgo) {
            // Elapsed whole seconds. A time in the future gives a negative number, which is below
            // 10 and so reads as "just now".
            int sec = (int) ((now - epochTimeMillis) / 1000); // seconds from event to now
            if (sec < 10) {
                str = context.getString(ResourceIds.justNow);
            }
            else
            if (sec < 60) {
                str = context.getString(ResourceIds.lessThanMinuteAgo);
            }
            else
            if (sec < TimeUnit.HOURS.toSeconds(1)) {
                // Rounded to the nearest minute. For example, 150 s gives 2.5, which rounds to 3
                // minutes. Times of 3600 s or more fall through to the date branch below.
                int min = Math.round(sec / 60.0f); // minutes rounded
                str = context.getResources().getQuantityString(StyleIds.minutesAgo, min, min);
                // drop the number for a single minute, e.g. "minute ago" instead of "1 minute ago"
                if (min == 1) {
                    str = str.replace("1", "").trim();
                }
            }
        }

        // Reached when useAgo is false or the event is an hour or more old. The result is the
        // short time alone for the same day, "yesterday at" for the previous day, and otherwise a
        // form that includes the day.
        if (str == null) {
            boolean isGoodDay = DateFormats.sameDay(epochTimeMillis, now);
            Date date = new Date(epochTimeMillis);

            str = formatTimeShort(context, date);

            if (!isGoodDay) {

                // One second before today's start always lies within yesterday, so sharing a day
                // with it means the event was yesterday.
                boolean isYesterday = DateFormats.sameDay(epochTimeMillis, DateFormats.startOfDay(now) - 1000);
                if (isYesterday) {
                    str = context.getString(ResourceIds.yesterdayAt, str);
                }
                else {
                    // date or date and time
                    String day = AppUtils.formatDateOrToday(context, date);

                    if (shortFormat) {
                        str = context.getString(ResourceIds.timeAndDay, str, day);
                    }
                    else {
                        String time = DateFormats.formatTime(date);
                        // The long form fills three placeholders: the day from formatDateOrToday,
                        // DateFormats.formatTime of the date, and the short device-formatted time.
                        str = context.getString(ResourceIds.dayDateTime, day, time, str);
                    }
                }
            }
        }

        return str;
    }

    /*
     * Returns the current time zone offset as "+HH:mm" or "-HH:mm"
     */
    @SuppressLint("DefaultLocale")
    public static String getTimeZoneOffset()
    {
        // The default zone's offset at the current moment, so daylight saving is included,
        // converted from milliseconds to minutes.
        int offsetMinutes = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 60;
        int hours = offsetMinutes / 60;
        int minutes = Math.abs(offsetMinutes % 60);
        // %+03d always prints a sign and two digits, and the minutes are made positive first. For
        // example, +330 minutes gives hours 5 and minutes 30, which prints "+05:30".
        return String.format("%+03d:%02d", hours, minutes);
    }


    /**
     * Return list as comma-delimited string
     * @param listItems The array of strings.
     * @return Comma-delimited string.
     */
    public static String join(String[] listItems)
    {
        return joinWith(listItems, ", ", "");
    }

    /**
     * Return list as string
     * @param listItems The array of string items.
     * @param separator The string to use as the separator.
     * @param substString The string to replace null items with, if needed.
     * @return String representation of the list items.
     */
    public static String joinWith(String[] listItems, String separator, String substString)
    {
        StringBuilder strBuilder = new StringBuilder();

        // Separators go only between items, so an empty array gives "" and a single item gets no
        // separator. Null items are replaced with substString.
        for (int i = 0; i < listItems.length; i++) {
            String item = (listItems[i] != null) ? listItems[i] : substString;

            strBuilder.append(item);
            if (i < listItems.length - 1) {
                strBuilder.append(separator);
            }
        }

        return strBuilder.toString();
    }

    /*
     * Screen orientation handling
     */

    public static class ScreenOrientation {
        /**
         * One state for the whole app, bound to the hash code of the last activity passed to
         * getState. Passing another activity replaces it and drops any stored lock.
         */
        static OrientationState state;

        /**
         * Activates screen lock with the given orientation.
         * @param portrait True for portrait, false for landscape.
         */
        public static void applyOrientation( Activity activity, boolean portrait )
        {
            // A stored lock overrides the caller's portrait argument, so setOrientationLock,
            // forceLandscape and forcePortrait take priority over ad hoc requests.
            Boolean fixedPortrait = OrientationState.readPortrait(getState(activity));
            if( fixedPortrait != null )
            {
                portrait = fixedPortrait;
                AppUtils.getLogger().debug("screen lock: forced to " + (portrait ? "port" : "land"));
            }
            else
            {
                AppUtils.getLogger().debug("screen lock: locked to " + (portrait ? "port" : "land"));
            }

            activity.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        /**
         * Set orientation lock
         * @param portrait True if portrait orientation.
         */
        public static void setOrientationLock( Activity activity, boolean portrait )
        {
            // Storing the value sets a lock that none of the shown methods clear again; only a
            // different activity resets it through getState. Because the value is no longer null,
            // reapplyLock always applies it here.
            getState(activity).portrait = portrait;

            reapplyLock(activity);
        }

        /**
         * Unlock screen orientation.
         */
        public static void unlock( Activity activity )
        {
            // Returns to sensor orientation only when no lock is stored. A locked activity stays
            // fixed.
            Boolean fixedPortrait = OrientationState.readPortrait(getState(activity));
            if( fixedPortrait == null )
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                AppUtils.getLogger().debug("screen lock: unlocked");
            }
        }

        private static void reapplyLock( Activity activity )
        {
            Boolean fixedPortrait = OrientationState.readPortrait(getState(activity));
            if( fixedPortrait != null )
            {
                applyOrientation(activity, fixedPortrait);
            }
        }

        /**
         * Stores landscape only on devices that report the TV system feature. Elsewhere the call
         * just reapplies whatever lock already exists.
         */
        public static void forceLandscape( Activity activity )
        {
            OrientationState state = getState(activity);
            if( isTelevision(activity) )
            {
                state.portrait = false;
            }

            reapplyLock(activity);
        }

        public static void forcePortrait( Activity activity )
        {
            OrientationState state = getState(activity);
            // Stores portrait only when the portraitOnly boolean resource is true for the current
            // configuration. Otherwise it only reapplies any existing lock.
            if( activity.getResources().getBoolean(DimenIds.portraitOnly) )
            {
                state.portrait = true;
            }

            reapplyLock(activity);
        }

        private static boolean isTelevision( Context context )
        {
            PackageManager pm = context.getPackageManager();
            return pm.hasSystemFeature("com.google.android.tv");
        }

        static OrientationState getState( Activity activity )
        {
            // Activities are told apart by hashCode alone, so the state is rebuilt with no lock
            // each time a new activity instance comes in.
            if( (state == null) || (state.activityHash != activity.hashCode()) )
            {
                state = new OrientationState(activity.hashCode());
            }

            return state;
        }

        /**
         * Current orientation state
         */
        static class OrientationState
        {
            final int activityHash;
            /**
             * A null value means no lock is stored. True means portrait and false means landscape.
             */
            Boolean portrait;

            OrientationState( int activityHash ) { this.activityHash = activityHash; }

            static Boolean readPortrait( OrientationState fromState ) { return fromState.getPortrait(); }

            /**
             * Returns true if portrait orientation requested.
             * @return True if portrait orientation is requested.
             */
            private Boolean getPortrait() { return portrait; }
        }
    }

    public static boolean isDebuggable(Context context) {
        // True when the installed app is marked debuggable in its ApplicationInfo flags.
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public static boolean isValidEmailSequence(CharSequence target) {
        // A null sequence gives false before it is converted to a String, and any other sequence
        // is checked as text by isValidEmail.
        return (target == null) ? false : isValidEmail(target.toString());
    }
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
