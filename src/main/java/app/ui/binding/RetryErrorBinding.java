/*
 * Holds typed references to an error LinearLayout with its TextView and retry Button, plus a
 * progress LinearLayout, all under a FrameLayout root. inflate builds the tree from
 * StringIds.retry_error and passes it to bind. bind finds each child by id and stops at the first
 * missing one with a NullPointerException naming it, or otherwise builds the holder.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class RetryErrorBinding {
  @NonNull
  public final LinearLayout errorLayout;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final Button retryButton;

  private RetryErrorBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout errorLayout,
      @NonNull TextView errorText, @NonNull LinearLayout progressLayout,
      @NonNull Button retryButton) {
    this.rootLayout = rootView;
    this.errorLayout = errorLayout;
    this.errorText = errorText;
    this.progressLayout = progressLayout;
    this.retryButton = retryButton;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static RetryErrorBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // Lookup order is errorLayout, errorText, progressLayout, retryButton. For example, a layout
    // lacking only the button fails with ViewIds2.retryButton's resource name in the message.
    missingId: {
      id = ViewIds2.errorLayout;
      LinearLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = ViewIds2.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = ViewIds2.progressLayout;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = ViewIds2.retryButton;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root is a FrameLayout.
      return new RetryErrorBinding((FrameLayout) rootView, errorLayout, errorText, progressLayout,
          retryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static RetryErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps root as the new view for bind; if attachToParent is true, the
    // parent must then be non-null.
    View root = inflater.inflate(StringIds.retry_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  private final FrameLayout rootLayout;
}
