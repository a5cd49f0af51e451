/*
 * Binds the check_element layout: inflate adds its views to a given parent, and bind finds the
 * CheckBox and the label TextView under a root by id and wraps them. An instance is built only
 * through bind after both lookups succeed, so both public fields are never null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zentarix.client.R;

/**
 * View binding for layout check_element.
 */
public final class CheckElementBinding implements ViewBinding {
  /**
   * Whatever root bind was given; after inflate it is the parent itself.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView labelView;

  private CheckElementBinding(@NonNull View rootView, @NonNull CheckBox checkBox, @NonNull TextView labelView) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.labelView = labelView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** Inflates the merge layout into parent (which becomes the root) and binds it. */
  @NonNull
  public static CheckElementBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Checked by hand because @NonNull is not enforced at run time; given a parent, the
    // two-argument inflate attaches the views to it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.check_element, parent);
    return bind(parent);
  }

  @NonNull
  public static CheckElementBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in field order, so if both views are missing, the message names checkBox.
      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.labelView;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      return new CheckElementBinding(rootView, checkBox, labelView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
