/*
 * Gives typed access to the fragment_email_confirmation_disclaimer layout: a LinearLayout root
 * with a disclaimer TextView and a retry button. bind resolves both by id, text first, and throws
 * naming the first one missing, so a binding always holds both.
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
 * View binding for layout fragment_email_confirmation_disclaimer.
 */
public final class FragmentEmailConfirmationDisclaimerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emailConfirmationDisclaimerText;

  @NonNull
  public final Button retryButton;

  private FragmentEmailConfirmationDisclaimerBinding(@NonNull LinearLayout rootView, @NonNull TextView emailConfirmationDisclaimerText, @NonNull Button retryButton) {
    this.rootView = rootView;
    this.emailConfirmationDisclaimerText = emailConfirmationDisclaimerText;
    this.retryButton = retryButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEmailConfirmationDisclaimerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEmailConfirmationDisclaimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root; when attachToParent is true, addView attaches
    // it and requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_email_confirmation_disclaimer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEmailConfirmationDisclaimerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Because the text view is checked first, a layout missing both views reports
      // emailConfirmationDisclaimerText, not retryButton.
      id = R.id.emailConfirmationDisclaimerText;
      TextView emailConfirmationDisclaimerText = ViewBindings.findChildViewById(rootView, id);
      if (emailConfirmationDisclaimerText == null) {
        break missingId;
      }

      id = R.id.retryButton;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; another type throws ClassCastException.
      return new FragmentEmailConfirmationDisclaimerBinding((LinearLayout) rootView, emailConfirmationDisclaimerText, retryButton);
    }
    // Looks up the resource name for the id left by the break and appends it to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
