/*
 * Holds typed references to a bottom navigation view and a fragment container inside one layout.
 * The inflate overloads build the view tree from StringIds.bottom_nav and pass its root to bind,
 * which finds both children, checks them and keeps them with the root. The private constructor is
 * reached only through bind, so a returned object never has a null field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class BottomNavBinding {
  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FragmentContainerView container;

  private BottomNavBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNavigation,
      @NonNull FragmentContainerView container) {
    this.rootLayout = rootView;
    this.bottomNavigation = bottomNavigation;
    this.container = container;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static BottomNavBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // Lookups run in field order. For example, if the navigation view is found but the container
    // is not, id still holds ViewIds2.container at the break, so the message names that resource.
    missingId: {
      id = ViewIds2.bottomNavigation;
      BottomNavigationView bottomNavigation =
          (BottomNavigationView) ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = ViewIds2.container;
      FragmentContainerView container =
          (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // Casting throws ClassCastException when the root is not a ConstraintLayout.
      return new BottomNavBinding((ConstraintLayout) rootView, bottomNavigation, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static BottomNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still uses the parent for layout params but returns the
    // new view itself. Attaching afterwards needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(StringIds.bottom_nav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomNavBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  private final ConstraintLayout rootLayout;
}
