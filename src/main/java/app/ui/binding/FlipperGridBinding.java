/*
 * Binds a screen with a CoordinatorLayout root, an app bar and toolbar, a ViewFlipper, a grid and
 * two included state layouts. It is the only class here with a one-argument inflate, which uses no
 * parent and never attaches. bind walks the required ids in order. For the empty and error states
 * it finds each include's root and delegates to EmptyStateBinding.bind and ErrorStateBinding.bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class FlipperGridBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ViewFlipper contentFlipper;

  @NonNull
  public final EmptyStateBinding emptyState;

  @NonNull
  public final ErrorStateBinding errorState;

  @NonNull
  public final GridView gridView;

  @NonNull
  public final MaterialToolbar toolbar;

  private FlipperGridBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull ViewFlipper contentFlipper, @NonNull EmptyStateBinding emptyState,
      @NonNull ErrorStateBinding errorState, @NonNull GridView gridView,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.contentFlipper = contentFlipper;
    this.emptyState = emptyState;
    this.errorState = errorState;
    this.gridView = gridView;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlipperGridBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing false guarantees parent.addView is never reached with the null parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlipperGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(StringIds.flipperGrid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlipperGridBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = ViewIds2.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = ViewIds2.contentFlipper;
      ViewFlipper contentFlipper = ViewBindings.findChildViewById(rootView, id);
      if (contentFlipper == null) {
        break missingId;
      }

      id = ViewIds2.emptyState;
      View emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      // The include's root is bound as a whole EmptyStateBinding. If it lacks its button,
      // description, image or title, that bind throws naming the inner id, and the error and grid
      // lookups below never run.
      EmptyStateBinding binding_emptyState = EmptyStateBinding.bind(emptyState);

      id = ViewIds2.errorState;
      View errorState = ViewBindings.findChildViewById(rootView, id);
      if (errorState == null) {
        break missingId;
      }
      ErrorStateBinding binding_errorState = ErrorStateBinding.bind(errorState);

      id = ViewIds2.gridView;
      GridView gridView = ViewBindings.findChildViewById(rootView, id);
      if (gridView == null) {
        break missingId;
      }

      id = ViewIds2.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all six lookups and both nested binds succeed. The CoordinatorLayout
      // cast is the last step that can fail.
      return new FlipperGridBinding((CoordinatorLayout) rootView, appBar, contentFlipper,
          binding_emptyState, binding_errorState, gridView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
