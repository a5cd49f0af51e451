/*
 * Binds the root_cameras layout, a LinearLayout with a banner host and a MaterialToolbar. inflate
 * builds the layout, optionally adds it to a parent, and hands the new root to bind, which finds
 * banner and then toolbar by id. A missing view ends in a NullPointerException carrying its
 * resource name, so no binding is made with a null field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;
import com.zentarix.client.R;
import com.zentarix.feature.banner.ui.BannerHostContainer;

/**
 * View binding for layout root_cameras.
 */
public final class RootCamerasBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BannerHostContainer banner;

  @NonNull
  public final MaterialToolbar toolbar;

  private RootCamerasBinding(@NonNull LinearLayout rootView, @NonNull BannerHostContainer banner, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.banner = banner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RootCamerasBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate with a null parent and no attaching, for callers that add the root
    // themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RootCamerasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False here keeps the inflater from attaching, so the returned view is the layout's own root
    // rather than parent; addView below does the attaching.
    View root = inflater.inflate(R.layout.root_cameras, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RootCamerasBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.banner;
      BannerHostContainer banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new RootCamerasBinding((LinearLayout) rootView, banner, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
