/*
 * Binds the wizard_full_info_scanned layout: camera model and serial texts with QR code and serial
 * number buttons under a LinearLayout root. inflate loads the layout and hands the root to bind,
 * which resolves the four children in a fixed order. bind constructs the binding only when all
 * four are found. Any missing id ends bind with a NullPointerException carrying that id's resource
 * name, so every public field of a returned binding is non-null.
 */
package com.zentarix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zentarix.client.R;

/**
 * View binding for layout wizard_full_info_scanned.
 */
public final class WizardFullInfoScannedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cameraModelName;

  @NonNull
  public final TextView cameraSerialTv;

  @NonNull
  public final Button qrCodeButton;

  @NonNull
  public final Button serialNumberButton;

  private WizardFullInfoScannedBinding(@NonNull LinearLayout rootView, @NonNull TextView cameraModelName, @NonNull TextView cameraSerialTv, @NonNull Button qrCodeButton, @NonNull Button serialNumberButton) {
    this.rootView = rootView;
    this.cameraModelName = cameraModelName;
    this.cameraSerialTv = cameraSerialTv;
    this.qrCodeButton = qrCodeButton;
    this.serialNumberButton = serialNumberButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardFullInfoScannedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardFullInfoScannedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params, with attach false; it is attached below when
    // asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.wizard_full_info_scanned, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardFullInfoScannedBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in field order, so the first one that returns null decides which id the error
      // reports, even when later ones are missing too.
      id = R.id.cameraModelName;
      TextView cameraModelName = ViewBindings.findChildViewById(rootView, id);
      if (cameraModelName == null) {
        break missingId;
      }

      id = R.id.cameraSerialTv;
      TextView cameraSerialTv = ViewBindings.findChildViewById(rootView, id);
      if (cameraSerialTv == null) {
        break missingId;
      }

      id = R.id.qrCodeButton;
      Button qrCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeButton == null) {
        break missingId;
      }

      id = R.id.serialNumberButton;
      Button serialNumberButton = ViewBindings.findChildViewById(rootView, id);
      if (serialNumberButton == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout and is reached only after all four
      // children were found.
      return new WizardFullInfoScannedBinding((LinearLayout) rootView, cameraModelName, cameraSerialTv, qrCodeButton, serialNumberButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
