/*
 * Keeps an expandable widget's expanded flag and component id hint and round-trips them through a
 * Bundle. The constructor casts the widget to View, so a widget that is not a View throws
 * ClassCastException. Restoring an expanded state tells an enclosing CoordinatorLayout to update
 * the views that depend on this one.
 */
package view.expand;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

public final class ExpandableStateHelper {
    private boolean expanded = false;
    private int expandedComponentIdHint = 0;
    private final View view;


    public ExpandableStateHelper(ExpandableWidget expandableWidget) {
        view = (View) expandableWidget;
    }

    private void notifyParentExpanded() {
        ViewParent parent = view.getParent();
        // Only a direct CoordinatorLayout parent is notified, and any other parent is ignored.
        if (parent instanceof CoordinatorLayout) {
            ((CoordinatorLayout)parent).dispatchDependentViewsChanged(view);
        }
    }

    public void restoreState(Bundle state) {

        // Missing keys fall back to not expanded and a hint of 0, the same as a fresh helper.
        expanded = state.getBoolean("expanded", false);
        expandedComponentIdHint = state.getInt("expandedComponentIdHint", 0);
        if (expanded) notifyParentExpanded();
    }

    public Bundle saveState() {

        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", expanded);
        bundle.putInt("expandedComponentIdHint", expandedComponentIdHint);

        return bundle;
    }

    public int getExpandedComponentIdHint() {
        return expandedComponentIdHint;
    }

    public boolean isExpanded() {
        return expanded;
    }


    public void setExpandedComponentIdHint(int expandedComponentId) {
        expandedComponentIdHint = expandedComponentId;
    }


}
