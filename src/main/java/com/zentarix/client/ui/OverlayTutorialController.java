/*
 * Full-screen transparent activity that draws one tutorial screen's bubbles over the app, chosen
 * by the SHOW_KEY intent extra. showTutorial picks the free or paid tutorial list, maps the key to
 * a screen array id, builds a view for each bubble and starts the bubble builder. Any touch or the
 * back key finishes the activity and, once per creation, marks the key as shown through
 * PlayerTouchHelper. Turning to landscape finishes it without marking.
 */
package com.zentarix.client.ui;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.getoco.cloudclient.R;
import com.zentarix.client.model.TutorialsModel;
import com.zentarix.client.utility.ActivityUtils.ActivityHelper;
import com.zentarix.client.widget.TutorialBubbleBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class OverlayTutorialController extends BaseLoginActivity {
    private String showKey;
    /**
     * Set to true in onCreate and cleared by the first finishTutorial, so markShown runs at most
     * once even when both a back press and a touch arrive.
     */
    private AtomicBoolean shownFlag = new AtomicBoolean(false);

    private void finishTutorial() {
        finish();
        if (this.shownFlag.compareAndSet(true, false)) {
            PlayerTouchHelper.markShown(this, this.showKey);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.shownFlag.set(true);
        setContentView(R.layout.overlay_tutorial);
        // -1 is MATCH_PARENT for both sizes. With a transparent background and no dimming, the
        // screen underneath stays visible around the bubbles.
        getWindow().setLayout(-1, -1);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.showKey = getIntent().getStringExtra("SHOW_KEY");
        showTutorial();
    }

    @Override
    public void onBackPressed() {
        finishTutorial();
        super.onBackPressed();
    }

    @Override // android.app.Activity
    public void onConfigurationChanged(Configuration newConfig) {
        // 2 is Configuration.ORIENTATION_LANDSCAPE.
        if (newConfig.orientation == 2) {
            finish();
        }
        super.onConfigurationChanged(newConfig);
    }

    private void showTutorial() {
        ActivityHelper.configureWindow(this);
        int originX = getIntent().getIntExtra("FORCE_LEFT_KEY", -1);
        int tariffsCount = getCameraMap().getTariffsCost();
        boolean noTariffs = tariffsCount == 0;
        // Free data is used for either free key, and for any other key except the paid one when
        // the tariff count is 0. Example: EVENTS_SHOW_KEY with 0 tariffs uses free data and with 3
        // uses paid data; the paid key always uses paid data.
        boolean useFreeTutorialData = this.showKey.equals("OVERLAY_PLAYER_FREE_TUTORIAL_SHOWN_KEY") || this.showKey.equals("OVERLAY_PLAYER_FREE_NO_CONFIG_SHOW_KEY") || (!this.showKey.equals("OVERLAY_PLAYER_PAID_TUTORIAL_SHOWN_KEY") && noTariffs);
        // tutorial_screen_2_free is appended as the last screen of whichever list is chosen.
        TutorialsModel tutorialModel = new TutorialsModel(this, useFreeTutorialData ? R.array.tutorial_free : R.array.tutorial_paid, R.array.tutorial_screen_2_free);
        Map<String, Integer> map = new HashMap<>();
        map.put("OVERLAY_CAMERAS_TUTORIAL_SHOWN_KEY", R.array.tutorial_screen_1);
        map.put("OVERLAY_PLAYER_FREE_TUTORIAL_SHOWN_KEY", R.array.tutorial_screen_2_free);
        map.put("OVERLAY_PLAYER_FREE_NO_CONFIG_SHOW_KEY", R.array.tutorial_screen_2_free_noconfig);
        map.put("OVERLAY_PLAYER_PAID_TUTORIAL_SHOWN_KEY", R.array.tutorial_screen_4_paid_only);
        map.put("EVENTS_SHOW_KEY", R.array.tutorial_screen_3);
        map.put("MOTIONS_SHOW_KEY", R.array.tutorial_screen_5);
        map.put("SOUND_SHOW_KEY", R.array.tutorial_screen_6);
        map.put("TEMPERATURE_SHOW_KEY", R.array.tutorial_screen_7);
        map.put("LAYOUTS_SHOW_KEY", R.array.tutorial_screen_9);
        map.put("LAYOUTS_DRAWER_SHOW_KEY", R.array.tutorial_screen_10);
        map.put("LAYOUTS_DRAWER_WITH_GROUPS_SHOW_KEY", R.array.tutorial_screen_10_with_groups);
        TutorialBubbleBuilder tutorialBuilder = new TutorialBubbleBuilder(this, PlayerTouchHelper.bubbleAnchors);
        // showKey must be one of the map's keys, or map.get returns null and intValue throws. If
        // the key's screen is not in the chosen list, no bubbles are added, but the builder is
        // still started.
        TutorialsModel.TutorialScreen screen = tutorialModel.getById(map.get(this.showKey).intValue());
        if (screen != null) {
            int[] bubblesIds = screen.bubblesIds;
            for (int bubbleResId : bubblesIds) {
                // Only the time-bar bubble receives the FORCE_LEFT_KEY origin, which defaults to
                // -1 when the extra is absent.
                View lview = isTimeBarBubble(bubbleResId) ? tutorialBuilder.createTimeBarBubble(bubbleResId, originX) : tutorialBuilder.createBubble(bubbleResId);
                addContentView(lview, new LinearLayout.LayoutParams(-1, -1));
            }
        }
        tutorialBuilder.start();
    }

    public static boolean isTimeBarBubble(int bubbleResId) {
        return bubbleResId == R.array.tutorial_screen_4_paid_only_bubble_time_bar_slide;
    }

    @Override // android.app.Activity
    public boolean onTouchEvent(MotionEvent event) {
        finishTutorial();
        return true;
    }
}
