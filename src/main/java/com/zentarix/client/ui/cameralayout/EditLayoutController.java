/*
 * Lets the user pick cameras for a new or existing camera layout and saves the selection to the
 * server as a near-square grid. The save button either creates an empty layout first and then
 * fills it with the chosen cameras, or fills the existing layout directly. After the items are
 * sent, the layout repository is asked to reload, and its listener finishes the screen on the UI
 * thread. Network callbacks check the shared `resumed` flag, so the progress dialog is left
 * unchanged while the screen is paused.
 */
package com.zentarix.client.ui.cameralayout;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.snackbar.Snackbar;
import com.zentarix.client.ColorIds;
import com.zentarix.client.LayoutIds;
import com.zentarix.client.MenuIds;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds;
import com.zentarix.client.di.ZentarixNetworkSdkKt;
import com.zentarix.client.model.usecases.NotificationSettingsStatusInteractor;
import com.zentarix.client.ui.MainActivity;
import com.zentarix.client.ui.ToolbarActivity;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.SnackbarUtilsKt;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v5.CameraLayout;
import com.zentarix.sdk.network.data.v5.CameraLayoutItem;
import com.zentarix.sdk.network.data.v5.CreateCameraLayoutRequest;
import com.zentarix.sdk.network.data.v5.CloudCameraUri;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import app.camera.CameraId;
import dialog.AlertDialogBuilder;
import locator.ServiceLocator;
import logging.Logger;
import app.camera.layouts.CameraLayoutRepository;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Контроллер для создания и редактирования раскладок.
 */
public class EditLayoutController extends ToolbarActivity implements SelectableCameraAdapter.SelectionListener {

  protected final Logger logger = ServiceLocator.get(Logger.class);

  /**
   * Index of the edited layout in the layout repository, set in onCreate; -1 means a new layout is
   * being created.
   */
  private int layoutPosition;
  /**
   * Layout id taken from the intent extra; it stays null when the screen is opened through
   * start().
   */
  private String layoutId = null;
  private SelectableCameraAdapter adapter;
  /**
   * Shown only while the selection differs from what the adapter loaded; see updateTitle.
   */
  private View saveButton;
  private Dialog progressDialog;
  /**
   * Set in onResume and cleared in onPause; network callbacks and showProgress read it before
   * touching the UI.
   */
  private boolean resumed;


  public static void start(Activity activity) {
    startWithLayout(activity, null);
  }

  // -1: раскладка не найдена, создаётся новая
  public boolean isCreatingLayout() {
    return layoutPosition == -1;
  }

  @Override
  public void onSelectionChanged() {
    // Passing true for animate has no effect in updateTitle, which ignores that argument.
    updateTitle(adapter != null && adapter.hasSelectionChanged(), true);
  }

  @Override
  public void onMaxSelectionReached() {
    final Snackbar snackbar = Snackbar
            .make(findViewById(android.R.id.content), StringIds.camera_layout_max_selection, 4000);
    snackbar.show();
  }

  @Override
  public void onBackPressed() {
    // Unsaved changes trigger a confirmation dialog. Discard leaves through onDiscardConfirmed,
    // and the negative button just closes the dialog and keeps the screen open.
    if (adapter != null && adapter.hasSelectionChanged()) {
      new AlertDialogBuilder(this)
              .setTitle(StringIds.save_camera_layout_question)
              .setMessage(StringIds.camera_layout_not_saved_warning)
              .setPositiveButton(StringIds.section_discard, this::onDiscardConfirmed)
              .setNegativeButton(android.R.string.no, null)
              .show();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.plane);
    setupToolbar();
    applyStatusBarColorWithTheme(ColorIds.contentBackground);
    // layoutPosition must be resolved before setupViews, because setupViews applies that position
    // to the adapter. trackScreen reads isCreatingLayout, so it also has to come after this
    // lookup.
    layoutId = getIntent().getStringExtra("CAMERA_LAYOUT_ID_KEY");
    layoutPosition = getCameraLayoutRepository().indexOfLayout(layoutId);
    setupViews();
    getAccountManager().trackScreen(this,
            isCreatingLayout() ? "Создание раскладки" : "Редактирование раскладки");
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(MenuIds.edit_camera_layout_menu, menu);
    final MenuItem resetSelectionMenuItem =
            menu.findItem(ViewIds.action_reset_selection);
    // The reset action is shown only when something is selected. updateTitle calls
    // invalidateOptionsMenu, so this check runs again after each selection change.
    resetSelectionMenuItem.setVisible(adapter != null && adapter.getSelectedCount() > 0);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == ViewIds.action_reset_selection) {
      resetSelection();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    resumed = false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    resumed = true;
  }

  private void resetSelection() {
    getAccountManager().trackEvent("Раскладки", "Редактирование - сброс выделения");
    // The event is tracked even when the adapter is missing and there is nothing to reset.
    if (adapter == null) {
      return;
    }
    adapter.removeSelection();
  }

  private void onDiscardConfirmed(DialogInterface dialog, int which) {
    // Calls the superclass directly so that the unsaved-changes check in onBackPressed is not
    // repeated.
    super.onBackPressed();
  }

  /**
   * Picks a name one above the highest number already used after the base name. For example, with
   * layouts "B", "B 2" and "B 5", the tags are 0, 2 and 5, so the loop ends with 6 and the
   * formatted name carries 6.
   */
  private String nextLayoutName() {
    final String baseLayoutName = getString(StringIds.camera_layout);
    final CameraLayoutRepository layoutsStore = getCameraLayoutRepository();
    final int layoutsCount = layoutsStore.getLayoutCount();
    // With at most one stored layout, the base name is returned without any scanning.
    if (layoutsCount <= 1) {
      return baseLayoutName;
    }
    // The base name goes into the regex unescaped. matches() requires the whole name to fit, so "B
    // 2x" does not count.
    final Pattern pattern = Pattern.compile("^(" + baseLayoutName + ")( (\\d+))?");
    int lastLayoutTag = 0;
    for (int layoutIndex = 0; layoutIndex < layoutsCount; layoutIndex++) {
      final String name = layoutsStore.getLayoutName(layoutIndex);
      Matcher matcher = pattern.matcher(name);
      if (!matcher.matches()) {
        continue;
      }
      int layoutTag;
      try {
        // A digit run too long for an int throws NumberFormatException and is then treated as 0.
        layoutTag = matcher.group(3) != null ? Integer.valueOf(matcher.group(3)) : 0;
      } catch (NumberFormatException ex) {
        layoutTag = 0;
      }
      // Keeping max + 1 makes the result independent of order. For example, "B 2" followed by "B"
      // leaves 3, because tag 0 is below 3.
      if (layoutTag >= lastLayoutTag) {
        lastLayoutTag = layoutTag + 1;
      }
    }
    // 0 here means no stored name matched the pattern at all.
    if (lastLayoutTag == 0) {
      return baseLayoutName;
    }
    return getString(StringIds.layout_with_number, baseLayoutName, lastLayoutTag);
  }

  private void setupViews() {
    AppUtils.ScreenOrientation.forcePortrait(this);
    saveButton = findViewById(ViewIds.save_button);
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        logger.log("LAYOUT_POST save clicked, creating: " + isCreatingLayout());
        setProgressFor(EditLayoutController.this, true);
        final int camerasCount = adapter.getSelectedCameras().size();
        // сетка, близкая к квадратной
        final int numColumns = (int) Math.ceil(Math.sqrt(camerasCount));
        final int numRows = (int) Math.ceil((float) camerasCount / numColumns);

        if (isCreatingLayout()) {
          final String layoutName = getNextLayoutName(EditLayoutController.this);
          // The layout is first created with no items and only the grid size. The returned id is
          // then used by sendLayoutRequest to fill it.
          ZentarixNetworkSdkKt.createZentarixNetworkSdk(EditLayoutController.this).getApi5Service()
                  .createCameraLayout(new CreateCameraLayoutRequest(layoutName, new ArrayList<>(), numColumns, numRows))
                  .enqueue(new CallStatusListener<CameraLayout>() {
                    @Override
                    public void onChanged(NetworkCall<CameraLayout> networkCall, CallStatus callStatus, CameraLayout cameraLayout, NetworkError networkError) {
                      // A result that arrives while the screen is paused is dropped, and the
                      // progress dialog stays as it was.
                      if (!isResumed(EditLayoutController.this)) {
                        return;
                      }
                      if (callStatus == CallStatus.SUCCEEDED) {
                        logger.log("LAYOUT created: success");
                        sendLayoutFor(EditLayoutController.this, cameraLayout.getId(), numColumns, numRows);
                      } else if (callStatus == CallStatus.FAILED) {
                        logger.log("LAYOUT created: error. " + networkError);
                        setProgressFor(EditLayoutController.this, false);
                        showErrorFor(EditLayoutController.this, networkError);
                      }
                    }
                  });
        } else {
          // An existing layout skips the create step and is updated under the id from the intent.
          sendLayoutFor(EditLayoutController.this, getLayoutId(EditLayoutController.this), numColumns, numRows);
        }
      }
    });
    final ListView list = (ListView) findViewById(ViewIds.list);
    // The adapter reports back through onSelectionChanged and onMaxSelectionReached, because this
    // activity is passed as its listener.
    adapter = new SelectableCameraAdapter(list.getContext(), getCameraRepository(),
            getPreviewLoader(), getServerListCache(), getCameraLayoutRepository(), getUserRepository(), ServiceLocator.get(NotificationSettingsStatusInteractor.class),
            36, this);
    list.setAdapter(adapter);

    final View emptyListContainer = findViewById(ViewIds.empty);
    // The list is hidden and the empty-state view is shown when there are no cameras. In that case
    // the stored layout is never applied to the adapter.
    if (getCameraMap().isEmpty()) {
      list.setVisibility(View.GONE);
      emptyListContainer.setVisibility(View.VISIBLE);
    } else {
      adapter.applyLayout(layoutPosition);
      emptyListContainer.setVisibility(View.GONE);
      list.setVisibility(View.VISIBLE);
    }

    // saveButton is assigned earlier in this method, before the adapter is created, so updateTitle
    // can safely set its visibility.
    updateTitle(false, false);
    adapter.notifyDataSetChanged();
  }

  private void updateTitle(boolean hasChanges, boolean animate) {
    final int camerasCount = (adapter == null) ? 0 : adapter.getSelectedCount();
    setTitle(camerasCount == 0 ? getString(StringIds.action_layout) :
            getString(StringIds.selected_cameras_format, camerasCount));
    // The save button depends only on hasChanges, not on how many cameras are selected.
    saveButton.setVisibility(hasChanges ? View.VISIBLE : View.GONE);
    invalidateOptionsMenu();
  }

  private void sendLayoutRequest(String layoutId, int numColumns, int numRows) {
    // Cameras are placed row by row in selection order. For example, with 3 columns, index 4 goes
    // to row 4 / 3 = 1 and column 4 % 3 = 1. With no cameras, the loop body never runs, so a
    // column count of 0 is never used as a divisor.
    final ArrayList<CameraId> cameraIds = adapter.getSelectedCameras();
    final ArrayList<CameraLayoutItem> layoutItemList = new ArrayList<>(cameraIds.size());
    for (int cameraIndex = 0; cameraIndex < cameraIds.size(); ++cameraIndex) {
      final String cameraUri = CloudCameraUri.fromCameraId(cameraIds.get(cameraIndex).toString()).getRawValue();
      final int cameraRow = cameraIndex / numColumns;
      final int cameraCol = cameraIndex % numColumns;
      layoutItemList.add(new CameraLayoutItem(cameraUri, cameraCol, cameraRow, 1, 1));
    }
    ZentarixNetworkSdkKt.createZentarixNetworkSdk(this).getApi5Service()
            .updateCameraLayout(layoutId, layoutItemList, null, numColumns, numRows)
            .enqueue(new CallStatusListener<Void>() {
              @Override
              public void onChanged(NetworkCall<Void> networkCall, CallStatus callStatus, Void aVoid, NetworkError networkError) {
                // Unlike the create callback, this one does not check resumed. However,
                // showProgress and the runnables started later do check it.
                if (callStatus == CallStatus.SUCCEEDED) {
                  logger.log("LAYOUT update: success");
                  onLayoutUpdated(EditLayoutController.this, layoutId);
                } else if (callStatus == CallStatus.FAILED) {
                  logger.log("LAYOUT update: error. " + networkError);
                  setProgressFor(EditLayoutController.this, false);
                  showErrorFor(EditLayoutController.this, networkError);
                }
              }
            });
  }

  /**
   * After the server accepts the items, the local layout list is reloaded. LayoutUpdateListener
   * then finishes or reports an error once that reload is done.
   */
  private void updateLayout(final String layoutId) {
    logger.log("LAYOUT_POST start update");
    getCameraLayoutRepository()
            .requestLayouts(new EditLayoutController.LayoutUpdateListener(this, layoutId));
  }

  public static void startWithLayout(Activity activity, String layoutId) {
    final Intent intent = new Intent(activity, EditLayoutController.class);
    // Without an id, no extra is added. onCreate then reads null and the screen opens in create
    // mode.
    if (layoutId != null) {
      intent.putExtra("CAMERA_LAYOUT_ID_KEY", layoutId);
    }
    activity.startActivity(intent);
  }

  private void showError(NetworkError error) {
    new AlertDialogBuilder(this)
            .setTitle(getString(StringIds.save_layout_failed))
            .setMessage(describeNetworkError(error))
            .setPositiveButton(android.R.string.ok, null)
            .show();
  }

  /**
   * The negative button has no listener, so the dialog is not cancelable and is only dismissed by
   * a later call to this method.
   */
  private void showProgress(boolean isShow) {
    // The dialog is neither shown nor dismissed while paused. Any earlier dialog is dismissed
    // first, so at most one is held in progressDialog.
    if (!resumed) {
      return;
    }
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    if (isShow) {
      AlertDialogBuilder builder = new AlertDialogBuilder(this);
      SnackbarUtilsKt.setMessageResCompact(builder, StringIds.processing);
      progressDialog = builder
              .setNegativeButton(StringIds.section_stop, null)
              .setCancelable(false)
              .show();
    } else {
      progressDialog = null;
    }
  }

  /**
   * These static helpers let the anonymous and nested classes reach the controller's private
   * members through an explicit controller reference.
   */
  static void onLayoutUpdated(EditLayoutController controller, String layoutId) {
    controller.updateLayout(layoutId);
  }

  static SelectableCameraAdapter getAdapter(EditLayoutController controller) {
    return controller.adapter;
  }

  static boolean isResumed(EditLayoutController controller) {
    return controller.resumed;
  }

  static String getLayoutId(EditLayoutController controller) {
    return controller.layoutId;
  }

  static String getNextLayoutName(EditLayoutController controller) {
    return controller.nextLayoutName();
  }

  static void showErrorFor(EditLayoutController controller, NetworkError error) {
    controller.showError(error);
  }

  static void setProgressFor(EditLayoutController controller, boolean b) {
    controller.showProgress(b);
  }

  static void sendLayoutFor(EditLayoutController controller, String layoutId, int numColumns, int numRows) {
    controller.sendLayoutRequest(layoutId, numColumns, numRows);
  }

  static class LayoutUpdateListener implements CallStatusListener<Boolean> {
    final EditLayoutController controller;
    /**
     * Despite its name, this holds the layout id passed from updateLayout, not an index.
     */
    final String layoutIndex;

    LayoutUpdateListener(EditLayoutController controller, String layoutIndex) {
      this.controller = controller;
      this.layoutIndex = layoutIndex;
    }

    @Override
    public void onChanged(NetworkCall<Boolean> networkCall, CallStatus callStatus, Boolean aBoolean, NetworkError networkError) {
      if (callStatus == CallStatus.SUCCEEDED) {
        // Analytics are recorded before the UI work is posted. A successful create also reports
        // how many cameras were selected.
        if (controller.isCreatingLayout()) {
          controller.getAccountManager().trackEventWithValue("Раскладки", "Создание успешно", null,
                  getAdapter(controller).getSelectedCameras().size());
        } else {
          controller.getAccountManager().trackEvent("Раскладки", "Редактирование успешно");
        }
        // The UI work is posted through runOnUiThread, because the runnables dismiss dialogs,
        // finish the activity and start screens.
        controller.runOnUiThread(new UiSuccessRunnable(this));
      } else if (callStatus == CallStatus.FAILED) {
        controller.runOnUiThread(new UiFailureRunnable(this, networkError));
      }
    }
  }

  static class UiSuccessRunnable implements Runnable {
    final LayoutUpdateListener listener;

    UiSuccessRunnable(LayoutUpdateListener listener) {
      this.listener = listener;
    }

    @Override
    public void run() {
      listener.controller.logger.log("LAYOUT_POST update done");
      // A paused controller skips the rest, so the activity stays open and is not finished.
      if (!isResumed(listener.controller)) {
        return;
      }
      setProgressFor(listener.controller, false);
      listener.controller.finish();
      // After a new layout is saved, the screen for that layout is opened, using the id stored in
      // the listener.
      if (listener.controller.isCreatingLayout()) {
        CameraLayoutController.startWithCreating(
                listener.controller, listener.layoutIndex, true);
      }
    }
  }

  static class UiFailureRunnable implements Runnable {
    final LayoutUpdateListener listener;
    final NetworkError error;

    UiFailureRunnable(LayoutUpdateListener listener, NetworkError error) {
      this.listener = listener;
      this.error = error;
    }

    @Override
    public void run() {
      listener.controller.logger.log("LAYOUT_POST update failed");
      if (!isResumed(listener.controller)) {
        return;
      }
      setProgressFor(listener.controller, false);
      // The error dialog is shown before finish(). The flags then clear any activities above an
      // existing MainActivity and reuse that instance instead of creating a new one.
      showErrorFor(listener.controller, error);
      listener.controller.finish();
      final Intent intent = new Intent(listener.controller, MainActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      listener.controller.startActivity(intent);
    }
  }
}
