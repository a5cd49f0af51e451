/*
 * Wraps the faces_feedback_send layout, exposing its ScrollView root and one required EditText.
 * bind checks only that EditText and fails with the view's resource name if it is missing. The
 * view model and lifecycle owner are held in plain nullable fields that the setters store and the
 * getters return; setting them changes no view.
 */
package com.zentarix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zentarix.client.R;
import com.zentarix.client.ui.facerecognition.FacesFeedbackViewModel;

/**
 * View binding for layout faces_feedback_send. The data-binding variables are held for the caller; the layout has no expressions.
 */
public final class FacesFeedbackSendBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText lastInput;

  /**
   * Null until setViewModel is called, and nothing in this class reads it apart from getViewModel.
   */
  @Nullable
  private FacesFeedbackViewModel viewModel;

  @Nullable
  private LifecycleOwner lifecycleOwner;

  private FacesFeedbackSendBinding(@NonNull ScrollView rootView, @NonNull EditText lastInput) {
    this.rootView = rootView;
    this.lastInput = lastInput;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @Nullable
  public FacesFeedbackViewModel getViewModel() {
    return viewModel;
  }

  public void setViewModel(@Nullable FacesFeedbackViewModel viewModel) {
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
  public static FacesFeedbackSendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FacesFeedbackSendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned view is the ScrollView root. Attaching, if
    // asked, happens through addView on a parent that must then be non-null.
    View root = inflater.inflate(R.layout.faces_feedback_send, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FacesFeedbackSendBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // With one required view, the break can only report lastInput.
      id = R.id.lastInput;
      EditText lastInput = ViewBindings.findChildViewById(rootView, id);
      if (lastInput == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ScrollView; another type throws
      // ClassCastException.
      return new FacesFeedbackSendBinding((ScrollView) rootView, lastInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
