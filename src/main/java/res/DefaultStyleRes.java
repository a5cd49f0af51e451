package res;

import com.zentarix.client.R;

/**
 * Default style resources of views, used when neither the layout nor the theme gives one; each
 * field reads the R value its callers use it as. Not final, like ResourceIds.
 */
public final class DefaultStyleRes {
    /** The archive timeline's default look. */
    public static int timeline = R.style.Timeline;

    private DefaultStyleRes() {
    }
}
