/*
 * Holds typed references to a screen built around a ViewFlipper: an app bar, a toolbar, a
 * BannerHostContainer, and four nested bindings for the empty, error, loading and normal children.
 * inflate builds the tree from StringIds.stateful_content and passes it to bind. bind looks up
 * eight views in field order, wraps four of them in their own binding classes, and throws on the
 * first id that has no view. The private constructor runs only once every lookup and nested bind
 * has returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.feature.banner.ui.BannerHostContainer;

import androidx.viewbinding.ViewBindings;

public final class StatefulContentBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final BannerHostContainer bannerContainer;

  @NonNull
  public final ViewFlipper contentFlipper;

  @NonNull
  public final EmptyStateBinding emptyState;

  @NonNull
  public final ErrorStateBinding errorState;

  /**
   * Typed as RootFrameBinding, whose name does not match this field's name; the view comes from
   * ViewIds2.loadingState.
   */
  @NonNull
  public final RootFrameBinding loadingState;

  @NonNull
  public final LayoutsListBinding normalState;

  @NonNull
  public final MaterialToolbar toolbar;

  private StatefulContentBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull BannerHostContainer bannerContainer, @NonNull ViewFlipper contentFlipper,
      @NonNull EmptyStateBinding emptyState, @NonNull ErrorStateBinding errorState,
      @NonNull RootFrameBinding loadingState, @NonNull LayoutsListBinding normalState,
      @NonNull MaterialToolbar toolbar) {
    this.rootLayout = rootView;
    this.appBar = appBar;
    this.bannerContainer = bannerContainer;
    this.contentFlipper = contentFlipper;
    this.emptyState = emptyState;
    this.errorState = errorState;
    this.loadingState = loadingState;
    this.normalState = normalState;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static StatefulContentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // For example, a layout missing both errorState and toolbar fails naming ViewIds2.errorState.
    // That check comes first and breaks before the toolbar is searched for.
    missingId: {
      id = ViewIds2.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = ViewIds2.bannerHostContainer;
      BannerHostContainer bannerContainer =
          (BannerHostContainer) ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = ViewIds2.contentFlipper;
      ViewFlipper contentFlipper = ViewBindings.findChildViewById(rootView, id);
      if (contentFlipper == null) {
        break missingId;
      }

      // Each nested state view is null-checked here before its own bind runs. An exception from
      // one of those four bind calls leaves this method directly, skipping the resource-name
      // message below.
      id = ViewIds2.emptyState;
      View emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      EmptyStateBinding binding_emptyState = EmptyStateBinding.bind(emptyState);

      id = ViewIds2.errorState;
      View errorState = ViewBindings.findChildViewById(rootView, id);
      if (errorState == null) {
        break missingId;
      }
      ErrorStateBinding binding_errorState = ErrorStateBinding.bind(errorState);

      id = ViewIds2.loadingState;
      View loadingState = ViewBindings.findChildViewById(rootView, id);
      if (loadingState == null) {
        break missingId;
      }
      RootFrameBinding binding_loadingState = RootFrameBinding.bind(loadingState);

      id = ViewIds2.normalState;
      View normalState = ViewBindings.findChildViewById(rootView, id);
      if (normalState == null) {
        break missingId;
      }
      LayoutsListBinding binding_normalState = LayoutsListBinding.bind(normalState);

      id = ViewIds2.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the root cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new StatefulContentBinding((ConstraintLayout) rootView, appBar, bannerContainer,
          contentFlipper, binding_emptyState, binding_errorState, binding_loadingState,
          binding_normalState, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static StatefulContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the new view, not the parent, becomes the root passed to bind. If
    // attachToParent is true, the parent must be non-null.
    View root = inflater.inflate(StringIds.stateful_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  private final ConstraintLayout rootLayout;
}
