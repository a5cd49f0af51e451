/*
 * Base view holder that looks up the preview, placeholder, spinner and status views shared by
 * camera rows and writes the status line. When a camera has no status text, the line falls back to
 * a last-update time stamp.
 */
package com.zentarix.client.ui.cameras;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zentarix.client.R;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.sdk.network.data.v4.camera.Camera;

import java.util.Date;
import java.util.Locale;

import kotlin.text.StringsKt;

import dates.DateFormats;

public abstract class CameraViewHolderBase {

    public final View view;
    public final ImageView previewImage;
    public final ImageView placeholderIcon;
    public final ProgressBar progressBar;
    public final TextView statusText;
    /**
     * Supplies the camera map that decides whether a camera is a fake one.
     */
    protected final CamerasProvider camerasProvider;

    public CameraViewHolderBase(View view, CamerasProvider mapModel) {
        this.view = view;

        previewImage = view.findViewById(R.id.preview_image);
        placeholderIcon = view.findViewById(R.id.placeholder_icon);
        progressBar = view.findViewById(R.id.progress_bar);
        statusText = view.findViewById(R.id.status_text);

        camerasProvider = mapModel;
    }

    private String formatLastUpdate(long updateTime) {
        final Date updateTimeDate = new Date(updateTime);

        final String time = AppUtils.formatTimeWithSeconds(view.getContext(), updateTimeDate);
        // The date is left out for today, so the result keeps a trailing space: the time followed
        // by " ".
        final String date = DateUtils.isToday(updateTime) ? "" : DateFormats.getDateFormat().format(updateTimeDate);
        return String.format(Locale.getDefault(), "%s %s", time, date);
    }

    public void updateStatus(@Nullable Camera cameraDTO, long updateTime) {
        String statusText = AppUtils.getCapitalizedCameraStatus(cameraDTO, camerasProvider, view.getContext());
        setStatusText(statusText, cameraDTO, updateTime);
    }


    protected void setStatusText(@Nullable String statusText, Camera camera, long updateTime) {
        // Text from a fake camera is written as it is, even when blank.
        if ((statusText == null || StringsKt.isBlank(statusText)) && !camerasProvider.getCameraMap().isFakeCamera(camera)) {
            // A timestamp of zero or below, such as the -1 used when binding, gives an empty
            // status instead of a time.
            if (updateTime > 0) {
                statusText = formatLastUpdate(updateTime);
            } else {
                statusText = "";
            }
        }
        this.statusText.setText(statusText);
    }
}
