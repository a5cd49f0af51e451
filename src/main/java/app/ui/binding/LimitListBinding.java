/*
 * Holds two LinearLayouts found inside a ScrollView root. bind is the only factory and takes a
 * tree the caller has already inflated, checking both children before the holder is built.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class LimitListBinding {
  @NonNull
  public final LinearLayout limitMessage;

  @NonNull
  public final LinearLayout listLayout;

  private LimitListBinding(@NonNull ScrollView rootView, @NonNull LinearLayout limitMessage,
      @NonNull LinearLayout listLayout) {
    this.rootLayout = rootView;
    this.limitMessage = limitMessage;
    this.listLayout = listLayout;
  }

  @NonNull
  public static LimitListBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // limitMessage is checked first; if only the list layout is absent, id holds ViewIds2.loutList
    // when the exception is built.
    missingId: {
      id = ViewIds2.limitMessage;
      LinearLayout limitMessage = ViewBindings.findChildViewById(rootView, id);
      if (limitMessage == null) {
        break missingId;
      }

      id = ViewIds2.loutList;
      LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      // The root must be a ScrollView or the cast throws.
      return new LimitListBinding((ScrollView) rootView, limitMessage, listLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  private final ScrollView rootLayout;
}
