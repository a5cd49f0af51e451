package res;

import com.zentarix.client.R;

/**
 * Theme attributes that name a view's default style; each field reads the R value its callers use
 * it as. Not final, like ResourceIds.
 */
public final class StyleDefaults {
    /** The theme attribute holding the archive timeline's style. */
    public static int timelineStyle = R.attr.timelineStyle;

    private StyleDefaults() {
    }
}
