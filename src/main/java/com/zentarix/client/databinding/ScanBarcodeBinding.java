/*
 * Gives typed access to the scan_barcode layout: a LinearLayout root and eleven children. These
 * cover the scanner container, a progress view, hint and error texts, the permission image and
 * text, a full-info label, and the cancel, settings and two help buttons. inflate builds the tree
 * and passes it to bind, which checks every child by id in declaration order and calls the private
 * constructor only when all eleven are found. The binding only hands out references; it sets no
 * text, listeners or visibility.
 */
package com.zentarix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zentarix.client.R;

/**
 * View binding for layout scan_barcode.
 */
public final class ScanBarcodeBinding implements ViewBinding {
  /**
   * Private and typed as LinearLayout so getRoot returns the concrete root that bind cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final Button fullInfoHelpButton;

  @NonNull
  public final TextView fullInfoLabel;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final ImageView permissionImage;

  @NonNull
  public final TextView permissionText;

  @NonNull
  public final ProgressBar progressView;

  @NonNull
  public final FrameLayout scannerContainer;

  @NonNull
  public final Button serialHelpButton;

  @NonNull
  public final Button settingsButton;

  private ScanBarcodeBinding(@NonNull LinearLayout rootView, @NonNull Button cancelButton, @NonNull TextView errorText, @NonNull Button fullInfoHelpButton, @NonNull TextView fullInfoLabel, @NonNull TextView hintText, @NonNull ImageView permissionImage, @NonNull TextView permissionText, @NonNull ProgressBar progressView, @NonNull FrameLayout scannerContainer, @NonNull Button serialHelpButton, @NonNull Button settingsButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.errorText = errorText;
    this.fullInfoHelpButton = fullInfoHelpButton;
    this.fullInfoLabel = fullInfoLabel;
    this.hintText = hintText;
    this.permissionImage = permissionImage;
    this.permissionText = permissionText;
    this.progressView = progressView;
    this.scannerContainer = scannerContainer;
    this.serialHelpButton = serialHelpButton;
    this.settingsButton = settingsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching; the caller is responsible for placing the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so the call returns the layout root rather than the
    // parent; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.scan_barcode, parent, false);
    // A null parent with attachToParent true throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanBarcodeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each of the eleven lookups, so the break leaves the first missing one. If
      // permissionImage and settingsButton are both absent, the message names permissionImage,
      // because it is checked sixth and settingsButton last.
      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.fullInfoHelpButton;
      Button fullInfoHelpButton = ViewBindings.findChildViewById(rootView, id);
      if (fullInfoHelpButton == null) {
        break missingId;
      }

      id = R.id.fullInfoLabel;
      TextView fullInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (fullInfoLabel == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.permissionImage;
      ImageView permissionImage = ViewBindings.findChildViewById(rootView, id);
      if (permissionImage == null) {
        break missingId;
      }

      id = R.id.permissionText;
      TextView permissionText = ViewBindings.findChildViewById(rootView, id);
      if (permissionText == null) {
        break missingId;
      }

      id = R.id.progressView;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.scannerContainer;
      FrameLayout scannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (scannerContainer == null) {
        break missingId;
      }

      id = R.id.serialHelpButton;
      Button serialHelpButton = ViewBindings.findChildViewById(rootView, id);
      if (serialHelpButton == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      Button settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; a root that is not a LinearLayout makes
      // this cast throw ClassCastException.
      return new ScanBarcodeBinding((LinearLayout) rootView, cancelButton, errorText, fullInfoHelpButton, fullInfoLabel, hintText, permissionImage, permissionText, progressView, scannerContainer, serialHelpButton, settingsButton);
    }
    // Converts the numeric id into its resource name so the message shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException with the name appended after the fixed prefix, so no binding
    // is returned for an incomplete layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
