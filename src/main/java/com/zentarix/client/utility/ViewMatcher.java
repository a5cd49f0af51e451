/*
 * Predicate contract that decides whether a given view meets some condition.
 */
package com.zentarix.client.utility;

import android.view.View;

public interface ViewMatcher {

    boolean matches(View view);

}
