/*
 * Binds the dropdown_menu_element layout: inflate merges its views into a parent, and bind finds
 * the TextInputLayout and its AutoCompleteTextView under a root by id. A binding is only built
 * when both views are found, so its public fields are never null; a failed lookup becomes a
 * NullPointerException that names the id's resource.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.textfield.TextInputLayout;
import com.zentarix.client.R;

/**
 * View binding for layout dropdown_menu_element.
 */
public final class DropdownMenuElementBinding implements ViewBinding {
  /**
   * The root that bind searched; after inflate it is the parent, so getRoot returns the caller's
   * own ViewGroup.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextInputLayout dropdownMenu;

  @NonNull
  public final AutoCompleteTextView dropdownMenuText;

  private DropdownMenuElementBinding(@NonNull View rootView, @NonNull TextInputLayout dropdownMenu, @NonNull AutoCompleteTextView dropdownMenuText) {
    this.rootView = rootView;
    this.dropdownMenu = dropdownMenu;
    this.dropdownMenuText = dropdownMenuText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** Inflates the merge layout into parent (which becomes the root) and binds it. */
  @NonNull
  public static DropdownMenuElementBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With no third argument the inflater attaches to parent, which is why bind is handed parent
    // rather than a new view.
    inflater.inflate(R.layout.dropdown_menu_element, parent);
    return bind(parent);
  }

  @NonNull
  public static DropdownMenuElementBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.dropdownMenu;
      TextInputLayout dropdownMenu = ViewBindings.findChildViewById(rootView, id);
      if (dropdownMenu == null) {
        break missingId;
      }

      // Reached only once dropdownMenu was found; a layout lacking both views is reported by
      // dropdownMenu's id.
      id = R.id.dropdownMenuText;
      AutoCompleteTextView dropdownMenuText = ViewBindings.findChildViewById(rootView, id);
      if (dropdownMenuText == null) {
        break missingId;
      }

      return new DropdownMenuElementBinding(rootView, dropdownMenu, dropdownMenuText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
