/*
 * Holds typed references to the views of the attachment_code_manual_input layout. inflate builds
 * the layout from XML and hands its root to bind. bind finds each required child by id and creates
 * the binding through the private constructor, or throws if one is missing. Callers then read the
 * public fields and use getRoot() as the view to show.
 */
package com.zentarix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zentarix.client.R;

/**
 * View binding for layout attachment_code_manual_input.
 */
public final class AttachmentCodeManualInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView counter;

  @NonNull
  public final TextView hintLabel;

  @NonNull
  public final EditText input;

  @NonNull
  public final TextView inputHint;

  @NonNull
  public final TextView macHint;

  /**
   * This is the same object as rootView, because bind casts the root itself instead of looking up
   * a child.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final TextView scanTitle;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextView whereToFindLink;

  private AttachmentCodeManualInputBinding(@NonNull LinearLayout rootView, @NonNull TextView counter, @NonNull TextView hintLabel, @NonNull EditText input, @NonNull TextView inputHint, @NonNull TextView macHint, @NonNull LinearLayout rootLayout, @NonNull ImageView scanButton, @NonNull TextView scanTitle, @NonNull ScrollView scrollView, @NonNull Button submitButton, @NonNull TextView whereToFindLink) {
    this.rootView = rootView;
    this.counter = counter;
    this.hintLabel = hintLabel;
    this.input = input;
    this.inputHint = inputHint;
    this.macHint = macHint;
    this.rootLayout = rootLayout;
    this.scanButton = scanButton;
    this.scanTitle = scanTitle;
    this.scrollView = scrollView;
    this.submitButton = submitButton;
    this.whereToFindLink = whereToFindLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout parameters from the XML are not turned into LayoutParams, so
   * a caller that adds the root somewhere must supply its own.
   */
  @NonNull
  public static AttachmentCodeManualInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachmentCodeManualInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only shapes the root's LayoutParams and
    // the view is then added by hand. Passing attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.attachment_code_manual_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are checked in a fixed order, so the error names the first missing id. For example,
   * if both input and submitButton are absent, the message names input.
   */
  @NonNull
  public static AttachmentCodeManualInputBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.counter;
      TextView counter = ViewBindings.findChildViewById(rootView, id);
      if (counter == null) {
        break missingId;
      }

      id = R.id.hintLabel;
      TextView hintLabel = ViewBindings.findChildViewById(rootView, id);
      if (hintLabel == null) {
        break missingId;
      }

      id = R.id.input;
      EditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.inputHint;
      TextView inputHint = ViewBindings.findChildViewById(rootView, id);
      if (inputHint == null) {
        break missingId;
      }

      id = R.id.macHint;
      TextView macHint = ViewBindings.findChildViewById(rootView, id);
      if (macHint == null) {
        break missingId;
      }

      id = R.id.scanButton;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.scanTitle;
      TextView scanTitle = ViewBindings.findChildViewById(rootView, id);
      if (scanTitle == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.whereToFindLink;
      TextView whereToFindLink = ViewBindings.findChildViewById(rootView, id);
      if (whereToFindLink == null) {
        break missingId;
      }

      // There is no lookup or null check here. A root that is not a LinearLayout makes this cast
      // throw ClassCastException instead of the missing-view error.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new AttachmentCodeManualInputBinding((LinearLayout) rootView, counter, hintLabel, input, inputHint, macHint, rootLayout, scanButton, scanTitle, scrollView, submitButton, whereToFindLink);
    }
    // This is reached only through break, with id still set to the missing view's id.
    // getResourceName gives its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
