/*
 * Binds an already inflated user editing view with a ScrollView root holding a remove button, a
 * SettingsItem and an included group of permission toggles. No inflate or getRoot exists, so the
 * view tree comes from the caller. bind finds the three ids in order and wraps the included group
 * by passing its root to PermissionTogglesBinding.bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.zentarix.client.ViewIds2;
import com.zentarix.client.widget.SettingsItem;

import androidx.viewbinding.ViewBindings;

public final class UserEditBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button removeUserButton;

  @NonNull
  public final SettingsItem userSettingsItem;

  @NonNull
  public final PermissionTogglesBinding permissionItems;

  private UserEditBinding(@NonNull ScrollView rootView, @NonNull Button btnRemoveUser,
      @NonNull SettingsItem itemUserEdited,
      @NonNull PermissionTogglesBinding permissionItems) {
    this.rootView = rootView;
    this.removeUserButton = btnRemoveUser;
    this.userSettingsItem = itemUserEdited;
    this.permissionItems = permissionItems;
  }

  @NonNull
  public static UserEditBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = ViewIds2.btnRemoveUser;
      Button btnRemoveUser = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveUser == null) {
        break missingId;
      }

      id = ViewIds2.itemUserEdited;
      SettingsItem itemUserEdited = ViewBindings.findChildViewById(rootView, id);
      if (itemUserEdited == null) {
        break missingId;
      }

      id = ViewIds2.permissionItems;
      View permissionItems = ViewBindings.findChildViewById(rootView, id);
      if (permissionItems == null) {
        break missingId;
      }
      // The included view is first found by its own id and only then handed on. If that id is
      // absent, the error names permissionItems and the nested binding is never built.
      PermissionTogglesBinding binding_permissionItems = PermissionTogglesBinding.bind(permissionItems);

      return new UserEditBinding((ScrollView) rootView, btnRemoveUser, itemUserEdited,
          binding_permissionItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
