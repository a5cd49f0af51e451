/*
 * Binds the views of the switch_element layout. inflate adds the layout's views into the given
 * parent and passes that parent to bind. bind looks up the description, switch and title by id
 * beneath the root, and builds the binding only when all three are found. The constructor is
 * private, so instances come only from bind, and each one holds the root and the three views for
 * the caller to fill.
 */
package app.simpleui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zentarix.client.R;

/**
 * View binding for layout switch_element.
 */
public final class SwitchElementBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView switchElementDescription;

  @NonNull
  public final SwitchCompat switchElementSwitch;

  @NonNull
  public final TextView switchElementTitle;

  private SwitchElementBinding(@NonNull View rootView, @NonNull TextView switchElementDescription, @NonNull SwitchCompat switchElementSwitch, @NonNull TextView switchElementTitle) {
    this.rootView = rootView;
    this.switchElementDescription = switchElementDescription;
    this.switchElementSwitch = switchElementSwitch;
    this.switchElementTitle = switchElementTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** Inflates the merge layout into parent (which becomes the root) and binds it. */
  @NonNull
  public static SwitchElementBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // This check exists because @NonNull is not enforced at run time, so Java callers can still
    // pass null. Failing here names the parameter.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.switch_element, parent);
    return bind(parent);
  }

  @NonNull
  public static SwitchElementBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.switchElementDescription;
      TextView switchElementDescription = ViewBindings.findChildViewById(rootView, id);
      if (switchElementDescription == null) {
        break missingId;
      }

      id = R.id.switchElementSwitch;
      SwitchCompat switchElementSwitch = ViewBindings.findChildViewById(rootView, id);
      if (switchElementSwitch == null) {
        break missingId;
      }

      id = R.id.switchElementTitle;
      TextView switchElementTitle = ViewBindings.findChildViewById(rootView, id);
      if (switchElementTitle == null) {
        break missingId;
      }

      return new SwitchElementBinding(rootView, switchElementDescription, switchElementSwitch, switchElementTitle);
    }
    // getResourceName turns the int id into a package:type/entry name for the message. It runs
    // only after a lookup has failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
