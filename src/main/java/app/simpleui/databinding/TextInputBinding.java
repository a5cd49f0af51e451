/*
 * Binds the text_input layout: the TextInputLayout, the TextInputEditText and a separate label
 * TextView. inflate adds the layout into the given parent and binds against it. bind looks the
 * three views up by id beneath the root, in the order edit text, label, layout. It stops at the
 * first one missing and throws with that view's name; otherwise it returns a binding whose fields
 * are all non-null.
 */
package app.simpleui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zentarix.client.R;

/**
 * View binding for layout text_input.
 */
public final class TextInputBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextInputEditText textInputEditText;

  @NonNull
  public final TextView textInputLabel;

  @NonNull
  public final TextInputLayout textInputLayout;

  private TextInputBinding(@NonNull View rootView, @NonNull TextInputEditText textInputEditText, @NonNull TextView textInputLabel, @NonNull TextInputLayout textInputLayout) {
    this.rootView = rootView;
    this.textInputEditText = textInputEditText;
    this.textInputLabel = textInputLabel;
    this.textInputLayout = textInputLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** Inflates the merge layout into parent (which becomes the root) and binds it. */
  @NonNull
  public static TextInputBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.text_input, parent);
    return bind(parent);
  }

  @NonNull
  public static TextInputBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The edit text is searched first, so if both it and the layout are missing, only the edit
      // text's id is reported.
      id = R.id.textInputEditText;
      TextInputEditText textInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (textInputEditText == null) {
        break missingId;
      }

      id = R.id.textInputLabel;
      TextView textInputLabel = ViewBindings.findChildViewById(rootView, id);
      if (textInputLabel == null) {
        break missingId;
      }

      id = R.id.textInputLayout;
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      return new TextInputBinding(rootView, textInputEditText, textInputLabel, textInputLayout);
    }
    // Resolves the failed id to its resource name. The NullPointerException carries that name, not
    // the view itself.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
