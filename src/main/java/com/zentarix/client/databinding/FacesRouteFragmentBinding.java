/*
 * Wraps the faces_route_fragment layout, whose FrameLayout root is the only view referenced. bind
 * has no child lookups and only casts the root. The popup host and lifecycle owner are plain
 * nullable fields stored by their setters and returned by their getters; setting either affects no
 * view.
 */
package com.zentarix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zentarix.client.R;
import com.zentarix.client.domain.account.AuthPopupsHost;

/**
 * View binding for layout faces_route_fragment. The data-binding variables are held for the caller; the layout has no expressions.
 */
public final class FacesRouteFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Starts as null and stays so until setPopupHost is called; nothing here reads it except
   * getPopupHost.
   */
  @Nullable
  private AuthPopupsHost popupHost;

  @Nullable
  private LifecycleOwner lifecycleOwner;

  private FacesRouteFragmentBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @Nullable
  public AuthPopupsHost getPopupHost() {
    return popupHost;
  }

  public void setPopupHost(@Nullable AuthPopupsHost popupHost) {
    this.popupHost = popupHost;
  }

  @Nullable
  public LifecycleOwner getLifecycleOwner() {
    return lifecycleOwner;
  }

  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    this.lifecycleOwner = lifecycleOwner;
  }

  @NonNull
  public static FacesRouteFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FacesRouteFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the FrameLayout root is returned; addView below
    // attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.faces_route_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FacesRouteFragmentBinding bind(@NonNull View rootView) {
    // A root that is not a FrameLayout throws ClassCastException.
    return new FacesRouteFragmentBinding((FrameLayout) rootView);
  }
}
