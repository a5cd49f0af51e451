/*
 * Shows a read-only list of build configuration values. It uses reflection over the static fields
 * of BuildConfig: boolean fields whose names start with FEATURE_ become feature rows, and String
 * fields become name and value rows. Each group is sorted by display name and placed under its own
 * header row, constants first and features second. SettingsAdapter then draws each row by item
 * type: headers plain, enabled features with a tinted check icon, and constants with their value
 * in the second text line.
 */
package com.zentarix.client.ui.debug;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.core.widget.TextViewCompat;

import colors.StatusBarColors;
import com.zentarix.client.BuildConfig;
import com.zentarix.client.MenuIds;
import com.zentarix.client.ResourceIds;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.ui.ToolbarActivity;
import com.zentarix.client.utility.AppUtils;
import locator.ServiceLocator;
import logging.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ConfigurationController extends ToolbarActivity {

    /**
     * Fetched from the service locator when the activity instance is built; used only to report
     * fields that reflection cannot read.
     */
    private final Logger logger = ServiceLocator.get(Logger.class);

    /**
     * Pairs a display name with its value. Sorting and toString both use the name, so
     * ArrayAdapter's default binding puts the name into text1.
     */
    private class SettingItem<S> extends Pair<String, S> implements Comparable<ConfigurationController.SettingItem<S>> {
        public SettingItem(String name, S option) {
            super(name, option);
        }

        @Override
        public int compareTo(ConfigurationController.SettingItem<S> another) {
            // Uses plain String.compareTo, which is case-sensitive, so uppercase letters sort
            // before lowercase ones.
            return first.compareTo(another.first);
        }

        @Override
        public String toString() {
            return first;
        }
    }

    /**
     * Carries a null value; getView tells headers apart with instanceof, not by the null.
     */
    private class HeaderItem extends SettingItem<Object> {
        public HeaderItem(String name) {
            super(name, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(StringIds.activityConfiguration);
        setupToolbar();
        setTitle(ResourceIds.res2131953017);

        List<SettingItem<?>> settingItems = buildItems();

        // simple_list_item_2 provides the text1 and text2 views that the adapter fills.
        ListView settingListView = (ListView) findViewById(ViewIds2.settingsList);
        settingListView.setAdapter(new SettingsAdapter(this, android.R.layout.simple_list_item_2, settingItems));
    }

    /**
     * For example, FEATURE_NEW_PLAYER loses its prefix to give NEW_PLAYER, then becomes "new
     * player", and is passed to AppUtils.capitalize before being stored with its boolean value.
     */
    private List<SettingItem<?>> buildItems() {
        List<SettingItem<Boolean>> featuresList = new ArrayList<>();
        List<SettingItem<String>> constantList = new ArrayList<>();

        for (Field field : BuildConfig.class.getDeclaredFields()) {
            // getBoolean(null) and get(null) only work on static fields, so instance fields are
            // skipped.
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }

            try {
                // Boolean.TYPE matches only the primitive type. Boolean fields without the
                // FEATURE_ prefix, and fields of any other type, are dropped.
                if (field.getType().equals(Boolean.TYPE) && (field.getName().startsWith("FEATURE_"))) {
                    boolean enabled = field.getBoolean(null);
                    String featureName = field.getName().replaceFirst("FEATURE_", "").replaceAll("_", " ").toLowerCase();
                    featuresList.add(new SettingItem<Boolean>(AppUtils.capitalize(featureName), enabled));
                } else if (field.getType().equals(String.class)) {
                    // A null constant is stored as null, which matches neither value branch in
                    // getView.
                    String constantValue = (String) field.get(null);
                    String constantName = field.getName().replaceAll("_", " ").toLowerCase();
                    constantList.add(new SettingItem<String>(AppUtils.capitalize(constantName), constantValue));
                }
            } catch (IllegalAccessException e) {
                logger.error(e);
            }
        }
        // Each group is sorted on its own so that the headers stay at the group boundaries after
        // joining.
        Collections.sort(featuresList);
        Collections.sort(constantList);

        List<SettingItem<?>> settingItems = new ArrayList<>();
        settingItems.add(new HeaderItem(getString(ResourceIds.res2131952603)));
        settingItems.addAll(constantList);
        settingItems.add(new HeaderItem(getString(ResourceIds.res2131952243)));
        settingItems.addAll(featuresList);

        return settingItems;
    }

    private class SettingsAdapter extends ArrayAdapter<SettingItem<?>> {

        public SettingsAdapter(Context context, int resource, List<SettingItem<?>> objects) {
            // Passing text1 as the field id makes ArrayAdapter write each item's toString, the
            // name, into that view.
            super(context, resource, android.R.id.text1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates a new row or reuses convertView, and already fills text1.
            View root = super.getView(position, convertView, parent);

            TextView nameText = (TextView) root.findViewById(android.R.id.text1);
            TextView optionText = (TextView) root.findViewById(android.R.id.text2);
            SettingItem<?> item = getItem(position);

            // Cleanup
            nameText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            // Rows are recycled, so the check icon and its tint from an enabled feature row must
            // be removed before this row is bound.
            TextViewCompat.setCompoundDrawableTintList(nameText, null);

            if (item instanceof HeaderItem) {
                // A header drops the item background and hides the value line.
                root.setBackground(null);
                nameText.setText(item.first);
                optionText.setVisibility(View.GONE);
            } else {
                root.setBackgroundColor(StatusBarColors.getColor(root, MenuIds.listItemBackground));
                nameText.setText(item.first);
                // A disabled feature shows no icon; the missing check is what marks it as off.
                if (item.second instanceof Boolean) {
                    optionText.setVisibility(View.GONE);
                    if ((Boolean) item.second) {
                        nameText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, ViewIds.checkIcon, 0);
                        TextViewCompat.setCompoundDrawableTintList(nameText, ColorStateList.valueOf(StatusBarColors.getColor(root, MenuIds.checkedIconTint)));
                    }
                } else if (item.second instanceof String) {
                    optionText.setVisibility(View.VISIBLE);
                    optionText.setText((String) item.second);
                }
            }
            return root;
        }
    }
}
