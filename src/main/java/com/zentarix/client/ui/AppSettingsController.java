/*
 * Drives the app settings screen: onCreate inflates the layout and wires the rows, and onResume
 * refreshes the quality and passcode rows, whose state can change while another screen is open.
 * The event clips row appears only for a user with that feature; toggling it hands the change to
 * EventsAdCardsHelper with one callback that requests a user update and one that flips the toggle
 * back. The hardware decoding toggle writes the cached flag and reapplies it. Video quality is
 * delegated to VideoQualitySetting, whose picker result returns through onActivityResult under
 * request code 0.
 */
package com.zentarix.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.zentarix.client.LayoutIds;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.ui.events.EventsAdCardsHelper;
import com.zentarix.client.ui.settings.EnterPasscodeController;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.LocalizedStrings;
import com.zentarix.client.utility.kt.EventClipsChecker;
import com.zentarix.client.widget.MutableCheckListener;
import com.zentarix.client.widget.SettingsCaption;
import com.zentarix.client.widget.SettingsItem;
import com.zentarix.client.widget.SettingsToggleItem;
import com.zentarix.sdk.network.data.v4.User;
import decoding.HwDecodingHelper;
import locator.ServiceLocator;
import logging.Logger;

public class AppSettingsController extends ToolbarActivity {

    private final Logger tracker = ServiceLocator.get(Logger.class);

    /**
     * Built in setupViews with request code 0; onActivityResult routes that code here, and any
     * other code goes to the superclass.
     */
    private VideoQualitySetting resultHandler;
    private SettingsItem settingsItem;
    /**
     * Assigned only when the event clips feature is available; the listener's revert callback uses
     * it.
     */
    private SettingsToggleItem eventClipsToggle;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                resultHandler.onQualityResult(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker.log(null);
        setContentView(LayoutIds.appSettingsLayoutId);
        setupViews();

        getAccountManager().trackScreen(this, "Настройки");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resultHandler != null) {
            resultHandler.refresh();
        }
        // updateFeatureRow runs here as well as in setupViews, so the passcode row reflects
        // changes made on EnterPasscodeController once the user returns.
        updateFeatureRow();
    }

    private void setupViews() {
        AppUtils.ScreenOrientation.forceLandscape(this);
        AppUtils.ScreenOrientation.forcePortrait(this);

        setupToolbar();
        setTitle(StringIds.menuSettings);
        settingsItem = findViewById(ViewIds2.qualityItemId);

        // With no signed-in user, getUserOrNull yields null and the event clips row is hidden, the
        // same as for a user without the feature.
        final User user = getUserRepository().getUserOrNull();
        if (user != null && user.isEventClipsFeatureAvailable()) {
            findViewById(ViewIds2.eventClipsRowId).setVisibility(View.VISIBLE);

            final SettingsCaption eventClipsCaption = findViewById(ViewIds2.eventClipsCaptionId);
            eventClipsCaption.setText(LocalizedStrings.getFormattedString(
                    this, StringIds.eventClipsSettingsTitle
            ));

            eventClipsToggle = findViewById(ViewIds2.eventClipsToggleId);
            // The initial state is set before the listener is attached, so it does not trigger a
            // change request.
            eventClipsToggle.setCheckedSilently(
                    EventClipsChecker.canUseEventClips(getUserRepository(), getCameraRepository())
            );
            eventClipsToggle.setOnCheckedChangeListener(new MutableCheckListener() {
                @Override
                public void onChecked(CompoundButton buttonView, final boolean isChecked) {
                    Runnable refreshRunnable = new Runnable() {
                        @Override
                        public void run() {
                            getUserRepository().requestUserUpdate();
                        }
                    };

                    Runnable revertRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // isChecked is the value the user just picked, so its negation
                            // restores the toggle to its previous position.
                            eventClipsToggle.setCheckedSilently(!isChecked);
                        }
                    };

                    // EventsAdCardsHelper decides which of the two runnables runs, and when; this
                    // screen passes itself as the context for it.
                    EventsAdCardsHelper.setEventClipsEnabled(
                            isChecked,
                            AppSettingsController.this,
                            getUserRepository(),
                            getCameraRepository(),
                            refreshRunnable,
                            revertRunnable,
                            true
                    );
                }
            });
        } else {
            findViewById(ViewIds2.eventClipsRowId).setVisibility(View.GONE);
        }

        final SettingsCaption hwDecodingCaption = findViewById(ViewIds2.hwDecodingCaptionId);
        hwDecodingCaption.setText(LocalizedStrings.getFormattedString(
                this, StringIds.hwDecodingCaption
        ));

        final SettingsToggleItem hwDecodingToggle = findViewById(ViewIds2.hwDecodingToggleId);
        // The toggle is set from the cache before the listener is registered, so this initial
        // value is not written back.
        hwDecodingToggle.setChecked(getUserDataCache().isHwDecodingEnabled());
        hwDecodingToggle.setOnCheckedChangeListener(
                AppSettingsController.this::onHwDecodingChanged
        );

        // Created after the views exist because it takes the quality row found above; the 0 must
        // match the case in onActivityResult.
        resultHandler = new VideoQualitySetting(this, settingsItem, 0);

        updateFeatureRow();
    }

    private void openPasscode() {
        Intent intent = new Intent(this, EnterPasscodeController.class);
        startActivity(intent);
    }

    private void onHwDecodingChanged(CompoundButton button, boolean isChecked) {
        // The flag is stored before HwDecodingHelper.apply is handed the cache, so apply sees the
        // new value.
        getUserDataCache().setHwDecodingEnabled(isChecked);
        HwDecodingHelper.apply(getUserDataCache());
    }

    private void onPasscodeRowClick(View v) {
        openPasscode();
    }

    private void updateFeatureRow() {
        final View passcodeRow = findViewById(ViewIds2.passcodeRowId);
        // When passcodeEnabled() is false, the row is hidden and no click listener is attached.
        if (passcodeEnabled()) {
            passcodeRow.setVisibility(View.VISIBLE);

            SettingsItem passcodeItem = findViewById(ViewIds2.passcodeItemId);
            if (isPasscodeRequired()) {
                passcodeItem.setAltText(StringIds.myAccountCodeSet);
            } else {
                passcodeItem.setAltText(StringIds.myAccountCodeUnset);
            }

            // Reattaching on each call replaces the previous listener rather than adding another.
            passcodeRow.setOnClickListener(this::onPasscodeRowClick);

        } else {
            passcodeRow.setVisibility(View.GONE);
        }
    }
}
