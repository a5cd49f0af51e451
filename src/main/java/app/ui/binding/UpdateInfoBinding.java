/*
 * Holds typed references to five TextViews and an update Button under a LinearLayout root. bind is
 * the only factory and takes a tree the caller has already inflated; it looks each child up by id
 * and builds the holder only when all six are present.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class UpdateInfoBinding {
  @NonNull
  public final TextView currentVersion;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView newVersion;

  @NonNull
  public final TextView title;

  @NonNull
  public final Button updateButton;

  @NonNull
  public final TextView warning;

  private UpdateInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView currentVersion,
      @NonNull TextView description, @NonNull TextView newVersion, @NonNull TextView title,
      @NonNull Button updateButton, @NonNull TextView warning) {
    this.rootLayout = rootView;
    this.currentVersion = currentVersion;
    this.description = description;
    this.newVersion = newVersion;
    this.title = title;
    this.updateButton = updateButton;
    this.warning = warning;
  }

  @NonNull
  public static UpdateInfoBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // Checks run currentVersion, description, newVersion, title, updateButton, warning. For
    // example, a tree lacking only title and warning fails naming ViewIds2.title, since the
    // warning lookup is never reached.
    missingId: {
      id = ViewIds2.currentVersion;
      TextView currentVersion = ViewBindings.findChildViewById(rootView, id);
      if (currentVersion == null) {
        break missingId;
      }

      id = ViewIds2.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = ViewIds2.newVersion;
      TextView newVersion = ViewBindings.findChildViewById(rootView, id);
      if (newVersion == null) {
        break missingId;
      }

      id = ViewIds2.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ViewIds2.updateButton;
      // The Button type comes from the assignment target of the generic lookup, so a view of
      // another class under this id throws ClassCastException here.
      Button updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      id = ViewIds2.warning;
      TextView warning = ViewBindings.findChildViewById(rootView, id);
      if (warning == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws.
      return new UpdateInfoBinding((LinearLayout) rootView, currentVersion, description,
          newVersion, title, updateButton, warning);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  private final LinearLayout rootLayout;
}
