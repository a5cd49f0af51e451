/*
 * Binds the where_is_barcode layout (a message text and a scheme image under a LinearLayout root)
 * to typed fields. inflate loads the layout and passes its root to bind. bind finds both children
 * by id and returns the binding, or throws naming the first one missing, so the fields are
 * non-null whenever a binding exists.
 */
package com.zentarix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zentarix.client.R;

/**
 * View binding for layout where_is_barcode.
 */
public final class WhereIsBarcodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final ImageView schemeImage;

  private WhereIsBarcodeBinding(@NonNull LinearLayout rootView, @NonNull TextView messageText, @NonNull ImageView schemeImage) {
    this.rootView = rootView;
    this.messageText = messageText;
    this.schemeImage = schemeImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhereIsBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhereIsBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only supplies layout params; attaching is done
    // below, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.where_is_barcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhereIsBarcodeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // messageText is checked before schemeImage, so when both are missing the error names
      // messageText.
      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.schemeImage;
      ImageView schemeImage = ViewBindings.findChildViewById(rootView, id);
      if (schemeImage == null) {
        break missingId;
      }

      return new WhereIsBarcodeBinding((LinearLayout) rootView, messageText, schemeImage);
    }
    // getResourceName turns the numeric id into its readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
