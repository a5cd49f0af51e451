/*
 * Binds the wizard2_attachment_method_choose layout: a view pager plus QR code and serial number
 * buttons under a LinearLayout root. inflate loads the layout and passes the root to bind. bind
 * finds the three children by id in order and returns a binding only if all are present; otherwise
 * it throws a NullPointerException naming the first missing id. The public fields are therefore
 * never null on a binding that exists.
 */
package com.zentarix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;
import com.zentarix.client.R;

/**
 * View binding for layout wizard2_attachment_method_choose.
 */
public final class Wizard2AttachmentMethodChooseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button qrCodeButton;

  @NonNull
  public final Button serialNumberButton;

  @NonNull
  public final ViewPager viewPager;

  private Wizard2AttachmentMethodChooseBinding(@NonNull LinearLayout rootView, @NonNull Button qrCodeButton, @NonNull Button serialNumberButton, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.qrCodeButton = qrCodeButton;
    this.serialNumberButton = serialNumberButton;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Wizard2AttachmentMethodChooseBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes from the XML are not turned into layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Wizard2AttachmentMethodChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens below only when asked; attachToParent true with no parent throws at
    // addView.
    View root = inflater.inflate(R.layout.wizard2_attachment_method_choose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Wizard2AttachmentMethodChooseBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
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

      id = R.id.viewPager;
      // The id must name a ViewPager or a subclass of it, or the assignment throws
      // ClassCastException.
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new Wizard2AttachmentMethodChooseBinding((LinearLayout) rootView, qrCodeButton, serialNumberButton, viewPager);
    }
    // Example: with both buttons present but no viewPager, id holds R.id.viewPager here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
