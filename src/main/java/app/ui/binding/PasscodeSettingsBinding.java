/*
 * Holds typed references to ten views of a layout rooted at a LinearLayout: SettingsItem,
 * SettingsEditableItem and SettingsToggleItem widgets, their wrapping LinearLayouts and an error
 * TextView. inflate builds the tree from StringIds.passcode_settings and passes the root to bind.
 * bind looks every child up by id in a fixed order and throws on the first one missing; it calls
 * the private constructor only after all ten are found. Callers read the public final fields
 * directly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.widget.SettingsEditableItem;
import com.zentarix.client.widget.SettingsItem;
import com.zentarix.client.widget.SettingsToggleItem;

import androidx.viewbinding.ViewBindings;

public final class PasscodeSettingsBinding {
  @NonNull
  public final SettingsItem changePasscodeLabel;

  @NonNull
  public final LinearLayout choosePasscodeLayout;

  @NonNull
  public final SettingsEditableItem enterPasscodeItem;

  @NonNull
  public final LinearLayout enterPasscodeLayout;

  /**
   * Found under ViewIds2.passcodeErrorText, an id whose name differs from this field's name.
   */
  @NonNull
  public final TextView errorText;

  @NonNull
  public final SettingsEditableItem reEnterPasscodeItem;

  @NonNull
  public final LinearLayout reEnterPasscodeLayout;

  @NonNull
  public final LinearLayout useBiometricLayout;

  @NonNull
  public final SettingsToggleItem useBiometricSwitch;

  @NonNull
  public final SettingsToggleItem usePasscodeSwitch;

  private PasscodeSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull SettingsItem changePasscodeLabel, @NonNull LinearLayout choosePasscodeLayout,
      @NonNull SettingsEditableItem enterPasscodeItem, @NonNull LinearLayout enterPasscodeLayout,
      @NonNull TextView errorText, @NonNull SettingsEditableItem reEnterPasscodeItem,
      @NonNull LinearLayout reEnterPasscodeLayout, @NonNull LinearLayout useBiometricLayout,
      @NonNull SettingsToggleItem useBiometricSwitch,
      @NonNull SettingsToggleItem usePasscodeSwitch) {
    this.rootLayout = rootView;
    this.changePasscodeLabel = changePasscodeLabel;
    this.choosePasscodeLayout = choosePasscodeLayout;
    this.enterPasscodeItem = enterPasscodeItem;
    this.enterPasscodeLayout = enterPasscodeLayout;
    this.errorText = errorText;
    this.reEnterPasscodeItem = reEnterPasscodeItem;
    this.reEnterPasscodeLayout = reEnterPasscodeLayout;
    this.useBiometricLayout = useBiometricLayout;
    this.useBiometricSwitch = useBiometricSwitch;
    this.usePasscodeSwitch = usePasscodeSwitch;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static PasscodeSettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // The ten lookups follow field order, so the error always names the earliest missing view. For
    // example, with the first five present and reEnterPasscodeItem absent, id is
    // ViewIds2.reEnterPasscodeItem at the break.
    missingId: {
      id = ViewIds2.changePasscodeLabel;
      SettingsItem changePasscodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (changePasscodeLabel == null) {
        break missingId;
      }

      id = ViewIds2.choosePasscodeLayout;
      LinearLayout choosePasscodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (choosePasscodeLayout == null) {
        break missingId;
      }

      // findChildViewById is generic, so the explicit cast only restates the target type; a view
      // of another class under this id throws ClassCastException.
      id = ViewIds2.enterPasscodeItem;
      SettingsEditableItem enterPasscodeItem =
          (SettingsEditableItem) ViewBindings.findChildViewById(rootView, id);
      if (enterPasscodeItem == null) {
        break missingId;
      }

      id = ViewIds2.enterPasscodeLayout;
      LinearLayout enterPasscodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (enterPasscodeLayout == null) {
        break missingId;
      }

      id = ViewIds2.passcodeErrorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = ViewIds2.reEnterPasscodeItem;
      SettingsEditableItem reEnterPasscodeItem =
          (SettingsEditableItem) ViewBindings.findChildViewById(rootView, id);
      if (reEnterPasscodeItem == null) {
        break missingId;
      }

      id = ViewIds2.reEnterPasscodeLayout;
      LinearLayout reEnterPasscodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (reEnterPasscodeLayout == null) {
        break missingId;
      }

      id = ViewIds2.useBiometricLayout;
      LinearLayout useBiometricLayout = ViewBindings.findChildViewById(rootView, id);
      if (useBiometricLayout == null) {
        break missingId;
      }

      id = ViewIds2.useBiometricSwitch;
      SettingsToggleItem useBiometricSwitch =
          (SettingsToggleItem) ViewBindings.findChildViewById(rootView, id);
      if (useBiometricSwitch == null) {
        break missingId;
      }

      id = ViewIds2.usePasscodeSwitch;
      SettingsToggleItem usePasscodeSwitch =
          (SettingsToggleItem) ViewBindings.findChildViewById(rootView, id);
      if (usePasscodeSwitch == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, matching getRoot's return type, so a root of a different
      // class throws here.
      return new PasscodeSettingsBinding((LinearLayout) rootView, changePasscodeLabel,
          choosePasscodeLayout, enterPasscodeItem, enterPasscodeLayout, errorText, reEnterPasscodeItem,
          reEnterPasscodeLayout, useBiometricLayout, useBiometricSwitch, usePasscodeSwitch);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static PasscodeSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the inflated view itself, which bind needs as its root. Attaching
    // afterwards requires a non-null parent if attachToParent is true.
    View root = inflater.inflate(StringIds.passcode_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasscodeSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree with no parent, leaving attachment to the caller.
    return inflate(inflater, null, false);
  }

  private final LinearLayout rootLayout;
}
