/*
 * Wraps the faces_landing_fragment layout, whose root is itself a RecyclerView, so getRoot returns
 * the list directly. bind performs no child lookups and cannot fail for a missing view; it only
 * casts the root.
 */
package com.zentarix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zentarix.client.R;

/**
 * View binding for layout faces_landing_fragment. The root is the list itself.
 */
public final class FacesLandingFragmentBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  private FacesLandingFragmentBinding(@NonNull RecyclerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FacesLandingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FacesLandingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the list to parent only when attachToParent is true,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.faces_landing_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FacesLandingFragmentBinding bind(@NonNull View rootView) {
    // A root that is not a RecyclerView throws ClassCastException.
    return new FacesLandingFragmentBinding((RecyclerView) rootView);
  }
}
