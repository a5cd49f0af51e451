/*
 * Gives typed access to the camera_attaching layout: its root LinearLayout and ten child views,
 * among them the camera view, the name input, the progress panel and the scroll container. Both
 * inflate overloads build the tree and pass it to bind. bind looks up each child by id in a fixed
 * order and calls the private constructor only once all ten are found. Every field is final and
 * set once there, so a binding never holds a partial set of views; a missing child makes bind
 * throw instead.
 */
package com.zentarix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zentarix.client.R;
import com.zentarix.client.ui.custom.WizardQRCameraView;

/**
 * View binding for layout camera_attaching.
 */
public final class CameraAttachingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WizardQRCameraView cameraImage;

  @NonNull
  public final EditText cameraNameInput;

  @NonNull
  public final Button helpButton;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final LinearLayout nameLayout;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final TextView progressDescription;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final TextView progressMessage;

  @NonNull
  public final ScrollView scrollView;

  private CameraAttachingBinding(@NonNull LinearLayout rootView, @NonNull WizardQRCameraView cameraImage, @NonNull EditText cameraNameInput, @NonNull Button helpButton, @NonNull FrameLayout imageContainer, @NonNull LinearLayout nameLayout, @NonNull Button nextButton, @NonNull TextView progressDescription, @NonNull LinearLayout progressLayout, @NonNull TextView progressMessage, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.cameraImage = cameraImage;
    this.cameraNameInput = cameraNameInput;
    this.helpButton = helpButton;
    this.imageContainer = imageContainer;
    this.nameLayout = nameLayout;
    this.nextButton = nextButton;
    this.progressDescription = progressDescription;
    this.progressLayout = progressLayout;
    this.progressMessage = progressMessage;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraAttachingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is inflated without a container's layout params and the caller
    // must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraAttachingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always left off in the inflate call and done by addView below. That keeps the
    // returned view the inflated root itself, while the parent, if any, still resolves its layout
    // params.
    View root = inflater.inflate(R.layout.camera_attaching, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraAttachingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each id is stored before its lookup, so after a break it names the view that failed. If
      // both cameraImage and helpButton are absent, the message names cameraImage because it is
      // checked first.
      id = R.id.cameraImage;
      WizardQRCameraView cameraImage = ViewBindings.findChildViewById(rootView, id);
      if (cameraImage == null) {
        break missingId;
      }

      id = R.id.cameraNameInput;
      EditText cameraNameInput = ViewBindings.findChildViewById(rootView, id);
      if (cameraNameInput == null) {
        break missingId;
      }

      id = R.id.helpButton;
      Button helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      FrameLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      LinearLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.progressDescription;
      TextView progressDescription = ViewBindings.findChildViewById(rootView, id);
      if (progressDescription == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.progressMessage;
      TextView progressMessage = ViewBindings.findChildViewById(rootView, id);
      if (progressMessage == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here, after every child lookup has passed.
      return new CameraAttachingBinding((LinearLayout) rootView, cameraImage, cameraNameInput, helpButton, imageContainer, nameLayout, nextButton, progressDescription, progressLayout, progressMessage, scrollView);
    }
    // Converts the numeric id into its resource name so the message identifies the missing view by
    // name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
