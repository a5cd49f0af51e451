package com.zentarix.client.ui;

/**
 * Told which item the user picked (for a clip player: 0 once playback has started), or that the
 * choice was cancelled.
 */
public interface SelectionListener {
    void onItemSelected(int index);

    void onCancel();
}
