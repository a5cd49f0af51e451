/*
 * Android screen that lists the users a camera is shared with and lets the user add a grantee by
 * email or phone number, change a grantee's rights, or revoke access. One int field, mode, drives
 * the screen. setMode calls updateModeView to pick the view flipper child and point rightsBinding
 * at the add or edit toggle group, then resets or loads the toggle states. Network results from
 * the v4, v5 and getIdamService services come back to setMode(MODE_SHOWING) or to dialogs, and a
 * switch to MODE_SHOWING reloads the list. initSharingInfo must succeed in onCreate before views
 * are built. The list, selected grantee, limit, enabled flag and mode are saved and restored
 * across recreation.
 */
package com.zentarix.client.ui;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.core.text.HtmlCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zentarix.client.BuildConfig;
import com.zentarix.client.R;
import com.zentarix.client.di.ZentarixNetworkSdkKt;
import com.zentarix.client.model.CameraContext;
import com.zentarix.client.model.CameraMapKt;
import com.zentarix.client.model.cache.userdata.UserDataCache;
import com.zentarix.client.simpleui.validatoredit.RemoteValidator;
import com.zentarix.client.simpleui.validatoredit.validators.EmailValidator;
import com.zentarix.client.simpleui.validatoredit.validators.PhoneNumberValidator;
import com.zentarix.client.utility.GranteePermissionsUtilsKt;
import com.zentarix.client.utility.LocalizedStrings;
import com.zentarix.client.utility.SimpleTextWatcher;
import com.zentarix.client.utility.ActivityUtils;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.kt.AppUtilsKt;
import com.zentarix.client.widget.SettingsGroup;
import com.zentarix.client.widget.SettingsItem;
import com.zentarix.client.widget.SettingsToggleItem;
import com.zentarix.sdk.network.data.error.ExceptionError;
import com.zentarix.sdk.network.data.error.InactiveServiceError;
import com.zentarix.sdk.network.data.error.LimitExceededError;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.error.NotFoundError;
import com.zentarix.sdk.network.data.error.RecursiveGrantingError;
import com.zentarix.sdk.network.data.error.UserNotFoundError;
import com.zentarix.sdk.network.data.v4.GranteePermissions;
import com.zentarix.sdk.network.data.v4.ShareCameraRequest;
import com.zentarix.sdk.network.data.v4.User;
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes;
import com.zentarix.sdk.network.data.v4.camera.CameraSharingRights;
import com.zentarix.sdk.network.data.v5.GetUserIdByLoginRequest;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.networkcall.NetworkCallState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import phonenumbers.PhoneNumberBrief;

import app.ui.binding.PermissionTogglesBinding;
import app.ui.binding.UsersScreenBinding;

import app.ext.ContextExtKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import locator.ServiceLocator;

import logging.Logger;

public final class SharingController extends ExitConfirmActivity {
    private final Logger logger = ServiceLocator.get(Logger.class);
    /**
     * Read only for its contacts-permission flag, so the phone-input mode asks for that permission
     * once per stored flag, not on every visit.
     */
    private final UserDataCache userDataCache2 = ServiceLocator.get(UserDataCache.class);

    private UsersScreenBinding binding;
    /**
     * Points at either the add-user or the edit-user toggle group, chosen by
     * configureRightsBinding. Every read of the toggles (selectedRights, setMode) goes through it,
     * so it must be set before those run.
     */
    private PermissionTogglesBinding rightsBinding;

    /**
     * Starts as an empty list and is replaced by each list load or by restored state. It is used
     * for the duplicate-login check, the limit message and the add menu item.
     */
    private List<GranteePermissions> granteePermissionsList = Collections.emptyList();
    /**
     * Set by a tap on a grantee row before an edit mode is entered. Edit-mode code reads it
     * without a null check.
     */
    private GranteePermissions selectedGrantee = null;
    /**
     * Set from the camera's sharing info in initSharingInfo. When false the screen starts in
     * MODE_IDLE and shows no options menu.
     */
    private boolean sharingEnabled = false;
    /**
     * Share count from the camera's sharing info. It decides when the limit message shows and when
     * the add item hides, and it fills the limit-exceeded message.
     */
    private int limit = 0;

    /**
     * Starts at -1, which matches no MODE_ constant, so the first setMode call in onCreate is
     * never skipped by its same-mode check.
     */
    private int mode = -1;

    /**
     * Only hides the soft keyboard. Archive has no link to the other toggles.
     */
    private static void onArchiveToggled(WindowInsetsControllerCompat windowInsets, CompoundButton toggle, boolean isChecked) {
        windowInsets.hide(WindowInsetsCompat.Type.ime());
    }

    /**
     * Checking PTZ also checks live, so a PTZ grant always comes with live. onLiveToggled keeps
     * the same rule from the other side.
     */
    private static void onPtzToggled(WindowInsetsControllerCompat windowInsets, PermissionTogglesBinding rightsBinding, CompoundButton toggle, boolean isChecked) {
        windowInsets.hide(WindowInsetsCompat.Type.ime());
        if (isChecked) {
            rightsBinding.liveItem.setChecked(true);
        }
    }

    /**
     * Checking admin checks the other four rights and disables their toggles so they can't be
     * turned off while admin is on. Unchecking admin enables them again but leaves them checked.
     */
    private static void onAdminToggled(WindowInsetsControllerCompat windowInsets, PermissionTogglesBinding rightsBinding, CompoundButton toggle, boolean isChecked) {
        windowInsets.hide(WindowInsetsCompat.Type.ime());
        if (isChecked) {
            rightsBinding.liveItem.setChecked(true);
            rightsBinding.archiveItem.setChecked(true);
            rightsBinding.ptzItem.setChecked(true);
            rightsBinding.eventsItem.setChecked(true);
        }
        rightsBinding.liveItem.setEnabled(!isChecked);
        rightsBinding.archiveItem.setEnabled(!isChecked);
        rightsBinding.ptzItem.setEnabled(!isChecked);
        rightsBinding.eventsItem.setEnabled(!isChecked);
    }

    private static void onEventsToggled(WindowInsetsControllerCompat windowInsets, CompoundButton toggle, boolean isChecked) {
        windowInsets.hide(WindowInsetsCompat.Type.ime());
    }

    /**
     * Unchecking live clears PTZ, so PTZ is never left selected without live.
     */
    private static void onLiveToggled(WindowInsetsControllerCompat windowInsets, PermissionTogglesBinding rightsBinding, CompoundButton toggle, boolean isChecked) {
        windowInsets.hide(WindowInsetsCompat.Type.ime());
        if (!isChecked) {
            rightsBinding.ptzItem.setChecked(false);
        }
    }

    /**
     * The row's tag holds its GranteePermissions (set in createGranteeItem). Rows with any other
     * tag are ignored and the mode stays as it was.
     */
    private void onGranteeClicked(int mode, View itemView) {
        Object tag = itemView.getTag();
        if (tag instanceof GranteePermissions) {
            selectedGrantee = (GranteePermissions) tag;
            setMode(mode);
        }
    }

    /**
     * Result of the share-and-invite call. Success returns to the list, which reloads it. Failure
     * shows one generic invite error, and other statuses do nothing.
     */
    private void onInviteResult(NetworkCall<Void> call, CallStatus inviteStatus, Void data, NetworkError error) {
        logger.debug("Sharing status: " + inviteStatus);
        if (inviteStatus == CallStatus.SUCCEEDED) {
            logger.debug("Sharing: inviting user response code is OK");
            setMode(MODE_SHOWING);
            return;
        }
        if (inviteStatus == CallStatus.FAILED) {
            new MaterialAlertDialogBuilder(this).setTitle(R.string.sharing_error_title).setMessage(R.string.sharing_invite_failed).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /**
     * The add button shares the same submit path as the save menu item, including the
     * pending-change and empty-rights checks.
     */
    private void onAddUserClicked(View sender) {
        submitSharing();
        logger.debug("Sharing: requesting add user ");
    }

    /**
     * The confirm text shows the contact's name with the number in brackets, e.g. "Anna (+7...)".
     * This needs contacts permission, a grantee shared by phone number and a matching contact;
     * otherwise the raw grantee name is shown. Confirming revokes by sharing an empty rights list.
     */
    private void onConfirmGranteeClicked(View sender) {
        String granteeName = selectedGrantee.getGranteeName();
        String cameraDescription = createBaseCameraContext().getCamera().getName();
        PhoneNumberBrief contact;
        String granteeLabel;
        if (hasContactsPermission() && GranteePermissionsUtilsKt.isSharedByPhoneNumber(selectedGrantee) && (contact = PhoneNumberLookup.findByPhoneNumber(this, granteeName)) != null) {
            granteeLabel = String.format("%s (%s)", contact.getName(), granteeName);
        } else {
            granteeLabel = granteeName;
        }
        String message = getString(R.string.sharing_revoke_message, granteeLabel, cameraDescription);
        new MaterialAlertDialogBuilder(this).setMessage(message).setPositiveButton(R.string.sharing_revoke, (dialog, which) -> onConfirmShare(granteeName, dialog, which)).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Invite modes always count as changed so the exit flow can submit them. In edit modes each of
     * the five rights is compared with the grantee's stored rights. A right hidden by
     * isRightAllowed never appears in selectedRights, so a grantee who holds that right compares
     * as changed.
     */
    private boolean hasPendingChanges() {
        if (isInviting()) {
            return true;
        }
        if (isEditing()) {
            List<CameraPermissionTypes> selection = selectedRights();
            return selection.contains(CameraPermissionTypes.LIVE) != selectedGrantee.hasLiveStreamPermission() || selection.contains(CameraPermissionTypes.ARCHIVE) != selectedGrantee.hasArchiveStreamPermission() || selection.contains(CameraPermissionTypes.PTZ) != selectedGrantee.hasPtzPermission() || selection.contains(CameraPermissionTypes.EVENTS) != selectedGrantee.hasEventsPermission() || selection.contains(CameraPermissionTypes.ADMIN) != selectedGrantee.hasAdminPermission();
        }
        return false;
    }

    /**
     * Builds the rights to send from the current toggle group. Live and archive are read as they
     * are, while PTZ, events and admin count only when the build allows them. For example live and
     * PTZ checked with PTZ allowed gives [LIVE, PTZ].
     */
    private List<CameraPermissionTypes> selectedRights() {
        List<CameraPermissionTypes> selection = new ArrayList<>();
        if (rightsBinding.liveItem.isChecked()) {
            selection.add(CameraPermissionTypes.LIVE);
        }
        if (rightsBinding.archiveItem.isChecked()) {
            selection.add(CameraPermissionTypes.ARCHIVE);
        }
        if (isRightAllowed(CameraPermissionTypes.PTZ) && rightsBinding.ptzItem.isChecked()) {
            selection.add(CameraPermissionTypes.PTZ);
        }
        if (isRightAllowed(CameraPermissionTypes.EVENTS) && rightsBinding.eventsItem.isChecked()) {
            selection.add(CameraPermissionTypes.EVENTS);
        }
        if (isRightAllowed(CameraPermissionTypes.ADMIN) && rightsBinding.administrationItem.isChecked()) {
            selection.add(CameraPermissionTypes.ADMIN);
        }
        return selection;
    }

    /**
     * Removes the divider under the last list row. buildGranteeList always adds a SettingsGroup
     * first, so the layout is not empty here, and a last child that is not a SettingsItem is left
     * alone.
     */
    private void clearLastMidBorder() {
        int childCount = binding.usersListState.listLayout.getChildCount();
        View lastChild = binding.usersListState.listLayout.getChildAt(childCount - 1);
        if (lastChild instanceof SettingsItem) {
            ((SettingsItem) lastChild).setMidBorder(false);
        }
    }

    /**
     * Sends one share request and maps its result to dialogs. With duplicateCheck on, a login
     * equal to an already loaded grantee name stops before any call. In MODE_INVITING the call
     * goes to getIdamService().share; in every other mode it goes to the v4 shareCamera with
     * shareRequests. Any success switches to MODE_SHOWING, which reloads the list.
     */
    private void shareWithUser(String login, List<CameraPermissionTypes> permissions, boolean duplicateCheck) {
        boolean empty = permissions.isEmpty();
        // Captured now because mode can change before the async result arrives, and the error
        // handling must follow the mode the request was sent in.
        boolean idam = mode == MODE_INVITING;
        User user = getUserRepository().getUserOrNull();
        // Account type decides whether a not-found login is offered an invite. The match ignores
        // case, so "Business" counts.
        boolean businessAccount = user != null && "business".equalsIgnoreCase(user.getAccountType());
        if (duplicateCheck) {
            for (GranteePermissions grantee : granteePermissionsList) {
                if (grantee.getGranteeName().equals(login)) {
                    String message = getString(R.string.sharing_already_shared, login, createBaseCameraContext().getCamera().getName());
                    new MaterialAlertDialogBuilder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
                    return;
                }
            }
        }
        NetworkCall call = idam ? ZentarixNetworkSdkKt.createZentarixNetworkSdk(this).getIdamService().share(login, createBaseCameraContext().getCameraId(), permissions) : ZentarixNetworkSdkKt.createZentarixNetworkSdk(this).getApi4Service().shareCamera(shareRequests(login, permissions));
        logger.debug("Sharing: add user response code. Login: " + login + ", rights: " + permissions);
        // The error checks run in order, so the first match wins. A NotFoundError is first treated
        // as a revoke of an unknown user when the rights list was empty, then as an invite offer
        // for business accounts, then as an unregistered-user notice in MODE_INVITING. Any other
        // NotFoundError falls through to the generic failure text.
        CallStatusListener resultListener = new CallStatusListener() {
            private void onInviteConfirmed(String login, List permissions, DialogInterface dialog, int which) {
                SharingController.this.inviteUser(login, permissions);
            }

            private void onInviteDeclined(DialogInterface dialog, int which) {
                SharingController.this.setMode(MODE_SHOWING);
            }

            @Override
            public void onChanged(NetworkCall call, CallStatus addUserStatus, Object data, NetworkError error) {
                logger.debug("Sharing status: " + addUserStatus);
                if (addUserStatus == CallStatus.SUCCEEDED) {
                    logger.debug("Sharing: add user response code is OK");
                    SharingController.this.setMode(SharingController.MODE_SHOWING);
                    return;
                }
                if (addUserStatus == CallStatus.FAILED) {
                    // A missing error or a plain exception gets the generic failure text before
                    // any typed error is checked.
                    if (error == null || (error instanceof ExceptionError)) {
                        new MaterialAlertDialogBuilder(SharingController.this).setMessage(R.string.sharing_failed).setPositiveButton(android.R.string.ok, null).show();
                    } else if (empty && (error instanceof NotFoundError)) {
                        new MaterialAlertDialogBuilder(SharingController.this).setTitle(R.string.sharing_error_title).setMessage(R.string.sharing_user_not_found).setPositiveButton(android.R.string.ok, null).show();
                    } else if (businessAccount && (error instanceof NotFoundError)) {
                        // Yes sends a share-and-invite request through inviteUser with the same
                        // login and rights. No returns to the list.
                        new MaterialAlertDialogBuilder(SharingController.this).setMessage(SharingController.this.getString(R.string.sharing_invite_prompt, login)).setPositiveButton(android.R.string.yes, (dialog, which) -> this.onInviteConfirmed(login, permissions, dialog, which)).setNegativeButton(android.R.string.no, (dialog, which) -> this.onInviteDeclined(dialog, which)).show();
                    } else if (idam && (error instanceof NotFoundError)) {
                        String message = LocalizedStrings.getString(R.string.sharing_user_not_registered, SharingController.this);
                        new MaterialAlertDialogBuilder(SharingController.this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
                    } else if (error instanceof RecursiveGrantingError) {
                        new MaterialAlertDialogBuilder(SharingController.this).setMessage(R.string.sharing_recursive_granting).setPositiveButton(android.R.string.ok, null).show();
                    } else if (error instanceof LimitExceededError) {
                        new MaterialAlertDialogBuilder(SharingController.this).setMessage(SharingController.this.getString(R.string.sharing_limit_exceeded, limit)).setPositiveButton(android.R.string.ok, null).show();
                    } else if (error instanceof InactiveServiceError) {
                        new MaterialAlertDialogBuilder(SharingController.this).setMessage(R.string.sharing_service_inactive).setPositiveButton(android.R.string.ok, null).show();
                    } else {
                        new MaterialAlertDialogBuilder(SharingController.this).setMessage(R.string.sharing_failed).setPositiveButton(android.R.string.ok, null).show();
                    }
                }
            }
        };
        // Runs through the base class's dialog-backed result helper, unlike the list load, which
        // is simply enqueued.
        createDialogResult().withListener(resultListener).execute(call);
    }

    /** The v4 share request for this screen's camera: the login and the rights it is to have. */
    private List<ShareCameraRequest> shareRequests(String login, List<CameraPermissionTypes> permissions) {
        CameraContext camera = createBaseCameraContext();
        return Collections.singletonList(new ShareCameraRequest(camera.getServerId(), camera.getCameraIdOnly(), login, permissions));
    }

    /**
     * Second step after a not-found login on a business account: it shares and sends an invite in
     * one v4 call, and its result goes to onInviteResult.
     */
    private void inviteUser(String login, List<CameraPermissionTypes> permissions) {
        NetworkCall<Void> inviteCall = ZentarixNetworkSdkKt.createZentarixNetworkSdk(this).getApi4Service().shareCameraAndInviteUser(login, shareRequests(login, permissions));
        logger.debug("Sharing: invite user response code. Email: " + login + ", rights: " + permissions);
        CallStatusListener<Void> callback = (call, status, payload, error) -> onInviteResult(call, status, payload, error);
        this.<Void>createDialogResult().withListener(callback).execute(inviteCall);
    }

    /**
     * Each call status picks a flipper child. PREPARED shows child 0; success shows child 3 for an
     * empty list or child 4 after rebuilding the rows; failure clears the list and shows child 1.
     * Other statuses change nothing. The menu is rebuilt afterwards because the add item's
     * visibility depends on the shown child.
     */
    private void loadGranteePermissions() {
        ZentarixNetworkSdkKt.createZentarixNetworkSdk(this).getApi4Service().getCameraGranteePermissions(createBaseCameraContext().getServerId(), createBaseCameraContext().getCameraIdOnly()).enqueue(new CallStatusListener<List<GranteePermissions>>() {
            @Override
            public void onChanged(NetworkCall<List<GranteePermissions>> call, CallStatus status, List<GranteePermissions> data, NetworkError error) {
                int nextChild;
                switch (status) {
                    case PREPARED:
                        nextChild = 0;
                        break;
                    case SUCCEEDED:
                        granteePermissionsList = data;
                        if (granteePermissionsList.isEmpty()) {
                            clearGranteeItems();
                            nextChild = 3;
                        } else {
                            showGrantees();
                            nextChild = 4;
                        }
                        break;
                    case FAILED:
                        granteePermissionsList = Collections.emptyList();
                        nextChild = 1;
                        break;
                    default:
                        return;
                }
                binding.contentFlipper.setDisplayedChild(nextChild);
                invalidateOptionsMenu();
            }
        });
    }

    /**
     * Entry point for the add button, the save menu item and finishAfterConfirm. It does nothing
     * without pending changes, warns when no right is selected, and otherwise sends the trimmed
     * login. New invites are checked against the loaded list for duplicates; edits are not, since
     * the grantee is already in the list.
     */
    private void submitSharing() {
        if (!hasPendingChanges()) {
            return;
        }
        List<CameraPermissionTypes> permissions = selectedRights();
        if (permissions.isEmpty()) {
            String message = getString(R.string.sharing_no_rights_selected, getEnteredLogin());
            new MaterialAlertDialogBuilder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        } else {
            String granteeName = trimLogin(getEnteredLogin());
            if (isInviting()) {
                shareWithDuplicateCheck(granteeName, permissions);
            } else {
                shareWithoutDuplicateCheck(granteeName, permissions);
            }
        }
    }

    private void setupViews() {
        AppUtils.ScreenOrientation.forceLandscape(this);
        AppUtils.ScreenOrientation.forcePortrait(this);
        setupToolbar();
        setTitle(R.string.sharing_title);
        Set<Character> allowedChars = new HashSet<>();
        for (char allowedChar : "".toCharArray()) {
            allowedChars.add(allowedChar);
        }
        PhoneNumberValidator validator = new PhoneNumberValidator(null, "", allowedChars);
        // Phone input is checked remotely by looking up the login through the v5 getUser call.
        // Each new check first cancels the previous lookup, so only the latest input reports a
        // result.
        validator.setMatcher(new RemoteValidator() {
            private NetworkCall<com.zentarix.sdk.network.data.v5.user.User> pendingCall;

            @Override
            public void validateRemotely(String input, Function1<? super NetworkCallState<Boolean>, Unit> validationStateListener) {
                // Turned on when a remote check starts. The phone text watcher below turns it off
                // again on each edit, so the button stays off until the text stops changing and a
                // check begins.
                binding.addUserState.addButton.setEnabled(true);
                cancel();
                pendingCall = ZentarixNetworkSdkKt.createZentarixNetworkSdk(SharingController.this).getApi5Service().getUser(new GetUserIdByLoginRequest(input));
                pendingCall.enqueue(new CallStatusListener<com.zentarix.sdk.network.data.v5.user.User>() {
                    @Override
                    public void onChanged(NetworkCall<com.zentarix.sdk.network.data.v5.user.User> call, CallStatus status, com.zentarix.sdk.network.data.v5.user.User data, NetworkError error) {
                        // Valid means the server returned a user. A UserNotFoundError is reported
                        // as a finished check with valid false, not as a failed call, so the
                        // validator can show "not found" rather than a network error. The error is
                        // passed on only when the result is invalid.
                        boolean valid = data != null;
                        CallStatus resultStatus = status;
                        if (resultStatus == CallStatus.SUCCEEDED) {
                            resultStatus = CallStatus.SUCCEEDED;
                        } else if (error instanceof UserNotFoundError) {
                            resultStatus = CallStatus.SUCCEEDED;
                        }
                        NetworkCallState<Boolean> callState = NetworkCallState.Companion.valueOf(null, resultStatus, valid, valid ? null : error);
                        validationStateListener.invoke(callState);
                    }
                });
            }

            // Called again when the user leaves the add screen (finishWithoutConfirm), so a late
            // lookup result can't update a screen that is no longer shown.
            @Override
            public void cancel() {
                if (pendingCall != null) {
                    pendingCall.cancel();
                }
                pendingCall = null;
            }
        });
        binding.addUserState.phoneInput.setValidatorConfiguration(validator);
        binding.addUserState.phoneInput.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable e) {
                binding.addUserState.addButton.setEnabled(false);
            }
        });
        binding.addUserState.emailInput.setValidatorConfiguration(new EmailValidator(getString(R.string.sharing_invalid_email)));
        // Email input needs no server check: the add button follows a local email format test on
        // each change.
        binding.addUserState.emailInput.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable e) {
                binding.addUserState.addButton.setEnabled(ActivityUtils.isValidEmail(e.toString()));
            }
        });
        // Both toggle groups get the same listeners, so the rules between rights hold when adding
        // and when editing.
        bindPermissionListeners(binding.addUserState.permissionItems);
        binding.addUserState.addButton.setOnClickListener(v -> onAddUserClicked(v));
        bindPermissionListeners(binding.editUserState.permissionItems);
        binding.editUserState.removeUserButton.setOnClickListener(v -> onConfirmGranteeClicked(v));
        binding.emptyState.image.setImageResource(R.drawable.img_sharing);
        binding.emptyState.title.setText(R.string.sharing_empty_title);
        binding.emptyState.description.setText(R.string.sharing_empty_subtitle);
        binding.emptyState.button.setVisibility(View.VISIBLE);
        binding.emptyState.button.setText(R.string.sharing_add_user);
        binding.emptyState.button.setOnClickListener(v -> onAddGranteeClicked(v));
        binding.errorState.retryButton.setOnClickListener(v -> onRefreshClicked(v));
        binding.disabledState.image.setImageResource(R.drawable.img_sharing);
        binding.disabledState.title.setText(R.string.sharing_unavailable_title);
        String description = LocalizedStrings.getString(R.string.sharing_unavailable_description, this);
        // The unavailable-state text is HTML. LinkMovementMethod makes any links in it tappable.
        binding.disabledState.description.setText(HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY));
        binding.disabledState.description.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows the limit note once the list has reached the limit, e.g. limit 5 with 5 grantees shows
     * it and 4 hides it. The rows are then cleared and rebuilt so a reload never duplicates them.
     */
    private void showGrantees() {
        if (granteePermissionsList.isEmpty()) {
            logger.warn("mGranteePermissions is empty");
            return;
        }
        binding.usersListState.limitMessage.setVisibility(granteePermissionsList.size() >= limit ? View.VISIBLE : View.GONE);
        clearGranteeItems();
        buildGranteeList();
    }

    /**
     * Adds one group header, then a row for each registered grantee with a name; other entries are
     * only logged. Rows for phone-number shares open MODE_EDITING_CONTACT, and the rest open
     * MODE_EDITING. The sub text is always null here.
     */
    private void buildGranteeList() {
        if (granteePermissionsList.isEmpty()) {
            return;
        }
        binding.usersListState.listLayout.addView(new SettingsGroup(this));
        String pendingInfo = null;
        List<GranteePermissions> permissions = granteePermissionsList;
        for (GranteePermissions perm : permissions) {
            if (perm.isRegisteredUser() && perm.getGranteeName() != null) {
                SettingsItem item = createGranteeItem(perm, perm.getGranteeName(), pendingInfo, GranteePermissionsUtilsKt.isSharedByPhoneNumber(perm) ? MODE_EDITING_CONTACT : MODE_EDITING);
                binding.usersListState.listLayout.addView(item);
            } else {
                logger.debug("Sharing Controller: skipping invited user " + perm.getGranteeName());
            }
        }
        clearLastMidBorder();
    }

    /**
     * A call with the current mode does nothing. updateModeView must run before the switch because
     * it sets rightsBinding, which the switch then writes to. The mode field is assigned only
     * after the switch, so code inside it still sees the old mode.
     */
    private void setMode(int newMode) {
        if (mode == newMode) {
            return;
        }
        updateModeView(newMode);
        switch (newMode) {
            case MODE_IDLE:
                break;
            case MODE_SHOWING:
                loadGranteePermissions();
                break;
            case MODE_INVITING_EMAIL:
            case MODE_INVITING:
                getAccountManager().trackScreen(this, "Передача прав - добавить пользователя");
                if (newMode == MODE_INVITING_EMAIL) {
                    binding.addUserState.emailInput.setText("");
                } else {
                    binding.addUserState.phoneInput.setText("");
                    // The request is made once, per the stored flag. Both callbacks re-attach the
                    // validator. On later visits it is re-attached directly.
                    if (!userDataCache2.isReadContactsPermissionRequested()) {
                        // 118 is the request code for the contacts permission
                        requestPermissionWithCallbacks(118, this::refreshPermissionUi, this::refreshPermissionUiAlt);
                        userDataCache2.setReadContactsPermissionRequested(true);
                    } else {
                        binding.addUserState.phoneInput.notifyValidatorAttached();
                    }
                }
                // A new invite always starts with only live checked and the add button disabled
                // until the input passes validation.
                rightsBinding.liveItem.setChecked(true);
                rightsBinding.archiveItem.setChecked(false);
                rightsBinding.ptzItem.setChecked(false);
                rightsBinding.eventsItem.setChecked(false);
                rightsBinding.administrationItem.setChecked(false);
                binding.addUserState.addButton.setEnabled(false);
                break;
            case MODE_EDITING:
            case MODE_EDITING_CONTACT:
                // Edit modes load the toggles from the stored grantee so hasPendingChanges can
                // compare against them.
                rightsBinding.liveItem.setChecked(selectedGrantee.hasLiveStreamPermission());
                rightsBinding.archiveItem.setChecked(selectedGrantee.hasArchiveStreamPermission());
                rightsBinding.ptzItem.setChecked(selectedGrantee.hasPtzPermission());
                rightsBinding.eventsItem.setChecked(selectedGrantee.hasEventsPermission());
                rightsBinding.administrationItem.setChecked(selectedGrantee.hasAdminPermission());
                break;
            default:
                logger.warn("unknown mode");
        }
        mode = newMode;
        // The save and add items depend on the new mode and the shown child.
        invalidateOptionsMenu();
    }

    /**
     * Matching views are collected first and removed afterwards. Removing inside the index loop
     * would shift later children down and skip some of them. Children of other types stay in the
     * layout.
     */
    private void clearGranteeItems() {
        ArrayList<View> viewsToRemove = new ArrayList<>(binding.usersListState.listLayout.getChildCount());
        for (int i = 0; i < binding.usersListState.listLayout.getChildCount(); ++i) {
            View view = binding.usersListState.listLayout.getChildAt(i);
            if (view instanceof SettingsItem || view instanceof SettingsGroup) {
                viewsToRemove.add(view);
            }
        }
        for (View view : viewsToRemove) {
            binding.usersListState.listLayout.removeView(view);
        }
    }

    /**
     * One insets controller per group is captured so each toggle can hide the keyboard when
     * tapped.
     */
    private void bindPermissionListeners(PermissionTogglesBinding bindings) {
        WindowInsetsControllerCompat insets = WindowCompat.getInsetsController(getWindow(), bindings.getRoot());
        bindings.liveItem.setOnCheckedChangeListener((toggle, isChecked) -> onLiveToggled(insets, bindings, toggle, isChecked));
        bindings.archiveItem.setOnCheckedChangeListener((toggle, isChecked) -> onArchiveToggled(insets, toggle, isChecked));
        bindings.ptzItem.setOnCheckedChangeListener((toggle, isChecked) -> onPtzToggled(insets, bindings, toggle, isChecked));
        bindings.eventsItem.setOnCheckedChangeListener((toggle, isChecked) -> onEventsToggled(insets, toggle, isChecked));
        bindings.administrationItem.setOnCheckedChangeListener((toggle, isChecked) -> onAdminToggled(insets, bindings, toggle, isChecked));
    }

    /**
     * The grantee is stored as the row's tag and the target mode is captured in the click
     * listener, so onGranteeClicked can select the grantee and switch mode without any lookup.
     * Rows fill the width and wrap their height, and each starts with a divider that
     * clearLastMidBorder removes from the last one.
     */
    private SettingsItem createGranteeItem(GranteePermissions userData, CharSequence title, String infoText, int targetMode) {
        SettingsItem item = new SettingsItem(this);
        item.setTag(userData);
        item.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        item.setOnClickListener(v -> onGranteeClicked(targetMode, v));
        item.setText(title);
        item.setSubText(infoText);
        item.setIcon(androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_grantee));
        item.setIconTint(ColorStateList.valueOf(MaterialColors.getColor(item, R.attr.granteeIconTint)));
        item.setIconSpaceReserved(true);
        item.setMidBorder(true);
        return item;
    }

    /**
     * Reads the login from the input that matches the current mode, or the selected grantee's name
     * while editing. Any other mode gives an empty string.
     */
    private String getEnteredLogin() {
        if (mode == MODE_INVITING) {
            return binding.addUserState.phoneInput.getText().toString();
        }
        if (mode == MODE_INVITING_EMAIL) {
            return binding.addUserState.emailInput.getText().toString();
        } else if (isEditing()) {
            return selectedGrantee.getGranteeName();
        }
        return "";
    }

    /**
     * Picks the toggle group for add or edit modes and throws for any other mode. Each visible row
     * gets a divider except the last one. For example, with PTZ unsupported by the camera and
     * events and admin allowed, admin is the last row and has no divider. PTZ also needs the
     * camera's PTZ features, while events and admin only need the build setting.
     */
    private void configureRightsBinding(int mode) {
        switch (mode) {
            case MODE_INVITING_EMAIL:
            case MODE_INVITING:
                rightsBinding = binding.addUserState.permissionItems;
                break;
            case MODE_EDITING:
            case MODE_EDITING_CONTACT:
                rightsBinding = binding.editUserState.permissionItems;
                break;
            default:
                throw new IllegalArgumentException("UnknownMode");
        }
        rightsBinding.liveItem.setMidBorder(true);
        rightsBinding.archiveItem.setMidBorder(true);
        SettingsToggleItem lastItem = rightsBinding.archiveItem;
        if (isRightAllowed(CameraPermissionTypes.PTZ) && AppUtilsKt.hasPtzFeatures(createBaseCameraContext().getCamera())) {
            rightsBinding.ptzItem.setVisibility(View.VISIBLE);
            rightsBinding.ptzItem.setMidBorder(true);
            lastItem = rightsBinding.ptzItem;
        } else {
            rightsBinding.ptzItem.setVisibility(View.GONE);
        }
        if (isRightAllowed(CameraPermissionTypes.EVENTS)) {
            rightsBinding.eventsItem.setVisibility(View.VISIBLE);
            rightsBinding.eventsItem.setMidBorder(true);
            lastItem = rightsBinding.eventsItem;
        } else {
            rightsBinding.eventsItem.setVisibility(View.GONE);
        }
        if (isRightAllowed(CameraPermissionTypes.ADMIN)) {
            rightsBinding.administrationItem.setVisibility(View.VISIBLE);
            rightsBinding.administrationItem.setMidBorder(true);
            lastItem = rightsBinding.administrationItem;
        } else {
            rightsBinding.administrationItem.setVisibility(View.GONE);
        }
        lastItem.setMidBorder(false);
    }

    /**
     * Sets the title and flipper child for a mode without touching toggle state, so restored state
     * can use it too. MODE_IDLE keeps child 2. An unknown mode is only logged and the shown child
     * stays as it was.
     */
    private void updateModeView(int newMode) {
        if (isEditMode(newMode) || isInviteMode(newMode)) {
            setTitle(R.string.sharing_grantee_title);
        } else {
            setTitle(R.string.sharing_title);
        }
        int modeIndex = 2;
        switch (newMode) {
            case MODE_IDLE:
                break;
            case MODE_SHOWING:
                modeIndex = 0;
                break;
            case MODE_INVITING_EMAIL:
            case MODE_INVITING:
                configureRightsBinding(newMode);
                binding.addUserState.emailInput.setVisibility(newMode == MODE_INVITING_EMAIL ? View.VISIBLE : View.GONE);
                binding.addUserState.phoneInput.setVisibility(newMode == MODE_INVITING ? View.VISIBLE : View.GONE);
                modeIndex = 5;
                break;
            case MODE_EDITING:
            case MODE_EDITING_CONTACT:
                configureRightsBinding(newMode);
                String login = selectedGrantee.getGranteeName();
                // In contact edit mode the header shows the contact's name when contacts can be
                // read and a match exists; otherwise it shows the stored login.
                if (newMode == MODE_EDITING_CONTACT && hasContactsPermission()) {
                    PhoneNumberBrief contact = PhoneNumberLookup.findByPhoneNumber(this, login);
                    login = contact != null ? contact.getName() : login;
                }
                binding.editUserState.userSettingsItem.setText(login);
                modeIndex = 6;
                break;
            default:
                logger.warn("unknown mode");
                return;
        }
        binding.contentFlipper.setDisplayedChild(modeIndex);
    }

    /**
     * Rights are enabled per build: a right is offered only if its value is in the build's allowed
     * set.
     */
    private boolean isRightAllowed(CameraPermissionTypes right) {
        return BuildConfig.FEATURE_SHARING_CAMERA_RIGHTS.contains(right.getValue());
    }

    /**
     * In add or edit modes this returns to the list and cancels any pending phone lookup instead
     * of closing the screen. Only from the list or idle state does it finish.
     */
    @Override
    public void finishWithoutConfirm() {
        if (isEditing() || isInviting()) {
            setMode(MODE_SHOWING);
            RemoteValidator validator = binding.addUserState.phoneInput.getValidatorConfiguration().getMatcher();
            if (validator != null) {
                validator.cancel();
            }
        } else {
            finish();
        }
    }

    @Override
    public void finishAfterConfirm() {
        submitSharing();
    }

    /**
     * Only edit modes go through the base class's back handling. Invite modes return to the list
     * directly, dropping what was typed.
     */
    @Override
    public void onBackPressed() {
        if (isEditing()) {
            super.onBackPressed();
        } else {
            finishWithoutConfirm();
        }
    }

    /**
     * The camera and sharing info must load before inflating. Without a camera the screen closes
     * at once. Mode is set only on a fresh start; after recreation onRestoreInstanceState restores
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug(null);
        if (!initSharingInfo()) {
            logger.warn("Not enough setup information supplied.");
            finish();
            return;
        }
        binding = UsersScreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupViews();
        if (savedInstanceState == null) {
            setMode(sharingEnabled ? MODE_SHOWING : MODE_IDLE);
        }
        getAccountManager().trackScreen(this, "Настройки - передача прав");
    }

    /**
     * No menu while sharing is disabled. The add item shows on the empty-list child, or on the
     * list child while below the limit: with limit 3, child 4 and 3 grantees hides it, and 2 shows
     * it. Save shows only while editing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (!sharingEnabled) {
            return false;
        }
        getMenuInflater().inflate(R.menu.sharing, menu);
        MenuItem addItem = menu.findItem(R.id.add);
        int displayedChild = binding.contentFlipper.getDisplayedChild();
        addItem.setVisible(displayedChild == 3 || displayedChild == 4 && granteePermissionsList.size() < limit);
        menu.findItem(R.id.save).setVisible(isEditing());
        return true;
    }

    /**
     * The add and add-by-email items both open email invite; add-by-phone opens MODE_INVITING.
     * Save goes through the same submit path as the add button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.add || itemId == R.id.add_by_email) {
            setMode(MODE_INVITING_EMAIL);
            return true;
        }
        if (itemId == R.id.add_by_phone) {
            setMode(MODE_INVITING);
            return true;
        }
        if (itemId == R.id.save) {
            finishAfterConfirm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores the fields directly and calls updateModeView rather than setMode. This avoids the
     * same-mode check and the toggle reset, while updateModeView still sets rightsBinding for add
     * and edit modes. A missing list becomes empty. Only the list mode reloads from the server.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        granteePermissionsList = savedInstanceState.getParcelableArrayList("granteePermissions");
        if (granteePermissionsList == null) {
            granteePermissionsList = Collections.emptyList();
        }
        selectedGrantee = savedInstanceState.getParcelable("selectedGrantee");
        limit = savedInstanceState.getInt("limit", 0);
        sharingEnabled = savedInstanceState.getBoolean("enabled", false);
        mode = savedInstanceState.getInt("mode");
        updateModeView(mode);
        if (mode == MODE_SHOWING) {
            loadGranteePermissions();
        }
    }

    /**
     * Re-attaches the phone validator each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        binding.addUserState.phoneInput.notifyValidatorAttached();
    }

    /**
     * The list is copied into an ArrayList because the Bundle call needs one and the field may
     * hold an immutable empty list.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("granteePermissions", new ArrayList<>(granteePermissionsList));
        outState.putParcelable("selectedGrantee", selectedGrantee);
        outState.putInt("limit", limit);
        outState.putBoolean("enabled", sharingEnabled);
        outState.putInt("mode", mode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.debug(null);
    }

    @Override
    protected void onStop() {
        logger.debug(null);
        super.onStop();
    }

    /**
     * Dialog callback for revoking: sends the grantee's login with no rights.
     */
    private void onConfirmShare(String login, DialogInterface dialog, int which) {
        shareWithoutRights(login);
    }

    private void onAddGranteeClicked(View sender) {
        setMode(MODE_INVITING_EMAIL);
    }

    private void onRefreshClicked(View sender) {
        loadGranteePermissions();
    }

    /**
     * Used for new invites, so a login already in the loaded list stops before any request.
     */
    private void shareWithDuplicateCheck(String login, List<CameraPermissionTypes> permissions) {
        shareWithUser(login, permissions, true);
    }

    /**
     * An empty rights list is how revoking is sent. shareWithUser reads the empty list to tell a
     * revoke of an unknown user apart from other not-found errors.
     */
    private void shareWithoutRights(String login) {
        shareWithoutDuplicateCheck(login, new ArrayList<>());
    }

    private void shareWithoutDuplicateCheck(String login, List<CameraPermissionTypes> permissions) {
        shareWithUser(login, permissions, false);
    }

    private String trimLogin(String enteredLogin) {
        return enteredLogin.trim();
    }

    /**
     * Returns false when the camera in the launch data can't be found in the camera repository.
     * Otherwise it reads whether sharing is available and the share count for the current user.
     */
    private boolean initSharingInfo() {
        if (!createBaseCameraContext().isCameraPresent(getCameraRepository())) {
            logger.warn("null object in intent's extra data");
            return false;
        }
        CameraSharingRights sharingRights = CameraMapKt.getSharingInfo(createBaseCameraContext().getCamera(), getUserRepository().getUserOrNull());
        sharingEnabled = sharingRights.isShareAvailable();
        limit = sharingRights.getShareCount();
        logger.debug("Sharing is enabled: " + sharingEnabled + ", limit: " + limit);
        return true;
    }

    /**
     * Checked again each time it's needed, since the permission can change while the screen is
     * open.
     */
    private boolean hasContactsPermission() {
        return ContextExtKt.hasPermission(this, "android.permission.READ_CONTACTS");
    }

    private boolean isInviteMode(int mode) {
        return mode == MODE_INVITING || mode == MODE_INVITING_EMAIL;
    }

    private boolean isEditMode(int mode) {
        return mode == MODE_EDITING || mode == MODE_EDITING_CONTACT;
    }

    private boolean isInviting() {
        return isInviteMode(mode);
    }

    private boolean isEditing() {
        return isEditMode(mode);
    }

    private void refreshPermissionUi() {
        binding.addUserState.phoneInput.notifyValidatorAttached();
    }

    private void refreshPermissionUiAlt() {
        binding.addUserState.phoneInput.notifyValidatorAttached();
    }

    /**
     * Mode values stored in the mode field and saved in instance state. MODE_IDLE is used when
     * sharing is unavailable; the two invite modes differ by input type and the two edit modes by
     * how the grantee was shared.
     */
    private static final int MODE_IDLE = 0;
    private static final int MODE_SHOWING = 1;
    private static final int MODE_INVITING_EMAIL = 2;
    private static final int MODE_EDITING = 3;
    private static final int MODE_INVITING = 4;
    private static final int MODE_EDITING_CONTACT = 5;
}
