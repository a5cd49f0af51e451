/*
 * Holds typed references to the views of one inflated layout whose root is a CoordinatorLayout, so
 * callers reach its app bar, banner host, fragment container and toolbar without their own
 * lookups. inflate builds the view tree and hands it to bind, which finds each required child by
 * id in a fixed order. bind then either builds the binding or throws, naming the first child it
 * could not find. All fields are final and set once in the private constructor, so a binding
 * always matches the tree it was built from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.feature.banner.ui.BannerHostContainer;

import androidx.viewbinding.ViewBindings;

public final class BannerFragmentBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final BannerHostContainer bannerHostContainer;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final MaterialToolbar toolbar;

  private BannerFragmentBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull BannerHostContainer bannerHostContainer,
      @NonNull FragmentContainerView container, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.bannerHostContainer = bannerHostContainer;
    this.fragmentContainer = container;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout params from parent without attaching
    // the view. Attaching happens next only on request, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(StringIds.bannerFragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = ViewIds2.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = ViewIds2.bannerHostContainer;
      BannerHostContainer bannerHostContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerHostContainer == null) {
        break missingId;
      }

      id = ViewIds2.container;
      FragmentContainerView container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = ViewIds2.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new BannerFragmentBinding((CoordinatorLayout) rootView, appBar, bannerHostContainer,
          container, toolbar);
    }
    // Turns the numeric id into its resource name for the message. For example, if both the
    // fragment container and the toolbar are missing, the container is reported because it is
    // checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
