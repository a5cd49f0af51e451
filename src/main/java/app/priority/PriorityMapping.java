/*
 * Keeps two static lookups, from Priority to int and back, filled once in the static initializer.
 * Three priorities are mapped: DEFAULT is 0, VERY_LOW is 1 and HIGHEST is 2. Lookups in either
 * direction throw for anything unmapped.
 */
package app.priority;

import android.util.SparseArray;

import com.google.android.datatransport.Priority;

import java.util.HashMap;

/**
 * Maps priorities to integer values and back.
 */
public final class PriorityMapping {
    private static SparseArray<Priority> priorityByValue = new SparseArray<>();
    private static HashMap<Priority, Integer> valueByPriority = new HashMap<>();

    static {
        valueByPriority.put(Priority.DEFAULT, 0);
        valueByPriority.put(Priority.VERY_LOW, 1);
        valueByPriority.put(Priority.HIGHEST, 2);

        // The reverse map is built from the forward one, so the two always agree.
        for (Priority priority : valueByPriority.keySet())
            priorityByValue.append(valueByPriority.get(priority), priority);
    }

    public static int toValue(Priority priority) {
        Integer value = valueByPriority.get(priority);
        // Any priority without an entry, including null, ends here.
        if (value == null)
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        return value;
    }

    public static Priority fromValue(int value) {
        Priority priority = priorityByValue.get(value);
        // Any other int, such as 3 or -1, has no entry and throws.
        if (priority == null)
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        return priority;
    }
}
