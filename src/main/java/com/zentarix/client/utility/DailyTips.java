/*
 * Picks one tip a day from a string-array resource, so every call on the same UTC day returns the
 * same tip and the tips rotate in array order. getLocalizedTip reads the array in the current
 * locale, logs any failure and returns "Unknown". getDailyTip reads the US-locale array and lets
 * any exception propagate.
 */
package com.zentarix.client.utility;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.zentarix.client.ArrayIds;

import java.util.Locale;

import locator.ServiceLocator;
import logging.Logger;

/**
 * Retrieves next daily tip string, based on count of days since 1970 year and count of tips available.
 */
public class DailyTips {
    private static final Logger logger = (Logger) ServiceLocator.get(Logger.class);

    public static String getLocalizedTip(Context context) {
        String[] tips = context.getResources().getStringArray(ArrayIds.dailyTips);

        try {
            // With an empty array the modulo in dayIndex divides by zero, and the resulting
            // exception lands in the catch below.
            int index = dayIndex(tips.length);

            return index < tips.length ? tips[index] : tips[0];
        } catch (Exception e) {
            logger.error(e);
            return "Unknown";
        }
    }

    public static String getDailyTip(Context context) {
        String[] tips = getLocalizedArray(Locale.US, ArrayIds.dailyTips, context);
        int index = dayIndex(tips.length);

        return index < tips.length ? tips[index] : tips[0];
    }

    private static int dayIndex(int tipsCount) {
        double secondsSinceEpoch = System.currentTimeMillis() / 1000D;
        double minutesSinceEpoch = secondsSinceEpoch / 60D;
        double hoursSinceEpoch = minutesSinceEpoch / 60D;
        double daysSinceEpoch = hoursSinceEpoch / 24D;

        // The division is floored to whole days before the remainder is taken; for example, day
        // 19000 with 7 tips gives index 2.
        long daysLong = (long) Math.floor(daysSinceEpoch);
        return (int) (daysLong % tipsCount);
    }

    private static String[] getLocalizedArray(Locale locale, int resId, Context context) {
        Resources originalResources = context.getResources();
        // Works on a copy of the configuration, so the caller's context keeps its own locale while
        // a second context for the given locale is built.
        Configuration configuration = new Configuration(originalResources.getConfiguration());
        configuration.setLocale(locale);
        Context language = context.createConfigurationContext(configuration);

        return language.getResources().getStringArray(resId);
    }
}
