/*
 * Collects the app bar, toolbar, tab strip, ViewPager2 and an included message panel of a tabbed
 * screen whose root is a CoordinatorLayout. bind resolves these in a fixed order. For the included
 * panel it passes that view to MessagePanelBinding.bind, so the panel's own button, icon and
 * message are reachable as a nested binding. The root itself doubles as mainContent, so getRoot
 * and mainContent return the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class EventsTabsBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * Nested binding. If the included view is found but lacks one of its own children,
   * MessagePanelBinding.bind throws, and the message names that inner id rather than dndBanner.
   */
  @NonNull
  public final MessagePanelBinding dndBanner;

  @NonNull
  public final TabLayout eventTabs;

  @NonNull
  public final ViewPager2 eventsPager;

  @NonNull
  public final CoordinatorLayout mainContent;

  @NonNull
  public final MaterialToolbar toolbar;

  private EventsTabsBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull MessagePanelBinding dndBanner, @NonNull TabLayout eventTabs,
      @NonNull ViewPager2 eventsGroupPager, @NonNull CoordinatorLayout mainContent,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.dndBanner = dndBanner;
    this.eventTabs = eventTabs;
    // Receives the view found under ViewIds2.eventsGroupPager. The parameter and field names
    // differ, so trace the layout by that id, not by the field name.
    this.eventsPager = eventsGroupPager;
    this.mainContent = mainContent;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventsTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(StringIds.eventsTabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventsTabsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = ViewIds2.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = ViewIds2.dndBanner;
      View dndBanner = ViewBindings.findChildViewById(rootView, id);
      if (dndBanner == null) {
        break missingId;
      }
      MessagePanelBinding binding_dndBanner = MessagePanelBinding.bind(dndBanner);

      id = ViewIds2.eventTabs;
      TabLayout eventTabs = ViewBindings.findChildViewById(rootView, id);
      if (eventTabs == null) {
        break missingId;
      }

      id = ViewIds2.eventsGroupPager;
      ViewPager2 eventsGroupPager = ViewBindings.findChildViewById(rootView, id);
      if (eventsGroupPager == null) {
        break missingId;
      }

      // No lookup and no change to id here. mainContent is the root view itself, cast the same way
      // as the root passed to the constructor, so it can never be reported missing.
      CoordinatorLayout mainContent = (CoordinatorLayout) rootView;

      id = ViewIds2.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new EventsTabsBinding((CoordinatorLayout) rootView, appBar, binding_dndBanner,
          eventTabs, eventsGroupPager, mainContent, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
