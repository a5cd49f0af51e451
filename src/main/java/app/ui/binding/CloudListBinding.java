/*
 * Turns a layout holding one RecyclerView into a typed holder. Both inflate overloads create the
 * views and pass the root to bind. bind finds the list child and returns it together with the
 * LinearLayout root, which callers reach through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class CloudListBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView cloudRecycler;

  private CloudListBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView cloudRecycler) {
    this.rootView = rootView;
    this.cloudRecycler = cloudRecycler;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CloudListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container supplies layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CloudListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; addView below does that, so a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(StringIds.cloudListLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloudListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    missingId: {
      id = ViewIds2.cloudRecycler;
      RecyclerView cloudRecycler = ViewBindings.findChildViewById(rootView, id);
      if (cloudRecycler == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new CloudListBinding((LinearLayout) rootView, cloudRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
