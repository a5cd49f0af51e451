/*
 * Binds the scanned_barcode_preview layout to typed references. inflate loads the layout and hands
 * its root to bind, which looks up the image, the two texts and the two buttons by id. bind builds
 * the binding only when all five are present, so the public final fields are never null on a
 * binding that exists. Callers put getRoot on screen and reach each view through those fields. A
 * layout missing any of these ids fails at once in bind with a NullPointerException naming that
 * id, not later on first use.
 */
package com.zentarix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zentarix.client.R;

/**
 * View binding for layout scanned_barcode_preview.
 */
public final class ScannedBarcodePreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView barcodeImage;

  @NonNull
  public final TextView codeText;

  @NonNull
  public final TextView codeTitle;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final Button editButton;

  private ScannedBarcodePreviewBinding(@NonNull LinearLayout rootView, @NonNull ImageView barcodeImage, @NonNull TextView codeText, @NonNull TextView codeTitle, @NonNull Button continueButton, @NonNull Button editButton) {
    this.rootView = rootView;
    this.barcodeImage = barcodeImage;
    this.codeText = codeText;
    this.codeTitle = codeTitle;
    this.continueButton = continueButton;
    this.editButton = editButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScannedBarcodePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScannedBarcodePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach false so the root's layout params are resolved against it;
    // attaching is then done here by hand, so attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.scanned_barcode_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScannedBarcodePreviewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.barcodeImage;
      ImageView barcodeImage = ViewBindings.findChildViewById(rootView, id);
      if (barcodeImage == null) {
        break missingId;
      }

      id = R.id.codeText;
      TextView codeText = ViewBindings.findChildViewById(rootView, id);
      if (codeText == null) {
        break missingId;
      }

      id = R.id.codeTitle;
      TextView codeTitle = ViewBindings.findChildViewById(rootView, id);
      if (codeTitle == null) {
        break missingId;
      }

      id = R.id.continueButton;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.editButton;
      Button editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout, and it runs only after every child
      // was found.
      return new ScannedBarcodePreviewBinding((LinearLayout) rootView, barcodeImage, codeText, codeTitle, continueButton, editButton);
    }
    // Example: with barcodeImage found but codeText absent, id holds R.id.codeText, and the
    // message ends with its full resource name, of the form package:id/codeText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
