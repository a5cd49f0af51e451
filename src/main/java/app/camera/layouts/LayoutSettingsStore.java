/*
 * Saves a grid column count for each layout, separately for portrait and landscape, in private
 * shared preferences, with an in-memory cache in front. Reads fill the cache on first access,
 * falling back to 2 columns in portrait and 3 in landscape, and writes update the cache before an
 * asynchronous apply.
 */
package app.camera.layouts;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class LayoutSettingsStore {

    private final Context context;

    private String buildKey(String layoutId, boolean portrait) {
        // Layout "abc" in portrait gives key "abc_P", in landscape "abc_L".
        return String.format("%s_%s", layoutId, portrait ? "P" : "L");
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("LayoutSettingsSharedPreferences", Context.MODE_PRIVATE);
    }

    private Map<String, Integer> cache = new HashMap<>();

    public LayoutSettingsStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public int getColumns(String layoutId, boolean portrait) {
        final String key = buildKey(layoutId, portrait);
        Integer result = cache.get(key);
        if (result == null) {
            int defColumns = portrait ? 2 : 3;
            // The stored value wins over the default once setColumns has saved one.
            result = getPreferences(context).getInt(key, defColumns);
            cache.put(key, result);
        }
        return result;
    }

    public void setColumns(String layoutId, boolean portrait, int columns) {
        final String key = buildKey(layoutId, portrait);
        // The cache is updated first, so a getColumns right after this sees the new value before
        // apply finishes writing.
        cache.put(key, columns);

        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, columns);
        editor.apply();
    }
}
