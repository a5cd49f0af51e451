/*
 * Wraps an already-inflated view tree whose root is a ScrollView: it looks up a button, two
 * ValidatorInputView fields and an included permission block by id, and exposes them as public
 * final fields. The constructor is private, so bind is the only way to build an instance. bind
 * either returns a binding with every field set or throws, so no field is null afterwards. The
 * permission block is wrapped by PermissionTogglesBinding.bind, and only that nested binding is
 * stored.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.zentarix.client.ViewIds2;
import com.zentarix.client.simpleui.validatoredit.ValidatorInputView;
import androidx.viewbinding.ViewBindings;

public final class AddUserBinding {
    private final ScrollView rootView;

    public final Button addButton;

    public final ValidatorInputView emailInput;

    public final PermissionTogglesBinding permissionItems;

    public final ValidatorInputView phoneInput;

    private AddUserBinding(ScrollView rootView, Button btnAddNewUser, ValidatorInputView emailInput,
            PermissionTogglesBinding permissionItems, ValidatorInputView phoneInput) {
        this.rootView = rootView;
        this.addButton = btnAddNewUser;
        this.emailInput = emailInput;
        this.permissionItems = permissionItems;
        this.phoneInput = phoneInput;
    }

    /**
     * Lookups run in a fixed order: button, email, permissions, phone. The first null ends the
     * chain, so if both email and phone are absent, the exception names only the email id. A root
     * that is not a ScrollView passes every lookup and then fails with ClassCastException at the
     * cast in the return.
     */
    public static AddUserBinding bind(View rootView) {
        // A missing view breaks out of the block and reports the id that was not found.
        int id;
        missingId: {
            id = ViewIds2.btnAddNewUser;
            Button btnAddNewUser = ViewBindings.findChildViewById(rootView, id);
            if (btnAddNewUser == null) {
                break missingId;
            }

            id = ViewIds2.emailInput;
            ValidatorInputView emailInput = ViewBindings.findChildViewById(rootView, id);
            if (emailInput == null) {
                break missingId;
            }

            id = ViewIds2.permissionItems;
            View permissionItems = ViewBindings.findChildViewById(rootView, id);
            if (permissionItems == null) {
                break missingId;
            }
            PermissionTogglesBinding binding_permissionItems = PermissionTogglesBinding.bind(permissionItems);

            id = ViewIds2.phoneInput;
            ValidatorInputView phoneInput = ViewBindings.findChildViewById(rootView, id);
            if (phoneInput == null) {
                break missingId;
            }

            return new AddUserBinding((ScrollView) rootView, btnAddNewUser, emailInput,
                binding_permissionItems, phoneInput);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
