/*
 * Holds an ImageView and a CircularProgressIndicator that the progress_background layout adds to a
 * parent the caller supplies. inflate adds the views to that parent and binds the parent itself,
 * so the stored root is the parent rather than a view made here.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class ProgressBackgroundBinding {
  @NonNull
  public final ImageView background;

  @NonNull
  public final CircularProgressIndicator progress;

  private ProgressBackgroundBinding(@NonNull View rootView, @NonNull ImageView background,
      @NonNull CircularProgressIndicator progress) {
    this.rootView = rootView;
    this.background = background;
    this.progress = progress;
  }

  @NonNull
  public static ProgressBackgroundBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = ViewIds2.background;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = ViewIds2.progress;
      CircularProgressIndicator progress =
          (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // No cast is done: the root is kept as a plain View because it is whatever parent the caller
      // passed.
      return new ProgressBackgroundBinding(rootView, background, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  // The layout merges into the parent, so the parent is bound as the root.
  @NonNull
  public static ProgressBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at run time, so a null parent is rejected before inflation with a
    // message naming the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(StringIds.progress_background, parent);
    // The children were added straight into parent, so bind searches for them under it.
    return bind(parent);
  }

  private final View rootView;
}
