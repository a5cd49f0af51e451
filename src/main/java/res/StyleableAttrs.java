package res;

import com.zentarix.client.R;

/**
 * The archive timeline's styleable (R.styleable.Timeline) and the indexes of its attributes;
 * each field reads the R value its callers use it as. Not final, like ResourceIds.
 */
public final class StyleableAttrs {
    public static int[] timeline = R.styleable.Timeline;
    public static int recordColor = R.styleable.Timeline_recordColor;
    public static int unavailableRecordColor = R.styleable.Timeline_unavailableRecordColor;
    public static int dayDrawable = R.styleable.Timeline_dayDrawable;
    public static int sliderColor = R.styleable.Timeline_sliderColor;
    public static int dateTextColor = R.styleable.Timeline_dateTextColor;
    public static int dateBackgroundColor = R.styleable.Timeline_dateBackgroundColor;
    public static int scaleTextColor = R.styleable.Timeline_scaleTextColor;
    public static int scaleColor = R.styleable.Timeline_scaleColor;
    public static int highlightColor = R.styleable.Timeline_highlightColor;
    public static int backgroundColor = R.styleable.Timeline_backgroundColor;
    public static int filterRecords = R.styleable.Timeline_filterRecords;

    private StyleableAttrs() {
    }
}
