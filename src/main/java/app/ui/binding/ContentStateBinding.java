/*
 * Binds a pull-to-refresh screen whose content area switches between several state panels inside a
 * ViewFlipper. inflate builds the layout and passes the root to bind. bind finds each child, wraps
 * the panel children in their own binding types and returns one object holding them all. The root
 * is a SwipeRefreshLayout and is also stored as refresher, so getRoot and refresher return the
 * same view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class ContentStateBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final ViewFlipper contentFlipper;

  @NonNull
  public final ConnectPromptBinding emptyState;

  @NonNull
  public final ErrorStateBinding errorState;

  @NonNull
  public final LoadingStateBinding loadingState;

  @NonNull
  public final TitleTextBinding noResultsState;

  @NonNull
  public final CamerasListBinding normalState;

  @NonNull
  public final ComposeView promoContainer;

  /**
   * The same object as the root, because bind casts the root rather than looking up a child.
   */
  @NonNull
  public final SwipeRefreshLayout refresher;

  private ContentStateBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull ViewFlipper contentFlipper, @NonNull ConnectPromptBinding emptyState,
      @NonNull ErrorStateBinding errorState, @NonNull LoadingStateBinding loadingState,
      @NonNull TitleTextBinding noResultsState, @NonNull CamerasListBinding normalState,
      @NonNull ComposeView promoContainer, @NonNull SwipeRefreshLayout refresher) {
    this.rootView = rootView;
    this.contentFlipper = contentFlipper;
    this.emptyState = emptyState;
    this.errorState = errorState;
    this.loadingState = loadingState;
    this.noResultsState = noResultsState;
    this.normalState = normalState;
    this.promoContainer = promoContainer;
    this.refresher = refresher;
  }

  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the root is added to it below, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(StringIds.contentStateLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentStateBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    missingId: {
      id = ViewIds2.contentFlipper;
      ViewFlipper contentFlipper = ViewBindings.findChildViewById(rootView, id);
      if (contentFlipper == null) {
        break missingId;
      }

      id = ViewIds2.emptyState;
      // Panel children are found as plain Views and null-checked first, because each nested bind
      // takes a non-null view.
      View emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      // Nothing here catches an exception thrown inside a nested bind, so a failure there escapes
      // with that panel's own message instead of the one below.
      ConnectPromptBinding binding_emptyState = ConnectPromptBinding.bind(emptyState);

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
      LoadingStateBinding binding_loadingState = LoadingStateBinding.bind(loadingState);

      id = ViewIds2.noResultsState;
      View noResultsState = ViewBindings.findChildViewById(rootView, id);
      if (noResultsState == null) {
        break missingId;
      }
      TitleTextBinding binding_noResultsState = TitleTextBinding.bind(noResultsState);

      id = ViewIds2.normalState;
      View normalState = ViewBindings.findChildViewById(rootView, id);
      if (normalState == null) {
        break missingId;
      }
      CamerasListBinding binding_normalState = CamerasListBinding.bind(normalState);

      id = ViewIds2.promoContainer;
      ComposeView promoContainer = ViewBindings.findChildViewById(rootView, id);
      if (promoContainer == null) {
        break missingId;
      }

      // There is no lookup for the refresher: the root itself is cast, so a root of any other type
      // throws ClassCastException before the constructor runs.
      SwipeRefreshLayout refresher = (SwipeRefreshLayout) rootView;

      return new ContentStateBinding((SwipeRefreshLayout) rootView, contentFlipper, binding_emptyState, binding_errorState, binding_loadingState, binding_noResultsState, binding_normalState, promoContainer, refresher);
    }
    // id still holds the last ID tried. For example, if only errorState is absent, contentFlipper
    // and emptyState have passed, and the message names errorState's resource in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
