package com.zentarix.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zentarix.client.R;
import com.zentarix.client.widget.SettingsItem;

/**
 * The video quality the player asks for: 0 low, 1 medium, 2 high, 3 automatic (the default). It is
 * kept in the app's preferences. An instance drives the quality row of the app settings: the row
 * shows the saved quality and a tap offers the choice (in place, so requestCode, the code of a
 * chooser screen's result, is not needed).
 */
public class VideoQualitySetting {
    /** The extra of a result intent that carries the chosen mode. */
    public static final String EXTRA_QUALITY = "quality";

    public static final int MODE_LOW = 0;
    public static final int MODE_MEDIUM = 1;
    public static final int MODE_HIGH = 2;
    public static final int MODE_AUTO = 3;

    private static final String PREFERENCES = "video_quality";
    private static final String KEY_MODE = "mode";

    private final Activity activity;
    private final SettingsItem item;

    public VideoQualitySetting(Activity activity, SettingsItem item, int requestCode) {
        this.activity = activity;
        this.item = item;
        item.setOnClickListener(view -> choose());
        refresh();
    }

    /** Shows the saved quality in the row. */
    public void refresh() {
        item.setSubText(getQualityTitle(activity, getSavedQuality(activity)));
    }

    /** Takes a quality chosen elsewhere and returned as a result with EXTRA_QUALITY. */
    public void onQualityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_QUALITY)) {
            saveQuality(data.getIntExtra(EXTRA_QUALITY, MODE_AUTO), activity);
        }
        refresh();
    }

    private void choose() {
        final int[] modes = {MODE_AUTO, MODE_HIGH, MODE_MEDIUM, MODE_LOW};
        CharSequence[] titles = new CharSequence[modes.length];
        int checked = 0;
        int saved = getSavedQuality(activity);
        for (int i = 0; i < modes.length; i++) {
            titles[i] = getQualityTitle(activity, modes[i]);
            if (modes[i] == saved) checked = i;
        }
        new MaterialAlertDialogBuilder(activity)
                .setSingleChoiceItems(titles, checked, (dialog, which) -> {
                    Intent result = new Intent().putExtra(EXTRA_QUALITY, modes[which]);
                    dialog.dismiss();
                    onQualityResult(Activity.RESULT_OK, result);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** The name of a mode as the player reports it: low, medium, high or auto. */
    public static String getModeName(int mode) {
        switch (mode) {
            case MODE_LOW:
                return "low";
            case MODE_MEDIUM:
                return "medium";
            case MODE_HIGH:
                return "high";
            default:
                return "auto";
        }
    }

    /** The title of a mode shown to the user. */
    public static String getQualityTitle(Context context, int mode) {
        switch (mode) {
            case MODE_LOW:
                return context.getString(R.string.video_quality_low);
            case MODE_MEDIUM:
                return context.getString(R.string.video_quality_medium);
            case MODE_HIGH:
                return context.getString(R.string.video_quality_high);
            default:
                return context.getString(R.string.video_quality_default);
        }
    }

    public static void saveQuality(int mode, Context context) {
        preferences(context).edit().putInt(KEY_MODE, mode).apply();
    }

    public static int getSavedQuality(Context context) {
        return preferences(context).getInt(KEY_MODE, MODE_AUTO);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
