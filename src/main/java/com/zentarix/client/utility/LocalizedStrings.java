/*
 * At class load, reflects over the static fields of BuildConfig, builds an ordered map from
 * "{{NAME}}" tokens to values and records the support email. Other field types are ignored. Every
 * getter reads a resource and then passes it through applyPlaceholders, which replaces the tokens
 * in map order. A value that itself contains a later token is therefore expanded as well.
 */
package com.zentarix.client.utility;

import android.content.Context;
import android.text.TextUtils;

import com.zentarix.client.BuildConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Replaces {{FIELD_NAME}} placeholders in strings with the values of the matching BuildConfig fields.
 */
public class LocalizedStrings {
    private static String supportEmail;
    /**
     * Keeps insertion order, which fixes the order in which applyPlaceholders applies the
     * replacements.
     */
    private static Map<String, String> placeholders = new LinkedHashMap<>();

    static {
        for (Field field : BuildConfig.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                // Stops at the first non-static field, so any static fields declared after it get
                // no placeholder.
                break;
            }
            try {
                String placeholder = "{{" + field.getName() + "}}";
                Class fieldType = field.getType();
                if (fieldType.equals(String.class)) {
                    String value = (String) field.get(null);
                    // A plain-string support email is captured here, while the Map branch below
                    // handles the per-language form.
                    if ("COMPANY_SUPPORT_EMAIL".equals(field.getName())) {
                        supportEmail = value;
                    }
                    placeholders.put(placeholder, value);
                } else if (Map.class.isAssignableFrom(fieldType)) {
                    Map stringsMap = (Map) field.get(null);
                    String value = null;
                    switch (field.getName()) {
                        case "COMPANY_SUPPORT_EMAIL":
                            String defaultLanguage = Locale.getDefault().getLanguage();
                            value = (String) stringsMap.get(defaultLanguage);
                            // Falls back to the "default" entry when the device language has no
                            // value or a blank one.
                            if (value == null || kotlin.text.StringsKt.isBlank(value)) {
                                // The chosen per-language value becomes both the support email and
                                // this field's placeholder value.
                                value = (String) stringsMap.get("default");
                            }
                            supportEmail = value;
                            break;
                        default:
                            // Any other map field is substituted as its toString text.
                            value = stringsMap.toString();
                            break;
                    }
                    placeholders.put(placeholder, value);
                }
            } catch (IllegalAccessException e) {
                // An inaccessible field is skipped and gets no placeholder.
                continue;
            }
        }
    }

    public static CharSequence applyPlaceholders(final CharSequence sourceString) {
        CharSequence result = sourceString;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Each pass returns a new CharSequence with this token replaced, and that result feeds
            // the next pass.
            result = TextUtils.replace(
                    result,
                    new String[]{entry.getKey()},
                    new String[]{entry.getValue()}
            );
        }
        return result;
    }

    public static String getPluralString(Context context, int resId, int quantity, Object... args) {
        return applyPlaceholders(context.getResources().getQuantityString(resId, quantity, args)).toString();
    }

    public static String getQuantityString(Context context, int resId, int quantity, int arg) {
        return applyPlaceholders(context.getResources().getQuantityString(resId, quantity, arg)).toString();
    }

    public static String getString(int resourceId, Context context) {
        return applyPlaceholders(context.getString(resourceId)).toString();
    }

    /** The resource's text with its styling spans kept, placeholders filled. */
    public static CharSequence getText(int resourceId, Context context) {
        return applyPlaceholders(context.getText(resourceId));
    }

    public static String getFormattedString(Context context, int resId, Object... formatArgs) {
        String formatted;
        try {
            // If formatting with the arguments throws, the raw unformatted resource string is used
            // instead.
            formatted = context.getString(resId, (Object[]) formatArgs);
        } catch (Exception ex) {
            formatted = context.getString(resId);
        }
        return applyPlaceholders(formatted).toString();
    }

    public static String[] getStringArray(Context context, int resourceId) {
        // Entries of the returned array are overwritten in place before it is returned.
        String[] array = context.getResources().getStringArray(resourceId);

        for (int i = 0; i < array.length; i++) {
            array[i] = applyPlaceholders(array[i]).toString();
        }
        return array;
    }

    public static String getSupportEmail() {
        // Null if BuildConfig has no COMPANY_SUPPORT_EMAIL field or if the lookups found no entry
        // for it.
        return supportEmail;
    }
}
