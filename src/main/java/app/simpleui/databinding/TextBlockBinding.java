/*
 * Binds the text_block layout's title and description text views. inflate adds the layout into the
 * given parent and binds against that parent, so the parent becomes the binding's root. bind looks
 * up the description first, then the title, and throws if either is absent, so a returned binding
 * always holds both views.
 */
package app.simpleui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zentarix.client.R;

/**
 * View binding for layout text_block.
 */
public final class TextBlockBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView textBlockDescription;

  @NonNull
  public final TextView textBlockTitle;

  private TextBlockBinding(@NonNull View rootView, @NonNull TextView textBlockDescription, @NonNull TextView textBlockTitle) {
    this.rootView = rootView;
    this.textBlockDescription = textBlockDescription;
    this.textBlockTitle = textBlockTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** Inflates the merge layout into parent (which becomes the root) and binds it. */
  @NonNull
  public static TextBlockBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Rejects a null parent before inflating, because annotations are not checked at run time and
    // bind needs this parent as its root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.text_block, parent);
    return bind(parent);
  }

  @NonNull
  public static TextBlockBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.textBlockDescription;
      TextView textBlockDescription = ViewBindings.findChildViewById(rootView, id);
      if (textBlockDescription == null) {
        break missingId;
      }

      id = R.id.textBlockTitle;
      TextView textBlockTitle = ViewBindings.findChildViewById(rootView, id);
      if (textBlockTitle == null) {
        break missingId;
      }

      return new TextBlockBinding(rootView, textBlockDescription, textBlockTitle);
    }
    // Holds the id left by the lookup that failed. If the description is missing, the title is
    // never searched and only the description is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
