/*
 * Finds a button, description text, image and title inside an already inflated view whose root is
 * a ConstraintLayout. Unlike most bindings here it offers no inflate or getRoot, so the caller
 * must supply the view tree. bind checks the four children in order and throws a
 * NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class ConnectPromptBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button connectButton;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView title;

  private ConnectPromptBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button connectButton, @NonNull TextView description, @NonNull ImageView image,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.connectButton = connectButton;
    this.description = description;
    this.image = image;
    this.title = title;
  }

  @NonNull
  public static ConnectPromptBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = ViewIds2.connectButton;
      Button connectButton = ViewBindings.findChildViewById(rootView, id);
      if (connectButton == null) {
        break missingId;
      }

      id = ViewIds2.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = ViewIds2.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = ViewIds2.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after all four lookups succeed. A tree with the
      // wrong root type but every child present therefore fails here with a ClassCastException,
      // not with the missing-view message.
      return new ConnectPromptBinding((ConstraintLayout) rootView, connectButton, description,
          image, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
