/*
 * Binds the validator_input layout, whose views are merged straight into a parent: an
 * AutoCompleteTextView with its TextInputLayout, and an extra row with a progress bar and a retry
 * button. inflate attaches the views to the parent and binds the parent; bind looks the five views
 * up by id in a fixed order. The first missing one stops the lookup and is reported by its
 * resource name in a NullPointerException, so a built binding has all five.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.textfield.TextInputLayout;
import com.zentarix.client.R;

/**
 * View binding for layout validator_input.
 */
public final class ValidatorInputBinding implements ViewBinding {
  /**
   * No view of the layout's own: the root is whichever view bind searched, which is the parent
   * when built by inflate.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AutoCompleteTextView autoCompleteTextView;

  @NonNull
  public final LinearLayout extraLayout;

  @NonNull
  public final ContentLoadingProgressBar extraProgress;

  @NonNull
  public final Button extraRetryButton;

  @NonNull
  public final TextInputLayout validatorTextInputLayout;

  /**
   * Private, so each instance comes from bind after all five lookups have succeeded.
   */
  private ValidatorInputBinding(@NonNull View rootView, @NonNull AutoCompleteTextView autoCompleteTextView, @NonNull LinearLayout extraLayout, @NonNull ContentLoadingProgressBar extraProgress, @NonNull Button extraRetryButton, @NonNull TextInputLayout validatorTextInputLayout) {
    this.rootView = rootView;
    this.autoCompleteTextView = autoCompleteTextView;
    this.extraLayout = extraLayout;
    this.extraProgress = extraProgress;
    this.extraRetryButton = extraRetryButton;
    this.validatorTextInputLayout = validatorTextInputLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** Inflates the merge layout into parent (which becomes the root) and binds it. */
  @NonNull
  public static ValidatorInputBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // @NonNull is not enforced at run time, so a null parent from Java fails here with a plain
    // message before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.validator_input, parent);
    return bind(parent);
  }

  @NonNull
  public static ValidatorInputBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Order matters only for the error: if extraLayout and extraProgress are both missing, id
      // holds extraLayout's value when the block is left, so that is the name reported.
      id = R.id.autoCompleteTextView;
      AutoCompleteTextView autoCompleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (autoCompleteTextView == null) {
        break missingId;
      }

      id = R.id.extraLayout;
      LinearLayout extraLayout = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout == null) {
        break missingId;
      }

      id = R.id.extraProgress;
      ContentLoadingProgressBar extraProgress = ViewBindings.findChildViewById(rootView, id);
      if (extraProgress == null) {
        break missingId;
      }

      id = R.id.extraRetryButton;
      Button extraRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (extraRetryButton == null) {
        break missingId;
      }

      id = R.id.validatorTextInputLayout;
      TextInputLayout validatorTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (validatorTextInputLayout == null) {
        break missingId;
      }

      return new ValidatorInputBinding(rootView, autoCompleteTextView, extraLayout, extraProgress, extraRetryButton, validatorTextInputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
