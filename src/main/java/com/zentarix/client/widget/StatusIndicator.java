/*
 * Switches a text label and a progress bar between five states: Wait shows only the progress bar,
 * On, Off and Error show matching text and hide the progress bar, and None hides both.
 */
package com.zentarix.client.widget;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentarix.client.ResourceIds;

/**
 * Helper class for status indicator support.
 * Now it shows On, Off, Error status
 */
public class StatusIndicator {

    /**
     * Status values
     */
    public enum Status {
        Wait,
        On,
        Off,
        Error,
        None
    }

    private final TextView text;
    private final ProgressBar progress;

    /**
     * Package-private, so only code in this package can create an indicator.
     */
    StatusIndicator(TextView text, ProgressBar progress) {
        this.text = text;
        this.progress = progress;
    }

    /**
     * Shared by On, Off and Error so the text shows and the progress bar hides together.
     */
    private void showText(int textId) {
        text.setText(textId);
        text.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    public void setStatus(Status newValue) {
        switch (newValue) {
            case Wait:
                text.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                break;
            case On:
                showText(ResourceIds.statusOn);
                break;
            case Off:
                showText(ResourceIds.statusOff);
                break;
            case Error:
                showText(ResourceIds.statusError);
                break;
            case None:
                progress.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * true maps to On and false to Off; Wait, Error and None need setStatus.
     */
    public void setOnOff(boolean isOn) {
        setStatus(isOn ? Status.On : Status.Off);
    }
}
