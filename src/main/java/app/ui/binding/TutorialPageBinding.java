/*
 * Binds one tutorial page: a header text, an image inside a FrameLayout wrapper and a body text,
 * all under a ConstraintLayout root. inflate creates the page from its layout resource and passes
 * the root to bind. bind gathers the four children and returns them with the root. Only the
 * three-argument inflate exists here, so callers always say whether to attach.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class TutorialPageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tutorialHeader;

  @NonNull
  public final ImageView tutorialImage;

  /**
   * The image's container, found from the root on its own, so the image and its wrapper are
   * checked as separate required views.
   */
  @NonNull
  public final FrameLayout tutorialImageWrapper;

  @NonNull
  public final TextView tutorialText;

  private TutorialPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tutorialHeader, @NonNull ImageView tutorialImage,
      @NonNull FrameLayout tutorialImageWrapper, @NonNull TextView tutorialText) {
    this.rootView = rootView;
    this.tutorialHeader = tutorialHeader;
    this.tutorialImage = tutorialImage;
    this.tutorialImageWrapper = tutorialImageWrapper;
    this.tutorialText = tutorialText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TutorialPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching happens below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(StringIds.tutorialPageLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TutorialPageBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    missingId: {
      // Children are checked in field order: header, image, wrapper, text. The first one absent
      // stops the lookups.
      id = ViewIds2.tutorialHeader;
      TextView tutorialHeader = ViewBindings.findChildViewById(rootView, id);
      if (tutorialHeader == null) {
        break missingId;
      }

      id = ViewIds2.tutorialImage;
      ImageView tutorialImage = ViewBindings.findChildViewById(rootView, id);
      if (tutorialImage == null) {
        break missingId;
      }

      id = ViewIds2.tutorialImageWrapper;
      FrameLayout tutorialImageWrapper = ViewBindings.findChildViewById(rootView, id);
      if (tutorialImageWrapper == null) {
        break missingId;
      }

      id = ViewIds2.tutorialText;
      TextView tutorialText = ViewBindings.findChildViewById(rootView, id);
      if (tutorialText == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the page root is not a ConstraintLayout.
      return new TutorialPageBinding((ConstraintLayout) rootView, tutorialHeader, tutorialImage, tutorialImageWrapper, tutorialText);
    }
    // Example: if only tutorialImageWrapper is absent, the header and image pass, id holds the
    // wrapper's ID, and its resource name in package:type/entry form ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
