/*
 * Binds the text_button_element layout's single button. inflate adds the layout into the given
 * parent, then bind searches beneath that parent for the button's id. bind either returns a
 * binding holding the parent as root plus the button, or throws an exception naming the missing
 * id.
 */
package app.simpleui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zentarix.client.R;

/**
 * View binding for layout text_button_element.
 */
public final class TextButtonElementBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button textButtonView;

  private TextButtonElementBinding(@NonNull View rootView, @NonNull Button textButtonView) {
    this.rootView = rootView;
    this.textButtonView = textButtonView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** Inflates the merge layout into parent (which becomes the root) and binds it. */
  @NonNull
  public static TextButtonElementBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate call attaches the layout's views to parent right away.
    inflater.inflate(R.layout.text_button_element, parent);
    return bind(parent);
  }

  @NonNull
  public static TextButtonElementBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.textButtonView;
      Button textButtonView = ViewBindings.findChildViewById(rootView, id);
      if (textButtonView == null) {
        break missingId;
      }

      return new TextButtonElementBinding(rootView, textButtonView);
    }
    // There is only one lookup, so this always names the button's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
