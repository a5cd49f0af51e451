/*
 * Holds typed references to an app bar, a toolbar, a ViewFlipper, a ComposeView and a nested
 * BarcodeScanBinding, all found in one ConstraintLayout. inflate builds the tree from
 * StringIds.compose_state and passes it to bind. bind looks each child up by id and stops at the
 * first missing one, or otherwise builds the holder; the nested binding wraps the view found under
 * ViewIds2.stateNormal.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class ComposeStateBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final BarcodeScanBinding normalState;

  @NonNull
  public final ComposeView onboardingState;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ViewFlipper viewFlipper;

  private ComposeStateBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull BarcodeScanBinding normalState, @NonNull ComposeView onboardingState,
      @NonNull MaterialToolbar toolbar, @NonNull ViewFlipper viewFlipper) {
    this.rootLayout = rootView;
    this.appBar = appBar;
    this.normalState = normalState;
    this.onboardingState = onboardingState;
    this.toolbar = toolbar;
    this.viewFlipper = viewFlipper;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ComposeStateBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // For example, with the app bar and the stateNormal view present but no view under
    // ViewIds2.stateOnboarding, the break happens with id set to that value and the message names
    // its resource.
    missingId: {
      id = ViewIds2.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = ViewIds2.stateNormal;
      View normalState = ViewBindings.findChildViewById(rootView, id);
      if (normalState == null) {
        break missingId;
      }
      // The found view is checked for null before it is handed to BarcodeScanBinding.bind. An
      // exception thrown there leaves this method directly instead of going through the message
      // below.
      BarcodeScanBinding binding_normalState = BarcodeScanBinding.bind(normalState);

      id = ViewIds2.stateOnboarding;
      ComposeView onboardingState = ViewBindings.findChildViewById(rootView, id);
      if (onboardingState == null) {
        break missingId;
      }

      id = ViewIds2.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = ViewIds2.viewFlipper;
      ViewFlipper viewFlipper = ViewBindings.findChildViewById(rootView, id);
      if (viewFlipper == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or the cast throws. The object is created only here,
      // after all five lookups succeed.
      return new ComposeStateBinding((ConstraintLayout) rootView, appBar, binding_normalState,
          onboardingState, toolbar, viewFlipper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ComposeStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the inflated view itself is returned and bound. The separate
    // addView needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(StringIds.compose_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  private final ConstraintLayout rootLayout;
}
