/*
 * Drives the menus and dialogs for one camera layout at a time. A bottom sheet or popup menu sends
 * each pick through onMenuItemSelected to the columns, edit, rename or delete action. The current
 * layout id and its list index are shared state, set by the constructor or by showContextMenu, so
 * one of them must run before any action does. Each entry point first gets the weakly held
 * activity and does nothing if it is gone or finishing. Rename and delete run network calls
 * through the activity and report success to analytics and the row listener, while column picks go
 * to the settings store and its listener.
 */
package app.layouts;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import app.analytics.AnalyticsTracker;
import app.camera.layouts.CameraLayoutRepository;
import app.camera.layouts.LayoutSettingsStore;

import com.zentarix.client.R;
import com.zentarix.client.di.ZentarixNetworkSdkKt;
import com.zentarix.client.ui.BaseActivity;
import com.zentarix.client.ui.cameralayout.EditLayoutController;
import com.zentarix.client.utility.SimpleTextWatcher;
import com.zentarix.client.widget.MenuBottomSheetDialog;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v5.CameraLayout;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import java.lang.ref.WeakReference;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Provides actions on camera layouts: context menu, columns settings, editing, renaming and deleting.
 */
class CameraLayoutActions implements LayoutActions, ContextMenuHandler {
    /**
     * Held weakly so a closed activity is not kept alive by this object, which is why every use
     * goes through get() and a finishing check.
     */
    private final WeakReference<BaseActivity> activityRef;
    /**
     * Only decides which analytics label getLayoutLabel returns.
     */
    private final boolean singleLayout;
    private final LayoutSettingsChangeListener settingsChangeListener;
    /**
     * May be null, and is told DELETE or RENAME only after the matching network call has
     * succeeded.
     */
    private final RowActionListener actionListener;
    private final LayoutSettingsStore layoutSettings;
    private final CameraLayoutRepository layoutProvider;
    private final AnalyticsTracker analytics;
    /**
     * One listener instance serves both the actions bottom sheet and the popup menu, so both reach
     * the same four actions.
     */
    private final MenuItem.OnMenuItemClickListener menuClickListener = this::onMenuItemSelected;
    /**
     * This, columnsDialog and popupMenu are kept so that the next show call can dismiss the one
     * still open before making a new one.
     */
    private MenuBottomSheetDialog actionsDialog;
    /**
     * Null until setLayoutId runs, which the constructor does only for a non-null itemId.
     */
    private String layoutId;
    /**
     * Position of layoutId in the repository, used to look up the display name; it is always
     * updated together with layoutId.
     */
    private int layoutIndex;
    private MenuBottomSheetDialog columnsDialog;
    private PopupMenu popupMenu;

    CameraLayoutActions(BaseActivity context, LayoutSettingsStore layoutStore, CameraLayoutRepository layoutRepository,
                        AnalyticsTracker analyticsTracker,
                        boolean singleItem, String itemId, LayoutSettingsChangeListener listener, RowActionListener
                                actionSuccessListener) {
        activityRef = new WeakReference<>(context);
        singleLayout = singleItem;
        settingsChangeListener = listener;
        actionListener = actionSuccessListener;
        layoutSettings = layoutStore;
        layoutProvider = layoutRepository;
        analytics = analyticsTracker;
        // A null id leaves the layout unset until showContextMenu supplies one for the pressed
        // row.
        if (itemId != null) {
            setLayoutId(itemId);
        }
    }

    /**
     * Deletes a camera layout.
     */
    private void deleteLayout() {
        BaseActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Request to delete the current layoutId; it runs through the activity at the end of this
        // method.
        NetworkCall<Void> networkCall = ZentarixNetworkSdkKt.createZentarixNetworkSdk(this)
                .getApi5Service()
                .deleteCameraLayout(layoutId);
        CallStatusListener<Void> statusListener = new CallStatusListener<Void>() {
            @Override
            public void onChanged(NetworkCall<Void> call, CallStatus status, Void value, NetworkError errors) {
                // Only success is handled here; any other status causes no analytics event and no
                // callback.
                if (status == CallStatus.SUCCEEDED) {
                    analytics.trackEvent("Раскладки",
                            "Удаление успешно",
                            getLayoutLabel());
                    if (actionListener != null) {
                        actionListener.onRowAction(RowAction.DELETE);
                    }
                }
            }
        };
        // The activity's dialog result is asked to show progress and passes status changes of the
        // call to statusListener.
        activity.<Void>createDialogResult().setShowProgress(true).setListener(statusListener).execute(networkCall);
    }

    /**
     * Sets up one radio button for one column count in one orientation. Its label is the plural
     * string for that count, it starts checked when the store already holds that count, and a
     * click applies it. For example, with 2 portrait columns stored, radioPortrait2 starts checked
     * and radioPortrait1 does not.
     */
    private void bindColumnsOption(View dialogView, int radioButtonId, int numColumns, boolean portrait) {
        RadioButton radioButton = dialogView.findViewById(radioButtonId);
        radioButton.setText(dialogView.getResources().getQuantityString(R.plurals.camera_layout_columns_option_text, numColumns, numColumns));
        radioButton.setChecked(layoutSettings.getColumns(layoutId, portrait) == numColumns);
        radioButton.setOnClickListener(v -> onColumnsPicked(portrait, numColumns, v));
    }

    /**
     * Menu item click handler
     */
    private boolean onMenuItemSelected(MenuItem menuItem) {
        // The four known items return true so the menu treats them as handled; any other id
        // returns false.
        int id = menuItem.getItemId();

        // call to an appropriate menu action
        if (id == R.id.menuColumns) {
            showColumnsDialog();
            return true;
        } else if (id == R.id.menuEdit) {
            openEditor();
            return true;
        } else if (id == R.id.menuRename) {
            showRenameDialog();
            return true;
        } else if (id == R.id.menuDelete) {
            confirmDelete();
            return true;
        }

        return false;
    }

    private void confirmRename(EditText editText, String initialName, DialogInterface dialog, int which) {
        String name = editText.getText().toString();
        // Text equal to the initial name makes no request; for example, pressing the button
        // without editing does nothing.
        if (!name.equals(initialName)) {
            renameLayout(name);
        }
    }

    /**
     * Renames a camera layout.
     *
     * @param name The new camera layout name.
     */
    private void renameLayout(String name) {
        BaseActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The update call resends the layout's current items along with the new name, so the
        // layout is read from the repository first.
        CameraLayout cameraLayout = layoutProvider.getLayout(layoutId);
        NetworkCall<Void> networkCall = ZentarixNetworkSdkKt.createZentarixNetworkSdk(this)
                .getApi5Service()
                .updateCameraLayout(layoutId, cameraLayout.getItems(), name, null, null);
        CallStatusListener<Void> statusListener = new CallStatusListener<Void>() {
            @Override
            public void onChanged(NetworkCall<Void> call, CallStatus status, Void value, NetworkError errors) {
                if (status == CallStatus.SUCCEEDED) {
                    analytics.trackEvent("Раскладки",
                            "Переименование успешно",
                            getLayoutLabel());
                    if (actionListener != null) {
                        actionListener.onRowAction(RowAction.RENAME);
                    }
                }
            }
        };
        activity.<Void>createDialogResult().setShowProgress(true).setListener(statusListener).execute(networkCall);
    }

    private void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
        // Recomputed on every id change so that name lookups by index stay in step with layoutId.
        layoutIndex = layoutProvider.indexOfLayout(layoutId);
    }

    /**
     * Shows confirmation dialog for deleting a camera layout.
     */
    @Override
    public void confirmDelete() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Logged when the dialog opens, before the user answers; a successful deletion is logged
        // again in deleteLayout.
        analytics.trackEvent("Раскладки", "Удаление", getLayoutLabel());
        // ask for delete layout
        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.system_common_deletion)
                .setMessage(R.string.camera_layout_delete_confirmation)
                .setPositiveButton(R.string.ia_delete, this::onDeleteConfirmed)
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Applies a picked column count for one orientation of the current layout.
     */
    private void applyColumns(boolean portrait, int numColumns) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Logged on every pick, even one equal to the stored count, with the orientation as label
        // and the count as value.
        analytics.logEvent("Раскладки",
                "Настройки отображения",
                portrait ? "Вертикальное положение" : "Горизонтальное  положение",
                null, (long) numColumns);
        // Writes and notifies only on a real change. With 2 portrait columns stored, picking 1
        // saves 1 and calls the listener, while picking 2 only logs.
        if (numColumns != layoutSettings.getColumns(layoutId, portrait)) {
            layoutSettings.setColumns(layoutId, portrait, numColumns);
            if (settingsChangeListener != null) {
                settingsChangeListener.onLayoutSettingsChanged(layoutId);
            }
        }
    }


    @Override
    public void showActionsDialog() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // can't be edited
        if (layoutId.equals("ALL_CAMERAS_LAYOUT_ID")) {
            return;
        }

        // create and display actions dialog
        if (actionsDialog != null) {
            actionsDialog.dismiss();
        }
        // The title is looked up by layoutIndex, so setLayoutId must already have run for this
        // layout.
        actionsDialog = new MenuBottomSheetDialog.Builder(activity)
                .setTitle(layoutProvider.getLayoutName(layoutIndex))
                .setMenu(R.menu.layout_actions, menuClickListener)
                .show();
    }

    @Override
    public void showColumnsDialog() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // dismiss if already displayed
        if (columnsDialog != null) {
            columnsDialog.dismiss();
        }

        // create and display columns number dialog
        MenuBottomSheetDialog.Builder dialogBuilder = new MenuBottomSheetDialog.Builder(activity);
        View dialogView = LayoutInflater.from(dialogBuilder.getContext()).inflate(R.layout.dialog_layout_columns, null);
        // Portrait offers 1 or 2 columns and landscape offers 2 or 3; each button reads and writes
        // the store entry for layoutId.
        bindColumnsOption(dialogView, R.id.radioPortrait1, 1, true);
        bindColumnsOption(dialogView, R.id.radioPortrait2, 2, true);
        bindColumnsOption(dialogView, R.id.radioLandscape2, 2, false);
        bindColumnsOption(dialogView, R.id.radioLandscape3, 3, false);
        columnsDialog = dialogBuilder.setTitle(R.string.camera_layout_columns_dialog_title).setCustomView(dialogView).show();
    }

    @Override
    public void showContextMenu(String layoutId, View contextView) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // can't be edited
        if (layoutId.equals("ALL_CAMERAS_LAYOUT_ID")) {
            return;
        }

        setLayoutId(layoutId);

        // dismiss if already displayed
        if (popupMenu != null) {
            popupMenu.dismiss();
        }

        // create and display context menu
        analytics.trackEvent("Раскладки", "Контекстное меню", getLayoutLabel());
        popupMenu = new PopupMenu(activity, contextView, Gravity.END);
        popupMenu.inflate(R.menu.layout_context);
        // The method reference adapts the shared listener to PopupMenu's own listener type.
        popupMenu.setOnMenuItemClickListener(this.menuClickListener::onMenuItemClick);
        popupMenu.show();
    }

    @Override
    public void openEditor() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Only layouts the repository reports as local-only open in the editor; others get an
        // explanatory alert and no analytics event.
        if (layoutProvider.isLocalOnly(layoutId)) {
            analytics.trackEvent("Раскладки", "Редактирование", getLayoutLabel());
            EditLayoutController.startWithLayout(activity, layoutId);
        } else {
            new MaterialAlertDialogBuilder(activity)
                    .setMessage(R.string.camera_layout_edit_not_supported)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void showRenameDialog() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        analytics.trackEvent("Раскладки", "Переименование", getLayoutLabel());
        // The old name is both shown in the field and compared against in confirmRename to skip
        // unchanged names.
        String oldName = layoutProvider.getLayoutName(layoutIndex);
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
        View dialogView = LayoutInflater.from(dialogBuilder.getContext()).inflate(R.layout.dialog_edit_text, null, false);
        EditText editText = dialogView.findViewById(android.R.id.edit);
        // create() instead of show() gives the watcher below a dialog reference through which to
        // reach the positive button.
        AlertDialog renameDialog = dialogBuilder.setTitle(R.string.camera_layout_rename_dialog_title)
                .setView(dialogView)
                .setPositiveButton(R.string.camera_layout_rename_dialog_button, (di, w) -> this.confirmRename(editText, oldName, di, w))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        editText.setText(oldName);
        // Selects the whole name so that typing replaces it.
        editText.setSelection(0, oldName.length());
        // Attached after setText, so filling in the initial name does not trigger it before the
        // dialog is shown and its buttons exist.
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The positive button, the rename button, is disabled while the field is empty.
                renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(s.length() != 0);
            }
        });
        renameDialog.show();
    }

    private String getLayoutLabel() {
        // Single-layout instances and list instances report under different analytics labels.
        return singleLayout ? "Просмотр раскладки" : "Список раскладок";
    }

    /**
     * Matches the click listener shape; the view is not used.
     */
    private void onColumnsPicked(boolean portrait, int numColumns, View v) {
        applyColumns(portrait, numColumns);
    }

    /**
     * Matches the dialog button listener shape; deletion starts only from the positive button, as
     * the negative one has no listener.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteLayout();
    }
}
