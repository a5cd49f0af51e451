/*
 * Lets the user pick a video quality level and returns it to the caller as an activity result. The
 * starting level comes from the "VALUE_KEY" int extra and is shown on a toggle group whose caption
 * is looked up by index in the quality_levels string array. Confirming puts the chosen level under
 * the same "VALUE_KEY" key with RESULT_OK and logs an event carrying the level's mode name;
 * leaving without confirming returns RESULT_CANCELED with no data. An account event is also logged
 * when the screen is created.
 */
package com.zentarix.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zentarix.client.R;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.widget.SettingsCaption;
import com.zentarix.client.widget.SettingsToggleGroupItem;

import locator.ServiceLocator;
import logging.Logger;

public final class VideoQualityAppSettingsController extends ExitConfirmActivity {

    private final Logger logger = ServiceLocator.get(Logger.class);
    private SettingsToggleGroupItem qualityToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.log(null);
        setContentView(R.layout.activity_quality_settings);
        setUpViews();
        getAccountManager().logEvent(
                "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430",
                "\u041a\u0430\u0447\u0435\u0441\u0442\u0432\u043e \u0432\u0438\u0434\u0435\u043e");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_apply_changes) {
            finishAfterConfirm();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.log(null);
    }

    @Override
    protected void onStop() {
        logger.log(null);
        super.onStop();
    }

    private void setUpViews() {
        AppUtils.ScreenOrientation.forceLandscape(this);
        AppUtils.ScreenOrientation.forcePortrait(this);

        initToolbar(true);

        setTitle(R.string.quality);

        Intent startIntent = getIntent();

        // 3 is used when the caller supplies no VALUE_KEY extra.
        int qualityValue = startIntent.getIntExtra("VALUE_KEY", 3);

        qualityToggle = (SettingsToggleGroupItem) findViewById(R.id.quality_group_item);
        final SettingsCaption caption = (SettingsCaption) findViewById(R.id.caption_item);
        // The listener is attached before setValue so that any change notification from setValue
        // also sets the caption for the starting level.
        qualityToggle.setOnValueChangedListener(
                (value) -> updateCaptionText(caption, value));
        qualityToggle.setValue(qualityValue);

        logger.log("Quality value: " + qualityValue);
    }

    private void updateCaptionText(SettingsCaption caption, int value) {
        String[] levels = getResources().getStringArray(R.array.quality_levels);
        // The toggle value is used directly as the array index, so it must lie within the bounds
        // of quality_levels; value 3 reads the fourth entry.
        String newValue = levels[value];
        caption.setText(newValue);
    }

    @Override
    public void finishWithoutConfirm() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void finishAfterConfirm() {
        // The result reuses the start intent's key, so the returned value can be passed straight
        // back to start this screen again.
        int quality = qualityToggle.getValue();
        Intent result = new Intent();
        result.putExtra("VALUE_KEY", quality);
        setResult(RESULT_OK, result);
        getAccountManager().logEvent(
                "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430",
                "\u041a\u0430\u0447\u0435\u0441\u0442\u0432\u043e \u0432\u0438\u0434\u0435\u043e \u0432\u044b\u0431\u0440\u0430\u043d\u043e",
                VideoQualityNames.qualityModeName(quality), null);
        // setResult is called before finish so the caller receives RESULT_OK and the chosen level.
        finish();
    }
}
