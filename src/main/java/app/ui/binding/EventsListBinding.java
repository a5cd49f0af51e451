/*
 * Holds the four views of an events list screen: a RecyclerView, a swipe refresher and two
 * floating action buttons, all of them required. bind checks them by id in turn and throws a
 * NullPointerException naming the first one it cannot find. Otherwise it passes the root, cast to
 * FrameLayout, and the four views to the private constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class EventsListBinding {
    private final FrameLayout rootView;

    public final RecyclerView eventsList;

    public final ExtendedFloatingActionButton newEventsButton;

    public final SwipeRefreshLayout refresher;

    public final FloatingActionButton scrollToTopButton;

    private EventsListBinding(FrameLayout rootView, RecyclerView eventsList,
            ExtendedFloatingActionButton newEventsButton, SwipeRefreshLayout refresher,
            FloatingActionButton scrollToTopButton) {
        this.rootView = rootView;
        this.eventsList = eventsList;
        this.newEventsButton = newEventsButton;
        this.refresher = refresher;
        this.scrollToTopButton = scrollToTopButton;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * The checks run in the order events_list, new_events_button, refresher, scroll_to_top_button,
     * so a layout lacking only the last two reports refresher. The lookups search the whole
     * subtree beneath the root, so how these views are nested inside one another does not matter.
     */
    public static EventsListBinding bind(View rootView) {
        int id;
        missingId: {
            id = ViewIds2.events_list;
            RecyclerView eventsList = ViewBindings.findChildViewById(rootView, id);
            if (eventsList != null) {
                id = ViewIds2.new_events_button;
                ExtendedFloatingActionButton newEventsButton = ViewBindings.findChildViewById(rootView, id);
                if (newEventsButton != null) {
                    id = ViewIds2.refresher;
                    SwipeRefreshLayout refresher = ViewBindings.findChildViewById(rootView, id);
                    if (refresher != null) {
                        id = ViewIds2.scroll_to_top_button;
                        FloatingActionButton scrollToTopButton = ViewBindings.findChildViewById(rootView, id);
                        if (scrollToTopButton != null) {
                            // A root of any type other than FrameLayout fails this cast with
                            // ClassCastException.
                            return new EventsListBinding((FrameLayout) rootView, eventsList, newEventsButton, refresher, scrollToTopButton);
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
