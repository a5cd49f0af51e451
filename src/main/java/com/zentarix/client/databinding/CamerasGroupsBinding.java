/*
 * Gives typed access to the cameras_groups layout: a FrameLayout root and twelve children. These
 * include the groups RecyclerView, the expandable list of ungrouped cameras, an empty-list panel,
 * three status containers and the back and refresh buttons. inflate builds the tree and passes it
 * to bind, which checks each child by id in declaration order and constructs the binding only when
 * all twelve exist. The class sets no visibility or content; it only hands out the references.
 */
package com.zentarix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zentarix.client.R;

/**
 * View binding for layout cameras_groups.
 */
public final class CamerasGroupsBinding implements ViewBinding {
  /**
   * Private and typed as FrameLayout so getRoot can return the concrete root type that bind cast
   * it to.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final TextView emptyListDescription;

  @NonNull
  public final TextView emptyListTitle;

  @NonNull
  public final LinearLayout emptyListView;

  @NonNull
  public final TextView errorDescription;

  @NonNull
  public final RecyclerView groupsRecyclerView;

  @NonNull
  public final FrameLayout marketingView;

  @NonNull
  public final Button refreshButton;

  @NonNull
  public final LinearLayout statusFailed;

  @NonNull
  public final FrameLayout statusPrepared;

  @NonNull
  public final FrameLayout statusSucceeded;

  @NonNull
  public final ExpandableListView ungroupedCamerasList;

  private CamerasGroupsBinding(@NonNull FrameLayout rootView, @NonNull Button backButton, @NonNull TextView emptyListDescription, @NonNull TextView emptyListTitle, @NonNull LinearLayout emptyListView, @NonNull TextView errorDescription, @NonNull RecyclerView groupsRecyclerView, @NonNull FrameLayout marketingView, @NonNull Button refreshButton, @NonNull LinearLayout statusFailed, @NonNull FrameLayout statusPrepared, @NonNull FrameLayout statusSucceeded, @NonNull ExpandableListView ungroupedCamerasList) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.emptyListDescription = emptyListDescription;
    this.emptyListTitle = emptyListTitle;
    this.emptyListView = emptyListView;
    this.errorDescription = errorDescription;
    this.groupsRecyclerView = groupsRecyclerView;
    this.marketingView = marketingView;
    this.refreshButton = refreshButton;
    this.statusFailed = statusFailed;
    this.statusPrepared = statusPrepared;
    this.statusSucceeded = statusSucceeded;
    this.ungroupedCamerasList = ungroupedCamerasList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamerasGroupsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and no attaching, leaving the root
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamerasGroupsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching is wanted, because inflate would then
    // return the parent instead of the layout root. The parent is still given so the root's layout
    // params are generated for it.
    View root = inflater.inflate(R.layout.cameras_groups, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    // bind runs after any addView, so a layout missing a required child has already been added to
    // the parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static CamerasGroupsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookup order follows the constructor's argument order, and id always holds the most recent
      // one tried. With backButton present but emptyListTitle absent, the break leaves id equal to
      // R.id.emptyListTitle, and that is the name reported.
      id = R.id.backButton;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.emptyListDescription;
      TextView emptyListDescription = ViewBindings.findChildViewById(rootView, id);
      if (emptyListDescription == null) {
        break missingId;
      }

      id = R.id.emptyListTitle;
      TextView emptyListTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyListTitle == null) {
        break missingId;
      }

      id = R.id.emptyListView;
      LinearLayout emptyListView = ViewBindings.findChildViewById(rootView, id);
      if (emptyListView == null) {
        break missingId;
      }

      id = R.id.errorDescription;
      TextView errorDescription = ViewBindings.findChildViewById(rootView, id);
      if (errorDescription == null) {
        break missingId;
      }

      id = R.id.groupsRecyclerView;
      RecyclerView groupsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (groupsRecyclerView == null) {
        break missingId;
      }

      id = R.id.marketingView;
      FrameLayout marketingView = ViewBindings.findChildViewById(rootView, id);
      if (marketingView == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      Button refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.statusFailed;
      LinearLayout statusFailed = ViewBindings.findChildViewById(rootView, id);
      if (statusFailed == null) {
        break missingId;
      }

      id = R.id.statusPrepared;
      FrameLayout statusPrepared = ViewBindings.findChildViewById(rootView, id);
      if (statusPrepared == null) {
        break missingId;
      }

      id = R.id.statusSucceeded;
      FrameLayout statusSucceeded = ViewBindings.findChildViewById(rootView, id);
      if (statusSucceeded == null) {
        break missingId;
      }

      id = R.id.ungroupedCamerasList;
      ExpandableListView ungroupedCamerasList = ViewBindings.findChildViewById(rootView, id);
      if (ungroupedCamerasList == null) {
        break missingId;
      }

      // Reached only after all twelve lookups returned views; the cast to FrameLayout fails with
      // ClassCastException if the layout root is another type.
      return new CamerasGroupsBinding((FrameLayout) rootView, backButton, emptyListDescription, emptyListTitle, emptyListView, errorDescription, groupsRecyclerView, marketingView, refreshButton, statusFailed, statusPrepared, statusSucceeded, ungroupedCamerasList);
    }
    // getResourceName gives the full resource name for the id recorded at the break.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is the failure type, so callers catching it see the view name
    // appended to the fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
