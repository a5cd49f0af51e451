/*
 * Binds an onboarding screen inside a ConstraintLayout root: a ViewPager2 of pages, a paginator
 * widget, five buttons and two inner button and skip containers. inflate builds the layout and
 * defers to bind, which finds the nine children and returns them with the root. The binding only
 * stores references. It does not link the pager to the paginator or set button visibility or
 * listeners, so callers do that through the public fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.widget.ViewPagerPaginator;

import androidx.viewbinding.ViewBindings;

public final class TutorialBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Five buttons, each found from the root directly, so a button keeps binding wherever it sits in
   * the root's hierarchy.
   */
  @NonNull
  public final Button tutorialButtonLeft;

  @NonNull
  public final Button tutorialButtonNext;

  @NonNull
  public final Button tutorialButtonRight;

  @NonNull
  public final Button tutorialButtonSingleLogin;

  @NonNull
  public final Button tutorialButtonSkip;

  /**
   * A nested container; the buttons are not looked up through it, so it is stored only as its own
   * view.
   */
  @NonNull
  public final ConstraintLayout tutorialButtonsLayout;

  /**
   * An app widget type. A view of another class under this ID fails the assignment in bind.
   */
  @NonNull
  public final ViewPagerPaginator tutorialPaginator;

  @NonNull
  public final ViewPager2 tutorialViewPager;

  @NonNull
  public final ConstraintLayout tutorialSkipLayout;

  /**
   * The parameter order differs from bind's lookup order: the skip layout is found first but
   * passed last.
   */
  private TutorialBinding(@NonNull ConstraintLayout rootView, @NonNull Button tutorialButtonLeft,
      @NonNull Button tutorialButtonNext, @NonNull Button tutorialButtonRight,
      @NonNull Button tutorialButtonSingleLogin, @NonNull Button tutorialButtonSkip,
      @NonNull ConstraintLayout tutorialButtonsLayout,
      @NonNull ViewPagerPaginator tutorialPaginator, @NonNull ViewPager2 tutorialViewPager,
      @NonNull ConstraintLayout tutorialSkipLayout) {
    this.rootView = rootView;
    this.tutorialButtonLeft = tutorialButtonLeft;
    this.tutorialButtonNext = tutorialButtonNext;
    this.tutorialButtonRight = tutorialButtonRight;
    this.tutorialButtonSingleLogin = tutorialButtonSingleLogin;
    this.tutorialButtonSkip = tutorialButtonSkip;
    this.tutorialButtonsLayout = tutorialButtonsLayout;
    this.tutorialPaginator = tutorialPaginator;
    this.tutorialViewPager = tutorialViewPager;
    this.tutorialSkipLayout = tutorialSkipLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TutorialBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflate: nothing is attached and no container supplies layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TutorialBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The root is attached only by addView below, so attachToParent set to true needs a non-null
    // parent.
    View root = inflater.inflate(StringIds.tutorialLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TutorialBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    missingId: {
      // Checked first even though it is the last field and the last constructor argument. If it
      // and any button are both missing, the skip layout is the one reported.
      id = ViewIds2.tutorialSkipLayout;
      ConstraintLayout tutorialSkipLayout = ViewBindings.findChildViewById(rootView, id);
      if (tutorialSkipLayout == null) {
        break missingId;
      }

      id = ViewIds2.tutorialButtonLeft;
      Button tutorialButtonLeft = ViewBindings.findChildViewById(rootView, id);
      if (tutorialButtonLeft == null) {
        break missingId;
      }

      id = ViewIds2.tutorialButtonNext;
      Button tutorialButtonNext = ViewBindings.findChildViewById(rootView, id);
      if (tutorialButtonNext == null) {
        break missingId;
      }

      id = ViewIds2.tutorialButtonRight;
      Button tutorialButtonRight = ViewBindings.findChildViewById(rootView, id);
      if (tutorialButtonRight == null) {
        break missingId;
      }

      id = ViewIds2.tutorialButtonSingleLogin;
      Button tutorialButtonSingleLogin = ViewBindings.findChildViewById(rootView, id);
      if (tutorialButtonSingleLogin == null) {
        break missingId;
      }

      id = ViewIds2.tutorialButtonSkip;
      Button tutorialButtonSkip = ViewBindings.findChildViewById(rootView, id);
      if (tutorialButtonSkip == null) {
        break missingId;
      }

      // Both container lookups and the two pager widgets come after the buttons, so a missing
      // button is reported ahead of them.
      id = ViewIds2.tutorialButtonsLayout;
      ConstraintLayout tutorialButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tutorialButtonsLayout == null) {
        break missingId;
      }

      id = ViewIds2.tutorialPaginator;
      ViewPagerPaginator tutorialPaginator = ViewBindings.findChildViewById(rootView, id);
      if (tutorialPaginator == null) {
        break missingId;
      }

      id = ViewIds2.tutorialViewPager;
      ViewPager2 tutorialViewPager = ViewBindings.findChildViewById(rootView, id);
      if (tutorialViewPager == null) {
        break missingId;
      }

      // The skip layout moves from the first lookup to the last argument here. Keep this slot in
      // step with the constructor if either one changes.
      return new TutorialBinding((ConstraintLayout) rootView, tutorialButtonLeft, tutorialButtonNext, tutorialButtonRight, tutorialButtonSingleLogin, tutorialButtonSkip, tutorialButtonsLayout, tutorialPaginator, tutorialViewPager, tutorialSkipLayout);
    }
    // Example: with tutorialSkipLayout present but tutorialButtonNext missing, id holds
    // tutorialButtonNext's ID when the break happens, and that name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
