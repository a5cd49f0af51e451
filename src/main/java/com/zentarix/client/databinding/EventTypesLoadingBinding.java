/*
 * Wraps the event_types_loading layout, whose FrameLayout root is the only view it references.
 * bind does no child lookups, so it cannot fail for a missing view; it only casts the root. The
 * view model and lifecycle owner are plain mutable fields that start as null and are read back
 * unchanged through their getters; setting them does not touch any view.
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
import com.zentarix.client.ui.events.EventTypesViewModel;

/**
 * View binding for layout event_types_loading. The data-binding variables are held for the caller; the layout has no expressions.
 */
public final class EventTypesLoadingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Null until setViewModel is called; nothing in this class reads it except the getter.
   */
  @Nullable
  private EventTypesViewModel viewModel;

  @Nullable
  private LifecycleOwner lifecycleOwner;

  private EventTypesLoadingBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @Nullable
  public EventTypesViewModel getViewModel() {
    return viewModel;
  }

  public void setViewModel(@Nullable EventTypesViewModel viewModel) {
    this.viewModel = viewModel;
  }

  @Nullable
  public LifecycleOwner getLifecycleOwner() {
    return lifecycleOwner;
  }

  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    this.lifecycleOwner = lifecycleOwner;
  }

  @NonNull
  public static EventTypesLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventTypesLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.event_types_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventTypesLoadingBinding bind(@NonNull View rootView) {
    // Casts without checking, so a root of another type throws ClassCastException.
    return new EventTypesLoadingBinding((FrameLayout) rootView);
  }
}
