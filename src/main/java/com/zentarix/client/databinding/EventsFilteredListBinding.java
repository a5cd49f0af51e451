/*
 * Gives typed access to the events_filtered_list layout: a LinearLayout root with a toolbar, a
 * swipe-to-refresh container, a RecyclerView, a loading ProgressBar, a not-found panel and a retry
 * button. Both inflate overloads end in bind, which resolves the six children by id in a fixed
 * order and constructs the binding only when all are present. The class holds references only; it
 * sets no listeners, adapters or visibility.
 */
package com.zentarix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;
import com.zentarix.client.R;

/**
 * View binding for layout events_filtered_list.
 */
public final class EventsFilteredListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar loadingPanel;

  @NonNull
  public final LinearLayout notFoundPanel;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final SwipeRefreshLayout swipeToRefresh;

  @NonNull
  public final MaterialToolbar toolbar;

  private EventsFilteredListBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar loadingPanel, @NonNull LinearLayout notFoundPanel, @NonNull RecyclerView recycler, @NonNull Button retryButton, @NonNull SwipeRefreshLayout swipeToRefresh, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.loadingPanel = loadingPanel;
    this.notFoundPanel = notFoundPanel;
    this.recycler = recycler;
    this.retryButton = retryButton;
    this.swipeToRefresh = swipeToRefresh;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventsFilteredListBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attaching, so the caller adds the root to
    // a container later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventsFilteredListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater returns the layout root, not the parent; attaching, if
    // requested, happens in the following addView.
    View root = inflater.inflate(R.layout.events_filtered_list, parent, false);
    // A true attachToParent with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventsFilteredListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The id variable is updated before each lookup. If recycler is missing, the break happens
      // with id set to R.id.recycler, and the later checks for retryButton, swipeToRefresh and
      // toolbar never run.
      id = R.id.loadingPanel;
      ProgressBar loadingPanel = ViewBindings.findChildViewById(rootView, id);
      if (loadingPanel == null) {
        break missingId;
      }

      id = R.id.notFoundPanel;
      LinearLayout notFoundPanel = ViewBindings.findChildViewById(rootView, id);
      if (notFoundPanel == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.retryButton;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.swipeToRefresh;
      SwipeRefreshLayout swipeToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeToRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout; otherwise ClassCastException is thrown here.
      return new EventsFilteredListBinding((LinearLayout) rootView, loadingPanel, notFoundPanel, recycler, retryButton, swipeToRefresh, toolbar);
    }
    // Resolves the recorded id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
